/*
 * Keeps one shared context wrapper that sets the device clock and lists audio files from the media
 * store. getInstance stores the first Context it receives and returns that same object on later
 * calls, whatever context they pass. The calendar-based setSystemTime opens /dev/alarm with a root
 * command, builds the time, hands it to the millisecond overload, and then restores the file mode.
 * getSystemAudio queries one audio store and copies each row into a map.
 */
package com.calbelia.CalbeLia;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASystemSettings extends ContextWrapper {
	private MASystemSettings me = this;
	private static MASystemSettings mSettings = null;
	private MASystemSettings(Context base) {
		super(base);
	}
	
	public static MASystemSettings getInstance(Context base) {
		if (mSettings == null)
			mSettings = new MASystemSettings(base);
		return mSettings;
	}

	/**
	 * The month m goes straight into Calendar.MONTH, so it is zero-based. Seconds and milliseconds
	 * are never set, so they keep the values of the moment the Calendar was created.
	 */
	public boolean setSystemTime(int y, int m, int d, int h, int mm) {
		boolean bret = false;
		MAPermissions.getInstance(me).doCommandAsRoot("chmod 666 /dev/alarm"); 
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, y);
		c.set(Calendar.MONTH, m);
		c.set(Calendar.DAY_OF_MONTH, d);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, mm);
		long when = c.getTimeInMillis();
		// Passes on the time only if its value in seconds fits in an int. Otherwise nothing is set
		// and the method returns false.
		if (when / 1000 < Integer.MAX_VALUE) 
			bret = setSystemTime(when);
		
		// Runs whether or not the clock was set, so the file mode is restored on both paths.
		MAPermissions.getInstance(me).doCommandAsRoot("chmod 664 /dev/alarm"); 	
		
		return bret;
	}
	
	public boolean setSystemTime(long mills) {
		return SystemClock.setCurrentTimeMillis(mills);
	}
	
	/**
	 * aStore 0 selects the internal store and any other value selects external storage. aType only
	 * reaches the default branch, so every value behaves the same. The result is an empty list
	 * when the query returns null.
	 */
	public List<Map<String, String>> getSystemAudio(int aStore, int aType) {
		List<Map<String, String>> lstAudios = new ArrayList<Map<String, String>>();
		
		Uri store = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ;
		if (aStore == 0)
			store = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		
		switch (aType) {
		default:
			ContentResolver cr = me.getContentResolver();     
			// The empty selection places no filter on rows, and the results are sorted by _ID in
			// ascending order.
			Cursor cursor = (Cursor)cr.query(store, 
											new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE },
											"",null,
											MediaStore.Audio.Media._ID + " asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Map<String, String> mp = new HashMap<String, String>();
					// Columns are read by position, which must match the projection order: _ID,
					// DATA, TITLE.
					mp.put(MediaStore.Audio.Media._ID, cursor.getString(0));
					mp.put(MediaStore.Audio.Media.DATA, cursor.getString(1));
					mp.put(MediaStore.Audio.Media.TITLE, cursor.getString(2));

					lstAudios.add(mp);
				}
				cursor.close();
			}
			break;
		}
		return lstAudios;
	}
}
