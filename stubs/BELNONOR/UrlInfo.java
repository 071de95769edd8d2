// Stand-in for the security SDK's UrlInfo: what parseApkUrl reads from an apk URL (1 if its path ends in .apk, and the file name).
package BELNONOR;

public final class UrlInfo {
    public int kind;
    public String detail;
}
