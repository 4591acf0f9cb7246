/*
 * Holds one exported log row for Simple XML. The time becomes the Time attribute, and the other
 * five values become child elements under the names given in the annotations. Values are stored as
 * passed; XmlStore passes the signal values already negated.
 */
package com.lanveza.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public final class TelegramLogEntry {

	@Attribute(name = "Time")
	private long time;

	@Element (name = "EnOceanID")
	private String enOceanId;

	@Element (name = "RSSI_Device")
	private int rssiDevice;

	@Element (name = "RSSI_Software")
	private int rssiSoftware;

	@Element (name = "SubTelegramCount")
	private int subTelegramCount;

	@Element (name = "Status")
	private String status;

	public TelegramLogEntry (final long time, final String enOceanId, final int rssiDevice, final int rssiSoftware, final int subTelegramCount, final String status) {
		this.time = time;
		this.enOceanId = enOceanId;
		this.rssiDevice = rssiDevice;
		this.rssiSoftware = rssiSoftware;
		this.subTelegramCount = subTelegramCount;
		this.status = status;
	}
}
