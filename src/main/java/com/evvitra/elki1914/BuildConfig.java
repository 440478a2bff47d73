package com.evvitra.elki1914;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
