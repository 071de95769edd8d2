// Stand-in for the security SDK's ConnectType: the kinds of network connection NetworkUtil reports.
package BELNONOR;

public final class ConnectType {
    public static final ConnectType CT_NONE = new ConnectType("CT_NONE");
    public static final ConnectType CT_GPRS_WAP = new ConnectType("CT_GPRS_WAP");
    public static final ConnectType CT_GPRS_NET = new ConnectType("CT_GPRS_NET");
    public static final ConnectType CT_WIFI = new ConnectType("CT_WIFI");
    private final String name;

    private ConnectType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
