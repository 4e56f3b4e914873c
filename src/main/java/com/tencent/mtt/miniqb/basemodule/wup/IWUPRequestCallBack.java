/*
 * WUPTaskProxy calls one of these on the task thread once an exchange ends: success with the
 * return code it read, fail otherwise.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequest request, WUPResponse response);

    void onWUPTaskFail(WUPRequest request);
}
