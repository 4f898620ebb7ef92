package org.jalrenor.mc.common.security;

import lombok.experimental.UtilityClass;

import org.jalrenor.security.crypto.EncryptionWrapper;

/**
 * Encrypts and decrypts single values with the master key wrapper. A null wrapper, meaning no
 * master key is configured, passes values through unchanged.
 */
@UtilityClass
public class CryptoHelperAes {

    /**
     * An already encrypted value is returned as it is, so encrypting twice changes nothing.
     */
    public static String encryptIfNeeded(EncryptionWrapper encryptionWrapper, String value) {
        if (encryptionWrapper == null || encryptionWrapper.isEncrypted(value)) {
            return value;
        }
        return encryptionWrapper.encrypt(value);
    }

    /**
     * Only an encrypted value is decrypted; a plain one is returned as it is.
     */
    public static String decryptIfNeeded(EncryptionWrapper encryptionWrapper, String value) {
        if (encryptionWrapper == null || !encryptionWrapper.isEncrypted(value)) {
            return value;
        }
        return encryptionWrapper.decrypt(value);
    }
}
