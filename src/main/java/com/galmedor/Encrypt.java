/*
 * Provides XOR helpers and a hex-encoded message digest of a string; the methods share no state
 * and each works only on its arguments.
 */
package com.galmedor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
	// Basic xor
	public byte[] xor(String c1) {
		String c2 = "";
		byte[] cb1 = c1.getBytes();
		byte[] cb2 = c2.getBytes();
		byte[] res;
		// The result is as long as the longer input; past the end of the shorter one, the bytes of
		// the longer one are copied unchanged.
		if (c1.length() > c2.length())
			res = new byte[c1.length()];
		else
			res = new byte[c2.length()];
		
		for (int i = 0; i < res.length; i++) 
		{
			if (i < cb1.length) 
			{
				if (i < cb2.length)
					res[i] = (byte)(cb1[i]^cb2[i]);
				else
					res[i] = (byte)cb1[i];
			}
			else
				res[i] = (byte)cb2[i];
		}
		return res;
	}
	
	public String md5(String s) {
		try {
			// Create Hash 
			MessageDigest digest = java.security.MessageDigest.getInstance("");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String 
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the digest algorithm is unavailable, giving an empty string instead of
		// an exception.
		return "";
	}
	
	public static String xorEncode(String plainText) {
	    
	    String key = "";
		String outStr = "";
	    
		// After each step j is set to i modulo the key length, so the key repeats across the whole
		// input.
		for (int i = 0, j = 0, xorValue1, xorValue2; i < plainText.length(); i ++, j = i % key.length()) {

			xorValue1 = plainText.charAt(i);
		    xorValue2 = key.charAt(j);
		    
		    outStr += (char) (xorValue1 ^ xorValue2);
			
		}
		
		return outStr;
	}
}
