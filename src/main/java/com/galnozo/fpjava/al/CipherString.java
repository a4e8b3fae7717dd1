package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

/**
 * fstring subclass that adds a de/encryption capability.
 * This only affects the storage format.
 */
public class CipherString extends fstring {

    private DataCipher dataCipher;

    /**
     * Constructs a CipherString.
     * @param len - length of this CipherString
     * @param name - name of this CipherString
     * @param desc - description of this CipherString
     * @param rawkey - key to use for this format (or null)
     * @param algorithm - algorithm for this format (or null)
     * @exception fpException if a fp exception occurs
     */
    public CipherString(int len, String name, String desc, String rawkey, String algorithm) throws fpException {
        this(len, name, desc, rawkey, algorithm, null, null);
    }

    /**
     * Constructs a CipherString.
     * @param len - length of this CipherString
     * @param name - name of this CipherString
     * @param desc - description of this CipherString
     * @param rawkey - key to use for this format (or null)
     * @param algorithm - algorithm for this format (or null)
     * @param mode - name of cipher mode (or null for default)
     * @param padding - name of padding scheme (or null for default)
     * @exception fpException if a fp exception occurs
     */
    public CipherString(int len, String name, String desc, String rawkey, String algorithm, String mode, String padding) throws fpException {
        super(len, name, desc);
        dataCipher = new DataCipher(rawkey, algorithm, mode, padding);
        // Marking the field info as encrypted causes storage to use loadEncrypted and
        // toStringEncrypted instead of the plain forms.
        info.setEncrypted(true);
    }
    /**
     * sets whether the cipher data is base64 encoded.
     * @param val value to set
     */
    public void setBase64Encoding(boolean val) {
        dataCipher.setBase64Encoding(val);
    }
    /**
     * sets whether the cipher data is hex encoded.
     * @param val value to set
     */
    public void setHexEncoding(boolean val) {
        dataCipher.setHexEncoding(val);
    }
    /**
     * Sets this CipherString's contents to the decrypted value of the inpt String.
     * @param inpt - value from this CipherString
     * @return the result of loading the decrypted value
     * @exception fpException if a fp exception occurs
     */
    @Override
    public int loadEncrypted(String inpt) throws fpException {
        try {
            // Stored data is trimmed with chop before decrypting, undoing the blank padding that
            // toStringEncrypted adds.
            return super.load(dataCipher.decrypt(fpstringformat.chop(inpt)));
        } catch (Exception e) {
            e.printStackTrace();
            throw new fpException(this, "loadEncrypted", e.toString());
        }
    }
    /**
     * overrides the fstring callback with an encrypted version,
     * padded with blanks to the data length.
     * @return encrypted string
     * @exception fpException if a fp exception occurs.
     */
    @Override
    public String toStringEncrypted() throws fpException {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(dataCipher.encrypt(toString()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new fpException(this, "toStringEncrypted", e.toString());
        }
        // The stored record has a fixed width, so ciphertext longer than the data length is
        // rejected instead of being truncated; size the field for the encoded ciphertext, not the
        // plaintext.
        if (sb.length() > info.getDataLength()) {
            throw new fpException(this, "toStringEncrypted()", "Cipher data exceeds data length, data length=" + info.getDataLength() + ", cipher length = " + sb.length());
        }
        // Shorter ciphertext is filled with blanks up to the field width; loadEncrypted strips
        // them again.
        while (sb.length() < info.getDataLength()) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
