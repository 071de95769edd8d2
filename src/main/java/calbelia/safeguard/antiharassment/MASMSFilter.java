/*
 * Decides whether an incoming SMS or call should be blocked, using a native filter engine plus
 * user lists and settings, and also handles contacts, the call log and list backups on external
 * storage. The single instance is built lazily from the application object: its constructor copies
 * the bundled data files into private storage and only then starts the native engine, so the
 * engine can read those files. checkSpamSMS and isBlockNumber each pick a role id from
 * AntiharassmentPreferences and run a fixed chain of checks for it. These checks cover the
 * engine's black and white lists, phone contacts, stored keywords, number prefixes and caller
 * areas. Contacts and call-log queries are turned into CalbeLiaSMSItem lists by the static build
 * methods, which drop repeated numbers. Blacklist and whitelist backups are built up in two
 * StringBuffers by the insert2SD methods, written by doExport1 and doExport2, and read back by the
 * getSDImport methods as "name#phone##" records.
 */
package calbelia.safeguard.antiharassment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.Contacts.People;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import com.calbelia.CalbeLia.MASMSDbHelper;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Contacts;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.smsfiltercalibration.SMSFilterCalibration;

public class MASMSFilter extends ContextWrapper {
    /**
     * The nType argument of these native calls picks a list; within this class, type 0 is read as
     * the whitelist and type 1 as the blacklist.
     */
    native public boolean msfeRemoveNumber(int nType, String[] strNumber);

    native public boolean msfeAddBalckNumber(String[] strNumber);

    native public int msfeAddWhiteNumbers(String[][] strNumber);

    /**
     * The returned array is read in pairs by isPhoneNumberMatch, with the phone number in the
     * second slot of each pair; a null result counts as no match.
     */
    native public String[] msfeGetNumbers(int nType);

    native public String[] msfeGetNumbersAll(int nType);

    native public String[] msfeGetNumbersWithFilter(int nType, String filter);

    /**
     * 获取指定的黑白名单(包含屏蔽信息）.
     */
    native public String[] msfeGetNumbersWithHidden(int nType);

    native public boolean msfeRemoveAllNumber(int nType);

    /**
     * checkSpamSMS treats a result of 0 as spam, and sends a result of 1 on to
     * SMSFilterCalibration for a second verdict.
     */
    native public int msfeCheckSpamSMS(String smscontext, String smsfrom);

    native public int msfeAddWhiteNumbersFromContacts(String[][] strNumber);

    native public boolean msfeRemoveWhiteNumbersFromContacts();

    /**
     * Receives the files directory path from the constructor; MoveDngDBFiles has already filled
     * its "data" subfolder by that point.
     */
    native public boolean msfeInitializeEng(String rulein);

    native public boolean msfeFinalizeEng();


    /**
     * Used as a set, with each key mapped to itself. It is created in the constructor and changed
     * only by the three pending-call methods.
     */
    private Map<String, String> lstPendingCall = null;

    public String CurrentRingingCall = "";

    public boolean isIPCallProcessed = false;

    /**
     * In isPhoneNumberMatch, a number longer than this is cut down to its last 23 characters
     * before any prefix is removed.
     */
    public static int MAX_PHONE_NUM_LEN = 23;

    /**
     * The order matters: the data files must exist on disk before msfeInitializeEng reads them,
     * and the field me is already set by its initializer before this body runs.
     */
    private MASMSFilter(Context base) {
        super(base);
        MoveDngDBFiles();
        String strDngFilsPah = EgnPath();
        msfeInitializeEng(strDngFilsPah);
        lstPendingCall = new HashMap<String, String>();
        CurrentRingingCall = "";
    }

    static {
        // Runs when the class is first loaded, before any native method can be called; if the
        // library is missing, loading the class fails.
        System.loadLibrary("masmsfilter");
    }

    /**
     * The instance is created on the first call through the holder class; JVM class initialization
     * makes that creation happen once, even when several threads call at the same time.
     */
    public static MASMSFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each copy runs even after an earlier one fails, because &= does not short-circuit. The
     * result is true only if all seven copies succeed. A file that already exists counts as a
     * success and is left untouched.
     */
    public boolean MoveDngDBFiles() {
        boolean bRet = true;
        String strDBPath = EgnDBFilesPath();
        File fDBPath = new File(strDBPath);
        if (!fDBPath.exists()) {
            fDBPath.mkdir();
        }

        bRet &= MoveProbRawFileToLocalProb(strDBPath + "/prob.bin");
        bRet &= MoveRawFileToLocal(R.raw.bn, strDBPath + "/bn.bin");
        bRet &= MoveRawFileToLocal(R.raw.li, strDBPath + "/li.bin");
        bRet &= MoveRawFileToLocal(R.raw.msg, strDBPath + "/msg.bin");
        bRet &= MoveRawFileToLocal(R.raw.ru, strDBPath + "/ru.bin");
        bRet &= MoveRawFileToLocal(R.raw.ver, strDBPath + "/ver.bin");
        bRet &= MoveRawFileToLocal(R.raw.wn, strDBPath + "/wn.bin");
        return bRet;
    }

    /**
     * Passes the current local hour and minute to AntiharassmentDbHelper, which decides whether
     * call filtering is active at this time.
     */
    public boolean isIPCallRunning() {
        Calendar c = java.util.Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        return AntiharassmentDbHelper.getInstance().isCallFilterWorking(mHour, mMinute);
    }

    /**
     * Toggles membership: the first call with a string stores it and returns false, and the next
     * call removes it and returns true. For example, "138" gives false, then true, then false
     * again.
     */
    public boolean hasPendingCall(String strItem) {
        boolean bRet = lstPendingCall.containsKey(strItem);
        if (!bRet) {
            lstPendingCall.put(strItem, strItem);
        } else {
            lstPendingCall.remove(strItem);
        }
        return bRet;
    }

