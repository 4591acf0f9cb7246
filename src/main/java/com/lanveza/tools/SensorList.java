/*
 * Wraps sensors for Simple XML output under a SensorList root; the passed list itself is kept, so
 * any changes made to it before writing show in the output.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SensorList")
public final class SensorList {
    @Attribute(name = "airScan")
    private String airScanId;
    @ElementList
    private List<Sensor> sensors;

    public SensorList(ArrayList data) {
        airScanId = "0x" + AirScan.getBaseIdHex();
        sensors = data;
    }
}
