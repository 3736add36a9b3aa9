/*
 * Converts int and long to and from big-endian byte arrays, most significant byte first, so
 * intToByte(0x01020304) gives {1, 2, 3, 4} and bytesToInt reverses it.
 */
package com.android.security.action;

/**
 * 整数与字节数组互转（高位在前）
 */
public class SecurityByteUtil {

	public static byte[] intToByte(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (value >>> (24 - i * 8));
		}
		return b;
	}

	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff keeps a negative byte from filling the high bits with ones; only the
			// first 4 bytes are read.
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public static byte[] longToByte(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - i * 8));
		}
		return b;
	}

	public static long bytesToLong(byte[] b) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}
}
