/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode under a key given as a hex string. Encrypt
 * draws a fresh 16-byte IV on each call and returns the Base64 IV followed by the Base64
 * ciphertext. Decrypt splits its input back at a fixed character offset. Both methods turn the hex
 * key into bytes through hexStringToBytes.
 */
package com.galmedor;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	public static String Encrypt(String aes, String txt)throws Exception {		
		try {
			// Setting key
			SecretKey key = new SecretKeySpec(hexStringToBytes(aes), "AES");

			// A random IV is created on every encryption
			SecureRandom rand = SecureRandom.getInstance("");
			
			// 16 bytes is the AES block size, which CBC needs as its IV length.
			byte[] ivBytes = new byte[16];
			rand.nextBytes(ivBytes);		
			String iv_encoded = Base64.encodeToString(ivBytes, Base64.DEFAULT).replaceAll("", "").trim();
			
			IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding"); // Algorithms
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

			// this encrypt part related to the input string
			byte[] encrypted = cipher.doFinal(txt.getBytes("UTF-8"));
			
			String encrypted_encoded = Base64.encodeToString(encrypted, Base64.DEFAULT);
			
			// The IV text goes first so Decrypt can take it back from the front of the string.
			return iv_encoded + encrypted_encoded;
		} catch (Exception e) {
			System.out.println(e.toString());
			// Any failure is printed, then rethrown with the original exception kept as its cause.
			throw new Exception("Unable to Encrypt", e);
		}
	}
	
	public static String Decrypt(String aes, String txt)throws Exception {	
		 try {
		        // Setting key
		        SecretKey key = new SecretKeySpec(hexStringToBytes(aes), "AES");

		        // the first 22 characters hold the Base64 encoded IV without padding
		        byte[] ivBytes = Base64.decode(txt.substring(0, 22) + "==", Base64.DEFAULT);
		        IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

		        // Everything after the IV prefix is taken as the Base64 ciphertext.
		        byte[] encrypted = Base64.decode(txt.substring(22), Base64.DEFAULT);
		        
		        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding"); //Algorithms
		        cipher.init(Cipher.DECRYPT_MODE, key, ivspec);

		        // Input: Decryption Key and encrypted string
		        // Return: original string
		        byte[] decrypted = cipher.doFinal(encrypted);

		        String finalStr = new String(decrypted, "UTF-8");
		        
		        return finalStr;
		    } catch (Exception e) {
		        System.out.println(e.toString());
		        throw new Exception("Unable to Decrypt", e);
		    }
	}
	
	/**
	 * Turns each pair of hex digits into one byte, high digit first; for example "1f" gives (1 <<
	 * 4) + 15 = 31. The input is expected to have an even length, so a 32-character key yields a
	 * 16-byte AES key.
	 */
	public static byte[] hexStringToBytes(String hexString) {
	    int len = hexString.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
	                             + Character.digit(hexString.charAt(i+1), 16));
	    }
	    return data;
	}
}
