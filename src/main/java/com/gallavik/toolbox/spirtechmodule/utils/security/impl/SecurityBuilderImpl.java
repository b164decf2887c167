/*
 * Carries every parameter EncryptionHandlerImpl needs, from the cipher transformation and
 * key-derivation settings to the charset and Base64 flags. Each getter falls back to a static
 * default when its field is unset: null or empty for strings, null for arrays, and zero or
 * negative for numbers. The one-argument constructor leaves every field but the key unset, so that
 * instance runs entirely on defaults. The full constructor can still fall back field by field for
 * any argument it receives unset.
 */
package com.gallavik.toolbox.spirtechmodule.utils.security.impl;

import android.util.Base64;

import com.gallavik.toolbox.spirtechmodule.utils.security.model.SecurityBuilder;

import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

/**
 * Esta classe é necessária para auxilar o {@link EncryptionHandler} com todos os parametros de criptografia. Note que alguns valores são internos e vem com valores padrões, porém estes p
 * odem ser alterados de acordo com o construtor que você estiver utilizando. Leia mais na javadoc do construtor.
 */
public class SecurityBuilderImpl implements SecurityBuilder {

    /**
     * Both defaults are 16-byte arrays shared by every instance; 16 bytes matches the AES block
     * size that the default CBC transformation needs for its IV.
     */
    private static byte[] DEFAULT_IV = new byte[16];
    private static byte[] DEFAULT_SALT = new byte[16];
    private static String DEFAULT_CHARSETNAME = "UTF8";
    private static String DEFAULT_SECURE_RANDOM_ALGO = "SHA1PRNG";
    private static String DEFAULT_DIGEST_ALGORITHM = "SHA1";
    private static IvParameterSpec DEFAULT_IV_PARAM_SPEC = new IvParameterSpec(DEFAULT_IV);
    private static int DEFAULT_KEY_LTH = 128;
    private static int DEFAULT_ITERATION_COUNT = 1;
    private static int DEFAULT_BASE64_MODE = Base64.DEFAULT;
    private static String DEFAULT_KEY_ALGORITHM = "AES";
    private static String DEFAULT_SECRET_KEY_TYPE = "PBKDF2WithHmacSHA1";
    private static String DEFAULT_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * Zero and null mean unset here; the getters resolve them on each call rather than the
     * constructors doing it.
     */
    private int mKeyLength, mIterationCount, mBase64Mode;
    private String mKey, mSecureRandomAlgorithm, mDigestAlgorithm,
            mCharsetName, mAlgorithm, mKeyAlgorithm, mSecretKeyType;
    private byte[] mIv, mSalt;

    /**
     * Ao utilizar o construtor básico, todos os parametros privados( com algumas exceções, como {@code mKey}) serão substituídos pelos padrões pré-definidos!
     * <p><strong>Valores padrões:</strong></p><ul>
     * <li><strong>Inicialization Vector(IV):</strong> todos os bytes são 0</li>
     * <li><strong>Salt:</strong> todos os bytes são 0</li>
     * <li><strong>Charserset name:</strong> UTF8</li>
     * <li><strong>Secure random algorithm:</strong> SHA1PRNG</li>
     * <li><strong>Digest algorithm:</strong> SHA1</li>
     * <li><strong>Key length:</strong> 128</li>
     * <li><strong>Iteration count:</strong> 1</li>
     * <li><strong>Base64 mode:</strong> Base64.DEFAULT</li>
     * <li><strong>Key Algorithm:</strong> AES</li>
     * <li><strong>SecretKey type:</strong> PBKDF2WithHmacSHA1</li>
     * <li><strong>Algorithm:</strong> AES/CBC/PKCS7Padding</li></ul>
     *
     * @param key
     */
    public SecurityBuilderImpl(String key) {
        // Only the key is stored; every other field stays at zero or null, so each getter returns
        // its default.
        this.mKey = key;
    }

