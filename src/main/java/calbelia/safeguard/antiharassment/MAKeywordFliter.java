package calbelia.safeguard.antiharassment;

import android.content.Context;

/**
 * 短信关键词过滤：短信内容含有任一关键词即命中
 */
public class MAKeywordFliter {
	private static MAKeywordFliter mInstance;

	private MAKeywordFliter() {
	}

	public static synchronized MAKeywordFliter getMAKeywordFliter(Context context) {
		if (mInstance == null) {
			mInstance = new MAKeywordFliter();
		}
		return mInstance;
	}

	/**
	 * 关键词区分大小写；空的关键词不参与匹配
	 */
	public boolean hasKeyword(String[] keywords, String smsContext) {
		for (String keyword : keywords) {
			if (keyword != null && keyword.length() > 0 && smsContext.contains(keyword)) {
				return true;
			}
		}
		return false;
	}
}
