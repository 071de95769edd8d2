package calbelia.safeguard.antiharassment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

public class MASpamSMSObserver extends ContentObserver
{
	public static final String TAG = "CalbeLia-SMS Filter Enginee -- Log: ";
	private static final String SMS_URI = "content://sms/";
	private static final String SMS_INBOX_URI = "content://sms/inbox";
	
	private ContentResolver contentResolver;
    private Context ctx;
    private static MASpamSMSObserver mSmsObserver = null;
    private MASMSFilter mFilter;

	private MASpamSMSObserver(Handler handler,Context aContext)
	{
		super(handler);
		ctx = aContext;
		contentResolver = ctx.getContentResolver();
			
	}		

	public static MASpamSMSObserver getMASpamSMSObserver(Context aContext)
	{
		if(mSmsObserver == null)
		{
			// new Handler() binds to the calling thread's Looper, so the first call needs a thread
			// that has one. Later calls ignore aContext.
			mSmsObserver = new MASpamSMSObserver(new Handler(),aContext);
			Uri uri = Uri.parse(SMS_URI);
			aContext.getContentResolver().registerContentObserver(uri, true, mSmsObserver);		
			
		}
		
		return mSmsObserver;
		
	}

	@Override
	public void onChange(boolean selfChange)
	{

		super.onChange(selfChange);
			
	}

	public List<CalbeLiaSMSItem> getSMSFromInbox()
	{
			
		Uri uri = Uri.parse(SMS_INBOX_URI);
		String[] queryColumn = new String[] {
		      "_id", "thread_id", "address", "person", "date", "protocol", "read", "status", "type", "reply_path_present", "subject", "body", "service_center"
		    };
		// Rows of type 1 or 2 come back newest first. A null cursor makes the method return null,
		// not an empty list.
		Cursor cursor = contentResolver.query(uri, queryColumn, "type=1 or type=2", null,  
				"date desc");
			
		List<CalbeLiaSMSItem> smsEntitys = null;
		
		if(cursor != null)
		{
		     smsEntitys = MASMSFilter.buildSmsEntity(cursor);
		     cursor.close();
		}

		if(smsEntitys != null)
		{
			for (CalbeLiaSMSItem msim : smsEntitys)
			{
				msim.setPerson(MASMSFilter.getInstance().getContactNameFromNumber(msim.getFrom()));
			}
		}
		
		return smsEntitys;

	}

}
