package com.nortevo.android.doublenumber;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
