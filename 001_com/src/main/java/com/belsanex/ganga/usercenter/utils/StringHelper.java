/*
 * Static helpers that turn text into numbers and back: signed decimal or 0x-prefixed hex parsing
 * for int and long, delimited lists parsed through splitAndTrim into primitive or boxed arrays,
 * braced hex IDs converted to and from long, host:port parsing, and small file, byte and string
 * conversions. parseInt and parseLong only pick the sign and radix, then hand off to the per-radix
 * loops. Every list parser relies on those two, so their rejection rules decide which list entries
 * fail. Nothing here keeps state between calls.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Locale;

public class StringHelper
{

	public static Charset charsetUTF8 = Charset.forName("UTF-8");

	/**
	 * Reads val from off to the end as unsigned hex, shifting four bits per digit, with no sign or
	 * prefix handling. More than eight digits push the high ones out, and eight digits with a high
	 * top digit land in the sign bit, e.g. "FFFFFFFF" gives -1. An off equal to the length throws.
	 */
	public static int parseHexInt(String val, int off) throws NumberFormatException
	{
		int len = val.length();
		if (len == off) throw new NumberFormatException("empty hex body");
		int result = 0;
		for (int i = off; i < len;i++) {
			char ch = val.charAt(i);
			result <<= 4;
			if (ch >= '0' && ch <= '9') {
				result |= ch - '0';
			} else if (ch >= 'a' && ch <= 'f') {
				result |= ch - 'a' + 10;
			} else if (ch >= 'A' && ch <= 'F') {
				result |= ch - 'A' + 10;
			} else {
				throw new NumberFormatException("bad hex number '" + ch + "'");
			}
		}
		return result;
	}

	/**
	 * Accumulates decimal digits from off to the end; any non-digit, including a sign or a space,
	 * throws. Values beyond int range wrap without error because plain int multiplication is used.
	 */
	public static int parseDecInt(String val, int off) throws NumberFormatException
	{
		int len = val.length();
		if (len == off) throw new NumberFormatException("empty dec body");
		int result = 0;
		for (int i = off; i < len;i++) {
			char ch = val.charAt(i);
			result *= 10;
			if (ch >= '0' && ch <= '9') {
				result += ch - '0';
			} else {
				throw new NumberFormatException("bad hex number '" + ch + "'");
			}
		}
		return result;
	}

	/**
	 * Strips one optional sign, then picks hex when 0x or 0X follows it and decimal otherwise,
	 * applying the sign by multiplication. Example: "-0x10" sets sign to -1 and idx to 1, parses
	 * "10" as hex 16, and returns -16. A lone "+" or "0x" leaves an empty body and throws.
	 */
	public static int parseInt(String val) throws NumberFormatException
	{
		if (val == null) throw new NumberFormatException("null");
		int len = val.length();
		if (len == 0) throw new NumberFormatException("empty");
		int idx = 0;
		char firstChar = val.charAt(idx);
		int sign = 1;
		if (firstChar == '-') {
			sign = -1;
			idx++;
		} else if (firstChar == '+') {
			idx++;
		}
		// The offset form of startsWith checks for the prefix just after the sign without building
		// a substring.
		if (val.startsWith("0x", idx) || val.startsWith("0X", idx)) {
			return parseHexInt(val, idx + 2) * sign;
		} else {
			return parseDecInt(val, idx) * sign;
		}
	}

	/**
	 * The long versions of the digit loops keep the same rules; hex holds up to 16 digits before
	 * bits shift out.
	 */
	public static long parseHexLong(String val, int off) throws NumberFormatException
	{
		int len = val.length();
		if (len == off) throw new NumberFormatException("empty hex body");
		long result = 0;
		for (int i = off; i < len;i++) {
			char ch = val.charAt(i);
			result <<= 4;
			if (ch >= '0' && ch <= '9') {
				result |= ch - '0';
			} else if (ch >= 'a' && ch <= 'f') {
				result |= ch - 'a' + 10;
			} else if (ch >= 'A' && ch <= 'F') {
				result |= ch - 'A' + 10;
			} else {
				throw new NumberFormatException("bad hex number '" + ch + "'");
			}
		}
		return result;
	}

	public static long parseDecLong(String val, int off) throws NumberFormatException
	{
		int len = val.length();
		if (len == off) throw new NumberFormatException("empty dec body");
		long result = 0;
		for (int i = off; i < len;i++) {
			char ch = val.charAt(i);
			result *= 10;
			if (ch >= '0' && ch <= '9') {
				result += ch - '0';
			} else {
				throw new NumberFormatException("bad hex number '" + ch + "'");
			}
		}
		return result;
	}

	/**
	 * Same sign and prefix dispatch as parseInt, feeding the long loops.
	 */
	public static long parseLong(String val) throws NumberFormatException
	{
		if (val == null) throw new NumberFormatException("null");
		int len = val.length();
		if (len == 0) throw new NumberFormatException("empty");
		int idx = 0;
		char firstChar = val.charAt(idx);
		long sign = 1;
		if (firstChar == '-') {
			sign = -1;
			idx++;
		} else if (firstChar == '+') {
			idx++;
		}
		if (val.startsWith("0x", idx) || val.startsWith("0X", idx)) {
			return parseHexLong(val, idx + 2) * sign;
		} else {
			return parseDecLong(val, idx) * sign;
		}
	}

	/**
	 * Decodes the whole file with the named charset one char at a time. Any failure, such as a
	 * missing file or an unknown charset name, returns null instead of throwing. maxBuffer only
	 * caps the read buffer size (one byte at the least), not how much is read.
	 */
	public static String readFileAsString(File f, String charset, int maxBuffer)
	{
		InputStream fis = null;
		Reader reader = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(f), (int) Math.max(1, Math.min(f.length(), maxBuffer)));
			reader = new InputStreamReader(fis, charset);
			StringBuffer sb = new StringBuffer();
			for (;;) {
				int ch = reader.read();
				if (ch == -1) break;
				sb.append((char) ch);
			}
			return sb.toString();
		} catch (Exception ex) {
			return null;
		} finally {
			// Closing the reader also closes fis beneath it; the separate fis close covers the
			// case where the reader was never built, e.g. a bad charset name.
			if (reader != null) try {
				reader.close();
			} catch (Exception ex) {}
			if (fis != null) try {
				fis.close();
			} catch (Exception ex) {}
		}
	}

	/**
	 * Linear scan in which the identity check makes two nulls match; a null array gives false.
	 */
	public static boolean containes(String[] strs, String str)
	{
		boolean result = false;
		if (strs != null) {
			for (String s : strs) {
				if (s == str || (s != null && s.equals(str))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean containesIgnoreCase(String[] strs, String str)
	{
		boolean result = false;
		if (strs != null) {
			for (String s : strs) {
				if (s == str || (s != null && s.equalsIgnoreCase(str))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * String.split treats regex as a regular expression and drops trailing empty pieces, and each
	 * piece is then trimmed. Example: " a , b ," split on "," gives ["a", "b"]. A null source
	 * gives null.
	 */
	public static String[] splitAndTrim(String source, String regex)
	{
		String[] result = null;
		if (source == null) {
			result = null;
		} else {
			result = source.split(regex);
			for (int i = 0; i < result.length; i++) {
				if (result[i] != null) {
					result[i] = result[i].trim();
				}
			}
		}
		return result;
	}

	/**
	 * Parses each trimmed piece with parseInt. With ignoreError a bad piece becomes errorValue;
	 * otherwise the first NumberFormatException propagates. Example: "1, 0x1F, x" split on ","
	 * with ignoreError and -1 gives [1, 31, -1]. An inner empty piece, as in "1,,2", fails as
	 * "empty".
	 */
	public static int[] parseStringAsIntArray(String source, String regex, boolean ignoreError, int errorValue)
	{
		String[] strings = splitAndTrim(source, regex);
		int[] result;
		if (strings == null) {
			result = null;
		} else {
			result = new int[strings.length];
			for (int i = 0; i < strings.length; i++) {
				try {
					result[i] = StringHelper.parseInt(strings[i]);
				} catch (RuntimeException ex) {
					if (ignoreError) {
						result[i] = errorValue;
					} else {
						throw ex;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Strict form: any bad piece throws.
	 */
	public static int[] parseStringAsIntArray(String source, String regex)
	{
		return parseStringAsIntArray(source, regex, false, 0);
	}

	/**
	 * Boxed form with the same rules; each parsed int or errorValue is autoboxed.
	 */
	public static Integer[] parseStringAsIntObjectArray(String source, String regex, boolean ignoreError,
			int errorValue)
	{
		String[] strings = splitAndTrim(source, regex);
		Integer[] result;
		if (strings == null) {
			result = null;
		} else {
			result = new Integer[strings.length];
			for (int i = 0; i < strings.length; i++) {
				try {
					result[i] = StringHelper.parseInt(strings[i]);
				} catch (RuntimeException ex) {
					if (ignoreError) {
						result[i] = errorValue;
					} else {
						throw ex;
					}
				}
			}
		}
		return result;
	}

	public static Integer[] parseStringAsIntObjectArray(String source, String regex)
	{
		return parseStringAsIntObjectArray(source, regex, false, 0);
	}

	/**
	 * Same flow as the int version, but each piece goes through parseLong.
	 */
	public static long[] parseStringAsLongArray(String source, String regex, boolean ignoreError, long errorValue)
	{
		String[] strings = splitAndTrim(source, regex);
		long[] result;
		if (strings == null) {
			result = null;
		} else {
			result = new long[strings.length];
			for (int i = 0; i < strings.length; i++) {
				try {
					result[i] = StringHelper.parseLong(strings[i]);
				} catch (RuntimeException ex) {
					if (ignoreError) {
						result[i] = errorValue;
					} else {
						throw ex;
					}
				}
			}
		}
		return result;
	}

	public static long[] parseStringAsLongArray(String source, String regex)
	{
		return parseStringAsLongArray(source, regex, false, 0);
	}

	public static Long[] parseStringAsLongObjectArray(String source, String regex, boolean ignoreError, long errorValue)
	{
		String[] strings = splitAndTrim(source, regex);
		Long[] result;
		if (strings == null) {
			result = null;
		} else {
			result = new Long[strings.length];
			for (int i = 0; i < strings.length; i++) {
				try {
					result[i] = StringHelper.parseLong(strings[i]);
				} catch (RuntimeException ex) {
					if (ignoreError) {
						result[i] = errorValue;
					} else {
						throw ex;
					}
				}
			}
		}
		return result;
	}

	public static Long[] parseStringAsLongObjectArray(String source, String regex)
	{
		return parseStringAsLongObjectArray(source, regex, false, 0);
	}

	/**
	 * Decodes as UTF-8 through the String constructor; null stays null.
	 */
	public static String newStringUTF8(byte[] data)
	{
		return data == null ? null : new String(data, 0, data.length, charsetUTF8);
	}

	public static String newStringUTF8(byte[] data, int off, int length)
	{
		return data == null ? null : new String(data, off, length, charsetUTF8);
	}

	/**
	 * Cuts the characters [off, off+length) before encoding, so the offsets count chars, not
	 * bytes.
	 */
	public static byte[] getBytesUTF8(String str, int off, int length)
	{
		return str == null ? null : str.substring(off, off + length).getBytes(charsetUTF8);
	}

	public static byte[] getBytesUTF8(String str)
	{
		return str == null ? null : str.getBytes(charsetUTF8);
	}

	/**
	 * 根据ip字符串取出InetSocketAddress对象
	 *
	 *            eg: "203.0.113.10:8677" or ":8677"
	 */
	public static InetSocketAddress parseSocketAddress(String str)
	{
		// Needs exactly one colon: "host:port" gives that host and port, and ":port" gives a
		// wildcard address on the port. "host:" splits into one piece because split drops the
		// trailing empty string, so it returns null. A non-numeric or out-of-range port throws
		// inside the try, which also yields null.
		if (str == null) return null;
		String[] addr = str.split(":");
		if ((addr == null || addr.length != 2) || addr[0] == null || addr[1] == null) { return null; }
		InetSocketAddress inAddr = null;

		try {
			if (addr[0] != null && addr[0].length() != 0) {
				inAddr = new InetSocketAddress(addr[0].trim(), Integer.parseInt(addr[1].trim()));
			} else {
				inAddr = new InetSocketAddress(Integer.parseInt(addr[1].trim()));
			}
		} catch (Exception e) {}
		return inAddr;
	}

	/**
	 * 将 {9922A06D-D8D51EB3} 形式的字符串转换成long类型, 只取去掉括号和横线后的前16位十六进制数
	 */

	public static long parseHexToLong(String str)
	{
		// Null gives 0. After braces and dashes are removed, fewer than 16 digits are parsed whole
		// as hex, e.g. "{0-1}" becomes "01", which gives 1. Otherwise the first eight digits form
		// the high word and the next eight the low word. Each is parsed into a long, so the top
		// bit cannot go negative before the shift. Non-hex characters throw NumberFormatException.
		if (str == null) return 0;
		str = str.replace("{", "");
		str = str.replace("}", "");
		str = str.replace("-", "");
		if (str.length() < 16) {
			return Long.parseLong(str, 16);
		}
		long low = Long.parseLong(str.substring(8, 16), 16);
		long hight = Long.parseLong(str.substring(0, 8), 16);
		return (hight << 32) | low;

	}

	/**
	 * 将long转换成 {高32位-低32位} 形式的大写十六进制字符串, 例如 {648CD62F-6E393CA3}
	 */

	public static String formatLongToHex(long in)
	{
		// The >>> shift keeps the high word free of sign extension. Integer.toHexString prints
		// each int as unsigned, and shorter words are zero-padded to eight digits. Example:
		// 0x10000000F gives {00000001-0000000F}, which parseHexToLong turns back into the same
		// value.
		int hight = (int) (in >>> 32);
		int low = (int) (in);
		String hight_String = Integer.toHexString(hight);
		String low_String = Integer.toHexString(low);
		int hight_needZero = 8 - hight_String.length();
		int low_needZero = 8 - low_String.length();
		StringBuffer hight_Buffer = new StringBuffer();
		StringBuffer low_Buffer = new StringBuffer();
		for (int i = 1; i <= hight_needZero; i++) {
			hight_Buffer.append("0");
		}
		for (int i = 1; i <= low_needZero; i++) {
			low_Buffer.append("0");
		}
		hight_Buffer.append(hight_String);
		low_Buffer.append(low_String);
		StringBuffer finalStrBuff = new StringBuffer("{" + hight_Buffer.toString() + "-" + low_Buffer.toString() + "}");

		return finalStrBuff.toString().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Locale.ENGLISH keeps the result independent of the device locale.
	 */
	public static String toLowerCase(String str)
	{
		return str.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Decodes the bytes from ByteArrayHelper with the platform default charset; on an IOException
	 * it prints the stack trace and returns null.
	 */
	public static String loadFileAsString(File file)
	{
		String result = null;
		try
		{
			result = new String(ByteArrayHelper.loadFileAsByteArray(file));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes two lowercase hex digits per byte, padding values below 0x10 with a leading zero.
	 * Masking with 0xFF makes negative bytes print as 80 to ff. Example: {0x0A, (byte)0xFF} gives
	 * "0aff".
	 */
	public static String formatByteToHex(byte[] b)
	{
		StringBuffer finalStrBuff = new StringBuffer();
		for (int i = 0; i < b.length; i++)
		{
			if (Integer.toHexString(0xFF & b[i]).length() == 1)
			{
				finalStrBuff.append("0").append(Integer.toHexString(0xFF & b[i]));
			}
			else
			{
				finalStrBuff.append(Integer.toHexString(0xFF & b[i]));
			}
		}

		return finalStrBuff.toString();

	}
}
