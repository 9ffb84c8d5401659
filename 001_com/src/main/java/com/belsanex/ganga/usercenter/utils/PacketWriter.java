/*
 * Writes packet bytes into a buffer that grows as needed: either its own, or a region of a
 * caller's array (copied into a larger one once the region is full). Multi-byte values are
 * big-endian unless setBigEndian(false); the LE method is always little-endian. Strings are
 * written behind an unsigned length prefix of 1, 2 or 4 bytes, which PacketReader reads back.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class PacketWriter {
	private byte[] buffer;
	private final int start;
	private int pos;
	private int limit;
	private boolean bigEndian = true;

	public PacketWriter() {
		this(new byte[64], 0, 64);
	}

	public PacketWriter(byte[] buffer, int off, int len) {
		this.buffer = buffer;
		start = off;
		pos = off;
		limit = off + len;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/**
	 * Room for newSize bytes from the start; past the caller's region the bytes move to a copy.
	 */
	public void expand(int newSize) {
		if (newSize > limit - start) {
			buffer = Arrays.copyOf(buffer, start + newSize);
			limit = buffer.length;
		}
	}

	public void ensureSize(int needed) {
		if (pos + needed > limit) {
			expand(Math.max(2 * (limit - start), getLength() + needed));
		}
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) {
		ensureSize(len);
		System.arraycopy(b, off, buffer, pos, len);
		pos += len;
	}

	public void write(PacketWriter other) {
		write(other.buffer, other.start, other.getLength());
	}

	private void writeNumber(long value, int size, boolean be) {
		ensureSize(size);
		putNumber(value, size, be, pos);
		pos += size;
	}

	private void putNumber(long value, int size, boolean be, int at) {
		for (int i = 0; i < size; i++) {
			int shift = 8 * (be ? size - 1 - i : i);
			buffer[at + i] = (byte) (value >>> shift);
		}
	}

	public void writeI8(int i) {
		writeNumber(i, 1, bigEndian);
	}

	public void writeU8(int i) {
		writeNumber(i, 1, bigEndian);
	}

	public void writeBoolean(boolean b) {
		writeU8(b ? 1 : 0);
	}

	public void writeI16(int i) {
		writeNumber(i, 2, bigEndian);
	}

	public void writeU16(int i) {
		writeNumber(i, 2, bigEndian);
	}

	public void writeI32(int i) {
		writeNumber(i, 4, bigEndian);
	}

	public void writeU32(int i) {
		writeNumber(i, 4, bigEndian);
	}

	public void writeI32LE(int i) {
		writeNumber(i, 4, false);
	}

	public void writeI64(long i) {
		writeNumber(i, 8, bigEndian);
	}

	public void writeU64(long i) {
		writeNumber(i, 8, bigEndian);
	}

	/**
	 * pos counts from the first written byte, as getLength does.
	 */
	public void writeI16At(int value, int pos) {
		putNumber(value, 2, bigEndian, start + pos);
	}

	public void writeI32At(int value, int pos) {
		putNumber(value, 4, bigEndian, start + pos);
	}

	/**
	 * Seven bits a byte, lowest first; the high bit marks that more bytes follow.
	 */
	public void writeVU64(long value) {
		while ((value & ~0x7FL) != 0) {
			writeU8((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeU8((int) value);
	}

	/**
	 * The prefix holds the byte count of the UTF-8 text; null is written as an empty string.
	 */
	public void writeUTF8WithLength(String s, int szSize) {
		byte[] b = StringHelper.getBytesUTF8(s == null ? "" : s);
		writeNumber(b.length, szSize, bigEndian);
		write(b);
	}

	/**
	 * The prefix holds the number of UTF-16 units.
	 */
	public void writeUTF16WithLength(String s, int szSize) {
		String text = s == null ? "" : s;
		writeNumber(text.length(), szSize, bigEndian);
		writeFixedUTF16Array(text, text.length());
	}

	/**
	 * Exactly lenInChars units: longer text is cut, shorter text is padded with zeros.
	 */
	public void writeFixedUTF16Array(String s, int lenInChars) {
		for (int i = 0; i < lenInChars; i++) {
			writeNumber(s != null && i < s.length() ? s.charAt(i) : 0, 2, bigEndian);
		}
	}

	public int getLength() {
		return pos - start;
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(buffer, start, pos);
	}

	/**
	 * The backing array itself, which may be longer than what was written.
	 */
	public byte[] byteArray() {
		return buffer;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(buffer, start, getLength());
	}
}
