/*
 * An Android settings screen for incoming-call blocking. onCreate inflates the preference XML,
 * looks up each preference by key, attaches one shared change listener and one shared click
 * listener, then loads current values from MAGlobolSettings and AntiharassmentPreferences into the
 * widgets. The change listener writes each user edit back to those stores, and for the two
 * return-mode lists it also places a call with a dial code picked by the selected index. The click
 * listener reports usage events through StatService and MASMSDbHelper and opens the advanced
 * settings activity. A master switch enables or disables the dependent preferences through
 * setEnable and setDisable, and getPhoneType then disables whichever return-mode list does not fit
 * the detected radio type.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.common.ReflectMethodInvoke;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.baidu.mobstat.StatService;

/**
 * 来电通用设置
 */
public class MAIncallGeneralSetting extends PreferenceActivity {
	
	/**
	 * These preferences are looked up in onCreate and used without null checks, so each key
	 * constant must exist in the inflated XML with the matching preference type, or the cast or
	 * the first listener call fails.
	 */
	private ListPreference block_incall_return_mode_c;
	private ListPreference block_incall_return_mode_g;
	private CheckBoxPreference harass_incall_filter_cbp;
	private CheckBoxPreference incall_ring_delay_cbp;
	private CheckBoxPreference incall_unkownnum_cbp;
	private CheckBoxPreference notify_after_incall_cbp;
	private CheckBoxPreference incall_slience_cbp;
	private CheckBoxPreference incall_show_notify_cbp;
	private ListPreference incall_role_lp;
	private ListPreference doublePhone_setting_incall_lp;
	private PreferenceScreen incall_filter_advnce_setting_ps;
	 private CheckBoxPreference incall_filter_cbp;
	 
	 private int phoneType;		//是否为单GSM，CDMA;
	 /**
	  * DOUBLE_PHONE is also getPhoneType's fallback, so unless a single radio type is detected
	  * both return-mode lists follow the master switch alone.
	  */
	 private static final int DOUBLE_PHONE = 0;		//双卡双待
	 private static final int GSM_PHONE = 1;
	 private static final int CDMA_PHONE = 2;
	 
	 /**
	  * Key strings are passed to findPreference and compared with Preference.getKey() in both
	  * listeners, so they must equal the keys used in R.xml.ma_incall_filter_setting.
	  */
	 public static final String DOUBLEPHONE_SETTING_INCALL_KEY = "doublePhone_setting_incall_lp";
	
	 public static final String NOTIFY_AFTER_INCALL_KEY = "notify_after_incall_cbp";
	 
	 public static final String INCALL_SLIENCE_KEY = "incall_slience_cbp";
	
	 public static final String INCALL_SHOW_NOTIFY_KEY = "incall_show_notify_cbp";
	
	 public static final String INCALL_ROLE_KEY = "incall_role_lp";
	 
	 public static final String INCALL_FILTER_KEY = "incall_filter_cbp";
	 
	 public static final String INCALL_FILTER_ADVNCE_SETTING_KEY = "incall_filter_advnce_setting_ps";
	 
	 public static final String BLOCK_INCALL_RETURN_MODE_C_KEY = "block_incall_return_mode_c";
	 
	 public static final String HARASS_INCALL_FILTER_KEY = "harass_incall_filter";
	 
	 public static final String INCALL_RING_DELAY_KEY = "incall_ring_delay"; 
	 
	 public static final String INCALL_UNKOWNNUB_KEY = "incall_unkownnum_cbp";
	 
	 public static final String BLOCK_INCALL_RETURN_MODE_G_KEY = "block_incall_return_mode_g";
	 
	/**
	 * Holds the activity so the anonymous listeners, where this refers to the listener, can pass
	 * the activity as a Context to StatService, MASMSDbHelper and Intent.setClass.
	 */
	private MAIncallGeneralSetting m_self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call; otherwise the lookups return null and the
		// listener registration below throws.
		addPreferencesFromResource(R.xml.ma_incall_filter_setting);
		 
		
		m_self = this;
		
		incall_filter_cbp = (CheckBoxPreference) findPreference(INCALL_FILTER_KEY);  //来电拦截开关
		incall_role_lp = (ListPreference) findPreference(INCALL_ROLE_KEY);	//来电拦截角色
		 
