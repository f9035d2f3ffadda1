/*
 * Provides RSA helpers around a lazily created singleton and two static methods. The singleton's
 * constructor generates an RSA key pair and obtains an RSA Cipher, then keeps them in instance
 * fields. The static encrypt and decrypt methods do not use the singleton. They pass Base64 text
 * through RSAUtils, using a private key read from a system property and a public key supplied by
 * JniUtils.
 */
package com.ralnoto.wisdomtree.rsa;

import com.ralnoto.wisdomtree.jni.JniUtils;

import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class LocalRSAHelper {
    private PublicKey mPublicKey;
    /**
     * Filled by the constructor; if key generation or the Cipher lookup throws, the exception is
     * only printed and these fields stay null.
     */
    private PrivateKey mPrivateKey;

    private Cipher mCipher;

    private static LocalRSAHelper instance;

    /**
     * 117 is a 128-byte block (a 1024-bit key) minus the 11 bytes of PKCS#1 v1.5 padding.
     */
    private final int MAX_ENCRYPT_LEN = 117;
    private final int MAX_DECRYPT_LEN = 128;

    private LocalRSAHelper() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");

            // Uses the provider's default key size, since no initialize call sets one.
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            // 密钥对
            mPublicKey = keyPair.getPublic();
            mPrivateKey = keyPair.getPrivate();

            mCipher = Cipher.getInstance("RSA");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static LocalRSAHelper getInstance() {
        // Double-checked lazy creation: the outer check skips locking once the instance exists,
        // and the inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (LocalRSAHelper.class) {
                if (instance == null) {
                    instance = new LocalRSAHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 私钥加密，返回base64
     * @param str
     * @return
     * @throws Exception
     */
    public static String encrypt(String str) throws Exception {
        // 加密数据
        byte[] output = RSAUtils.encryptByPrivateKey(str.getBytes(),
                System.getProperty("wisdomtree.rsa.privateKey", "YOUR_RSA_PRIVATE_KEY"));
        // getBytes uses the platform default charset, and decrypt decodes with the same default,
        // so text survives the round trip only when both sides share that charset; a null str
        // throws.
        return Base64Utils.encode(output);
    }

    /**
     * 用公钥解密base64数据
     * @param str
     * @return
     * @throws Exception
     */
    public static String decrypt(String str) throws Exception {
        //base64后的数据
        byte[] datas = Base64Utils.decode(str);
        // 解密数据
        byte[] output = RSAUtils.decryptByPublicKey(datas, JniUtils.GetPublicKey());
        // Reverses encrypt: Base64-decode, decrypt with the public key from JniUtils, then build a
        // String with the default charset.
        return new String(output, Charset.defaultCharset());
    }

}
