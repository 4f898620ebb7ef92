package org.jalrenor.security.crypto;

import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's encryption library, with only the members that this module calls.
 */
public final class EncryptionWrapperFactory {

    private EncryptionWrapperFactory() {
    }

    /**
     * The key is a hex string of 16, 24 or 32 bytes.
     */
    public static EncryptionWrapper aesKeyWrapperFromString(String hexKey) {
        return new EncryptionWrapper(new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES"));
    }
}
