package com.fennonor.mycardtoon.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
