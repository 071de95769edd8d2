// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken: holds the token and expiry it is given.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mAccessToken = "";
	private long mExpiresTime = 0;

	/** From a sign-in answer: "access_token", and "expires_in" in seconds from now. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (bundle != null) {
			token.setToken(bundle.getString("access_token"));
			String expiresIn = bundle.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
				} catch (NumberFormatException e) {
					token.setExpiresTime(0);
				}
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
