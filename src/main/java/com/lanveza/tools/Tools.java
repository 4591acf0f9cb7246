package com.lanveza.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Static helpers shared by the radio, message and gui packages: the frame CRC8, hex text, bit
 * fields and the conversion between raw and scaled field values.
 */
public final class Tools {

	private Tools() {
	}

	// ************************************************************************************
	// frame CRC8 (polynomial x^8 + x^2 + x + 1) over length bytes from start

	public static byte checksum(byte[] data, int start, int length) {
		int crc = 0;
		for (int i = start; i < start + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return (byte) crc;
	}

	public static byte crc8(byte[] data, int start, int length) {
		return checksum(data, start, length);
	}

	// ************************************************************************************
	// hex text, upper case; a true prefix puts "0x" in front

	public static String byteToHex(byte value) {
		return String.format("%02X", value & 0xFF);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte value : data) {
			text.append(byteToHex(value));
		}
		return text.toString();
	}

	public static String toHexString(byte[] data) {
		return bytesToHex(data);
	}

	public static String toHex(int value, boolean prefix) {
		return toHex(value & 0xFFFFFFFFL, prefix);
	}

	/** An even number of digits, so 5 gives "05" and 0x1234 gives "1234". */
	public static String toHex(long value, boolean prefix) {
		String text = Long.toHexString(value).toUpperCase();
		if (text.length() % 2 != 0) {
			text = "0" + text;
		}
		return (prefix ? "0x" : "") + text;
	}

	/** Eight digits, the form of a sensor ID. */
	public static String toHexString(long value, boolean prefix) {
		return (prefix ? "0x" : "") + String.format("%08X", value);
	}

	public static String intToHex(int value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	/** Two digits to a byte; an odd count of digits is read as if led by a zero. */
	public static byte[] hexToBytes(String text) {
		if (text.length() % 2 != 0) {
			text = "0" + text;
		}
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/** HTML colour text, e.g. "#FF8000". */
	public static String colorToHex(Color color) {
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	// ************************************************************************************
	// bits: in a value bit 0 is the lowest; in a byte array or bit array bit 0 is the highest bit
	// of the first byte

	/** count bits of value, from bit shift upwards. */
	public static int getBits(int value, int count, int shift) {
		return (value >>> shift) & ((1 << count) - 1);
	}

	public static int getBits(byte value, int count, int shift) {
		return getBits(value & 0xFF, count, shift);
	}

	public static boolean isBitSet(int value, int bit) {
		return getBits(value, 1, bit) == 1;
	}

	public static int setBit(int value, int bit) {
		return value | (1 << bit);
	}

	public static int readBit(byte[] data, int offset) {
		return (int) readBits(data, offset, 1);
	}

	public static long readBits(byte[] data, int offset, int size) {
		long result = 0;
		for (int i = offset; i < offset + size; i++) {
			result = (result << 1) | ((data[i / 8] >> (7 - i % 8)) & 1);
		}
		return result;
	}

	/** Writes the lowest size bits of value into bits, highest bit first, from offset. */
	public static void setBits(boolean[] bits, int value, int offset, int size) {
		for (int i = 0; i < size; i++) {
			bits[offset + i] = ((value >> (size - 1 - i)) & 1) == 1;
		}
	}

	public static byte[] bitsToBytes(boolean[] bits) {
		byte[] data = new byte[(bits.length + 7) / 8];
		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) {
				data[i / 8] |= 0x80 >> (i % 8);
			}
		}
		return data;
	}

	/**
	 * The four data bytes of a 4BS teach-in with profile: FUNC (6 bits), TYPE (7 bits) and the
	 * 11-bit manufacturer ID from its high and low byte, then the learn byte 0x80 (profile and
	 * manufacturer given, learn bit clear).
	 */
	public static byte[] buildTeachIn(byte func, byte type, byte manufacturerHigh, byte manufacturerLow) {
		boolean[] bits = new boolean[32];
		setBits(bits, func, 0, 6);
		setBits(bits, type, 6, 7);
		setBits(bits, manufacturerHigh, 13, 3);
		setBits(bits, manufacturerLow, 16, 8);
		byte[] data = bitsToBytes(bits);
		data[3] = (byte) 0x80;
		return data;
	}

	// ************************************************************************************
	// raw and scaled values: linear between (minRaw, min) and (maxRaw, max)

	public static double rawToScaled(long raw, double min, double max, long minRaw, long maxRaw) {
		return min + (raw - minRaw) * (max - min) / (maxRaw - minRaw);
	}

	public static float rawToScaled(long raw, float min, float max, int minRaw, int maxRaw) {
		return (float) rawToScaled(raw, (double) min, (double) max, (long) minRaw, (long) maxRaw);
	}

	public static int rawToScaled(long raw, int min, int max, int minRaw, int maxRaw) {
		return (int) Math.round(rawToScaled(raw, (double) min, (double) max, (long) minRaw, (long) maxRaw));
	}

	public static long rawToScaled(long raw, long min, long max, long minRaw, long maxRaw) {
		return Math.round(rawToScaled(raw, (double) min, (double) max, minRaw, maxRaw));
	}

	public static long scaledToRaw(double value, double min, double max, long minRaw, long maxRaw) {
		return Math.round(minRaw + (value - min) * (maxRaw - minRaw) / (max - min));
	}

	public static long scaledToRaw(double value, float min, float max, int minRaw, int maxRaw) {
		return scaledToRaw(value, (double) min, (double) max, (long) minRaw, (long) maxRaw);
	}

	public static int scaledToRaw(double value, int min, int max, int minRaw, int maxRaw) {
		return (int) scaledToRaw(value, (double) min, (double) max, (long) minRaw, (long) maxRaw);
	}

	public static long scaledToRaw(double value, long min, long max, long minRaw, long maxRaw) {
		return scaledToRaw(value, (double) min, (double) max, minRaw, maxRaw);
	}

	public static Double scaleToDouble(long raw, double min, double max, long minRaw, long maxRaw) {
		return rawToScaled(raw, min, max, minRaw, maxRaw);
	}

	public static Integer scaleToInteger(long raw, int min, int max, int minRaw, int maxRaw) {
		return rawToScaled(raw, min, max, minRaw, maxRaw);
	}

	public static Long scaleToLong(long raw, long min, long max, long minRaw, long maxRaw) {
		return rawToScaled(raw, min, max, minRaw, maxRaw);
	}

	// ************************************************************************************
	// input fields

	/** Shows color as the field's background times times, 150 ms on and 150 ms off. */
	public static void flicker(final JTextField field, final Color color, final int times) {
		final Color normal = field.getBackground();
		final Timer timer = new Timer(150, null);
		timer.addActionListener(new ActionListener() {
			private int steps = 0;

			public void actionPerformed(ActionEvent e) {
				steps++;
				field.setBackground(steps % 2 == 1 ? color : normal);
				if (steps >= 2 * times) {
					timer.stop();
				}
			}
		});
		timer.setInitialDelay(0);
		timer.start();
	}

	public static void highlightField(JTextField field, Color color, int times) {
		flicker(field, color, times);
	}

	// ************************************************************************************

	/**
	 * Stand-in: the texts that AppSettings hides are not decoded here. It hands the text back as
	 * it stands.
	 */
	public static String decrypt(String text, String key) {
		return text;
	}
}
