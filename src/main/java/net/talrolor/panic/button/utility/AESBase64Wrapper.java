/*
 * Converts between request JSON and the server's token string. encryptAndEncode draws a fresh
 * 16-byte IV, encrypts the UTF-8 text, and returns Base64 of the IV followed by the cipher text.
 * decodeAndDecrypt reverses this, splitting the first 16 decoded bytes off as the IV.
 */
package net.talrolor.panic.button.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "token" encoding shared with the alert server: AES-128/CBC/PKCS5 under the shared key, a
 * random IV in front of the cipher text, and the whole Base64-encoded without line breaks.
 */
public class AESBase64Wrapper {

    private static final byte[] KEY = "One2ManyPanicKey".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public String encryptAndEncode(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes identical plaintexts give different tokens.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: a 20-byte plaintext pads to 32 cipher bytes, giving a 48-byte message and a
            // 64-character Base64 token.
            byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(message, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decodeAndDecrypt(String encoded) throws Exception {
        // Trimming strips whitespace around the reply. A decoded message under 16 bytes makes the
        // IV spec throw, and corrupt data fails in doFinal; both surface as exceptions to the
        // caller.
        byte[] message = Base64.decode(encoded.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(message, 0, IV_LENGTH));
        return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
