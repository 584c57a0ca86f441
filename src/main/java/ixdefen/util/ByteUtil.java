/*
 * Checks byte arrays against character encodings and names ASCII control bytes. Both encoding
 * checks run a strict decoder that fails on any malformed or unmappable sequence.
 * getStringFromByte looks up bytes 0x00–0x1F in CONTROL_NAMES and handles the space and DEL bytes
 * separately.
 */
package ixdefen.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * バイト列のユーティリティ
 */
public class ByteUtil {
	/** 制御文字(0x00～0x1F)の名称 */
	private static final String[] CONTROL_NAMES = {
		"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL",
		"BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
		"DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB",
		"CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US" };

	/**
	 * バイト列がシフトJIS(Windows-31J)として正しいか
	 */
	public static boolean isByteSJIS(byte[] bytes) {
		return canDecode(bytes, Util.ENCODING_WINDOWS_31J);
	}

	/**
	 * バイト列がUTF-8として正しいか
	 */
	public static boolean isByteUTF8(byte[] bytes) {
		return canDecode(bytes, "UTF-8");
	}

	/**
	 * 制御文字・空白・DELのバイトの名称を返す
	 * @return 名称、それ以外のバイトは null
	 */
	public static String getStringFromByte(byte b) {
		// Masking with 0xff turns the signed byte into 0–255, so 0x0A gives index 10 and "LF",
		// while a byte of -1 becomes 255 and gets null.
		int value = b & 0xff;
		if (value < CONTROL_NAMES.length) {
			return CONTROL_NAMES[value];
		}
		if (value == 0x20) {
			return "SP";
		}
		if (value == 0x7f) {
			return "DEL";
		}
		return null;
	}

	/**
	 * 不正なバイトで失敗する復号ができるか
	 */
	private static boolean canDecode(byte[] bytes, String charsetName) {
		try {
			// REPORT makes decode throw CharacterCodingException on bad input instead of
			// substituting characters. An empty array decodes without error, so it counts as
			// valid.
			Charset.forName(charsetName).newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
