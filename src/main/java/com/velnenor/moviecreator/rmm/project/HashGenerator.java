package com.velnenor.moviecreator.rmm.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.util.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Internal hash generator class.
 *
 */
class HashGenerator {
    /**
     * Generate MD5 hash. Note that this only takes first 1MB of data for blazingly-fast hash calculation.
     *
     * @param context Context to access storage
     * @param uri URI for target file
     * @return MD5 hash value as a hex string, or null if uri is null or empty.
     */
    static String generateMd5(Context context, String uri) {
        // A null or empty URI returns null. A read failure returns "" instead.
        if (uri != null && !uri.isEmpty()){
            StringBuilder hash = new StringBuilder();
            InputStream is = null;
            DigestInputStream digestInputStream = null;

            try {
                is = context.getContentResolver().openInputStream(Uri.parse(uri));
                MessageDigest md = MessageDigest.getInstance("MD5");
                digestInputStream = new DigestInputStream(is, md);
                int streamReadLength = 0;
                int totalReadLength = 0;
                byte[] buffer = new byte[1024];
                // Stops at end of stream or once at least 1 MB has been read, which takes up to
                // 1024 reads of the 1024-byte buffer. Bytes beyond that are not hashed.
                while (streamReadLength != -1 && 1024 * 1024 > totalReadLength) {
                    streamReadLength = digestInputStream.read(buffer);
                    totalReadLength += streamReadLength;
                }
                // The 16 digest bytes become 32 lowercase hex characters.
                byte[] result = md.digest();
                for (byte b : result) {
                    hash.append(String.format("%02x", b & 0xFF));
                }
            } catch (NoSuchAlgorithmException | IOException e) {
                // The builder is still empty when this is reached, so failures yield "".
                Dog.e(" PRJ", e);
            } finally {
                Closeables.close(" PRJ", is);
                Closeables.close(" PRJ", digestInputStream);
            }
            return hash.toString();
        }
        return null;
    }
}
