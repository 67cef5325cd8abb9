package com.VelraLor.smscenter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
