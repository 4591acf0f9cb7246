package com.lanveza.radio2;

import java.io.Serializable;

/**
 * Telegram received from an EnOcean device. Saved telegrams keep the field names below; each
 * field's comment, the constructor parameters and the getters say what it holds.
 */
public final class RadioTelegram implements Serializable  
{

	/**
	 * Unique identifier 
	 */
	private static final long serialVersionUID = 2110460514196719368L; 

	/**
	 * Length byte of the frame header
	 */
	private int telegramType = 0;

	/**
	 * Packet type of the frame
	 */
	private int rorg = 0;  	// 1 Byte
	
	/**
	 * Header CRC
	 */
	private int typeCode = 0;
	
	/**
	 * CRC after the optional data
	 */
	private int versionCode = 0;
	
	/**
	 * Address control bits of the header
	 */
	private int messageType = 0;
	
	/**
	 * Repeater count
	 */
	private int senderFlags = 0;
	
	/**
	 * RORG, mapped from the header's telegram type by the first constructor.
	 */
	private int profileCode = 0;
	
	/**
	 * Length of data part of the telegram
	 */
	private int dataLength = 0;
	
	/**
	 * Length of optional data part of the telegram
	 */
	private int optionalLength = 0;
	
	/**
	 * Data CRC
	 */
	private int dbm = 0;  	
	
	/**
	 * Status byte of the telegram
	 */
	private int subtype = 0;
	
	/**
	 * Signal strength of the telegram in dBm, without its minus sign.
	 */
	private int channel = 0;
	
	/**
	 * Subtelegram count of the telegram.
	 */
	private int hopCount = 0;

	/**
	 * Whether an extended header follows the header.
	 */
	private boolean repeated = false;
	
	/**
	 * Extended header
	 */
	private int repeatCount = 0;

	/**
	 * Actual data contained in the telegram itself.
	 */
	private byte[] data = null;
	
	/**
	 * Optional data containing information about signal strength etc (if required).
	 */
	private byte[] optionalData = null;
	
	/**
	 * Sender ID address, hex format e.g. 00 55 00 14.
	 */
	private byte[] senderIdBytes = null;
	
	/**
	 * Telegram destination ID bytes.
	 */
	private byte[] statusBytes = null;	

	/**
	 * Time of reception in milliseconds since the epoch
	 */
	private long enoceanId = 0;
	
	/**
	 * Unique identifier of the Telegram sender (sensor's EnOcean ID).
	 */
	private long senderId = 0;

	/**
	 * Unique identifier of the telegram receiver (EnOcean-ID).
	 */
	private long destinationId = 0;

	/**
	 * Header byte of the telegram
	 */
	private int status = 0;

	/**
	 * Extra: Revision/Status
	 */
	private int extra = 0;


