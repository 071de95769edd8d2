/*
 * Settings activity that loads its preference screen from XML, looks up each preference by key,
 * and attaches one shared change listener and one shared click listener. It then seeds each
 * control's checked state or value from its backing store: the database helper, MAGlobolSettings
 * or AntivirusPreferences. The change listener writes each new value back to its store and, for
 * some keys, starts or stops notifications, the PC connector or the monitor services. The click
 * listener records an analytics event and a commit record per key, and it also runs the version
 * check or opens the store page. m_self and mHandler are assigned in onCreate, and the
 * version-check thread reaches the UI only through mHandler.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.common.MAActivityTransparentUpdate;
import calbelia.safeguard.common.MAUpdateManager;
import calbelia.safeguard.antivirus.AntivirusPreferences;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calbelia.MATrafficstates.FloatWinService;
import com.calbelia.MATrafficstates.GprsService;
import com.calbelia.MATrafficstates.WifiService;

import java.io.File;

/**
 * Settings screen whose checkboxes and list are wired to the change and click listeners below;
 * each setting is mirrored into MASMSDbHelper, MAGlobolSettings or AntivirusPreferences when toggled.
 */
public class MAGeneralSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * These keys must match the keys in R.xml.ma_general_setting, because onCreate casts each
     * findPreference result to a concrete type.
     */
    public final static String INTERRUPT_GELI_KEY = "interrupt_geli_cbp";
    public final static String PKG_INSTALL_SCAN_KEY = "pkg_insatll_scan_cbp";
    public final static String TASKMGR_SHOW_TOP_KEY = "taskmgr_show_top_cbp";
    public final static String PCTOOL_CONNECT_KEY = "pctool_connect_cbp";
    public final static String MA_SECURE_SERVICE_KEY = "ma_secure_service";
    public final static String PHONE_COME_FROM_KEY = "phone_comefrom_lp";
    public final static String CHECK_NEW_VERSION = "ma_new_version_check";
    public final static String MA_GIVE_US_MARKING = "ma_give_us_marking";
    public final static String MA_CLOUD_SCAN = "cloud_scan_cbp";
    public final static String MA_ROOT = "ma_root";
    /**
     * Set in onCreate and used as the Context inside the anonymous listeners, where this refers to
     * the listener and not the activity.
     */
    private MAGeneralSetting m_self;
    private CheckBoxPreference interrupt_geli_cbp;
    private CheckBoxPreference pkg_install_scan_cbp;
    private CheckBoxPreference taskmgr_show_top_cbp;
    private CheckBoxPreference ma_secure_service_cbp;
    private Preference check_new_version;
    private Preference give_us_mark;
    private CheckBoxPreference cloudScan;
    private ListPreference phone_zone_lp;
    private CheckBoxPreference root_cbp;
    
    /**
     * Created on the main thread in onCreate; TOAST_SHOW is the only message code it handles,
     * posted by the update thread when no newer version exists.
     */
    private Handler mHandler;
    private final static int TOAST_SHOW = 17;
    
    /**
     * Assigned only inside startAllService.
     */
    private SharedPreferences preferences;
    
    /**
     * Dispatches on the preference key. Checkbox values arrive as Boolean and list values as
     * String, so each branch goes through toString and then parseBoolean or a string comparison.
     * Returning true lets the framework persist the value.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener()
    {
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            if(preference.getKey().equals(INTERRUPT_GELI_KEY))
            {
                // Stores the checkbox state as 1 or 0; the other arguments are passed as fixed
                // values.
                MASMSDbHelper.getDBHelper(m_self).updateScanSettingStatusTable(1,Boolean.parseBoolean(newValue.toString()) ? 1 : 0,0,0,23,59);
            }else if(preference.getKey().equals(PKG_INSTALL_SCAN_KEY))
            {
                AntivirusPreferences.setIsScanAfterPkgInstalled(Boolean.parseBoolean(newValue.toString()));
            }else if(preference.getKey().equals(TASKMGR_SHOW_TOP_KEY))
            {
                MAGlobolSettings.SetShowTaskMgrOnTop(Boolean.parseBoolean(newValue.toString()) ? 1 : 0);
                // Reads back the value it has just stored, so the notification follows the stored
                // setting rather than newValue.
                if(MAGlobolSettings.GetShowTaskMgrOnTop()!=0)
                    CalbeLiaNotification.getNotificationMng(m_self).notifyTaskManagerIsRunning(true);
                else
                    CalbeLiaNotification.getNotificationMng(m_self).notifyTaskManagerIsRunning(false);
            }else if(preference.getKey().equals(PCTOOL_CONNECT_KEY))
            {
                // Turning the connector off always stores 0. Turning it on stores 1 only if
                // StartPCConnector reports success; otherwise it shows a toast and stores 0.
                if(!Boolean.parseBoolean(newValue.toString()))
                {
                    MAPkgManager.getMAPkgManager().StopPCConnector();
                    MAGlobolSettings.SetIsConnectPCTools(0);
                }else
                {
                    boolean bRet = MAPkgManager.getMAPkgManager().StartPCConnector();
                    if(bRet)
                        MAGlobolSettings.SetIsConnectPCTools(1);
                    else
                    {
                        MAToastNitify.ToastNotify(m_self, m_self.getResources().getString(R.string.ma_pctools_connect_wifi_off));
                        MAGlobolSettings.SetIsConnectPCTools(0);
                        
                        taskmgr_show_top_cbp.setChecked(false);
                    }
                    
                }
                    
            }else if(preference.getKey().equals(PHONE_COME_FROM_KEY))
            {
                // mode becomes the index of newValue in the entry values and stays 0 if there is
                // no match. For example, with entry values A, B, C, choosing C gives mode 2.
                // onCreate maps the mode back through R.array.tel_zone_switch, so both arrays must
                // share the same order.
                int mode = 0;
                phone_zone_lp.setSummary(newValue.toString());
                CharSequence[]  str = phone_zone_lp.getEntryValues();
                for(int i = 0; i < str.length; i ++)
                {
                    if(newValue.equals(str[i]))
                    {
                        mode = i;
                    }
                }
                
                MAGlobolSettings.setPhoneZoneMode(mode);
                return true;
            }else if(preference.getKey().equals(MA_SECURE_SERVICE_KEY))
            {
                // The flag is stored before the services react. The dialog does not block, so
                // stopAllService runs while the dialog is still on screen.
                MAGlobolSettings.setMaSecureServiceOn(Boolean.parseBoolean(newValue.toString()));
                if(Boolean.parseBoolean(newValue.toString()))
                    startAllService();
                else
                {
                    AlertDialog.Builder worn = new AlertDialog.Builder(m_self)
                    .setTitle(getResources().getString(R.string.ma_notify))
                    .setMessage(getResources().getString(R.string.notify_stop_all_service))
                  .setPositiveButton(getResources().getString(R.string.ma_OK), null);
                    worn.create().show();
                    stopAllService();
                }
                    
            }else if(preference.getKey().equals(MA_CLOUD_SCAN))
            {
                MAGlobolSettings.setIsMaCloudScan(Boolean.parseBoolean(newValue.toString()));
            }else if(preference.getKey().equals(MA_ROOT))
            {
                MAGlobolSettings.setIsMARootOn(Boolean.parseBoolean(newValue.toString()));
            }
            // Every change is accepted, so a checkbox still toggles even when the PC connector
            // fails to start.
            return true;
        }
    };
    
    /**
     * Each key logs a StatService event with a fixed id and label, and records the same id through
     * updateCommitInfo. Only the version-check and rating entries do more than this.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener()
    {
        
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            if(preference.getKey().equals(INTERRUPT_GELI_KEY))
            {
                StatService.onEvent(m_self, "007-001-001", "interrupt_geli");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-001");
            }
            else if(preference.getKey().equals(PKG_INSTALL_SCAN_KEY))
            {
                StatService.onEvent(m_self, "007-001-002", "pkg_install_scan");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-002");
            }
            else if(preference.getKey().equals(TASKMGR_SHOW_TOP_KEY))
            {
                StatService.onEvent(m_self, "007-001-003", "task_show_top");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-003");
            }
            else if(preference.getKey().equals(PCTOOL_CONNECT_KEY))
            {
                StatService.onEvent(m_self, "007-001-004", "calbelia_tool");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-004");
            }
            else if(preference.getKey().equals(PHONE_COME_FROM_KEY))
            {
                StatService.onEvent(m_self, "007-001-005", "phone_comefrom");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-005");
            }
            else if(preference.getKey().equals(MA_SECURE_SERVICE_KEY))
            {
                StatService.onEvent(m_self, "007-001-007", "ma_service");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-007");
            }
            else if(preference.getKey().equals(CHECK_NEW_VERSION))
            {
                StatService.onEvent(m_self, "007-001-008", "check_new-version");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-008");

                // Connectivity is checked first so that no thread is started while offline; in
                // that case the user gets the disconnected toast instead.
                if(isWifiConnected() || isMobileConnected() )
                {
                    // The update query runs off the main thread.
                    new Thread()
                    {
                        public void run()
                        {
                            super.run();
                            String str = MAUpdateManager.getMAUpdateManager(m_self).checkNewVersionCode();
                            // Any answer other than "0" (compared ignoring case) is treated as a
                            // newer version and passed to the update activity in the "str" extra.
                            if(str.compareToIgnoreCase("0")!=0)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("str", str);
                                intent.setClass(m_self, MAActivityTransparentUpdate.class);
                                startActivity(intent);
                            }else
                            {
                                // The toast cannot be shown from this thread, so a TOAST_SHOW
                                // message is posted to mHandler, which shows it on the main
                                // thread.
                                Message msg = new Message();
                                msg.what = TOAST_SHOW;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }.start();
                }else 
                {
                    if(isWifiConnected() || isMobileConnected() );
                    else
                        Toast.makeText(m_self, getResources().getString(R.string.ma_net_disconnected), Toast.LENGTH_LONG).show();
                }
                    
            }
            else if(preference.getKey().equals(MA_GIVE_US_MARKING))
            {
                StatService.onEvent(m_self, "007-001-009", "give_us_marking");
                MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-001-009");
                try
                {
                    // Opens this package's store page through a VIEW intent. Any exception, such
                    // as no app handling the scheme, is swallowed, so the click then does nothing.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.calbelia.CalbeLia")));
                }catch(Exception e)
                {
                    
                }
            }
            
            
            return true;
        }
    };
    
    /**
     * The order matters: inflate the XML, find the preferences, attach the listeners, then seed
     * their state. setChecked and setValue do not call the change listener, so seeding does not
     * write back to the stores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ma_general_setting); 
        
        m_self = this;
        
        interrupt_geli_cbp = (CheckBoxPreference)findPreference(INTERRUPT_GELI_KEY);
        pkg_install_scan_cbp = (CheckBoxPreference)findPreference(PKG_INSTALL_SCAN_KEY);
        taskmgr_show_top_cbp = (CheckBoxPreference)findPreference(TASKMGR_SHOW_TOP_KEY);
        ma_secure_service_cbp = (CheckBoxPreference)findPreference(MA_SECURE_SERVICE_KEY);
        check_new_version = (Preference)findPreference(CHECK_NEW_VERSION);
        give_us_mark = (Preference)findPreference(MA_GIVE_US_MARKING);
        cloudScan = (CheckBoxPreference)findPreference(MA_CLOUD_SCAN);
        phone_zone_lp = (ListPreference)findPreference(PHONE_COME_FROM_KEY);
        root_cbp = (CheckBoxPreference)findPreference(MA_ROOT);

       
        interrupt_geli_cbp.setOnPreferenceChangeListener(changeListener);
        pkg_install_scan_cbp.setOnPreferenceChangeListener(changeListener);
        taskmgr_show_top_cbp.setOnPreferenceChangeListener(changeListener);
        ma_secure_service_cbp.setOnPreferenceChangeListener(changeListener);
        cloudScan.setOnPreferenceChangeListener(changeListener);
        phone_zone_lp.setOnPreferenceChangeListener(changeListener);
        root_cbp.setOnPreferenceChangeListener(changeListener);
        
        interrupt_geli_cbp.setOnPreferenceClickListener(clickListener);
        pkg_install_scan_cbp.setOnPreferenceClickListener(clickListener);
        taskmgr_show_top_cbp.setOnPreferenceClickListener(clickListener);
        ma_secure_service_cbp.setOnPreferenceClickListener(clickListener);
        check_new_version.setOnPreferenceClickListener(clickListener);
        give_us_mark.setOnPreferenceClickListener(clickListener);
        cloudScan.setOnPreferenceClickListener(clickListener);
        phone_zone_lp.setOnPreferenceClickListener(clickListener);
        root_cbp.setOnPreferenceClickListener(clickListener);
        
        if(MASMSDbHelper.getDBHelper(m_self).isGeliPkgs())
            interrupt_geli_cbp.setChecked(true);
        else
            interrupt_geli_cbp.setChecked(false);
        
        if(AntivirusPreferences.getIsScanAfterPkgInstalled())
            pkg_install_scan_cbp.setChecked(true);
        else
            pkg_install_scan_cbp.setChecked(false);
        
        if(MAGlobolSettings.GetShowTaskMgrOnTop()!=0)
            taskmgr_show_top_cbp.setChecked(true);
        else
            taskmgr_show_top_cbp.setChecked(false);
        
        if(MAGlobolSettings.getMaSecureServiceOn())
            ma_secure_service_cbp.setChecked(true);
        else
            ma_secure_service_cbp.setChecked(false);
        if(MAGlobolSettings.getIsMaCloudScan())
        	cloudScan.setChecked(true);
        else
        	cloudScan.setChecked(false);
        // The stored mode indexes R.array.tel_zone_switch directly, so it must lie within that
        // array's bounds.
        int mode = MAGlobolSettings.getPhoneZoneMode();
        phone_zone_lp.setValue(getResources().getStringArray(R.array.tel_zone_switch)[mode]);
        phone_zone_lp.setSummary(phone_zone_lp.getValue());
        if(MAGlobolSettings.getIsMARootOn())
        	root_cbp.setChecked(true);
        else
        	root_cbp.setChecked(false);
        
        // Without an su binary the root option is disabled and switched off
        File file = new File("/system/bin/su");
        File file1 = new File("/system/xbin/su");
        if(!file.exists())
        {
        	if(!file1.exists())
        	{
        		root_cbp.setEnabled(false);
        		root_cbp.setChecked(false);
                // setChecked does not go through changeListener, so the stored flag is also
                // cleared here to keep MAGlobolSettings in step with the disabled box.
                MAGlobolSettings.setIsMARootOn(false);
        	}
        }
       
        // Assigned before any click can start the update thread, so that thread always finds
        // mHandler set.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == TOAST_SHOW)
                {
                    Toast.makeText(m_self, getResources().getString(R.string.ma_current_version_is_new), Toast.LENGTH_LONG).show();;
                }
            }
        };
        
    }
    
    /**
     * Restores the task manager notification if it is enabled. On API 8 or higher, it starts each
     * monitor service whose flag in the default SharedPreferences is true. A missing key counts as
     * true, so on a fresh install all three services start.
     */
    private void startAllService()
    {
        if(MAGlobolSettings.GetShowTaskMgrOnTop()!=0)
            CalbeLiaNotification.getNotificationMng(m_self).notifyTaskManagerIsRunning(true);
        
        if (Integer.parseInt(Build.VERSION.SDK) >= 8)
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(m_self);
            boolean isFloatWinShow = preferences.getBoolean("float_win_cbp", true);
            boolean isMobileOn = preferences.getBoolean("mobile_monitor_cbp", true);
            boolean isWifiOn = preferences.getBoolean("wifi_monitor_cbp", true);
            if(isMobileOn)
            {
                Intent service = new Intent(this, GprsService.class);
                startService(service);
            }
            if(isWifiOn)
            {
                Intent service = new Intent(this, WifiService.class);
                startService(service);
            }
            
            if(isFloatWinShow)
            {
                Intent service = new Intent(this, FloatWinService.class);
                startService(service);
            }
        }
    }
    
    /**
     * Unlike startAllService, this ignores the per-service flags: it clears the notification and
     * stops all three services.
     */
    private void stopAllService()
    {
        
        CalbeLiaNotification.getNotificationMng(m_self).notifyTaskManagerIsRunning(false);

        if (Integer.parseInt(Build.VERSION.SDK) >= 8)
        {
            Intent service = new Intent(this, GprsService.class);
           stopService(service);
           
            service = new Intent(this, WifiService.class);
            stopService(service);
            
            service = new Intent(this, FloatWinService.class);
            stopService(service);  
        }
    }
    
    /**
     * Only the CONNECTED state counts; for example, CONNECTING returns false.
     */
    private boolean isWifiConnected(){
        ConnectivityManager conManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if(wifiState == NetworkInfo.State.CONNECTED) 
            return true;
        return false;
    }
    
    private boolean isMobileConnected(){
        ConnectivityManager conManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Returns false when the device reports no mobile network info, so it does not dereference
        // null.
        if(mobileInfo == null)
            return false;
        NetworkInfo.State wifiState = mobileInfo.getState();
        if(wifiState == NetworkInfo.State.CONNECTED) 
            return true;
        return false;
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        
    }
    
    /**
     * StatService.onPause and onResume are paired with the lifecycle to mark the start and end of
     * the page session.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override 
    protected void onResume()
    {
       super.onResume();
       StatService.onResume(this);
       
    }
    
}
