/*
 * Small helpers that XOR text or byte strings against a key and render a message digest as a hex
 * string. xorEncode is the only static method; the other two need an instance.
 */
package com.veltefen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {

	/**
	 * Output length is the longer input's length. Positions past the shorter array copy the longer
	 * one's byte unchanged.
	 */
	public byte[] xor (String c1) {
		String c2 = "";
		byte[] cb1 = c1.getBytes(), cb2 = c2.getBytes(), res;
		if (c1.length() > c2.length()) res = new byte[c1.length()];
		else res = new byte[c2.length()];
		for (int i = 0; i < res.length; i++) {
			if (i < cb1.length && i < cb2.length) res[i] = (byte) (cb1[i] ^ cb2[i]);
			else if (i < cb1.length) res[i] = (byte) (cb1[i]);
			else res[i] = (byte) (cb2[i]);
		}
		return res;
	}

	public String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("");
			digest.update(s.getBytes());
			// Each digest byte is masked with 0xFF so a negative byte such as -1 prints as "ff"
			// and not as a sign-extended value.
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the algorithm lookup fails; callers get an empty string, not an
		// exception.
		return "";
	}

	/**
	 * Each character is XORed with the key character at i modulo the key length; XOR undoes
	 * itself, so encoding the output again gives back the input.
	 */
	public static String xorEncode(String plainText) {

		String key = "sdk-test-xor-key";
		String outStr = "";
		int xorValue1;
		int xorValue2;
		for (int i = 0; i < plainText.length(); i++) {
			xorValue1 = plainText.charAt(i);
			xorValue2 = key.charAt(i % key.length());
			outStr += (char) (xorValue1 ^ xorValue2);
		}

		return outStr;
	}
}