	/**
	 * RadioTelegram Constructor
	 * 
	 *	@param timestamp Time of reception in milliseconds since the epoch
	 *	@param lengthByte Length byte of the frame header
	 *	@param header Header byte of the telegram
	 *	@param packetType Packet type of the frame
	 *	@param addressControl Address control bits of the header
	 *	@param repeaterCount Repeater count
	 *	@param subTelCount Subtelegram count of the telegram
	 *	@param rorg Telegram type of the header, mapped to one of the defined EEP values
	 *	@param dataLength Length of data part of the telegram
	 *	@param optionalLength  Length of the optional data part of the telegram
	 *	@param hasExtHeader Does an extended header follow the header?
	 *	@param extHeader  Extended header
	 *	@param data Actual data contained in the telegram
	 *	@param optionalData Optional data containing information about signal strength etc
	 *	@param senderIdBytes Hex format
	 *	@param destinationIdBytes Telegram destination ID bytes
	 *	@param headerCrc Header CRC
	 *	@param dataCrc Data CRC
	 *	@param optionalCrc CRC after the optional data
	 *	@param dbm Signal strength of the telegram
	 */
	public RadioTelegram(long timestamp, int lengthByte, int header, int packetType, int addressControl,
			int repeaterCount, int subTelCount, int rorg, int dataLength, int optionalLength,
			boolean hasExtHeader, int extHeader, byte[] data, byte[] optionalData, byte[] senderIdBytes,
			byte[] destinationIdBytes, int headerCrc, int dataCrc, int optionalCrc, int dbm)
	{
		// This constructor stores the array references as given, with no copy. senderIdBytes and
		// destinationIdBytes must each hold at least four bytes. A null or shorter array throws
		// before the object exists.
		this.enoceanId = timestamp;
		this.status = header;
		this.telegramType = lengthByte;
		this.rorg = packetType;
		this.messageType = addressControl;
		this.senderFlags = repeaterCount;
		this.dataLength = dataLength;
		this.optionalLength = optionalLength;
		this.repeated = hasExtHeader;
		this.repeatCount = extHeader;
		this.data = data;
		this.optionalData = optionalData;
		this.senderIdBytes = senderIdBytes;
		this.statusBytes = destinationIdBytes;
		this.channel = dbm;
		this.hopCount = subTelCount;

		// Make the 4 Byte long senderId
		senderId = 0;
		// Each byte is masked with 0xFF so a negative Java byte does not sign-extend, and the
		// first byte becomes the most significant. Example: 00 55 00 14 gives 0x00550014 =
		// 5570580, and FF FF FF FF gives 4294967295 rather than -1.
		senderId |= (long) (this.senderIdBytes[0] & 0xFF) << 24;
		senderId |= (long) (this.senderIdBytes[1] & 0xFF) << 16;
		senderId |= (long) (this.senderIdBytes[2] & 0xFF) << 8;
		senderId |= (long) (this.senderIdBytes[3] & 0xFF);

		// Make the 4 Byte long destinationId
		destinationId = 0;
		// The destination id is read from statusBytes with the same big-endian layout. Bytes after
		// the fourth are ignored.
		destinationId |= (long) (statusBytes[0] & 0xFF) << 24;
		destinationId |= (long) (statusBytes[1] & 0xFF) << 16;
		destinationId |= (long) (statusBytes[2] & 0xFF) << 8;
		destinationId |= (long) (statusBytes[3] & 0xFF);

		// CRCs.
		this.dbm = dataCrc;
		this.typeCode = headerCrc;
		this.versionCode = optionalCrc;

		// Map the incoming telegram types to the EEP RORG values.
		switch(rorg) {
		case 0:		
			this.profileCode = 0xF6;
			break;
		case 1:		
			this.profileCode = 0xD5;
			break;
		case 2:
			this.profileCode = 0xA5;
			break;
		case 3:
			this.profileCode = 0xD0;
			break;
		case 4:
			this.profileCode = 0xD2;
			break;
		case 5:
			this.profileCode = 0xD4;
			break;
		case 6:
			this.profileCode = 0xD1;
			break;
		case 7:
			this.profileCode = 0x30;
			break;
		case 8:
			this.profileCode = 0x31;
			break;
		case 9:
			this.profileCode = 0x35;
			break;
		case 10:
			this.profileCode = 0xB3;
			break;
		case 100:
			this.profileCode = 0xC5;
			break;
		case 101:
			this.profileCode = 0xC6;
			break;
		case 102:
			this.profileCode = 0xC7;
			break;
		case 103:
			this.profileCode = 0x40;
			break;
		case 104:
			this.profileCode = 0x32;
			break;
		case 105:
			this.profileCode = 0xB0;
			break;
		case 106:
			this.profileCode = 0xB1;
			break;
		case 107:
			this.profileCode = 0xB2;
			break;
		default:
			this.profileCode = rorg;
			break;
		}
	}
	
	
	/**
	 * Constructor specific for EnOcean Multi Sensor Controller
	 * 
	 *	@param timestamp Time of reception in milliseconds since the epoch
	 *	@param lengthByte Length byte of the frame header
	 *	@param packetType Packet type of the frame
	 *	@param repeaterCount Repeater count
	 *	@param subTelCount Subtelegram count of the telegram
	 *	@param rorg RORG of the telegram
	 *	@param dataLength Length of data part of the telegram
	 *	@param optionalLength  Length of the optional data part of the telegram
	 *	@param status Status byte of the telegram
	 *	@param data Actual data contained in the telegram
	 *	@param optionalData Optional data containing information about signal strength etc
	 *	@param senderIdBytes Hex format
	 *	@param destinationIdBytes Telegram destination ID bytes
	 *	@param headerCrc Header CRC
	 *	@param optionalCrc CRC after the optional data
	 *	@param dbm Signal strength of the telegram
	 *	@param extra
	 */
	public RadioTelegram(long timestamp, int lengthByte, int packetType, int repeaterCount, int subTelCount,
			int rorg, int dataLength, int optionalLength,	int status, byte[] data, 
			byte[] optionalData, byte[] senderIdBytes, byte[] destinationIdBytes,	int headerCrc, 
			int optionalCrc, int dbm, int extra)
	{
		// Unlike the first constructor, this one stores rorg as given, with no RORG
		// mapping. status and extra are set only here.
		this.enoceanId = timestamp;
		this.telegramType = lengthByte;
		this.rorg = packetType;
		this.senderFlags = repeaterCount;
		this.dataLength = dataLength;
		this.optionalLength = optionalLength;
		this.profileCode = rorg;
		this.data = data;
		this.optionalData = optionalData;
		this.senderIdBytes = senderIdBytes;
		this.statusBytes = destinationIdBytes;
		this.subtype = status;
		this.typeCode = headerCrc;
		this.versionCode = optionalCrc;
		this.channel = dbm;
		this.hopCount = subTelCount;
		this.extra = extra;
		
		// Make the 4 Byte long senderId
		senderId = 0;
		// Same big-endian assembly as the first constructor, with the same need for at least four
		// bytes in each array.
		senderId |= (long) (this.senderIdBytes[0] & 0xFF) << 24;
		senderId |= (long) (this.senderIdBytes[1] & 0xFF) << 16;
		senderId |= (long) (this.senderIdBytes[2] & 0xFF) << 8;
		senderId |= (long) (this.senderIdBytes[3] & 0xFF);
		
		// Make the 4 Byte long destinationId
		destinationId = 0;
		destinationId |= (long) (statusBytes[0] & 0xFF) << 24;
		destinationId |= (long) (statusBytes[1] & 0xFF) << 16;
		destinationId |= (long) (statusBytes[2] & 0xFF) << 8;
		destinationId |= (long) (statusBytes[3] & 0xFF);
	}
	

