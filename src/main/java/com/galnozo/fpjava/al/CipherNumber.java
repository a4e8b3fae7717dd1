package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

/**
 * fnumber subclass that adds a de/encryption capability.
 * This only affects the storage format.
 */
public class CipherNumber extends fnumber {

    private DataCipher dataCipher;
    /**
     * Constructs a CipherNumber.
     * @param intdig - dimension of the integer part
     * @param decdig - dimension of the fractional part
     * @param name - name of this CipherNumber
     * @param desc - description of this CipherNumber
     * @param rawkey - key to use for this format (or null)
     * @param algorithm - algorithm for this format (or null)
     * @exception fpException if a fp exception occurs
     */
    public CipherNumber(int intdig, int decdig, String name, String desc, String rawkey, String algorithm) throws fpException {
        this(intdig, decdig, name, desc, rawkey, algorithm, null, null);
    }
    /**
     * Constructs a CipherNumber.
     * @param intdig - dimension of the integer part
     * @param decdig - dimension of the fractional part
     * @param name - name of this CipherNumber
     * @param desc - description of this CipherNumber
     * @param rawkey - key to use for this format (or null)
     * @param algorithm - algorithm for this format (or null)
     * @param mode - name of cipher mode (or null for default)
     * @param padding - name of padding scheme (or null for default)
     * @exception fpException if a fp exception occurs
     */
    public CipherNumber(int intdig, int decdig, String name, String desc, String rawkey, String algorithm, String mode, String padding) throws fpException {
        super(intdig, decdig, name, desc);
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
     * Sets this CipherNumber's contents to the decrypted value of the inpt String.
     * @param inpt - value from this CipherNumber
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
            // Any cipher failure, including a bad key or corrupt data, is turned into an
            // fpException; the trace is also printed.
            e.printStackTrace();
            throw new fpException(this, "loadEncrypted", e.toString());
        }
    }
    /**
     * overrides the fnumber callback with an encrypted version,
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
        // rejected instead of being truncated, which would make it impossible to decrypt.
        if (sb.length() > info.getDataLength()) {
            throw new fpException(this, "toStringEncrypted()", "Cipher data exceeds data length, data length="+info.getDataLength()+", cipher length = "+sb.length());
        }
        // Shorter ciphertext is filled with blanks up to the field width; loadEncrypted strips
        // them again.
        while (sb.length() < info.getDataLength()) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
