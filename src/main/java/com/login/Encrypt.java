/*
 * Offers three string helpers: a byte-wise XOR of the input against a fixed string, a hex-encoded
 * message digest, and a char-wise XOR against a repeating key.
 */
package com.login;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt 
{
	/**
	 * The result is as long as the longer string; positions covered by both are XORed, and the
	 * remaining positions copy the longer one.
	 */
	public byte[] xor(String c1){
        String c2 = "";
        byte[] cb1 = c1.getBytes(); 
        byte[] cb2 = c2.getBytes(); 
        byte res[] ; 
        if(c1.length()>c2.length()) 
                res = new byte[c1.length()]; 
        else 
                res = new byte[c2.length()]; 

        for(int i=0; i < res.length; i++){ 
                if(i < cb1.length){ 
                        if(i < cb2.length){
                                res[i] = (byte)(cb1[i] ^ cb2[i]); 
                        }
                        else{	
                                res[i] = (byte)cb1[i]; 
                        }
                }	
                else{
                        res[i] = (byte)cb2[i];
                }
        } 
        return res; 
	}
	public String md5(String c1){
		try {
	        MessageDigest md = MessageDigest.getInstance("");
	        md.update(c1.getBytes());
	        byte[] messageDigest = md.digest();
	        StringBuffer hexString = new StringBuffer();
	        // output result
	        for (int i=0; i<messageDigest.length; i++) {
	        	// Masking with 0xFF stops sign extension, so byte -1 prints as "ff" and not
	        	// "ffffffff"; each byte yields exactly two lowercase hex digits.
	        	hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
	        }
	        return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String xorEncode(String plainText) {

	      String key = "";
	      String outStr = "";

	      for (int i = 0; i < plainText.length(); i++) {
	         int xorValue1 = plainText.charAt(i);
	         // The key repeats: with a 3-char key, plaintext index 4 uses key index 1.
	         int xorValue2 = key.charAt(i % key.length());
	         outStr += (char) (xorValue1 ^ xorValue2);
	      }
	       return outStr;
	      
	}
}
