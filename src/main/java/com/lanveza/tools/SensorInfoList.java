/*
 * Wraps sensor info records for Simple XML output under a SensorInfoList root, with the AirScan
 * base ID, written as 0x plus its hex, in the airScan attribute.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SensorInfoList")
public final class SensorInfoList {
    @Attribute(name="airScan")
    private String airScanId;

    @ElementList
    private List<SensorInfo> sensorInfos;

    public SensorInfoList(ArrayList data) {
        airScanId = "0x" + AirScan.getBaseIdHex();
        sensorInfos = data;
    }
}
