package com.calbelia.CalbeLia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a byte array as lower-case hex (a package certificate's fingerprint). */
public class MD5Util {
	public static String encrypt_bytes(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
