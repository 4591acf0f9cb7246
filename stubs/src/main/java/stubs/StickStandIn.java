/*
 * Stand-in for the USB radio stick hardware, used for tries and tests. It speaks the stick's serial
 * frames over standard input and output, so that socat can put it behind a pseudo-terminal that
 * jSerialComm lists as "PTY Device" (stubs/start-stick.sh):
 *
 *     socat PTY,link=/dev/ttyUSB0,raw,echo=0 EXEC:"java -cp target/classes stubs.StickStandIn"
 *
 * Frame layout, as RadioPortListener writes and parses it: sync byte 0x55, data length (2 bytes,
 * big-endian), optional length (1 byte), packet type (1 byte), CRC8 of those four header bytes,
 * the data, the optional data, and one CRC8 over data and optional data together.
 *
 * It answers as a stick that is NOT licensed. Its IDs are fixed here and nothing (argument,
 * setting, environment variable) changes them; both licence checks of RadioPortListener refuse
 * them:
 * - the legacy check compares the four key bytes decoded from the licence reply with the chip ID
 *   bytes. The reply's second data byte is 0, which makes every decoded byte 0, while the chip ID
 *   starts with 0x01;
 * - the newer check builds base ID bytes 0 and 1, chip ID byte 3 and chip ID byte 1, clears the
 *   low 7 bits and compares the result with the base ID: FF A0 C4 A2 becomes FF A0 C4 80, which is
 *   not the base ID FF A0 B0 00.
 *
 * Every frame read is printed as hex on standard error, one line per frame ("RX 55 00 01 ..."),
 * bytes outside a frame as "SKIP ...". Frames with a bad CRC are printed with a note and not
 * answered. It ends when standard input closes.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

public final class StickStandIn
{
	private static final int SYNC = 0x55;

	/** Packet types. */
	private static final int TYPE_RESPONSE = 2;
	private static final int TYPE_COMMON_COMMAND = 5;

	/** Common commands that RadioPortListener sends while probing. */
	private static final int CMD_READ_VERSION = 0x03;
	private static final int CMD_READ_BASE_ID = 0x08;
	private static final int CMD_READ_LICENCE = 0x13;

	private static final int RETURN_OK = 0;

	/** Made up; with CHIP_ID it fails both licence checks (see the top of this file). */
	private static final byte[] BASE_ID = {(byte)0xFF, (byte)0xA0, (byte)0xB0, 0x00};
	private static final byte[] CHIP_ID = {0x01, (byte)0xA2, (byte)0xB3, (byte)0xC4};
	private static final byte[] APP_VERSION = {1, 2, 3, 4};
	private static final byte[] API_VERSION = {5, 6, 7, 8};
	private static final byte[] CHIP_VERSION = {0, 0, 0, 1};
	/** Matches none of the app string prefixes RadioPortListener treats in a branch of its own. */
	private static final String APP_STRING = "STANDIN";

	private static final PrintStream log = new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.US_ASCII);
	private static final ByteArrayOutputStream skipped = new ByteArrayOutputStream();

	private StickStandIn()
	{
	}

	public static void main(String[] args) throws IOException
	{
		PushbackInputStream in = new PushbackInputStream(System.in, 8);
		OutputStream out = new FileOutputStream(FileDescriptor.out);
		int b;
		while ((b = in.read()) != -1)
		{
			if (b != SYNC)
			{
				skip(b, in);
				continue;
			}
			byte[] header = new byte[5];
			int got = readFully(in, header);
			if (got < header.length)
			{
				// input ended inside a header
				skipped.write(b);
				skipped.write(header, 0, got);
				break;
			}
			if (crc8(header, 0, 4) != header[4])
			{
				// not a frame start: the header bytes may hold the next sync byte
				in.unread(header);
				skip(b, in);
				continue;
			}
			int dataLength = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
			int optionalLength = header[2] & 0xFF;
			int type = header[3] & 0xFF;
			byte[] body = new byte[dataLength + optionalLength + 1];
			int bodyRead = readFully(in, body);
			byte[] frame = new byte[6 + body.length];
			frame[0] = (byte)SYNC;
			System.arraycopy(header, 0, frame, 1, 5);
			System.arraycopy(body, 0, frame, 6, body.length);
			flushSkipped();
			if (bodyRead < body.length)
			{
				log.println("RX " + hex(frame, 0, 6 + bodyRead) + " (cut short by end of input)");
				break;
			}
			if (crc8(body, 0, body.length - 1) != body[body.length - 1])
			{
				log.println("RX " + hex(frame, 0, frame.length) + " (data CRC bad, not answered)");
				continue;
			}
			log.println("RX " + hex(frame, 0, frame.length));
			byte[] reply = answer(type, body, dataLength);
			if (reply != null)
			{
				out.write(reply);
				out.flush();
			}
		}
		flushSkipped();
	}

	/**
	 * The answer to one good frame, or null for a frame that is itself a response. Every other
	 * frame gets a response with return code 0, the code RadioPortListener takes as OK.
	 */
	private static byte[] answer(int type, byte[] body, int dataLength)
	{
		if (type == TYPE_RESPONSE)
		{
			return null;
		}
		int command = (type == TYPE_COMMON_COMMAND && dataLength > 0) ? body[0] & 0xFF : -1;
		switch (command)
		{
			case CMD_READ_BASE_ID:
				// return code, base ID: readBaseId reads the ID from frame bytes 7 to 10
				return response(concat(new byte[]{RETURN_OK}, BASE_ID));
			case CMD_READ_VERSION:
			{
				// return code, app version, API version, chip ID, chip version, 16 bytes app string:
				// readDeviceInfo reads frame bytes 7-10, 11-14, 15-18 and 23-38
				byte[] appString = new byte[16];
				byte[] text = APP_STRING.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(text, 0, appString, 0, Math.min(text.length, 16));
				return response(concat(new byte[]{RETURN_OK}, APP_VERSION, API_VERSION, CHIP_ID, CHIP_VERSION, appString));
			}
			case CMD_READ_LICENCE:
				// return code and 13 bytes: readLicenseReply keeps frame bytes 6 to 19, and
				// decodeLicense keys only (byte 7) / 0x3F of the four bytes it decodes; 0 keys none,
				// so the decoded key is 00 00 00 00
				return response(new byte[14]);
			default:
				return response(new byte[]{RETURN_OK});
		}
	}

	/** A response frame (packet type 2) with this data and no optional data. */
	private static byte[] response(byte[] data)
	{
		byte[] frame = new byte[7 + data.length];
		frame[0] = (byte)SYNC;
		frame[1] = (byte)(data.length >> 8);
		frame[2] = (byte)data.length;
		frame[3] = 0;
		frame[4] = (byte)TYPE_RESPONSE;
		frame[5] = crc8(frame, 1, 4);
		System.arraycopy(data, 0, frame, 6, data.length);
		frame[frame.length - 1] = crc8(frame, 6, data.length);
		return frame;
	}

	/**
	 * The frame CRC8: polynomial x^8 + x^2 + x + 1 (0x07), start value 0, no reflection, no final
	 * XOR. It gives the CRC bytes of RadioPortListener's constant frames, e.g. 0x70 over 00 01 00
	 * 05 and 0x38 over 08.
	 */
	static byte crc8(byte[] data, int start, int length)
	{
		int crc = 0;
		for (int i = start; i < start + length; i++)
		{
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++)
			{
				crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return (byte)crc;
	}

	/** Bytes outside a frame are gathered and printed as one line once no more input waits. */
	private static void skip(int b, PushbackInputStream in) throws IOException
	{
		skipped.write(b);
		if (in.available() == 0)
		{
			flushSkipped();
		}
	}

	private static void flushSkipped()
	{
		if (skipped.size() > 0)
		{
			byte[] bytes = skipped.toByteArray();
			log.println("SKIP " + hex(bytes, 0, bytes.length));
			skipped.reset();
		}
	}

	/** Fills buffer and returns how many bytes it read: fewer than its length if the input ended. */
	private static int readFully(PushbackInputStream in, byte[] buffer) throws IOException
	{
		int done = 0;
		while (done < buffer.length)
		{
			int n = in.read(buffer, done, buffer.length - done);
			if (n == -1)
			{
				break;
			}
			done += n;
		}
		return done;
	}

	private static byte[] concat(byte[]... parts)
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts)
		{
			all.write(part, 0, part.length);
		}
		return all.toByteArray();
	}

	private static String hex(byte[] bytes, int start, int end)
	{
		StringBuilder text = new StringBuilder();
		for (int i = start; i < end; i++)
		{
			if (i > start)
			{
				text.append(' ');
			}
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}
}
