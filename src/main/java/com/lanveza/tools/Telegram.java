/*
 * Copies the fields of a received RadioTelegram into a final object whose private fields carry
 * Simple XML annotations, so a serializer can write each value as a named child of a Telegram
 * element. The single constructor fills every field at once and there are no setters, so an
 * instance holds the values its source telegram returned when it was built.
 */
package com.lanveza.tools;

import com.lanveza.radio2.RadioTelegram;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class Telegram
 * 
 * This Java object is used to translate the Telegram object into XML.
 */
@Root(name = "Telegram")
public final class Telegram {

	@Element(name = "LengthByte")
	private int		lengthByte;

	@Element(name = "Header")
	private int		header;

	@Element(name = "Type")
	private int		type;

	@Element(name = "HeaderCRC")
	private int		headerCrc;

	@Element(name = "OptionalCRC")
	private int		optionalCrc;

	@Element(name = "DataCRC")
	private int		dataCrc;

	@Element(name = "AddressControl")
	private int		addressControl;

	@Element(name = "RepeaterCount")
	private int		repeaterCount;

	/**
	 * Radio ORGanization
	 */
	@Element(name = "RORG")
	private int		rorg;

	@Element(name = "DataLength")
	private int		dataLength;

	@Element(name = "OtionalLength")
	private int		optionalLength;

	@Element(name = "Status")
	private int		status;

	/**
	 * Filled from the source telegram's dBm value, so the RSSI element carries whatever getDbm
	 * returns.
	 */
	@Element(name = "RSSI")
	private int		rssi;

	@Element(name = "SubTelCount")
	private int		subTelCount;

	@Element(name = "HasExtHeader")
	private boolean	hasExtHeader;

	/**
	 * Copied from the telegram whether or not hasExtHeader is true, so readers of the XML should
	 * check HasExtHeader before relying on this value.
	 */
	@Element(name = "ExtHeader")
	private int		extHeader;

	@Element(name = "Data")
	private byte[]	data;

	@Element(name = "OptionalData")
	private byte[]	optionalData;

	@Element(name = "SourceID")
	private byte[]	sourceId;

	@Element(name = "DestinationID")
	private byte[]	destinationId;

	@Element(name = "Timestamp")
	private long timestamp;

	/**
	 * This constructor translates the received radio Telegram to an readable telegram
	 * 
	 * @param telegram the received radio telegram
	 */
	public Telegram(RadioTelegram telegram) {

		// Each field takes the getter on its own line. A null telegram throws NullPointerException
		// here.
		this.lengthByte = telegram.getLengthByte();
		// The Type element takes the packet type, not the RORG, which is stored separately below.
		this.type = telegram.getPacketType();
		this.headerCrc = telegram.getHeaderCrc();
		this.optionalCrc = telegram.getOptionalCrc();
		this.addressControl = telegram.getAddressControl();
		this.repeaterCount = telegram.getRepeaterCount();
		this.rorg = telegram.getRorg();
		this.dataLength = telegram.getDataLength();
		this.optionalLength = telegram.getOptionalLength();
		this.dataCrc = telegram.getDataCrc();
		this.status = telegram.getStatus();
		this.rssi = telegram.getDbm();
		this.subTelCount = telegram.getSubTelCount();
		this.hasExtHeader = telegram.hasExtHeader();
		this.extHeader = telegram.getExtHeader();
		this.data = telegram.getData();
		this.optionalData = telegram.getOptionalData();
		// The sender and destination IDs are kept as raw byte arrays rather than numbers.
		this.sourceId = telegram.getSenderIdBytes();
		this.destinationId = telegram.getDestinationIdBytes();
		this.timestamp = telegram.getTimestamp(); 
		this.header = telegram.getHeader();
	}
}
