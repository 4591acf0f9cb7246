/*
 * Finds a USB radio stick on a serial port, checks whether it is licensed, and then exchanges
 * framed telegrams with it. The constructor probes either every port or the one named in
 * AppSettings.comPort, using readBaseId, readDeviceInfo and the license checks, and it exits the
 * program when no port answers. A licensed open port is kept in the port field and gets this
 * object as its data listener. The send methods build 0x55-led frames in one of two layouts,
 * chosen by AirScan.isDataSeen(), and hand them to writeFrame. serialEvent parses incoming frame
 * types 10, 7 and 1 into RadioTelegram objects for DeviceRegistry.
 */
package com.lanveza.radio2;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.gui.AirScan;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.ColorBlinker;
import com.lanveza.tools.LicenseChecker;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Implements the jSerialComm listener interface, but the instance is registered with
 * addDataListener only at the end of the constructor. After that, serialEvent runs on the
 * library's event thread while the send methods run on their callers' threads, and both use the
 * same port field.
 */
public final class RadioPortListener implements SerialPortDataListener {
	
	/**
	 * Loaded once for the class; every text shown to the user, including the dialog on a missing
	 * stick, is looked up by key here.
	 */
	private static Properties properties = AppSettings.getLanguageProperties();
	/**
	 * Applied by openPort to every port that is tried, both during auto detection and manual
	 * selection.
	 */
	private int baudRate = 57600;
	/**
	 * Counts ports whose probe returned a base ID, whether or not they turned out licensed; a
	 * count of zero at the end of the constructor ends the program.
	 */
	private int radioCount = 0;
	/**
	 * Set by readDeviceInfo from the reply text; its prefix picks the license path in the
	 * constructor, and an empty value matches none of the prefixes, so it leads to the legacy
	 * license comparison.
	 */
	private String appString = "";
	private String firmwareVersion = "";
	private String hardwareVersion = "";
	/**
	 * The port being probed; after construction it is the selected open port, or the last port
	 * tried (possibly closed), or null when manual selection matched no name.
	 */
	private SerialPort port;
	/**
	 * Stays -1 when readBaseId found no matching reply, which the constructor treats as "no device
	 * on this port".
	 */
	private long baseId;
	private long chipId;
	/**
	 * The four raw bytes behind baseId, kept for checkNewLicense; null until a probe reply
	 * matched.
	 */
	private byte[] baseIdBytes;
	/**
	 * Bytes 15–18 of the device info reply; compared against the decoded legacy license and also
	 * written as the source address by every send method that is given no source.
	 */
	private byte[] licenseKey;
	/**
	 * Sent by readBaseId as the first request on each port.
	 */
	private static byte[] probeFrame = new byte[]{0x55, 0, 1, 0, 5, (byte)0x70, 8, (byte)0x38};
	/**
	 * Sent by readDeviceInfo, not by readBaseId, to get versions, license bytes and the
	 * application text.
	 */
	private static byte[] baseIdFrame = new byte[]{0x55, 0, 1, 0, 5, (byte)0x70, 3, 9};

	/**
	 * Text colours passed to AirScan.appendInfo for sent, received and error log lines.
	 */
	private Color sendColor = AirScan.getColor("mes.output.sndMessage");
	private Color receiveColor = AirScan.getColor("mes.output.rcvMessage");
	private Color errorColor = AirScan.getColor("mes.output.errorMessage");

	/**
	 * Decided in the constructor and then only read, through waitLicensed.
	 */
	private boolean licensed = false;
	/**
	 * Set as the last step of the constructor so waitLicensed can stop polling.
	 */
	private boolean initialized = false;
	private boolean reading = false;
	/**
	 * Input stream of the selected port; assigned only when that port is open, and read by
	 * serialEvent and waitForByte.
	 */
	private InputStream input;

	/** BEGIN: INITIALIZATION  */

