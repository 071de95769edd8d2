/*
 * Declares one column-name constant for package names, beside the inherited _ID and _COUNT.
 */
package com.calbelia.safeguard.speedup;

import android.provider.BaseColumns;

public class GeliColumns implements BaseColumns {
	public static final String GELIPACKAGENAME = "gelipackagename";
}
