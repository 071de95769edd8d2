package com.calbelia.mavermgr;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
