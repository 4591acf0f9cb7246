package com.lanveza.radio2;

import java.io.Serializable;

/**
 * Telegram received from an EnOcean device.
 */
public final class RadioTelegram implements Serializable  
{

	/**
	 * Unique identifier 
	 */
	private static final long serialVersionUID = 2110460514196719368L; 

	/**
	 * Telegram type
	 */
	private int telegramType = 0;

	/**
	 * RORG of the telegram
	 */
	private int rorg = 0;  	// 1 Byte
	
	/**
	 * Sensors EEP type code
	 */
	private int typeCode = 0;
	
	/**
	 * Sensors EEP version code
	 */
	private int versionCode = 0;
	
	/**
	 * Sensors identifier for EEP lookup table
	 */
	private int messageType = 0;
	
	/**
	 * Sensors request flags
	 */
	private int senderFlags = 0;
	
	/**
	 * Profile code, mapped to the EEP RORG value by the first constructor.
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
	 * Signal strength of the telegram
	 */
	private int dbm = 0;  	
	
	/**
	 * Data subtype of the telegram
	 */
	private int subtype = 0;
	
	/**
	 * Communication channel of the telegram.
	 */
	private int channel = 0;
	
	/**
	 * Hop counter of the telegram.
	 */
	private int hopCount = 0;

	/**
	 * Whether the radio packet was repeated.
	 */
	private boolean repeated = false;
	
	/**
	 * Repeat count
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
	 * Unique identifier of the receiving stick (EnOcean ID)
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
	 * Status of the telegram
	 */
	private int status = 0;

	/**
	 * Extra: Revision/Status
	 */
	private int extra = 0;


