/*
 * Derives a fixed-length hex name from any text by hashing it.
 */
package com.hongbo.mylibrary;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names derived from text, for cache files and the device id.
 */
public class HashUtil {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as unsigned, and %032x pads with zeros, so a leading zero
			// byte still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
