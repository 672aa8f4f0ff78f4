/*
 * Holds public static constants: key sizes in bits from 32 to 4096, a 12-byte IV length, the
 * AndroidKeyStore provider name, and two further integer codes.
 */
package app.crypto;

public class CryptoConstants {
    public static final int KEY_BITS_256_ALT = 256;
    public static final int PADDING_MODE_3 = 3;
    public static final String PROVIDER_NAME = "AndroidKeyStore";
    public static final int KEY_BITS_2048 = 2048;
    public static final int KEY_BITS_3072 = 3072;
    public static final int KEY_BITS_4096 = 4096;
    public static final int IV_BYTES_12 = 12;
    public static final int MODE_47 = 47;
    public static final int KEY_BITS_256 = 256;
    public static final int KEY_BITS_192 = 192;
    public static final int KEY_BITS_128 = 128;
    public static final int KEY_BITS_32 = 32;
}
