package com.jk.dailytext;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
