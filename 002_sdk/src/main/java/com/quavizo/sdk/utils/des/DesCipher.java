/*
 * Encrypts data with DES in CBC mode with PKCS5 padding and returns the result as Base64 text. The
 * string overload encodes its input with the platform default charset, hands it to the byte
 * overload, and turns any failure into an empty string. The byte overload builds both the key and
 * the IV from the key string.
 */
package com.quavizo.sdk.utils.des;

import android.annotation.SuppressLint;

import com.quavizo.sdk.utils.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 对称数据加密类
 */

public class DesCipher {

    /**
     * DES
     */
    private static final String KEY_ALGORITHM = "DES";
    /**
     * 默认的加密算法
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding";

    /**
     * DES算法，加密
     *
     * @param data 待加密字符串
     * @param key  加密私钥，长度不能够小于8位
     * @return 加密后的字符串，失败时返回空字符串
     */
    public static String encrypt(String key, String data) {
        // Stays empty if encryption throws, for example when the key is shorter than 8 bytes.
        String ret = "";
        try {
            ret = encrypt(key, data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * DES算法，加密
     *
     * @param data 待加密字节数组
     * @param key  加密私钥，其前8位同时用作向量，长度不能够小于8位
     * @return 加密后经Base64编码的字符串
     * @throws Exception 异常
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String key, byte[] data) throws Exception {
        try {
            // DESKeySpec reads only the first 8 key bytes and throws for shorter keys.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);


            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // The IV is the same first 8 key bytes, so the same key and data always give the same
            // output.
            IvParameterSpec iv = new IvParameterSpec(key.getBytes(), 0, 8);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            byte[] encryptedData = cipher.doFinal(data);
            return Base64Utils.encode(encryptedData);
        } catch (Exception e) {
            // Wraps the failure, so callers get a plain Exception whose cause is the original.
            throw new Exception(e);
        }
    }
}
