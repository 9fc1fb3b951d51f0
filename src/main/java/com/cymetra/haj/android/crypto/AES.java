/*
 * Encrypts and decrypts strings with a symmetric Cipher whose key and IV are the UTF-8 bytes of
 * the given strings, and whose algorithm and transformation names come from ReduceBitmap. encrypt
 * returns Base64 text and decrypt takes that same Base64 form, so a value round-trips only with
 * the same key and IV.
 */
package com.cymetra.haj.android.crypto;

import android.util.Base64;

import com.cymetra.haj.android.util.ReduceBitmap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{

	public static String encrypt(String skey,  String iv, String plainText) {
		try
		{
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(skey.getBytes("UTF-8"), ReduceBitmap.GetPattern());
			Cipher aesCipher = Cipher.getInstance(ReduceBitmap.inst);
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			// The plain text is encoded with the platform default charset, unlike the key and IV;
			// decrypt rebuilds the string with the default charset as well.
			byte[] encrypted = aesCipher.doFinal((plainText).getBytes());
			// Base64.DEFAULT output ends with a newline, which trim removes; decrypt accepts the
			// text with or without it.
			return Base64.encodeToString(encrypted, Base64.DEFAULT).trim();
		}
		catch (Exception ex) {
			// Any failure, such as a key length the cipher rejects or malformed input, is printed
			// and turned into null, so callers must expect null.
			ex.printStackTrace();
			return null;
		}

	}

	public static String decrypt(String skey, String iv, String encryptedBase64) {
		try {
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
		SecretKeySpec secretKeySpec = new SecretKeySpec(skey.getBytes("UTF-8"), ReduceBitmap.GetPattern());
		Cipher aesCipher = Cipher.getInstance(ReduceBitmap.inst);
		aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		byte[] original = aesCipher.doFinal(Base64.decode(encryptedBase64, Base64.DEFAULT));
		return new String(original);
		} catch (Exception ex) {
		ex.printStackTrace();
		return null;
		}
	}
}
