/*
 * Screen that offers two virus scans and a link to update the virus library. Each scan button
 * starts ScannerActivity with the SCAN_MODE extra set to FAST_SCAN or ALL_SCAN. The underlined
 * update text asks the MAQScannerMgr singleton to check for a newer library. Each tap is also sent
 * as an event to StatService and recorded through MASMSDbHelper under the same event code. The two
 * version labels are static so that updateTextView can refresh them from outside the instance.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class MAPkgsHelthCheck extends MAActivity implements View.OnClickListener {

	/**
	 * Values sent in the SCAN_MODE intent extra by onClick to pick the scan type.
	 */
	public static final int FAST_SCAN = 0;
	public static final int ALL_SCAN = 1;
	public static final String SCAN_MODE = "scan_mode";
	MAPkgsHelthCheck me;

	private Button fastScanBtn, allScanBtn;

	/**
	 * Static so updateTextView can reach it without an instance; it always holds the label of the
	 * screen whose onCreate ran last.
	 */
	private static TextView libVersion;
	
	private static TextView virusLibVersion;
	
	private TextView update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		setContentView(R.layout.mapkghelthcheck);
		fastScanBtn = (Button) findViewById(R.id.btn_antivirus_scan_fast);
		allScanBtn = (Button) findViewById(R.id.btn_antivirus_scan_all);
		
		libVersion = (TextView) findViewById(R.id.tvHelthCheckBevDescription1);
		virusLibVersion=(TextView)findViewById(R.id.tv_qscan_viruslib_version);
		
		// Before the first successful library update, both labels show fixed strings. After it,
		// the stored version is shown minus its first three characters, so substring(3) needs a
		// stored value at least three characters long.
		if(!MAGlobolSettings.getMavirusLibFirstUpdate()){
			libVersion.setText(getResources().getString(R.string.ma_virus_alway_scan));
			virusLibVersion.setText(getResources().getString(R.string.ma_scan_latest_virus));
		}else{
			virusLibVersion.setText(MAGlobolSettings.getMaVirusLibCurrentVersion().substring(3));
		}
		update=(TextView)findViewById(R.id.tvHelthCheckBevDescription2);
		update.setText(Html.fromHtml("<u>" + me.getResources().getString(R.string.update) + "</u>"));
		// The check runs on the shared MAQScannerMgr, and this activity is passed so that its
		// progress and result dialogs attach to this screen.
		update.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				MAQScannerMgr.getInstance(me).qScanLibUpdateCheck(me);
				StatService.onEvent(me, "001-001-002",getResources().getString(R.string.virus_scan));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("001-001-002");
			}
			
		});
		fastScanBtn.setOnClickListener(this);
		allScanBtn.setOnClickListener(this);
		// Creates the scanner manager singleton here, bound to this activity, if no earlier call
		// has created it.
		MAQScannerMgr.getInstance(me);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so the stats service sees when each visit to this
		// page starts and ends.
		StatService.onPause(me);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(me);
	}

	public void onClick(View v) {
		// Buttons are matched by reference, and clicks from any other view fall through and do
		// nothing.
		if (v == fastScanBtn) {
			Intent intent = new Intent();
			intent.setClass(me, ScannerActivity.class);
			intent.putExtra(SCAN_MODE, FAST_SCAN);
			startActivity(intent);
			StatService.onEvent(me, "001-001-003",getResources().getString(R.string.ma_antivirus_scan_fast));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("001-001-003");
		} else if (v == allScanBtn) {
			Intent intent = new Intent();
			intent.setClass(me, ScannerActivity.class);
			intent.putExtra(SCAN_MODE, ALL_SCAN);
			startActivity(intent);
			StatService.onEvent(me, "001-001-004",getResources().getString(R.string.ma_antivirus_scan_all));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("001-001-004");
		}
	}

	/**
	 * Precondition: onCreate must have run at least once, because both static labels are assigned
	 * only there.
	 */
	public static void updateTextView(String versionLib, String version) {
		libVersion.setText(versionLib);
		virusLibVersion.setText(version);
	}
}
