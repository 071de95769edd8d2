/*
 * Looks up URL check results, answering from a local cache of earlier server replies first and
 * sending the rest to the server in one batch. checkUrls calls evictExpired before each cache
 * scan, so replies older than six hours are dropped before they can match. It caches each new
 * server reply under the time it arrived. oldestTime marks when the next eviction pass is due. The
 * static fetchContent is separate: it downloads the first 2048 bytes of a page into a FetchResult
 * and reports failures through its return code.
 */
package traffic;

import BELNONOR.ConnectType;
import BELNONOR.RspTemplate;
import BELNONOR.UrlCheckResponse;

import android.content.Context;
import android.net.Proxy;

import com.tencent.tmsecure.common.BaseManager;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.urlcheck.UrlCheckResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UrlCheckManager extends BaseManager {
    // cached responses expire after 6 hours
    private static final long DEF_CLOUDSYSTIME = 21600000L;

    /**
     * Inner non-static class, so creating one needs an enclosing UrlCheckManager instance.
     */
    public final class FetchResult {
        public String content;
        public int contentLength;

        private FetchResult() {}

        /**
         * The byte argument is ignored; this just runs the private no-arg constructor.
         */
        public FetchResult(byte unused) {
            this();
        }
    }

    public Context context;
    /**
     * Maps arrival time in milliseconds to the reply; a second reply stored in the same
     * millisecond replaces the first under that key.
     */
    public ConcurrentHashMap<Long, UrlCheckResponse> responseCache;
    /**
     * Same entries as responseCache, but insertion order here is time order, which lets
     * evictExpired stop at the first entry still fresh.
     */
    public LinkedHashMap<Long, UrlCheckResponse> cacheOrder;
    /**
     * Key of the oldest cached entry, or 0 when nothing is cached; evictExpired only scans once
     * this is six hours old.
     */
    public long oldestTime;

    /**
     * Returns 0 on success, -3053 for a malformed URL, -3051 for an HTTP protocol error and -3056
     * for other I/O errors; content stays unset on failure.
     */
    public static int fetchContent(String urlStr, FetchResult fetchResult) {
        int ret = 0;
        // HTTP content
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        // HTTP时间
        HttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 4096);
        // 设置重定向，缺省为 true
        HttpClientParams.setRedirecting(httpParameters, true);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        // On a WAP data connection, requests go through the system default proxy host and port.
        if (NetworkUtil.getConnectType() == ConnectType.CT_GPRS_WAP) {
            String proxyHost = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            HttpHost proxy = new HttpHost(proxyHost, port);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }

        HttpGet httpGet = new HttpGet();
        try {
            URI uriUrl = new URI(urlStr);
            httpGet.setURI(uriUrl);
            HttpResponse response;
            response = httpClient.execute(httpGet);

            HttpEntity httpEntity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            // Taken from the entity's declared length, which is negative when unknown, so it can
            // differ from the number of bytes actually kept.
            fetchResult.contentLength = (int) httpEntity.getContentLength();
            is = httpEntity.getContent();
            int total = 0;
            byte[] bytes = new byte[1024];
            int len = 0;
            byteArrayOutputStream = new ByteArrayOutputStream();
            // read at most the first 2048 bytes
            while (total < 2048) {
                len = is.read(bytes);
                if (len == -1)
                    break;

                // Trims the last chunk so no more than 2048 bytes are kept: with total 1500 and a
                // 1024-byte read, len becomes 548 and the loop ends at 2048.
                if (total + len > 2048) {
                    len = 2048 - total;
                }
                byteArrayOutputStream.write(bytes, 0, len);
                total += len;
            }
            fetchResult.content = CharsetUtil.decode(byteArrayOutputStream.toByteArray());
        } catch (URISyntaxException e) {
            ret = -3053;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            ret = -3051;
            e.printStackTrace();
        } catch (IOException e) {
            ret = -3056;
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                    byteArrayOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A new client is built on each call, so it is shut down here on every path to release
            // its connections.
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }

    public void evictExpired() {
        long current = System.currentTimeMillis();
        // Skips the scan when the cache is empty or even its oldest entry is under six hours old.
        if (oldestTime == 0L
                || current - oldestTime < DEF_CLOUDSYSTIME) {
            return;
        }
        else {
            Iterator<Entry<Long, UrlCheckResponse>> iterator = cacheOrder.entrySet().iterator();
            List<Long> keys = new ArrayList<Long>();
            while (iterator.hasNext()) {
                Entry<Long, UrlCheckResponse> entry = iterator.next();
                Long key = entry.getKey();
                // Moves oldestTime forward to each entry visited, so it ends on the first entry
                // still fresh. Example: with entries seven and five hours old, the first is
                // removed and oldestTime becomes the five-hour key.
                oldestTime = key;
                if (current - key < DEF_CLOUDSYSTIME)
                    break;
                else {
                    iterator.remove();
                    keys.add(key);
                }
            }
            // Removal from responseCache waits until cacheOrder has been iterated.
            for (Long key : keys) {
                responseCache.remove(key);
            }
            // When every entry expired, oldestTime is left on the last removed key, so it is reset
            // to mark the cache empty.
            if (responseCache.size() == 0)
                oldestTime = 0L;
        }
    }

    /**
     * Requires onCreate to have run first, since the cache maps are created there. Returns an
     * empty map for null or empty input.
     */
    public final Map<String, UrlCheckResult> checkUrls(List<String> urlList) {
        Map<String, UrlCheckResult> rets;
        if (urlList == null || urlList.size() == 0)
            return new HashMap<String, UrlCheckResult>(0);

        int urlCount = urlList.size();
        rets = new HashMap<String, UrlCheckResult>(urlCount);
        List<String> needCheckList = new ArrayList<String>(1);
        for (int i = 0; i < urlCount; i++) {
            boolean found = false;
            String url = urlList.get(i);
            evictExpired();
            for (UrlCheckResponse response : responseCache.values()) {

                // Matches ignore case and scan every cached reply, so lookup cost grows with cache
                // size.
                if (url.equalsIgnoreCase(response.getUrl())) {
                    rets.put(url, new UrlCheckResult(response));
                    found = true;
                    break;
                }
            }
            if (!found) {
                needCheckList.add(url);
            }
        }
        if (needCheckList.size() == 0)
            return rets;
        AtomicReference<RspTemplate> response = new AtomicReference<RspTemplate>();
        needCheckList.size();
        UrlCheckNetManager urlCheckManager = ManagerCreator.getManager(UrlCheckNetManager.class);
        // Sends all uncached URLs in one request; the reply, if any, is written into the
        // AtomicReference.
        urlCheckManager.requestCheck(needCheckList, response);
        needCheckList.clear();
        needCheckList = null;
        RspTemplate rspTemplate;
        // With no server reply, only the cache hits are returned.
        if ((rspTemplate = response.get()) == null)
            return rets;
        ArrayList<UrlCheckResponse> tempList = rspTemplate.getRspTemp();
        if (tempList == null || tempList.size() == 0)
            return rets;
        for (int i = 0, size = tempList.size(); i < size; i++) {
            UrlCheckResponse item = tempList.get(i);
            // Results are keyed by the URL the server returned, which may differ in case from the
            // caller's string.
            rets.put(item.url, new UrlCheckResult(item));
            long current = System.currentTimeMillis();
            responseCache.put(current, item);
            cacheOrder.put(current, item);
            // The first reply cached into an empty cache sets when expiry checks begin.
            if (oldestTime == 0L)
                oldestTime = current;
        }
        return rets;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void onCreate(Context context) {
        // Creates both cache maps; they start empty with oldestTime at 0.
        this.context = context;
        responseCache = new ConcurrentHashMap<Long, UrlCheckResponse>();
        cacheOrder = new LinkedHashMap<Long, UrlCheckResponse>();
    }

    @Override
    public final int getSingletonType() {
        return 0;
    }
}
