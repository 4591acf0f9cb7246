/*
 * Checks the Tools helpers against fixed inputs whose results are worked out by hand: frame
 * checksums, hex text in both directions, bit reads and writes in value and byte-array order, and
 * the linear mapping between raw and scaled values. Each test stands alone and none shares state
 * with another.
 */
package com.lanveza.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** The rules that the frames, the hex views and the EEP fields rest on. */
class ToolsTest {

	/** Frames as RadioPortListener writes them: probe, base ID, LED on, LED off, reset, licence query. */
	private static final byte[][] FRAMES = {
		{0x55, 0, 1, 0, 5, (byte) 0x70, 8, (byte) 0x38},
		{0x55, 0, 1, 0, 5, (byte) 0x70, 3, 9},
		{0x55, 0, 2, 0, 5, (byte) 0xCD, 0x10, 1, (byte) 0x50},
		{0x55, 0, 2, 0, 5, (byte) 0xCD, 0x10, 0, (byte) 0x57},
		{0x55, 0, 3, 0, 5, (byte) 0xA6, 9, 0, 0, (byte) 0x3A},
		{0x55, 0, 8, 0, 5, (byte) 0x4A, 0x13, 0, 0, 0, (byte) 0x7D, (byte) 0x81, 0, (byte) 0x0E, (byte) 0x84},
	};

	@Test
	void frameCrcMatchesTheConstantFrames() {
		// Byte 5 is the header check over bytes 1 to 4. The last byte is the CRC8 over data and
		// optional data together. Byte 1, the high byte of the data length, is 0 in every row, so
		// frame[2] + frame[3] is the whole length the CRC covers.
		for (byte[] frame : FRAMES) {
			assertEquals(frame[5], Tools.checksum(frame, 1, 4));
			int dataLength = frame[2] + frame[3];
			assertEquals(frame[6 + dataLength], Tools.crc8(frame, 6, dataLength));
		}
	}

	@Test
	void hexTextBothWays() {
		byte[] id = {(byte) 0x01, (byte) 0x8A, 0x0F, (byte) 0xFF};
		assertEquals("018A0FFF", Tools.bytesToHex(id));
		assertArrayEquals(id, Tools.hexToBytes("018a0fff"));
		// Lowercase is accepted, and an odd count of digits is read as if a leading 0 stood before
		// it: "ABC" gives 0A BC.
		assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, Tools.hexToBytes("ABC"));
		// The flag adds the 0x prefix, and the long is padded to eight digits, so 0xABCD becomes
		// 0x0000ABCD.
		assertEquals("0x0000ABCD", Tools.toHexString(0xABCDL, true));
		assertEquals("FFA0B000", Tools.toHex(0xFFA0B000, false));
		assertEquals("05", Tools.toHex(5, false));
		assertEquals("A5-02", "A5-" + Tools.intToHex(2, 2));
		assertEquals("#FF8000", Tools.colorToHex(new Color(255, 128, 0)));
	}

	@Test
	void bitReadsAndWrites() {
		// a value counts bits from the lowest; a byte array from the highest bit of byte 0
		assertEquals(15, Tools.getBits((byte) 0xF0, 4, 4));
		// 0x70 shifted down 5 bits and masked to 3 bits leaves 3.
		assertEquals(3, Tools.getBits(0x70, 3, 5));
		assertEquals(true, Tools.isBitSet(0x10, 4));
		assertEquals(0x17, Tools.setBit(Tools.setBit(0x10, 0), 1) | Tools.setBit(0, 2));
		byte[] data = {(byte) 0x08, (byte) 0x28, (byte) 0x0B, (byte) 0x80};
		// Byte 0 is 0x08 = 00001000, whose top six bits 000010 give 2. Bits 6 to 12 are 00 from
		// byte 0 and 00101 from byte 1 (0x28), which gives 5.
		assertEquals(2, Tools.readBits(data, 0, 6));
		assertEquals(5, Tools.readBits(data, 6, 7));
		assertEquals(1, Tools.readBit(data, 24));
		assertEquals(0, Tools.readBit(data, 28));

		boolean[] bits = new boolean[32];
		// Writing the same fields back into a 32-bit array must give the four bytes read above.
		Tools.setBits(bits, 2, 0, 6);
		Tools.setBits(bits, 5, 6, 7);
		Tools.setBits(bits, 0x0B, 16, 8);
		Tools.setBits(bits, 1, 24, 1);
		assertArrayEquals(data, Tools.bitsToBytes(bits));
		// These are the same bytes as the "08280B80" teach-in data that CloudDatabaseTest sends
		// for A5-02-05.
		assertArrayEquals(new byte[] {0x08, 0x28, 0x0B, (byte) 0x80}, Tools.buildTeachIn((byte) 2, (byte) 5, (byte) 0, (byte) 0x0B));
	}

	@Test
	void rawAndScaledBothWays() {
		// temperature 0..40 degrees on raw 255..0, as a 4BS temperature sensor sends it
		assertEquals(20.0, Tools.scaleToDouble(127L, 0.0, 40.0, 255L, 0L), 0.1);
		// 255 + (0 - 255) * 0.5 = 127.5 comes out as 128. For that reason raw 127 maps back to
		// about 20.08, which is inside the 0.1 tolerance above.
		assertEquals(128L, Tools.scaledToRaw(20.0, 0.0, 40.0, 255L, 0L));
		assertEquals(-40, Tools.rawToScaled(0L, -40, 60, 0, 250));
		assertEquals(250, Tools.scaledToRaw(60.0, -40, 60, 0, 250));
		assertEquals(10.0f, Tools.rawToScaled(125L, 0.0f, 20.0f, 0, 250), 0.01f);
		assertEquals(125L, Tools.scaledToRaw(10.0, 0.0f, 20.0f, 0, 250));
		assertEquals(Long.valueOf(5000L), Tools.scaleToLong(50L, 0L, 10000L, 0L, 100L));
		assertEquals(100L, Tools.scaledToRaw(10000.0, 0L, 10000L, 0L, 100L));
		// 75 / 250 * 100 = 30.
		assertEquals(Integer.valueOf(30), Tools.scaleToInteger(75L, 0, 100, 0, 250));
	}
}