    public void addPendingCall(String strItem) {
        lstPendingCall.put(strItem, strItem);
    }

    public void removePendingCall(String strItem) {
        lstPendingCall.remove(strItem);
    }

    /**
     * The copy is skipped when the target file already exists, so a copy made earlier is never
     * replaced. The data streams through an 8192-byte buffer, and any exception during the copy
     * makes the method return false.
     */
    public boolean MoveRawFileToLocal(int wn, String ruin) {
        boolean bRet = false;
        try {
            File f = new File(ruin);
            if (!f.exists()) {
                InputStream is = getResources().openRawResource(wn);
                FileOutputStream fos = new FileOutputStream(ruin);
                byte[] buffer = new byte[8192];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop; a return of 0 would also
                // end it.
                while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
            bRet = true;
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Joins three raw resources into one file, in the fixed order prob1, prob2, prob3, reusing a
     * single output stream and buffer. Changing the order changes the file the engine reads. As
     * with the other copies, an existing file is kept.
     */
    public boolean MoveProbRawFileToLocalProb(String ruin) {
        boolean bRet = false;
        try {
            File f = new File(ruin);
            if (!f.exists()) {
                FileOutputStream fos = new FileOutputStream(ruin);

                byte[] buffer = new byte[8192];
                int count = 0;
                InputStream is = getResources().openRawResource(R.raw.prob1);
                while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, count);
                }
                is.close();

                is = getResources().openRawResource(R.raw.prob2);
                while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, count);
                }
                is.close();

                is = getResources().openRawResource(R.raw.prob3);
                while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, count);
                }
                is.close();

