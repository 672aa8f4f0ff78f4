/*
 * Abstract fluent builder that collects a public key, a private key and algorithm parameters, then
 * leaves it to a subclass's build to produce a T from them. Keys come in through the setters or
 * from the Android Keystore by alias. Every setter returns this, so calls chain before the final
 * build. The three public fields are the only state, and they can also be written directly.
 */
package app.keystore;

import crypto.CryptoException;
import crypto.KeyStoreAccessException;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyStoreKeyConfig<T> {

    /**
     * Provider name passed to KeyStore.getInstance; it selects the Android Keystore.
     */
    private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

    public PublicKey publicKey;
    public PrivateKey privateKey;
    public AlgorithmParameterSpec parameterSpec;

    /**
     * Sorts the key into the private or public field by its runtime type. A key that is neither,
     * or null, leaves both fields unchanged.
     */
    public KeyStoreKeyConfig<T> setKey(Key key) {
        if (key instanceof PrivateKey) {
            privateKey = (PrivateKey) key;
        } else if (key instanceof PublicKey) {
            publicKey = (PublicKey) key;
        }
        return this;
    }

    /**
     * Reads the private key stored under alias and takes the public key from that alias's
     * certificate. A result that is not a PrivateKey, including the null that getKey returns for
     * an unknown alias, is reported as KeyStoreAccessException. The checked keystore errors listed
     * in the catch are wrapped in the same exception, with their message appended.
     */
    public KeyStoreKeyConfig<T> loadKeyByAlias(String alias) throws KeyStoreAccessException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
            // A KeyStore must be loaded before getKey; the Android Keystore takes a null parameter
            // here because it is not read from a stream.
            keyStore.load(null);

            Key key = keyStore.getKey(alias, null);
            if (key instanceof PrivateKey) {
                privateKey = (PrivateKey) key;
                publicKey = keyStore.getCertificate(alias).getPublicKey();
            } else {
                throw new KeyStoreAccessException("bad private key type");
            }
            return this;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableKeyException e) {
            throw new KeyStoreAccessException("keystore get key with alias failed, " + e.getMessage());
        }
    }

    public KeyStoreKeyConfig<T> setParameterSpec(AlgorithmParameterSpec parameterSpec) {
        this.parameterSpec = parameterSpec;
        return this;
    }

    public KeyStoreKeyConfig<T> setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public KeyStoreKeyConfig<T> setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    /**
     * Subclasses build the product from publicKey, privateKey and parameterSpec as set so far.
     */
    public abstract T build() throws CryptoException;
}
