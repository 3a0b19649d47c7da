package com.ixvetor.nba2k14google;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
