package com.dortarix.drunkenguy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
