/*
 * Static helpers for byte arrays: comparison, concatenation, copying, repeating-key XOR, a
 * self-describing XOR-and-rotate encoding called VB1, and whole-file load and save. encodeXorVB1
 * and decodeXorVB1 share the private pair xxorAndRotInplace and xxorAndRotR. That pair derives the
 * same mask and rotation for each byte, so one undoes the other.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ByteArrayHelper {

	/**
	 * An empty byte array.
	 */
	public static final byte[] ZERO_BYTES = new byte[0];

	/**
	 * Tells whether or not two byte arrays are equal. <br>
	 * Two byte arrays are equal if they have the same length and all bytes at
	 * corresponding positions are equal.</br>
	 * 
	 * @param a the first byte array.
	 * @param b the second byte array.
	 * @return if both of byte arrays are null or all bytes at corresponding
	 *         positions are equal else, <code>true</code>, otherwise,
	 *         <code>false</code> .
	 */
	public static boolean equals(byte[] a, byte[] b) {
		// Both null counts as equal. One null or different lengths counts as unequal. Otherwise
		// bytes are compared until the first mismatch.
		boolean result;
		if (a == b) { // == covers both are null
			result = true;
		} else if ((a != null) && (b != null) && (a.length == b.length)) {
			result = true;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Tells whether or not two byte arrays are equal within specified range.
	 * 
	 * @param a the first byte array.
	 * @param fromA starting position of the first byte array, inclusive.
	 * @param b the second byte array.
	 * @param fromB starting position of the second byte array, inclusive.
	 * @param length the length of bytes to be compared.
	 * @return <code>true</code> if both array are the same, within specified
	 *         range, otherwise <code>false</code>.
	 */
	public static boolean equals(byte[] a, int fromA, byte[] b, int fromB,
			int length) {
		boolean result = false;
		// Returns false rather than throwing when either range runs past the end of its array. For
		// example, a of length 5 with fromA 3 and length 3 fails because only 2 bytes remain. A
		// length of 0 yields true.
		if (((a.length - fromA) >= length) && ((b.length - fromB) >= length)) {
			result = true;
			for (int i = 0; i < length; i++) {
				if (a[fromA + i] != b[fromB + i]) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Concat two byte arrays into a new byte array.
	 * 
	 * @param a the first byte array.
	 * @param b the second byte array.
	 * @return a new byte array, containing bytes in <code>a</code> and bytes in
	 *         <code>b</code>, in this order.
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		// A null input throws NullPointerException on the length read; an empty input simply adds
		// nothing.
		byte[] dat = new byte[a.length + b.length];

		System.arraycopy(a, 0, dat, 0, a.length);
		System.arraycopy(b, 0, dat, a.length, b.length);
		return dat;
	}

	/**
	 * Duplicate a byte array using <code>System.arraycopy</code>.
	 * 
	 * @param bytes
	 * @return the duplicated array.
	 */
	public static byte[] dup(byte[] bytes) {
		return dup(bytes, 0, bytes.length);
	}

	/**
	 * Duplicate a region of a byte array.
	 * 
	 * @param bytes
	 * @param from
	 * @param length
	 * @return
	 */
	public static byte[] dup(byte[] bytes, int from, int length) {
		// Always returns a new array, so later changes to either array do not affect the other.
		byte[] dest = new byte[length];
		System.arraycopy(bytes, from, dest, 0, length);
		return dest;
	}

	/**
	 * Xor a byte array inplace.
	 * 
	 * @param raw
	 * @param key
	 */
	public static void xorInplace(byte[] raw, byte[] key) {
		// The key repeats every keyLen bytes; with a 3-byte key, raw[4] is xor-ed with key[1]. An
		// empty key makes the modulo throw ArithmeticException unless raw is also empty.
		int keyLen = key.length;
		for (int i = 0; i < raw.length; i++) {
			raw[i] = (byte) (raw[i] ^ key[i % keyLen]);
		}
	}

	/**
	 * Xor a region of byte array inplace.
	 * 
	 * @param raw
	 * @param off
	 * @param len
	 * @param key
	 */
	public static void xorInplace(byte[] raw, int off, int len, byte[] key) {
		int keyLen = key.length;
		for (int i = 0; i < len; i++) {
			// The key index starts at 0 at position off, not at the start of the array.
			raw[i + off] = (byte) (raw[i + off] ^ key[i % keyLen]);
		}
	}
	
	/**
	 * Xor a region of byte array inplace.
	 * @param raw
	 * @param off
	 * @param len
	 * @param key
	 * @param keyOff
	 * @param keyLen
	 */
	public static void xorInplace(byte[] raw, int off, int len, byte[] key, int keyOff, int keyLen) {

		for (int i = 0; i < len; i++) {
			// Only key[keyOff] through key[keyOff + keyLen - 1] is used, cycling; keyLen here is a
			// parameter, not key.length.
			raw[i + off] = (byte) (raw[i + off] ^ key[i % keyLen + keyOff]);
		}
	}

	/**
	 * Create a new byte array which is xor-ed from <code>raw</code> using
	 * <code>key</code> array.
	 * 
	 * @param raw
	 * @param key
	 * @return
	 */
	public static byte[] xor(byte[] raw, byte[] key) {
		// Leaves raw unchanged. Applying xor again with the same key restores the input, because
		// xor is its own inverse.
		byte[] dat = new byte[raw.length];
		int keyLen = key.length;
		for (int i = 0; i < raw.length; i++) {
			dat[i] = (byte) (raw[i] ^ key[i % keyLen]);
		}
		return dat;
	}

	/**
	 * Create a new byte array containing region specified from <code>raw</code>
	 * and xor with <code>key</code>.
	 * 
	 * @param raw
	 * @param off
	 * @param len
	 * @param key
	 * @return
	 */
	public static byte[] xor(byte[] raw, int off, int len, byte[] key,
			int keyOff, int keyLen) {
		byte[] dat = new byte[len];
		for (int i = 0; i < len; i++) {
			dat[i] = (byte) (raw[i + off] ^ key[i % keyLen + keyOff]);
		}
		return dat;
	}

	/**
	 * A fixed 16-byte table mixed into every mask and rotation. Indexing with i & 15 repeats it
	 * every 16 bytes, and encoding and decoding must use the same table.
	 */
	private static final byte[] VB1_SUFFLE = { (byte) 0xa5, 0x47, 0x5a, 0x38,
			0x55, 0x69, (byte) 0xaa, 0x22, (byte) 0xaf, 0x33, 0x5f,
			(byte) 0x81, (byte) 0xf5, (byte) 0xed, (byte) 0xfa, (byte) 0xbc };

	private static void xxorAndRotInplace(byte[] d, int off, int len, byte[] k,
			int rot) {
		// key must not be empty; this is not checked
		int keyLen = k.length;
		// For each byte: mask = key byte xor table byte; the mask is written back into the key;
		// then the data byte is rotated left and xor-ed with the mask. Because the key is
		// overwritten, a key shorter than the data chains, so the second pass over key[j] starts
		// from the mask of the first pass. The caller's key array is changed.
		for (int i = 0; i < len; i++) {
			byte mask = (byte) (k[i % keyLen] ^ VB1_SUFFLE[i & 15]); // get the
																		// mask
			k[i % keyLen] = mask; // save the mask for later use
			// The rotation uses the updated key byte, and & 7 keeps r in 0..7 even when rot or the
			// sum is negative.
			int r = (i + rot + VB1_SUFFLE[i & 15] + k[i % keyLen]) & 7;

			// rotate left
			byte v = d[i + off];
			// The byte is masked to 0xff before the right shift so sign bits do not leak in. With
			// r = 0 the right part shifts by 8 and adds nothing, so the byte is unchanged.
			v = (byte) ((v << r) | ((v & 0xff) >> (8 - r)));
			d[i + off] = (byte) (v ^ mask);
		}
	}

	private static byte[] xxorAndRotR(byte[] d, int off, int len, byte[] k,
			int koff, int klen, int rot) {
		byte[] dat = new byte[len];
		for (int i = 0; i < len; i++) {
			// Same mask and rotation sequence as xxorAndRotInplace, also written back into k.
			// Decoding therefore needs the original key bytes, and it changes them.
			byte mask = (byte) (k[i % klen + koff] ^ VB1_SUFFLE[i & 15]); // get
																			// the
																			// mask
			k[i % klen + koff] = mask; // save the mask for later use
			int r = (i + rot + VB1_SUFFLE[i & 15] + k[i % klen + koff]) & 7;

			// rotate right
			byte v = (byte) (d[i + off] ^ mask);
			v = (byte) ((v & 0xff) >> r | v << (8 - r));
			dat[i] = v;
		}
		return dat;
	}

	/**
	 * VB1 is a home brew scheme using xor with a key, and plus rotate shift.
	 * VB1 format: <br>
	 * byte<sup>0</sup>: <code>bit</code><sup>7 6 5 4</sup>: random length
	 * (modulo 3); <code>bit</code><sup>3 2 1 0</sup> key length<br>
	 * byte<sup>[...]</sup>: random padding; an array of byte which its length is
	 * according to byte[0] bit4..7, camping with module 3. <br>
	 * byte<sup>[...]</sup>: the key array; it len is according to byte[0] bit
	 * 0..3, camping with module 3. <br>
	 * byte<sup>[...]</sup>: data array; it is of same length of input<br>
	 * 
	 * @param input
	 * @param minKeyLen
	 * @param rand
	 * @return
	 */
	public static byte[] encodeXorVB1(byte[] input, int minKeyLen, Random rand) {
		// One random byte sets both section sizes and is stored as data[0] so decode can recompute
		// them; it is also the rotation seed.
		byte rchar = (byte) rand.nextInt();

		// For example, rchar 0x25 gives randLength 2 and keyLength minKeyLen + 2. With minKeyLen 4
		// and a 10-byte input, the output is 1 + 10 + 6 + 2 = 19 bytes and the data starts at
		// index 9. The & 0xf removes the sign extension of a negative rchar.
		int randLength = (((rchar >> 4) & 0xf) % 3);
		int keyLength = minKeyLen + ((rchar & 0xf) % 3);
		byte[] data = new byte[1 + input.length + keyLength + randLength];

		byte[] keyBuf = new byte[keyLength];
		byte[] randBuf = new byte[randLength];
		// The padding is filled before the key from the same Random, so with a seeded Random,
		// swapping these calls changes the output.
		rand.nextBytes(randBuf);
		rand.nextBytes(keyBuf);
		data[0] = rchar;

		// The key is copied into the output before xxorAndRotInplace overwrites keyBuf with masks,
		// so the stored key is the original one that decode needs.
		System.arraycopy(randBuf, 0, data, 1, randBuf.length);
		System.arraycopy(keyBuf, 0, data, 1 + randBuf.length, keyBuf.length);

		int dataOffset = 1 + randBuf.length + keyBuf.length;
		System.arraycopy(input, 0, data, dataOffset, input.length);
		xxorAndRotInplace(data, dataOffset, input.length, keyBuf, rchar);
		return data;
	}

	public static byte[] decodeXorVB1(byte[] input, int minKeyLen) {
		// The sizes are recomputed from the first byte with the same formulas as encodeXorVB1, so
		// minKeyLen must match the value the encoder used.
		byte rchar = input[0];
		int randLength = (((rchar >> 4) & 0xf) % 3);
		int keyLength = minKeyLen + ((rchar & 0xf) % 3);
		int dataOffset = 1 + randLength + keyLength;
		// The key is read from inside input and overwritten there with masks, so input is changed
		// and cannot be decoded a second time; the data region after dataOffset is only read.
		return xxorAndRotR(input, dataOffset, input.length - dataOffset, input,
				1 + randLength, keyLength, rchar);
	}

	/**
	 * Load a file into a byte array.
	 * 
	 * @param file the file to be loaded.
	 * @return the byte array containing an copy of whole file.
	 * @throws IOException
	 */
	public static byte[] loadFileAsByteArray(File file) throws IOException {
		byte[] bytes;
		FileInputStream fis = new FileInputStream(file);
		// The stream is closed in finally even when reading throws.
		try {
			bytes = StreamHelper.dumpStreamAsByteArray(fis, -1, StreamHelper.DEFAULT_BUFFER_SIZE, null);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return bytes;
	}

	/**
	 * Load a file into a byte array.
	 * 
	 * @param filePath the file's path.
	 * @return the byte array containing an copy of whole file.
	 * @throws IOException
	 */
	public static byte[] loadFileAsByteArray(String filePath) throws IOException {
		return loadFileAsByteArray(new File(filePath));
	}

	/**
	 * Save a byte array into a file.
	 * 
	 * @param data byte array.
	 * @param dataOffset starting position, inclusive, of bytes to be saved.
	 * @param dataLength length of data to be saved.
	 * @param dest the destination file.
	 * @throws IOException
	 */
	public static void saveByteArrayToFile(byte[] data, int dataOffset,
			int dataLength, File dest) throws IOException {
		FileOutputStream fos = new FileOutputStream(dest);
		// FileOutputStream opens without append, so an existing file is replaced by exactly this
		// range.
		try {
			fos.write(data, dataOffset, dataLength);
		} finally {
			fos.close();
		}
	}

	/**
	 * Save a byte array into a file.
	 * 
	 * @param data byte array.
	 * @param dataOffset starting position, inclusive, of bytes to be saved.
	 * @param dataLength length of data to be saved.
	 * @param dest the destination file name.
	 * @throws IOException
	 */
	public static void saveByteArrayToFile(byte[] data, int dataOffset,
			int dataLength, String dest) throws IOException {
		saveByteArrayToFile(data, dataOffset, dataLength, new File(dest));
	}

	/**
	 * Save a byte array into a file.
	 * 
	 * @param data byte array.
	 * @param dest the destination file.
	 * @throws IOException
	 */
	public static void saveByteArrayToFile(byte[] data, File dest)
			throws IOException {
		saveByteArrayToFile(data, 0, data.length, dest);
	}

	/**
	 * Save a byte array into a file.
	 * 
	 * @param data byte array.
	 * @param dest the destination file name.
	 * @throws IOException
	 */
	public static void saveByteArrayToFile(byte[] data, String dest)
			throws IOException {
		saveByteArrayToFile(data, new File(dest));
	}
}
