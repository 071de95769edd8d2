package com.calbelia.CalbeLia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

public class MASpamSMSObserver extends ContentObserver {

    public static final String TAG = "CalbeLia-" + "SMS Filter Enginee -- "
            + "Log: ";
    
    private static final String SMS_URI = "content://sms/";
    private static final String SMS_INBOX_URI = "content://sms/inbox";

    private ContentResolver contentResolver;
    CalbeLiaNotification mNotify;
    
    /**
     * Shared instance; it keeps the Context from the first call as long as this static field holds
     * it.
     */
    private static MASpamSMSObserver mSmsObserver = null;
    
    private Context ctx = null;
    private MASMSFilter mFilter = null;
    private MASMSDbHelper mDbHelper = null;
    
    public static MASpamSMSObserver getMASpamSMSObserver(Context aContext){
    	if (mSmsObserver == null){
    		mSmsObserver = new MASpamSMSObserver(new Handler(), aContext);
    		
    		Uri uri = Uri.parse(SMS_URI);
    		aContext.getContentResolver().registerContentObserver(uri, true, mSmsObserver);
    	}
    	return mSmsObserver;
    }
    
    private MASpamSMSObserver(Handler handler, Context aContext) {
        super(handler);
        
        ctx = aContext;
        
        contentResolver = ctx.getContentResolver();
        mNotify = CalbeLiaNotification.getNotificationMng(ctx);
        mFilter = MASMSFilter.getMASmsFilter(ctx);
        mDbHelper = MASMSDbHelper.getDBHelper(ctx);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
     
    public List<CalbeLiaSMSItem> getSMSFromInbox(){
        Uri uri = Uri.parse(SMS_INBOX_URI);
        // The projection is a single string holding all column names joined by commas.
        String projection[] = new String[]{"_id," +
                                           "thread_id," +
                                           "address," +
                                           "person," +
                                           "date," +
                                           "protocol," +
                                           "read," +
                                           "status," +
                                           "type," +
                                           "reply_path_present," +
                                           "subject," +
                                           "body," +
                                           "service_center"};
        
        // Messages of type 1 or 2, newest first; when the query returns a null cursor the method
        // returns null, not an empty list.
        Cursor cursor = contentResolver.query(uri, projection, "type=1 or type=2", null, "date desc");
        List<CalbeLiaSMSItem> smsEntitys = null;
        if (cursor != null) {
            smsEntitys = MASMSFilter.buildSmsEntity(cursor);
            cursor.close();
        }
        
        if (smsEntitys != null) {
            for (CalbeLiaSMSItem msim : smsEntitys){
            	// Each item's person is replaced with the contact name looked up from its sender
            	// number.
            	String person = MASMSFilter.getMASmsFilter(ctx).getContactNameFromNumber(msim.getFrom());
            	msim.setPerson(person);
            }
        }
        
        return smsEntitys;
    }
}
