/*
 * Hashes a string with SHA-1 and renders the digest as lowercase hex, giving a 40-character name
 * for a URL; the hex helper also works on any byte array.
 */
package com.selvivex.taepaper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	
	public static String getSha1Filename(String url2sha)
	{
		String filename = null;
		try
		{
			final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			final byte[] sha1Value = sha1.digest(url2sha.getBytes());
			filename = Utils.toHexString(sha1Value);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Stays null when no SHA1 provider is available.
		return filename;
	}

	public static String toHexString(byte[] b)
	{
		String s = "";
		for (int i = 0; i < b.length; i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: 0x0A
			// becomes 0x10A, then "10a", then "0a".
			s += Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1);
		}
		return s;
	}
}
