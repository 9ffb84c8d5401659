/*
 * Reads what PacketWriter writes from a range of an array, big-endian except the LE methods.
 * Positions are indexes into the whole array, so getPos can be handed on with the array itself.
 * A read or skip past the end never throws: it sets the bad flag, moves to the end and gives 0
 * or an empty string, and the caller tests isBad when it is done.
 */
package com.belsanex.ganga.usercenter.utils;

public class PacketReader {
	private final byte[] data;
	private final int start;
	private final int end;
	private int pos;
	private boolean bad;

	public PacketReader(byte[] data, int off, int size) {
		this.data = data;
		start = off;
		pos = off;
		end = Math.max(off, Math.min(data.length, off + Math.max(size, 0)));
	}

	public PacketReader(byte[] data) {
		this(data, 0, data.length);
	}

	/**
	 * Covers the next len bytes of parent, which moves past them.
	 */
	public PacketReader(PacketReader parent, int len) {
		this(parent.data, parent.pos, Math.min(len, parent.remain()));
		parent.skip(len);
	}

	public int getPos() {
		return pos;
	}

	public int remain() {
		return end - pos;
	}

	public boolean isBad() {
		return bad;
	}

	public void setBad(boolean bad) {
		this.bad = bad;
	}

	public byte[] byteArray() {
		return data;
	}

	/**
	 * Moves past n bytes and gives the index of the first, or -1 when fewer are left.
	 */
	private int take(int n) {
		if (n < 0 || n > remain()) {
			bad = true;
			pos = end;
			return -1;
		}
		pos += n;
		return pos - n;
	}

	public void skip(int n) {
		take(n);
	}

	/**
	 * type 0 counts pos from the start of the array, 1 from the current position, 2 from the end.
	 */
	public void seek(int pos, int type) {
		int target = type == 0 ? pos : type == 1 ? this.pos + pos : end + pos;
		if (target < start || target > end) {
			bad = true;
			target = end;
		}
		this.pos = target;
	}

	private long readNumber(int size, boolean bigEndian) {
		int at = take(size);
		long value = 0;
		for (int i = 0; at >= 0 && i < size; i++) {
			int shift = 8 * (bigEndian ? size - 1 - i : i);
			value |= (long) (data[at + i] & 0xFF) << shift;
		}
		return value;
	}

	public void read(byte[] dst, int n) {
		read(dst, 0, n);
	}

	public void read(byte[] dst, int dstOff, int n) {
		int at = take(n);
		if (at >= 0) {
			System.arraycopy(data, at, dst, dstOff, n);
		}
	}

	public int readU8() {
		return (int) readNumber(1, true);
	}

	public int readI8() {
		return (byte) readNumber(1, true);
	}

	public boolean readBoolean() {
		return readU8() != 0;
	}

	public int readU16() {
		return (int) readNumber(2, true);
	}

	public int readI16() {
		return (short) readNumber(2, true);
	}

	public long readU32() {
		return readNumber(4, true);
	}

	public int readI32() {
		return (int) readNumber(4, true);
	}

	public long readU64() {
		return readNumber(8, true);
	}

	public long readI64() {
		return readNumber(8, true);
	}

	public int readU16LE() {
		return (int) readNumber(2, false);
	}

	public int readI16LE() {
		return (short) readNumber(2, false);
	}

	public long readU32LE() {
		return readNumber(4, false);
	}

	public int readI32LE() {
		return (int) readNumber(4, false);
	}

	public long readU64LE() {
		return readNumber(8, false);
	}

	public long readI64LE() {
		return readNumber(8, false);
	}

	public long readVU64() {
		long value = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			int b = readU8();
			value |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0 || bad) {
				break;
			}
		}
		return value;
	}

	/**
	 * An unsigned length prefix of szLen bytes.
	 */
	private int readLength(int szLen) {
		return (int) readNumber(szLen, true);
	}

	/**
	 * Reads actualLen bytes and keeps at most maxLen of them.
	 */
	public String readUTF8AsString(int maxLen, int actualLen) {
		int at = take(actualLen);
		return at < 0 ? "" : StringHelper.newStringUTF8(data, at, Math.min(maxLen, actualLen));
	}

	/**
	 * Reads actualLen UTF-16 units and keeps at most maxLen of them.
	 */
	public String readUTF16AsString(int maxLen, int actualLen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < actualLen && !bad; i++) {
			char c = (char) readU16();
			if (i < maxLen && !bad) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String readUTF8AsStringWithLength(int szLen) {
		return readUTF8AsStringWithLength(Integer.MAX_VALUE, szLen);
	}

	/**
	 * A prefix longer than maxLen bytes marks the reader bad.
	 */
	public String readUTF8AsStringWithLength(int maxLen, int szLen) {
		int n = readLength(szLen);
		if (n > maxLen) {
			take(-1);
			return "";
		}
		return readUTF8AsString(n, n);
	}

	public String readUTF16AsStringWithLength(int szLen) {
		return readUTF16AsStringWithLength(Integer.MAX_VALUE, szLen);
	}

	/**
	 * The prefix counts UTF-16 units.
	 */
	public String readUTF16AsStringWithLength(int maxLen, int szLen) {
		int n = readLength(szLen);
		return readUTF16AsString(maxLen, n);
	}

	/**
	 * The prefix counts bytes.
	 */
	public String readUTF16AsStringWithByteLength(int maxLen, int szLen) {
		int n = readLength(szLen);
		return readUTF16AsString(maxLen, n / 2);
	}

	public void skipWithByteLength(int szLen) {
		skip(readLength(szLen));
	}

	public void skipWithUTF16Length(int szLen) {
		skip(2 * readLength(szLen));
	}
}
