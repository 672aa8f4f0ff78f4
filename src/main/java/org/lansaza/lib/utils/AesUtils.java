/*
 * Decrypts Base64 text with AES and returns the plaintext as trimmed text. It is a single
 * stateless static method.
 */
package org.lansaza.lib.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String ALGORITHM = "AES";

    private AesUtils() {
        // No-op constructor for class with static utility methods only.
    }

    public static String decryptAes(String encrypted, String symmetricKey) throws GeneralSecurityException {
        byte[] enc = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
        // The key's bytes, taken in the default charset, must number 16, 24 or 32. With NoPadding,
        // the decoded input must be a whole number of 16-byte blocks; otherwise init or doFinal
        // throws.
        Key key = new SecretKeySpec(symmetricKey.getBytes(), ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] dec = cipher.doFinal(enc);
        // trim drops leading and trailing characters at or below space, such as zero bytes that
        // fill out the last block.
        return new String(dec).trim();
    }

}
