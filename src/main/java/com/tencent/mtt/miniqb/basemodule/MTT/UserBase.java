/*
 * One shared serializable user record. Each getInstance call refreshes its id from
 * UserInfoManager, so every packet holding it sees the id as of the latest call.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.app.UserInfoManager;

import java.io.Serializable;

/** The user a stat packet is sent for. */
public class UserBase implements Serializable {
    private static final UserBase instance = new UserBase();
    public String sUserId = "";

    public static UserBase getInstance() {
        instance.sUserId = UserInfoManager.getInstance().getUserId();
        return instance;
    }
}
