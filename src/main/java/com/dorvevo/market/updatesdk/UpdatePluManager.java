/*
 * Static entry point that must be initialised once with a Context. initialize records the app's
 * package name and versionCode and creates one MarketHelper. Each other method checks that
 * initialisation happened, then delegates to that helper with the stored values. Any exception,
 * including the "must be initialize" check, is printed and swallowed, so callers get false or null
 * instead.
 */
package com.dorvevo.market.updatesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdatePluManager
{
  private static Context appContext;
  private static MarketHelper marketHelper;
  private static String packageName;
  private static int versionCode;

  /**
   * Only the first call takes effect; later contexts are ignored. If package info is not found,
   * versionCode stays 0 while packageName is already set.
   */
  public static synchronized void initialize(Context paramContext)
  {
    if (appContext == null)
    {
      appContext = paramContext;
      PackageManager localPackageManager = paramContext.getPackageManager();
      try
      {
        packageName = paramContext.getPackageName();
        PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramContext.getPackageName(), 0);
        if (localPackageInfo != null)
          versionCode = localPackageInfo.versionCode;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        localNameNotFoundException.printStackTrace();
      }
      marketHelper = new MarketHelper();
    }
  }

  public static boolean checkMarketInstalled()
  {
    boolean bool = false;
    try
    {
      // This exception is caught by the method's own catch, so an uninitialised manager yields
      // false rather than throwing.
      if (appContext == null)
        throw new IllegalArgumentException("Himarket : must be initialize.");
      MarketHelper localMarketHelper = marketHelper;
      Context localContext = appContext;
      bool = MarketHelper.isMarketInstalled(localContext);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      bool = false;
    }
    return bool;
  }

  /**
   * Returns null when not initialised or on failure; as a side effect, registers the install
   * receiver.
   */
  public static String getMarketPhoDownLoadPach()
  {
    String str = null;
    try
    {
      if (appContext == null)
        throw new IllegalArgumentException("Himarket : must be initialize.");
      MarketHelper localMarketHelper = marketHelper;
      Context localContext = appContext;
      String localObject = packageName;
      int i = versionCode;
      str = localMarketHelper.getMarketPhoDownloadPath(localContext, (String)localObject, i);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return str;
  }
  /**
   * Uses caller-supplied recdid and source values instead of the manifest meta-data.
   */
  public static String getMarketPhoDownLoadPach(String paramRecddid, String paramSource)
  {
    String 	  str = null;
    try
    {
      if (appContext == null)
        throw new IllegalArgumentException("Himarket : must be initialize.");

      str = marketHelper.getMarketPhoDownloadPath(appContext, paramRecddid, paramSource, packageName, versionCode);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return 	  str ;
  }
  /**
   * Errors, including the helper's empty-package check, are only printed, so a failed call returns
   * silently.
   */
  public static void showAppUpdateDetail()
  {
    try
    {
      if (appContext == null)
        throw new IllegalArgumentException("Himarket : must be initialize.");
      MarketHelper localMarketHelper = marketHelper;
      Context localContext = appContext;
      String localObject = packageName;
      int i = versionCode;
      localMarketHelper.showAppUpdateDetail(localContext, (String)localObject, i);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
