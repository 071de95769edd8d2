/*
 * Shows the traffic-monitoring preference screen and turns the user's choices into started or
 * stopped services and stored limits. onCreate loads the XML preferences. It fills the account-day
 * list with "1" to "31" and the access-point list with names from DataModify, and it sets the
 * three monitor checkboxes from default shared preferences. It then attaches one shared change
 * listener and one shared click listener to all nine preferences. Each listener branches on the
 * preference key. The change listener starts or stops GprsService, WifiService and
 * FloatWinService, and it writes the account day, the monthly mobile cap and the warning value.
 * The click listener sends a fixed analytics event id to StatService and records the same id
 * through MASMSDbHelper.
 */
package com.calbelia.MATrafficstates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calbelia.CalbeLia.MASMSDbHelper;
import com.calbelia.CalbeLia.R;

import java.util.ArrayList;

/**
 * Registers itself as a shared-preference listener in onCreate, but its callback is empty, so all
 * reactions to edits happen in changeListener.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CheckBoxPreference mobile_cbp;
	private CheckBoxPreference wifi_cbp;
	private CheckBoxPreference floatWin_cbp;
	private ListPreference accountDay_lp;
	private ListPreference apName_lp;
	private EditTextPreference revise_etp;
	private CheckBoxPreference flowWarn_cbp;
	private EditTextPreference mobileUp_etp;
	private EditTextPreference mobileWornValue_etp;

	/**
	 * Holds this activity so the anonymous listeners and StatService calls can use it as their
	 * Context.
	 */
	private Settings me;
	private DataModify dataModify;
	/**
	 * Access-point names copied from DataModify; the same array serves as both entries and stored
	 * values of apName_lp.
	 */
	private String[] pointChoiceList;
	/**
	 * Day numbers as strings, so the account-day preference stores the day itself as text.
	 */
	private String[] dayChoiceList;
	public static final String MOBILE_KEY = "mobile_monitor_cbp";
	public static final String WIFI_KEY = "wifi_monitor_cbp";
	public static final String FLOATWIN_KEY = "float_win_cbp";
	private static final String ACCOUNT_DAY_KEY = "accountDay_lp";
	private static final String APNAME_KEY = "APName_lp";
	private static final String REVISE_KEY = "revise_etp";
	private static final String FLOW_WORN_KEY = "flow_worn_cbp";
	private static final String MOBILE_UPVALUE_KEY = "mobile_upvalue_etp";
	private static final String MOBILE_WORN_VALUE_KEY = "mobile_worn_etp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		addPreferencesFromResource(R.xml.trafficstates_settings);
		dataModify = DataModify.getInstance(this);
		// An empty name list gives a zero-length array and an access-point list with no choices.
		ArrayList<String> points = dataModify.getWifiConnectedPointName();
		pointChoiceList = new String[points.size()];
		for (int i = 0; i < points.size(); i++) {
			pointChoiceList[i] = points.get(i);
		}
		dayChoiceList = new String[31];
		// Index i holds i + 1, so index 0 is "1" and index 30 is "31".
		for (int i = 0; i < dayChoiceList.length; i++) {
			dayChoiceList[i] = String.valueOf(i + 1);
		}
		mobile_cbp = (CheckBoxPreference) findPreference(MOBILE_KEY);
		wifi_cbp = (CheckBoxPreference) findPreference(WIFI_KEY);
		floatWin_cbp = (CheckBoxPreference) findPreference(FLOATWIN_KEY);
		accountDay_lp = (ListPreference) findPreference(ACCOUNT_DAY_KEY);
		apName_lp = (ListPreference) findPreference(APNAME_KEY);
		revise_etp = (EditTextPreference) findPreference(REVISE_KEY);
		flowWarn_cbp = (CheckBoxPreference) findPreference(FLOW_WORN_KEY);
		// Forces the warning checkbox on each time the screen is created, whatever value was
		// stored before.
		flowWarn_cbp.setChecked(true);
		mobileUp_etp = (EditTextPreference) findPreference(MOBILE_UPVALUE_KEY);
		mobileWornValue_etp = (EditTextPreference) findPreference(MOBILE_WORN_VALUE_KEY);
		// The same two listener objects serve every preference and pick their branch by key, so a
		// new preference needs a new key branch in each listener.
		mobile_cbp.setOnPreferenceChangeListener(changeListener);
		wifi_cbp.setOnPreferenceChangeListener(changeListener);
		floatWin_cbp.setOnPreferenceChangeListener(changeListener);
		accountDay_lp.setOnPreferenceChangeListener(changeListener);
		apName_lp.setOnPreferenceChangeListener(changeListener);
		revise_etp.setOnPreferenceChangeListener(changeListener);
		flowWarn_cbp.setOnPreferenceChangeListener(changeListener);
		mobileUp_etp.setOnPreferenceChangeListener(changeListener);
		mobileWornValue_etp.setOnPreferenceChangeListener(changeListener);
		mobile_cbp.setOnPreferenceClickListener(clickListener);
		wifi_cbp.setOnPreferenceClickListener(clickListener);
		floatWin_cbp.setOnPreferenceClickListener(clickListener);
		accountDay_lp.setOnPreferenceClickListener(clickListener);
		apName_lp.setOnPreferenceClickListener(clickListener);
		revise_etp.setOnPreferenceClickListener(clickListener);
		flowWarn_cbp.setOnPreferenceClickListener(clickListener);
		mobileUp_etp.setOnPreferenceClickListener(clickListener);
		mobileWornValue_etp.setOnPreferenceClickListener(clickListener);
		// A missing key reads as true, so on first run the mobile, Wi-Fi and float-window boxes
		// all show as checked.
		if (PreferenceManager.getDefaultSharedPreferences(me).getBoolean(MOBILE_KEY,
				true)) {
			mobile_cbp.setChecked(true);
		} else {
			mobile_cbp.setChecked(false);
		}
		if (PreferenceManager.getDefaultSharedPreferences(me).getBoolean(WIFI_KEY,
				true)) {
			wifi_cbp.setChecked(true);
		} else {
			wifi_cbp.setChecked(false);
		}
		if (PreferenceManager.getDefaultSharedPreferences(me).getBoolean(
				FLOATWIN_KEY, true)) {
			floatWin_cbp.setChecked(true);
		} else {
			floatWin_cbp.setChecked(false);
		}

		accountDay_lp.setEntries(dayChoiceList);
		accountDay_lp.setEntryValues(dayChoiceList);
		accountDay_lp.setDefaultValue(dayChoiceList[0]);
		// getValue is null until a day has been saved; in that case the first entry, "1", is
		// stored and shown as the summary.
		String day = accountDay_lp.getValue();
		if (day == null) {
			accountDay_lp.setValue(accountDay_lp.getEntryValues()[0].toString());
			accountDay_lp.setSummary(accountDay_lp.getValue());
		} else {
			accountDay_lp.setSummary(day);
		}
		apName_lp.setEntries(pointChoiceList);
		apName_lp.setEntryValues(pointChoiceList);
		String name = apName_lp.getValue();
		if (name == null) {
			// In this branch getValue is still null, so the summary is set to null.
			apName_lp.setSummary(apName_lp.getValue());
		} else {
			apName_lp.setSummary(name);
		}
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// The cap comes from DataModify rather than from the preference's own stored text, so the
		// summary shows the value DataModify last accepted.
		int up = dataModify.getMaxMobileFlowonThisMonth();
		mobileUp_etp.setSummary(String.valueOf(up));
		mobileUp_etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// The warning value is kept under "value1", not under MOBILE_WORN_VALUE_KEY. If nothing is
		// stored, it defaults to the cap minus 10; a cap of 500 shows 490.
		int wornValue = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("value1", up - 10);
		mobileWornValue_etp.setSummary(String.valueOf(wornValue));
		mobileWornValue_etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用户进入应用时被调用
		StatService.onResume(me);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 用户离开应用时被调用
		StatService.onPause(me);
	}

	/**
	 * Returns true for every key, so the framework saves newValue into the preference even when a
	 * branch below rejects it and leaves the summary and DataModify unchanged.
	 */
	private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			if (preference.getKey().equals(MOBILE_KEY)) {
				Log.i("mark", "mobile onPreferenceChange is invoked !  " + newValue.toString());
				// A checkbox passes a Boolean, so toString followed by parseBoolean yields the
				// same true or false.
				boolean isOn = Boolean.parseBoolean(newValue.toString());
				if (isOn) {
					// Switching on starts GprsService only when mobile data is connected at that
					// moment; switching off always stops it.
					if (isMobileConnected()) {
						Intent mobile = new Intent(Settings.this, GprsService.class);
						startService(mobile);
					}
				} else {
					Intent mobile = new Intent(Settings.this, GprsService.class);
					stopService(mobile);
				}
			} else if (preference.getKey().equals(WIFI_KEY)) {
				Log.i("mark", "wifi onPreferenceChange is invoked !  " + newValue.toString());
				boolean isOn = Boolean.parseBoolean(newValue.toString());
				if (isOn) {
					// Same rule as the mobile branch: WifiService is started only while Wi-Fi is
					// connected, and it is always stopped when switched off.
					if (isWifiConnected()) {
						Intent wifi = new Intent(Settings.this, WifiService.class);
						startService(wifi);
					}
				} else {
					Intent wifi = new Intent(Settings.this, WifiService.class);
					stopService(wifi);
				}
			} else if (preference.getKey().equals(FLOATWIN_KEY)) {
				boolean isFloatWinShow = Boolean.parseBoolean(newValue
						.toString());
				// The float window service is started or stopped with no connectivity check.
				if (isFloatWinShow) {
					Intent showFloatWin = new Intent(Settings.this,
							FloatWinService.class);
					startService(showFloatWin);
				} else {
					Intent showFloatWin = new Intent(Settings.this,
							FloatWinService.class);
					stopService(showFloatWin);
				}
			} else if (preference.getKey().equals(ACCOUNT_DAY_KEY)) {
				Log.i("mark", "accountday onPreferenceChange is invoked !  " + newValue.toString());
				accountDay_lp.setSummary(newValue.toString());
				// The value is always one of "1" to "31" from dayChoiceList, so parseInt gets a
				// plain day number.
				dataModify.setAccountDay(Integer.parseInt(newValue.toString()));
			} else if (preference.getKey().equals(APNAME_KEY)) {
				Log.i("mark", "apname onPreferenceChange is invoked !  " + newValue.toString());
				apName_lp.setSummary(newValue.toString());
			} else if (preference.getKey().equals(REVISE_KEY)) {
				Log.i("mark", "revise onPreferenceChange is invoked !  " + newValue.toString());
			} else if (preference.getKey().equals(FLOW_WORN_KEY)) {
			} else if (preference.getKey().equals(MOBILE_UPVALUE_KEY)) {
				// Empty text shows the error toast. Otherwise only 1 to 19999 is applied; 0 or
				// 20000 change nothing here and show no toast.
				if (newValue.toString().length() != 0) {
					int value = Integer.parseInt(newValue.toString());
					if (value > 0 && value < 20000) {
						mobileUp_etp.setSummary(newValue.toString());
						dataModify.setMaxMobileFlowonThisMonth(Integer.parseInt(newValue.toString()));
					}
				} else {
					Toast.makeText(Settings.this,
							me.getResources().getString(R.string.ma_input_error), Toast.LENGTH_LONG)
							.show();
				}
			} else if (preference.getKey().equals(MOBILE_WORN_VALUE_KEY)) {
				// Empty input does nothing and shows no toast.
				if (newValue.toString().length() != 0) {
					int worn = Integer.parseInt(newValue.toString());
					// The warning must stay below the cap in DataModify: with a cap of 500, 490 is
					// accepted and 500 shows the error toast.
					if (worn < dataModify.getMaxMobileFlowonThisMonth()) {
						mobileWornValue_etp.setSummary(newValue.toString());
						// Written under "value1" with a synchronous commit so onCreate reads it
						// back as the shown warning value.
						PreferenceManager.getDefaultSharedPreferences(Settings.this).edit()
								.putInt("value1", worn).commit();
					} else {
						Toast.makeText(Settings.this,
								me.getResources().getString(R.string.ma_input_error), Toast.LENGTH_LONG).show();
					}

				}
			}
			return true;
		}
	};

	/**
	 * Each key maps to one fixed event id, which goes both to StatService.onEvent and to
	 * updateCommitInfo. Click events are sent whether or not the user then changes the value.
	 */
	private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals(MOBILE_KEY)) {
				Log.i("mark", "mobile onPreferenceClick is invoked !  " + mobile_cbp.isChecked());
				StatService.onEvent(me, "004-002-001", "mobile_monior_on_off");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-001");
			} else if (preference.getKey().equals(WIFI_KEY)) {
				Log.i("mark", "wifi onPreferenceClick is invoked !  " + wifi_cbp.isChecked());
				StatService.onEvent(me, "004-002-002", "wifi monitor_on_off");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-002");
			} else if (preference.getKey().equals(APNAME_KEY)) {
				StatService.onEvent(me, "004-002-003", "wifi_monitor_pointName");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-003");
			} else if (preference.getKey().equals(FLOATWIN_KEY)) {
				StatService.onEvent(me, "004-002-004", "flow_float_win_on_off");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-004");
			} else if (preference.getKey().equals(ACCOUNT_DAY_KEY)) {
				StatService.onEvent(me, "004-002-005", "flow_account_day_setting");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-005");
			} else if (preference.getKey().equals(MOBILE_UPVALUE_KEY)) {
				mobileUp_etp.getEditText().setText("");
				StatService.onEvent(me, "004-002-006", "mobile_upValue_setting");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-006");
			} else if (preference.getKey().equals(MOBILE_WORN_VALUE_KEY)) {
				mobileWornValue_etp.getEditText().setText("");
				StatService.onEvent(me, "004-002-007", "mobile_wornValue_setting");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-007");
			} else if (preference.getKey().equals(REVISE_KEY)) {
				StatService.onEvent(me, "004-002-008", "mobile_revise");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-008");
			} else if (preference.getKey().equals(FLOW_WORN_KEY)) {
				StatService.onEvent(me, "004-002-009", "flow_worn_on_off");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-002-009");
			}
			return true;
		}
	};

	/**
	 * Empty callback; preference edits are handled by changeListener.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * True only when the mobile network state is exactly CONNECTED; any other state counts as not
	 * connected.
	 */
	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null on devices without this network type. That counts as
		// not connected.
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED) {
			return true;

		}
		return false;
	}

	/**
	 * Same rule as isMobileConnected, applied to the Wi-Fi network.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
}
