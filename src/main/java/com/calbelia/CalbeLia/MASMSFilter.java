/*
 * Decides whether incoming calls, SMS messages and WAP pushes should be blocked. It combines a
 * native filtering engine with settings from MAGlobolSettings and lists kept by MASMSDbHelper, and
 * adds contact, call-log, traffic-counter and SD-card backup helpers around that. One shared
 * instance is built through getMASmsFilter; its constructor first copies the engine's data files
 * out of raw resources into app storage and only then initializes the native engine on that
 * directory. isBlockNumber and checkSpamSMS each pick a blocking role from settings and chain
 * black/white list, contact, number-segment, area and keyword checks, with numbers normalized the
 * same way in isPhoneNumberMatch. Backup export needs records appended with insert2SD or
 * insert2SDwhite before doExport1 or doExport2 writes them out.
 */
package com.calbelia.CalbeLia;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MASMSFilter extends ContextWrapper {
	private static final String ACTIVITY_TAG = "CalbeLia.MASMSFilter";

	/**
	 * Numbers seen by hasPendingCall, each stored as both key and value; only membership matters.
	 */
	private Map<String,String> lstPendingCall=null;
	/**
	 * Selects exact matching in isPhoneNumberMatch: the normalized number is compared with the
	 * number half of each list pair.
	 */
	private final static int PHONE_NUMBER_MATCH = 0;

	/**
	 * Selects prefix matching in isPhoneNumberMatch: a segment matches when the normalized number
	 * starts with it.
	 */
	private final static int PHONE_NUMBER_SEG_MATCH = 1;
	
	public String CurrentRingingCall="";
	
	public boolean isIPCallProcessed = false;
	
	/**
	 * Lazily created shared instance returned by getMASmsFilter; the constructor is private so
	 * every caller shares its engine state and pending-call map.
	 */
	private static MASMSFilter mFilter = null;
	
	public static final String STR_NAME = "str_name";
	public static final String STR_PHONE = "str_phone";
	/**
	 * isPhoneNumberMatch keeps only the last 23 characters of longer inputs before any other
	 * normalization.
	 */
	public static int MAX_PHONE_NUM_LEN=23;//最大的电话号码长度
	
    /**
     * Order is required: the data files must exist in the files directory before msfeInitializeEng
     * reads from EgnPath(). The native library is already loaded by the static block, which runs
     * when the class initializes, before any constructor.
     */
    private MASMSFilter(Context base)
    {
    	super(base);
    	MoveDngDBFiles();
    	msfeInitializeEng( EgnPath() );
    	lstPendingCall=new HashMap<String, String>();
    	CurrentRingingCall="";

    }
    /**
     * Creates the instance on first call with that context as its base; later calls return the
     * same object and ignore the context they pass.
     */
    public static MASMSFilter getMASmsFilter(Context base)
    {
    	if( mFilter == null )
    	{
    		mFilter = new MASMSFilter(base);
    	}
    	return mFilter;
    }
    
    AudioManager audioManager;
    
	/**
	 * Returns true when an incoming call from strNumber should be blocked. The role chosen from
	 * settings decides which lists are consulted and in what order.
	 */
	public boolean isBlockNumber(String strNumber)
	{
		boolean bRet = false;
		
		// The unknown number setting
		if( strNumber.equals(MASafeGuard.getInstance().getResources().getString(
				R.string.ma_unkownnum)) ){
			// The localized unknown-caller placeholder skips every role check: it is blocked
			// exactly when the unknown-number setting is on.
			if( MAGlobolSettings.getIsUnkownNum() ) {
				bRet = true;
			} else {
				bRet = false;
			}
			
			return bRet;
		}
		
		int iPrivateFilterRole = 0;
		// With the in-call time filter on, the saved role is used; otherwise the temporary role is
		// used.
		if( MAGlobolSettings.getIncallFilterTimeOn() != 0) {
			iPrivateFilterRole = MAGlobolSettings.GetIncallBlockRole();
		}
		else {
			iPrivateFilterRole = MAGlobolSettings.getIncallBlockRoleTemp();
		}
		
		
		switch(iPrivateFilterRole)
		{
		// Role 0: black list first; otherwise number segments if that setting is on, else areas if
		// that setting is on, else allowed.
		case 0:
			if( isNumberInBlack(strNumber) == true )
			{
				bRet = true;
			}
			else
			{
				// Segment blocking takes precedence, so when it is on the area setting is never
				// consulted.
				if( MAGlobolSettings.getIncallFilterNumsegOn() != 0 )
				{
					bRet = isIncallInNumSegBlock(strNumber);
				}
				else if( MAGlobolSettings.getIncallFilterAreaOn() != 0 )
				{
					bRet = isIncallInAreaBlock(strNumber);
				}
			}	
			break;
		// Role 1: everything not on the white list is blocked.
		case 1:
			// These three fixed numbers are never blocked under roles 1, 2 and 3. Under roles 2
			// and 3 the black list is checked first, so listing one of them there still blocks it.
			if (strNumber.equals("01000000001")|| strNumber.equals("13000000001") || strNumber.equals("13000000002")) {
				return bRet;
			}
			if( isNumberInWhite(strNumber) == true)
			{
				bRet = false;
			}
			else
			{
				bRet = true;
			}
			break;
		// Role 2: black list wins; otherwise any number not found among the contacts is blocked.
		case 2:
			
			if( isNumberInBlack(strNumber) == true )
			{
				bRet = true;
				return bRet;
			}
			if (strNumber.equals("01000000001")|| strNumber.equals("13000000001") || strNumber.equals("13000000002")) {
				return bRet;
			}
			if( isNumberInContact(strNumber) == true)
			{
				bRet = false;
			}
			else
			{
				bRet = true;
			}
			break;
		// Role 3: black list wins; otherwise a number is allowed if it is on the white list or
		// among the contacts.
		case 3:
			if( isNumberInBlack(strNumber) == true )
			{
				bRet = true;
				return bRet;
			}
			if (strNumber.equals("01000000001")|| strNumber.equals("13000000001") || strNumber.equals("13000000002")) {
				return bRet;
			}
			if( isNumberInWhite(strNumber) == true || isNumberInContact(strNumber) == true)
			{
				bRet = false;
			}
			else
			{
				bRet = true;
			}
			break;
		// Role 4 blocks every call that is not the unknown-number placeholder.
		case 4:
			bRet = true;
			break;
		}
		// A role outside 0 to 4 matches no case, so bRet stays false and the call is allowed.
		return bRet;
	}
	
	/**
	 * Returns the "num" column of the in-call segment table, or null when the table is empty;
	 * isPhoneNumberMatch treats null as no match.
	 */
	private String[] getIncallFilterNumSegs()
	{
		String[] nums = (String[])null;
		List<Map<String, Object>> numList = 
			MASMSDbHelper.getDBHelper(this).getIncallFilterNumSegs();
		
		if( numList.size() > 0 )
		{
			nums = new String[numList.size()];
			for( int i=0; i<numList.size(); i++ )
			{
				nums[i] = numList.get(i).get("num").toString();
			}
			
		}
		return nums;
	}
	/**
	 * Compares the number against every phone number returned by getContacts, so the contacts
	 * provider is queried on each call. Both sides lose a leading +86 or 0086 before the exact
	 * comparison.
	 */
	public boolean isNumberInContact(String number){
		if (number.startsWith("+86")) {
			number=number.replace("+86", "");
		}
			
		if (number.startsWith("0086")) {
			number=number.replace("0086", "");
		}
		boolean re=false;
		List<CalbeLiaSMSItem> contact =MASMSFilter.getMASmsFilter(me).getContacts();
		List<String> nums=new ArrayList<String>();
		int size=contact.size();
		for (int i = 0; i < size; i++) {
			CalbeLiaSMSItem contactItem=contact.get(i); 
			String nuString=contactItem.getFrom();
			if (nuString.startsWith("+86")) {
				nuString=nuString.replace("+86", "");
			}
			if (nuString.startsWith("0086")) {
				nuString=nuString.replace("0086", "");
			}
			// Only contact entries also lose spaces and dashes. For example, contact
			// "138-1234-5678" becomes "13812345678" and then matches caller "+8613812345678".
			nuString=nuString.replace(" ", "").replace("-", "");
			
			nums.add(nuString);
		}
		if (nums.contains(number)) {
			re=true;
		}
		
		return re;
	}
	/**
	 * Prefix test of the caller against the in-call segment table; false when that table is empty.
	 */
	private boolean isIncallInNumSegBlock(String strNumber)
	{
		boolean bRet = false;
		String[] nums = getIncallFilterNumSegs();
		if( isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_SEG_MATCH) )
		{
			bRet = true;
		}
		return bRet;
	}
	
	private boolean isIncallInAreaBlock(String strNumber)
	{
		boolean bRet = false;
		
		if( isCallFromBlockArea(strNumber) )
		{
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Looks up the caller's region with MATelephoneZeraDBHelper and compares it with the stored
	 * block areas, using separate paths for fixed and cell numbers. Numbers that are neither fall
	 * through to false.
	 */
	private boolean isCallFromBlockArea(String strNumber)
	{
		boolean bRet = false;
		
		List<String> blockArea = 
			MASMSDbHelper.getDBHelper(me).getIncallBlockAreaList();
		
		int size = blockArea.size();
		
		String phoneFrom = MATelephoneZeraDBHelper.getDBHelper(me).getMobilephoneArea(strNumber);
		// A number whose region can't be resolved is never treated as coming from a blocked area.
		if( phoneFrom.equals(getResources().getString(R.string.ma_unknown_number)) )
		{
			bRet = false;
		}
		else
		{
			if( MATelephoneZeraDBHelper.getDBHelper(me).isFixedPhone(strNumber) )
			{
				// A two-character region is compared only with the first two characters of each
				// stored area, so it matches any area that starts with it. Longer regions must
				// equal a stored entry exactly.
				if( phoneFrom.length() == 2 )
				{
					for( int i=0; i<size; i++ )
					{
						String area = blockArea.get(i).substring(0, 2);
						if( phoneFrom.equals(area) )
						{
							return true;
						}
					}
				}
				else
				{
					for( int i=0; i<size; i++ )
					{
						String area = blockArea.get(i);
						if( phoneFrom.equals(area) )
						{
							return true;
						}
					}
				}
			}
			else if( MATelephoneZeraDBHelper.getDBHelper(me).isCellPhone(strNumber) )
			{
				// For cell numbers the last two characters of the lookup result are dropped first.
				// For example, a four-character result "ABCD" becomes "AB" and then takes the
				// two-character prefix path.
				phoneFrom = phoneFrom.substring(0, phoneFrom.length()-2);
				if( phoneFrom.length() == 2 )
				{
					for( int i=0; i<size; i++ )
					{
						String area = blockArea.get(i).substring(0, 2);
						if( phoneFrom.equals(area) )
						{
							return true;
						}
					}
				}
				else
				{
					for( int i=0; i<size; i++ )
					{
						String area = blockArea.get(i);
						if( phoneFrom.equals(area) )
						{
							return true;
						}
					}
				}
			}
		}

		return bRet;
	}
	
	/**
	 * Black-list lookup: list type 1 from the native engine, matched exactly after normalization.
	 */
	public boolean isNumberInBlack(String strNumber)
	{
		boolean bRet = false;
		
		String[] nums =  msfeGetNumbers(1);
		
		if( isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_MATCH) )
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * White-list lookup: list type 0 from the native engine, matched exactly after normalization.
	 */
	public boolean isNumberInWhite(String strNumber)
	{
		boolean bRet = false;
		
		String[] nums =  msfeGetNumbers(0);
		
		if( isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_MATCH) )
		{
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Normalizes strPhoneNum in a fixed order: last 23 characters, drop a leading +86, then 0086,
	 * then the 12520 prefix. It then applies exact-pair or prefix matching according to type. Any
	 * other type value returns false.
	 */
	private boolean isPhoneNumberMatch(String strPhoneNum, String[] strMacth, int type)
	{
		if(strPhoneNum.length()>MAX_PHONE_NUM_LEN)
			strPhoneNum =strPhoneNum.substring(strPhoneNum.length()-MAX_PHONE_NUM_LEN);
		
		// Country prefixes are removed before the 12520 check, so a number starting with
		// "+8612520" loses both.
		if (strPhoneNum.startsWith("+86")) {
			strPhoneNum=strPhoneNum.replace("+86", "");
		}
			
		if (strPhoneNum.startsWith("0086")) {
			strPhoneNum=strPhoneNum.replace("0086", "");
		}
		
		
		// strip the 12520 prefix
		if (strPhoneNum.startsWith("12520")) {
			strPhoneNum=strPhoneNum.substring(5);
		}


		boolean re = false;
		
		if( type == PHONE_NUMBER_MATCH )
		{
			// Exact matching uses only the last 12 characters. For example, the 13-character
			// "8613912345678" becomes "613912345678". List entries are cut the same way below so
			// both sides line up.
			if(strPhoneNum.length()>12)
				strPhoneNum =strPhoneNum.substring(strPhoneNum.length()-12);
			
			if( strMacth != null )
			{
				// the list holds pairs, the number is the second entry of each pair
				for( int i=0; i<strMacth.length; i=i+2 )
				{
					// Each list entry is rewritten in place inside strMacth with the same steps
					// used on strPhoneNum, plus removal of spaces and dashes.
					if (strMacth[i+1].startsWith("+86")) {
						strMacth[i+1]=strMacth[i+1].replace("+86", "");
					}
						
					if (strMacth[i+1].startsWith("0086")) {
						strMacth[i+1]=strMacth[i+1].replace("0086", "");
					}
					// strip the 12520 prefix
					if (strMacth[i+1].startsWith("12520")) {
						strMacth[i+1]=strMacth[i+1].substring(5);
					}
					
					if(strMacth[i+1].length()>12)
						strMacth[i+1] =strMacth[i+1].substring(strMacth[i+1].length()-12);
					strMacth[i+1]=strMacth[i+1].replace(" ", "");
					strMacth[i+1]=strMacth[i+1].replace("-", "");
					// Comparison ignores case, and the first hit ends the loop.
					if ( strPhoneNum.equalsIgnoreCase(strMacth[i+1] ) )
					{
						re = true;
						break;
					}
				}
			}
		}
		else if( type == PHONE_NUMBER_SEG_MATCH )
		{
			// A null or empty segment list gives false.
			if( strMacth != null && strMacth.length > 0 )
			{
				for( int i=0; i<strMacth.length; i++ )
				{
					String num = strMacth[i];
					
					// A segment longer than the number stops the whole search and returns false.
					if( num.length() > strPhoneNum.length() )
					{
						return false;
					}
					
					// For example, segment "139" against "13912345678" compares "139" with
					// substring(0,3) = "139" and matches.
					String subNum = strPhoneNum.substring(0, num.length());
					
					if( num.equals(subNum) )
					{
						re = true;
						break;
					}
				}
			}
		}
		
		return re;
	}
	/**
	 * Releases the native engine and clears the per-instance call state before the object is
	 * reclaimed.
	 */
	@Override
	protected void finalize() throws Throwable {
		msfeFinalizeEng();
		lstPendingCall.clear();
		CurrentRingingCall="";
		super.finalize();
	}
	/**
	 * Toggles membership. The first call for a number records it and returns false; the next call
	 * removes it and returns true; a third call returns false again.
	 */
	public boolean hasPendingCall(String phoneNum)
	{
		boolean bRet=lstPendingCall.containsKey(phoneNum);
		if(!bRet)
			lstPendingCall.put(phoneNum, phoneNum);
		else
		{
			lstPendingCall.remove(phoneNum);
		}
		return bRet;
	}
	public void addPendingCall(String phoneNum)
	{
		lstPendingCall.put(phoneNum, phoneNum);
	}
	public void removePendingCall(String phoneNum){
		lstPendingCall.remove(phoneNum);
	}
	
	
    /**
     * Copies a raw resource to pathLocal in 8192-byte chunks. Returns false if any exception is
     * thrown during the copy.
     */
    public boolean MoveRawFileToLocal(int idRaw, String pathLocal)
    {
    	boolean bRet = false;
        File pathFile;
        
        try
        {
        	pathFile = new File(pathLocal);
        	
    		// An existing file is left as is and the method still reports success, so the resource
    		// is only written on first run.
    		if( !pathFile.exists())
    		{
                //Copy From raw res directory
                InputStream is = getResources().openRawResource(idRaw);
                FileOutputStream fos = new FileOutputStream(pathLocal);               

                byte[] buffer = new byte[8192];
                int count = 0;
                //Copy file in here.
                while ((count = is.read(buffer, 0, 8192)) > 0)
                {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                
    		}
    		bRet = true;
        }
        catch(Exception ex)
        {

        }
        
        return bRet;
    }
    /**
     * Like MoveRawFileToLocal, but any existing file is deleted first, so the resource is
     * rewritten on every call.
     */
    public boolean MoveVironDefFileToLocal(int idRaw, String pathLocal)
    {
    	boolean bRet = false;
        File pathFile;
        
        try
        {
        	pathFile = new File(pathLocal);
        	
    		if( pathFile.exists())
    		{
    			pathFile.delete();
    		}
    		
            //Copy From raw res directory
            InputStream is = getResources().openRawResource(idRaw);
            FileOutputStream fos = new FileOutputStream(pathLocal);               

            byte[] buffer = new byte[8192];
            int count = 0;
            //Copy file in here.
            while ((count = is.read(buffer, 0, 8192)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            
            bRet = true;
        }
        catch(Exception ex)
        {

        }
        
        return bRet;
    }
    
    /**
     * Builds one file by appending raw resources prob1, prob2 and prob3 in that order through a
     * single output stream. This happens only when pathLocal does not exist yet.
     */
    public boolean MoveProbRawFileToLocalProb(String pathLocal)
    {
    	boolean bRet = false;
        File pathFile;
        InputStream is = null;
        
        FileOutputStream fos;
        
        try
        {
        	pathFile = new File(pathLocal);
        	
    		if( !pathFile.exists())
    		{
            //Copy From raw res directory, the three parts into one file
            fos = new FileOutputStream(pathLocal);               

            byte[] buffer = new byte[8192];
            int count = 0;
            
            is = getResources().openRawResource(R.raw.prob1);
  

            //Copy file in here.
            while ((count = is.read(buffer, 0, 8192)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            is.close();
            
            is = getResources().openRawResource(R.raw.prob2);
            
            while ((count = is.read(buffer, 0, 8192)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            is.close();
            
            is = getResources().openRawResource(R.raw.prob3);
            
            while ((count = is.read(buffer, 0, 8192)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
            
    		}
    		bRet = true;
        }
        catch(Exception ex)
        {

        }
        
        return bRet;
    }
    /**
     * Returns files/pkgbuffer and creates that directory if missing; the result of mkdir is not
     * checked.
     */
    public String getPkgAnalyseBufferPath()
    {
    	String strRet = "";
    	File file;
    	
    	strRet = getFilesDir().getAbsolutePath()+"/"+"pkgbuffer";
    	
    	file = new File(strRet);
    	
		if( !file.exists() )
		{
			file.mkdir();
		}
    	
    	return strRet;
    }
    
    /**
     * Returns files/data. The directory is created by MoveDngDBFiles, not here.
     */
    public String EgnDBFilesPath()
    {
    	String strRet = "";
    	
    	strRet = getFilesDir().getAbsolutePath()+"/"+"data";

    	return strRet;
    }
    /**
     * Returns the app's databases directory under its data dir; nothing is created.
     */
    public String TelEgnDBFilesPath()
    {
    	String strRet = "";
    	
    	strRet = getApplicationInfo().dataDir+"/databases";

    	return strRet;
    }
    /**
     * Directory handed to msfeInitializeEng; MoveDngDBFiles puts the engine files under its data
     * subdirectory.
     */
    public String EgnPath()
    {
    	return getFilesDir().getAbsolutePath();
    }
    
    static {  
        //加载so文件  
        System.loadLibrary("masmsfilter");  
    }  
    /**
     * Ensures the data directory exists, then copies every engine file. The seven .bin files in
     * data are copied only if missing; the three files in pkgbuffer are always replaced.
     */
    public boolean MoveDngDBFiles()
    {
    	boolean bRet = true;
    	String strDBPath = EgnDBFilesPath();
    	File dir = new File(strDBPath);
    	if(!dir.exists()) {
    		dir.mkdir();
    	}
    	
    	// On booleans, &= evaluates its right side every time, so every copy still runs after an
    	// earlier failure. The result is true only if all ten succeed.
    	bRet &= MoveProbRawFileToLocalProb(strDBPath+"/"+"prob.bin");
    	
        bRet &= MoveRawFileToLocal(R.raw.bn, strDBPath+"/"+"bn.bin");
        bRet &= MoveRawFileToLocal(R.raw.li, strDBPath+"/"+"li.bin");
        bRet &= MoveRawFileToLocal(R.raw.msg, strDBPath+"/"+"msg.bin");
        bRet &= MoveRawFileToLocal(R.raw.ru, strDBPath+"/"+"ru.bin");
        bRet &= MoveRawFileToLocal(R.raw.ver, strDBPath+"/"+"ver.bin");
        bRet &= MoveRawFileToLocal(R.raw.wn, strDBPath+"/"+"wn.bin");

        bRet &= MoveVironDefFileToLocal(R.raw.mavirondef, getPkgAnalyseBufferPath()+"/"+"mavirondef.def");
        bRet &= MoveVironDefFileToLocal(R.raw.mavirondes, getPkgAnalyseBufferPath()+"/"+"mavirondes.des");
        bRet &= MoveVironDefFileToLocal(R.raw.maantivirusbn, getPkgAnalyseBufferPath()+"/"+"maantivirusbn.bin");
    	
        return bRet;
    }
    
    /**
     * phoneType is the network type of the client phone, "GSM" or "CDMA"
     */
	public boolean checkSpamSMS(String smsContext, String smsPhoneNo, String phoneType)
	{
		
		// Returns true when the SMS should be treated as spam. Guard clauses first exempt certain
		// messages, senders and network types. The rest goes through the role chosen from
		// settings.
		boolean bRet = false;
		
		// Messages naming the app in either spelling, or containing the fixed string checked here,
		// are never filtered.
		if( smsContext.contains("CalbeLia") || smsContext.contains("calbelia") || smsContext.contains("\u0126\ufffd\ufffd"))
		{
			return bRet;
		}
		// Sender 95188 is always let through, as is any message containing this fixed string.
		if( smsContext.contains("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd") || (smsPhoneNo.equals("95188")) )
		{
			return bRet;
		}
		// No filtering without a network type or without a sender number.
		if((phoneType == null) || (phoneType.length() == 0)) {
			return bRet;
		}
		
		if( smsPhoneNo.equals("") == true )
		{
			return bRet;
		}
		// Dual-phone setting 1 limits filtering to messages reported as GSM and 2 to CDMA; any
		// other value filters both.
		int doublePhone = MAGlobolSettings.getDoublePhoneFilterSms();
		if( doublePhone == 1) {
			if(!phoneType.equals("GSM")) {
				return bRet;
			}
		} else if( doublePhone == 2) {
			if(!phoneType.equals("CDMA")) {
				return bRet;
			}
		}
		
		// Same choice as for calls: the saved role when the SMS time filter is on, otherwise the
		// temporary role.
		int iFilterRole = 0;
		if( MAGlobolSettings.getSmsFilterTimeOn() != 0) {
			iFilterRole = MAGlobolSettings.getSmsBlockRole();
		}
		else {
			iFilterRole = MAGlobolSettings.getSmsBlockRoleTemp();
		}
		
		switch(iFilterRole)
		{
			// Order matters: black list wins, then contacts are exempt, then keywords, then
			// enabled number segments, then the native content check.
			case 0://黑白名单
				if( isNumberInBlack(smsPhoneNo) == true ){
					bRet = true;
				}
				else{
					if( isNumberInContact(smsPhoneNo) == true ){
						bRet = false;
					}
					else
					{
						if( isKeyword(smsContext) == true )
						{
							bRet = true;
							return bRet;
						}
						else if( MAGlobolSettings.getSmsFilterNumsegOn() != 0 )
						{
							if( isSmsFromInNumSeg(smsPhoneNo) == true )
							{
								bRet = true;
								return bRet;
							}
						}
						
						if( (smsContext != null) || (smsContext.length() > 0) )
						{
							// The native engine is consulted only when no earlier rule decided,
							// and only a return value of 0 marks the message as spam.
							int iRet = msfeCheckSpamSMS(smsContext, smsPhoneNo);
							if(iRet==0)
								bRet =true;
						}
					}
				}	
				break;
			// Role 1 blocks on black list, enabled number segments or keywords. Contacts give no
			// exemption and the native content check is skipped.
			case 1:
								if( isNumberInBlack(smsPhoneNo) == true )
								{
									bRet = true;
								}
								else
								{
									if( MAGlobolSettings.getSmsFilterNumsegOn() != 0 )
									{
										if( isSmsFromInNumSeg(smsPhoneNo) == true )
										{
											bRet = true;
										}
									}
									
									if( isKeyword(smsContext) == true )
									{
										bRet = true;
									}
								}
								break;
			// Role 2 blocks every sender not on the white list.
			case 2:
								if( isNumberInWhite(smsPhoneNo) == true){
									bRet = false;
								}else{
									bRet = true;
								}
								break;
			// Role 3 blocks every sender not among the contacts.
			case 3:
								if( isNumberInContact(smsPhoneNo) == true){
									bRet = false;
								}else{
									bRet = true;
								}
								break;
			// Role 4 allows a sender on the white list or among the contacts, and blocks all
			// others.
			case 4:
								if( isNumberInWhite(smsPhoneNo) == true || isNumberInContact(smsPhoneNo) == true)
								{
									bRet = false;
								}
								else
								{
									bRet = true;
								}
								break;
			// Role 5 blocks everything that passed the guard clauses. Any role above 5 leaves bRet
			// false.
			case 5:
								bRet = true;
								break;
		}
		
		return bRet;
	}
	
	/**
	 * Prefix test of the sender against the SMS segment table; false when that table is empty.
	 */
	private boolean isSmsFromInNumSeg(String smsPhoneNo)
	{
		boolean re = false;
		String[] nums = getSmsNumSegs();
		if( isPhoneNumberMatch(smsPhoneNo, nums, PHONE_NUMBER_SEG_MATCH) )
		{
			re = true;
		}
		return re;
	}
	/**
	 * Returns the "num" column of the SMS segment table, or null when it is empty.
	 */
	private String[] getSmsNumSegs()
	{
		String[] nums = (String[])null;
		List<Map<String, Object>> numList = 
			MASMSDbHelper.getDBHelper(me).getSmsFilterNumSegs();
		
		int count = numList.size();
		
		if( count > 0 )
		{
			nums = new String[count];
			for( int i=0; i<count; i++ )
			{
				nums[i] = numList.get(i).get("num").toString();
			}
			
		}
		return nums;
	}
	/**
	 * WAP pushes are checked only against the black list.
	 */
	public boolean checkSpamWapPush(String phoneNumber) {
		boolean re = false;
		if( isNumberInBlack(phoneNumber) == true )		{
			re = true;
		}
		return re;
	}
	/**
	 * Copies the "keyword" column of every stored keyword row into an array and lets
	 * MAKeywordFliter test the message text against them. A null list gives false.
	 */
	public boolean isKeyword(String smsContext){
		List<Map<String, Object>> keywordFilterList = 
			MASMSDbHelper.getDBHelper(me).getSmsFilterKeywords();
		if( keywordFilterList != null )
		{
			String[] keywords = new String[keywordFilterList.size()];
			for( int i=0; i<keywordFilterList.size(); i++ )
			{
				keywords[i] = (String)keywordFilterList.get(i).get("keyword");
			}
			return MAKeywordFliter.getMAKeywordFliter(me).hasKeyword(keywords, smsContext);
		}
		
	return false;
	}
	/**
	 * Passes the current local hour and minute to MASMSDbHelper, which decides whether the SMS
	 * filter's time window is active.
	 */
	public boolean isEngRunning()
	{
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		return MASMSDbHelper.getDBHelper(this).isFilterWorking(mHour, mMinute);
	}
	/**
	 * Same time-window check for the in-call filter.
	 */
	public boolean isInCallRunning()
	{
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		return MASMSDbHelper.getDBHelper(this).isIncallFilterWorking(mHour, mMinute);
	}
	
    /**
     * Hour and minute of the previous isAutoScanPkgs call, so that each minute is evaluated once.
     */
    int mHr;

    int mMn;
    
	/**
	 * Returns false for a repeated call within the same hour and minute. Otherwise it records that
	 * minute and asks MASMSDbHelper whether it is an auto-scan time, so a scan fires at most once
	 * per matching minute.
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
	 * Same time-window check for the call filter settings.
	 */
	public boolean isIPCallRunning()
	{
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		return MASMSDbHelper.getDBHelper(this).isCallFilterWorking(mHour, mMinute);
	}
	
	PhoneStateListener phoneStateListener;
	
	/**
	 * Formats a Date as year-month-day hour:minute:second using the deprecated getters. Year is
	 * offset by 1900 and month by 1. Single-digit fields get a leading zero, e.g. month index 2
	 * becomes "03".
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
	 * Reads number, cached name, type and date from the call log, newest first, and keeps one
	 * entry per number.
	 */
	public List<CalbeLiaSMSItem> getCallLog()
	{
		ContentResolver cr = getContentResolver();
		
    	Cursor cursor = cr.query( CallLog.Calls.CONTENT_URI,
    				                  new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE },
    				                  null,
    				                  null,
    				                  CallLog.Calls.DATE + " DESC" );
    	
    	List<CalbeLiaSMSItem> smsEntitys = buildCallLogEntity(cursor);
    	
	    return smsEntitys;	    
	}
	
	/**
	 * Background job that deletes call-log rows for a blocked number after a delay.
	 */
	class DoDelCallLogAfterFilter extends UIDoAsyncTaskOnBackground
	{
		@Override
		public void doBeforeTask() {
			
		}

		@Override
		public Object doTask(Object... params) {
			try {
				// The 5000 ms wait gives the telephony side time to write the call's log row
				// before the delete runs.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Parameters arrive in the order packed by delCallLog: number, Integer type, Long
			// date; a different order would throw ClassCastException.
			String pno = (String)params[0];
			Integer cType = (Integer)params[1];
			Long cDate = (Long)params[2];
			
			try
			{
				delCallLogInternal(pno, cType, cDate);
			}
			catch(Exception ex)
			{
				
			}
			return null;
		}

		@Override
		public void doBeforeCanceled() {
			
		}
		
		@Override
		public void doAfterTask(Object result) {
			
		}
		@Override
		public void doProgressUpdate(Object... values) {
			
		}
	}
	
	/**
	 * Queues the delayed deletion and returns 1 at once, before anything has been deleted.
	 */
	public int delCallLog(String pno, int cType, long cDate)
	{
		DoDelCallLogAfterFilter taskDelCallLogAfterFilter = new DoDelCallLogAfterFilter();
		Object[] pms = new Object[3];
		pms[0] = pno;
		pms[1] = cType;
		pms[2] = cDate;
		taskDelCallLogAfterFilter.execute(pms);
		return 1;
	}

	/**
	 * The selection matches on CallLog.Calls.NUMBER, so every log row with that exact number
	 * string is removed. Returns the provider's count of deleted rows.
	 */
	private int delCallLogInternal(String pno, int cType, long cDate)
	{
		Log.i(ACTIVITY_TAG, "delCallLogInternal : " + pno);
		ContentResolver cr = getContentResolver();
		int nRet = -1;
	    nRet = cr.delete(CallLog.Calls.CONTENT_URI, 
	    		CallLog.Calls.NUMBER + "=?",
	    		new String[]{pno});

	    return nRet;
	}
	
	/**
	 * Adds a contact with one mobile number. On SDK levels above 4 it uses ContactsContract;
	 * otherwise it uses the legacy Contacts provider.
	 */
	public void insert2ContactsInternal(String strName, String strNumber)
	{
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues(); 
        
		if(Integer.parseInt(Build.VERSION.SDK) > 4) { 
			// Inserting an empty raw contact yields the id that the name and phone data rows are
			// attached to.
			Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values); 
		         
			long rawContactId = ContentUris.parseId(rawContactUri); 
		      
			values.put(StructuredName.DISPLAY_NAME, strName); 
			values.put(Data.RAW_CONTACT_ID, rawContactId); 
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); 
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values); 

			// Cleared so the name row's columns are not carried into the phone row.
			values.clear(); 
			values.put(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId); 
			values.put(android.provider.ContactsContract.Contacts.Data.MIMETYPE, 
					android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE); 
			values.put(Phone.NUMBER, strNumber); 
			values.put(Data.DATA2, Phone.TYPE_MOBILE); 
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values); 
		} else { 
            // Legacy path writes name and number together into one Phones row.
            values.put(People.NAME, strName);
            values.put(Contacts.People.Phones.TYPE, "number");
            values.put(Contacts.People.NUMBER, strNumber);
            cr.insert(Contacts.Phones.CONTENT_URI, values);
		} 
	}
	
	/**
	 * Skips the insert when the number already belongs to a contact with the same name, ignoring
	 * case. A different name still creates a new contact.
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
	
	/**
	 * Returns the display name of the first contact whose stored number equals the normalized
	 * input, or "" when none matches. Normalization drops +86 or 0086 and keeps the last 12
	 * characters.
	 */
	public String getContactNameFromNumber(String strNumber)
	{
		String strRet = "";
		
		if (strNumber.startsWith("+86")) {
			strNumber=strNumber.replace("+86", "");
		}
		if (strNumber.startsWith("0086")) {
			strNumber=strNumber.replace("0086", "");
		}
		
		if(strNumber.length()>12)
			strNumber =strNumber.substring(strNumber.length()-12);

		if(Integer.parseInt(Build.VERSION.SDK) > 4) { 
	    	String[] persons = new String[] { 
	    			Contacts.People._ID, 
	    			Contacts.People.DISPLAY_NAME,
	    			Phone.NUMBER
	        };
	    	Uri localUri1 = Uri.parse("content://com.android.contacts/data/phones");
	    	Cursor c = getContentResolver().query(localUri1, 
	    			persons, 
	    			"data1 is not null and data1 = ?", 
					new String[]{strNumber}, 
	    			"display_name COLLATE LOCALIZED asc");

			// Only the first row in display-name order is used when several contacts share the
			// number.
			if(c.moveToNext())
		    {
		    	strRet = c.getString(1);
		     }  
			c.close();
		} else {
	        String[] contacts = new String[] { 
	        		Contacts.People._ID, 
	        		Contacts.Phones.NUMBER, 
	        		Contacts.People.NAME 
	        };
	    	
			Cursor c = getContentResolver().query(Contacts.Phones.CONTENT_URI,
	                contacts,
	                "number is not null and number = ?",
	                new String[]{strNumber},
	                "name ASC"); 

			// In the legacy projection the name is column 2, unlike column 1 in the newer branch.
			if(c.moveToNext())
		    {
		    	strRet = c.getString(2);
		     }  
			c.close();
		} 
	    	
		return strRet;
	}
	
	/**
	 * Lists every contact phone number sorted by sort_key, or by name on the legacy provider. It
	 * keeps one entry per number.
	 */
	public List<CalbeLiaSMSItem> getContacts()
	{
    	List<CalbeLiaSMSItem> smsEntitys = null;

    	
		if(Integer.parseInt(Build.VERSION.SDK) > 4) { 
	    	String[] persons = new String[] { 
	    			Contacts.People._ID, 
	    			Contacts.People.DISPLAY_NAME, 
	    			Phone.NUMBER,
	    			"sort_key"
	        };
	    	Uri localUri1 = Uri.parse("content://com.android.contacts/data/phones");

	    	Cursor cursor = this.getContentResolver().query(localUri1, 
	    				                    persons, 
	    				                    "data1 is not null", 
	    				                    null, 
	    				                    "sort_key COLLATE LOCALIZED asc");
	        
	    	smsEntitys = buildContactsEntity(cursor);
		} else {
	        String[] contacts = new String[] { 
	        		Contacts.People._ID, 
	        		Contacts.People.NAME, 
	        		Contacts.Phones.NUMBER 
	        };
	    	
	    	Cursor cursor = this.getContentResolver().query(Contacts.Phones.CONTENT_URI,
	                                                           contacts,
	                                                           "number is not null",
	                                                           null,
	                                                           "name ASC"); 
	    	smsEntitys = buildContactsEntity(cursor);
		} 
	    
		return smsEntitys;	// return list
	}
	
	/**
	 * Turns call-log rows (number, name, type, date) into items and closes the cursor. Fields that
	 * call logs lack are set to empty or 0.
	 */
	public static List<CalbeLiaSMSItem> buildCallLogEntity( Cursor cursor )
	{
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
	    
		HashMap<String, String> mpExists = new HashMap<String, String>();
		while( cursor.moveToNext() )
		{
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();

			smsEntity.setId(0);		
			smsEntity.setThreadID(0);
			smsEntity.setFrom( cursor.getString(0) );
			smsEntity.setPerson( cursor.getString(1) );
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The date column holds milliseconds since the epoch and is reformatted as "yyyy-MM-dd
			// HH:mm:ss".
			Date date = new Date(Long.parseLong(cursor.getString(3)));
			smsEntity.setDate(sfd.format(date));
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType( String.valueOf(cursor.getInt(2)) );
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");
			// avoid the redundant records
			if( mpExists.containsKey(smsEntity.getFrom()) == false ) {
				// With the newest-first order from getCallLog, the entry kept for each number is
				// its most recent call.
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}
		cursor.close();
		
		return smsEntitys;
	}
	
	/**
	 * Turns contact rows into items, using column 2 as the number and column 1 as the name in both
	 * projections built by getContacts. Duplicate numbers are dropped and the cursor is closed.
	 */
	public static List<CalbeLiaSMSItem> buildContactsEntity( Cursor cursor )
	{
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
	    
		HashMap<String, String> mpExists = new HashMap<String, String>();
		
		while( cursor.moveToNext() )
		{
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();

			smsEntity.setId(0);		
			smsEntity.setThreadID(0);
			smsEntity.setFrom( cursor.getString(2) );

			smsEntity.setPerson( cursor.getString(1) );
			smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType( "" );
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");
			int sortKeyIndex = cursor.getColumnIndex("sort_key");
			// The legacy projection has no sort_key column, so getColumnIndex returns -1 and the
			// name is used as the sort key.
			smsEntity.setSort_key( sortKeyIndex >= 0 ? cursor.getString(sortKeyIndex) : cursor.getString(1) );
			// avoid the redundant records
			if( mpExists.containsKey(smsEntity.getFrom()) == false ) {
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}
		cursor.close();
		
		return smsEntitys;
	}
	
	/**
	 * Same conversion for cursors whose column 2 holds the sender and column 3 the person. Only
	 * the first row per sender is kept.
	 */
	public static List<CalbeLiaSMSItem> buildSmsEntity( Cursor cursor )
	{
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
	    
		HashMap<String, String> mpExists = new HashMap<String, String>();
		
		while( cursor.moveToNext() )
		{
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();

			smsEntity.setId(0);		
			smsEntity.setThreadID(0);
			smsEntity.setFrom( cursor.getString(2) );
			smsEntity.setPerson( cursor.getString(3) );
			smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType( "" );
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");
			// avoid the redundant records
			if( mpExists.containsKey(smsEntity.getFrom()) == false ) {
				smsEntitys.add(smsEntity);
				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}
		cursor.close();
		
		return smsEntitys;
	}
	

	

	
	
	/**
	 * Reference to this instance that the lookup helpers pass as the Context argument.
	 */
	MASMSFilter me = this;
	
	/**
	 * Byte snapshots of the export buffers taken by doExport2 (white) and doExport1 (black).
	 */
	byte[] buffer111=null;
	byte[] buffer222=null;
    
    /**
     * count and count1 are write offsets for doExport1 and doExport2. sb and sb1 collect black and
     * white export records until the export empties them.
     */
    int count=0;
    StringBuffer sb = new StringBuffer();
    int count1=0;
    StringBuffer sb1 = new StringBuffer();
    
    /**
     * rmnet0 is checked first, then ppp0; the first file that exists decides the result. 0 is
     * returned when neither exists or opening fails.
     */
    public long getMobileRxBytes() { //获取通过Mobile方式总共接收的字节数，包括wap和net  
        File[] files = {new File("/sys/class/net/rmnet0/statistics/rx_bytes"),new File("/sys/class/net/ppp0/statistics/rx_bytes")};  
        for (int i=0; i<files.length; i++) {  
             File file = files[i];  
             if(file.exists()) {  
                  try {  
                           RandomAccessFile raf = new RandomAccessFile(file, "r");  
                           return getNumberFromFile(raf, file.getAbsolutePath()); //rx  
                            } catch (IOException e) {  
                                Log.w(ACTIVITY_TAG, "Exception getting Mobile RxBytes", e);  
                            }   
             }  
        }  
        return 0;  
   }  
   /**
    * Same lookup as getMobileRxBytes, for the transmitted-bytes counters.
    */
   public long getMobileTxBytes() { //获取通过Mobile方式总共发送的字节数，包括wap和net  
        File[] files = {new File("/sys/class/net/rmnet0/statistics/tx_bytes"),new File("/sys/class/net/ppp0/statistics/tx_bytes")};  
        for (int i=0; i < files.length; i++) {  
             File file = files[i];  
             if(file.exists()) {  
                  try {  
                            RandomAccessFile raf = new RandomAccessFile(file, "r");  
                            return getNumberFromFile(raf, file.getAbsolutePath()); //tx  
                             } catch (IOException e) {  
                                  Log.w(ACTIVITY_TAG, "Exception getting Mobile TxBytes", e);  
                             }   
             }  
        }  
        return 0;  
   } 
   /**
    * Appends one record to the pending black-list export.
    */
   public void insert2SD(String strName, String strPhone) { 
	   insert2SDInternal(strName, strPhone);
   }
   /**
    * Appends one record to the pending white-list export.
    */
   public void insert2SDwhite(String strName, String strPhone) { 
	   insert2SDInternalwhite(strName, strPhone);
   }
   /**
    * Record format is name#phone##, e.g. "A#111##". Nothing is written to storage until doExport1.
    */
   protected void insert2SDInternal(String strName, String strPhone) {
	   try {
			   sb.append(strName+"#"+strPhone+"##");
   		   } catch (Exception e) {
   			   
   		   }
   }
   
   /**
    * Reads CalbeLia/MAblack.bin from external storage and turns each record into a map under
    * STR_NAME and STR_PHONE. An empty or missing file shows a toast and returns an empty list.
    */
   public List<Map<String, String>> getSDImportBlackList() {
	   List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	   File sdDir = null;
		sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		try {
			 FileInputStream fis = new FileInputStream(sdDir+"/CalbeLia/MAblack.bin");
			 if (fis.available() == 0) {
				 Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.ma_blacknumber_not_backup), Toast.LENGTH_LONG).show();
			 } else {
				 byte[] readBytes = new byte[fis.available()];
				 while (fis.read(readBytes) != -1) {
				}
				
				String str = new String(readBytes);
				// For example, "A#111##B#222##" splits into "A#111" and "B#222"; split drops the
				// trailing empty piece.
				String[] str1 =  str.split("##");//每条记录之间分隔符
				
				for (int i = 0; i < str1.length; i++) {
					String[] str2 = str1[i].split("#");//每个字段之间分隔符
					String strName = str2[0];//姓名
					String strPhone = str2[1];//电话
					
					String[] ss = {strName,strPhone};
					
					HashMap<String,String> hm = new HashMap<String,String>();
					hm.put(STR_NAME, strName);
					hm.put(STR_PHONE, strPhone);
					list.add(hm);
				}
			 }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.ma_blacknumber_not_backup), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	return list;
   }
   
   protected void insert2SDInternalwhite(String strName, String strPhone) {
	   try {
			   sb1.append(strName+"#"+strPhone+"##");
   		   } catch (Exception e) {
   			   
   		   }
}
   
   
   /**
    * Writes the accumulated black-list records to CalbeLia/MAblack.bin on external storage,
    * replacing the file. The buffer is emptied first, so each export contains only records added
    * since the previous one.
    */
   protected void doExport1() throws IOException {
   	buffer222= sb.toString().getBytes();
   	sb.delete(0, sb.length());
    count = 0;
   	
   	String path = "/CalbeLia";
   	FileUtils fu = new FileUtils();
	fu.createSDDir(path);
   	
   	 //获取sd卡目录
   	File sdDir = null;
	sdDir = Environment.getExternalStorageDirectory();

	//在sd卡目录下创建文件
		FileOutputStream fos = new FileOutputStream(sdDir+path+"/MAblack.bin");

   	int lenWrote;
   	// Writes in chunks of at most 8192 bytes, e.g. 20000 bytes go out as 8192, 8192 and 3616.
   	while (count < buffer222.length) {
   		if (buffer222.length - count > 8192) {
   			lenWrote = 8192;
   		}else {
   			lenWrote = buffer222.length - count;//写入的长度限制
   		}
   		fos.write(buffer222, count, lenWrote);
   		count += lenWrote;
   	}

   	fos.close();

}
   /**
    * Parses the leading decimal digits of a counter file, reading at most numbuf.length bytes. It
    * is synchronized because numbuf is one static buffer shared by every call.
    */
   private static synchronized long getNumberFromFile(RandomAccessFile raf, String filename) { 
       // Filling with a non-digit ensures bytes beyond the end of a short read stop the digit
       // loop.
       for (int i=0; i < numbuf.length; i++) numbuf[i] = (byte) 'c';  
       try {  
            raf.read(numbuf);  
            raf.close();  
            long num = 0;  
            // For example, a file holding "12345\n" yields 1*10000+2*1000+3*100+4*10+5 = 12345;
            // parsing stops at the newline.
            for (int i=0; i < numbuf.length && numbuf[i] >= '0' && numbuf[i] <= '9'; i++) {  
                 num *= 10;  
                 num += (numbuf[i] - (byte) '0');  
            }  
            return num;  
      } catch (IOException e) {  
           Log.w(ACTIVITY_TAG, "Exception getting Mobile IO Bytes", e);  
      } finally {  
           if (raf != null) try { raf.close(); } catch (IOException e) { Log.w(ACTIVITY_TAG, "Exception closing", e); }  
      }  
      return 0;  
   }  
   /**
    * Writes the accumulated white-list records to CalbeLia/MAwhite.bin on external storage,
    * replacing the file, and empties sb1 first.
    */
   protected void doExport2() throws IOException {
	   	buffer111= sb1.toString().getBytes();
	   	sb1.delete(0, sb1.length());
	    count1 = 0;
	   	
	   	String path = "/CalbeLia";
	   	FileUtils fu = new FileUtils();
		fu.createSDDir(path);
	   	
	   	 //获取sd卡目录
	   	File sdDir = null;
		sdDir = Environment.getExternalStorageDirectory();

		//在sd卡目录下创建文件
			FileOutputStream fos = new FileOutputStream(sdDir+path+"/MAwhite.bin");

	   	int lenWrote;
	   	while (count1 < buffer111.length) {
	   		if (buffer111.length - count1 > 8192) {
	   			lenWrote = 8192;
	   		}else {
	   			lenWrote = buffer111.length - count1;//写入的长度限制
	   		}
	   		fos.write(buffer111, count1, lenWrote);
	   		count1 += lenWrote;
	   	}

	   	fos.close();
	   	
	    

}
   
	/**
	 * Reads CalbeLia/MAwhite.bin in the same name#phone## format as the black-list import. It
	 * shows the white-list toast when the file is empty or missing.
	 */
	protected List<Map<String, String>> getSDImportWhiteList() {
		
		
		   List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		   File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			try {
				FileInputStream fis = new FileInputStream(sdDir+"/CalbeLia/MAwhite.bin");
				 if (fis.available() == 0) {
					 Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.ma_whitenumber_not_backup), Toast.LENGTH_LONG).show();
				 } else {
					 byte[] readBytes = new byte[fis.available()];
					 while (fis.read(readBytes) != -1) {

					}
					
					String str = new String(readBytes);
					String[] str2 =  str.split("##");//每条记录之间分隔符
					
					for (int i = 0; i < str2.length; i++) {
						String[] str21 = str2[i].split("#");//每个字段之间分隔符
						String strName = str21[0];//姓名
						String strPhone = str21[1];//电话
						
						Log.v("strName",""+"___"+i+"___"+strPhone);
						
						HashMap<String,String> hm = new HashMap<String,String>();
						hm.put(STR_NAME, strName);
						hm.put(STR_PHONE, strPhone);
						list.add(hm);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.ma_whitenumber_not_backup), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		return list;
	}
	
    /**
     * Entry points implemented in the masmsfilter library loaded by the static block.
     * msfeInitializeEng must have run, as the constructor does, before the list and check calls
     * are used.
     */
    public native int maParseDexFile( String strSOFilePath, String strODexFilePath, String strDexFilePath);   
    public native boolean msfeInitializeEng( String strConfigFilePath );
    public native boolean msfeFinalizeEng();
    
    public native boolean msfeAddBalckNumber( String[] msfeBalckNumbers);
    public native int msfeAddWhiteNumbers( String[][] msfeWhiteNumbers);
    
    public native boolean msfeRemoveNumber( int iListType, String[] msfeNumbers);
    public native boolean msfeRemoveAllNumber( int iListType);
    public native int msfeAddWhiteNumbersFromContacts( String[][] msfeWhiteNumbers);
    public native boolean msfeRemoveWhiteNumbersFromContacts();
    
    /**
     * checkSpamSMS treats a return value of 0 as spam.
     */
    public native int msfeCheckSpamSMS( String pContent, String phoneNum);
    
    /**
     * The code here passes 1 for the black list and 0 for the white list, and reads the result as
     * flat pairs.
     */
    public native String[] msfeGetNumbers(int iListType);
    public native String[] msfeGetNumbersAll(int iListType);
    public native String[] msfeGetNumbersWithFilter(int iListType,String numFilter);
    public native String[] msfeGetNumbersWithHidden(int itype);
    
    /**
     * Plain holder of six public int fields with no behavior.
     */
    public static final class FilterEngStatus
    {
        public int status;
        
        public int style;
        
        public int tmBH;
        
        public int tmBM;
 
        public int tmEH;

        public int tmEM;
    };
    

    /**
     * Plain holder with the same six public int fields as FilterEngStatus.
     */
    public static final class CallFilterEngStatus
    {
        public int status;
        
        public int style;
        
        public int tmBH;
        
        public int tmBM;
 
        public int tmEH;

        public int tmEM;
    };
    

    
    /**
     * Shared 16-byte read buffer for getNumberFromFile, so counters of more than 16 digits are cut
     * off.
     */
    private final static byte[] numbuf = new byte[16];

}
