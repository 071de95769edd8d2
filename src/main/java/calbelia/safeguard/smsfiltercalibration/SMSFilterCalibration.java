/*
 * Classifies an SMS text as spam when it holds a long run of number-like characters, otherwise as
 * normal.
 */
package calbelia.safeguard.smsfiltercalibration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSFilterCalibration {
	private static int MSFE_MSG_SPAM = 0;								// 垃圾短信
	private static int MSFE_MSG_HAM = 1;								// 正常短信
	private static int MSFE_MSG_UNSURE = 2;								// 可疑短信
	
	/*
	 * Function Name: 		doCalibaration(String aSmsContext)
	 * Description:			SMS审查与校准
	 * Parameter:			aSmsContext
	 * Return:				int
	 */
	public static int doCalibaration(String aSmsContext)
	{
		int iRet = MSFE_MSG_HAM;										// 判断代码
		// 含有连续8个及以上数字类字符的短信判为垃圾短信
	    Pattern p = Pattern.compile("[\\d-iIoO\ud2bb\ub6fe\uc8fd\ucbc4\ucee5\uc1f9\uc6df\ub0cb\ubec5\ucaae\uc1e3\ud2bc\ub7a1\uc8fe\ucbc1\ucee9\uc2bd\uc6e2\ub0c6\ubec1\ucab0\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\\s]{8,}");
	    Matcher m = p.matcher(aSmsContext);
	    if (m.find()) {
	    	iRet = MSFE_MSG_SPAM;
	    }
		
		return iRet;
	}
}
