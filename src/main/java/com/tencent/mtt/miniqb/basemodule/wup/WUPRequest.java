/*
 * Holds one call to the server and its callback. WUPTaskProxy encodes it as the POST body and
 * later hands it back to the callback.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A call of a servant's function on the WUP server, with named parameters. It is encoded with
 * Java serialization: the servant name, the function name, then the parameter map.
 */
public class WUPRequest {
    private final String servantName;
    private final String funcName;
    private final IWUPRequestCallBack callBack;
    private final HashMap<String, Object> params = new HashMap<>();
    /**
     * emergency and type are not written by encode; they show only in toString and getType.
     */
    private boolean emergency = false;
    private byte type = 0;

    public WUPRequest(String servantName, String funcName, IWUPRequestCallBack callBack) {
        this.servantName = servantName;
        this.funcName = funcName;
        this.callBack = callBack;
    }

    public void setEmergencyTag(boolean emergency) {
        this.emergency = emergency;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    /**
     * put and putRequestParam fill the same map, so a repeated name keeps only the last value.
     * Values must be Serializable, or encode throws.
     */
    public void put(String name, Object value) {
        params.put(name, value);
    }

    public void putRequestParam(String name, Object value) {
        params.put(name, value);
    }

    IWUPRequestCallBack getCallBack() {
        return callBack;
    }

    byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // writeUTF throws UTFDataFormatException for a name whose modified UTF-8 form is
            // longer than 65535 bytes.
            out.writeUTF(servantName);
            out.writeUTF(funcName);
            out.writeObject(params);
        }
        // Read after the stream has closed, because closing flushes the object stream's buffer.
        return bytes.toByteArray();
    }

    @Override
    public String toString() {
        // Only the parameter names appear, not their values.
        return "WUPRequest{" + servantName + "." + funcName + ", type=" + type
                + ", emergency=" + emergency + ", params=" + params.keySet() + "}";
    }
}
