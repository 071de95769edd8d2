/*
 * Holds the shared preferences file, editor and traffic counter that TrafficRecordWriter uses. On
 * construction it registers such a writer with the TrafficMonitor manager, so package-added events
 * reach it.
 */
package traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.common.TMSApplication;

final class TrafficStatsManager
{
  private Context context = TMSApplication.getApplicaionContext();
  /**
   * Mode 0 is Context.MODE_PRIVATE. Field initialisers run in order, so context must come before
   * prefs and prefs before editor.
   */
  SharedPreferences prefs = this.context.getSharedPreferences("traffic_xml", 0);
  SharedPreferences.Editor editor = this.prefs.edit();
  TrafficCounter counter = new TrafficCounter();

  public TrafficStatsManager() { ((TrafficMonitor)ManagerCreator.getManager(TrafficMonitor.class)).addListener(new TrafficRecordWriter(this)); }

  int getUidForPackage(String packageName)
  {
    PackageManager pm = this.context.getPackageManager();
    ApplicationInfo appInfo = null;
    try {
      appInfo = pm.getApplicationInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      appInfo = null;
    }
    // -1 marks a package the package manager does not know, and callers treat it as missing.
    return appInfo != null ? appInfo.uid : -1;
  }
}
