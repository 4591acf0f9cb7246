/*
 * Wraps a received RadioTelegram and classifies it once, in the constructor. Radio packets (types
 * 0x01, 0x03, 0x0a) are decoded by RORG into a dash-separated profile code and a data value, then
 * handed to DeviceRegistry with this object as the message. Response, remote-management, command
 * and other packets only produce a coloured status line through AirScan.appendInfo. The fields the
 * constructor fills keep what it derived. Every other method is a read-only view that delegates to
 * the wrapped frame or formats its fields as hex or label text.
 */
package com.lanveza.radio2;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.gui.AirScan;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;

import java.awt.Color;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public final class SensorMessage implements Serializable{
	
	private static final long serialVersionUID = -3040968842753246796L;
	
	private static Properties labels=AppSettings.getLanguageProperties();
	
	/**
	 * Set by the constructor: securityType from the frame's extra value, eepCode as a
	 * dash-separated profile string, dataValue as the decoded number; they keep these defaults
	 * when the branch taken does not set them.
	 */
	private int securityType=0;
	private String eepCode="";
	private int dataValue=0;
		
	private RadioTelegram radioFrame;
	
	private boolean checked=false;

	/**
	 * Each instance owns its formatter and calendar, which getDateText uses once to fill timeText.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat(labels.getProperty("SensorMessage.DateFormat"));
	private Calendar calendar=Calendar.getInstance();
	
	private Color sendColor=AirScan.getColor("mes.output.sndMessage");
	private Color receiveColor=AirScan.getColor("mes.output.rcvMessage");
	private Color errorColor=AirScan.getColor("mes.output.errorMessage");
	
	private String timeText=null;
	
	
	/**
	 * Leaves radioFrame unset, while every accessor below dereferences it, so those accessors need
	 * an object built from a RadioTelegram.
	 */
	public SensorMessage() {
		super();
	}
	/**
	 * decode enocean frame from raw data
	 */
	public SensorMessage(RadioTelegram telegram) {
		super();
		radioFrame=telegram;
			
		// Radio Telegrams
		if (radioFrame.getPacketType()==0x01 || radioFrame.getPacketType()==0x03 | radioFrame.getPacketType()==0x0a) {
			// Any nonzero security type stops decoding: the sender is reported with RORG 0xa5,
			// value 0, code "00-00-00" and flag false, and the constructor returns before the RORG
			// switch.
			securityType=radioFrame.getExtra();
			if (securityType!=0) {
				System.err.println(String.format("Security type %d is not supported", securityType));
				DeviceRegistry.handleTelegram(radioFrame.getSenderId(), 0xa5, 0, "00-00-00", this, false);
				return;
			} 
			// Data bytes are read by fixed index, so each branch assumes the frame holds enough of
			// them: four for 4BS and 0xd1, seven for UTE, one for 1BS and RPS.
			switch(radioFrame.getRorg()) {
			// 0x31 and 0x35 are recognised but produce no registry call.
			case 0x31:	// 1BS
				break;
			case 0x35:	// MSC
				break;
			case 0xa5:	// 4BS
				if (isDataTelegram(radioFrame.getData()[3]&0xff)) {
					// Packs the four data bytes big-endian into one int so extractBits can count
					// bits from the top bit of data[0]; the 6, 7 and 11 bit fields read from it
					// cover the first 24 bits. Example: bytes 0x08 0x28 give FUNC 2 (000010) and
					// TYPE 5 (0000101).
					int bits=((radioFrame.getData()[0]&0xff)<<24) | ((radioFrame.getData()[1]&0xff)<<16) | ((radioFrame.getData()[2]&0xff)<<8) | (radioFrame.getData()[3]&0xff);
					// FUNC 0-63 and TYPE 0-127
					eepCode+="A5-"; eepCode+=Tools.intToHex(extractBits(bits, 0, 6),2); eepCode+="-"; eepCode+=Tools.intToHex(extractBits(bits, 6, 7), 2);
					// extract dataValue from payload bitstring
					dataValue=extractBits(bits, 13, 11);
					DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), dataValue, eepCode, this, true);
				} else {
					// With bit 3 set no fields are extracted, and the generic "4BS" code is passed
					// with value 0 and flag false.
					DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, "4BS", this, false);
				}
				break;
			case 0xd0:	// SIG
				DeviceRegistry.updateRecord(radioFrame.getSenderId(), this);
				break;
			case 0xd1:	// MSC
				// Only this exact four-byte data pattern is queued as a request and refreshes the
				// answer view; any other 0xd1 data goes to the registry as "MSC".
				if (radioFrame.getData()[0]==0x29 && radioFrame.getData()[1]==0x29 && radioFrame.getData()[2]==0x00 && radioFrame.getData()[3]==(byte)0xaa) {
					DeviceRegistry.addRequest(radioFrame.getSenderId(), this);
					AirScan.refreshAnswer();
				} else {
					DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, "MSC", this, false);
				}
				break;
			case 0xd2:	// VLD
				DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, "VLD", this, false);
				break;
			case 0xd4:	// UTE
				// The profile code is built from data[6], data[5], data[4] in that descending
				// order; dataValue is little-endian from the first two bytes, so data[0]=0x34 and
				// data[1]=0x12 give 0x1234.
				eepCode=Tools.byteToHex(radioFrame.getData()[6]);
				eepCode+="-"; eepCode+=Tools.byteToHex(radioFrame.getData()[5]); eepCode+="-"; eepCode+=Tools.byteToHex(radioFrame.getData()[4]);
				dataValue=(radioFrame.getData()[1]&0xff)<<8 | (radioFrame.getData()[0]&0xff);
				DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), dataValue, eepCode, this, true);
				break;
			case 0xd5:	// 1BS
				eepCode="D5-00-01";
				// The fixed code is sent either way; only the flag follows bit 3 of the first data
				// byte.
				if (isDataTelegram(radioFrame.getData()[0]&0xff)) {
					DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, eepCode, this, true);
				} else {
					DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, eepCode, this, false);
				}
				break;
			case 0xf6:	// RPS
				dataValue=0;
				// The first data byte chooses the function (0xc0 or above gives 10, below gives
				// 02), and AirScan.isDataSeen chooses between the two type variants.
				if (AirScan.isDataSeen()) {
					if ((radioFrame.getData()[0]&0xff)>=0xc0) {
						eepCode="F6-10-01"; //FUNC 10 TYPE 01
					} else {
						eepCode="F6-02-04"; //FUNC 02 TYPE 04
					}
				} else {
					if ((radioFrame.getData()[0]&0xff)>=0xc0) {
						eepCode="F6-10-00"; //FUNC 10 TYPE 00
					} else {
						eepCode="F6-02-01"; //FUNC 02 TYPE 01
					}
				}
				DeviceRegistry.handleTelegram(radioFrame.getSenderId(), radioFrame.getRorg(), 0, eepCode, this, false);
				break;
			}
		// Internal messages	
		} else {
			if (radioFrame.getPacketType()==0x02) {	// Response
				// The first data byte is the return code: 0 means sent, 1 to 4 map to specific
				// error labels, and any other code is shown in hex between two label parts.
				switch (radioFrame.getData()[0]) {
				case 0:	
					if (AirScan.isRepeatEnabled()) {
						// With repeat enabled, data[1] and data[2] go to setRepeatMode; if that
						// throws, including when the response is too short to hold them, the plain
						// sent line is shown instead.
						try {
							AirScan.setRepeatMode(radioFrame.getData()[1], radioFrame.getData()[2]);
						} catch (Exception ex) {
							AirScan.appendInfo(labels.getProperty("SensorMessage.MessageSent"), 12, sendColor, false);
						}
					} else {
						AirScan.appendInfo(labels.getProperty("SensorMessage.MessageSent"), 12, sendColor, false);
					}
					break;
				case 1:	AirScan.appendInfo(labels.getProperty("SensorMessage.ErrorSendingMessage"), 12, errorColor, true); break;
				case 2:	AirScan.appendInfo(labels.getProperty("SensorMessage.FunctionNotSupported"), 12, errorColor, true); break;
				case 3:	AirScan.appendInfo(labels.getProperty("SensorMessage.ParameterError"), 12, errorColor, true); break;
				case 4:	AirScan.appendInfo(labels.getProperty("SensorMessage.MemoryAccessDenied"), 12, errorColor, true); break;
				default:	AirScan.appendInfo(labels.getProperty("SensorMessage.Reponse1")+
						Tools.byteToHex(radioFrame.getData()[0])+labels.getProperty("SensorMessage.Reponse2"), 12, errorColor, true); break;
				}
			} else if (radioFrame.getPacketType()==0x07) {	// Remote Management
				AirScan.appendInfo(labels.getProperty("SensorMessage.RemManagement"), 12, receiveColor, false);
			} else if (radioFrame.getPacketType()==0x05) { // Command
				AirScan.appendInfo(labels.getProperty("SensorMessage.ComCommand"), 12, receiveColor, false);
			} else {
				// The packet type is inserted with String.format, so this label must contain a
				// matching integer format specifier.
				AirScan.appendInfo(String.format(labels.getProperty("SensorMessage.NotSupported"),radioFrame.getPacketType()), 12, receiveColor, false);
			}
		}
	}

	
	// public methods to access frame fields :
    public final int getRorg() {
		return radioFrame.getRorg();
	}
	public final long getSenderId() {
		return radioFrame.getSenderId();
	}
	public final long getMillis() {
		return radioFrame.getTimestamp();
	}
	// reads length bits of input, counted from the most significant bit at index
	private static int extractBits(int input, int index, int length) {
		// Index 0 is the most significant bit; index must be 0 to 31 and index+length at most 32,
		// otherwise ArrayIndexOutOfBoundsException is thrown. Example: index 6 with length 7 tests
		// bit positions 25 down to 19, shifting each into result, so the value stays below 128;
		// length 0 returns 0.
		if (index+length<=32 && index>=0 && index<=31) {
			int result=0;
			int position=31-index;
			int mask=1;
			for (int i=0; i<length; i++) {
				result=result<<1;
				mask=1<<position;
				if ((input&mask)!=0) result|=1;
				position--;
			}
			return result;
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	public final int getDbm() {
		return radioFrame.getDbm();
	}
	public final int getSubtelegramCount() {
		return radioFrame.getSubTelCount();
	}
	
	/* convert time in milliseconds to human readable date and time format */
	public final String getDateText() {
		// Formatted once and cached, so later calls return the same text; the value from
		// getTimestamp is read as epoch milliseconds.
		if (timeText==null) {
			calendar.setTimeInMillis(radioFrame.getTimestamp());
			timeText=dateFormat.format(calendar.getTime());
		}
		return timeText;
	}
	public final String getProfileName() {
		String labelStar="";
		switch(radioFrame.getRorg()) {
		case 0xa5: return labels.getProperty("Profile.4BS")+labelStar;
		case 0xd1: return labels.getProperty("Profile.MSC")+labelStar;
		case 0xd2: return labels.getProperty("Profile.VLD")+labelStar;
		case 0xd4: return labels.getProperty("Profile.UTE")+labelStar;
		case 0xd5: return labels.getProperty("Profile.1BS")+labelStar;
		case 0xf6: return labels.getProperty("Profile.RPS")+labelStar;
		case 0xd0: return labels.getProperty("Profile.SIG")+labelStar;
		default: return labels.getProperty("Profile.none");
		}
	}
	public final String getDataHex() {
		return Tools.bytesToHex(radioFrame.getData());
	}
	public final String getOptionalHex() {
		return Tools.bytesToHex(radioFrame.getOptionalData());
	}
	public final String getStatusHex() {
		return "0x"+Tools.intToHex(radioFrame.getStatus(),2);
	}
	public final String getRepeaterLevel() {
		// ERR is tested first, so a status with both of these bits set reports ERR whatever the
		// lower bits say; bit 0 takes precedence over bit 1.
		if (Tools.isBitSet(radioFrame.getStatus(),2) && Tools.isBitSet(radioFrame.getStatus(),3)) {
			return "ERR";
		} else if (Tools.isBitSet(radioFrame.getStatus(),0)) {
			return "Level 1";
		} else if (Tools.isBitSet(radioFrame.getStatus(),1)) {
			return "Level 2";
		} else {
			return "n/r";
		}
	}
	public final String getDbmText() {
		// The text is "- " followed by the number, e.g. a dbm of 70 gives "- 70".
		String dbmTxt="- ";
		int dbm=radioFrame.getDbm();
		dbmTxt+=dbm;
		return dbmTxt;
	}
	/**
	 * Example: status 0x00 or 0x07 gives true, 0x08 or 0x0f gives false.
	 */
	private static boolean isDataTelegram(int status) {
		// true if bit 3 is clear
		if ((status & 0x08)==0) {
			return true;
		} else {
			return false;
		}
	}
	public final String getSecurityHex() {
		return "0x"+Tools.intToHex(securityType,2);
	}
	/**
	 * return radio telegram's security type value
	 * @return int security type
	 */
	public final int getSecurityType() {
		return securityType;
	}
	public final String getIdHex() {
        return "0x"+Tools.bytesToHex(radioFrame.getDestinationIdBytes());
    }

	public final long getDestinationId() {
		return radioFrame.getDestinationId();
	}

	public final int getTelegramType() {
		return radioFrame.getPacketType();
	}

	public final byte[] getDataBytes() {
		return radioFrame.getData();
	}

	public final byte[] getOptionalBytes() {
		return radioFrame.getOptionalData();
	}

	public final int getStatusValue() {
		return radioFrame.getStatus();
	}

	public final int getRorgByte() {
		return radioFrame.getRorg();
	}

	public final byte[] getSenderBytes() {
		return radioFrame.getSenderIdBytes();
	}

	public final byte[] getIdBytes() {
		return radioFrame.getDestinationIdBytes();
	}

	public final int getHeader() {
	    return radioFrame.getHeader();
    }

	public final boolean hasExtHeader() {
		return radioFrame.hasExtHeader();
	}

	public final int getExtHeader() {
		return radioFrame.getExtHeader();
	}

	public final int getDataCrc() {
		return radioFrame.getDataCrc();
	}

	public final RadioTelegram getTelegram() {
		return radioFrame;
	}
	
    
}
