/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, using a key given as a hex string, and
 * puts a fresh random IV in front of the ciphertext. Encrypt Base64-encodes the 16-byte IV, strips
 * its padding so it is exactly 22 characters, and appends the Base64 ciphertext. Decrypt splits
 * the input at character 22, restores the "==" padding and reverses the steps. Both print any
 * failure and rethrow it wrapped in a new Exception.
 */
package com.veltefen;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
  
	public static String Encrypt(String securitykey, String text_to_encrypt) throws Exception {
		try 
		{
		    // The hex key must decode to 16, 24 or 32 bytes (32, 48 or 64 hex digits), or
		    // cipher.init fails and the error surfaces as "Unable to Encrypt".
		    SecretKey secret = new SecretKeySpec(hexStringToBytes(securitykey), "AES");
		
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			byte[] bytesIV = new byte[16];
			random.nextBytes(bytesIV);
			String iv_encoded = android.util.Base64.encodeToString(bytesIV, android.util.Base64.DEFAULT);
			// 16 bytes give 24 Base64 characters ending in "==", and DEFAULT adds a line break;
			// the regex's $ matches before that final break, so dropping the '=' run and trimming
			// leaves the 22 characters Decrypt expects.
			iv_encoded = iv_encoded.replaceAll("[=]+$", "").trim();
			
		    IvParameterSpec ivspec = new IvParameterSpec(bytesIV);
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		    cipher.init(Cipher.ENCRYPT_MODE, secret, ivspec);
		    
		    String encrypted_encoded = android.util.Base64.encodeToString(cipher.doFinal(text_to_encrypt.getBytes("UTF-8")), android.util.Base64.DEFAULT);
		    
			return iv_encoded + encrypted_encoded;
		} 
		catch (Exception e) 
		{
			System.out.println(e.toString());
			throw new Exception("Unable to Encrypt", e);
		}
	}
	
	public static String Decrypt(String securitykey, String text_to_decrypt) throws Exception {
		try 
		{
		    SecretKey secret = new SecretKeySpec(hexStringToBytes(securitykey), "AES");
		    // the first 22 characters are the Base64 IV with its padding stripped
		    byte[] bytesIV = android.util.Base64.decode(text_to_decrypt.substring(0, 22) + "==", android.util.Base64.DEFAULT);
		    
		    IvParameterSpec ivspec = new IvParameterSpec(bytesIV);
		    // Everything after the 22-character IV is the Base64 ciphertext, line breaks included.
		    byte[] encryptedBytes = android.util.Base64.decode(text_to_decrypt.substring(22), android.util.Base64.DEFAULT);
			
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		    cipher.init(Cipher.DECRYPT_MODE, secret, ivspec);
		    byte[] decryptedText = cipher.doFinal(encryptedBytes);
			String decrypted = new String(decryptedText, "UTF-8");
			return decrypted;
		} 
		catch (Exception e) 
		{
			System.out.println(e.toString());
			throw new Exception("Unable to Decrypt", e);
		}
	}
	
	public static byte[] hexStringToBytes(String s) {
		int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of hex digits becomes one byte, for example "1f" gives (1 << 4) + 15 = 31;
	        // an odd-length string makes the last charAt(i+1) throw
	        // StringIndexOutOfBoundsException.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
}
