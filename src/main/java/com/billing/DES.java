/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding. Ciphertext is carried as
 * an uppercase hex string, and both methods wrap any failure in a new Exception.
 */
package com.billing;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {
 
 public static String encrypt(String msg, String enc_key) throws Exception {
  try {
   byte[] inputByteArray = msg.getBytes("UTF-8");
   // The key string is both the DES key and, whole, the IV. DESKeySpec needs at least 8 bytes and
   // the CBC IV must be exactly 8, so the key must be exactly 8 ASCII characters.
   KeySpec ks = new DESKeySpec(enc_key.getBytes("US-ASCII"));
   SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(ks);
   IvParameterSpec iv = new IvParameterSpec(enc_key.getBytes("US-ASCII"));
   Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
   cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
   byte[] encryptBytes = cipher.doFinal(inputByteArray);
   StringBuffer sb = new StringBuffer();
   sb.setLength(0);
   for (byte by : encryptBytes) {
    // Masking with 0xFF stops sign extension, so byte -1 prints as "FF". Each byte becomes two hex
    // digits.
    sb.append(String.format("%02X", by & 0xFF));
   }
   return sb.toString();
  } catch (Exception ex) {
   ex.printStackTrace();
   throw new Exception("Unable to Encrypt", ex);
  }
 }
 
 public static String decrypt(String msg, String enc_key) throws Exception {
  try {
   int len = msg.length() / 2;
   byte[] inputByteArray = new byte[len];
   // Parses two hex digits per byte, so "0AFF" gives {10, -1}. An odd final character is ignored.
   for (int x = 0; x < msg.length() / 2; x++) {
    int i = Integer.parseInt(msg.substring(x * 2, x * 2 + 2), 16);
    inputByteArray[x] = (byte) i;
   }
   KeySpec ks = new DESKeySpec(enc_key.getBytes("US-ASCII"));
   SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(ks);
   IvParameterSpec iv = new IvParameterSpec(enc_key.getBytes("US-ASCII"));
   Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
   cipher.init(Cipher.DECRYPT_MODE, skey, iv);
   return new String(cipher.doFinal(inputByteArray), "UTF-8");
  } catch (Exception ex) {
   ex.printStackTrace();
   throw new Exception("Unable to Decrypt", ex);
  }
 }
}
