package com.gallavik.toolbox.spirtechmodule.utils.security.provider;

/**
 * Encrypts and decrypts text with the key it was initialized with.
 */
public interface EncryptionHandler {

    String decrypt(String encryptedText);

    String encrypt(String plainText);

    EncryptionHandler initialize(String key);
}
