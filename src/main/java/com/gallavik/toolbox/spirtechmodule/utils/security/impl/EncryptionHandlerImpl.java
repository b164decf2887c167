/*
 * Turns text into single-line Base64 ciphertext and back, using settings taken from a
 * SecurityBuilder. initialize must run first; until then encrypt and decrypt return null. Each
 * call derives the key anew: hashTheKey digests the builder's key, and getSecretKey stretches that
 * digest into a SecretKey. Failures are logged through D.x and returned as null.
 */
package com.gallavik.toolbox.spirtechmodule.utils.security.impl;

import android.util.Base64;

import com.gallavik.toolbox.spirtechmodule.utils.D;
import com.gallavik.toolbox.spirtechmodule.utils.security.factory.SecurityBuilderFactory;
import com.gallavik.toolbox.spirtechmodule.utils.security.model.SecurityBuilder;
import com.gallavik.toolbox.spirtechmodule.utils.security.provider.EncryptionHandler;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Criptografe os dados e realize a descriptografia dos dados.
 */
public class EncryptionHandlerImpl implements EncryptionHandler {

    /**
     * Replaced as a whole by each initialize call.
     */
    private SecurityBuilder mBuilder;

    /**
     * Stretches the hashed key with the builder's salt, iteration count and bit length, then
     * rewraps the raw bytes under the key algorithm name; the 128-bit default gives a 16-byte AES
     * key.
     */
    private SecretKey getSecretKey(char[] hashedKey) {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(mBuilder.getSecretKeyType());

            final PBEKeySpec spec = new PBEKeySpec(hashedKey,
                    mBuilder.getSalt(),
                    mBuilder.getIterationCount(),
                    mBuilder.getKeyLength());

            byte[] raw = factory.generateSecret(spec).getEncoded();

            return new SecretKeySpec(raw, mBuilder.getKeyAlgorithm());
        } catch (Exception e) {
            D.x("getSecretKey", EncryptionHandlerImpl.class, e);
        }

        return null;
    }

    private char[] hashTheKey(String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(mBuilder.getDigestAlgorithm());
            // Because of the trim, keys that differ only in leading or trailing whitespace derive
            // the same secret.
            digest.update(key.trim().getBytes(mBuilder.getCharsetName()));

            // Base64.DEFAULT is used here whatever the builder's mode is, and it appends a newline
            // that becomes part of the password: a 20-byte SHA1 digest yields 28 characters plus
            // one newline. Changing this encoding changes the derived key and leaves old
            // ciphertext undecryptable.
            return Base64.encodeToString(digest.digest(), Base64.DEFAULT).toCharArray();
        } catch (Exception e) {
            D.x("hashTheKey", EncryptionHandlerImpl.class, e);
        }

        return null;
    }

    @Override
    public String decrypt(String encryptedText) {
        if (encryptedText == null || encryptedText.isEmpty() || mBuilder == null)
            return null;

        // This decode sits outside the try, so malformed Base64 throws to the caller instead of
        // returning null.
        byte[] encryptedTextBytes = Base64.decode(encryptedText, mBuilder.getBase64Mode());
        SecretKey secretKey = getSecretKey(hashTheKey(mBuilder.getKey()));

        Cipher cipher;

        try {
            cipher = Cipher.getInstance(mBuilder.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, secretKey,
                    mBuilder.getIvParameterSpec(),
                    mBuilder.getSecureRandom());

            return new String(cipher.doFinal(encryptedTextBytes), mBuilder.getCharsetName());

        } catch (Exception e) {
            D.x("decrypt", EncryptionHandlerImpl.class, e);

            return null;
        }
    }

    @Override
    public String encrypt(String plainText) {
        if (plainText == null || plainText.isEmpty() || mBuilder == null)
            return null;

        SecretKey secretKey = getSecretKey(hashTheKey(mBuilder.getKey()));

        byte[] plainTextBytes;
        Cipher cipher;

        try {
            plainTextBytes = plainText.getBytes(mBuilder.getCharsetName());
            cipher = Cipher.getInstance(mBuilder.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,
                    mBuilder.getIvParameterSpec(),
                    mBuilder.getSecureRandom());

            byte[] encryptedBytes = cipher.doFinal(plainTextBytes);

            // Strips the newlines added by the Base64 flags; decrypt decodes the one-line form
            // without needing them.
            return Base64.encodeToString(encryptedBytes, mBuilder.getBase64Mode()).replaceAll("\n", "");

        } catch (Exception e) {
            D.x("encrypt", EncryptionHandlerImpl.class, e);

            return null;
        }
    }

    @Override
    public EncryptionHandler initialize(String key) {
        mBuilder = SecurityBuilderFactory.create(key);

        return this;
    }
}
