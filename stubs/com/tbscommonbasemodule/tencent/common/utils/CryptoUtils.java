package com.tbscommonbasemodule.tencent.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the common base module's crypto helper, which can't be had here: DES through javax.crypto. */
public class CryptoUtils {
    /** Runs DES with the 8-byte key; mode is the Cipher mode (1 encrypts, as Cipher.ENCRYPT_MODE). */
    public static byte[] encrypt(byte[] key, byte[] data, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }
}
