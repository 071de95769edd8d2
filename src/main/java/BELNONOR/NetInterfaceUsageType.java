/*
 * Enum-like type with a single constant, whose constructor stores it in a static array at its
 * index.
 */
package BELNONOR;

public final class NetInterfaceUsageType
{
    /**
     * Must be declared above the constants: static fields initialise in text order, so the array
     * exists before any constructor writes into it.
     */
    private static NetInterfaceUsageType[] values = new NetInterfaceUsageType[1];

    public static final NetInterfaceUsageType NET_INTERFACE_TYPE_TRAFFIC_STAT = new NetInterfaceUsageType(0, 0, "NET_INTERFACE_TYPE_TRAFFIC_STAT");
    private String name = new String();
    private int value;
    private NetInterfaceUsageType(int paramInt1, int paramInt2, String paramString)
    {
        this.name = paramString;
        this.value = paramInt2;
        values[paramInt1] = this;
    }

    public final String toString()
    {
        return this.name;
    }
}
