/*
 * Sends a list of strings, tagged with the current user id, to the UGDataBusProxy dataReport WUP
 * call and records the outcome. reportData builds the UGDataReportReq on the caller's thread and
 * leaves the sending to TaskExecutor. The instance is its own WUP callback and recognises its
 * replies by request type 32, setting reportResult to 1 after a send, 0 on a zero return code and
 * -1 otherwise.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.miniqb.base.TaskExecutor;
import com.tencent.mtt.miniqb.basemodule.MTT.UGDataReportReq;
import com.tencent.mtt.miniqb.basemodule.app.UserInfoManager;
import com.tencent.mtt.miniqb.basemodule.util.Logger;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;

public class UGReportManager implements IWUPRequestCallBack
{
  private static final int RETRY_NETWORK = 2017;
  private static UGReportManager instance = null;
  /**
   * Starts at -1 and returns to -1 after any failure; it is 1 once a request was handed to
   * WUPTaskProxy and 0 after a reply with return code 0.
   */
  private volatile int reportResult = -1;
  private Handler retryHandler = new Handler(Looper
      .getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      if (msg.what == RETRY_NETWORK)
      {
        Logger.log("UGReportManager", "doLogin: retry login");
        TaskExecutor.getInstance().execute(new Runnable()
        {
          public void run()
          {
          }
        });
      }
    }
  };

  /**
   * Reads the user id at call time, so the request carries the user current at that moment even if
   * sending happens later. It returns at once, and the outcome arrives through the WUP callbacks.
   */
  public void reportData(ArrayList<String> data)
  {
    final UGDataReportReq req = new UGDataReportReq(UserInfoManager.getInstance().getUserId(), data);

    Logger.log("UGReportManager", "doLogin: STEP1: userId = " + req.sUserID);

    TaskExecutor.getInstance().execute(new Runnable()
    {
      public void run() {
        // When sending cannot start, reportResult keeps its previous value.
        if (UGReportManager.this.sendReport(req)) {
          UGReportManager.this.reportResult = 1;
          Logger.log("UGReportManager", "doLogin: all works has been done, wait repsonse");
        } else {
          Logger.log("UGReportManager", "doLogin: prepare login request fail!!!");
          return;
        }
      }
    });
  }

  /**
   * Returns false for a null request or when WUPTaskProxy.send refuses it; type 32 lets the
   * callbacks tell this request apart from others using the same callback interface.
   */
  private boolean sendReport(UGDataReportReq req) {
    boolean preparationSucc = false;

    if (req == null) {
      Logger.log("UGReportManager", "doReport: data is null");
    } else {
      WUPRequest request = new WUPRequest("UGDataBusProxy", "dataReport", this);
      request.setType((byte)32);
      request.putRequestParam("req", req);
      preparationSucc = WUPTaskProxy.send(request);
      Logger.log("UGReportManager", "doReport: STEP4: send WUP Request, result=" + request);
    }
    return preparationSucc;
  }

  /**
   * A type 32 reply sets 0 only for a non-null response with return code 0; a null response or a
   * non-zero code sets -1, and other types are only logged.
   */
  public void onWUPTaskSuccess(WUPRequest request, WUPResponse response)
  {
    if ((request != null) && (request.getType() == 32))
      if ((response == null) || (response.getReturnCode().intValue() != 0))
      {
        this.reportResult = -1;
        Logger.log("UGReportManager", "doReport: login wup task succ, but return code Not 0, fail!!, return=" + (response == null ? null : response.getReturnCode()));
      }
      else
      {
        this.reportResult = 0;
        Logger.log("UGReportManager", "doReport: login success!!" + response.getReturnCode());
      } else {
      Logger.log("UGReportManager", "doReport: wup task success, but this is not my login");
    }
  }
  /**
   * A failed type 32 request resets reportResult to -1, and no retry follows.
   */
  public void onWUPTaskFail(WUPRequest request) {
    if ((request != null) && (request.getType() == 32)) {
      this.reportResult = -1;
      Logger.log("UGReportManager", "doReport: login fail!!");
    } else {
      Logger.log("UGReportManager", "doReport: wup task FAIL, but this is not my login");
    }
  }
}
