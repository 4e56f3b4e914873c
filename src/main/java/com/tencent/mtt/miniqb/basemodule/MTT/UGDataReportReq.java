/*
 * Request body of a UG data report. The data list is kept as given, not copied, so later changes
 * to it show in the request.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.io.Serializable;
import java.util.ArrayList;

/** A UG data report: the user's id and the data. */
public class UGDataReportReq implements Serializable {
    public String sUserID;
    public ArrayList<String> vData;

    public UGDataReportReq(String userId, ArrayList<String> data) {
        sUserID = userId;
        vData = data;
    }
}
