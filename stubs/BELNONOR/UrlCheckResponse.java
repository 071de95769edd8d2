// Stand-in for the security SDK's UrlCheckResponse: the cloud's answer for one URL.
package BELNONOR;

public final class UrlCheckResponse {
    public String url = "";

    public String getUrl() {
        return url;
    }
}
