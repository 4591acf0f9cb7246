package com.lanveza.tools;

import com.lanveza.protocol.telegram.TelegramReader;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Telegram")
public final class Telegram {
	
	@Element(name="LengthByte") private int lengthByte;
	@Element(name="Header") private int header;
	@Element(name="Type") private int type;
	@Element(name="HeaderCRC") private int headerCRC;
	@Element(name="OptionalCRC") private int optionalCRC;
	@Element(name="DataCRC") private int dataCRC;
	@Element(name="AddressControl") private int addressControl;
	@Element(name="RepeaterCount") private int repeaterCount;
	@Element(name="RORG") private int rorg;
	@Element(name="DataLength") private int dataLength;
	@Element(name="OtionalLength") private int optionalLength;
	@Element(name="Status") private int status;
	@Element(name="RSSI") private int rssi;
	@Element(name="SubTelCount") private int subTelCount;
	/**
	 * Written alongside ExtHeader whatever its value; extHeader is copied even when this is false.
	 */
	@Element(name="HasExtHeader") private boolean hasExtHeader;
	@Element(name="ExtHeader") private int extHeader;
	@Element(name="Data") private byte[] data;
	@Element(name="OptionalData") private byte[] optionalData;
	@Element(name="SourceID") private byte[] sourceID;
	@Element(name="DestinationID") private byte[] destinationID;
	@Element(name="Timestamp") private long timestamp;
	
	/**
	 * Copies the values of a telegram into this serializable form.
	 *
	 * @param reader source of the telegram values
	 */
	public Telegram(TelegramReader reader) {

		// Generate Telegram Object
		this.lengthByte 	= reader.getLengthByte(); 
		// Every field is a plain copy of the matching reader getter; nothing is derived, checked
		// or range-limited here, so the XML shows the reader's values as they are.
		this.type 			= reader.getType(); 
		this.headerCRC 		= reader.getHeaderCrc(); 
		this.optionalCRC 	= reader.getOptionalCrc(); 
		this.addressControl = reader.getAddressControl(); 
		this.repeaterCount 	= reader.getRepeaterCount(); 
		this.rorg 			= reader.getRorg(); 
		this.dataLength 	= reader.getDataLength();
		this.optionalLength = reader.getOptionalLength();
		this.dataCRC 		= reader.getDataCrc();
		this.status 		= reader.getStatus();
		this.rssi 			= reader.getRssi();
		this.subTelCount 	= reader.getSubTelCount(); 
		this.hasExtHeader 	= reader.hasExtHeader();
		this.extHeader 		= reader.getExtHeader();
		this.data 			= reader.getData(); 
		this.optionalData 	= reader.getOptionalData();
		this.sourceID 		= reader.getSourceId();
		this.destinationID 	= reader.getDestinationId();
		this.timestamp 		= reader.getTimestamp();
		this.header			= reader.getHeader();
	}
	
}
