/*
 * Decodes a Base64 key and runs RSA with PKCS#1 padding over the data block by block; only
 * private-key encryption and public-key decryption are offered.
 */
package com.ralnoto.wisdomtree.rsa;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（PKCS#1 v1.5）分段加解密。密钥为 Base64 文本：私钥 PKCS#8，公钥 X.509。
 * 1024 位密钥：每段明文至多 117 字节，每段密文 128 字节。
 */
public class RSAUtils {

    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    /** 私钥加密 */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
        return doFinal(Cipher.ENCRYPT_MODE, key, data, MAX_ENCRYPT_BLOCK);
    }

    /** 公钥解密 */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
        return doFinal(Cipher.DECRYPT_MODE, key, data, MAX_DECRYPT_BLOCK);
    }

    /**
     * Each block gets its own doFinal and the outputs are concatenated, e.g. 300 bytes encrypt as
     * 117, 117 and 66 into 3 × 128 = 384 bytes; empty data gives empty output.
     */
    private static byte[] doFinal(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decryption input is taken 128 bytes at a time, so it should be whole blocks.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
