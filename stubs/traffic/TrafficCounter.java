// Stand-in for the security SDK's TrafficCounter: a uid's received and sent byte totals from android.net.TrafficStats.
package traffic;

import android.net.TrafficStats;

public final class TrafficCounter {
    public long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    public long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }
}
