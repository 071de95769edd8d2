/*
 * Keeps one content observer per process. It is created and registered on the first call to
 * getMAMAContactsObserver and reused after that. It watches the phone-data URI, chosen by platform
 * level, and all URIs below it. onChange only hands off to the base class, so a change triggers no
 * further work.
 */
package com.calbelia.CalbeLia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Contacts;

public class MAContactsObserver extends ContentObserver
{
	private static MAContactsObserver mContactsObserver = null;
	private Context ctx;
	private ContentResolver contentResolver;

	
    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    private MAContactsObserver(Handler handler, Context aContext) {
        super(handler);
        this.ctx = aContext;
    	this.contentResolver = ctx.getContentResolver();

    }
    
    /**
     * Only the first call uses its context; later calls return the existing observer. new
     * Handler() binds to the calling thread's Looper, so the first call must come from a thread
     * that has one.
     */
    public static MAContactsObserver getMAMAContactsObserver(Context aContext)
    {
    	if (mContactsObserver == null)
    	{
    		 Uri CONTENT_URI = null;
    		 // Build.VERSION.SDK holds the API level as a string. For example, "8" parses to 8,
    		 // which is above 4, so the contacts provider's data/phones URI is used. Level 4 or
    		 // lower falls back to Contacts.Phones.CONTENT_URI.
    		 if (Integer.parseInt(Build.VERSION.SDK) > 4)
    		 {
    			 CONTENT_URI = Uri.parse("content://com.android.contacts/data/phones");
    		 }
    		 else 
    		 {
    			 CONTENT_URI = Contacts.Phones.CONTENT_URI;
    		 }
    		 mContactsObserver = new MAContactsObserver(new Handler(),aContext);
    		 aContext.getContentResolver().
    		 		registerContentObserver(CONTENT_URI, true, mContactsObserver);
    		
    	}
    	
    	return mContactsObserver;
    }
  
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
    
   
}
