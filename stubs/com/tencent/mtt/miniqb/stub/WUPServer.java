/*
 * Serves HTTP on the loopback address and reads each body as a Java-serialized servant, function
 * and parameter map, then answers a serialized return code: for stat.stat, 0 if a decrypted app
 * info has the login app key, else 1; for UGDataBusProxy.dataReport, 0 when user id and data are
 * non-empty, else 1; 2 for other calls and 3 for undecodable bodies, with one line per call
 * appended to received.
 */
package com.tencent.mtt.miniqb.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tbscommonbasemodule.tencent.common.utils.CryptoUtils;
import com.tencent.mtt.miniqb.basemodule.MTT.STCommonAppInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.STStat;
import com.tencent.mtt.miniqb.basemodule.MTT.UGDataReportReq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the remote WUP server, which can't be had here: an HTTP server on 127.0.0.1 that
 * decodes each request (servant, function, parameters, in Java serialization), answers a return
 * code (0 when the request is sound) and keeps a line of what it received and answered.
 */
public class WUPServer {
    /** The key that the login encrypts its stat with. */
    private static final byte[] LOGIN_KEY = new byte[8];
    private static final String LOGIN_APP_KEY = "miniqb_login_new";

    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public WUPServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String line;
        int returnCode;
        try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
            String servant = in.readUTF();
            String func = in.readUTF();
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) in.readObject();
            line = servant + "." + func;
            if ("stat".equals(servant) && "stat".equals(func)) {
                byte[] plain = CryptoUtils.encrypt(LOGIN_KEY, (byte[]) params.get("crypt"), Cipher.DECRYPT_MODE);
                STStat stat = (STStat) new ObjectInputStream(new ByteArrayInputStream(plain)).readObject();
                returnCode = 1;
                for (STCommonAppInfo info : stat.vSTCommonAppInfo) {
                    line += " " + info.sAppKey + info.mData + " source=" + stat.sSimpleQBSourceTag;
                    returnCode = LOGIN_APP_KEY.equals(info.sAppKey) ? 0 : returnCode;
                }
            } else if ("UGDataBusProxy".equals(servant) && "dataReport".equals(func)) {
                UGDataReportReq req = (UGDataReportReq) params.get("req");
                line += " user=" + req.sUserID + " data=" + req.vData;
                boolean sound = req.sUserID != null && !req.sUserID.isEmpty() && req.vData != null && !req.vData.isEmpty();
                returnCode = sound ? 0 : 1;
            } else {
                returnCode = 2;
            }
        } catch (Exception e) {
            line = "undecodable request: " + e;
            returnCode = 3;
        }
        received.add(line + " -> " + returnCode);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(returnCode);
        }
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes.toByteArray());
        }
    }
}