    /**
     * <strong>Important:</strong>{@code key} não passa pela hash antes de ser utilizada. O layer de criptografia fará isso para você!<br> <br> Aqui é onde a mágica acontece. Note que para criptografar(encryption) é
     * necessário ter a {@code key} e para descriptografar, seja obviamente igual a key utilizada na criptografia.
     *
     * @param iv            Initialization Vector
     * @param keyLength     Key length
     * @param base64Mode    Base64 mode
     * @param iterationCount Iteration count
     * @param salt          Salt
     * @param key           Key
     * @param algorithm     Algorithm
     * @param keyAlgorithm  Key algorithm
     * @param charsetName   Charset name
     * @param secretKeyType Secret key type
     * @param digestAlgorithm Digest algorithm
     * @param secureRandomAlgorithm Secure random algorithm
     */
    public SecurityBuilderImpl(byte[] iv, int keyLength, int base64Mode,
                               int iterationCount, byte[] salt, String key,
                               String algorithm, String keyAlgorithm,
                               String charsetName, String secretKeyType,
                               String digestAlgorithm,
                               String secureRandomAlgorithm) {
        // Arguments are stored as given with no validation, and arrays are kept by reference, so
        // later changes by the caller alter the IV and salt in use.
        this.mIv = iv;
        this.mKeyLength = keyLength;
        this.mBase64Mode = base64Mode;
        this.mIterationCount = iterationCount;
        this.mSalt = salt;
        this.mKey = key;
        this.mAlgorithm = algorithm;
        this.mKeyAlgorithm = keyAlgorithm;
        this.mCharsetName = charsetName;
        this.mSecretKeyType = secretKeyType;
        this.mDigestAlgorithm = digestAlgorithm;
        this.mSecureRandomAlgorithm = secureRandomAlgorithm;
    }

    @Override
    public String getAlgorithm() {
        // The only getter that writes its default back into the field, so later calls return the
        // stored value.
        if (mAlgorithm == null || mAlgorithm.isEmpty())
            mAlgorithm = DEFAULT_ALGORITHM;

        return mAlgorithm;
    }

    @Override
    public int getBase64Mode() {
        // Base64.DEFAULT is 0, so a zero mode gives the same result either way and only a negative
        // mode is actually replaced. Positive flags such as NO_WRAP pass through unchanged.
        return mBase64Mode <= 0 ? DEFAULT_BASE64_MODE : mBase64Mode;
    }

    @Override
    public String getCharsetName() {
        return mCharsetName == null || mCharsetName.isEmpty() ? DEFAULT_CHARSETNAME : mCharsetName;
    }

    @Override
    public String getDigestAlgorithm() {
        return mDigestAlgorithm == null || mDigestAlgorithm.isEmpty() ? DEFAULT_DIGEST_ALGORITHM : mDigestAlgorithm;
    }

    @Override
    public int getIterationCount() {
        // An iteration count of 0 or -5 becomes 1; any positive count is kept.
        return mIterationCount <= 0 ? DEFAULT_ITERATION_COUNT : mIterationCount;
    }

    @Override
    public byte[] getIv() {
        return mIv == null ? DEFAULT_IV : mIv;
    }

    @Override
    public IvParameterSpec getIvParameterSpec() {
        // Builds a new spec on every call, wrapping the current IV array.
        return mIv == null ? new IvParameterSpec(DEFAULT_IV)
                : new IvParameterSpec(mIv);
    }

    @Override
    public String getKey() {
        // No default: unlike the other getters, a null key is returned as is, and hashTheKey's
        // trim then fails on it.
        return mKey;
    }

    @Override
    public String getKeyAlgorithm() {
        return mKeyAlgorithm == null || mKeyAlgorithm.isEmpty() ?
                DEFAULT_KEY_ALGORITHM
                : mKeyAlgorithm;
    }

    @Override
    public int getKeyLength() {
        // The length is in bits; the default 128 yields a 16-byte key from PBEKeySpec.
        return mKeyLength <= 0 ? DEFAULT_KEY_LTH : mKeyLength;
    }

    @Override
    public byte[] getSalt() {
        return mSalt == null ? DEFAULT_SALT : mSalt;
    }

    @Override
    public String getSecretKeyType() {
        return mSecretKeyType == null || mSecretKeyType.isEmpty() ?
                DEFAULT_SECRET_KEY_TYPE
                : mSecretKeyType;
    }

    @Override
    public SecureRandom getSecureRandom() {
        try {
            // Builds a new SecureRandom on every call and returns null when the algorithm is
            // unavailable instead of throwing.
            return mSecureRandomAlgorithm == null || mSecureRandomAlgorithm.isEmpty() ?
                    SecureRandom.getInstance(DEFAULT_SECURE_RANDOM_ALGO)
                    : SecureRandom.getInstance(mSecureRandomAlgorithm);

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getSecureRandomAlgorithm() {
        // Reports the algorithm name that getSecureRandom resolves, without creating an instance.
        return mSecureRandomAlgorithm == null || mSecureRandomAlgorithm.isEmpty() ?
                DEFAULT_SECURE_RANDOM_ALGO
                : mSecureRandomAlgorithm;
    }
}
