/*
 * Wraps a list of telegrams for Simple XML output as a SensorInfoList root. Its airScan_Logging
 * attribute holds the AirScan base ID in hex with a 0x prefix.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SensorInfoList")
public final class LoggingSensorInfoList {
    @Attribute(name = "airScan_Logging")
    private String airScanId;

    @ElementList
    private List<Telegram> sensors;

    public LoggingSensorInfoList(ArrayList data) {
        airScanId = "0x" + AirScan.getBaseIdHex();
        sensors = data;
    }
}
