package com.obvitor.csim;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the text of a key file: Base64 text of an AES cipher whose 128-bit key is the start of
 * the SHA-256 digest of the key string.
 */
class StringEncrypter {

	private final SecretKeySpec m_key;

	StringEncrypter(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		m_key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/**
	 * Throws on text that is not Base64 or not a cipher text under this key.
	 */
	String decrypt(String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, m_key);
		byte[] clear = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
		return new String(clear, StandardCharsets.UTF_8);
	}
}
