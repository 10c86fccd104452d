package com.android.gaoqingyinwen;

// GENERATED FILE.  Do not modify!


public final class BuildConfig {
    public final static boolean DEBUG = false;
}
