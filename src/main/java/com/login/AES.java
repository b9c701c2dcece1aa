/*
 * Encrypts and decrypts strings with AES in CBC mode, taking the key as a hex string that
 * hexStringToBytes turns into raw key bytes. Encrypt draws a fresh 16-byte IV and returns the
 * Base64 IV followed by the Base64 ciphertext. Decrypt splits its input back apart at a fixed
 * offset of 22 characters. Both print any failure and rethrow it wrapped in a new Exception.
 */
package com.login;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    public static String Encrypt(String sKey, String sSrc) throws Exception  {
    	
    	  try {
	    	  SecretKey key = new SecretKeySpec(hexStringToBytes(sKey),"AES");
	    	  
	    	  SecureRandom prng = SecureRandom.getInstance("");
	    	  // A CBC IV must be one 16-byte AES block; a new random IV on each call makes equal
	    	  // plaintexts encrypt differently.
	    	  final byte[] iv = new byte[16];
	    	  prng.nextBytes(iv);
	    	  String iv_encoded = Base64.encodeToString(iv, Base64.DEFAULT).replaceAll("", "").trim();
	    	  
	    	  
			  IvParameterSpec ivspec = new IvParameterSpec(iv);
			   
			  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		      cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

		      byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
		      String encrypted_encoded =  Base64.encodeToString(encrypted, Base64.DEFAULT);
		      // result is the base64 iv followed by the base64 cipher text
		      String ans = iv_encoded + encrypted_encoded;
		      
		    return ans ;
		
    	  } 
		  catch (Exception e) 
		  {
			  System.out.println(e.toString());
			  throw new  Exception("Unable to Encrypt", e);
		  } 
    }
    public static String Decrypt(String sKey, String sSrc) throws Exception  
    {
    	 try {
		      // the first 22 chars hold the base64 iv, the rest the encrypted text
		      SecretKey key = new SecretKeySpec(hexStringToBytes(sKey),"AES");
		      // 16 bytes take 22 Base64 characters plus two padding characters, so adding "==" to
		      // the first 22 characters gives 24 characters that decode to the 16-byte IV.
		      byte[] iv = Base64.decode(sSrc.substring(0, 22)+ "==",Base64.DEFAULT);
		      
		      IvParameterSpec ivspec = new IvParameterSpec(iv);
		      
		      byte[] in = Base64.decode(sSrc.substring(22),Base64.DEFAULT);
		      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		      cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
		      byte[] plainText = cipher.doFinal(in);
		 
		      String plaintext = new String(plainText,"UTF-8");
		      return plaintext; 
		    } catch (Exception e) {
		      
		    	 System.out.println(e.toString());
		    	 throw new  Exception("Unable to Decrypt", e);
		  
		    }
    	
     }
     /**
      * Each byte comes from two hex characters, high digit first: "1f" gives (1 << 4) + 15 = 31.
      * An odd length makes charAt(i + 1) throw, and a non-hex character adds -1 from
      * Character.digit.
      */
     public static byte[] hexStringToBytes(String hexString) 
     { 
    	int len = hexString.length();
     	byte[] data = new byte[len / 2];
     		for (int i = 0; i < len; i += 2) 
     		{
     			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
     			.digit(hexString.charAt(i + 1), 16));
     		}
     		return data;
     }

    
}
