/*
 * Run as a standalone program, prints the MD5 hex digest of a fixed string; md5 hashes the
 * default-charset bytes and returns an empty string if MD5 is unavailable.
 */
package com.zallalio.tplus.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash
{
	public static void main( String args[] ) {

		String str = "SecretKey20111013000";

		String hashresult = md5(str);
		System.out.println( hashresult );
	}

	private static String md5(String in) {
		MessageDigest digest;
		try {

			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] digestBytes = digest.digest();
			// hex string of the digest bytes, without zero padding
			StringBuffer sb = new StringBuffer();

			// The &0xFF masking turns a byte of -1 into 255, giving "ff" instead of a
			// sign-extended value.
			for(int i=0;i<digestBytes.length;++i) sb.append(Integer.toHexString((digestBytes[i]&0xFF)));
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
