/*
 * Declares JNI entry points that encode and decode a byte array with a key; the work is done in
 * native code.
 */
package com.belsanex.ganga.core;

public class Security {

	public static native byte[] encode(byte[] data,
			byte[] key);

	public static native byte[] decode(byte[] data,
			byte[] key);

}
