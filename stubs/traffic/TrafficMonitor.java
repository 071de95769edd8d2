// Stand-in for the security SDK's TrafficMonitor: passes the system's package added/replaced/removed broadcasts to its listeners.
package traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tmsecure.common.BaseManager;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TrafficMonitor extends BaseManager {
    private final CopyOnWriteArrayList<TrafficListener> listeners = new CopyOnWriteArrayList<TrafficListener>();

    @Override
    public void onCreate(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String pkg = intent.getData().getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                String action = intent.getAction();
                for (TrafficListener l : listeners) {
                    if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
                        l.onPackageReplaced(pkg);
                    else if (!replacing && Intent.ACTION_PACKAGE_ADDED.equals(action))
                        l.onPackageAdded(pkg);
                    else if (!replacing)
                        l.onPackageRemoved(pkg);
                }
            }
        }, filter);
    }

    public void addListener(TrafficListener listener) {
        listeners.add(listener);
    }
}
