package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypts and decrypts data with a javax.crypto cipher keyed from a raw key string.
 * Byte data is returned as raw cipher bytes; String data is returned as text, base64 encoded
 * by default, or hex encoded after setHexEncoding(true).
 */
public class DataCipher {

    // algorithms the JDK lacks, such as SKIPJACK, come from BouncyCastle's provider
    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private boolean base64Encoding = true;
    private boolean hexEncoding = false;

    /**
     * Constructs a DataCipher.
     * @param rawkey - key text; its bytes are the key
     * @param algorithm - cipher algorithm, e.g. "Blowfish"
     * @param mode - name of cipher mode (or null for the provider default)
     * @param padding - name of padding scheme (or null for the provider default)
     * @exception fpException if the cipher cannot be set up
     */
    public DataCipher(String rawkey, String algorithm, String mode, String padding) throws fpException {
        String transformation = algorithm;
        // Mode and padding are used only as a pair; if either is null, only the algorithm name is
        // passed and the provider picks both.
        if (mode != null && padding != null) {
            transformation = algorithm + "/" + mode + "/" + padding;
        }
        // The key bytes come from the platform default charset, so a non-ASCII key may give a
        // different key on another platform.
        SecretKeySpec key = new SecretKeySpec(rawkey.getBytes(), algorithm);
        try {
            encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher = Cipher.getInstance(transformation);
            // A null IV means the mode needs none, such as ECB, so decryption is set up from the
            // key alone.
            if (encryptCipher.getIV() == null) {
                decryptCipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                // a mode with an IV: both ciphers take one fixed IV, so text stored by one
                // instance decrypts in another
                IvParameterSpec iv = new IvParameterSpec(new byte[encryptCipher.getIV().length]);
                // Re-initialising replaces the random IV picked by the first init, so
                // encryptCipher and decryptCipher share one IV and every call yields the same
                // cipher text for the same input.
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
                decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
            }
        } catch (GeneralSecurityException e) {
            throw new fpException(this, "DataCipher", transformation + " " + e.toString());
        }
    }
    /**
     * sets whether the cipher text of String data is base64 encoded.
     * Turning it on turns hex encoding off.
     * @param val value to set
     */
    public void setBase64Encoding(boolean val) {
        base64Encoding = val;
        // Only turning a flag on clears the other, so hex and base64 are never both on. Text must
        // be decoded with the same setting used to encode it.
        if (val) {
            hexEncoding = false;
        }
    }
    /**
     * sets whether the cipher text of String data is hex encoded.
     * Turning it on turns base64 encoding off.
     * With neither encoding each cipher byte becomes one character (ISO-8859-1).
     * @param val value to set
     */
    public void setHexEncoding(boolean val) {
        hexEncoding = val;
        if (val) {
            base64Encoding = false;
        }
    }
    /**
     * Encrypts bytes.
     * @param data plain bytes
     * @return cipher bytes
     * @exception GeneralSecurityException if the cipher fails
     */
    public synchronized byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return encryptCipher.doFinal(data);
    }
    /**
     * Decrypts bytes.
     * @param data cipher bytes
     * @return plain bytes
     * @exception GeneralSecurityException if the cipher fails (wrong key, corrupt data)
     */
    public synchronized byte[] decrypt(byte[] data) throws GeneralSecurityException {
        return decryptCipher.doFinal(data);
    }
    /**
     * Encrypts a String (UTF-8) and encodes the cipher bytes as text.
     * @param data plain text
     * @return encoded cipher text
     * @exception GeneralSecurityException if the cipher fails
     */
    public String encrypt(String data) throws GeneralSecurityException {
        return encode(encrypt(data.getBytes(StandardCharsets.UTF_8)));
    }
    /**
     * Decodes cipher text and decrypts it back to a String (UTF-8).
     * @param data encoded cipher text
     * @return plain text
     * @exception GeneralSecurityException if the cipher fails
     */
    public String decrypt(String data) throws GeneralSecurityException {
        return new String(decrypt(decode(data)), StandardCharsets.UTF_8);
    }

    private String encode(byte[] data) {
        if (hexEncoding) {
            StringBuffer sb = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                // The mask drops sign extension: byte 0xA7 (-89) gives "a7".
                sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16));
                sb.append(Character.forDigit(data[i] & 0x0F, 16));
            }
            return sb.toString();
        }
        if (base64Encoding) {
            return Base64.getEncoder().encodeToString(data);
        }
        // ISO-8859-1 maps each byte 0-255 to one character and back, so decode reverses it
        // exactly.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private byte[] decode(String data) {
        if (hexEncoding) {
            // With an odd length, the last character is ignored.
            byte[] ba = new byte[data.length() / 2];
            for (int i = 0; i < ba.length; i++) {
                ba[i] = (byte) ((Character.digit(data.charAt(i * 2), 16) << 4) + Character.digit(data.charAt(i * 2 + 1), 16));
            }
            return ba;
        }
        if (base64Encoding) {
            return Base64.getDecoder().decode(data);
        }
        return data.getBytes(StandardCharsets.ISO_8859_1);
    }
}
