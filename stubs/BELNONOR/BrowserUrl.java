// Stand-in for the security SDK's BrowserUrl: the apk URL to check, with the kind and file name parsed from it.
package BELNONOR;

public final class BrowserUrl {
    public String url;
    public int kind;
    public String detail;

    public BrowserUrl(String url, int kind, String detail) {
        this.url = url;
        this.kind = kind;
        this.detail = detail;
    }
}
