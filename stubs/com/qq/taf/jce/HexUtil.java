package com.qq.taf.jce;

import java.util.HexFormat;

/** Stand-in for the host's hex helper: the bytes as hex digits. */
public class HexUtil {
	public static String bytes2HexStr(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
