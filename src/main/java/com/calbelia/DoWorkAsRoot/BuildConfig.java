package com.calbelia.DoWorkAsRoot;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
