// Stand-in for the security SDK's BrowserClient: who asks for an apk URL check (product, version, device id, guid, user agent).
package BELNONOR;

public final class BrowserClient {
    public int product;
    public String version;
    public String imei;
    public String guid;
    public String ua;

    public BrowserClient(int product, String version, String imei, String guid, String ua) {
        this.product = product;
        this.version = version;
        this.imei = imei;
        this.guid = guid;
        this.ua = ua;
    }
}
