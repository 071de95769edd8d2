// Stand-in for the security SDK's UrlCheckResult: the verdict for one URL, made from the server's response.
package com.tencent.tmsecure.module.urlcheck;

import BELNONOR.UrlCheckResponse;

public class UrlCheckResult {
    public final String url;

    public UrlCheckResult(UrlCheckResponse response) {
        url = response.getUrl();
    }
}
