/*
 * Builds a left-side sliding menu: it inflates the menu layout, wires every item to one click
 * handler, and scales the menu canvas as it opens. onClick records an analytics event through
 * MobclickAgent and then does the item's action. Depending on the item, that means starting an
 * Activity, opening a market listing, or opening a web page. For the private-space and find-back
 * items it broadcasts a start action when a companion package is installed and otherwise opens an
 * in-app screen. The installed-package check walks the whole package list on each such click.
 * Hot-apps picks the page address from the package manager's metadata value.
 */
package com.calbelia.safeguard.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.slidingmenu.SlidingMenu;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MSSettingActivity;
import com.calbelia.safeguard.permission.PermissionActivity;
import com.calbelia.safeguard.speedup.MAPkgManager;
import com.calbelia.safeguard.speedup.MSAboutDetails;
import com.calbelia.safeguard.speedup.MSFeedback;
import com.calbelia.safeguard.speedup.MSFindbackIn;
import com.calbelia.safeguard.speedup.MSHotApps;
import com.calbelia.safeguard.speedup.MSPlatformShare;
import com.calbelia.safeguard.speedup.MSPrivateSpaceIn;
import com.calbelia.safeguard.speedup.MSToolsBox;
import com.calbelia.safeguard.trafficstates.MS_TR_Mobile_Wifi_Main;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MASlidingmenu extends SlidingMenu implements View.OnClickListener {

	private RelativeLayout tr_relayout, mslayouttool, mslayoutabout, mslayoutshare,
			mslayoutfindback, mslayoutprivatespace, mslayoutfeedback,
			mslayoutstar,mshotapps;
	private static final String UPDATE_ACTION = "com.flowdemo.UPDATE_DATA";
	private RelativeLayout pmSlidingMenuItem;
	private RelativeLayout msSettingItem;

	public MASlidingmenu(Context context) {
		super(context);
		init();
	}

	/**
	 * The item views are looked up only after setMenu has inflated the menu layout into this view.
	 */
	private void init() {
		setMode(SlidingMenu.LEFT);
		setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setShadowWidthRes(R.dimen.shadow_width);
		setShadowDrawable(R.drawable.shadow);
		setBehindOffsetRes(R.dimen.slidingmenu_offset);
		setFadeDegree(0.35f);
		setMenu(R.layout.ms_sliding_layout);

		tr_relayout = (RelativeLayout) findViewById(R.id.tr_relayout);
		mslayouttool = (RelativeLayout) findViewById(R.id.mslayouttools);
		mslayoutabout = (RelativeLayout) findViewById(R.id.mslayoutabout);
		mslayoutstar = (RelativeLayout) findViewById(R.id.ms_ratingbar_star);
		mslayoutshare = (RelativeLayout) findViewById(R.id.ms_share);
		mslayoutfindback = (RelativeLayout) findViewById(R.id.ms_findback);
		mslayoutprivatespace = (RelativeLayout) findViewById(R.id.private_space);
		mslayoutfeedback = (RelativeLayout) findViewById(R.id.mslayoutfeedback);
		mshotapps = (RelativeLayout)findViewById(R.id.ms_hotapps);
		pmSlidingMenuItem = (RelativeLayout) findViewById(R.id.pm_sliding_menu_item);
		msSettingItem = (RelativeLayout) findViewById(R.id.ms_setting_item);

		tr_relayout.setOnClickListener(this);
		mslayouttool.setOnClickListener(this);
		mslayoutabout.setOnClickListener(this);
		mslayoutstar.setOnClickListener(this);
		mslayoutshare.setOnClickListener(this);
		mslayoutfindback.setOnClickListener(this);
		mslayoutprivatespace.setOnClickListener(this);
		mslayoutfeedback.setOnClickListener(this);
		pmSlidingMenuItem.setOnClickListener(this);
		msSettingItem.setOnClickListener(this);
		mshotapps.setOnClickListener(this);
		// Shrinks the menu behind the content while it is closed: percentOpen 0 gives scale 0.75,
		// 0.5 gives 0.875 and 1 gives 1.0, always about the canvas centre.
		setBehindCanvasTransformer(new CanvasTransformer() {
			
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (percentOpen*0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Branches are chosen by view id, and each branch logs its event string before acting.
		if (v.getId() == R.id.tr_relayout) {
			MobclickAgent.onEvent(getContext(), "14000");
			Intent in = new Intent(getContext(), MS_TR_Mobile_Wifi_Main.class);
			getContext().startActivity(in);
		} else if (v.getId() == R.id.mslayouttools) {
			MobclickAgent.onEvent(getContext(), "18000");
			Intent intent = new Intent(getContext(), MSToolsBox.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.mslayoutabout) {
			MobclickAgent.onEvent(getContext(), "28000");
			Intent intent = new Intent(getContext(), MSAboutDetails.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.pm_sliding_menu_item) {
			MobclickAgent.onEvent(getContext(), "15000");
			Intent intent = new Intent(getContext(), PermissionActivity.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.ms_ratingbar_star) {
			MobclickAgent.onEvent(getContext(), "26000");
			onMAGiveMarking();
		} else if (v.getId() == R.id.mslayoutfeedback) {
			MobclickAgent.onEvent(getContext(), "27000");
			Intent intent = new Intent(getContext(), MSFeedback.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.ms_share) {
			MobclickAgent.onEvent(getContext(), "25000");
			Intent intent = new Intent(getContext(), MSPlatformShare.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.ms_hotapps) {
			MobclickAgent.onEvent(getContext(), "23000");
			onHotAppsClick();
		} else if (v.getId() == R.id.ms_setting_item) {
			MobclickAgent.onEvent(getContext(), "24000");
			Intent intent = new Intent(getContext(), MSSettingActivity.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.private_space) {
			MobclickAgent.onEvent(getContext(), "16000");
			// If the companion package is present, a broadcast is sent instead of starting an
			// Activity; on API 12 and up a flag is also set on that intent.
			if (checkApkExist(getContext(), "com.calbelia.usl")) {
				Intent intent = new Intent();
				intent.setAction("com.calbelia.usl.start");
				if (Build.VERSION.SDK_INT >= 12) {
					intent.setFlags(32);
				}
				getContext().sendBroadcast(intent);
			} else {
				Intent intent = new Intent(getContext(),
						MSPrivateSpaceIn.class);
				getContext().startActivity(intent);
			}
		} else if (v.getId() == R.id.ms_findback) {
			MobclickAgent.onEvent(getContext(), "17000");
			if (checkApkExist(getContext(), "com.calbelia.CalbeLiaLocker")) {
				Intent intent = new Intent();
				intent.setAction("com.calbelia.CalbeLiaLocker.start");
				if (Build.VERSION.SDK_INT >= 12) {
					intent.setFlags(32);
				}
				getContext().sendBroadcast(intent);
			} else {
				Intent intent = new Intent(getContext(), MSFindbackIn.class);
				getContext().startActivity(intent);
			}
		}
	}

	// 判断指定包名的应用是否已安装
	private boolean checkApkExist(Context context, String packageName) {
		// Lists every installed package with no extra flags and logs each name, so the cost grows
		// with the number of installed apps.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if(pinfo != null){   
		    for(int i = 0; i < pinfo.size(); i++){  
		        String pn = pinfo.get(i).packageName;
		        pName.add(pn);
		        MALog.d("checkApkExist", pn);
	        }
	    }
		// An exact package-name match is required.
		return pName.contains(packageName);
	}

	private void onMAGiveMarking() {
		// When no app handles the market scheme, startActivity throws and a toast is shown
		// instead.
		try {
			getContext().startActivity(
					new Intent("android.intent.action.VIEW", Uri
							.parse("market://details?id=com.calbelia.CalbeLia")));
		} catch (Exception e) {
			Toast.makeText(
					getContext(),
					getResources().getString(R.string.ms_server_is_maintain),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts the hot-apps screen with the given title and page address passed as extras.
	 */
	public void onToLoadWebPage(String fmTitle,String urlPage){
		Intent intent = new Intent();
		intent.setClass(getContext(), MSHotApps.class);
		intent.putExtra("ms_hotappstitle", fmTitle);
		intent.putExtra("ms_hotappstitle_url", urlPage);
		getContext().startActivity(intent);	
	}
	
	public void onHotAppsClick(){
		// The empty-string concatenation turns a null metadata value into "null", so equals is
		// never called on null.
		if (("" + MAPkgManager.getMAPkgManager().getMataData()).equals("anzhi")) {
			onToLoadWebPage(getResources().getString(R.string.ms_hotapps_title_new),
					"http://www.appvendor.example/AndroidRe/index-az.htm");
		} else {
			onToLoadWebPage(getResources().getString(R.string.ms_hotapps_title_new),"http://www.appvendor.example/androidre/index.htm");
		}
	}
	
}
