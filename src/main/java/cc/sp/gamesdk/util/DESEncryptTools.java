/*
 * Encrypts and decrypts byte arrays with DES in CFB mode, building the SecretKey from the raw key
 * bytes through DESKeySpec. encrypt lets the cipher pick a random IV and returns IV plus
 * ciphertext as one array. decrypt expects exactly that layout and takes the first 8 bytes as the
 * IV. Both return null after printing the stack trace on any failure, so callers must null-check.
 */
package cc.sp.gamesdk.util;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESEncryptTools {

    private static final String ALGORITHM = "DES";

    private static final String TRANSFORMATION = "DES/CFB/PKCS5Padding";

    /**
     * DESKeySpec reads the first 8 key bytes; a key shorter than 8 bytes throws inside the try, so
     * the method returns null. The output length is 8 plus the ciphertext length.
     */
    public static byte[] encrypt(byte[] src, byte[] key) {
        byte[] result = null;
        try {
            // 1. 获取密码器对象
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            // 2. 获取秘钥工厂对象
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);

            // 3. 获取秘钥的规则对象
            KeySpec keySpec = new DESKeySpec(key);

            // 4. 根据规则对象，获取秘钥
            SecretKey secretKey = factory.generateSecret(keySpec);

            // 5. 根据密码器对象对数据进行加密
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());

            // 6. 返回加密后的数据: 随机IV(8字节)在前, 密文在后, 解密时取回IV
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(src);
            // copyOf creates the combined array with the IV already at the front, and arraycopy
            // then fills the rest with ciphertext.
            result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both sides must use the same 8-byte key. Input shorter than 8 bytes, a wrong key or bad
     * padding all end in the catch and give null.
     */
    public static byte[] decrypt(byte[] encryptByte, byte[] key) {
        byte[] result = null;
        try {
            // 1. 获取密码器对象
            Cipher deCipher = Cipher.getInstance(TRANSFORMATION);

            // 2. 获取秘钥工厂对象
            SecretKeyFactory deSecretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);

            // 3. 获取秘钥的规则对象
            KeySpec deKeySpec = new DESKeySpec(key);

            // 4. 根据规则对象，获取秘钥
            SecretKey deSecretKey = deSecretKeyFactory.generateSecret(deKeySpec);

            // 5. 根据密码器对象对数据进行解密, IV取自密文前8字节
            deCipher.init(Cipher.DECRYPT_MODE, deSecretKey, new IvParameterSpec(encryptByte, 0, 8));

            // 6. 返回解密后的数据
            result = deCipher.doFinal(encryptByte, 8, encryptByte.length - 8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
