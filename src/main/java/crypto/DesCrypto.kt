/*
 * Encrypts text with DES under a key taken from a string, and reverses it: encrypt turns UTF-8
 * text into cipher bytes and then URL-safe Base64, and decrypt undoes those steps in reverse
 * order. Both methods build the key the same way and return null instead of throwing.
 */
package crypto

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import org.lansaza.lib.AppLog
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object DesCrypto {

    private val TAG = AppLog.tagFor(DesCrypto::class.java)

    private const val CHARSET_NAME = "UTF8"

    private const val ALGORITHM = "DES"

    /**
     * Decoding must use the same flags as encoding: output has no line breaks, and uses '-' and
     * '_' where standard Base64 uses '+' and '/'.
     */
    private const val BASE64_FLAGS = Base64.NO_WRAP or Base64.URL_SAFE

    @JvmStatic
    @SuppressLint("GetInstance")
    fun decrypt(key: String?, data: String?): String? {
        // A null key or null data skips all work. Any exception inside the try is logged and also
        // yields null, so callers cannot tell a failure from a null input.
        if (key != null && data != null) {
            try {
                val dataBytes = Base64.decode(data, BASE64_FLAGS)

                val encryptKey = key.toByteArray(Charset.forName(CHARSET_NAME))
                // DESKeySpec uses only the first 8 key bytes and throws for fewer. So the key
                // "abcdefghij" gives the same result as "abcdefgh", while "abc" ends in null.
                val desKeySpec = DESKeySpec(encryptKey)
                val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
                val key = keyFactory.generateSecret(desKeySpec)

                // With plain "DES", the provider picks the default mode and padding. Decryption
                // works because both methods request the same transformation.
                val decryptCipher = Cipher.getInstance(ALGORITHM)
                decryptCipher.init(Cipher.DECRYPT_MODE, key)
                val decryptedData = decryptCipher.doFinal(dataBytes)
                return String(decryptedData, Charset.forName(CHARSET_NAME))
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
        return null
    }

    @JvmStatic
    @SuppressLint("GetInstance")
    fun encrypt(key: String?, data: String?): String? {
        if (key != null && data != null) {
            try {
                val encryptKey = key.toByteArray(Charset.forName(CHARSET_NAME))
                val desKeySpec =  DESKeySpec(encryptKey)
                val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
                val key = keyFactory.generateSecret(desKeySpec)

                val dataBytes = data.toByteArray(Charset.forName(CHARSET_NAME))
                val cipher = Cipher.getInstance(ALGORITHM)
                cipher.init(Cipher.ENCRYPT_MODE, key)
                val encryptedData = cipher.doFinal(dataBytes)
                return Base64.encodeToString(encryptedData, BASE64_FLAGS)
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
        return null
    }
}
