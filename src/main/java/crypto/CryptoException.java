/*
 * Checked base exception carrying only a message, with no cause.
 */
package crypto;

/** A failure to build or load a key (app.keystore.KeyStoreKeyConfig). */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
