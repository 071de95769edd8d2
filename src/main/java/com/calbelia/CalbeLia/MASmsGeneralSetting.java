/*
 * Settings screen for SMS filtering, built from an XML preference resource. On creation, the
 * master switch, the notify switch and the two list preferences take their values from
 * AntiharassmentPreferences and MAGlobolSettings rather than from their own stored values.
 * changerListener writes the user's choices back to those stores. clickListener sends StatService
 * events and opens the advanced and keyword sub-screens. The master switch enables or disables the
 * five dependent preferences through setEnable and setDisable.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.baidu.mobstat.StatService;

public class MASmsGeneralSetting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * These keys must match those in R.xml.ma_sms_filter_setting; a missing key makes
	 * findPreference return null, and the listener setup in onCreate then throws.
	 */
	public static final String SMS_FILTER_KEY = "sms_filter_cbp";
	public static final String SMS_FILTER_SHOW_NOTIFY_KEY = "sms_show_notify_cbp";
	public static final String DOUBLEPHONE_SETTING_SMS_KEY="doublePhone_setting_sms_lp";
	public static final String SMS_FILTER_BOLCK_ROLE_KEY = "sms_block_role_lp";

	public static final String SMS_FILTER_ADVNCE_SETTING_KEY = "sms_filter_advnce_setting_ps";
	public static final String SMS_FILTER_KEYWORD_KEY = "sms_filter_keyword_setting_ps";
	private CheckBoxPreference sms_filter_cbp;
	private CheckBoxPreference sms_filter_show_notify_cbp;
	private ListPreference doublePhone_setting_sms_lp;
	private ListPreference smsBlockRole_lp;

	private PreferenceScreen sms_filter_advance_setting_ps;
	private PreferenceScreen sms_filter_keyword_ps;

	/**
	 * Activity reference used as the Context inside the anonymous listeners.
	 */
	private MASmsGeneralSetting me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ma_sms_filter_setting);
		me = this;
		sms_filter_cbp = (CheckBoxPreference) findPreference(SMS_FILTER_KEY);
		sms_filter_show_notify_cbp = (CheckBoxPreference) findPreference(SMS_FILTER_SHOW_NOTIFY_KEY);
		doublePhone_setting_sms_lp = (ListPreference) findPreference(DOUBLEPHONE_SETTING_SMS_KEY);

		sms_filter_advance_setting_ps = (PreferenceScreen) findPreference(SMS_FILTER_ADVNCE_SETTING_KEY);
		sms_filter_keyword_ps = (PreferenceScreen) findPreference(SMS_FILTER_KEYWORD_KEY);
		smsBlockRole_lp = (ListPreference) findPreference(SMS_FILTER_BOLCK_ROLE_KEY);

		// Only the checkboxes and list preferences get change listeners; the two sub-screens react
		// only to clicks.
		sms_filter_cbp.setOnPreferenceChangeListener(changerListener);
		sms_filter_show_notify_cbp.setOnPreferenceChangeListener(changerListener);

		doublePhone_setting_sms_lp.setOnPreferenceChangeListener(changerListener);
		smsBlockRole_lp.setOnPreferenceChangeListener(changerListener);

		sms_filter_cbp.setOnPreferenceClickListener(clickListener);
		sms_filter_show_notify_cbp.setOnPreferenceClickListener(clickListener);
		doublePhone_setting_sms_lp.setOnPreferenceClickListener(clickListener);

		sms_filter_advance_setting_ps.setOnPreferenceClickListener(clickListener);
		sms_filter_keyword_ps.setOnPreferenceClickListener(clickListener);
		smsBlockRole_lp.setOnPreferenceClickListener(clickListener);

			// The checkbox and the enabled state of the dependent preferences are taken from
			// the filter engine's AntiharassmentPreferences, not from the preference's own stored value.
			if (AntiharassmentPreferences.getIsSmsFilterWorking()) {
				sms_filter_cbp.setChecked(true);
				setEnable();
			} else {
				sms_filter_cbp.setChecked(false);
				setDisable();
			}
			
			// Any nonzero stored value means the notification is on.
			if(MAGlobolSettings.GetShowNotifyOnFilterSms() != 0){
				sms_filter_show_notify_cbp.setChecked(true);
			}else{
				sms_filter_show_notify_cbp.setChecked(false);
			}
			
			// The stored int indexes R.array.double_phone_filter and must be within its range. For
			// example, a stored 1 makes the second string both the value and the summary.
			// changerListener maps a choice back by its position in getEntryValues, so the two
			// arrays must list items in the same order.
			int value=AntiharassmentPreferences.getDoublePhoneFilterSms();
			doublePhone_setting_sms_lp.setValue(getResources()
					.getStringArray(R.array.double_phone_filter)[value]);
			doublePhone_setting_sms_lp.setSummary(doublePhone_setting_sms_lp.getValue());
			// Same index-to-string mapping as above, using R.array.sms_block_role_items for the
			// block role.
			int role = AntiharassmentPreferences.getSmsBlockRoleTemp();
			smsBlockRole_lp.setValue(getResources()
					.getStringArray(R.array.sms_block_role_items)[role]);
			smsBlockRole_lp.setSummary(smsBlockRole_lp.getValue());
	}

	/**
	 * Every branch returns true, so the preference always accepts and keeps the new value.
	 */
	private Preference.OnPreferenceChangeListener changerListener = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			if (preference.getKey().equals(SMS_FILTER_KEY)) {
				// For a checkbox, newValue is a Boolean; it is converted through its string form.
				if (Boolean.parseBoolean(newValue.toString())) {// 开启监听
					AntiharassmentPreferences.setIsSmsFilterWorking(true);
					setEnable();
				} else { // 关闭监听
					AntiharassmentPreferences.setIsSmsFilterWorking(false);
					setDisable();
				}
			} else if(preference.getKey().equals(SMS_FILTER_SHOW_NOTIFY_KEY)) {
				boolean isCheck = Boolean.parseBoolean(newValue.toString());
				if(isCheck){
					MAGlobolSettings.SetShowNotifyOnFilterSms(1);
				}else{
					MAGlobolSettings.SetShowNotifyOnFilterSms(0);
				}
			}else if (preference.getKey().equals(
					DOUBLEPHONE_SETTING_SMS_KEY)) {
				// If no entry value matches, the type stays 0. Choosing the third entry stores 2.
				int type = 0;
				doublePhone_setting_sms_lp.setSummary(newValue.toString());
				CharSequence[] entryValues = doublePhone_setting_sms_lp.getEntryValues();
				for(int j=0;j<entryValues.length;j++){
					if(newValue.equals(entryValues[j])){
						type = j;
					}
				}
				AntiharassmentPreferences.setDoublePhoneFilterSms(type);
				return true;
			} else if (preference.getKey().equals(SMS_FILTER_BOLCK_ROLE_KEY)){
				int role = 0;
				smsBlockRole_lp.setSummary(newValue.toString());
				CharSequence[] entryValues = smsBlockRole_lp.getEntryValues();
				for(int i=0;i<entryValues.length;i++){
					if(newValue.equals(entryValues[i])){
						role = i;
					}
				}
				AntiharassmentPreferences.setSmsBlockRoleTemp(role);
				return true;
			}
			return true;
		}
	};

	private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals(SMS_FILTER_ADVNCE_SETTING_KEY)) {
				Intent setting = new Intent();
					// Opens the advanced settings screen. The keyword screen below is opened
					// without an analytics event.
					setting.setClass(MASmsGeneralSetting.this, MASmsFilterAdvanceSetting.class);
				startActivity(setting);
				StatService.onEvent(me,"007-002-005", "sms_filter_advance_setting");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-005");
			} else if(preference.getKey().equals(SMS_FILTER_KEY)) {
				StatService.onEvent(me,"007-002-001", "sms_filter_switch");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-001");
			} else if(preference.getKey().equals(SMS_FILTER_SHOW_NOTIFY_KEY)){
				// Uses the same label as the master switch but a different event id.
				StatService.onEvent(me,"007-002-004", "sms_filter_switch");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-004");
			} else if(preference.getKey().equals(DOUBLEPHONE_SETTING_SMS_KEY)){
				StatService.onEvent(me,"007-002-003", "sms_filter_doublePhone");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-003");
			} else if(preference.getKey().equals(SMS_FILTER_BOLCK_ROLE_KEY)){
				StatService.onEvent(me,"007-002-002", "sms_filter_block_role");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-002");
			}else if (preference.getKey().equals(SMS_FILTER_KEYWORD_KEY)) {
				Intent setting = new Intent();
				setting.setClass(MASmsGeneralSetting.this, MASmsFilterKeywordSetting.class);
				startActivity(setting);
			}
			return true;
		}
	};

	/**
	 * setEnable and setDisable must cover the same set of dependents; any new dependent preference
	 * needs adding to both.
	 */
	private void setEnable() {
		sms_filter_show_notify_cbp.setEnabled(true);
		doublePhone_setting_sms_lp.setEnabled(true);
		sms_filter_advance_setting_ps.setEnabled(true);
		sms_filter_keyword_ps.setEnabled(true);
		smsBlockRole_lp.setEnabled(true);
	}

	private void setDisable() {
		sms_filter_show_notify_cbp.setEnabled(false);
		doublePhone_setting_sms_lp.setEnabled(false);
		sms_filter_advance_setting_ps.setEnabled(false);
		sms_filter_keyword_ps.setEnabled(false);
		smsBlockRole_lp.setEnabled(false);
	}

	/**
	 * Empty; the settings are applied through changerListener instead.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the page's time on screen is tracked.
		StatService.onPause(me);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(me);
	}

}