		doublePhone_setting_incall_lp = (ListPreference) findPreference(DOUBLEPHONE_SETTING_INCALL_KEY);	//双卡双待来电设置
		
		notify_after_incall_cbp = (CheckBoxPreference) findPreference(NOTIFY_AFTER_INCALL_KEY);  //拦截后是否通知
		 
		incall_slience_cbp = (CheckBoxPreference) findPreference(INCALL_SLIENCE_KEY);	//来电静音开关
		
		incall_show_notify_cbp = (CheckBoxPreference) findPreference(INCALL_SHOW_NOTIFY_KEY);	//是否显示系统通知栏
		
		incall_filter_advnce_setting_ps = (PreferenceScreen)findPreference(INCALL_FILTER_ADVNCE_SETTING_KEY);	//来电拦截高级设置
		
		block_incall_return_mode_c = (ListPreference) findPreference(BLOCK_INCALL_RETURN_MODE_C_KEY); //来电拦截回拨模式
		
		block_incall_return_mode_g = (ListPreference) findPreference(BLOCK_INCALL_RETURN_MODE_G_KEY); //来电拦截回拨模式
		
		harass_incall_filter_cbp = (CheckBoxPreference)findPreference(HARASS_INCALL_FILTER_KEY); 
		
		incall_ring_delay_cbp = (CheckBoxPreference)findPreference(INCALL_RING_DELAY_KEY);	 //来电响铃延迟
		
		incall_unkownnum_cbp = (CheckBoxPreference) findPreference(INCALL_UNKOWNNUB_KEY); //拦截未知号码来电
		
		
		// Listeners are attached before stored values are loaded; this is harmless because
		// setChecked and setValue do not invoke OnPreferenceChangeListener, so loading writes
		// nothing back.
		incall_filter_cbp.setOnPreferenceChangeListener(changeListener);
		 incall_role_lp.setOnPreferenceChangeListener(changeListener);	
		 doublePhone_setting_incall_lp.setOnPreferenceChangeListener(changeListener);
		 notify_after_incall_cbp.setOnPreferenceChangeListener(changeListener);
		 incall_slience_cbp.setOnPreferenceChangeListener(changeListener);
		 incall_show_notify_cbp.setOnPreferenceChangeListener(changeListener);
		 block_incall_return_mode_c.setOnPreferenceChangeListener(changeListener);
		 block_incall_return_mode_g.setOnPreferenceChangeListener(changeListener);
		 harass_incall_filter_cbp.setOnPreferenceChangeListener(changeListener);
		 incall_ring_delay_cbp.setOnPreferenceChangeListener(changeListener);
		 incall_unkownnum_cbp.setOnPreferenceChangeListener(changeListener);
		 
		 incall_filter_cbp.setOnPreferenceClickListener(clickListener);
		 incall_role_lp.setOnPreferenceClickListener(clickListener);	
		 doublePhone_setting_incall_lp.setOnPreferenceClickListener(clickListener);
		 notify_after_incall_cbp.setOnPreferenceClickListener(clickListener);
		 incall_slience_cbp.setOnPreferenceClickListener(clickListener);
		 incall_show_notify_cbp.setOnPreferenceClickListener(clickListener);
		 // The advanced-settings screen gets only the click listener, since it holds no value of
		 // its own to change.
		 incall_filter_advnce_setting_ps.setOnPreferenceClickListener(clickListener);
		 block_incall_return_mode_c.setOnPreferenceClickListener(clickListener);
		 block_incall_return_mode_g.setOnPreferenceClickListener(clickListener);
		 harass_incall_filter_cbp.setOnPreferenceClickListener(clickListener);
		 incall_ring_delay_cbp.setOnPreferenceClickListener(clickListener);
		 incall_unkownnum_cbp.setOnPreferenceClickListener(clickListener);
					
				
		 
		 //是否打开来电设置全局开关
		if (AntiharassmentPreferences.getIsIncallFilterWorking()) {
			incall_filter_cbp.setChecked(true);
			setEnable();
		} else {
			incall_filter_cbp.setChecked(false);
			setDisable();
		}

