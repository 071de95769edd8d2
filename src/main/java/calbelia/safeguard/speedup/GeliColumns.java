/*
 * Holds the column name for package names, beside BaseColumns' _ID.
 */
package calbelia.safeguard.speedup;

import android.provider.BaseColumns;

public class GeliColumns implements BaseColumns{
	
	public final static String GELIPACKAGENAME="gelipackagename";
	
}
