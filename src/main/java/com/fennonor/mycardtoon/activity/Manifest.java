/*
 * Holds custom permission names for location and JPush messaging as string constants in a nested
 * permission class.
 */
package com.fennonor.mycardtoon.activity;

public final class Manifest {
    public static final class permission {
        /**
         * 百度定位权限
         */
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        /**
         * Jpush消息权限
         */
        public static final String JPUSH_MESSAGE = "com.fennonor.mycardtoon.activity.permission.JPUSH_MESSAGE";
    }
}