	/**
	 * RadioTelegram Constructor
	 * 
	 *	@param enoceanId Unique identifier for the receiving stick
	 *	@param telegramType Telegram type
	 *	@param status Telegram status
	 *	@param rorg
	 *	@param messageType 
	 *	@param senderFlags 
	 *	@param hopCount Hop counter of the telegram
	 *	@param profileCode Maps to one of the defined EEP values
	 *	@param dataLength Length of data part of the telegram
	 *	@param optionalLength  Length of the optional data part of the telegram
	 *	@param repeated Was this packet repeated?
	 *	@param repeatCount  Repeatcount of telegram
	 *	@param data Actual data contained in the telegram
	 *	@param optionalData Optional data containing information about signal strength etc
	 *	@param senderIdBytes Hex format
	 *	@param statusBytes Telegram destination ID bytes
	 *	@param typeCode  
	 *	@param dbm Signal strength of the telegram
	 *	@param versionCode 
	 *	@param channel
	 */
	public RadioTelegram(long enoceanId, int telegramType, int status, int rorg, int messageType,
			int senderFlags, int hopCount, int profileCode, int dataLength, int optionalLength,
			boolean repeated, int repeatCount, byte[] data, byte[] optionalData, byte[] senderIdBytes,
			byte[] statusBytes, int typeCode, int dbm, int versionCode, int channel)
	{
		// This constructor stores the array references as given, with no copy. senderIdBytes and
		// statusBytes must each hold at least four bytes. A null or shorter array throws before
		// the object exists.
		this.enoceanId = enoceanId;
		this.status = status;
		this.telegramType = telegramType;
		this.rorg = rorg;
		this.messageType = messageType;
		this.senderFlags = senderFlags;
		this.dataLength = dataLength;
		this.optionalLength = optionalLength;
		this.repeated = repeated;
		this.repeatCount = repeatCount;
		this.data = data;
		this.optionalData = optionalData;
		this.senderIdBytes = senderIdBytes;
		this.statusBytes = statusBytes;
		this.channel = channel;
		this.hopCount = hopCount;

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

		// Signal strength.
		this.dbm = dbm;
		// sensor EEP informations.
		this.typeCode = typeCode;
		this.versionCode = versionCode;

		// Map the incoming profile codes to the EEP RORG values.
		switch(profileCode) {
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
			this.profileCode = profileCode;
			break;
		}
	}
	
	
	/**
	 * Constructor specific for EnOcean Multi Sensor Controller
	 * 
	 *	@param enoceanId Unique identifier for the receiving stick
	 *	@param telegramType Telegram type
	 *	@param rorg
	 *	@param senderFlags 
	 *	@param hopCount Hop counter of the telegram
	 *	@param profileCode Profile code of the telegram
	 *	@param dataLength Length of data part of the telegram
	 *	@param optionalLength  Length of the optional data part of the telegram
	 *	@param subtype Data subtype of the telegram
	 *	@param data Actual data contained in the telegram
	 *	@param optionalData Optional data containing information about signal strength etc
	 *	@param senderIdBytes Hex format
	 *	@param statusBytes Telegram destination ID bytes
	 *	@param typeCode  
	 *	@param versionCode 
	 *	@param channel
	 *	@param extra
	 */
	public RadioTelegram(long enoceanId, int telegramType, int rorg, int senderFlags, int hopCount,
			int profileCode, int dataLength, int optionalLength,	int subtype, byte[] data, 
			byte[] optionalData, byte[] senderIdBytes, byte[] statusBytes,	int typeCode, 
			int versionCode, int channel, int extra)
	{
		// Unlike the first constructor, this one stores profileCode as given, with no RORG
		// mapping. subtype and extra are set only here.
		this.enoceanId = enoceanId;
		this.telegramType = telegramType;
		this.rorg = rorg;
		this.senderFlags = senderFlags;
		this.dataLength = dataLength;
		this.optionalLength = optionalLength;
		this.profileCode = profileCode;
		this.data = data;
		this.optionalData = optionalData;
		this.senderIdBytes = senderIdBytes;
		this.statusBytes = statusBytes;
		this.subtype = subtype;
		this.typeCode = typeCode;
		this.versionCode = versionCode;
		this.channel = channel;
		this.hopCount = hopCount;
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
	 *	Get request telegram rorg.
	 *	@return rorg Telegram rorg.
	 */
	public final int getRorg() 
	{
		return rorg;
	}

	/**
	 *	Get request telegram Type code.
	 *	@return Telegram type code.
	 */
	public final int getTypeCode() 
	{
		return typeCode;
	}

	/**
	 *	Get request telegram version code.
	 *	@return Telegram version code.
	 */
	public final int getVersionCode() 
	{
		return versionCode;
	}


	/**
	 *	Get request telegram message type.
	 *	@return Telegram messageType.
	 */
	public final int getMessageType() 
	{
		return messageType;
	}


	/**
	 *	Get request telegram sender flags.
	 *	@return sender flags.
	 */
	public final int getSenderFlags() 
	{
		return senderFlags;
	}

	
	/**
	 *	Get profileCode of sensor
	 *	@return Profile code of the sensor
	 */
	public final int getProfileCode() 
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
	 *	Get signal strength.
	 *	@return Signal strength of the telegram.
	 */
	public final int getDbm() 
	{
		// Stays 0 for telegrams built with the second constructor.
		return dbm;
	}

	/**
	 * Was the packet repeated.
	 * 
	 * @return true Yes; false No.
	 */
	public final boolean isRepeated() 
	{
		return repeated;
	}


	/**
	 * 
	 * @return Repeat count.
	 */
	public final int getRepeatCount() 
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
	public final byte[] getStatusBytes() 
	{
		return statusBytes;
	}


	/**
	 * Get Receiver Id.
	 * 
	 * @return Receiver id.
	 */
	public final long getEnoceanId() 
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
	 * Get data subtype of the telegram
	 * @return Data subtype.
	 */
	public final int getSubtype() 
	{
		// Stays 0 unless the second constructor was used.
		return subtype;
	}


	/**
	 * Get communication channel.
	 * 
	 * @return Communication channel.
	 */
	public final int getChannel() 
	{
		return channel;
	}


	/**
	 * Get hop count.
	 * 
	 * @return Hop count.
	 */
	public final int getHopCount() 
	{
		return hopCount;
	}

	/**
	 * 
	 * @return Status.
	 */
	public final int getStatus() 
	{
		// Stays 0 unless the first constructor was used.
		return status;
	}
	
	
	/**
	 * 
	 * @return Telegram Type.
	 */
	public final int getTelegramType()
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
