/*
 * Decrypts data with a private key supplied as Base64 text. The key is parsed again on every call.
 * The ciphertext is cut into modulus-sized blocks, each block is decrypted on its own, and the
 * plaintexts are joined in order.
 */
package learn.com.gaosi.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA解密：PKCS#8私钥（Base64），RSA/ECB/PKCS1Padding，按密钥长度分段解密
 */
public class RSAUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        RSAPrivateKey key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);

        // 每段密文长度等于模长（字节）
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        while (offset < encryptedData.length) {
            int len = Math.min(blockSize, encryptedData.length - offset);
            // doFinal resets the cipher after each call, so the same instance serves every block.
            out.write(cipher.doFinal(encryptedData, offset, len));
            offset += len;
        }
        return out.toByteArray();
    }
}
