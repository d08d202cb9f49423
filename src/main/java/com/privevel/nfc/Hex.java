/*
 * Converts between byte arrays and upper-case hex text, two digits per byte, and can print the hex
 * form to standard output.
 */
package com.privevel.nfc;

public class Hex {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 以十六进制打印字节数组
	 */
	public static void printHexString(byte[] b) {
		System.out.println(bytes2HexString(b));
	}

	/**
	 * 字节数组转为大写十六进制字符串，无分隔符
	 */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			// The shift sign-extends negative bytes, so the mask keeps only the high nibble; for
			// example, (byte) 0xA5 gives "A5".
			sb.append(DIGITS[(v >> 4) & 0x0F]).append(DIGITS[v & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串（大小写均可）转为字节数组
	 */
	public static byte[] hexStr2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}
}
