package com.calvodex.sdpod.v3api;

/**
 * The signed-in user of the call the current thread serves.
 */
public class APIContext {
    private static final ThreadLocal<Long> LOGGED_IN_USER = new ThreadLocal<Long>();

    public static Long getLoggedInUserId() {
        return LOGGED_IN_USER.get();
    }

    public static void setLoggedInUserId(Long userId) {
        LOGGED_IN_USER.set(userId);
    }
}
