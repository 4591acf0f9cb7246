package com.lanveza.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.gui.AirScan;
import com.lanveza.radio2.RadioTelegram;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.UIDefaults;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shipped profile file, loaded by DeviceRegistry, and received telegrams decoded with it. */
class EepProfilesTest {

	private static Properties properties;

	@BeforeAll
	static void startRegistry() throws Exception {
		properties = AppSettings.getLanguageProperties();
		// the program starts in app and reads the file relative to it
		properties.setProperty("Filenames.Files.Profiles", new File("app", properties.getProperty("Filenames.Files.Profiles")).getPath());
		// stands in for the colour map that AirScan.main loads
		Field colors = AirScan.class.getDeclaredField("uiDefaults");
		colors.setAccessible(true);
		colors.set(null, new UIDefaults() {
			@Override
			public Color getColor(Object key) {
				return Color.GRAY;
			}
		});
		new DeviceRegistry();
	}

	/** An ERP1 frame (packet type 1) handed on as RadioPortListener does. */
	private static SensorMessage receive(String frameHex) {
		byte[] frame = Tools.hexToBytes(frameHex);
		int frameLen = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
		int dataLen = frame[3] & 0xFF;
		int status = frame[6 + frameLen - 1] & 0xFF;
		byte[] optional = Arrays.copyOfRange(frame, 6 + frameLen, 6 + frameLen + dataLen);
		return new SensorMessage(new RadioTelegram(System.currentTimeMillis(), frameLen, frame[4] & 0xFF, Tools.getBits(status, 4, 0), optional[0],
				frame[6] & 0xFF, frameLen - 6, dataLen, status, Arrays.copyOfRange(frame, 7, frameLen + 1), optional,
				Arrays.copyOfRange(frame, frameLen + 1, frameLen + 5), Arrays.copyOfRange(optional, 1, 5), frame[5] & 0xFF,
				frame[6 + frameLen + dataLen] & 0xFF, optional[5], optional[6]));
	}

	/** The rows shown for a sensor whose profile is stored, after one of its telegrams. */
	private static List<String> rows(long id, String profile, String frameHex) {
		DeviceRegistry.storeDevice(new com.lanveza.sensordb.SensorInfo(id, profile));
		receive(frameHex);
		Sensor sensor = DeviceRegistry.getRecord(id);
		assertEquals(profile, sensor.getEepType());
		return sensor.getDisplayRows(false).stream().map(SensorInfo::appendSensorSuffix).collect(Collectors.toList());
	}

	@Test
	void shippedFileGivesProfilesAndTypeLists() {
		assertTrue(DeviceRegistry.getTypeList(0xA5).contains("A5-02"));
		assertTrue(DeviceRegistry.getTypeList(0xD2).contains("D2-01"));
		assertTrue(DeviceRegistry.getTypeList(0xF6).contains("F6-10"));
		assertEquals("A5-02-05", DeviceRegistry.getProfilesByType("A5-02").get(0).getName());
		// names that SensorMessage hands over without a teach-in
		for (String name : new String[] {"00-00-00", "4BS", "VLD", "MSC", "D5-00-01", "F6-02-01", "F6-02-04", "F6-10-00", "F6-10-01"}) {
			assertNotNull(DeviceRegistry.getProfile(name), name);
		}
		assertEquals("Temperature Sensors, Temperature Sensor Range 0°C to +40°C", DeviceRegistry.getProfileDescription("A5-02-05"));
		// each entry of the send dialog leads back to its profile
		Vector<EepProfile> profiles = DeviceRegistry.getProfiles();
		for (EepProfile profile : profiles) {
			if (profile.getName().length() > 3) {
				assertSame(profile, DeviceRegistry.findProfileByCodeAndName(profile.getName(), profile.getDescription()));
			}
		}
	}

	@Test
	void fourBsTemperatureDecodes() {
		// A5-02-05: DB1 = 0x55 = 85 of 255..0 for 0..40 °C, 40 - 85 * 40 / 255 = 26.67
		assertEquals(List.of("Temperature", "26.67" + properties.getProperty("SensorInfo.62"), "LRN Bit", "data telegram"),
				rows(0x0181B23CL, "A5-02-05", "55000A0701EBA5000055080181B23C0001FFFFFFFF2D00E9"));
	}

	@Test
	void longIntTextAndChoiceFieldsDecode() {
		// A5-12-01: meter reading 0x000123, tariff 1, cumulative value, divisor 1 (x/10)
		assertEquals(List.of("Meter Reading", "291", "Tariff Info", "1", "LRN Bit", "data telegram", "Data Type", "cumulative value in kWh",
				"Divisor", "x/10"),
				rows(0x0181B23DL, "A5-12-01", "55000A0701EBA5000123190181B23D0001FFFFFFFF2D00FF"));
	}

	@Test
	void codedProfilePicksItsFieldsByTheCodeInTheData() {
		String percent = "100" + properties.getProperty("SensorInfo.98");
		// D2-01-00, CMD 0x4 in bits 4..7: actuator status response
		assertEquals(List.of("Power Failure", "disabled", "Power Failure Detection", "not detected", "Over Current Switch Off", "ready",
				"Error Level", "not supported", "I/O Channel", "output channel", "Local Control", "enabled", "Output Value", percent),
				rows(0x0181B23EL, "D2-01-00", "550009070156D20460E40181B23E0001FFFFFFFF2D0066"));
		// CMD 0x1: actuator set output
		assertEquals(List.of("Dim Value", "switch to new output value", "I/O Channel", "all output channels", "Output Value", percent),
				rows(0x0181B23FL, "D2-01-00", "550009070156D2011E640181B23F0001FFFFFFFF2D008D"));
	}
}
