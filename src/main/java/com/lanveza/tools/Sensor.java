/*
 * Holds one sensor's record for Simple XML output: each private field becomes a child element of
 * Sensor under the name in its annotation, such as EnOceanID for the long ID.
 */
package com.lanveza.tools;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Sensor")
public final class Sensor {
    @Element(name = "EnOceanID")
    private long enOceanId;

    @Element(name = "ManufacturerID")
    private int manufacturerId;

    @Element(name = "Description")
    private String description;

    @Element(name = "Location")
    private String location;

    @Element(name = "SensorType")
    private int sensorType;

    @Element(name = "OrgByte")
    private int orgByte;

    @Element(name = "Profile")
    private String profile;

    /**
     * The fields have no setters or getters here; this constructor fills all seven from its
     * arguments.
     */
    public Sensor(long enOceanId, int manufacturerId, String description, String location, int sensorType,
                  int orgByte, String profile) {
        super();

        this.enOceanId = enOceanId;
        this.manufacturerId = manufacturerId;
        this.description = description;
        this.location = location;
        this.sensorType = sensorType;
        this.orgByte = orgByte;
        this.profile = profile;
    }
}
