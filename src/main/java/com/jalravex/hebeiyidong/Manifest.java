/*
 * Declares the app's custom permission name as a single string constant.
 */
package com.jalravex.hebeiyidong;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.jalravex.hebeiyidong.permission.JPUSH_MESSAGE";
    }
}