		//读取来电拦截设置	
		int role = AntiharassmentPreferences.getIncallBlockRoleTemp();
		// The stored role is an index into R.array.incall_block_roles_items and must lie within
		// it, or the lookup throws ArrayIndexOutOfBoundsException. The change listener turns a
		// selection back into an index by its position in the list's entry values, so both arrays
		// need the same order for the round trip: a stored 1 shows the second item, and picking
		// the second entry value stores 1 again.
		incall_role_lp.setValue(getResources().getStringArray(R.array.incall_block_roles_items)[role]);
		// The summary shows the value string itself rather than a separate entry label.
		incall_role_lp.setSummary(incall_role_lp.getValue());
		
		//读取双卡来电设置
		int doublePhone = MAGlobolSettings.getDoublePhoneFilterIncall();
		doublePhone_setting_incall_lp.setValue(getResources().getStringArray(R.array.double_phone_filter)[doublePhone]);
		doublePhone_setting_incall_lp.setSummary(doublePhone_setting_incall_lp.getValue());
		
		//拦截后是否通知设置
		if (MAGlobolSettings.GetNotifyIncallBlock() == 0)
			notify_after_incall_cbp.setChecked(false);
		else
			notify_after_incall_cbp.setChecked(true);
		
		if (MAGlobolSettings.GetBlockPhoneSilence() ==0)
			incall_slience_cbp.setChecked(false);
		else 
			incall_slience_cbp.setChecked(true);
		
		if (MAGlobolSettings.GetShowNotifyOnFilterPhone() ==0)
			incall_show_notify_cbp.setChecked(false);
		else
			incall_show_notify_cbp.setChecked(true);
		
		if (MAGlobolSettings.getHarassIncallFilterOn())
		{
			harass_incall_filter_cbp.setChecked(true);	
		}
		else
		{
			harass_incall_filter_cbp.setChecked(false);
		}
		
		if (MAGlobolSettings.getIsRingDelay())
		{
			incall_ring_delay_cbp.setChecked(true);
		}
		else
		{
			incall_ring_delay_cbp.setChecked(false);
		}
		
		if (AntiharassmentPreferences.getIsUnkownNum())
		{
			incall_unkownnum_cbp.setChecked(true);
		}
		else
		{
			incall_unkownnum_cbp.setChecked(false);
		}
		
		//读取回拨模式设置
		int returnMode = MAGlobolSettings.getBlockIncallReturnModeC();
		// Same index round trip as the role list, against R.array.incall_return_mode_c; the stored
		// number must be in range for that array.
		block_incall_return_mode_c.setValue(getResources().getStringArray(R.array.incall_return_mode_c)[returnMode]);
		block_incall_return_mode_c.setSummary(block_incall_return_mode_c.getValue());
		
		int g_returnMode = MAGlobolSettings.getBlockIncallReturnModeG();
		block_incall_return_mode_g.setValue(getResources().getStringArray(R.array.incall_return_mode_g)[g_returnMode]);
		block_incall_return_mode_g.setSummary(block_incall_return_mode_g.getValue());
		 
