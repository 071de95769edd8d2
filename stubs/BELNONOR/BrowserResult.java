// Stand-in for the security SDK's BrowserResult: the cloud's advice for an apk URL.
package BELNONOR;

public final class BrowserResult {
    public int checkAdvise;

    public int getCheckAdvise() {
        return checkAdvise;
    }
}
