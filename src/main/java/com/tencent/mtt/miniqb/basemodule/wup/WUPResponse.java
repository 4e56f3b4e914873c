/*
 * Wraps the int that WUPTaskProxy read from the server's reply; when built there it is never null.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

/** The server's answer to a WUP request. */
public class WUPResponse {
    private final Integer returnCode;

    public WUPResponse(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public Integer getReturnCode() {
        return returnCode;
    }
}
