// Stand-in for the security SDK's UrlCheckNetManager: the URL-check requests to the SDK's cloud; no such server exists here, so each request fails as an I/O error and leaves the answer empty.
package traffic;

import BELNONOR.BrowserClient;
import BELNONOR.BrowserResult;
import BELNONOR.BrowserUrl;
import BELNONOR.RspTemplate;
import BELNONOR.UrlCheckResponse;
import BELNONOR.UrlInfo;

import android.content.Context;

import com.tencent.tmsecure.common.BaseManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class UrlCheckNetManager extends BaseManager {
    private static final int ERR_NO_SERVER = -3056;

    @Override
    public void onCreate(Context context) {
    }

    // 0 and info filled for an http(s) URL; -3053 (as fetchContent) for one that is not.
    public static int parseApkUrl(String url, UrlInfo info) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())))
                return -3053;
            info.kind = path.toLowerCase().endsWith(".apk") ? 1 : 0;
            info.detail = path.substring(path.lastIndexOf('/') + 1);
            return 0;
        } catch (URISyntaxException e) {
            return -3053;
        }
    }

    public int checkUrl(String url, AtomicReference<UrlCheckResponse> result) {
        return ERR_NO_SERVER;
    }

    public int checkBrowserUrl(BrowserClient client, BrowserUrl url, AtomicReference<BrowserResult> result) {
        return ERR_NO_SERVER;
    }

    public int requestCheck(List<String> urls, AtomicReference<RspTemplate> result) {
        return ERR_NO_SERVER;
    }
}
