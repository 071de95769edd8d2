/*
 * Column names for the boot-start table, with _ID and _COUNT inherited from BaseColumns.
 */
package calbelia.safeguard.speedup;

import android.provider.BaseColumns;

/**
 * 开机启动项表的列名
 */

public class StartBaseColumns implements BaseColumns {
	
	public static final String STARTPKGNAME = "startpkgname";
	public static final String STARTCOMP = "startcomp";
	public static final String RESERVEONE = "reserveone";
}
