// Stand-in for the security SDK's TrafficRecord: a package's byte baselines and its mobile and wifi counts.
package traffic;

public final class TrafficRecord {
    public String name;
    public long rxBase;
    public long txBase;
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;
}