	// -------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------
	/**
	 *	Get packet type.
	 *	@return Packet type of the frame.
	 */
	public final int getPacketType() 
	{
		return rorg;
	}

	/**
	 *	Get header CRC.
	 *	@return Header CRC.
	 */
	public final int getHeaderCrc() 
	{
		return typeCode;
	}

	/**
	 *	Get the CRC after the optional data.
	 *	@return Optional CRC.
	 */
	public final int getOptionalCrc() 
	{
		return versionCode;
	}


	/**
	 *	Get address control.
	 *	@return Address control bits of the header.
	 */
	public final int getAddressControl() 
	{
		return messageType;
	}


	/**
	 *	Get repeater count.
	 *	@return Repeater count.
	 */
	public final int getRepeaterCount() 
	{
		return senderFlags;
	}

	
	/**
	 *	Get RORG of the telegram
	 *	@return RORG of the telegram
	 */
	public final int getRorg() 
	{
		// The meaning depends on the constructor used: a mapped RORG value from the first, the raw
		// code from the second.
		return profileCode;
	}


	/**
	 *	Get Data length.
	 *	@return Length of telegram.
	 */
	public final int getDataLength() 
	{
		return dataLength;
	}

	/**
	 *	Get Optional length.
	 *	@return Optional length of the contained data
	 */
	public final int getOptionalLength() 
	{
		return optionalLength;
	}	

	/**
	 *	Get data CRC.
	 *	@return Data CRC of the telegram.
	 */
	public final int getDataCrc() 
	{
		// Stays 0 for telegrams built with the second constructor.
		return dbm;
	}

	/**
	 * Does an extended header follow the header.
	 * 
	 * @return true Yes; false No.
	 */
	public final boolean hasExtHeader() 
	{
		return repeated;
	}


	/**
	 * 
	 * @return Extended header.
	 */
	public final int getExtHeader() 
	{
		return repeatCount;
	}


	/**
	 *	Get data.
	 *	@return Transferred data.
	 */
	public final byte[] getData() 
	{
		// Returns the internal array itself. Changes made by the caller show up in this telegram.
		return data;
	}

	/**
	 *	Get optional data.
	 *	@return Transferred optional data.
	 */
	public final byte[] getOptionalData() 
	{
		return optionalData;
	}


	/**
	 * Get senderID with format FFFFFFFF
	 * @return Sender id.
	 */
	public final byte[] getSenderIdBytes() 
	{
		return senderIdBytes;
	}


	/**
	 * Get telegram destinationID bytes.
	 * @return Destination id.
	 */
	public final byte[] getDestinationIdBytes() 
	{
		return statusBytes;
	}


	/**
	 * Get time of reception.
	 * 
	 * @return Milliseconds since the epoch.
	 */
	public final long getTimestamp() 
	{
		return enoceanId;
	}

	
	/**
	 * Get Sender Id built from the sender id bytes.
	 * 
	 * @return Sender id.
	 */
	public final long getSenderId()
	{
		// Always between 0 and 0xFFFFFFFF, because it is built from four masked bytes.
		return senderId;
	}

	
	/**
	 * Get Destination id built from the destination id bytes.
	 * 
	 * @return Destination id.
	 */
	public final long getDestinationId() 
	{
		return destinationId;
	}


	/**
	 * Get status byte of the telegram
	 * @return Status byte.
	 */
	public final int getStatus() 
	{
		// Stays 0 unless the second constructor was used.
		return subtype;
	}


	/**
	 * Get signal strength.
	 * 
	 * @return Signal strength in dBm, without its minus sign.
	 */
	public final int getDbm() 
	{
		return channel;
	}


	/**
	 * Get subtelegram count.
	 * 
	 * @return Subtelegram count.
	 */
	public final int getSubTelCount() 
	{
		return hopCount;
	}

	/**
	 * 
	 * @return Header byte.
	 */
	public final int getHeader() 
	{
		// Stays 0 unless the first constructor was used.
		return status;
	}
	
	
	/**
	 * 
	 * @return Length byte of the frame header.
	 */
	public final int getLengthByte()
	{
		return telegramType;
	}

	
	/**
	 * 
	 * @return Telegram Extra data. 0=Revision/Status.
	 */
	public final int getExtra()
	{
		return extra;
	}
}
