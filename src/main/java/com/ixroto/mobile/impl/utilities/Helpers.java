package com.ixroto.mobile.impl.utilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Class including various static helper functions.
 * 
 * 
 */
public class Helpers {

    /**
     * This method will open stream to the file and calculate its MD5.
     *
     * @param filePath  the path including his name.
     * @return the calculated MD5 of the file, or null on failure.
     */
    public static String calculateMD5Hash(String filePath) {
        InputStream fileStream = null;
        String md5hash = null;

        try {
            int numberOfBytesRead = 0;
            fileStream = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            // read returns -1 at end of file. Reads of 0 bytes are skipped and the loop continues.
            while (numberOfBytesRead != -1) {
                numberOfBytesRead = fileStream.read(bytes);
                if (numberOfBytesRead > 0)
                    md5Digest.update(bytes, 0, numberOfBytesRead);
            }
            // Convert the hash byte to hex format
            md5hash = convertHashToString(md5Digest.digest());
        } catch (Exception e) {
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                }
            }
        }
        // Any failure, such as a missing file or a read error, leaves md5hash null, which is what
        // gets returned.
        return md5hash;
    }

    /**
     * Convert the MD5 hash to string.
     *
     * @param md5Bytes the calculated MD5 hash in bytes
     * @return MD5 hash in String.
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
            // 0x0A gives 266, then "10a", then "0a". The result is 32 characters, uppercased.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }
}
