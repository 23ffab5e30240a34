package com.ellaza.meldeza.launcher.util;

/**
 * Binary packets of the voice channel (type 17) to the head unit, all numbers big-endian.
 * <ul>
 * <li>PCM: 'P', audioMark(1), audioNumMark(1), bit(1), channel(1), rate(4), length(4), pcm</li>
 * <li>ID3: 'I', command(1), textLength(4), UTF-8 JSON text, imageLength(4), image</li>
 * <li>ID3 progress: 'I', command(1), textLength(4), UTF-8 JSON text</li>
 * </ul>
 * The car's play report (type 20) is sourceId(1), commandId(4).
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] getPackageDataByParam(byte[] data, int rate, int bit, int channel, int audioMark,
			int audioNumMark) {
		int length = data == null ? 0 : data.length;
		byte[] packet = new byte[13 + length];
		packet[0] = 'P';
		packet[1] = (byte) audioMark;
		packet[2] = (byte) audioNumMark;
		packet[3] = (byte) bit;
		packet[4] = (byte) channel;
		putInt(packet, 5, rate);
		putInt(packet, 9, length);
		if (length > 0) {
			System.arraycopy(data, 0, packet, 13, length);
		}
		return packet;
	}

	public static byte[] getid3DataByParam(int command, byte[] text, byte[] image) {
		int textLength = text == null ? 0 : text.length;
		int imageLength = image == null ? 0 : image.length;
		byte[] packet = new byte[10 + textLength + imageLength];
		packet[0] = 'I';
		packet[1] = (byte) command;
		putInt(packet, 2, textLength);
		if (textLength > 0) {
			System.arraycopy(text, 0, packet, 6, textLength);
		}
		putInt(packet, 6 + textLength, imageLength);
		if (imageLength > 0) {
			System.arraycopy(image, 0, packet, 10 + textLength, imageLength);
		}
		return packet;
	}

	public static byte[] getid3ProDataByParam(int command, byte[] text) {
		int textLength = text == null ? 0 : text.length;
		byte[] packet = new byte[6 + textLength];
		packet[0] = 'I';
		packet[1] = (byte) command;
		putInt(packet, 2, textLength);
		if (textLength > 0) {
			System.arraycopy(text, 0, packet, 6, textLength);
		}
		return packet;
	}

	/**
	 * [sourceId, commandId] of a car play report, or null when it is too short.
	 */
	public static int[] getCommandSource(byte[] data) {
		if (data == null || data.length < 5) {
			return null;
		}
		return new int[] { data[0] & 0xFF, getInt(data, 1) };
	}

	public static String printHexBinary(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	private static void putInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 3] = (byte) (value & 0xFF);
	}

	private static int getInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
				| ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}
}