		// This runs after the master switch state has been applied, so on a single-mode phone it
		// disables the list that does not apply even when setEnable() enabled everything.
		phoneType = getPhoneType();
		if (phoneType == GSM_PHONE)
		{
			block_incall_return_mode_c.setEnabled(false);
		}
		else if (phoneType == CDMA_PHONE)
		{
			block_incall_return_mode_g.setEnabled(false);			
		}	
		
	}
	
	/**
	 * 设置项变更监听
	 */
	private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference pre, Object o) {
			// Each branch matches one key and saves the new value to its backing store; branches
			// that do not return early reach the final return true, which lets the preference keep
			// the new value.
			if (pre.getKey().equals(INCALL_FILTER_KEY)) {  //是否打开来电拦截

				// For a CheckBoxPreference the new value arrives as a Boolean, so toString
				// followed by parseBoolean gives back the new checked state.
				if (Boolean.parseBoolean(o.toString())) {
					
					AntiharassmentPreferences.setIsIncallFilterWorking(true);
					setEnable();				
				} else {
					AntiharassmentPreferences.setIsIncallFilterWorking(false);
					setDisable();				
				}
			}
			else if (pre.getKey().equals(INCALL_ROLE_KEY))
			{
				incall_role_lp.setSummary(o.toString());
				
				// The search leaves re at 0 when no entry value equals the new value, and a later
				// match overwrites an earlier one, so duplicate entry values resolve to the last
				// position.
				int re = 0;
				CharSequence []cs = incall_role_lp.getEntryValues();
				for (int i=0; i<cs.length; i++)
				{
					if (o.equals(cs[i]))
					{
						re = i;
					}
				}
				AntiharassmentPreferences.setIncallBlockRoleTemp(re);
				
				return true;
			}
			else if (pre.getKey().equals(DOUBLEPHONE_SETTING_INCALL_KEY))
			{
				
				// Same position-to-index conversion as the role list; the stored index is what
				// onCreate later uses to pick from R.array.double_phone_filter.
				doublePhone_setting_incall_lp.setSummary(o.toString());
				
				int re = 0;
				CharSequence []cs = doublePhone_setting_incall_lp.getEntryValues();
				for (int i=0; i<cs.length; i++)
				{
					if (o.equals(cs[i]))
					{
						re = i;
					}
				}
				MAGlobolSettings.setDoublePhoneFilterIncall(re);
				
				return true;
			}
			else if (pre.getKey().equals(NOTIFY_AFTER_INCALL_KEY) )
			{
				//是否拦截后通知
				if (Boolean.parseBoolean(o.toString())) {
					
					MAGlobolSettings.SetNotifyIncallBlock(1);
										
				} else {
					MAGlobolSettings.SetNotifyIncallBlock(0);				
				}		
			}
			else if (pre.getKey().equals(INCALL_SLIENCE_KEY))
			{
				if (Boolean.parseBoolean(o.toString()))
				{
					MAGlobolSettings.SetBlockPhoneSilence(1);
				}
				else
				{
					MAGlobolSettings.SetBlockPhoneSilence(0);
				}		
				
			}
			else if (pre.getKey().equals(INCALL_SHOW_NOTIFY_KEY))
			{
				if (Boolean.parseBoolean(o.toString()))
				{
					MAGlobolSettings.SetShowNotifyOnFilterPhone(1);
				}
				else
				{
					MAGlobolSettings.SetShowNotifyOnFilterPhone(0);
				}	
				
			}
			else if (pre.getKey().equals(BLOCK_INCALL_RETURN_MODE_C_KEY))
			{
				block_incall_return_mode_c.setSummary(o.toString());
				
				int re = 0;		
				CharSequence []cs = block_incall_return_mode_c.getEntryValues();
				for (int i=0; i<cs.length; i++)
				{
					if (o.equals(cs[i]))
					{
						re = i;
					}
				}
				// The index is saved before the call intent is built, so the choice stays stored
				// even if the call never starts.
				MAGlobolSettings.setBlockIncallReturnModeC(re);
				final int simnum = 1;                      //三星
				final int simid = 2;                       //HTC
				final String phonemode = "CDMA";           //摩托罗拉
				final String sitech = "CDMA";              //酷派
				final int simdivice = 0;                   //华为
				final int netDialmode = 1;                 //中兴
				final int mSimid = 0;                      //联想
				
				// The C and G branches put the same extra names on their ACTION_CALL intents and
				// differ only in the values; the receiving phone app decides which extras it
				// reads.
				Intent intent = new Intent ( Intent.ACTION_CALL  );
				intent.putExtra( "simnum" , simnum);              
				intent.putExtra( "phone_type\ufffd\ufffd", simid);        
				intent.putExtra( "phone", phonemode); 
				intent.putExtra( "Subscription", simdivice);      
				intent.putExtra( "com.android.phone.DialingMode", netDialmode);
				intent.putExtra( "netmode", sitech);                     
				intent.putExtra( "simId" , mSimid);
				
				// The selected index picks the dial code: indices 0 to 3 each set a tel: URI, and
				// any other index leaves the intent without data.
				switch (re)
				{
				case 0:
					intent.setData(Uri.parse("tel:*900"));
					break;
				case 1: 
					intent.setData(Uri.parse("tel:*9013800000000"));
					break;
				case 2:
					intent.setData(Uri.parse("tel:*9013693164946"));
					break;
				case 3:
					intent.setData(Uri.parse("tel:*9013701110216"));
					break;
					
				default:
					break;
				}
				
				// ACTION_CALL places the call directly instead of opening a dialer for
				// confirmation, which needs the CALL_PHONE permission.
				startActivity(intent);
				return true;
				
			}
			else if (pre.getKey().equals(BLOCK_INCALL_RETURN_MODE_G_KEY))
			{
				block_incall_return_mode_g.setSummary(o.toString());
				
				int re = 0;		
				CharSequence []cs = block_incall_return_mode_g.getEntryValues();
				for (int i=0; i<cs.length; i++)
				{
					if (o.equals(cs[i]))
					{
						re = i;
					}
				}
				MAGlobolSettings.setBlockIncallReturnModeG(re);
				
				final int simnum = 2;                    //三星
				final int simid = 1;                     //HTC
				final String phonemode = "GSM";          //摩托罗拉
				final String sitech = "GSM";             //酷派
				final int simdivice = 1;                 //华为
				final int netDialmode = 2;               //中兴
				final int mSimid = 1;                    //联想
				
				// cmDiaplan holds the same code as the tel: URI so the reflective dual-SIM call
				// below can dial it as a plain string; it stays empty when the index is outside 0
				// to 3.
				String cmDiaplan = "";
				Intent intent = new Intent ( Intent.ACTION_CALL  );
				intent.putExtra( "simnum" , simnum);              
				intent.putExtra( "phone_type\ufffd\ufffd", simid);        
				intent.putExtra( "phone", phonemode); 
				intent.putExtra( "Subscription", simdivice);      
				intent.putExtra( "com.android.phone.DialingMode", netDialmode);
				intent.putExtra( "netmode", sitech);                     
				intent.putExtra( "simId" , mSimid);
				
				switch (re)
				{
				case 0:
					cmDiaplan = "%23%2367%23";
					// The percent-encoded form keeps '#' from being read as the start of a URI
					// fragment by Uri.parse.
					intent.setData(Uri.parse("tel:%23%2367%23"));
					break;
				case 1: 
					cmDiaplan = "**67*13800000000%23";
					intent.setData(Uri.parse("tel:**67*13800000000%23"));
					break;
				case 2:
					cmDiaplan = "**67*13693164946%23";
					intent.setData(Uri.parse("tel:**67*13693164946%23"));
					break;
				case 3:
					cmDiaplan = "**67*13701110216%23";
					intent.setData(Uri.parse("tel:**67*13701110216%23"));
					break;
					
				default:
					break;
				}
				
				//设置拦截回拨模式对酷派单独进行处理
				if (Build.MANUFACTURER.contains("YuLong") && Build.BRAND.contains("Coolpad"))
				{
					final String number = cmDiaplan;
					final int type = 2;
					
					Object telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
					Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
					
					try
					{
						ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "callDual", new Class[] { String.class, int.class }, new Object[] { number, type }); 
						return true;
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					
					
				}
				
				//非酷派手机或酷派双卡拨号失败时直接拨打
				startActivity(intent);
				return true;
				
			}
			else if (pre.getKey().equals(HARASS_INCALL_FILTER_KEY))
			{
				//来电骚扰拦截回调
				if (Boolean.parseBoolean(o.toString()))
				{
					//拦截
					MAGlobolSettings.setHarassIncallFilterOn(true);
				}
				else
				{
					//不拦截
					MAGlobolSettings.setHarassIncallFilterOn(false);
				}
			}
			else if (pre.getKey().equals(INCALL_RING_DELAY_KEY))
			{
				if (Boolean.parseBoolean(o.toString()))
				{
					MAGlobolSettings.setIsRingDelay(true);
				}
				else
				{
					MAGlobolSettings.setIsRingDelay(false);
				}
			}
			else if (pre.getKey().equals(INCALL_UNKOWNNUB_KEY))
			{
				if (Boolean.parseBoolean(o.toString()))
				{
					AntiharassmentPreferences.setIsUnkownNum(true);
				}
				else
				{
					AntiharassmentPreferences.setIsUnkownNum(false);
				}
			}
			
			// Returning true accepts the new value so the framework persists it; returning false
			// would keep the old value in the widget.
			return true;
		}
	};
	
	/**
	 * 监听点击事件上报
	 */
	private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference pre) {
			
			// Each branch reports one fixed event ID to StatService and records the same ID
			// through MASMSDbHelper.updateCommitInfo, so both calls in a branch share one ID.
			if (pre.getKey().equals(INCALL_FILTER_ADVNCE_SETTING_KEY))
			{
				Intent incall = new Intent();
				// The advanced screen opens as a separate activity, MAIncallAdvanceSetting,
				// launched from m_self.
				incall.setClass(m_self, MAIncallAdvanceSetting.class);
				
				startActivity(incall);
				
				StatService.onEvent(m_self, "007-003-007", "incall_filter_advance_setting");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-007");
				
			}
			else if (pre.getKey().equals(INCALL_FILTER_KEY))
			{
				StatService.onEvent(m_self, "007-003-001", "incall_filter_switch");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-001");
			}
			else if (pre.getKey().equals(INCALL_ROLE_KEY))
			{
				StatService.onEvent(m_self, "007-003-002", "incall_filter_block_role");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-002");
			}
			else if (pre.getKey().equals(DOUBLEPHONE_SETTING_INCALL_KEY))
			{
				StatService.onEvent(m_self, "007-003-003", "incall_filter_doublePhone");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-003");

			}
			else if (pre.getKey().equals(NOTIFY_AFTER_INCALL_KEY))
			{
				StatService.onEvent(m_self, "007-003-004", "notify_after_incall");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-004");
			}
			else if (pre.getKey().equals(INCALL_SLIENCE_KEY))
			{
				StatService.onEvent(m_self, "007-003-005", "incall_slience");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-005");
				
			}
			else if (pre.getKey().equals(INCALL_SHOW_NOTIFY_KEY))
			{
				StatService.onEvent(m_self, "007-003-006", "incall_filter_show_notify");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-006");
				
			}
			else if (pre.getKey().equals(BLOCK_INCALL_RETURN_MODE_C_KEY))
			{
				StatService.onEvent(m_self, "007-003-014", "block_incall_return_mode_c");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-014");
				
			}
			else if (pre.getKey().equals(BLOCK_INCALL_RETURN_MODE_G_KEY))
			{
				StatService.onEvent(m_self, "007-003-015", "block_incall_return_mode_g");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-015");				
			}
			else if (pre.getKey().equals(HARASS_INCALL_FILTER_KEY))
			{
				StatService.onEvent(m_self, "007-003-016", "harass_incall_filter_key");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-016");	
			}
			else if (pre.getKey().equals(INCALL_RING_DELAY_KEY))
			{
				StatService.onEvent(m_self, "007-003-017", "incall_ring_delay_key");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-017");
			}
			else if (pre.getKey().equals(INCALL_UNKOWNNUB_KEY))
			{
				StatService.onEvent(m_self, "007-003-018", "incall_unkownnum_key");
				MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-018");
			}
			
			// Returning true marks every click as handled.
			return true;
		}
	};
	
	/**
	 * 设置全部可用
	 */
	private void setEnable() {
		
		// Turns on each dependent preference, including both return-mode lists; onCreate disables
		// one of them again afterward when a single radio type is found.
		incall_role_lp.setEnabled(true);
		doublePhone_setting_incall_lp.setEnabled(true);
		notify_after_incall_cbp.setEnabled(true);
		incall_slience_cbp.setEnabled(true);
		incall_show_notify_cbp.setEnabled(true);
		incall_filter_advnce_setting_ps.setEnabled(true);
		block_incall_return_mode_c.setEnabled(true);
		block_incall_return_mode_g.setEnabled(true);
		harass_incall_filter_cbp.setEnabled(true);
		incall_ring_delay_cbp.setEnabled(true);
		incall_unkownnum_cbp.setEnabled(true);
	}

	/**
	 * 设置全部不可用
	 */
	private void setDisable() {
		
		// The master switch is left out so the user can still turn filtering back on from this
		// screen.
		incall_role_lp.setEnabled(false);
		doublePhone_setting_incall_lp.setEnabled(false);
		notify_after_incall_cbp.setEnabled(false);
		incall_slience_cbp.setEnabled(false);
		incall_show_notify_cbp.setEnabled(false);
		incall_filter_advnce_setting_ps.setEnabled(false);	
		block_incall_return_mode_c.setEnabled(false);
		block_incall_return_mode_g.setEnabled(false);	
		harass_incall_filter_cbp.setEnabled(false);	
		incall_ring_delay_cbp.setEnabled(false);
		incall_unkownnum_cbp.setEnabled(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are called from the matching activity lifecycle methods
		// so the library sees each pause and resume of this screen.
		StatService.onPause(m_self);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(m_self);
	}
	
	/**
	 * 获取手机的sim卡模式：
	 * 		GSM， CDMA,双卡双待
	 * @return
	 */
	private int getPhoneType()
	{
		// Detection order: a second phone service next to the standard or first one means dual;
		// without a second service, reflective dual-SIM probes decide; only then are two device
		// checks tried; and only after those is the radio type read. If "phone2" exists but
		// neither other service does, no branch matches and this default stays.
		int result = DOUBLE_PHONE;		//默认双卡双待		
		
		Object telephonyService = m_self.getSystemService(Context.TELEPHONY_SERVICE);
		// "phone1" and "phone2" are extra service names passed to getSystemService; a non-null
		// "phone2" result is taken as a sign of a second SIM.
		Object phoneSystemService1 = m_self.getSystemService("phone1");
		Object phoneSystemService2 = m_self.getSystemService("phone2");
		
		if (telephonyService != null && phoneSystemService2 != null)
		{
			result = DOUBLE_PHONE;
		}
		else if (phoneSystemService1 != null && phoneSystemService2 != null)
		{
			result = DOUBLE_PHONE;
		}	
		else if (phoneSystemService2 == null)
		{
			//无第二卡服务时通过反射判断是否支持双卡
			Boolean isdual = false;
			try
			{
				// The probes run in order and each successful call overwrites isdual, so when both
				// methods exist the isMultiSimEnabled result wins; an exception from either is
				// swallowed and keeps the previous value.
				Boolean methodResult = (Boolean) ReflectMethodInvoke.invoke(telephonyService, "dualPhoneEnable");
				isdual = methodResult;
			}catch (Exception e)
			{
				
			}
			
			try
			{
				Boolean methodResult = (Boolean) ReflectMethodInvoke.invoke(telephonyService, "isMultiSimEnabled");
				isdual = methodResult;
			}catch (Exception e)
			{
				
			}			
			
	        if(isdual)
	        {
	        	result = DOUBLE_PHONE;
	        }
	        else
	        {
	        	String strMANUFACTURER = android.os.Build.MANUFACTURER;
	        	String strBRAND = android.os.Build.BRAND;
	        	String strMODEL = android.os.Build.MODEL;
	        	
	        	// These two device checks return DOUBLE_PHONE directly and skip the radio-type
	        	// lookup below.
	        	if (strMANUFACTURER.contains("YuLong") )
	        	{
	        		if (strBRAND.contains("Coolpad")){
	        			//酷派手机按双卡双待处理
	        			return DOUBLE_PHONE;
	        		}
	        	}
	        	else if (strMANUFACTURER.contains("ZTE"))
	        	{
	        		if (strMODEL.contains("N983"))
	        		{
	        			//中兴N983按双卡双待处理
	        			return DOUBLE_PHONE;
	        		}
	        	}
	        	
	        	//单卡手机判读是gsm、还是cdma
				int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyService, "getPhoneType");
				
	        	// The reflective radio type maps 2 to CDMA_PHONE and 1 to GSM_PHONE; any other
	        	// value, such as 0, keeps the DOUBLE_PHONE default, which leaves both return-mode
	        	// lists under the master switch.
	        	if (phoneType == 2)
	        	{
	        		result = CDMA_PHONE;
	        	}
	        	else if (phoneType ==1)
	        	{
	        		result = GSM_PHONE;
		        }
	        }         
		}
		
		return result;
	}
	
	
	
}