	public RadioPortListener()
	{
		// Runs the whole detection synchronously; each request waits the full 200 ms in
		// readAvailable, so a responding port costs at least 400 ms and more with the legacy
		// license query.
		System.out.println("(1) COMListener started");
		//List all valid ports
		AirScan.appendInfo(properties.getProperty("CommListener.LookForUSB"), 16, receiveColor, true);
		// The port list is taken once; ports plugged in later are not seen by this instance.
		SerialPort[] ports = SerialPort.getCommPorts();

		//Try to get license key from every Dolphin device
		if (AppSettings.comPort == null)
		{
			System.out.println("(2) COM Port auto detection");
			// Tries ports in the order the library lists them and stops at the first licensed one.
			for (int i = 0; i < ports.length; i++)
			{
				System.out.println("(3) Checking: " + ports[i].getDescriptivePortName());
				try {
					System.out.println("(4) Port is valid serial port");

					// Assigned before readBaseId because readBaseId and the helpers after it work
					// on the field, not on a parameter.
					port = ports[i];
					baseId = readBaseId();
					System.out.println("(5) BASE ID: " + baseId);
					// -1 covers a port that would not open, a failed read and a reply without the
					// expected pattern; such ports are not counted.
					if (baseId != -1)
					{
						System.out.println("(6) BASE ID valid");
						// Counted before any license check, so an unlicensed stick still prevents
						// the "no USB radio" exit.
						radioCount++;

						//fetch device version & licensing info
						chipId = readDeviceInfo();
						System.out.println("(7) CHIP ID: " + chipId);

						System.out.println(">>>> APPSTRING: " + appString + " <<<<<<");
						// DolphinV4_GWC and TCM515T take the ERP2 path and call
						// AirScan.markDataSeen; TCM515U selects legacy stick mode without reading
						// a license; any other text reads and compares the legacy license.
						if (appString.startsWith("DolphinV4_GWC"))
						{
							System.out.println("(8) ERP2");
							AirScan.markDataSeen();
							LicenseChecker.useErp2Stick();
						}
						else if (appString.startsWith("TCM515U"))
						{
							System.out.println("TCM515U .. skipping old license check");
							System.out.println("(8) not ERP2");
							LicenseChecker.useLegacyStick();
						}
						else if (appString.startsWith("TCM515T"))
						{
							System.out.println("TCM515T .. skipping old license check");
							System.out.println("(8) ERP2");
							AirScan.markDataSeen();
							LicenseChecker.useErp2Stick();
						}
						else
						{
							//determine if any connected device is a licensed stick
							System.out.println("(8) not ERP2");
							LicenseChecker.useLegacyStick();
							System.out.println("(9) trying to find old stick license");
							// readLicenseReply sends the query and strips the frame, and
							// decodeLicense turns the rest into four bytes; an empty reply or a
							// null licenseKey throws into the catch below, which abandons this
							// port without reporting it.
							byte[] devLicence = decodeLicense(readLicenseReply());

							// Starts true and is cleared by any of the four bytes that differs, so
							// a single mismatching byte is enough to fail.
							licensed = true;
							for (int j = 0; j < 4; j++)
							{
								if (devLicence[j] != licenseKey[j])
								{
									licensed = false;
								}
							}
							System.out.println("(10) old stick license found: " + licensed);
						}

						// check for new stick
						if (!licensed)
						{
							System.out.println("(11) checking new stick license");
							checkNewLicense();
							System.out.println("(12) new stick license found: " + licensed);
						}

						//report found device
						AirScan.appendInfo(properties.getProperty("CommListener.USBFound") + ports[i].getDescriptivePortName(), 12, sendColor, false);

						//Device selected -> exit
						if (licensed) {
							System.out.println("Done...: " + port.getDescriptivePortName());
							System.out.println("Done...: " + port.isOpen());
							break;
						}
						else
						{
							// The unlicensed port is closed, but the field still points to it; the
							// isOpen test after the loop keeps it from getting a listener.
							ports[i].closePort();
						}
					}
				}
				catch (Exception errorObject)
				{
				}
			}
		}
		else
		{
			System.out.println("(2) MANUAL COM Port selection");
			try
			{
				//Find selected COM port
				for (int i = 0; i < ports.length; i++)
				{
					if(ports[i].getDescriptivePortName().contains(AppSettings.comPort))
					{
						port = ports[i];
					}
				}

				//Set up COM communication
				baseId = readBaseId();
				
				if (baseId != -1)
				{
					radioCount++;

					//fetch device version & licensing info
					chipId = readDeviceInfo();

					//determine if connected device is a licensed stick
					if (!appString.startsWith("DolphinV4_GWC"))
					{
						LicenseChecker.useLegacyStick();
						byte[] devLicence = decodeLicense(readLicenseReply());

						licensed = true;
						for (int j = 0; j < 4; j++)
						{
							if (devLicence[j] != licenseKey[j])
							{
								licensed = false;
							}
						}
					}
					else
					{
						//ERP2 Stick
						AirScan.markDataSeen();
						LicenseChecker.useErp2Stick();
					}

					// check for new stick
					if (!licensed)
					{
						checkNewLicense();
					}

					//no license -> disconnect
					if (!licensed)
					{
						port.closePort();
					}
					else
					{
						// Reports the configured setting text rather than the matched port's
						// descriptive name.
						AirScan.appendInfo(properties.getProperty("CommListener.USBFound") + AppSettings.comPort, 12, sendColor, false);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		System.out.println("USB RADIOS FOUND: " + radioCount);
		// With no answering port the user gets the log line and a dialog, then System.exit(0), so
		// the constructor never returns in this case.
		if (radioCount == 0)
		{
			AirScan.appendInfo(properties.getProperty("CommListener.USBNotFound"), 16, errorColor, true);

			//Display error message
			JOptionPane.showMessageDialog(
					null,
					properties.getProperty("CommListener.USBNotFound.text"),
					properties.getProperty("CommListener.USBNotFound.title"),
					JOptionPane.ERROR_MESSAGE,
					new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.USBNotFound")))
					);

			//End program
			System.exit(0);
		}
		else
		{
			// Only an open port gets a listener; with an unlicensed stick radioCount is above zero
			// but input stays null and serialEvent is never called.
			if (port != null && port.isOpen())
			{

				// The stream is taken before the listener is added, so serialEvent cannot start
				// while input is still null.
				input = port.getInputStream();
				port.addDataListener(this);
			}
		}
		// Set even when no port was licensed, which releases waitLicensed with licensed false.
		initialized = true;
	}

	/**
	 * Opens the port field, sends probeFrame, waits for the reply and returns the first four-byte
	 * ID found in it, or -1.
	 */
	private long readBaseId() 
	{
		long baseId = -1;
		
		if (openPort(port))
		{
			writeBytes(probeFrame);
	
			byte[] buffer; 
			if ((buffer = readAvailable()) == null) return -1;
			// The bound length-10 keeps i+10 inside the buffer; a reply shorter than 11 bytes is
			// never searched and yields -1.
			for (int i = 0; i < buffer.length-10; i++)
			{
				// Matches a sync byte 0x55 whose type field (offset 4 in the header order
				// serialEvent reads) is 2 and whose first data byte, at offset 6, is 0; the four
				// bytes after it form the ID.
				if ((buffer[i] == 0x55 && buffer[i+4] == 2) && buffer[i+6] == 0)
				{
					baseIdBytes = new byte[4];
					baseIdBytes[0] = buffer[i+7];
					baseIdBytes[1] = buffer[i+8];
					baseIdBytes[2] = buffer[i+9];
					baseIdBytes[3] = buffer[i+10];
	
					// Big-endian assembly; each & 0xFF stops sign extension, so bytes FF 80 12 34
					// give 0xFF801234 = 4286583348 rather than a negative value.
					baseId  = 0;
					baseId |= (baseIdBytes[0] & 0xFF);
					baseId <<= 8;
					baseId |= (baseIdBytes[1] & 0xFF);
					baseId <<= 8;
					baseId |= (baseIdBytes[2] & 0xFF);
					baseId <<= 8;
					baseId |= baseIdBytes[3] & 0xFF;
					
					break;
				}
			}
		}
		return baseId;
	}
	
	/**
	 * Expects the port already opened by readBaseId; sends baseIdFrame and parses versions,
	 * license bytes, chip ID and application text from the reply, returning -1 when nothing
	 * matched.
	 */
	private long readDeviceInfo() 
	{
		long chipId = -1;
		writeBytes(baseIdFrame);

		byte[] buffer;
		if ((buffer = readAvailable()) == null) return -1;
		// The bound length-39 means a reply needs at least 40 bytes before any index is tested.
		for (int i = 0; i < buffer.length-39; i++)
		{
			// Same match test as readBaseId, but the fields below are read from fixed indices
			// 7–38, not relative to i, so the values are taken as if the reply started at index 0.
			if ((buffer[i] == 0x55 && buffer[i+4] == 2) && buffer[i+6] == 0)
			{
				// Firmware / Hardware
				firmwareVersion = "";
				firmwareVersion += Integer.toString(buffer[7] & 0xFF);
				firmwareVersion += ".";
				firmwareVersion += Integer.toString(buffer[8] & 0xFF);
				firmwareVersion += ".";
				firmwareVersion += Integer.toString(buffer[9] & 0xFF);
				firmwareVersion += ".";
				firmwareVersion += Integer.toString(buffer[10] & 0xFF);

				hardwareVersion = "";
				hardwareVersion += Integer.toString(buffer[11] & 0xFF);
				hardwareVersion += ".";
				hardwareVersion += Integer.toString(buffer[12] & 0xFF);
				hardwareVersion += ".";
				hardwareVersion += Integer.toString(buffer[13] & 0xFF);
				hardwareVersion += ".";
				hardwareVersion += Integer.toString(buffer[14] & 0xFF);

				// A fresh array on every match; the same four bytes also form chipId, so
				// getLicenseKey and getChipId describe one value.
				licenseKey = new byte[4];
				licenseKey[0] = buffer[15];
				licenseKey[1] = buffer[16];
				licenseKey[2] = buffer[17];
				licenseKey[3] = buffer[18];

				// Built big-endian in the same way as baseId in readBaseId.
				chipId  = 0;
				chipId |= (licenseKey[0] & 0xFF);
				chipId <<= 8;
				chipId |= (licenseKey[1] & 0xFF);
				chipId <<= 8;
				chipId |= (licenseKey[2] & 0xFF);
				chipId <<= 8;
				chipId |= licenseKey[3] & 0xFF;
				
				// Copies at most 16 bytes from indices 23–38 and stops at the first zero; unfilled
				// entries stay 0.
				byte[] appStringBytes = new byte[16];
				for (int j = 23; j < 39; j++)
				{
					if (buffer[j] != 0) appStringBytes[j-23] = buffer[j];
					else
					{
						break;
					}
				}
				// Decoded with the platform default charset; trim strips the trailing zero padding
				// because it removes characters up to U+0020, so "TCM515U" followed by nine zeros
				// becomes "TCM515U".
				appString = new String(appStringBytes);
				appString = appString.trim();
				break;
			}	
		}
		return chipId;
	}

	/** END: INITIALIZATION  */
	
	private boolean openPort(SerialPort port) {
       // Configures before opening: 57600 baud, 8 data bits, stop-bit value 1 and parity value 0,
       // which are jSerialComm's ONE_STOP_BIT and NO_PARITY, then no flow control with DTR and RTS
       // raised.
       try{
               port.setComPortParameters(baudRate, 8, 1, 0);	//Open COM port with given parameters
               port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
               port.setDTR();
               port.setRTS();
               return port.openPort();
       }
       catch(Exception error)
       {
               // A null port or any other exception is printed and reported as false, which
               // readBaseId treats like a port that did not open.
               error.printStackTrace();
       }
       return false;

	}

	/**
	 * Logs the disconnection, marks a connection error in AirScan and closes the port; the port
	 * field must be non-null here.
	 */
	public final void onDisconnect() {

		//inform user about disconnection
		AirScan.appendInfo(properties.getProperty("CommListener.USBDisconnected"), 16, errorColor, true);
		AirScan.markConnectionError();

		port.closePort();
	}
	
	/**
	 * Used for the fixed frames; exceptions are dropped without logging, and unlike writeFrame
	 * there is no attempt to reopen the port.
	 */
	private void writeBytes(byte[] buffer)
	{
		try
		{
			port.writeBytes(buffer, buffer.length);
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}
	
	public final long getBaseId() {
		// -1 when no probe reply matched.
		return baseId;
	}
	
	public final long getChipId() {
		return chipId;
	}	

	public final byte[] getLicenseKey() {
		// Returns the internal array itself, so changing it changes the source bytes the send
		// methods write when given no source.
		return licenseKey;
	}
	
	public final byte[] getBaseIdBytes() {
		return baseIdBytes;
	}

	/**
	 * Three fixed frames that differ only in the two bytes before the last one and in the last
	 * byte; sendMode picks among them.
	 */
	private static byte[] resetFrame = new byte[]{0x55, 0, 3, 0, 5, (byte)0xA6, 9, 0, 0, (byte)0x3A};
	private static byte[] pollFrameA = new byte[]{0x55, 0, 3, 0, 5, (byte)0xA6, 9, 1, 1, (byte)0x28};
	private static byte[] pollFrameB = new byte[]{0x55, 0, 3, 0, 5, (byte)0xA6, 9, 1, 2, (byte)0x21};

	/**
	 * Mode 0 sends resetFrame, 1 sends pollFrameA and 2 sends pollFrameB; any other value sends
	 * nothing.
	 */
	public final void sendMode(int mode) {
		switch (mode)
		{
			case 0:
				writeBytes(resetFrame);
				break;
			case 2:
				writeBytes(pollFrameB);
				break;
			case 1:
				writeBytes(pollFrameA);
				break;
		}
	}

	/**
	 * Two fixed frames that differ only in the byte before the last one and in the last byte;
	 * setLed picks one.
	 */
	private static byte[] ledOnFrame = new byte[]{0x55, 0, 2, 0, 5, (byte)0xCD, (byte)0x10, 1, (byte)0x50};
	private static byte[] ledOffFrame = new byte[]{0x55, 0, 2, 0, 5, (byte)0xCD, 0x10, 0, (byte)0x57};
	
	public final void setLed(boolean turnOn)
	{
		if (turnOn)
		{
			writeBytes(ledOnFrame);
		}
		else
		{
			writeBytes(ledOffFrame);			
		}
	}

	/**
	 * Write path for every built frame; on an exception, including the null frame a send method
	 * leaves when no layout matched, it prints the trace and calls openPort again on the same
	 * port.
	 */
	public final void writeFrame(byte[] frame)  {
		try {
			port.writeBytes(frame, frame.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try 
			{
				openPort(port);
			}
			catch (Exception ignored)
			{
			}
		}
	} 

	/**
	 * Builds one frame carrying op: with AirScan.isDataSeen() it is a type 10 frame whose layout
	 * follows id and addr, otherwise a 21-byte type 1 frame; params is used only in the type 1
	 * layout.
	 */
	public final void sendCommand(byte op, byte[] id, byte[] addr, byte params)  {
		// b stays null when isDataSeen holds and id has a length other than 3, 4 or 6; writeFrame
		// then fails on the null frame and reopens the port.
		try {byte[] b = null;
		if (AirScan.isDataSeen())
		{
			if ((id == null) && (addr == null))
			{
				// 16 bytes are 6 header bytes, 7 data bytes (b[2]), 2 optional bytes (b[3]) and 1
				// final checksum.
				b = new byte[16];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 7;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				// Each checksum call passes a start index and a byte count that end just before
				// the slot it fills: (1, 4) covers b[1]–b[4] before b[5], (6, 6) covers b[6]–b[11]
				// before b[12], and (13, 2) covers b[13]–b[14] before b[15].
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 32;
				// In this method the header values 0, 32, 64 and 96 go with a 3-byte source, a
				// 4-byte source, a 4-byte source plus destination and a 6-byte source; divided by
				// 32 they give the header forms 0–3 that serialEvent decodes.
				b[6] = header;
				// A null licenseKey, as when readDeviceInfo found no reply, throws here and the
				// final catch drops the frame without sending anything.
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte command = op;
				b[11] = command;
				byte dataCrc = Tools.checksum(b, 6, 6);
				b[12] = dataCrc;
				// The optional part is fixed to subtelegram number 3 and signal 0xFF in every
				// layout of this method.
				byte subTelNum = 3;
				b[13] = subTelNum;
				byte signal = (byte)0xFF;
				b[14] = signal;
				byte optionalCrc = Tools.checksum(b, 13, 2);
				b[15] = optionalCrc;
			}
			else if ((id == null) && (addr != null))
			{
				// 20 bytes are 6 header, 11 data, 2 optional and 1 checksum; the data part adds
				// the four destination bytes from addr.
				b = new byte[20];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 11;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 64;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte dest0 = addr[0];
				b[11] = dest0;
				byte dest1 = addr[1];
				b[12] = dest1;
				byte dest2 = addr[2];
				b[13] = dest2;
				byte dest3 = addr[3];
				b[14] = dest3;
				byte command = op;
				b[15] = command;
				byte dataCrc = Tools.checksum(b, 6, 10);
				b[16] = dataCrc;
				byte subTelNum = 3;
				b[17] = subTelNum;
				byte signal = (byte)0xFF;
				b[18] = signal;
				byte optionalCrc = Tools.checksum(b, 17, 2);
				b[19] = optionalCrc;
			}
			else if (id.length == 3)
			{
				// 15 bytes are 6 header, 6 data, 2 optional and 1 checksum.
				b = new byte[15];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 6;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 0;
				b[6] = header;
				byte source0 = id[0];
				b[7] = source0;
				byte source1 = id[1];
				b[8] = source1;
				byte source2 = id[2];
				b[9] = source2;
				byte command = op;
				b[10] = command;
				byte dataCrc = Tools.checksum(b, 6, 5);
				b[11] = dataCrc;
				byte subTelNum = 3;
				b[12] = subTelNum;
				byte signal = (byte)0xFF;
				b[13] = signal;
				byte optionalCrc = Tools.checksum(b, 12, 2);
				b[14] = optionalCrc;
			}
			else if (id.length == 6)
			{
				// 18 bytes are 6 header, 9 data, 2 optional and 1 checksum.
				b = new byte[18];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 9;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 96;
				b[6] = header;
				byte source0 = id[0];
				b[7] = source0;
				byte source1 = id[1];
				b[8] = source1;
				byte source2 = id[2];
				b[9] = source2;
				byte source3 = id[3];
				b[10] = source3;
				byte source4 = id[4];
				b[11] = source4;
				byte source5 = id[5];
				b[12] = source5;
				byte command = op;
				b[13] = command;
				byte dataCrc = Tools.checksum(b, 6, 8);
				b[14] = dataCrc;
				byte subTelNum = 3;
				b[15] = subTelNum;
				byte signal = (byte)0xFF;
				b[16] = signal;
				byte optionalCrc = Tools.checksum(b, 15, 2);
				b[17] = optionalCrc;
			}
			else if (id.length == 4)
			{
				// Same layouts as the licenseKey ones above, with the 4-byte id written as the
				// source instead.
				if (addr == null)
				{
					b = new byte[16];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 7;
					b[3] = 2;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 32;
					b[6] = header;
					byte source0 = id[0];
					b[7] = source0;
					byte source1 = id[1];
					b[8] = source1;
					byte source2 = id[2];
					b[9] = source2;
					byte source3 = id[3];
					b[10] = source3;
					byte command = op;
					b[11] = command;
					byte dataCrc = Tools.checksum(b, 6, 6);
					b[12] = dataCrc;
					byte subTelNum = 3;
					b[13] = subTelNum;
					byte signal = (byte)0xFF;
					b[14] = signal;
					byte optionalCrc = Tools.checksum(b, 13, 2);
					b[15] = optionalCrc;
				}
				else
				{
					b = new byte[20];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 11;
					b[3] = 2;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 64;
					b[6] = header;
					byte source0 = id[0];
					b[7] = source0;
					byte source1 = id[1];
					b[8] = source1;
					byte source2 = id[2];
					b[9] = source2;
					byte source3 = id[3];
					b[10] = source3;
					byte dest0 = addr[0];
					b[11] = dest0;
					byte dest1 = addr[1];
					b[12] = dest1;
					byte dest2 = addr[2];
					b[13] = dest2;
					byte dest3 = addr[3];
					b[14] = dest3;
					byte command = op;
					b[15] = command;
					byte dataCrc = Tools.checksum(b, 6, 10);
					b[16] = dataCrc;
					byte subTelNum = 3;
					b[17] = subTelNum;
					byte signal = (byte)0xFF;
					b[18] = signal;
					byte optionalCrc = Tools.checksum(b, 17, 2);
					b[19] = optionalCrc;
				}
			}
		}
		else
		{
			// 21 bytes are 6 header, 7 data, 7 optional and 1 checksum; here a single checksum (6,
			// 14) covers b[6]–b[19], so data and optional bytes share it.
			b = new byte[21];
			b[0] = 0x55;
			b[1] = 0;
			b[2] = 7;
			b[3] = 7;
			byte packetType = 1;
			b[4] = packetType;
			byte headerCrc = Tools.checksum(b, 1, 4);
			b[5] = headerCrc;
			// Stored as byte 0xF6; this value is what separates the command frame from the request
			// frame in this layout.
			byte rorg = -10;
			b[6] = rorg;
			byte command = op;
			b[7] = command;
			// Only the first four id bytes are used; a 3-byte id throws here and nothing is sent.
			if (id == null)
			{
				byte source0 = licenseKey[0];
				b[8] = source0;
				byte source1 = licenseKey[1];
				b[9] = source1;
				byte source2 = licenseKey[2];
				b[10] = source2;
				byte source3 = licenseKey[3];
				b[11] = source3;
			}
			else
			{
				byte source0 = id[0];
				b[8] = source0;
				byte source1 = id[1];
				b[9] = source1;
				byte source2 = id[2];
				b[10] = source2;
				byte source3 = id[3];
				b[11] = source3;
			}
			byte status = params;
			b[12] = status;
			byte subTelNum = 3;
			b[13] = subTelNum;
			// A null addr writes 0xFF into all four destination slots.
			if (addr == null)
			{
				byte dest0 = (byte)0xFF;
				b[14] = dest0;
				byte dest1 = (byte)0xFF;
				b[15] = dest1;
				byte dest2 = (byte)0xFF;
				b[16] = dest2;
				byte dest3 = (byte)0xFF;
				b[17] = dest3;
			}
			else
			{
				byte dest0 = addr[0];
				b[14] = dest0;
				byte dest1 = addr[1];
				b[15] = dest1;
				byte dest2 = addr[2];
				b[16] = dest2;
				byte dest3 = addr[3];
				b[17] = dest3;
			}
			byte signal = (byte)0xFF;
			b[18] = signal;
			b[19] = 0;
			byte dataCrc = Tools.checksum(b, 6, 14);
			b[20] = dataCrc;
		}
			// Sending happens inside the try, so any exception while building skips the write
			// entirely.
			writeFrame(b);}
			catch (Exception ignored) {}
		return;

	} 
	/**
	 * Same layouts and rules as sendCommand, but every header value is one higher (33, 65, 1, 97),
	 * the type 1 layout uses -43 and a status of 0, and there is no params argument.
	 */
	public final void sendRequest(byte op, byte[] id, byte[] addr)  {
		try {byte[] b = null;
		if (AirScan.isDataSeen())
		{
			if ((id == null) && (addr == null))
			{
				b = new byte[16];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 7;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 33;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte command = op;
				b[11] = command;
				byte dataCrc = Tools.checksum(b, 6, 6);
				b[12] = dataCrc;
				byte subTelNum = 3;
				b[13] = subTelNum;
				byte signal = (byte)0xFF;
				b[14] = signal;
				byte optionalCrc = Tools.checksum(b, 13, 2);
				b[15] = optionalCrc;
			}
			else if ((id == null) && (addr != null))
			{
				b = new byte[20];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 11;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 65;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte dest0 = addr[0];
				b[11] = dest0;
				byte dest1 = addr[1];
				b[12] = dest1;
				byte dest2 = addr[2];
				b[13] = dest2;
				byte dest3 = addr[3];
				b[14] = dest3;
				byte command = op;
				b[15] = command;
				byte dataCrc = Tools.checksum(b, 6, 10);
				b[16] = dataCrc;
				byte subTelNum = 3;
				b[17] = subTelNum;
				byte signal = (byte)0xFF;
				b[18] = signal;
				byte optionalCrc = Tools.checksum(b, 17, 2);
				b[19] = optionalCrc;
			}
			else if (id.length == 3)
			{
				b = new byte[15];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 6;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 1;
				b[6] = header;
				byte source0 = id[0];
				b[7] = source0;
				byte source1 = id[1];
				b[8] = source1;
				byte source2 = id[2];
				b[9] = source2;
				byte command = op;
				b[10] = command;
				byte dataCrc = Tools.checksum(b, 6, 5);
				b[11] = dataCrc;
				byte subTelNum = 3;
				b[12] = subTelNum;
				byte signal = (byte)0xFF;
				b[13] = signal;
				byte optionalCrc = Tools.checksum(b, 12, 2);
				b[14] = optionalCrc;
			}
			else if (id.length == 6)
			{
				b = new byte[18];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 9;
				b[3] = 2;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 97;
				b[6] = header;
				byte source0 = id[0];
				b[7] = source0;
				byte source1 = id[1];
				b[8] = source1;
				byte source2 = id[2];
				b[9] = source2;
				byte source3 = id[3];
				b[10] = source3;
				byte source4 = id[4];
				b[11] = source4;
				byte source5 = id[5];
				b[12] = source5;
				byte command = op;
				b[13] = command;
				byte dataCrc = Tools.checksum(b, 6, 8);
				b[14] = dataCrc;
				byte subTelNum = 3;
				b[15] = subTelNum;
				byte signal = (byte)0xFF;
				b[16] = signal;
				byte optionalCrc = Tools.checksum(b, 15, 2);
				b[17] = optionalCrc;
			}
			else if (id.length == 4)
			{
				if (addr == null)
				{
					b = new byte[16];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 7;
					b[3] = 2;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 33;
					b[6] = header;
					byte source0 = id[0];
					b[7] = source0;
					byte source1 = id[1];
					b[8] = source1;
					byte source2 = id[2];
					b[9] = source2;
					byte source3 = id[3];
					b[10] = source3;
					byte command = op;
					b[11] = command;
					byte dataCrc = Tools.checksum(b, 6, 6);
					b[12] = dataCrc;
					byte subTelNum = 3;
					b[13] = subTelNum;
					byte signal = (byte)0xFF;
					b[14] = signal;
					byte optionalCrc = Tools.checksum(b, 13, 2);
					b[15] = optionalCrc;
				}
				else
				{
					b = new byte[20];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 11;
					b[3] = 2;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 65;
					b[6] = header;
					byte source0 = id[0];
					b[7] = source0;
					byte source1 = id[1];
					b[8] = source1;
					byte source2 = id[2];
					b[9] = source2;
					byte source3 = id[3];
					b[10] = source3;
					byte dest0 = addr[0];
					b[11] = dest0;
					byte dest1 = addr[1];
					b[12] = dest1;
					byte dest2 = addr[2];
					b[13] = dest2;
					byte dest3 = addr[3];
					b[14] = dest3;
					byte command = op;
					b[15] = command;
					byte dataCrc = Tools.checksum(b, 6, 10);
					b[16] = dataCrc;
					byte subTelNum = 3;
					b[17] = subTelNum;
					byte signal = (byte)0xFF;
					b[18] = signal;
					byte optionalCrc = Tools.checksum(b, 17, 2);
					b[19] = optionalCrc;
				}
			}
		}
		else
		{
			b = new byte[21];
			b[0] = 0x55;
			b[1] = 0;
			b[2] = 7;
			b[3] = 7;
			byte packetType = 1;
			b[4] = packetType;
			byte headerCrc = Tools.checksum(b, 1, 4);
			b[5] = headerCrc;
			byte rorg = -43;
			b[6] = rorg;
			byte command = op;
			b[7] = command;
			if (id == null)
			{
				byte source0 = licenseKey[0];
				b[8] = source0;
				byte source1 = licenseKey[1];
				b[9] = source1;
				byte source2 = licenseKey[2];
				b[10] = source2;
				byte source3 = licenseKey[3];
				b[11] = source3;
			}
			else
			{
				byte source0 = id[0];
				b[8] = source0;
				byte source1 = id[1];
				b[9] = source1;
				byte source2 = id[2];
				b[10] = source2;
				byte source3 = id[3];
				b[11] = source3;
			}
			// Fixed at 0 because this method takes no status argument.
			byte status = 0;
			b[12] = status;
			byte subTelNum = 3;
			b[13] = subTelNum;
			if (addr == null)
			{
				byte dest0 = (byte)0xFF;
				b[14] = dest0;
				byte dest1 = (byte)0xFF;
				b[15] = dest1;
				byte dest2 = (byte)0xFF;
				b[16] = dest2;
				byte dest3 = (byte)0xFF;
				b[17] = dest3;
			}
			else
			{
				byte dest0 = addr[0];
				b[14] = dest0;
				byte dest1 = addr[1];
				b[15] = dest1;
				byte dest2 = addr[2];
				b[16] = dest2;
				byte dest3 = addr[3];
				b[17] = dest3;
			}
			byte signal = (byte)0xFF;
			b[18] = signal;
			b[19] = 0;
			byte dataCrc = Tools.checksum(b, 6, 14);
			b[20] = dataCrc;
		}
		writeFrame(b);}
		catch (Exception ignored)
		{}
		return;

	} 

	/**
	 * Sends the four bytes of id as the payload with src and dest as addresses; every layout reads
	 * id[0]–id[3], so id must have at least four bytes or the frame is dropped.
	 */
	public final void sendPacket(byte[] id, byte[] src, byte[] dest, byte flag)  {
			try {byte[] b = null;
			if (AirScan.isDataSeen())
			{
				if ((src == null) && (dest == null))
				{
					// 17 bytes are 6 header, 10 data, no optional part (b[3] is 0) and 1 checksum;
					// b[15] is a zero status byte inside the data.
					b = new byte[17];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 10;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 34;
					b[6] = header;
					byte source0 = licenseKey[0];
					b[7] = source0;
					byte source1 = licenseKey[1];
					b[8] = source1;
					byte source2 = licenseKey[2];
					b[9] = source2;
					byte source3 = licenseKey[3];
					b[10] = source3;
					byte value0 = id[0];
					b[11] = value0;
					byte value1 = id[1];
					b[12] = value1;
					byte value2 = id[2];
					b[13] = value2;
					byte value3 = id[3];
					b[14] = value3;
					b[15] = 0;
					byte dataCrc = Tools.checksum(b, 6, 10);
					b[16] = dataCrc;
				}
				else if ((src == null) && (dest != null))
				{
					b = new byte[21];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 14;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 66;
					b[6] = header;
					byte source0 = licenseKey[0];
					b[7] = source0;
					byte source1 = licenseKey[1];
					b[8] = source1;
					byte source2 = licenseKey[2];
					b[9] = source2;
					byte source3 = licenseKey[3];
					b[10] = source3;
					byte dest0 = dest[0];
					b[11] = dest0;
					byte dest1 = dest[1];
					b[12] = dest1;
					byte dest2 = dest[2];
					b[13] = dest2;
					byte dest3 = dest[3];
					b[14] = dest3;
					byte value0 = id[0];
					b[15] = value0;
					byte value1 = id[1];
					b[16] = value1;
					byte value2 = id[2];
					b[17] = value2;
					byte value3 = id[3];
					b[18] = value3;
					b[19] = 0;
					byte dataCrc = Tools.checksum(b, 6, 14);
					b[20] = dataCrc;
				}
				else if (src.length == 3)
				{
					b = new byte[16];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 9;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					// Header values in this method are two above sendCommand's (34, 66, 2, 98),
					// with the same pairing to source layouts.
					byte header = 2;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte value0 = id[0];
					b[10] = value0;
					byte value1 = id[1];
					b[11] = value1;
					byte value2 = id[2];
					b[12] = value2;
					byte value3 = id[3];
					b[13] = value3;
					b[14] = 0;
					byte dataCrc = Tools.checksum(b, 6, 9);
					b[15] = dataCrc;
				}
				else if (src.length == 6)
				{
					b = new byte[19];
					b[0] = 0x55;
					b[1] = 0;
					b[2] = 12;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 98;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					byte source4 = src[4];
					b[11] = source4;
					byte source5 = src[5];
					b[12] = source5;
					byte value0 = id[0];
					b[13] = value0;
					byte value1 = id[1];
					b[14] = value1;
					byte value2 = id[2];
					b[15] = value2;
					byte value3 = id[3];
					b[16] = value3;
					b[17] = 0;
					byte dataCrc = Tools.checksum(b, 6, 12);
					b[18] = dataCrc;
				}
				else if (src.length == 4)
				{
					if (dest == null)
					{
						b = new byte[17];
						b[0] = 0x55;
						b[1] = 0;
						b[2] = 10;
						b[3] = 0;
						byte packetType = 10;
						b[4] = packetType;
						byte headerCrc = Tools.checksum(b, 1, 4);
						b[5] = headerCrc;
						byte header = 34;
						b[6] = header;
						byte source0 = src[0];
						b[7] = source0;
						byte source1 = src[1];
						b[8] = source1;
						byte source2 = src[2];
						b[9] = source2;
						byte source3 = src[3];
						b[10] = source3;
						byte value0 = id[0];
						b[11] = value0;
						byte value1 = id[1];
						b[12] = value1;
						byte value2 = id[2];
						b[13] = value2;
						byte value3 = id[3];
						b[14] = value3;
						b[15] = 0;
						byte dataCrc = Tools.checksum(b, 6, 10);
						b[16] = dataCrc;
					}
					else
					{
						b = new byte[21];
						b[0] = 0x55;
						b[1] = 0;
						b[2] = 14;
						b[3] = 0;
						byte packetType = 10;
						b[4] = packetType;
						byte headerCrc = Tools.checksum(b, 1, 4);
						b[5] = headerCrc;
						byte header = 66;
						b[6] = header;
						byte source0 = src[0];
						b[7] = source0;
						byte source1 = src[1];
						b[8] = source1;
						byte source2 = src[2];
						b[9] = source2;
						byte source3 = src[3];
						b[10] = source3;
						byte dest0 = dest[0];
						b[11] = dest0;
						byte dest1 = dest[1];
						b[12] = dest1;
						byte dest2 = dest[2];
						b[13] = dest2;
						byte dest3 = dest[3];
						b[14] = dest3;
						byte value0 = id[0];
						b[15] = value0;
						byte value1 = id[1];
						b[16] = value1;
						byte value2 = id[2];
						b[17] = value2;
						byte value3 = id[3];
						b[18] = value3;
						b[19] = 0;
						byte dataCrc = Tools.checksum(b, 6, 14);
						b[20] = dataCrc;
					}
				}
			}
			else
			{
				// 24 bytes are 6 header, 10 data, 7 optional and 1 checksum; the checksum (6, 17)
				// covers b[6]–b[22].
				b = new byte[24];
				b[0] = 0x55;
				b[1] = 0;
				b[2] = 10;
				b[3] = 7;
				byte packetType = 1;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte rorg = -91;
				b[6] = rorg;
				byte value0 = id[0];
				b[7] = value0;
				byte value1 = id[1];
				b[8] = value1;
				byte value2 = id[2];
				b[9] = value2;
				byte value3 = id[3];
				b[10] = value3;
				if (src == null)
				{
					byte source0 = licenseKey[0];
					b[11] = source0;
					byte source1 = licenseKey[1];
					b[12] = source1;
					byte source2 = licenseKey[2];
					b[13] = source2;
					byte source3 = licenseKey[3];
					b[14] = source3;
				}
				else
				{
					byte source0 = src[0];
					b[11] = source0;
					byte source1 = src[1];
					b[12] = source1;
					byte source2 = src[2];
					b[13] = source2;
					byte source3 = src[3];
					b[14] = source3;
				}
				// flag is written only in this type 1 layout; the type 10 layouts always carry
				// status 0.
				byte status = flag;
				b[15] = status;
				byte subTelNum = 3;
				b[16] = subTelNum;
				if (dest == null)
				{
					byte dest0 = (byte)0xFF;
					b[17] = dest0;
					byte dest1 = (byte)0xFF;
					b[18] = dest1;
					byte dest2 = (byte)0xFF;
					b[19] = dest2;
					byte dest3 = (byte)0xFF;
					b[20] = dest3;
				}
				else
				{
					byte dest0 = dest[0];
					b[17] = dest0;
					byte dest1 = dest[1];
					b[18] = dest1;
					byte dest2 = dest[2];
					b[19] = dest2;
					byte dest3 = dest[3];
					b[20] = dest3;
				}
				byte signal = (byte)0xFF;
				b[21] = signal;
				b[22] = 0;
				byte dataCrc = Tools.checksum(b, 6, 17);
				b[23] = dataCrc;
			}
			writeFrame(b);}
			catch (Exception ignored)
			{}
			return;

	} 
	
	/**
	 * Carries a variable-length data array; the order of tests is reversed, with the type 1 layout
	 * taken when isDataSeen is false and the type 10 layouts following src and dest as in
	 * sendCommand.
	 */
	public final void sendTagged(byte[] data, byte[] src, byte[] dest, byte flag)  {
			try {int len = data.length;
			byte[] b = null;
			if (!AirScan.isDataSeen())
			{
				b = new byte[len + 20];
				b[0] = 0x55;
				b[1] = 0;
				// b[1] is always 0 and the cast keeps only the low byte, so the length is right
				// only while len + 6 stays below 256; len 250 would give 256, stored as 0.
				byte dataLength = (byte)(len + 6);
				b[2] = dataLength;
				b[3] = 7;
				byte packetType = 1;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte rorg = -46;
				b[6] = rorg;
				for (int j = 0; j < len; j++)
				{
					b[(j + 7)] = data[j];
				}
				if (src == null)
				{
					byte source0 = licenseKey[0];
					b[(len + 7)] = source0;
					byte source1 = licenseKey[1];
					b[(len + 8)] = source1;
					byte source2 = licenseKey[2];
					b[(len + 9)] = source2;
					byte source3 = licenseKey[3];
					b[(len + 10)] = source3;
				}
				else
				{
					byte source0 = src[0];
					b[(len + 7)] = source0;
					byte source1 = src[1];
					b[(len + 8)] = source1;
					byte source2 = src[2];
					b[(len + 9)] = source2;
					byte source3 = src[3];
					b[(len + 10)] = source3;
				}
				byte status = flag;
				b[(len + 11)] = status;
				byte subTelNum = 3;
				b[(len + 12)] = subTelNum;
				// A destination is written only for data of at most 10 bytes; with 11 or more data
				// bytes the destination becomes 0xFF even when dest is given.
				if ((dest == null) || (len > 10))
				{
					byte dest0 = (byte)0xFF;
					b[(len + 13)] = dest0;
					byte dest1 = (byte)0xFF;
					b[(len + 14)] = dest1;
					byte dest2 = (byte)0xFF;
					b[(len + 15)] = dest2;
					byte dest3 = (byte)0xFF;
					b[(len + 16)] = dest3;
				}
				else
				{
					byte dest0 = dest[0];
					b[(len + 13)] = dest0;
					byte dest1 = dest[1];
					b[(len + 14)] = dest1;
					byte dest2 = dest[2];
					b[(len + 15)] = dest2;
					byte dest3 = dest[3];
					b[(len + 16)] = dest3;
				}
				byte signal = (byte)0xFF;
				b[(len + 17)] = signal;
				b[(len + 18)] = 0;
				// The count len + 13 covers rorg, the data, 4 source bytes, status, subtelegram
				// number, 4 destination bytes, signal and the zero byte, which is everything from
				// b[6] to b[len + 18].
				byte dataCrc = Tools.checksum(b, 6, len + 13);
				b[(len + 19)] = dataCrc;
			}
			else if ((src == null) && (dest == null))
			{
				// len + 13 bytes are 6 header, len + 6 data (header byte, 4 source bytes, data,
				// status) and 1 checksum, with no optional part.
				b = new byte[len + 13];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 6);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				// Header values here are four above sendCommand's (36, 68, 4, 100).
				byte header = 36;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				for (int j = 0; j < len; j++)
				{
					b[(j + 11)] = data[j];
				}
				byte status = 0;
				b[(len + 11)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 6);
				b[(len + 12)] = dataCrc;
			}
			else if ((src == null) && (dest != null))
			{
				// len + 17 bytes: compared with the layout above, four destination bytes are added
				// to the data part.
				b = new byte[len + 17];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 10);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 68;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte dest0 = dest[0];
				b[11] = dest0;
				byte dest1 = dest[1];
				b[12] = dest1;
				byte dest2 = dest[2];
				b[13] = dest2;
				byte dest3 = dest[3];
				b[14] = dest3;
				for (int j = 0; j < len; j++)
				{
					b[(j + 15)] = data[j];
				}
				byte status = 0;
				b[(len + 15)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 10);
				b[(len + 16)] = dataCrc;
			}
			else if (src.length == 3)
			{
				// len + 12 bytes: a 3-byte source gives a data part of len + 5.
				b = new byte[len + 12];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 5);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 4;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				for (int j = 0; j < len; j++)
				{
					b[(j + 10)] = data[j];
				}
				byte status = 0;
				b[(len + 10)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 5);
				b[(len + 11)] = dataCrc;
			}
			else if (src.length == 6)
			{
				// len + 15 bytes: a 6-byte source gives a data part of len + 8.
				b = new byte[len + 15];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 8);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 100;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				byte source3 = src[3];
				b[10] = source3;
				byte source4 = src[4];
				b[11] = source4;
				byte source5 = src[5];
				b[12] = source5;
				for (int j = 0; j < len; j++)
				{
					b[(j + 13)] = data[j];
				}
				byte status = 0;
				b[(len + 13)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 8);
				b[(len + 14)] = dataCrc;
			}
			else if (src.length == 4)
			{
				if (dest == null)
				{
					b = new byte[len + 13];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(len + 6);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 36;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					for (int j = 0; j < len; j++)
					{
						b[(j + 11)] = data[j];
					}
					byte status = 0;
					b[(len + 11)] = status;
					byte dataCrc = Tools.checksum(b, 6, len + 6);
					b[(len + 12)] = dataCrc;
				}
				else
				{
					b = new byte[len + 17];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(len + 10);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 68;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					byte dest0 = dest[0];
					b[11] = dest0;
					byte dest1 = dest[1];
					b[12] = dest1;
					byte dest2 = dest[2];
					b[13] = dest2;
					byte dest3 = dest[3];
					b[14] = dest3;
					for (int j = 0; j < len; j++)
					{
						b[(j + 15)] = data[j];
					}
					byte status = 0;
					b[(len + 15)] = status;
					byte dataCrc = Tools.checksum(b, 6, len + 10);
					b[(len + 16)] = dataCrc;
				}
			}
			writeFrame(b);}
			catch (Exception ignored)
			{}
			return;

	} 
	
	/**
	 * Builds the same layouts as sendTagged, but with -47 in the type 1 layout and header values
	 * six above sendCommand's (38, 70, 6, 102); unlike sendTagged, a given dest is written for any
	 * data length.
	 */
	public final void sendPeer(byte[] data, byte[] src, byte[] dest, byte flag)  {
			try {int len = data.length;
			byte[] b = null;
			if (!AirScan.isDataSeen())
			{
				b = new byte[len + 20];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 6);
				b[2] = dataLength;
				b[3] = 7;
				byte packetType = 1;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte rorg = -47;
				b[6] = rorg;
				for (int j = 0; j < len; j++)
				{
					b[(j + 7)] = data[j];
				}
				if (src == null)
				{
					byte source0 = licenseKey[0];
					b[(len + 7)] = source0;
					byte source1 = licenseKey[1];
					b[(len + 8)] = source1;
					byte source2 = licenseKey[2];
					b[(len + 9)] = source2;
					byte source3 = licenseKey[3];
					b[(len + 10)] = source3;
				}
				else
				{
					byte source0 = src[0];
					b[(len + 7)] = source0;
					byte source1 = src[1];
					b[(len + 8)] = source1;
					byte source2 = src[2];
					b[(len + 9)] = source2;
					byte source3 = src[3];
					b[(len + 10)] = source3;
				}
				byte status = flag;
				b[(len + 11)] = status;
				byte subTelNum = 3;
				b[(len + 12)] = subTelNum;
				if (dest == null)
				{
					byte dest0 = (byte)0xFF;
					b[(len + 13)] = dest0;
					byte dest1 = (byte)0xFF;
					b[(len + 14)] = dest1;
					byte dest2 = (byte)0xFF;
					b[(len + 15)] = dest2;
					byte dest3 = (byte)0xFF;
					b[(len + 16)] = dest3;
				}
				else
				{
					byte dest0 = dest[0];
					b[(len + 13)] = dest0;
					byte dest1 = dest[1];
					b[(len + 14)] = dest1;
					byte dest2 = dest[2];
					b[(len + 15)] = dest2;
					byte dest3 = dest[3];
					b[(len + 16)] = dest3;
				}
				byte signal = (byte)0xFF;
				b[(len + 17)] = signal;
				b[(len + 18)] = 0;
				byte dataCrc = Tools.checksum(b, 6, len + 13);
				b[(len + 19)] = dataCrc;
			}
			else if ((src == null) && (dest == null))
			{
				b = new byte[len + 13];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 6);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 38;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				for (int j = 0; j < len; j++)
				{
					b[(j + 11)] = data[j];
				}
				byte status = 0;
				b[(len + 11)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 6);
				b[(len + 12)] = dataCrc;
			}
			else if ((src == null) && (dest != null))
			{
				b = new byte[len + 17];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 10);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 70;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte dest0 = dest[0];
				b[11] = dest0;
				byte dest1 = dest[1];
				b[12] = dest1;
				byte dest2 = dest[2];
				b[13] = dest2;
				byte dest3 = dest[3];
				b[14] = dest3;
				for (int j = 0; j < len; j++)
				{
					b[(j + 15)] = data[j];
				}
				byte status = 0;
				b[(len + 15)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 10);
				b[(len + 16)] = dataCrc;
			}
			else if (src.length == 3)
			{
				b = new byte[len + 12];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 5);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 6;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				for (int j = 0; j < len; j++)
				{
					b[(j + 10)] = data[j];
				}
				byte status = 0;
				b[(len + 10)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 5);
				b[(len + 11)] = dataCrc;
			}
			else if (src.length == 6)
			{
				b = new byte[len + 15];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(len + 8);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 102;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				byte source3 = src[3];
				b[10] = source3;
				byte source4 = src[4];
				b[11] = source4;
				byte source5 = src[5];
				b[12] = source5;
				for (int j = 0; j < len; j++)
				{
					b[(j + 13)] = data[j];
				}
				byte status = 0;
				b[(len + 13)] = status;
				byte dataCrc = Tools.checksum(b, 6, len + 8);
				b[(len + 14)] = dataCrc;
			}
			else if (src.length == 4)
			{
				if (dest == null)
				{
					b = new byte[len + 13];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(len + 6);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 38;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					for (int j = 0; j < len; j++)
					{
						b[(j + 11)] = data[j];
					}
					byte status = 0;
					b[(len + 11)] = status;
					byte dataCrc = Tools.checksum(b, 6, len + 6);
					b[(len + 12)] = dataCrc;
				}
				else
				{
					b = new byte[len + 17];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(len + 10);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 70;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					byte dest0 = dest[0];
					b[11] = dest0;
					byte dest1 = dest[1];
					b[12] = dest1;
					byte dest2 = dest[2];
					b[13] = dest2;
					byte dest3 = dest[3];
					b[14] = dest3;
					for (int j = 0; j < len; j++)
					{
						b[(j + 15)] = data[j];
					}
					byte status = 0;
					b[(len + 15)] = status;
					byte dataCrc = Tools.checksum(b, 6, len + 10);
					b[(len + 16)] = dataCrc;
				}
			}
			writeFrame(b);}
			catch (Exception ignored)
			{}
			return;

	} 
	
	/**
	 * src is the source and dest the destination. Both follow the same null and length rules as
	 * in sendTagged.
	 */
	public final void sendMessage(byte[] data, byte[] src, byte[] dest)  {
			// Same frame layouts as sendTagged, with -44 in the type 1 layout and header values
			// five above sendCommand's (37, 69, 5, 101); there is no flag, so the type 1 status is
			// always 0.
			try {int dataSize = data.length;
			byte[] b = null;
			if (!AirScan.isDataSeen())
			{
				b = new byte[dataSize + 20];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(dataSize + 6);
				b[2] = dataLength;
				b[3] = 7;
				byte packetType = 1;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte rorg = -44;
				b[6] = rorg;
				for (int j = 0; j < dataSize; j++)
				{
					b[(j + 7)] = data[j];
				}
				if (src == null)
				{
					byte source0 = licenseKey[0];
					b[(dataSize + 7)] = source0;
					byte source1 = licenseKey[1];
					b[(dataSize + 8)] = source1;
					byte source2 = licenseKey[2];
					b[(dataSize + 9)] = source2;
					byte source3 = licenseKey[3];
					b[(dataSize + 10)] = source3;
				}
				else
				{
					byte source0 = src[0];
					b[(dataSize + 7)] = source0;
					byte source1 = src[1];
					b[(dataSize + 8)] = source1;
					byte source2 = src[2];
					b[(dataSize + 9)] = source2;
					byte source3 = src[3];
					b[(dataSize + 10)] = source3;
				}
				byte status = 0;
				b[(dataSize + 11)] = status;
				byte subTelNum = 3;
				b[(dataSize + 12)] = subTelNum;
				// Unlike sendTagged, a non-null dest is written whatever the data length is.
				if (dest == null)
				{
					byte dest0 = (byte)0xFF;
					b[(dataSize + 13)] = dest0;
					byte dest1 = (byte)0xFF;
					b[(dataSize + 14)] = dest1;
					byte dest2 = (byte)0xFF;
					b[(dataSize + 15)] = dest2;
					byte dest3 = (byte)0xFF;
					b[(dataSize + 16)] = dest3;
				}
				else
				{
					byte dest0 = dest[0];
					b[(dataSize + 13)] = dest0;
					byte dest1 = dest[1];
					b[(dataSize + 14)] = dest1;
					byte dest2 = dest[2];
					b[(dataSize + 15)] = dest2;
					byte dest3 = dest[3];
					b[(dataSize + 16)] = dest3;
				}
				byte signal = (byte)0xFF;
				b[(dataSize + 17)] = signal;
				b[(dataSize + 18)] = 0;
				byte dataCrc = Tools.checksum(b, 6, dataSize + 13);
				b[(dataSize + 19)] = dataCrc;
			}
			else if ((src == null) && (dest == null))
			{
				b = new byte[dataSize + 13];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(dataSize + 6);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 37;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				for (int j = 0; j < dataSize; j++)
				{
					b[(j + 11)] = data[j];
				}
				byte status = 0;
				b[(dataSize + 11)] = status;
				byte dataCrc = Tools.checksum(b, 6, dataSize + 6);
				b[(dataSize + 12)] = dataCrc;
			}
			else if ((src == null) && (dest != null))
			{
				b = new byte[dataSize + 17];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(dataSize + 10);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 69;
				b[6] = header;
				byte source0 = licenseKey[0];
				b[7] = source0;
				byte source1 = licenseKey[1];
				b[8] = source1;
				byte source2 = licenseKey[2];
				b[9] = source2;
				byte source3 = licenseKey[3];
				b[10] = source3;
				byte dest0 = dest[0];
				b[11] = dest0;
				byte dest1 = dest[1];
				b[12] = dest1;
				byte dest2 = dest[2];
				b[13] = dest2;
				byte dest3 = dest[3];
				b[14] = dest3;
				for (int j = 0; j < dataSize; j++)
				{
					b[(j + 15)] = data[j];
				}
				byte status = 0;
				b[(dataSize + 15)] = status;
				byte dataCrc = Tools.checksum(b, 6, dataSize + 10);
				b[(dataSize + 16)] = dataCrc;
			}
			else if (src.length == 3)
			{
				b = new byte[dataSize + 12];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(dataSize + 5);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 5;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				for (int j = 0; j < dataSize; j++)
				{
					b[(j + 10)] = data[j];
				}
				// Status here is -1 (0xFF); among the type 10 layouts of this method only this one
				// and the 4-byte source with destination use it, and the rest write 0.
				byte status = -1;
				b[(dataSize + 10)] = status;
				byte dataCrc = Tools.checksum(b, 6, dataSize + 5);
				b[(dataSize + 11)] = dataCrc;
			}
			else if (src.length == 6)
			{
				b = new byte[dataSize + 15];
				b[0] = 0x55;
				b[1] = 0;
				byte dataLength = (byte)(dataSize + 8);
				b[2] = dataLength;
				b[3] = 0;
				byte packetType = 10;
				b[4] = packetType;
				byte headerCrc = Tools.checksum(b, 1, 4);
				b[5] = headerCrc;
				byte header = 101;
				b[6] = header;
				byte source0 = src[0];
				b[7] = source0;
				byte source1 = src[1];
				b[8] = source1;
				byte source2 = src[2];
				b[9] = source2;
				byte source3 = src[3];
				b[10] = source3;
				byte source4 = src[4];
				b[11] = source4;
				byte source5 = src[5];
				b[12] = source5;
				for (int j = 0; j < dataSize; j++)
				{
					b[(j + 13)] = data[j];
				}
				byte status = 0;
				b[(dataSize + 13)] = status;
				byte dataCrc = Tools.checksum(b, 6, dataSize + 8);
				b[(dataSize + 14)] = dataCrc;
			}
			else if (src.length == 4)
			{
				if (dest == null)
				{
					b = new byte[dataSize + 13];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(dataSize + 6);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 37;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					for (int j = 0; j < dataSize; j++)
					{
						b[(j + 11)] = data[j];
					}
					byte status = 0;
					b[(dataSize + 11)] = status;
					byte dataCrc = Tools.checksum(b, 6, dataSize + 6);
					b[(dataSize + 12)] = dataCrc;
				}
				else
				{
					b = new byte[dataSize + 17];
					b[0] = 0x55;
					b[1] = 0;
					byte dataLength = (byte)(dataSize + 10);
					b[2] = dataLength;
					b[3] = 0;
					byte packetType = 10;
					b[4] = packetType;
					byte headerCrc = Tools.checksum(b, 1, 4);
					b[5] = headerCrc;
					byte header = 69;
					b[6] = header;
					byte source0 = src[0];
					b[7] = source0;
					byte source1 = src[1];
					b[8] = source1;
					byte source2 = src[2];
					b[9] = source2;
					byte source3 = src[3];
					b[10] = source3;
					byte dest0 = dest[0];
					b[11] = dest0;
					byte dest1 = dest[1];
					b[12] = dest1;
					byte dest2 = dest[2];
					b[13] = dest2;
					byte dest3 = dest[3];
					b[14] = dest3;
					for (int j = 0; j < dataSize; j++)
					{
						b[(j + 15)] = data[j];
					}
					byte status = -1;
					b[(dataSize + 15)] = status;
					byte dataCrc = Tools.checksum(b, 6, dataSize + 10);
					b[(dataSize + 16)] = dataCrc;
				}
			}
			writeFrame(b);}
			catch (Exception ignored)
			{}
			return;

	} 
	
	/**
	 * Always waits the full 200 ms from entry before reading, then returns exactly the bytes
	 * buffered at that moment: an empty array when nothing came, and null only after an exception.
	 */
	private byte[] readAvailable()
	{
		try
		{
			long readTime = System.currentTimeMillis();
			// The inner loop sleeps 10 ms while nothing has arrived; once bytes are present, the
			// outer loop keeps cycling without sleeping until the deadline, so bytes arriving
			// later in the window are still collected.
			while (readTime + 200 > System.currentTimeMillis())
			{
				while (port.bytesAvailable() == 0 && readTime + 200 > System.currentTimeMillis())
					Thread.sleep(10);
			}
			// Sized from a second bytesAvailable call, so bytes arriving after this call stay
			// buffered for the next read.
			byte[] buffer = new byte[port.bytesAvailable()];
			port.readBytes(buffer, buffer.length);
			return buffer;
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
		return null;
	}

	/** END: COMMUNICATION COMMANDS */
	
	public final long getDeviceChipId()
	{
		// Same value as getChipId.
		return chipId;
	}

	/** BEGIN: PRIVATE COMMUNICATION FUNCTIONS  */

	//Read license key 
	private byte[] readLicenseReply() throws Exception
	{
		//send command
		writeBytes(licenseQueryFrame);

		//convert data
		byte[] in;
		// Drops the first 6 bytes and the last byte of the reply, so a 20-byte reply gives 13
		// bytes copied from in[6] to in[18]; a null reply or one shorter than 7 bytes throws to
		// the constructor's catch.
		byte[] out = new byte[(in = readAvailable()).length - 7];
		for (int i = 6; i < in.length-1; i++)
			out[i-6] = in[i];
		return out;		
	}

	/**
	 * Sent by readLicenseReply; being static, it is set before any constructor runs, even though
	 * it is declared after its use.
	 */
	private static byte[] licenseQueryFrame = new byte[]{0x55, 0, 8, 0, 5, (byte)0x4A, 0x13, 0, 0, 0, (byte)0x7D, (byte)0x81, 0, (byte)0x0E, (byte)0x84};

	//Decodes the license key from the stick's reply
	private static byte[] decodeLicense(byte[] in)
	{
		//Initalize result
		byte[] license = new byte[4]; 

		//Check actual sample value
		int actualSample = (in[1] & 0xFF)/0x3F;

		//Convert sample value 
		int m = 0;
		int x = 0;
		int a = 0;
		// Each of the four result bytes comes from a triple m, x, a at in[3i+2], in[3i+3] and
		// in[3i+4], so the input needs at least 14 bytes or it throws.
		for(int i = 0; i < 4; i++)
		{
			m = (in[3*i+2] & 0xFF);
			x = (in[3*i+3] & 0xFF);
			a = (in[3*i+4] & 0xFF);

			// The leading 4 - actualSample bytes are zeroed: in[1] = 126 gives 2, so bytes 0 and 1
			// are 0 and bytes 2 and 3 are decoded; an actualSample of 0 zeroes all four.
			if( 4-actualSample > i )
				license[i] = 0;
			else if( m%2 == 1 )
			{
				// Parity picks the formula: m odd and a even gives (x - a) << 1, so x 10 and a 4
				// give 12; m odd and a odd gives x + a; m even and a even gives (x + a) / 2, so 10
				// and 4 give 7; m even and a odd gives x - a. The byte cast keeps the low 8 bits,
				// so 200 + 100 = 300 becomes 44.
				if( a%2 == 0 ) license[i] = (byte) ((x-a) << 1);
				else license[i] = (byte) (x+a);
			}
			else if( a%2 == 0 ) 
				license[i] = (byte) ((x+a)/2);
			else
				license[i] = (byte) (x-a);
		}
		return license;
	}

	/** END: PRIVATE COMMUNICATION FUNCTIONS  */
	
	public final boolean waitLicensed() {
		// Polls every 10 ms until the constructor has finished; interrupts are ignored and polling
		// goes on, and if the constructor ended the program this call never returns.
		while (!initialized)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) { }
		}
		return licensed;
	}

	private void checkNewLicense()
	{
		// Needs both baseIdBytes and licenseKey to be set; it mixes the first two base ID bytes
		// with license bytes 3 and 1, in that order.
		byte[] lic = new byte[4];
		lic[0] = baseIdBytes[0];
		lic[1] = baseIdBytes[1];
		lic[2] = licenseKey[3];
		lic[3] = licenseKey[1];
	
		// The 32-bit value sits in a long and is never negative, so dividing by 128 and shifting
		// left by 7 just clears the low 7 bits: 0x12345678 becomes 0x12345600.
		long init = lic[0] & 0xFF;
		init <<= 8;
		init |= (lic[1] & 0xFF);
		init <<= 8;
		init |= (lic[2] & 0xFF);
		init <<= 8;
		init |= (lic[3] & 0xFF);
		init = init / 128;
		init = init << 7;
		// ByteBuffer is big-endian by default and putLong writes 8 bytes, so ba[4]–ba[7] are the
		// low 32 bits in the same order as lic.
		ByteBuffer bb = ByteBuffer.allocate(8);
		byte[] ba = bb.putLong(init).array();
		lic[0] = ba[4];
		lic[1] = ba[5];
		lic[2] = ba[6];
		lic[3] = ba[7];
		// Licensed only when all four rebuilt bytes equal the base ID bytes; either way this
		// overwrites the earlier licensed value.
		if ((baseIdBytes[0] == lic[0]) && (baseIdBytes[1] == lic[1]) && (baseIdBytes[2] == lic[2]) && (baseIdBytes[3] == lic[3]))
		{
			licensed = true;
		}
		else
		{
			licensed = false;
		}
	}

	@Override
	public final int getListeningEvents() {
			// Only data-available events are requested, so serialEvent runs only when bytes
			// arrive.
			return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
	}

	/**
	 * Reads frames while the stream reports buffered bytes. Any byte other than 0x55 is dropped,
	 * so the parser resynchronises on the next 0x55. Header order is: two length bytes
	 * (big-endian), optionalLength, type, then headerCrc.
	 */
	public final void serialEvent(SerialPortEvent spe) {
			// Called on the library's event thread for each data-available event; it drains every
			// buffered frame before returning.
			ColorBlinker.startBlink();
				InputStream in = input;
				try {
					// Keeps going while bytes are buffered, but waitForByte inside a frame blocks
					// until the rest arrives, so a partial frame holds this thread until it is
					// complete.
					while (in.available() > 0) {
						try 
						{
							if ( (in.read() & 0xFF) == 0x55 )
							{
								waitForByte();
								int frameLen = 0;
								frameLen |= (in.read() & 0xFF) << 8;
								waitForByte();
								frameLen |= in.read() & 0xFF;
								// A length below 7 drops the frame after its three header bytes
								// have been read; continue returns to the scan for the next 0x55.
								if (frameLen < 7) {
									continue;
								}
								waitForByte();
								int optionalLength = in.read() & 0xFF;
								waitForByte();
								int tlgType = in.read() & 0xFF;
								waitForByte();
								int headerCrc = in.read() & 0xFF;
								 
								// Other type values are not parsed; their remaining bytes are
								// consumed one by one by the outer loop as non-sync bytes until
								// the next 0x55.
								if (tlgType == 10)
								{
									waitForByte();
									// This first data byte holds the message id, the
									// extended-header flag and the header form, which the Tools
									// bit helpers extract.
									int reIdByte0 = in.read() & 0xFF;
									int reMsgId = (Tools.getBits(reIdByte0, 4, 0));
									boolean reHasExtHeader = Tools.isBitSet(reIdByte0, 4);
									int reAddressControl = (Tools.getBits(reIdByte0, 3, 5));
									// reTail starts at frameLen - 2 and is reduced by the extended
									// header and type bytes and by the address bytes read in the
									// switch. For example, frameLen 12 with header form 1 leaves
									// 12 - 2 - 4 = 6 tail bytes.
									int reTail = frameLen - 2;
									 
									int reExtHeader = 0;
									int reRepeaterCount = 0;
									byte[] reSourceId = null;
									byte[] reDestId = { -1, -1, -1, -1 };
									int reCheckSum, reLastByte;
									// An extended header byte sits between the first byte and the
									// addresses and counts against the tail.
									if (reHasExtHeader) 
									{
										waitForByte();
										reExtHeader = in.read() & 0xFF;
										reRepeaterCount = Tools.getBits(reExtHeader, 4, 0);
										reRepeaterCount = Tools.getBits(reExtHeader, 4, 4);
										reTail--;
									}
									// Id 15 works as an escape: the next byte plus 100 becomes the
									// id, so a following 3 gives 103.
									if (reMsgId == 15)
									{
										waitForByte();
										reMsgId = (in.read() & 0xFF) + 100;
										reTail--;
									}
									// Header forms: 0 is a 3-byte source, 1 a 4-byte source, 2 a
									// 4-byte source plus a 4-byte destination, and 3 a 6-byte
									// source. Any other value leaves reSourceId null and
									// reDestId all 0xFF.
									switch (reAddressControl)
									{
									case 0: reSourceId = new byte[3];
										reTail -= 3;
										for (int i = 0; i < 3; i++)
										{
											waitForByte();
											reSourceId[i] = (byte) in.read();
										}
										break;
									case 1: reSourceId = new byte[4];
										reTail -= 4;
										for (int i = 0; i < 4; i++)
										{
											waitForByte();
											reSourceId[i] = (byte) in.read();
										}
										break;
									case 2: reSourceId = new byte[4];
										reTail -= 8;
										for (int i = 0; i < 4; i++)
										{
											waitForByte();
											reSourceId[i] = (byte) in.read();
										}
										for (int i = 0; i < 4; i++)
										{
											waitForByte();
											reDestId[i] = (byte) in.read();
										}
										break;
									case 3: reSourceId = new byte[6];
										reTail -= 6;
										for (int i = 0; i < 6; i++)
										{
											waitForByte();
											reSourceId[i] = (byte) in.read();
										}
										break;
									}
									 
									// The 2 subtracted at the start stands for the first byte and
									// the last byte; when frameLen is too small for the fields
									// read, reTail goes negative, the array allocation throws, and
									// the frame is dropped by the inner catch.
									byte[] reTails = new byte[reTail];
									for (int i = 0; i < reTail; i++)
									{
										waitForByte();
										reTails[i] = (byte) in.read();
									}
									waitForByte();
									reLastByte = in.read() & 0xFF; 
									byte[] reData = new byte[optionalLength];
									for (int i = 0; i < optionalLength; i++)
									{
										waitForByte();
										reData[i] = (byte) in.read();
									}
									waitForByte();
									// Stored in the telegram as read; nothing in this parser
									// compares it with the frame's bytes.
									reCheckSum = in.read() & 0xFF;
									// optionalLength must be at least 2, or this throws and the frame is
									// dropped.
									byte reSubTelCount = reData[0];
									byte reDbm = reData[1];
									 
									RadioTelegram radioTelegram = new RadioTelegram(System.currentTimeMillis(), frameLen, reIdByte0, tlgType, reAddressControl, reRepeaterCount, reSubTelCount, reMsgId, reTail, optionalLength, reHasExtHeader, reExtHeader, reTails, reData, reSourceId, reDestId, headerCrc, reLastByte, reCheckSum, reDbm);
									// The telegram is always built, but it is registered and the
									// views refreshed only while AirScan.isListening(); otherwise
									// the frame is consumed and discarded.
									if (AirScan.isListening())
									{
										DeviceRegistry.addTelegram(new SensorMessage(radioTelegram));
										AirScan.refreshDetails();
										AirScan.refreshRssiWindow();
									}
								}
								else if (tlgType == 7) {
									// For type 7, frameLen data bytes are followed by optionalLength
									// routing bytes. The routing bytes need at least 9 entries:
									// destination in 0–3, base ID in 4–7, and byte 8.
									byte[] teBaseId = new byte[4];
									byte[] teDestId = { -1, -1, -1, -1 };
									// For type 7 the whole frameLen is taken as data, with no
									// first byte or address split as in type 10.
									byte[] teData = new byte[frameLen];
									byte[] teRoutInfo = new byte[optionalLength];
									for (int i = 0; i < frameLen; i++) {
										waitForByte();
										teData[i] = (byte) in.read();
									}
									for (int i = 0; i < optionalLength; i++) {
										waitForByte();
										teRoutInfo[i] = (byte) in.read();
									}
									waitForByte();
									int teCrc = in.read() & 0xFF;
									for (int i = 0; i < 4; i++) {
										teDestId[i] = teRoutInfo[i];
									}
									for (int i = 0; i < 4; i++) {
										teBaseId[i] = teRoutInfo[(i + 4)];
									}
									byte teDbm = teRoutInfo[8];
									RadioTelegram result = new RadioTelegram(System.currentTimeMillis(), frameLen, tlgType, 0, 1, 0, frameLen, optionalLength, 0, teData, teRoutInfo, teBaseId, teDestId, headerCrc, teCrc, teDbm, 0);
									if (AirScan.isListening()) {
										DeviceRegistry.addTelegram(new SensorMessage(result));
										AirScan.refreshDetails();
										AirScan.refreshRssiWindow();
									}
								}
								else if (tlgType == 1) {
									// For type 1, frameLen is one rorg byte, the data, four base
									// ID bytes and one status byte, so frameLen 10 leaves 4 data
									// bytes.
									byte[] taData = new byte[frameLen - 6];
									byte[] taBaseId = new byte[4];
									byte[] taRoutInfo = { -1, -1, -1, -1 };
									int taRorg;
									int taTail = frameLen - 6;
									waitForByte();
									taRorg = in.read() & 0xFF;
									for (int i = 0; i < taTail; i++)
									{
										waitForByte();
										taData[i] = (byte) in.read();
									}
									for (int i = 0; i < 4; i++)
									{
										waitForByte();
										taBaseId[i] = (byte) in.read();
									}
									waitForByte();
									int taStatus = in.read() & 0xFF;
									// optionalLength must be at least 7, because indices 0–6 are read
									// below. Bytes 1–4 become the routing ID.
									byte[] reData = new byte[optionalLength];
									for (int i = 0; i < optionalLength; i++)
									{
										waitForByte();
										reData[i] = (byte) in.read();
									}
									waitForByte();
									int taCrc = in.read() & 0xFF;
									// The repeater count is taken from the status byte with the
									// Tools bit helper.
									int taRepeaterCount = (Tools.getBits(taStatus, 4, 0));
									byte taSubTelCount = reData[0];
									// Optional byte 0 becomes the subtelegram count, byte 5 the
									// dBm value and byte 6 the security level.
									byte taDbm = reData[5];
									byte taSecurityLevel = reData[6];
									for (int i = 1; i < 5; i++)
									{
										taRoutInfo[(i - 1)] = reData[i];
									}
									RadioTelegram telegram = new RadioTelegram(System.currentTimeMillis(), frameLen, tlgType, taRepeaterCount, taSubTelCount, taRorg, taTail,
																							optionalLength, taStatus, taData, reData, taBaseId, taRoutInfo, headerCrc, taCrc, taDbm, taSecurityLevel);
									if (AirScan.isListening())
									{
										DeviceRegistry.addTelegram(new SensorMessage(telegram));
										AirScan.refreshDetails();
										AirScan.refreshRssiWindow();
									}
								}
							}
						}
						catch (Exception ignored)
						{
						}
					}
				} catch (Exception error) {
		             // Reached when input.available() throws or input is null; the current event
		             // ends and the next data event starts a new scan.
		             System.out.println("Exception while reading from serial port" + error);
				}
				reading = false;
	}

	/**
	 * Polls input every 2 ms with no timeout, so a stick that stops in the middle of a frame
	 * stalls serialEvent until more bytes come; an IOException is printed and the caller's read
	 * goes ahead.
	 */
	private void waitForByte() {
		try {
			while (input.available() == 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
