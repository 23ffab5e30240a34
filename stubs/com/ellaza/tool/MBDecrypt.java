// Stand-in for com.ellaza.tool.MBDecrypt, the maker's closed crypto for the car-link licence
// file. It holds no key, so like every licence stand-in it refuses: load decrypts nothing (null)
// and save writes nothing (false).
package com.ellaza.tool;

public class MBDecrypt {
	/** @return the decrypted text of the file; null, as nothing can be decrypted */
	public static String load(String path) {
		return null;
	}

	/** @return whether text was encrypted into the file; false, as nothing can be encrypted */
	public static boolean save(String path, String text) {
		return false;
	}
}
