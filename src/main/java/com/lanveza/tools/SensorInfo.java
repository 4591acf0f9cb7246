/*
 * Holds a sensor's descriptive record for Simple XML output under a SensorInfo root. The ID, the
 * profile, two descriptions and an uploaded flag each become a named child element.
 */
package com.lanveza.tools;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name ="SensorInfo")
public final class SensorInfo
{
	@Element(name="EnOceanID")
	private long enOceanId;

	@Element(name="Profile")
	private String profile;

	@Element(name="ShortDescription")
	private String shortDescription;

	@Element(name="LongDescription")
	private String longDescription;

	@Element(name="Uploaded")
	private boolean uploaded;

	public SensorInfo(long enOceanId, String profile, String shortDescription, String longDescription, boolean uploaded) {
		super();

		this.enOceanId = enOceanId;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.uploaded = uploaded;
		this.profile = profile;
	}

}
