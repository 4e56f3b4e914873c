/*
 * MidPageActivity stores the intent's user id here and UserBase reads it back; a missing extra
 * stores null.
 */
package com.tencent.mtt.miniqb.basemodule.app;

/** Holds the current user's id, which the start takes from its intent. */
public class UserInfoManager {
    private static final UserInfoManager instance = new UserInfoManager();
    /**
     * Volatile, so the task thread sees an id that was set on the main thread.
     */
    private volatile String userId = "";

    public static UserInfoManager getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
