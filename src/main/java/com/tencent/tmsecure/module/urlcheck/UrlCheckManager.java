/*
 * Public URL-checking manager that delegates to a traffic.UrlCheckManager created in onCreate,
 * which must run before any check. checkApkUrl and checkUrl call UrlCheckNetManager themselves,
 * while checkUrlEx hands the whole list to the delegate. Every check first tests isExpired and
 * returns 0, null or an empty map when it is true.
 */
package com.tencent.tmsecure.module.urlcheck;

import BELNONOR.BrowserClient;
import BELNONOR.BrowserResult;
import BELNONOR.BrowserUrl;
import BELNONOR.UrlCheckResponse;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.tmsecure.common.BaseManager;
import com.tencent.tmsecure.common.ManagerCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import traffic.UrlCheckNetManager;

public final class UrlCheckManager extends BaseManager {
    private traffic.UrlCheckManager checker;
 
    /**
     * 校验url的合法性
     * 
     * @param url
     * @return 校验码
     */
    public final int checkApkUrl(String url) {
    	// Stays 0 when the manager is expired; a nonzero code from parsing the URL is returned
    	// unchanged, and no request is sent.
    	int code = 0;
    	if (!isExpired()) {
    		traffic.UrlCheckManager checker = this.checker;
    		BELNONOR.UrlInfo info = new BELNONOR.UrlInfo();
    		code = UrlCheckNetManager.parseApkUrl(url, info);
    		if (code == 0) {
    			// A null device id is sent as an empty string.
    			String deviceId = ((TelephonyManager) checker.context.getSystemService("phone")).getDeviceId();
    			BrowserClient client = new BrowserClient(13, "1.0.0",
    					deviceId == null ? "" : deviceId, "guid", "ua");
    			BrowserUrl browserUrl = new BrowserUrl(url, info.kind, info.detail);
    			AtomicReference<BrowserResult> reference = new AtomicReference<BrowserResult>();
    			// The network call fills the reference; a nonzero code from it is returned as is.
    			code = ManagerCreator.getManager(UrlCheckNetManager.class).checkBrowserUrl(client, browserUrl, reference);
    			if (code == 0) {
    				// If the request succeeds but yields no result, code stays 0.
    				BrowserResult result = reference.get();
    				if (result != null) {
    					// After a successful request the return value is the server's advice.
    					code = result.getCheckAdvise();
    				}
    			}
    		}
    	}
    	return code;
    }
    
    /**
     * 检查某个url的合法性
     * 
     * @param url
     * @return 校验结果:UrlCheckResult
     */
    public final UrlCheckResult checkUrl(String url){
    	if (isExpired())
    		return null;
    	traffic.UrlCheckManager checker = this.checker;
    	if (url == null || url.length() == 0)
    		return null;
    	// Eviction runs before the cache lookup, so entries it removes cannot be returned.
    	checker.evictExpired();
    	// 先查本地缓存
    	for (UrlCheckResponse cached : checker.responseCache.values()) {
    		// Cached responses are found by a linear scan using case-insensitive URL equality.
    		if (url.equalsIgnoreCase(cached.getUrl()))
    			return new UrlCheckResult(cached);
    	}
    	AtomicReference<UrlCheckResponse> reference = new AtomicReference<UrlCheckResponse>();
    	if (ManagerCreator.getManager(UrlCheckNetManager.class).checkUrl(url, reference) == 0) {
    		UrlCheckResponse response = reference.get();
    		if (null != response) {
    			long now = System.currentTimeMillis();
    			// The response is stored under the current time in milliseconds in both maps, and
    			// oldestTime is set only on the first insert, while it is still 0.
    			checker.responseCache.put(now, response);
    			checker.cacheOrder.put(now, response);
    			if (checker.oldestTime == 0L) {
    				checker.oldestTime = now;
    			}
    			return new UrlCheckResult(response);
    		}
    	}
    	// Null covers both a failed request and a successful request with no response.
    	return null;
    }
    
    /**
     * 检查多个url的合法性
     * 
     * @param urls
     * @return 校验的结果集:Map<String, UrlCheckResult>
     */
    public final Map<String, UrlCheckResult> checkUrlEx(List<String> urls){
    	if (isExpired()){  
    		return new HashMap<String, UrlCheckResult>(0);
    	}
    	
    	return checker.checkUrls(urls);
    }
	
	@Override
	public final void onCreate(Context context) {
		// Until this runs, checker is null and the check methods cannot be used.
		checker = new traffic.UrlCheckManager();
		checker.onCreate(context);
		setImpl(checker);
	}

}
