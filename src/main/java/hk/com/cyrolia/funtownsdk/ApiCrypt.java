/*
 * Provides hashing and encryption helpers that return text: MD5 and SHA-256 digests as lowercase
 * hex, and AES/CBC encryption returned as Base64. The encryption zero-pads its key, IV and input
 * to the cipher block size before use. Every method catches its exceptions and returns an empty
 * string, so a caller cannot tell a failure apart from a real result except by checking for
 * emptiness.
 */
package hk.com.cyrolia.funtownsdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypt {

    /**
     * Lookup table that turns a 0–15 nibble into its lowercase hex character.
     */
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Hashes the UTF-8 bytes of s and returns 32 lowercase hex characters, or an empty string if
     * the algorithm or encoding is unavailable.
     */
    static String getMD5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(32);
            for(byte v : messageDigest){
                // The shift on a signed byte sign-extends, and the 0xf mask keeps only the high
                // nibble. For byte 0xAB, which is -85, the shift gives -6, and masking that gives
                // 10, which maps to 'a'. The low nibble, 11, maps to 'b'.
                int b = 0xf & (v >> 4);
                hexString.append(hexDigits[b]);
                b = 0xf & (v);
                hexString.append(hexDigits[b]);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    static String getSHA256(String message){
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            // The result is 64 hex characters. The initial capacity of 32 only sizes the builder,
            // which grows as needed.
            StringBuilder hexString = new StringBuilder(32);
            for(byte v : messageDigest){
                int b = 0xf & (v >> 4);
                hexString.append(hexDigits[b]);
                b = 0xf & (v);
                hexString.append(hexDigits[b]);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Zero-pads the bytes of rawKey up to a multiple of blockSize
    private static final byte[] convertToByteWithPadding(String rawKey, int blockSize)
    {
        // getBytes() uses the platform default charset, unlike the digests above, which use UTF-8
        // explicitly.
        byte[] byteNeedEncode = rawKey.getBytes();
        int length = byteNeedEncode.length;
        int modCount = length % blockSize;

        // Rounds up to the next multiple of blockSize and leaves the new bytes at zero. With 20
        // bytes and a block size of 16, modCount is 4 and the result has 32 bytes. Exactly 16
        // bytes stays at 16, and an empty string gives an empty array.
        byte[] paddingByte = new byte[modCount != 0 ? length + (blockSize - modCount) : length];
        System.arraycopy(byteNeedEncode, 0, paddingByte, 0, byteNeedEncode.length);
        return paddingByte;
    }

    static String encryptDataByAES128(String input, String key, String iv) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            // The padded key length selects the AES key size. Up to 16 bytes gives AES-128 and 17
            // to 32 bytes gives AES-256. A longer key pads to 48 bytes, init throws, and the
            // method returns an empty string.
            Key myKey = new SecretKeySpec(convertToByteWithPadding(key, blockSize), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, myKey, new IvParameterSpec(convertToByteWithPadding(iv, blockSize)));
            // NoPadding only accepts whole blocks, so the input is zero-padded first. The trailing
            // zero bytes become part of the plaintext that the receiver decrypts.
            byte[] result = cipher.doFinal(convertToByteWithPadding(input, blockSize));

            String base64Result = new String(Base64.encode(result, Base64.DEFAULT));
            // Base64.DEFAULT ends the output with a newline and breaks lines every 76 characters.
            // trim removes only the trailing newline, so inner line breaks remain for results
            // longer than 57 bytes.
            return base64Result.trim();

        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
