/*
 * Reacts to a package being added by resetting that package's stored traffic record in the owner's
 * shared preferences. An existing record is reloaded, its rx/tx baselines are replaced by the
 * uid's current byte counts from the owner's counter, its mobile and Wi-Fi totals are zeroed, and
 * it is written back. Otherwise the package's key is set to EMPTY. All changes are committed once
 * at the end.
 */
package traffic;

import android.text.TextUtils;

final class TrafficRecordWriter
  implements TrafficListener
{
  private TrafficStatsManager owner;

  TrafficRecordWriter(TrafficStatsManager trafficStatsManager)
  {
    this.owner = trafficStatsManager;
  }

  @Override
  public final void onPackageAdded(String packageName)
  {
    String[] packageNames = {packageName};

    TrafficStatsManager manager = this.owner;
    int i = packageNames.length;

    for (int j = 0; j < i; j++)
    {
      String name = packageNames[j];

      int uid = manager.getUidForPackage(name);
      TrafficRecord record = null;

      int checkUid = manager.getUidForPackage(name);
      String stored = manager.prefs.getString(name, null);
      // Only a resolvable package with a stored, non-EMPTY value is parsed. A package seen for the
      // first time has no value and falls through to EMPTY.
      if ((checkUid != -1) && (stored != null) && (!"EMPTY".equals(stored)))
      {
        if (!TextUtils.isEmpty(stored))
        {
          // stored format: name,rxBase,txBase,mobileRx,mobileTx,wifiRx,wifiTx
          record = new TrafficRecord();
          // Splits on comma or colon. The value needs a name and six numeric fields, or parsing
          // throws.
          String[] parts = stored.trim().split("[,:]");
          record.name = parts[0];
          record.rxBase = Long.parseLong(parts[1]);
          record.txBase = Long.parseLong(parts[2]);
          record.mobileRx = Long.parseLong(parts[3]);
          record.mobileTx = Long.parseLong(parts[4]);
          record.wifiRx = Long.parseLong(parts[5]);
          record.wifiTx = Long.parseLong(parts[6]);
        }
      }

      if ((uid != -1) && (record != null))
      {
        record.rxBase = manager.counter.getUidRxBytes(uid);
        record.txBase = manager.counter.getUidTxBytes(uid);
        record.mobileTx = 0L;
        record.mobileRx = 0L;
        record.wifiTx = 0L;
        record.wifiRx = 0L;
        // Written back with commas, so the next read yields the same seven fields.
        manager.editor.putString(name, String.format("%s,%s,%s,%s,%s,%s,%s", new Object[] { record.name, Long.valueOf(record.rxBase), Long.valueOf(record.txBase), Long.valueOf(record.mobileRx), Long.valueOf(record.mobileTx), Long.valueOf(record.wifiRx), Long.valueOf(record.wifiTx) }));
      }
      else
      {
        manager.editor.putString(name, "EMPTY");
      }
    }
    manager.editor.commit();
  }

  @Override
  public final void onPackageReplaced(String str)
  {
  }

  @Override
  public final void onPackageRemoved(String str)
  {
  }
}
