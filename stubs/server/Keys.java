// Part of the stand-in for the app's servers: the RSA key pair a run makes and hands in by settings.
package server;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Makes a 1024-bit RSA pair for this run unless the settings already hold one: the app's private key
 * in "wisdomtree.rsa.privateKey" (read by rsa.LocalRSAHelper), its public key in
 * "wisdomtree.rsa.publicKey" (handed on by the native-lib stand-in). The server side signs replies
 * with the private key and opens the app's secretStr with the public key, as the real servers do.
 */
public class Keys {

    public static final String PRIVATE = "wisdomtree.rsa.privateKey";
    public static final String PUBLIC = "wisdomtree.rsa.publicKey";

    static synchronized void init() throws Exception {
        if (System.getProperty(PRIVATE) != null && System.getProperty(PUBLIC) != null)
            return;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        System.setProperty(PRIVATE, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        System.setProperty(PUBLIC, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    /** What the app sends as secretStr, opened with the public key. */
    public static String open(String base64) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(System.getProperty(PUBLIC))));
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64), 128), "UTF-8");
    }

    /** A field the app opens with RSAHelper.decrypt: sealed with the private key. */
    public static String seal(String text) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(System.getProperty(PRIVATE))));
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes("UTF-8"), 117));
    }

    private static byte[] run(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block)
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        return out.toByteArray();
    }
}
