/*
 * Queues each request on the TaskExecutor thread. That thread POSTs the encoded request to
 * serverUrl, reads one int back, and reports success or failure to the request's callback on the
 * same thread.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import com.tencent.mtt.miniqb.base.TaskExecutor;
import com.tencent.mtt.miniqb.basemodule.util.Logger;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends WUP requests to the WUP server over HTTP, on the module's task thread. */
public class WUPTaskProxy {
    private static final int TIMEOUT_MS = 5000;
    /** The WUP server's address (http://host:port/); unset, every request fails. */
    private static volatile String serverUrl = null;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** Queues the exchange after the caller's task; says whether it was queued. */
    public static boolean send(final WUPRequest request) {
        if (request == null) {
            return false;
        }
        // true means only that the request was queued; the outcome arrives later through the
        // callback.
        TaskExecutor.getInstance().execute(() -> exchange(request));
        return true;
    }

    private static void exchange(WUPRequest request) {
        // Stays null on any failure, which selects onWUPTaskFail below.
        Integer returnCode = null;
        try {
            // An unset serverUrl makes the URL construction throw, so the request fails without
            // ever connecting.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.encode());
            }
            // The reply must be a Java object stream: the constructor reads its header, then one
            // int is read as the return code.
            try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
                returnCode = in.readInt();
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.log("WUPTaskProxy", "exchange failed: " + request + ", " + e);
        }
        IWUPRequestCallBack callBack = request.getCallBack();
        if (callBack == null) {
            return;
        }
        if (returnCode != null) {
            callBack.onWUPTaskSuccess(request, new WUPResponse(returnCode));
        } else {
            callBack.onWUPTaskFail(request);
        }
    }
}
