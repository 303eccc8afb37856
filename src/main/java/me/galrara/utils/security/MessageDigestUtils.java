/*
 * Computes MD5 digests of a string or of a file's contents and renders them as 32-character
 * lowercase hex strings. Both paths feed bytes into a MessageDigest and pass the result to format.
 * The string variant hashes the bytes of the platform default charset. The file variant streams
 * the file in 8 KB chunks and closes the stream in the finally block. Failures are logged or
 * printed and give null rather than an exception.
 */
package me.galrara.utils.security;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
  
  private static final String TAG = "MessageDigestUtils";
  
  public static final String ALGORITHM_MD5 = "MD5";
  
  public static String md5(String input) {
    String formatted = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_MD5);
      // getBytes() uses the default charset, so the same text can hash differently where that
      // charset differs. A null input throws NullPointerException, which is not caught here.
      messageDigest.update(input.getBytes());
      formatted = format(messageDigest.digest());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return formatted;
  }

  public static String md5(File file) {
    FileInputStream fis = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_MD5);
      fis = new FileInputStream(file);
      byte[] buf = new byte[8192];
      int len;

      // read returns -1 at end of file, so the loop also ends there. Each chunk is hashed only up
      // to len, so stale bytes left in buf are never included.
      while ((len = fis.read(buf)) > 0) {
        messageDigest.update(buf, 0, len);
      }

      return format(messageDigest.digest());

    } catch (NoSuchAlgorithmException exception) {
      Log.e(TAG, "Exception while getting digest", exception);
    } catch (FileNotFoundException exception) {
      Log.e(TAG, "Exception while getting FileInputStream", exception);
    } catch (IOException e) {
      // Read failures are logged; null is returned below
      Log.e(TAG, "Exception while reading file for MD5", e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e(TAG, "Exception on closing MD5 input stream", e);
        }
      }
    }

    return null;
  }

  private static String format(byte[] bytes) {
    // Signum 1 reads the digest as a non-negative number. toString(16) drops leading zeros, so a
    // digest starting with byte 0x0a gives 31 hex digits; %32s pads it with spaces, which become
    // '0'.
    BigInteger bi = new BigInteger(1, bytes);
    String formatted = String.format("%32s", bi.toString(16)).replace(' ', '0')
        .toLowerCase();
    return formatted;
  }
}
