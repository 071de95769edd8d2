// Stand-in for the security SDK's TrafficListener: told by TrafficMonitor when a package is added, replaced or removed.
package traffic;

public interface TrafficListener {
    void onPackageAdded(String packageName);

    void onPackageReplaced(String packageName);

    void onPackageRemoved(String packageName);
}
