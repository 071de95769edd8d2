/*
 * Flags an SMS as spam when its text holds a run of eight or more characters from one character
 * class: digits, a few letters, a set of characters given as escapes, and whitespace. One static
 * method does the check and returns 0 for spam or 1 otherwise.
 */
package com.calbelia.safeguard.smsfiltercalibration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSFilterCalibration {

	private static int MSFE_MSG_SPAM = 0;// 垃圾短信
	private static int MSFE_MSG_HAM = 1;// 正常短信
	private static int MSFE_MSG_UNSURE = 2;// 不确定

	/**
	 * 该接口主要靠判断短信号码的特征来判断该短信是否为垃圾短信。判断方法为连续8位数字出现，两部分逻辑。
	 * 
	 * 第一部分用正则表达方式来实现：<br>
	 * 短信中出现的手机号码，或者是短信中出现的8位数字均可；<br>
	 * 
	 * 第二部分考虑到垃圾短信可能会发生一些变形的数字，比如大写汉字，或者为罗马字符，如下：<br>
	 * "一二三四五六七八九十零壹贰叁肆伍陆柒捌玖拾",即21个汉字, "iIoO"，即四个罗马字符。<br>
	 * 
	 * @param smsContext
	 *            收到短信的内容。
	 * @return 该短信属性：0、垃圾，1、正常。
	 */
	public static int doCalibaration(String smsContext) {
		String tt = smsContext;

		int iRet = (int) MSFE_MSG_HAM;
		String s = "[\\d-iIoO\ud2bb\ub6fe\uc8fd\ucbc4\ucee5\uc1f9\uc6df\ub0cb\ubec5\ucaae\uc1e3\ud2bc\ub7a1\uc8fe\ucbc1\ucee9\uc2bd\uc6e2\ub0c6\ubec1\ucab0\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\\s]{8,}";
		Pattern p = Pattern.compile(s);
		Matcher m = p.matcher(tt);
		// find() searches anywhere in the text, so "tel 1234 5678" returns 0: digits and spaces
		// together form a run of at least eight.
		if (m.find()) {
			iRet = (int) MSFE_MSG_SPAM;
		}
		return iRet;
	}

}
