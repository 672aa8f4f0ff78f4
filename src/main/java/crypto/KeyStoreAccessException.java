/*
 * A CryptoException subtype, so catching CryptoException also catches it; it carries a message
 * only.
 */
package crypto;

/** The Android key store could not give the key under an alias. */
public class KeyStoreAccessException extends CryptoException {
    public KeyStoreAccessException(String message) {
        super(message);
    }
}
