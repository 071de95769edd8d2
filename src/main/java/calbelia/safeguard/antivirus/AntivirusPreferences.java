/*
 * Stores antivirus settings and status as static get/set pairs over Android SharedPreferences,
 * opened from the application instance returned by MASafeGuard.getInstance() on every call, so
 * that instance must exist before any method runs. Scan mode, cloud scan, scan after install,
 * antivirus state and last scan time share the antivirusPreferences file. The first-scan,
 * first-family, new-year and downloading flags each live in their own file, named after their key.
 * Setters write with commit(), which saves synchronously and whose success result is dropped.
 * Getters return a fixed default when a key was never written.
 */
package calbelia.safeguard.antivirus;

import android.content.SharedPreferences;

import calbelia.safeguard.MASafeGuard;

public class AntivirusPreferences {
	private static final String PREFERENCES_NAME = "antivirusPreferences";
	public static final String SCAN_MODE = "SCAN_MODE";
	public static final String MA_CLOUD_SCAN = "MA_CLOUD_SCAN";
	public static final String IS_SCAN_AFTER_PKG_INSTALLED = "IS_SCAN_AFTER_PKG_INSTALLED";
	public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME";
	public static final String ANTIVIRUS_STATE = "ANTIVIRUS_STATE";
	public static final String ISFIRSTSCAN = "IS_FIRST_SCAN";
	public static final String ISFIRSTFAMILY = "IS_FIRST_FAMILY";
	public static final String ISNEWYEAR = "IS_NEW_YEAR";
	public static final String ISDOWNLOADING = "IS_DOWNLOADING";

	/**
	 * Codes stored under ANTIVIRUS_STATE; DEFALUT is what getAntivirusState returns before any
	 * state has been saved.
	 */
	public final static int NO_VIRUS = 0;
	public final static int HAS_VIRUS = 1;
	public final static int DEFALUT = 2;

	/**
	 * Mode 0 opens the file privately; nothing checks the value, so any int is stored as given.
	 */
	public static final void setScanMode(int scanMode) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SCAN_MODE, scanMode).commit();
	}

	public static final int getScanMode() {

		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Returns 0 until setScanMode has saved a value.
		return settings.getInt(SCAN_MODE, 0);
	}
	public static final void setIsMaCloudScan(boolean isCloudScan) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(MA_CLOUD_SCAN, isCloudScan).commit();
	}

	public static final boolean getIsMaCloudScan() {

		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		return settings.getBoolean(MA_CLOUD_SCAN, false);
	}	
	
	public static final void setIsScanAfterPkgInstalled(boolean isCloudScan) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_SCAN_AFTER_PKG_INSTALLED, isCloudScan).commit();
	}

	public static final boolean getIsScanAfterPkgInstalled() {

		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Defaults to true, so scanning after installs counts as on until it is turned off in
		// settings.
		return settings.getBoolean(IS_SCAN_AFTER_PKG_INSTALLED, true);
	}
	public static final void setAntivirusState(int state) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(ANTIVIRUS_STATE, state).commit();
	}

	public static final int getAntivirusState() {

		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Falls back to DEFALUT (2), so an unset state stays distinct from both NO_VIRUS and
		// HAS_VIRUS.
		return settings.getInt(ANTIVIRUS_STATE, DEFALUT);
	}
	/**
	 * The time is kept as an opaque string with no format check; getLastScanTime returns a fixed
	 * date string when none was saved.
	 */
	public static final void setLastScanTime(String aTime) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				PREFERENCES_NAME, 0);
		settings.edit().putString(LAST_SCAN_TIME, aTime).commit();
	}

	public static final String getLastScanTime() {

		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				PREFERENCES_NAME, 0);
		return settings.getString(LAST_SCAN_TIME, "2010-09-01");
	}
	public static final boolean getFirstScan() {
		// Reads from a separate file named after the key, so clearing antivirusPreferences does
		// not touch this flag; defaults to true until false is saved.
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISFIRSTSCAN, 0);
		return settings.getBoolean(ISFIRSTSCAN, true);
	}

	public static final void setFirstScan(boolean firstScan) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISFIRSTSCAN, 0);
		settings.edit().putBoolean(ISFIRSTSCAN, firstScan).commit();
	}

	public static final boolean getFirstFimaly() {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISFIRSTFAMILY, 0);
		return settings.getBoolean(ISFIRSTFAMILY, true);
	}

	public static final void setFirstFimaly(boolean firstFimaly) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISFIRSTFAMILY, 0);
		settings.edit().putBoolean(ISFIRSTFAMILY, firstFimaly).commit();
	}

	public static final boolean getIsNewYear() {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISNEWYEAR, 0);
		return settings.getBoolean(ISNEWYEAR, true);
	}

	public static final void setIsNewYear(boolean isNewYear) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISNEWYEAR, 0);
		settings.edit().putBoolean(ISNEWYEAR, isNewYear).commit();
	}
	
	public static final boolean getIsDownloading() {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISDOWNLOADING, 0);
		// Defaults to false, and nothing in this class resets it, so it reflects only the last
		// setIsDownloading call.
		return settings.getBoolean(ISDOWNLOADING, false);
	}
	public static final void setIsDownloading(boolean isIng) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(ISDOWNLOADING, 0);
		settings.edit().putBoolean(ISDOWNLOADING, isIng).commit();
	}
}
