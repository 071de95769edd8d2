/*
 * Column names: BaseColumns' _ID and _COUNT plus a packagename column.
 */
package calbelia.safeguard.speedup;

import android.provider.BaseColumns;

public class PackageBaseColumns implements BaseColumns
{
	public static final String PACKAGENAME = "packagename";

}
