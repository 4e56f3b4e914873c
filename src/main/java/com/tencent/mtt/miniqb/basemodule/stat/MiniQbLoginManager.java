/*
 * Sends a one-shot encrypted login statistics packet over WUP and retries it when the network
 * comes back after a failure. doLogin stores the CommStatData and source tag. On a TaskExecutor
 * thread, sendLoginRequest then builds an STStat through buildStStat, encrypts its bytes into the
 * "crypt" parameter and hands the request to WUPTaskProxy. The instance is both the WUP callback
 * and the connectivity BroadcastReceiver, and the callbacks move loginResult to success or fail
 * for request type 16. A connectivity broadcast while failed and online posts a delayed retry that
 * resends the stored statData, and release reports the final outcome, unregisters the receiver and
 * clears that state.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.CryptoUtils;
import com.tencent.mtt.miniqb.base.TaskExecutor;
import com.tencent.mtt.miniqb.basemodule.MTT.CommStatData;
import com.tencent.mtt.miniqb.basemodule.MTT.PerformanceInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.STStat;
import com.tencent.mtt.miniqb.basemodule.MTT.STTime;
import com.tencent.mtt.miniqb.basemodule.MTT.UserBase;
import com.tencent.mtt.miniqb.basemodule.app.ContextHolder;
import com.tencent.mtt.miniqb.basemodule.util.Logger;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;

public class MiniQbLoginManager extends BroadcastReceiver implements IWUPRequestCallBack
{
  /**
   * Message code for retryHandler; onNetworkChanged and release remove pending ones before posting
   * or clearing, so at most one retry is queued.
   */
  private static final int RETRY_NETWORK = 2017;
  // login states
  private static final int LOGIN_NONE = -1;
  /**
   * Written by doLogin and by the retry task only after sendLoginRequest returns true.
   */
  private static final int LOGIN_WAITING = 1;
  private static final int LOGIN_SUCC = 2;
  /**
   * Only this state lets onNetworkChanged schedule a retry; both WUP callbacks can set it.
   */
  private static final int LOGIN_FAIL = 3;
  private static MiniQbLoginManager instance = null;
  /**
   * Volatile because it is written on TaskExecutor threads and in the WUP callbacks and read on
   * the receiver path and in release; it starts as, and is reset to, LOGIN_NONE.
   */
  private volatile int loginResult = LOGIN_NONE;
  /**
   * Last payload given to doLogin, kept so a retry can resend it; release sets it to null, which
   * turns a retry that fires later into a no-op.
   */
  private CommStatData statData = null;
  /**
   * Read by buildStStat rather than passed in, so a retry uses the tag of the most recent doLogin
   * call.
   */
  private String sourceTag = "";
  /**
   * Prevents registering the receiver twice or unregistering one that was never added; only the
   * synchronized register and release methods touch it.
   */
  private boolean receiverRegistered = false;
  /**
   * Bound to the main looper so delayed retries can be posted and cancelled from any thread; the
   * resend itself is pushed to TaskExecutor so encryption and sending run off the main thread.
   */
  private Handler retryHandler = new Handler(Looper
      .getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      if (msg.what == RETRY_NETWORK)
      {
        Logger.log("MiniQbLoginManager", "doLogin: retry login");
        TaskExecutor.getInstance().execute(new Runnable()
        {
          public void run()
          {
            // The null check covers a retry that fires after release; if preparation fails again,
            // loginResult stays LOGIN_FAIL, so a later connectivity change can schedule another
            // try.
            if ((MiniQbLoginManager.this.statData != null) && (MiniQbLoginManager.this.sendLoginRequest(MiniQbLoginManager.this.statData)))
            {
              MiniQbLoginManager.this.loginResult = LOGIN_WAITING;
              Logger.log("MiniQbLoginManager", "retry login : all works has been done, wait repsonse");
            }
            else
            {
              Logger.log("MiniQbLoginManager", "retry login : prepare login request fail!!!");
              return;
            }
          }
        });
      }
    }
  };

  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static MiniQbLoginManager getInstance()
  {
    if (instance == null) {
      instance = new MiniQbLoginManager();
    }
    return instance;
  }

  private MiniQbLoginManager()
  {
  }

  /**
   * Returns null for null input or when any step throws, which sendLoginRequest treats as a failed
   * preparation. Only vSTCommonAppInfo carries the login data, converted from statData. The packet
   * is marked as a single packet (iPacketNum 1, iRetryCount 0) and stamped with the current time
   * in milliseconds as a string.
   */
  private STStat buildStStat(CommStatData statData)
  {
    STStat statInfo = null;
    if (statData == null) {
      return statInfo;
    }
    try
    {
      statInfo = new STStat();
      statInfo.stUB = UserBase.getInstance();
      statInfo.stTime = new STTime();
      statInfo.stTotal = new ArrayList();
      statInfo.stInnerPv = new ArrayList();
      statInfo.stOuterPv = new ArrayList();
      statInfo.vEntryPv = null;
      statInfo.sProtocol = "";
      statInfo.vThirdUse = new ArrayList();

      ArrayList<PerformanceInfo> performanceInfos = new ArrayList();
      for (int index = 0; index < performanceInfos.size(); index++) {
        performanceInfos.get(index).stat();
      }
      statInfo.vPerformanceInfo = performanceInfos;
      statInfo.vPerformanceStat = new ArrayList();
      statInfo.iPacketNum = 1;
      statInfo.sPacketTime = Long.toString(System.currentTimeMillis());
      statInfo.iRetryCount = 0;
      statInfo.vSTCommonAppInfo = new ArrayList();
      statInfo.vSTCommonAppInfo.add(statData.toCommonAppInfo());
      statInfo.sAdrID = "";
      statInfo.sQIMEI = "";
      // Uses the sourceTag field, so it reflects the latest doLogin call even during a retry.
      statInfo.setForSimpleQB(true, this.sourceTag);
    } catch (Exception e) {
      e.printStackTrace();
      statInfo = null;
    }
    return statInfo;
  }

  /**
   * Overwrites statData and sourceTag on every call, so a later retry resends only the newest
   * payload. It returns before the request is sent, and the result arrives later through the WUP
   * callbacks.
   */
  public void doLogin(String entry, String entryUrl, String sourceTag)
  {
    final CommStatData data = new CommStatData();
    data.sAppKey = "miniqb_login_new";
    entryUrl = TextUtils.isEmpty(entryUrl) ? "" : entryUrl;
    // entry must be non-null because new String(entry) throws NullPointerException for null;
    // entryUrl has just been normalised so it is never null.
    data.addDataString("entry", new String(entry));
    data.addDataString("entry_url", entryUrl);

    this.statData = data;
    this.sourceTag = sourceTag;

    Logger.log("MiniQbLoginManager", "doLogin: STEP1: login CommStatData = " + data.toHashMap());

    StatReporter.getInstance().report("BONML001");

    TaskExecutor.getInstance().execute(new Runnable()
    {
      public void run()
      {
        // When preparation fails, loginResult keeps its old value, so an earlier LOGIN_FAIL still
        // allows network retries.
        if (MiniQbLoginManager.this.sendLoginRequest(data)) {
          MiniQbLoginManager.this.loginResult = LOGIN_WAITING;
          Logger.log("MiniQbLoginManager", "doLogin: all works has been done, wait repsonse");
        } else {
          Logger.log("MiniQbLoginManager", "doLogin: prepare login request fail!!!");
          return;
        }
      }
    });
    // Called on every doLogin, but the receiver is added only once and stays registered until
    // release.
    registerNetworkReceiver();
  }

  /**
   * Returns true only when the STStat was built, encrypted and accepted by WUPTaskProxy.send;
   * callers then set LOGIN_WAITING. It reports BONML006 on every attempt, retries included.
   */
  private boolean sendLoginRequest(CommStatData data) {
    StatReporter.getInstance().report("BONML006");
    boolean preparationSucc = false;

    STStat stStat = buildStStat(data);
    Logger.log("MiniQbLoginManager", "doLogin: STEP2: get STStat is null? " + (stStat == null));

    if (stStat == null) {
      Logger.log("MiniQbLoginManager", "doLogin: STStat is null");
    } else {
      WUPRequest request = new WUPRequest("stat", "stat", this);
      request.setEmergencyTag(true);
      // Type 16 is the tag both WUP callbacks check to recognise this login reply among other
      // requests.
      request.setType((byte)16);
      // A serialization or encryption exception returns false before anything is sent.
      try {
        // 8-byte key placeholder; supply the real key
        request.put("crypt", CryptoUtils.encrypt(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, stStat.toByteArray(), 1));
        Logger.log("MiniQbLoginManager", "doLogin: STEP3: encrypt data success");
      } catch (Exception e) {
        e.printStackTrace();
        Logger.log("MiniQbLoginManager", "doLogin: encrypt data faile, error = " + e.getMessage());
        return preparationSucc;
      }
      preparationSucc = WUPTaskProxy.send(request);
      Logger.log("MiniQbLoginManager", "doLogin: STEP4: send WUP Request, result=" + request);
    }
    return preparationSucc;
  }

  /**
   * Synchronized with release so the flag and the real registration change together; if the
   * platform call throws, the error is logged and the flag stays false.
   */
  private synchronized void registerNetworkReceiver() {
    try {
      if (!this.receiverRegistered) {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ContextHolder.getContext().registerReceiver(this, intentFilter);
        this.receiverRegistered = true;
        Logger.log("MiniQbLoginManager", "addBroadcastObserver success");
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Reports an outcome only for a final success or failure; LOGIN_NONE and LOGIN_WAITING report
   * nothing. Removing queued retry messages, clearing statData and resetting loginResult to
   * LOGIN_NONE keep onNetworkChanged from scheduling further retries.
   */
  public synchronized void release() {
    if (this.loginResult == LOGIN_SUCC) {
      StatReporter.getInstance().report("BONML003");
    } else if (this.loginResult == LOGIN_FAIL) {
      StatReporter.getInstance().report("BONML002");
    }
    Logger.log("MiniQbLoginManager", "login manager release, final result = " + this.loginResult);
    try {
      if (this.receiverRegistered) {
        ContextHolder.getContext().unregisterReceiver(this);
        this.receiverRegistered = false;
        Logger.log("MiniQbLoginManager", "unregisterReceiver success");
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    this.loginResult = LOGIN_NONE;
    this.statData = null;
    this.retryHandler.removeMessages(RETRY_NETWORK);
    Logger.log("MiniQbLoginManager", "loginManager release succ");
  }

  /**
   * A type 16 reply counts as success only when the response is non-null and its return code is 0.
   * A null response or a non-zero code moves to LOGIN_FAIL, which enables a retry on the next
   * connectivity change, and other request types are only logged.
   */
  public void onWUPTaskSuccess(WUPRequest request, WUPResponse response)
  {
    if ((request != null) && (request.getType() == 16))
      if ((response == null) || (response.getReturnCode().intValue() != 0))
      {
        this.loginResult = LOGIN_FAIL;
        Logger.log("MiniQbLoginManager", "doLogin: login wup task succ, but return code Not 0, fail!!, return=" + (response == null ? null : response.getReturnCode()));
      }
      else
      {
        this.loginResult = LOGIN_SUCC;
        StatReporter.getInstance().report("BONML004");
        Logger.log("MiniQbLoginManager", "doLogin: login success!!" + response.getReturnCode());
      } else {
      Logger.log("MiniQbLoginManager", "doLogin: wup task success, but this is not my login");
    }
  }
  /**
   * A transport failure for type 16 sets LOGIN_FAIL and reports BONML005; no retry is scheduled
   * here, because that waits for a connectivity broadcast.
   */
  public void onWUPTaskFail(WUPRequest request) {
    if ((request != null) && (request.getType() == 16)) {
      this.loginResult = LOGIN_FAIL;
      StatReporter.getInstance().report("BONML005");
      Logger.log("MiniQbLoginManager", "doLogin: login fail!!");
    } else {
      Logger.log("MiniQbLoginManager", "doLogin: wup task FAIL, but this is not my login");
    }
  }
  /**
   * Runs on the main thread and defers the state check to TaskExecutor; broadcasts with any other
   * action are ignored.
   */
  public void onReceive(Context context, Intent intent) {
    if ((intent != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))) {
      Logger.log("MiniQbLoginManager", "onReceive network changed");
      TaskExecutor.getInstance().execute(new Runnable() {
        public void run() {
          MiniQbLoginManager.this.onNetworkChanged();
        }
      });
    }
  }

  /**
   * Retries only after a failure and while Apn reports a network. Removing the pending message
   * first merges a burst of broadcasts into one retry 3000 ms after the last qualifying broadcast.
   */
  private void onNetworkChanged()
  {
    if ((this.loginResult == LOGIN_FAIL) && (Apn.isNetworkAvailable()))
    {
      this.retryHandler.removeMessages(RETRY_NETWORK);
      this.retryHandler.sendEmptyMessageDelayed(RETRY_NETWORK, 3000L);
      Logger.log("MiniQbLoginManager", "onNetworkChanged: prepare retry msg finished");
    } else {
      Logger.log("MiniQbLoginManager", "onNetworkChanged: but retry condition not satisfied");
    }
  }
}
