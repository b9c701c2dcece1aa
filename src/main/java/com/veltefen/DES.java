/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as uppercase hexadecimal. The same ASCII key bytes serve as both key and IV, so decrypt reverses
 * encrypt only with the identical key.
 */
package com.veltefen;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {

	public static String encrypt(String input, String key) throws Exception {

		try{
			byte[] inputByteArray = input.getBytes("UTF-8");
			
			// DESKeySpec reads the first 8 bytes and throws with fewer, and the IV must be exactly
			// 8 bytes, so the key has to be 8 ASCII characters.
			KeySpec ks = new DESKeySpec(key.getBytes("US-ASCII"));
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(ks);
			
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("US-ASCII"));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
			
			byte[] encryptBytes = cipher.doFinal(inputByteArray);

			StringBuffer sb = new StringBuffer();
			sb.setLength(0);
			for (byte b : encryptBytes) {
			    // Masking with 0xff turns byte -1 into 255, printed as "FF"; every byte yields
			    // exactly two characters.
			    sb.append(String.format("%02X", b & 0xff));
			}
				
			return sb.toString();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception("Unable to Encrypt", e);
		}
	}

	public static String decrypt(String input, String key) throws Exception {

		try{
			// The hex is parsed pair by pair, and a trailing odd character is ignored; for
			// example, "FF" parses to 255 and casts to byte -1.
			byte[] inputByteArray = new byte[input.length()/2];
			
			int i;
			for(int x=0;x<input.length()/2;x++){
				i = Integer.parseInt(input.substring(x*2,x*2+2),16);
				inputByteArray[x] = (byte)i; 
			}
			
			KeySpec ks = new DESKeySpec(key.getBytes("US-ASCII"));
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(ks);
			
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("US-ASCII"));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skey, iv);

			String output = new String(cipher.doFinal(inputByteArray), "UTF-8");

			return output;
		}
		catch(Exception e){
			e.printStackTrace();
			// Every failure, including bad hex or a wrong key, is rethrown wrapped with its cause.
			throw new Exception("Unable to Decrypt", e);
		}
	}
}
