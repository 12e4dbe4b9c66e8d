package com.jalravex.hebeiyidong;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