                fos.close();
            }
            bRet = true;
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Points to the "data" folder under the app's private files directory; EgnPath returns its
     * parent, which is the path given to the engine.
     */
    public String EgnDBFilesPath() {
        return getFilesDir().getAbsolutePath() + "/data";
    }

    public String EgnPath() {
        return getFilesDir().getAbsolutePath();
    }

    /**
     * Returns true when the message should be blocked. The order is: exempt content or senders, a
     * missing phone type, an empty sender, the dual-SIM restriction, and finally the role-specific
     * checks.
     */
    public boolean checkSpamSMS(String smsContext, String smsPhoneNo,
                                String strPhoneType) {

        boolean bRet = false;
        // If the text contains any of the listed app strings, or comes from either fixed sender,
        // the message always passes. This check runs before the phone type is checked for null.
        if (smsContext.contains("CalbeLia")
                || smsContext.contains("calbelia")
                || smsContext.contains(getResources().getString(
                R.string.app_company))
                || smsContext
                .contains(getResources().getString(
                        R.string.ms_avm_incall_warn))
                || smsPhoneNo.equals("95188") || smsPhoneNo.equals("10658008")) {
            bRet = false;
            return bRet;// 返回全都是false，不判断
        }
        // A null or empty radio type means the message is never blocked, whatever the role.
        if (strPhoneType == null || strPhoneType.length() == 0) {
            return false;
        }
        if (smsPhoneNo.equals("")) {
            return bRet;
        }
        //双卡特有的功能，只屏蔽GSM卡或者只屏蔽CDMA卡
        int doublePhone = AntiharassmentPreferences.getDoublePhoneFilterSms();
        if (doublePhone == 1) {
            if (!strPhoneType.equals("GSM")) {
                return false;
            }
        } else if (doublePhone == 2) {
            if (!strPhoneType.equals("CDMA")) {
                return false;
            }
        }

        int iRoleId;
        // When the timed filter preference is on, the scheduled role is used; otherwise the
        // temporary role is used.
        if (AntiharassmentPreferences.getSmsFilterTimeOn() != 0) {
            iRoleId = AntiharassmentPreferences.getSmsBlockRole();
        } else {
            iRoleId = AntiharassmentPreferences.getSmsBlockRoleTemp();
        }
        // In role 0, the checks run in this order and the first hit decides: blacklist blocks,
        // contact allows, keyword blocks, number prefix blocks, engine verdict. Role 1 checks
        // blacklist, prefix and keyword, and allows anything else. Role 2 blocks everything not on
        // the whitelist. Role 3 blocks anyone not in contacts. Role 4 allows whitelist numbers or
        // contacts. Role 5 blocks all. Any other id blocks nothing.
        switch (iRoleId) {
            case 0:
                if (isNumberInBlack(smsPhoneNo)) {
                    bRet = true;
                    break;
                }
                if (isNumberInContact(smsPhoneNo)) {
                    bRet = false;
                    break;
                }
                if (isKeyword(smsContext)) {
                    bRet = true;
                    break;
                }
                if (AntiharassmentPreferences.getSmsFilterNumsegOn() != 0) {
                    if (isSmsFromInNumSeg(smsPhoneNo)) {
                        bRet = true;
                        break;
                    }
                }

                // An engine result of 0 blocks at once. A result of 1 is replaced by the
                // calibration result, which blocks only if it is 0. Every other result lets the
                // message through.
                if (smsContext != null && smsContext.length() > 0) {
                    int iRet = msfeCheckSpamSMS(smsContext, smsPhoneNo);
                    if (iRet == 1) {
                        iRet = SMSFilterCalibration.doCalibaration(smsContext);
                    }
                    if (iRet == 0) {
                        bRet = true;
                    }
                }
                break;
            case 1:
                if (isNumberInBlack(smsPhoneNo)) {
                    bRet = true;
                    break;
                }
                if (AntiharassmentPreferences.getSmsFilterNumsegOn() != 0) {
                    if (isSmsFromInNumSeg(smsPhoneNo)) {
                        bRet = true;
                        break;
                    }
                }
                if (isKeyword(smsContext)) {
                    bRet = true;
                    break;
                }
                break;
            case 2:
                if (!isNumberInWhite(smsPhoneNo)) {
                    bRet = true;
                    break;
                }
                bRet = false;
                break;
            case 3:
                if (isNumberInContact(smsPhoneNo)) {
                    bRet = false;
                    break;
                }
                bRet = true;
                break;
            case 4:
                if (isNumberInWhite(smsPhoneNo) || isNumberInContact(smsPhoneNo)) {
                    bRet = false;
                    break;
                }
                bRet = true;
                break;
            case 5:
                bRet = true;
                break;
            default:
                break;
        }

        return bRet;
    }

    /**
     * Fetches the blacklist from the engine again on every call, so later changes to the native
     * lists show up at once.
     */
    public boolean isNumberInBlack(String strNumber) {
        boolean bRet = false;
        String[] strNumbers = msfeGetNumbers(1);
        if (isPhoneNumberMatch(strNumber, strNumbers, PHONE_NUMBER_MATCH)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * The same as isNumberInBlack, but it reads list type 0.
     */
    public boolean isNumberInWhite(String strNumber) {
        boolean bRet = false;
        String[] strNumbers = msfeGetNumbers(0);
        if (isPhoneNumberMatch(strNumber, strNumbers, PHONE_NUMBER_MATCH)) {
            bRet = true;
        }
        return bRet;
    }

    private static final int PHONE_NUMBER_MATCH = 0;
    private static final int PHONE_NUMBER_SEG_MATCH = 1;

    /**
     * Both modes start by normalizing the incoming number: it is cut to its last 23 characters,
     * then a leading +86 or 0086 and a leading 12520 are removed. In exact mode, the list entries
     * are edited in place in the caller's array. Only the list entries have spaces and dashes
     * removed.
     */
    private boolean isPhoneNumberMatch(String strPhoneNum, String strMacth[],
                                       int iNumType) {
        if (strPhoneNum.length() > MAX_PHONE_NUM_LEN)
            strPhoneNum = strPhoneNum.substring(strPhoneNum.length()
                    - MAX_PHONE_NUM_LEN);

        if (strPhoneNum.startsWith("+86")) {
            strPhoneNum = strPhoneNum.replace("+86", "");
        }
        if (strPhoneNum.startsWith("0086")) {
            strPhoneNum = strPhoneNum.replace("0086", "");
        }
        if (strPhoneNum.startsWith("12520")) {
            strPhoneNum = strPhoneNum.substring(5);
        }

        if (iNumType == PHONE_NUMBER_MATCH) {
            // Exact matching compares at most the last 12 characters. For example,
            // "+8613812345678" becomes "13812345678", which matches a list entry "138-1234-5678"
            // once its dashes are removed.
            if (strPhoneNum.length() > 12) {
                int iLen = strPhoneNum.length();
                strPhoneNum = strPhoneNum.substring(iLen - 12);
            }

            if (strMacth != null) {
                // entries come in pairs; the number is the second of each pair
                for (int i = 0; i + 1 < strMacth.length; i++, i++) {
                    if (strMacth[i + 1].startsWith("+86")) {
                        strMacth[i + 1] = strMacth[i + 1].replace("+86", "");
                    }
                    if (strMacth[i + 1].startsWith("0086")) {
                        strMacth[i + 1] = strMacth[i + 1].replace("0086", "");
                    }
                    if (strMacth[i + 1].startsWith("12520")) {
                        strMacth[i + 1] = strMacth[i + 1].substring(5);
                    }
                    if (strMacth[i + 1].length() > 12) {
                        strMacth[i + 1] = strMacth[i + 1].substring(strMacth[i + 1].length() - 12);
                    }
                    strMacth[i + 1] = strMacth[i + 1].replace(" ", "");
                    strMacth[i + 1] = strMacth[i + 1].replace("-", "");
                    // The comparison ignores case. The first equal pair returns true, and a list
                    // with no match returns false.
                    if (strPhoneNum.equalsIgnoreCase(strMacth[i + 1])) {
                        return true;
                    }

                }
                return false;
            }
        } else {
            if (iNumType == PHONE_NUMBER_SEG_MATCH) {
                if (strMacth != null && strMacth.length > 0) {
                    // Prefix mode: a segment matches when the number starts with it. A segment
                    // longer than the number stops the search with false, so any segments after it
                    // are not checked. A null or empty segment array also gives false.
                    for (int i = 0; i < strMacth.length; i++) {
                        String strNum = strMacth[i];
                        if (strNum.length() > strPhoneNum.length())
                            return false;
                        String strNumSub = strPhoneNum.substring(0,
                                strNum.length());
                        if (strNum.equals(strNumSub)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Removes a leading +86 or 0086 from the number, but does not cut it to 12 characters. It then
     * looks for an exact match in the contact numbers, after those are normalized the same way and
     * have spaces and dashes removed. The contact list is queried fresh on every call.
     */
    public boolean isNumberInContact(String number) {
        if (number.startsWith("+86")) {
            number = number.replace("+86", "");
        }
        if (number.startsWith("0086")) {
            number = number.replace("0086", "");
        }
        boolean re = false;
        List<CalbeLiaSMSItem> contact = MASMSFilter.getInstance()
                .getContacts();

        List<String> nums = new ArrayList<String>();

        String nuString;
        for (int i = 0, size = contact.size(); i < size; i++) {

            CalbeLiaSMSItem contactItem = contact.get(i);
            nuString = contactItem.getFrom();
            if (nuString.startsWith("+86")) {
                nuString = nuString.replace("+86", "");
            }
            if (nuString.startsWith("0086")) {
                nuString = nuString.replace("0086", "");
            }
            nuString = nuString.replace(" ", "").replace("-", "");
            nums.add(nuString);


        }
        if (nums.contains(number)) {
            re = true;
        }

        return re;
    }

    /**
     * Build.VERSION.SDK is a string and is parsed here. On API levels above 4, the phones data URI
     * is used; otherwise the legacy Contacts.Phones table is used. In both projections the number
     * is at index 2 and the name at index 1, which is what buildContactsEntity expects.
     */
    public List<CalbeLiaSMSItem> getContacts() {
        List<CalbeLiaSMSItem> list;
        if (Integer.parseInt(Build.VERSION.SDK) > 4) {
            String[] persons = new String[]{"_id", "display_name",
                    "data1", "sort_key",};
            Uri localUri1 = Uri.parse("content://com.android.contacts/data/phones");
            Cursor c = getContentResolver().query(localUri1, persons,
                    "data1" + " is not null", null,
                    "sort_key" + " COLLATE LOCALIZED asc");
            list = MASMSFilter.buildContactsEntity(c);
        } else {
            String[] persons = new String[]{"_id", "name",
                    "number"};
            Cursor c = getContentResolver().query(Contacts.Phones.CONTENT_URI, persons,
                    "number" + " is not null", null,
                    "name" + " ASC");
            list = MASMSFilter.buildContactsEntity(c);
        }
        return list;
    }

    /**
     * build a list of CalbeLiaSMSEntity according to cursor
     *
     * @param cursor
     * @return list of CalbeLiaSMSEntity
     */
    public static List<CalbeLiaSMSItem> buildContactsEntity(Cursor cursor) {
        // Items are filled with the number and the name; other fields get empty defaults. Only the
        // first row for each number is kept, so the sort order of the query decides which name
        // survives. The cursor is closed before returning.
        List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
        CalbeLiaSMSItem smsEntity;

        // get keys of the column
        final int NUMBER = 2;
        final int NAME = 1;

        HashMap<String, String> mpExists = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            smsEntity = new CalbeLiaSMSItem();
            smsEntity.setId(0);
            smsEntity.setThreadID(0);
            smsEntity.setFrom(cursor.getString(NUMBER));
            smsEntity.setPerson(cursor.getString(NAME));
            smsEntity.setDate("");
            smsEntity.setProtocol("");
            smsEntity.setRead(0);
            smsEntity.setStatus(0);
            smsEntity.setType("");
            smsEntity.setReplyPathPresent("");
            smsEntity.setSubject("");
            smsEntity.setBody("");
            smsEntity.setServiceCenter("");
            int sortKeyIndex = cursor.getColumnIndex("sort_key");
            // The legacy projection has no sort_key column, so getColumnIndex returns -1 there and
            // the name is used as the sort key.
            smsEntity.setSort_key(sortKeyIndex >= 0 ? cursor.getString(sortKeyIndex) : cursor.getString(NAME));

            if (!mpExists.containsKey(smsEntity.getFrom())) {
                smsEntitys.add(smsEntity);
                mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
            }
        }
        cursor.close();
        return smsEntitys;
    }

    /**
     * Reads the "keyword" column of each stored keyword row and hands the whole array, together
     * with the message text, to MAKeywordFliter. If the database returns a null list, the result
     * is false.
     */
    public boolean isKeyword(String smsContext) {
        boolean bRet = false;
        String[] keywords = null;
        List<Map<String, Object>> keywordFilterList = AntiharassmentDbHelper
                .getInstance().getSmsFilterKeywords();
        if (keywordFilterList != null) {
            keywords = new String[keywordFilterList.size()];
            for (int i = 0; i < keywordFilterList.size(); i++)
                keywords[i] = (String) keywordFilterList.get(i).get("keyword");
            bRet = MAKeywordFliter.getMAKeywordFliter(me).hasKeyword(keywords, smsContext);
        }
        return bRet;
    }

    /**
     * Set by a field initializer, which runs right after super(base) and before the constructor
     * body; it is the Context passed to the helper lookups.
     */
    private Context me = this;

    private boolean isSmsFromInNumSeg(String smsPhoneNo) {
        boolean re = false;
        String[] nums = getSmsNumSegs();
        if (isPhoneNumberMatch(smsPhoneNo, nums, PHONE_NUMBER_SEG_MATCH)) {
            re = true;
        }

        return re;
    }

    /**
     * Returns null when there are no stored segments. isPhoneNumberMatch treats null as no match,
     * so nothing is blocked by prefix in that case.
     */
    private String[] getSmsNumSegs() {
        List<Map<String, Object>> numList = null;
        String[] nums = null;
        numList = AntiharassmentDbHelper.getInstance()
                .getSmsFilterNumSegs();
        int count = numList.size();
        if (count > 0) {
            nums = new String[count];
            for (int i = 0; i < count; i++) {
                nums[i] = numList.get(i).get("num").toString();
            }
        }

        return nums;
    }

    /**
     * Asks the database whether the SMS filter schedule covers the current local hour and minute.
     */
    public boolean isEngRunning() {
        Calendar c = java.util.Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        return AntiharassmentDbHelper.getInstance().isFilterWorking(mHour,
                mMinute);
    }

    /**
     * The same as isEngRunning, but it checks the incoming-call filter schedule.
     */
    public boolean isInCallRunning() {
        Calendar c = java.util.Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        return AntiharassmentDbHelper.getInstance().isIncallFilterWorking(
                mHour, mMinute);
    }

    /**
     * Returns true to block the call. If the number equals the localized "unknown number" string,
     * only the unknown-number preference decides. Otherwise the role is chosen the same way as for
     * SMS, from the scheduled or temporary preference.
     */
    public boolean isBlockNumber(String strNumber) {
        boolean bRet = false;
        if (strNumber.equals(MASafeGuard.getInstance().getResources()
                .getString(R.string.antiharassment_unkownnum))) {
            if (AntiharassmentPreferences.getIsUnkownNum()) {
                return true;
            } else
                return false;
        }
        {
            int iRoleId;
            if (AntiharassmentPreferences.getIncallFilterTimeOn() != 0) {
                iRoleId = AntiharassmentPreferences.GetIncallBlockRole();
            } else {
                iRoleId = AntiharassmentPreferences
                        .getIncallBlockRoleTemp();
            }
            // Role 4 blocks everything. Role 0 blocks on blacklist, number prefix or area, each
            // only when its preference is on. Roles 1 to 3 share a list of fixed exempt numbers.
            // In roles 2 and 3 the blacklist is checked first, so a blacklisted exempt number is
            // still blocked. Any other role id blocks nothing.
            switch (iRoleId) {
                case 4:
                    bRet = true;
                    break;
                case 0:
                    if (isNumberInBlack(strNumber)) {
                        bRet = true;
                        break;
                    }

                    if (AntiharassmentPreferences.getIncallFilterNumsegOn() != 0) {
                        if (isIncallInNumSegBlock(strNumber)) {
                            bRet = true;
                            break;
                        }
                    }
                    if (AntiharassmentPreferences
                            .getIncallFilterAreaOn() != 0) {
                        if (isIncallInAreaBlock(strNumber)) {
                            bRet = true;
                            break;
                        }
                    }

                    break;

                case 1:
                    if (
                            strNumber.equals("01000000000") || strNumber.equals("13000000001") || strNumber.equals("13000000002")
                                    || strNumber.equals("12306") || strNumber.equals("106909991600") || strNumber.equals("106980095188")
                                    || strNumber.equals("106903331111") || strNumber.equals("1069035695238") || strNumber.equals("10658008")
                            ) {
                        return false;
                    }

                    // In role 1, any number that is not exempt and not on the whitelist is
                    // blocked.
                    if (!isNumberInWhite(strNumber)) {
                        bRet = true;
                        break;
                    }
                    bRet = false;
                    break;
                case 2:
                    if (isNumberInBlack(strNumber)) {
                        return true;
                    }
                    if (strNumber.equals("01000000000") || strNumber.equals("13000000001") || strNumber.equals("13000000002")
                            || strNumber.equals("12306") || strNumber.equals("106909991600") || strNumber.equals("106980095188")
                            || strNumber.equals("106903331111") || strNumber.equals("1069035695238") || strNumber.equals("10658008")
                            ) {
                        return false;
                    }

                    if (isNumberInContact(strNumber)) {
                        bRet = false;
                        break;
                    }
                    bRet = true;
                    break;
                case 3:
                    if (isNumberInBlack(strNumber)) {
                        return true;
                    }
                    if (strNumber.equals("01000000000") || strNumber.equals("13000000001") || strNumber.equals("13000000002")
                            || strNumber.equals("12306") || strNumber.equals("106909991600") || strNumber.equals("106980095188")
                            || strNumber.equals("106903331111") || strNumber.equals("1069035695238") || strNumber.equals("10658008")
                            ) {
                        return false;
                    }
                    if (isNumberInWhite(strNumber) || isNumberInContact(strNumber)) {
                        bRet = false;
                        break;
                    }
                    bRet = true;
                    break;
            }
        }

        return bRet;
    }

    private boolean isIncallInNumSegBlock(String strNumber) {
        boolean bRet = false;
        String[] nums = getIncallFilterNumSegs();
        if (isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_SEG_MATCH)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Reads the incoming-call prefix table in the same way getSmsNumSegs reads the SMS one, and
     * returns null when the table is empty.
     */
    private String[] getIncallFilterNumSegs() {
        List<Map<String, Object>> numList = null;
        String[] nums = null;
        numList = AntiharassmentDbHelper.getInstance()
                .getIncallFilterNumSegs();
        if (numList.size() > 0) {
            nums = new String[numList.size()];
            for (int i = 0; i < numList.size(); i++) {
                nums[i] = numList.get(i).get("num").toString();
            }
        }

        return nums;
    }

    private boolean isIncallInAreaBlock(String strNumber) {
        boolean bRet = false;
        if (isCallFromBlockArea(strNumber)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Looks up the area name of the caller. An unknown area never blocks, and neither does a
     * number that is neither fixed-line nor mobile. An entry that contains the localized "all
     * areas" string matches any caller.
     */
    private boolean isCallFromBlockArea(String strNumber) {
        boolean bRet = false;
        List<String> blockArea = AntiharassmentDbHelper.getInstance()
                .getIncallBlockAreaList();
        int size = blockArea.size();
        String phoneFrom = MATelephoneAreaDBHelper.getDBHelper(me)
                .getMobilephoneArea(strNumber);
        if (phoneFrom.equals(getResources().getString(
                R.string.antiharassment_unkownnum))) {
            return false;
        }

        if (MATelephoneAreaDBHelper.getDBHelper(me).isFixedPhone(strNumber)) {
            // For fixed-line numbers, a two-character area name is compared with the first two
            // characters of each blocked entry; a longer name must equal the whole entry.
            if (phoneFrom.length() == 2) {
                String area;
                for (int i = 0; i < size; i++) {
                    area = blockArea.get(i).substring(0, 2);
                    if (phoneFrom.equals(area)
                            || area.contains(getResources().getString(
                            R.string.ms_avm_area_all))) {
                        return true;
                    }
                }
            } else {
                String area;
                for (int i = 0; i < size; i++) {
                    area = blockArea.get(i);
                    if (phoneFrom.equals(area)
                            || area.contains(getResources().getString(
                            R.string.ms_avm_area_all))) {
                        return true;
                    }
                }
            }
        } else if (MATelephoneAreaDBHelper.getDBHelper(me).isCellPhone(
                strNumber)) {
            // For mobile numbers, the last two characters of the area name are removed first, and
            // the same rules then apply. For example, a four-character name becomes two characters
            // and is matched against the first two characters of each entry.
            phoneFrom = phoneFrom.substring(0, phoneFrom.length() - 2);
            if (phoneFrom.length() == 2) {
                String area;
                for (int i = 0; i < size; i++) {
                    area = blockArea.get(i).substring(0, 2);
                    if (phoneFrom.equals(area)
                            || area.contains(getResources().getString(
                            R.string.ms_avm_area_all))) {
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    String area = blockArea.get(i);
                    if (phoneFrom.equals(area)
                            || area.contains(getResources().getString(
                            R.string.ms_avm_area_all))) {
                        return true;
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * Schedules the deletion on a background task and returns 1 at once, whatever the outcome.
     */
    public int delCallLog(String pno, int cType, long cDate) {
        DoDelCallLogAfterFilter taskDelCallLogAfterFilter = new DoDelCallLogAfterFilter();
        Object[] pms = new Object[]{pno, cType, cDate};
        taskDelCallLogAfterFilter.execute(pms);
        return 1;
    }

    /**
     * The delete selection uses only the number, so every call-log row with exactly this number
     * text is removed; cType and cDate are not used in the selection.
     */
    private int delCallLogInternal(String pno, int cType, long cDate) {
        ContentResolver cr = this.getContentResolver();

        return cr
                .delete(CallLog.Calls.CONTENT_URI, "number" + "=?",
                        new String[]{pno});
    }

    /**
     * The projection order (number, cached name, type, date) matches the column indexes 0 to 3
     * that buildCallLogEntity reads.
     */
    public List<CalbeLiaSMSItem> getCallLog() {
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.TYPE, CallLog.Calls.DATE},
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

        return buildCallLogEntity(cursor);
    }

    /**
     * Only doTask does any work. It waits 5 seconds, then deletes. An interrupt during the wait is
     * printed and the deletion still goes ahead, and any exception from the deletion is ignored.
     */
    class DoDelCallLogAfterFilter extends UIDoAsyncTaskOnBackground {

        @Override
        public void doAfterTask(Object result) {
        }

        @Override
        public void doBeforeCanceled() {
        }

        @Override
        public void doBeforeTask() {
        }

        @Override
        public void doProgressUpdate(Object... arg0) {
        }

        @Override
        public Object doTask(Object... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String pno = (String) params[0];
            Integer cType = (Integer) params[1];
            Long cDate = (Long) params[2];

            try {
                delCallLogInternal(pno, cType, cDate);
            } catch (Exception e) {
            }
            return null;
        }

    }

    /**
     * build a list of CalbeLiaSMSEntity according to cursor
     *
     * @param cursor
     * @return list of CalbeLiaSMSEntity
     */
    public static List<CalbeLiaSMSItem> buildCallLogEntity(Cursor cursor) {
        // The date column is read as a string of epoch milliseconds and formatted as yyyy-MM-dd
        // HH:mm:ss; the numeric call type is stored as a string. Only the first row for each
        // number is kept, in the cursor's sort order, and the cursor is closed before returning.
        List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
        CalbeLiaSMSItem smsEntity;
        // get keys of the column
        final int NUMBER = 0;
        final int PERSON = 1;
        final int TYPE = 2;
        final int TIME = 3;

        HashMap<String, String> mpExists = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            smsEntity = new CalbeLiaSMSItem();
            smsEntity.setId(0);
            smsEntity.setThreadID(0);
            smsEntity.setFrom(cursor.getString(NUMBER));
            smsEntity.setPerson(cursor.getString(PERSON));
            String SDate = cursor.getString(TIME);

            // get date
            SimpleDateFormat sfd = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = new Date(Long.parseLong(SDate));

            smsEntity.setDate(sfd.format(date));

            smsEntity.setProtocol("");
            smsEntity.setRead(0);
            smsEntity.setStatus(0);
            smsEntity.setType(String.valueOf(cursor.getInt(TYPE)));
            smsEntity.setReplyPathPresent("");
            smsEntity.setSubject("");
            smsEntity.setBody("");
            smsEntity.setServiceCenter("");

            if (!mpExists.containsKey(smsEntity.getFrom())) {
                smsEntitys.add(smsEntity);
                mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
            }
        }
        cursor.close();
        return smsEntitys;
    }

    /**
     * Expects the number at column 2 and the person at column 3, so callers must build their
     * projection to match. Repeated numbers keep their first row, and the cursor is closed before
     * returning.
     */
    public static List<CalbeLiaSMSItem> buildSmsEntity(Cursor cursor) {
        List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
        CalbeLiaSMSItem smsEntity;

        // get keys of the column
        final int NUMBER = 2;
        final int PERSON = 3;

        HashMap<String, String> mpExists = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            smsEntity = new CalbeLiaSMSItem();
            smsEntity.setId(0);
            smsEntity.setThreadID(0);
            smsEntity.setFrom(cursor.getString(NUMBER));
            smsEntity.setPerson(cursor.getString(PERSON));
            smsEntity.setDate("");
            smsEntity.setProtocol("");
            smsEntity.setRead(0);
            smsEntity.setStatus(0);
            smsEntity.setType("");
            smsEntity.setReplyPathPresent("");
            smsEntity.setSubject("");
            smsEntity.setBody("");
            smsEntity.setServiceCenter("");

            if (!mpExists.containsKey(smsEntity.getFrom())) {
                smsEntitys.add(smsEntity);
                mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
            }
        }
        cursor.close();
        return smsEntitys;
    }

    /**
     * Normalizes the number like exact matching does: the prefix is removed and only the last 12
     * characters are kept. It then queries contacts for a stored number exactly equal to that
     * text. It returns the first name in sorted order, or an empty string when there is no match.
     */
    public String getContactNameFromNumber(String strNumber) {

        String strRet = "";
        if (strNumber.startsWith("+86")) {
            strNumber = strNumber.replace("+86", "");
        }
        if (strNumber.startsWith("0086")) {
            strNumber = strNumber.replace("0086", "");
        }
        if (strNumber.length() > 12) {
            strNumber = strNumber.substring(strNumber.length() - 12);
        }
        Cursor c;
        if (Integer.parseInt(Build.VERSION.SDK) > 4) {
            String[] persons = new String[]{"_id",
                    "display_name", "data1"};
            Uri localUri1 = Uri.parse("content://com.android.contacts/data/phones");
            c = getContentResolver()
                    .query(localUri1,
                            persons,
                            "data1" + " is not null and " + "data1"
                                    + " = ?", new String[]{strNumber},
                            "display_name" + " COLLATE LOCALIZED asc");
            if (c.moveToNext()) {
                strRet = c.getString(1);
            }
            c.close();
        } else {
            String[] persons = new String[]{"_id", "name",
                    "number"};
            c = getContentResolver().query(Contacts.Phones.CONTENT_URI, persons,
                    "number" + " is not null and " + "number" + " = ?",
                    new String[]{strNumber}, "name" + " ASC");
            if (c.moveToNext()) {
                strRet = c.getString(1);
            }
            c.close();
        }
        return strRet;
    }


    /**
     * Holds the hour and minute of the last isAutoScanPkgs check; both start at 0.
     */
    int mHr;

    int mMn;
    
	/**
	 * Consults the schedule at most once per clock minute. Repeat calls in the same minute return
	 * false. Because both fields start at 0, a first call made exactly at 00:00 also returns
	 * false.
	 */
	public boolean isAutoScanPkgs()
	{
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		
		int mMinute = c.get(Calendar.MINUTE);
		if (mHr == mHour && mMinute == mMn) {
			return false;
		}else {
			mHr = mHour;
			mMn = mMinute;
			return MASMSDbHelper.getDBHelper(this).isAtuoScanTime(mHour, mMinute);
		}
	}

	/**
	 * Uses the old Date getters. getYear counts from 1900, so 1900 is added, and getMonth starts
	 * at zero, so 1 is added. Each field at or below 9 gets a leading zero; for example, a
	 * getMonth value of 2 is written as "03".
	 */
	public String DtToString(java.util.Date aDt)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(aDt.getYear()+1900);
		sb.append("-");
		sb.append( (aDt.getMonth()+1)<=9?"0":"");
		sb.append(aDt.getMonth()+1);
		sb.append("-");
		sb.append( aDt.getDate()<=9?"0":"");
		sb.append(aDt.getDate());
		sb.append(" ");
		sb.append( aDt.getHours()<=9?"0":"");
		sb.append(aDt.getHours());
		sb.append(":");
		sb.append( aDt.getMinutes()<=9?"0":"");
		sb.append(aDt.getMinutes());
		sb.append(":");
		sb.append( aDt.getSeconds()<=9?"0":"");
		sb.append(aDt.getSeconds());
		return sb.toString();
	}

	/**
	 * On API levels above 4, an empty raw contact is inserted first to get its id. A name row and
	 * a mobile phone row are then attached to it. values.clear() between the two inserts keeps the
	 * name columns out of the phone row. Older API levels use a single insert into the legacy
	 * phones table.
	 */
	public void insert2ContactsInternal(String strName, String strNumber)
	{
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues(); 
        
		if(Integer.parseInt(Build.VERSION.SDK) > 4) { 
			Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values); 
		         
			long rawContactId = ContentUris.parseId(rawContactUri); 
		      
			values.put(StructuredName.DISPLAY_NAME, strName); 
			values.put(Data.RAW_CONTACT_ID, rawContactId); 
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); 
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values); 

			values.clear(); 
			values.put(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId); 
			values.put(android.provider.ContactsContract.Contacts.Data.MIMETYPE, 
					android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE); 
			values.put(Phone.NUMBER, strNumber); 
			values.put(Data.DATA2, Phone.TYPE_MOBILE); 
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values); 
		} else { 
            values.put(People.NAME, strName);
            values.put(Contacts.People.Phones.TYPE, "number");
            values.put(Contacts.People.NUMBER, strNumber);
            cr.insert(Contacts.Phones.CONTENT_URI, values);
		} 
	}
	
	/**
	 * The insert is skipped only when an existing contact with this number already has the same
	 * name, ignoring case. The same number under another name is still inserted.
	 */
	public void insert2Contacts(String strName, String strNumber)
	{
		// avoid inserting the same number twice
		if( strName.equalsIgnoreCase(getContactNameFromNumber(strNumber)) )
		{
			return;
		}
		else
		{
			insert2ContactsInternal(strName, strNumber);
		}
	}


    public static final class FilterEngStatus {
        // 方便获取数据
        public int status;
        public int style;
        public int tmBH;
        public int tmBM;
        public int tmEH;
        public int tmEM;
    }

    public static final class CallFilterEngStatus {
        public int status;
        public int style;
        public int tmBH;
        public int tmBM;
        public int tmEH;
        public int tmEM;
    }

    /**
     * sb collects blacklist records and sb1 whitelist records. count and count1 are the write
     * offsets that doExport1 and doExport2 reset and then advance.
     */
    byte[] buffer111, buffer222;
    int count = 0;
    StringBuffer sb = new StringBuffer();

    /**
     * Call insert2SD for each entry before this method. The buffer is taken as bytes in the
     * default charset and cleared before the file is opened, so it starts empty even if the write
     * fails. The method overwrites MAblack.bin in 8192-byte chunks; for example, 20000 bytes are
     * written as 8192, 8192 and 3616.
     */
    public void doExport1() throws IOException {
        this.buffer222 = this.sb.toString().getBytes();
        sb.delete(0, sb.length());
        count = 0;
        String path = "/CalbeLia";
        FileUtils fu = new FileUtils();
        fu.createDir(path);
        FileOutputStream fos = new FileOutputStream(fu.getSDPATH() + path
                + "/MAblack.bin");
        int lenWrote;
        while (count < this.buffer222.length) {
            if ((this.buffer222.length - count) > 8192)
                lenWrote = 8192;
            else
                lenWrote = this.buffer222.length - count;

            fos.write(this.buffer222, count, lenWrote);
            count += lenWrote;
        }
        fos.close();
    }

    public void insert2SD(String strName, String strPhone) {
        this.insert2SDInternal(strName, strPhone);
    }

    /**
     * Adds one "name#phone##" record; getSDImportBlackList splits the file back into records using
     * these separators.
     */
    protected void insert2SDInternal(String strName, String strPhone) {
        try {
            sb.append(strName + "#" + strPhone + "##");
        } catch (Exception e) {
        }
    }

    int count1 = 0;
    StringBuffer sb1 = new StringBuffer();

    /**
     * Mirrors doExport1 for the whitelist: it drains sb1 into MAwhite.bin.
     */
    public void doExport2() throws IOException {
        this.buffer111 = this.sb1.toString().getBytes();
        sb1.delete(0, sb1.length());
        count1 = 0;
        String path = "/CalbeLia";
        FileUtils fu = new FileUtils();
        fu.createDir(path);
        FileOutputStream fos = new FileOutputStream(fu.getSDPATH() + path
                + "/MAwhite.bin");
        int lenWrote;
        while (count1 < this.buffer111.length) {
            if ((this.buffer111.length - count1) > 8192)
                lenWrote = 8192;
            else
                lenWrote = this.buffer111.length - count1;

            fos.write(this.buffer111, count1, lenWrote);
            count1 += lenWrote;
        }
        fos.close();
    }

    public void insert2SDwhite(String strName, String strPhone) {
        this.insert2SDInternalwhite(strName, strPhone);
    }

    protected void insert2SDInternalwhite(String strName, String strPhone) {
        try {
            // Whitelist records use the same "name#phone##" format as blacklist records.
            sb1.append(strName + "#" + strPhone + "##");
        } catch (Exception e) {
        }
    }

    /**
     * These are the map keys for each entry returned by the getSDImport methods.
     */
    public static final String STR_NAME = "str_name";
    public static final String STR_PHONE = "str_phone";

    /**
     * Reads the whole backup file, using a buffer sized by available(). A missing or empty file
     * shows a toast and returns an empty list.
     */
    public List<Map<String, String>> getSDImportBlackList() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        File sdDir = null;

        sdDir = Environment.getExternalStorageDirectory();// 得到SD卡根目录.
        try {
            FileInputStream fis = new FileInputStream(sdDir
                    + "/CalbeLia/MAblack.bin");
            if (fis.available() == 0) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.ms_blacknumber_not_backup), Toast.LENGTH_LONG).show();
            } else {
                byte[] readBytes = new byte[fis.available()];
                while (fis.read(readBytes) != -1) {
                }
                // Splitting "A#1##B#2##" on "##" gives "A#1" and "B#2", because split drops the
                // trailing empty string. Each of these is then split on "#" into a name and a
                // phone.
                String[] str = new String(readBytes).split("##");

                for (int i = 0; i < str.length; i++) {

                    String str1[] = str[i].split("#");
                    String strName = str1[0];
                    String strPhone = "";

                    // A record without "#" keeps its whole text as the name and gets an empty
                    // phone.
                    if (str1.length > 1) {

                        strPhone = str1[1];
                    }

                    String q[] = new String[]{strName, strPhone};
                    Map<String, String> hm = new HashMap<String, String>();
                    hm.put(STR_NAME, strName);
                    hm.put(STR_PHONE, strPhone);
                    list.add(hm);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.ms_blacknumber_not_backup),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads MAwhite.bin the same way getSDImportBlackList reads the blacklist file, and shows the
     * whitelist toast when the file is missing or empty.
     */
    public List<Map<String, String>> getSDImportWhiteList() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        File sdDir = null;

        sdDir = Environment.getExternalStorageDirectory();// 得到SD卡根目录.

        try {
            FileInputStream fis = new FileInputStream(sdDir
                    + "/CalbeLia/MAwhite.bin");
            if (fis.available() == 0) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.ms_whitenumber_not_backup), Toast.LENGTH_LONG).show();
            } else {
                byte[] readBytes2 = new byte[fis.available()];
                while (fis.read(readBytes2) != -1) {
                }
                String[] str2 = new String(readBytes2).split("##");

                for (int i = 0; i < str2.length; i++) {

                    String str2_1[] = str2[i].split("#");
                    String strName = str2_1[0];
                    String strPhone = "";

                    if (str2_1.length > 1) {

                        strPhone = str2_1[1];
                    }

                    Map<String, String> hm = new HashMap<String, String>();
                    hm.put(STR_NAME, strName);
                    hm.put(STR_PHONE, strPhone);
                    list.add(hm);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.ms_whitenumber_not_backup), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the MASafeGuard instance as the base context. The first getInstance call runs the whole
     * constructor, including the file copies and engine start, on the calling thread.
     */
    private static class SingletonHolder {
        public static final MASMSFilter INSTANCE = new MASMSFilter(MASafeGuard
                .getInstance());
    }
}
