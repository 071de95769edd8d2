/*
 * Sends the user to a market app's detail page for a package, or builds a download link for that
 * market app and waits for it to be installed. Both getMarketPhoDownloadPath overloads first
 * register a receiver for package-added broadcasts and then return the link. When the market
 * package is added, the receiver unregisters itself and opens the detail page for the package and
 * version it captured. The receiver lives in an instance field shared across calls and is reset to
 * null once unregistered.
 */
package com.dorvevo.market.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

 final class MarketHelper
{
  private static final String MARKET_PACKAGE_NAME = "com.dorvevo.marketpho";
  private static final String URL_PREFIX = "http://apk.dorvevo.com/himarket/d?";
  private static final String DETAIL_URI_PREFIX = "himarket://details?id=";
  private static final String CT_SUFFIX = "&ct=81002";
  private static final String RECDID_KEY = "HIAPK_RECDID";
  private static final String CHANNEL_ID_KEY = "HIAPK_CHANNEL_ID";
  private PackageAddedReceiver receiver;

  /**
   * getPackageInfo throws when the package is missing; the catch leaves info null, so the result
   * is false.
   */
  static boolean isMarketInstalled(Context context)
  {
	  boolean  flag = false;
    PackageManager pm = context.getPackageManager();
    PackageInfo info = null;
    try {
		info = pm.getPackageInfo(MARKET_PACKAGE_NAME, 0);
	} catch (Exception e) {
		e.printStackTrace();
	}
    return (info != null) ? true : flag ;
  }

  /**
   * Throws for an empty package name; failures after that, such as no app handling the URI, are
   * printed and swallowed. FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such
   * as the receiver's.
   */
  final void showAppUpdateDetail(Context context, String packageName, int versionCode)
  {
    if (TextUtils.isEmpty(packageName))
      throw new IllegalArgumentException("Himarket : showAppUpdateDetail packageName can not null.");
    try {
    	Uri uri =  Uri.parse(buildDetailUri(packageName, versionCode));
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
	} catch (Exception e) {
		e.printStackTrace();
	}
  }

  /**
   * Reads two integer meta-data entries from the calling app's manifest; Bundle.getInt gives 0 for
   * a missing key. With recdid 5 and channel 7 the result is URL_PREFIX +
   * "sc=7&ct=81002&recdid=5". Returns null if the app's own info is not found.
   */
  final synchronized String getMarketPhoDownloadPath(Context context, String packageName, int versionCode)
  {
    if (TextUtils.isEmpty(packageName)) {
      throw new IllegalArgumentException("Himarket : getMarketPhoDownLoadPach packageName can not null.");
    }
    // Registering before returning the link means the receiver is already listening when the
    // downloaded market app is installed.
    this.registerReceiver(context, packageName, versionCode);
    String downLoadUrl = null;
    try {
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    Bundle metaData = appInfo.metaData;
	    downLoadUrl = buildDownloadUrl(String.valueOf(metaData.getInt(RECDID_KEY)) , String.valueOf(metaData.getInt(CHANNEL_ID_KEY)));
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}    
    return downLoadUrl;
  }
  /**
   * Same as the other overload, but the caller passes both link values instead of manifest
   * meta-data.
   */
  final synchronized String getMarketPhoDownloadPath(Context context,String recddid,String Sources, String packageName, int versionCode)
  {
    if (TextUtils.isEmpty(packageName)) {
      throw new IllegalArgumentException("Himarket : getMarketPhoDownLoadPach packageName can not null.");
    }
    this.registerReceiver(context, packageName, versionCode);
    return (buildDownloadUrl(recddid , Sources));
  }
  /**
   * An existing receiver is reused, so it keeps the package and version from the first call.
   */
  private void registerReceiver(Context context, String packageName, int versionCode)
  {
    if (this.receiver == null)
      this.receiver = new PackageAddedReceiver(packageName, versionCode);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // Package-added broadcasts carry a "package:" data URI, so without this scheme the filter
    // would not match them.
    intentFilter.addDataScheme("package");
    context.registerReceiver(receiver, intentFilter);
  }

  /**
   * The field is cleared only after a successful unregister, so the next registerReceiver builds a
   * fresh receiver.
   */
  private void unregisterReceiver(Context context) {
	  if(receiver != null){
		  try {
			context.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
  }
  private static String buildDetailUri(String packName, int  vcode){
	  return packName ==  null ? null :   DETAIL_URI_PREFIX + packName + "&vcode="+vcode;
  }
  private static String buildDownloadUrl(String recdid , String Sources)
  {
	  return URL_PREFIX + "sc=" + Sources + CT_SUFFIX + "&recdid=" + recdid;
  }
  /**
   * Inner receiver that keeps the outer helper so it can unregister itself and open the detail
   * page.
   */
  private final class PackageAddedReceiver
    extends BroadcastReceiver
  {
    private String packageName;
    private int versionCode;
	private MarketHelper owner;
    public PackageAddedReceiver(String pkgName, int vCode)
    {
    	super();
    	this.packageName = pkgName;
    	this.versionCode = vCode;
    	owner = MarketHelper.this;
    }

    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      if (paramIntent != null)
      {
        String action = paramIntent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
          // skip the "package:" prefix of the data string
          String pname = paramIntent.getDataString().substring(8);
          // Other installs are ignored; only the market app's arrival triggers the detail page.
          if (MARKET_PACKAGE_NAME.equals(pname))
          {
            this.owner.unregisterReceiver(paramContext);
            this.owner.showAppUpdateDetail(paramContext, this.packageName, this.versionCode);
          }
        }
      }
    }
  }
}
