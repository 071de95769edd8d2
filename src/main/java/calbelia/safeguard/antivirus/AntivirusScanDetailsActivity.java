/*
 * Shows the details of one scanned app or package file and lets the user uninstall, delete or
 * quarantine it. In onCreate, findViewById, init and configured must run in that order: views are
 * bound, the intent extras are copied into fields, and configured reads both to fill the screen.
 * The scan result text decides the labels and colours, while ScanReportActivity.isInstall(apkType)
 * decides whether the item is an installed app or a file on disk. After acting on an item, the
 * button handlers tell ScanReportActivity to refresh that package and then close this screen.
 */
package calbelia.safeguard.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.DialogUtils;
import calbelia.safeguard.speedup.GeliUtil;
import calbelia.safeguard.speedup.PackageUtil;

public class AntivirusScanDetailsActivity extends Activity {
	/**
	 * Application context from MASafeGuard rather than this activity; used for resources, toasts
	 * and the helper calls.
	 */
	private Context context = MASafeGuard.getInstance();
	private ImageView img, back;// 图标、返回
	private Button uninstall, geli;// 卸载、隔离按钮
	private TextView appNameTv, virusNameTv, nameTv, detailsVirusNameTv,
			detailsTv, detailsVirusTv, detailsPathTv;// 软件名称、病毒名称、详情、详情信息、路径
	private String scanResult, appName, description, path, pkgName, apkType;// 扫描结果、软件名称、描述、路径、包名、安装类型
	private Resources res;// 当前对象资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.antivirus_details_layout);
		res = context.getResources();
		findViewById();
		init();
		configured();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uninstall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For installed apps, finish() runs first and then the uninstall of pkgName is
				// requested through PackageUtil.
				if (ScanReportActivity.isInstall(apkType)) {
					finish();
					PackageUtil.UnloadAppInMemPackage(pkgName, context);
				} else {

					// Package files are deleted from path; if the file is missing or delete()
					// fails, nothing is refreshed, no message is shown and the screen stays open.
					File delFile = new File(path);
					if (delFile.exists()) {
						if (delFile.delete()) {
							ScanReportActivity.refreshData(pkgName);
							Toast.makeText(
									context,getResources().getString(R.string.ms_av_havedelete_install_package) + pkgName,
									Toast.LENGTH_SHORT).show();
							finish();

						}
					}
				}

			}
		});
		geli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Root is judged only by an su binary in either of these two locations; without
				// one, quarantine is not attempted and a no-root dialog is shown instead.
				File su = new File("/system/bin/su");
				File su2 = new File("/system/xbin/su");
				if (!su.exists() && !su2.exists()) {
					DialogUtils.showNoRootDialog(AntivirusScanDetailsActivity.this);
				} else {
					GeliUtil.geli(pkgName, context);

					ScanReportActivity.refreshData(pkgName);
					// The toast strips the @@ marker from appName, since in that form appName
					// carries the virus name.
					Toast.makeText(context,
							appName.replace("@@", "") + getResources().getString(R.string.ms_av_have_quar),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	private void findViewById() {
		img = (ImageView) this.findViewById(R.id.img);
		appNameTv = (TextView) this.findViewById(R.id.appName_tv);
		virusNameTv = (TextView) this.findViewById(R.id.per_number_tv);
		detailsVirusNameTv = (TextView) this.findViewById(R.id.details_tv);
		detailsVirusTv = (TextView) this.findViewById(R.id.details_virus_tv);
		detailsPathTv = (TextView) this.findViewById(R.id.details_path_tv);
		back = (ImageView) this.findViewById(R.id.im_title_left);
		uninstall = (Button) this.findViewById(R.id.uninstall_btn);
		geli = (Button) this.findViewById(R.id.geli_btn);
		nameTv = (TextView) this.findViewById(R.id.name_tv);
		detailsTv = (TextView) this.findViewById(R.id.details_tv2);
	}

	private void init() {
		// Expects the launching intent to carry all six string extras; a missing one leaves its
		// field null.
		Bundle bundle = getIntent().getExtras();
		scanResult = bundle.getString("scanResult");
		appName = bundle.getString("app_name");
		description = bundle.getString("description");
		pkgName = bundle.getString("pkgName");
		path = bundle.getString("path");
		apkType= bundle.getString("apkType");
	}

	private void configured() {
		img.setImageDrawable(AntivirusManager.getInstance().getPackageIcon(pkgName, path));
		appNameTv.setText(appName);
		virusNameTv.setText(pkgName);
		detailsPathTv.setText(path);
		// Categories are matched by substring against localized strings in the order virus,
		// danger, safe, and the first match wins; a result matching none keeps the name, package
		// and path set above.
		if (scanResult.contains(res.getString(R.string.antivirus_virus))) {
			virusNameTv.setTextColor(Color.RED);
			// An appName prefixed with @@ holds the virus name: for "@@X" the title becomes the
			// package label from AntivirusManager, and X is shown as the virus name in both
			// fields.
			if (appName.startsWith("@@")) {
				appNameTv.setText(
						AntivirusManager.getInstance().getPackageLable(pkgName));
				virusNameTv.setText(appName.replace("@@", ""));
				nameTv.setText(res.getString(R.string.antivirus_virus_name));
				detailsVirusNameTv.setText(appName.replace("@@", ""));
			} else {
				nameTv.setText(res.getString(R.string.antivirus_virus_name));
				detailsVirusNameTv.setText(pkgName);
			}
			detailsTv.setText(res.getString(R.string.antivirus_virus_details));
			detailsVirusTv.setText(description);
		} else if (scanResult.contains(res.getString(R.string.antivirus_danger))) {
			detailsVirusNameTv.setText(pkgName);
			detailsVirusTv.setText(description);
			// Danger results replace the package name with a generic danger label in a fixed ARGB
			// colour.
			virusNameTv.setText(getResources().getString(R.string.ms_av_danger_app));
			virusNameTv.setTextColor(0xFFFFB000);
			nameTv.setText(res.getString(R.string.antivirus_apk_name));
			detailsTv.setText(getResources().getString(R.string.ms_av_behavier_write));
		} else if (scanResult.contains(res.getString(R.string.antivirus_safe))) {
			virusNameTv.setText(getResources().getString(R.string.ms_av_safe_app));
			virusNameTv.setTextColor(0xFF3A8622);
			detailsVirusNameTv.setText(pkgName);
			nameTv.setText(res.getString(R.string.antivirus_apk_name));
			// Safe results show a fixed no-virus message instead of the passed description.
			detailsVirusTv.setText(context.getResources().getString(R.string.ma_pkg_no_v));
			detailsTv.setText(getResources().getString(R.string.ms_av_behavier_write));
		}
		//未安装的安装包文件:隐藏隔离,只能删除
		if(!ScanReportActivity.isInstall(apkType)){
			geli.setVisibility(View.GONE);
			uninstall.setText(res.getString(R.string.ms_delete));
			// Width 0 with weight 2 lets the delete button fill the space that the hidden
			// quarantine button would otherwise have shared.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
			uninstall.setLayoutParams(params);
		}
		
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A timed analytics event started here is ended in onStop under the same key, so the two
		// names must match.
		MobclickAgent.onEventBegin(AntivirusScanDetailsActivity.this, "avscandetails");
	}

	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(AntivirusScanDetailsActivity.this, "avscandetails");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
