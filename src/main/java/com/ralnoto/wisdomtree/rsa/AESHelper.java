/*
 * Encrypts and decrypts strings with AES/ECB under one 128-bit key, taking and giving Base64 for
 * ciphertext; both methods return null on any failure. getKey builds the key once and caches it.
 */
package com.ralnoto.wisdomtree.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoto.wisdomtree.base.AbleApplication;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密下载地址。密钥在首次使用时随机生成，存于本应用的 SharedPreferences。
 * PWD 是覆盖在下载视频文件头上的字节，原文件头另存于 ".pwd" 文件。
 */
public class AESHelper {

    public static final byte[] PWD = "wisdomtree".getBytes();

    private static SecretKeySpec key;

    /**
     * Synchronized so two first calls cannot create different keys; the 16 random bytes are kept
     * as Base64 in the "aes" preferences and reread on later runs.
     */
    private static synchronized SecretKeySpec getKey() {
        if (key == null) {
            SharedPreferences sp = AbleApplication.getInstance()
                    .getSharedPreferences("aes", Context.MODE_PRIVATE);
            String stored = sp.getString("key", null);
            if (stored == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                stored = Base64Utils.encode(bytes);
                // commit writes before returning, so the key is stored before anything encrypted
                // with it leaves this class.
                sp.edit().putString("key", stored).commit();
            }
            key = new SecretKeySpec(Base64Utils.decode(stored), "AES");
        }
        return key;
    }

    /** 加密失败返回 null */
    public static String encrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            return Base64Utils.encode(cipher.doFinal(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 解密失败返回 null */
    public static String decrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            // Input must be Base64 of text from encrypt under the same key; bad input ends in the
            // catch.
            return new String(cipher.doFinal(Base64Utils.decode(str)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
