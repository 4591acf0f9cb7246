/*
 * Holds the last known state of one radio sensor, keyed by its numeric address: its names, EEP
 * type string, latest telegram and, after 0xd0 telegrams, the signal data bytes. Incoming messages
 * go through updateTelegram, updateSensor or updateSignal. Each of these stamps the arrival time,
 * replaces the stored telegram and, while the sensor is selected, pushes it to AirScan for
 * display. getDisplayRows turns that stored state into label and value rows: it decodes the data
 * bytes for the fixed F6 and D5 types, and uses profile fields from DeviceRegistry for A5, D1 and
 * D2 types, then appends signal bytes and the time since the previous update. A one-second Swing
 * timer, started by startRepeatTimer, clears the repeat count again on its first tick and
 * refreshes the sensor list.
 */
package com.lanveza.radio;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.SensorListPanel;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;
import com.lanveza.tools.XmlStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Timer;

public final class Sensor implements ActionListener, Serializable, Cloneable {

	private static final long serialVersionUID = 8159158988467556282L;
	/**
	 * Loaded once when the class initialises; every label, state text and the date pattern below
	 * are looked up in these language properties.
	 */
	private static Properties properties = AppSettings.getLanguageProperties();
	private long address;
	private String hexAddress;
	// Saved sensor files keep these field names: rorg holds the manufacturer ID and signalStrength
	// the RORG.
	private int rorg;
	/**
	 * Shown in the sensor list while the repeat timer runs; startRepeatTimer sets it and
	 * actionPerformed puts it back to 0.
	 */
	private int repeatCount = 0;
	/**
	 * Field initialisers run before every constructor body, so all three constructors get this
	 * timer with this sensor as its listener, firing after 1000 ms.
	 */
	private Timer timer = new Timer(1000, this);
	/**
	 * When true, getDisplayRows skips all decoding by eepType and only adds the signal and timing
	 * rows.
	 */
	private boolean hasProfile = false;
	private String name = "";
	private String description = "";
	/**
	 * While true, each update calls AirScan so the detail view follows the newest telegram.
	 */
	private boolean selected = false;
	/**
	 * lastTime and previousTime both start at construction time; updateTiming shifts lastTime into
	 * previousTime on every update.
	 */
	private long lastTime = System.currentTimeMillis();
	private long previousTime = System.currentTimeMillis();
	/**
	 * Milliseconds between the last two updates, shown by getDisplayRows only when it is non-zero.
	 */
	private long timeDifference = 0;
	/**
	 * The pattern comes from the Sensor.DateFormat property, so the time string's layout depends
	 * on the loaded language file.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(properties.getProperty("Sensor.DateFormat"));
	private Calendar calendar = Calendar.getInstance();
	private String eepType = "";
	/**
	 * Latest non-signal or signal telegram; getDisplayRows decodes its data bytes, so it must be
	 * set before rows are built for a sensor without a profile.
	 */
	private SensorMessage telegram;
	private boolean changed = false;
	private boolean stateKnown = false;
	private boolean cloned = false;
	private boolean fields = false;
	private int resetCount = 0;
	private int updateCount = 0;
	private int channel = 0;
	private int signalStrength = -1;
	/**
	 * Raw bytes of the last 0xd0 signal telegram; only updateSignal fills it, and updateTelegram
	 * and updateSensor clear it so stale signal rows disappear.
	 */
	private byte[] data = null;

	/**
	 * The rorg argument is stored in signalStrength and manufacturerId in rorg, matching the saved
	 * field layout described above.
	 */
	public Sensor(long address, int rorg, int manufacturerId, String eepType, SensorMessage telegram, boolean hasProfile) {
		updateTiming();
		this.address = address;
		hexAddress = "0x" + Tools.toHexString(address, false);
		this.rorg = manufacturerId;
		this.hasProfile = hasProfile;
		this.signalStrength = rorg;
		this.eepType = eepType;
		String tmpName;
		// A registered device name wins; otherwise the decimal address becomes the name, which
		// getDisplayName later treats as unnamed.
		if ((tmpName = DeviceRegistry.getDeviceName(address)) != null) {
			name = tmpName;
		} else {
			name = Long.toString(address);
		}
		description = DeviceRegistry.getDeviceDescription(address);
		this.telegram = telegram;
		timer.setRepeats(true);
	}

	/**
	 * hexAddress and telegram stay null, and the RORG stays -1.
	 */
	public Sensor(long address, String eepType) {
		// Called before the address is set; it only moves the timestamps, so the resulting
		// difference is the few milliseconds since field initialisation.
		updateTiming();
		this.address = address;
		this.eepType = eepType;
		rorg = 0;
		String tmpName;
		if ((tmpName = DeviceRegistry.getDeviceName(address)) != null) {
			name = tmpName;
		} else {
			name = Long.toString(address);
		}
		description = DeviceRegistry.getDeviceDescription(address);
	}

	/**
	 * Unlike the other constructors, this one skips updateTiming and DeviceRegistry, taking name
	 * and description as given; timeDifference stays 0 until the first update.
	 */
	public Sensor(long address, int manufacturerId, String name, String description, int channel, int rorg, String eepType) {
		this.address = address;
		hexAddress = "0x" + Tools.toHexString(address, false);
		this.rorg = manufacturerId;
		this.name = name;
		this.description = description;
		this.channel = channel;
		this.signalStrength = rorg;
		this.eepType = eepType;
	}

	public final long getAddress() {
		return address;
	}

	public final String getHexAddress() {
		return hexAddress;
	}

	/**
	 * Falls back to the decimal address for null, empty or the literal text "null"; a name equal
	 * to the decimal address is returned as is, and hex display is ignored.
	 */
	public final String getName() {
		if ((name == null) || name.equals("null") || name.equals("")) {
			return "" + address;
		}
		return name;
	}

	public final int getManufacturerId() {
		return rorg;
	}

	public final SensorMessage getTelegram() {
		return telegram;
	}

	/**
	 * Entry point for a generic telegram; it routes 0xd0 telegrams to updateSignal, so those keep
	 * the current profile flag and data are not cleared.
	 */
	public final void updateTelegram(SensorMessage msg) {
		// signal telegrams are handled separately
		if (msg.getRorg() == 0xd0) {
			updateSignal(msg);
			return;
		}
		// Timing is updated before the telegram is stored, so timeDifference measures the gap to
		// the previous telegram of any kind.
		updateTiming();
		telegram = msg;
		// Clearing data and hasProfile makes getDisplayRows decode this telegram by eepType and
		// drop the signal rows of an earlier 0xd0 telegram.
		data = null;
		hasProfile = false;
		if (selected) {
			AirScan.showSensor(this, true);
		}
	}

	/**
	 * Replaces manufacturer ID, telegram and profile flag; eepType must be non-null, because it is
	 * compared with equals after the inequality check.
	 */
	public final void updateSensor(int manufacturerId, String eepType, SensorMessage msg, boolean hasProfile) {
		updateTiming();
		this.rorg = manufacturerId;
		data = null;
		telegram = msg;
		this.hasProfile = hasProfile;
		// the generic types 4BS, VLD and MSC don't replace a known eep
		if (!this.eepType.equals(eepType)) {
			if (!eepType.equals("4BS") && !eepType.equals("VLD") && !eepType.equals("MSC")) {
				this.eepType = eepType;
				SensorListPanel.refresh();
			}
		}
		if (selected) {
			AirScan.showSensor(this, true);
		}
	}

	/**
	 * Keeps the data bytes for the signal rows; selected sensors are shown through showSensorRaw
	 * instead of showSensor.
	 */
	public final void updateSignal(SensorMessage msg) {
		updateTiming();
		data = msg.getDataBytes();
		telegram = msg;
		if (selected) {
			AirScan.showSensorRaw(this, true);
		}
	}

	public final byte[] getData() {
		return data;
	}

	public final String getEepType() {
		return eepType;
	}
	
	public final void setEepType(String eepType) {
		this.eepType = eepType;
	}

	/**
	 * The list is refreshed before the timer starts, so the count appears at once; it is cleared
	 * one second later in actionPerformed.
	 */
	public final void startRepeatTimer(int repeatCount) {
		this.repeatCount = repeatCount;
		SensorListPanel.refresh();
		timer.start();
	}

	public final int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * The timer repeats, but this handler stops it on its first tick, so each startRepeatTimer
	 * call shows the count for about one second.
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Only events from this sensor's own timer reset the count.
		if (ae.getSource().equals(timer)) {
			repeatCount = 0;
			SensorListPanel.refresh();
			timer.stop();
		}
	}

	public final boolean isHasProfile() {
		return hasProfile;
	}

	public final String getDisplayName() {
		// The default name set by the constructors is the decimal address, so it also counts as
		// unnamed here. The hex form is shown when hex display is on.
		if ((name == null) || name.equals("null") || name.equals("") || name.equals("" + address)) {
			if (AirScan.isHexDisplay()) {
				return hexAddress;
			}
			return "" + address;
		}
		return name;
	}

	/**
	 * Gives the same result as getName: the stored name unless it is null, empty or "null", in
	 * which case the decimal address is used.
	 */
	public final String getNameOrAddress() {
		if ((name == null) || name.equals("null") || name.equals("")) {
			return "" + address;
		}
		return name;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * A null in either argument clears both texts, after which the name getters fall back to the
	 * address.
	 */
	public final void setNames(String name, String description) {
		if ((name == null) || (description == null)) {
			this.name = "";
			this.description = "";
		} else {
			this.name = name;
			this.description = description;
		}
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the timer, telegram, data array,
	 * calendar and date format with this sensor.
	 */
	private Sensor copy() {
		Sensor copy = null;
		try {
			// Sensor implements Cloneable, so super.clone succeeds; only if it threw would the
			// stack trace be printed and null returned.
			copy = (Sensor) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * Builds rows in three parts: decoded state by eepType when there is no profile, signal bytes
	 * when data is set, and the time gap when editNames is true. Caption rows use (1, 10) and
	 * value rows (2, 12). The locals named data inside the branches shadow the field; the check
	 * after the branches reads the field again.
	 */
	public final Vector<SensorInfo> getDisplayRows(boolean editNames) {
		Vector<SensorInfo> info = new Vector<SensorInfo>();
		if (!hasProfile) {
			String rowData;
			// For F6-10-00 the whole first data byte is compared: 0xf0 gives closed, 0xe0 or 0xc0
			// open, 0xd0 tilt, anything else unknown.
			if (eepType.equals("F6-10-00")) {
				switch (telegram.getDataBytes()[0]) {
				case (byte) 0xf0:
					rowData = properties.getProperty("Sensor.Handle.closed");
					break;
				case (byte) 0xe0:
				case (byte) 0xc0:
					rowData = properties.getProperty("Sensor.Handle.open");
					break;
				case (byte) 0xd0:
					rowData = properties.getProperty("Sensor.Handle.tilt");
					break;
				default:
					rowData = properties.getProperty("Sensor.Handle.unknown");
					break;
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-10-01")) {
				// F6-10-01 reads a 4-bit value with Tools.getBits instead of the whole byte: 15
				// gives closed, 12 or 14 open, 13 tilt.
				switch (Tools.getBits(telegram.getDataBytes()[0], 4, 4)) {
				case 15:
					rowData = properties.getProperty("Sensor.Handle.closed");
					break;
				case 12:
				case 14:
					rowData = properties.getProperty("Sensor.Handle.open");
					break;
				case 13:
					rowData = properties.getProperty("Sensor.Handle.tilt");
					break;
				default:
					rowData = properties.getProperty("Sensor.Handle.unknown");
					break;
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-02-01") || eepType.equals("F6-02-02")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.Rocker"), 1, 10));
				rowData = "";
				// The byte is masked with 0xff so bit tests and comparisons see values 0 to 255
				// rather than a negative byte.
				int data = telegram.getDataBytes()[0] & 0xff;
				// With status 0xa0 only the energy-bow row is added; otherwise the first action,
				// an optional second action and the energy-bow row follow.
				if (telegram.getStatusValue() == 0xa0) {
					if (Tools.isBitSet(data, 4)) {
						rowData = properties.getProperty("Sensor.Rocker.EB_pressed");
						info.add(new SensorInfo(rowData, 2, 12));
					} else {
						rowData = properties.getProperty("Sensor.Rocker.EB_released");
						info.add(new SensorInfo(rowData, 2, 12));
					}
				} else {
					// Values 0 to 3 pick an action text; any other value leaves rowData as the
					// empty string set above, so an empty row is added.
					switch (Tools.getBits(data, 3, 5)) {
					case 0:
						rowData = properties.getProperty("Sensor.Rocker.A1_on");
						break;
					case 1:
						rowData = properties.getProperty("Sensor.Rocker.A0_off");
						break;
					case 2:
						rowData = properties.getProperty("Sensor.Rocker.B1_on");
						break;
					case 3:
						rowData = properties.getProperty("Sensor.Rocker.B0_off");
						break;
					default:
						break;
					}
					info.add(new SensorInfo(rowData, 2, 12));
					// Bit 0 marks a second action; if its value is outside 0 to 3, the row repeats
					// the first action's text, because rowData is not reset.
					if (Tools.isBitSet(data, 0)) {
						switch (Tools.getBits(data, 3, 1)) {
						case 0:
							rowData = properties.getProperty("Sensor.Rocker.A1_on");
							break;
						case 1:
							rowData = properties.getProperty("Sensor.Rocker.A0_off");
							break;
						case 2:
							rowData = properties.getProperty("Sensor.Rocker.B1_on");
							break;
						case 3:
							rowData = properties.getProperty("Sensor.Rocker.B0_off");
							break;
						default:
							break;
						}
						info.add(new SensorInfo(rowData, 2, 12));
					}
					if (Tools.isBitSet(data, 4)) {
						rowData = properties.getProperty("Sensor.Rocker.EB_pressed");
					} else {
						rowData = properties.getProperty("Sensor.Rocker.EB_released");
					}
					info.add(new SensorInfo(rowData, 2, 12));
				}
			} else if (eepType.equals("F6-02-03")) {
				int data = telegram.getDataBytes()[0] & 0xff;
				rowData = "";
				info.add(new SensorInfo(properties.getProperty("Sensor.Rocker"), 1, 10));
				// The whole byte selects the text: 0x10, 0x30, 0x50 or 0x70 each have their own
				// property key, and any other value gives an empty row.
				switch (data) {
				case 0x10:
					rowData += properties.getProperty("Sensor.Rocker.0x10");
					break;
				case 0x30:
					rowData += properties.getProperty("Sensor.Rocker.0x30");
					break;
				case 0x50:
					rowData += properties.getProperty("Sensor.Rocker.0x50");
					break;
				case 0x70:
					rowData += properties.getProperty("Sensor.Rocker.0x70");
					break;
				default:
					break;
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-02-04")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.Rocker"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				// Five rows follow, one each for bits 7, 3, 2, 1 and 0, always in that order and
				// each showing pressed or released.
				if (Tools.isBitSet(data, 7)) {
					rowData = properties.getProperty("Sensor.Rocker.EB_pressed");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.EB_released");
				}
				info.add(new SensorInfo(rowData, 2, 12));
				if (Tools.isBitSet(data, 3)) {
					rowData = properties.getProperty("Sensor.Rocker.B1p");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.B1r");
				}
				info.add(new SensorInfo(rowData, 2, 12));
				if (Tools.isBitSet(data, 2)) {
					rowData = properties.getProperty("Sensor.Rocker.B0p");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.B0r");
				}
				info.add(new SensorInfo(rowData, 2, 12));
				if (Tools.isBitSet(data, 1)) {
					rowData = properties.getProperty("Sensor.Rocker.A1p");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.A1r");
				}
				info.add(new SensorInfo(rowData, 2, 12));
				if (Tools.isBitSet(data, 0)) {
					rowData = properties.getProperty("Sensor.Rocker.A0p");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.A0r");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-03-01") || eepType.equals("F6-03-02")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.Rocker"), 1, 10));
				rowData = "";
				int data = telegram.getDataBytes()[0] & 0xff;
				// Same layout as the F6-02 rocker path but with eight actions, values 0 to 7, and
				// no separate status check.
				switch (Tools.getBits(data, 3, 5)) {
				case 0:
					rowData = properties.getProperty("Sensor.Rocker.A1_on");
					break;
				case 1:
					rowData = properties.getProperty("Sensor.Rocker.A0_off");
					break;
				case 2:
					rowData = properties.getProperty("Sensor.Rocker.B1_on");
					break;
				case 3:
					rowData = properties.getProperty("Sensor.Rocker.B0_off");
					break;
				case 4:
					rowData = properties.getProperty("Sensor.Rocker.C1_on");
					break;
				case 5:
					rowData = properties.getProperty("Sensor.Rocker.C0_off");
					break;
				case 6:
					rowData = properties.getProperty("Sensor.Rocker.D1_on");
					break;
				case 7:
					rowData = properties.getProperty("Sensor.Rocker.D0_off");
					break;
				default:
					break;
				}
				info.add(new SensorInfo(rowData, 2, 12));
				if (Tools.isBitSet(data, 0)) {
					switch (Tools.getBits(data, 3, 1)) {
					case 0:
						rowData = properties.getProperty("Sensor.Rocker.A1_on");
						break;
					case 1:
						rowData = properties.getProperty("Sensor.Rocker.A0_off");
						break;
					case 2:
						rowData = properties.getProperty("Sensor.Rocker.B1_on");
						break;
					case 3:
						rowData = properties.getProperty("Sensor.Rocker.B0_off");
						break;
					case 4:
						rowData = properties.getProperty("Sensor.Rocker.C1_on");
						break;
					case 5:
						rowData = properties.getProperty("Sensor.Rocker.C0_off");
						break;
					case 6:
						rowData = properties.getProperty("Sensor.Rocker.D1_on");
						break;
					case 7:
						rowData = properties.getProperty("Sensor.Rocker.D0_off");
						break;
					default:
						break;
					}
					info.add(new SensorInfo(rowData, 2, 12));
				}
				if (Tools.isBitSet(data, 4)) {
					rowData = properties.getProperty("Sensor.Rocker.EB_pressed");
				} else {
					rowData = properties.getProperty("Sensor.Rocker.EB_released");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-04-01")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.KeyCard"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				// Only the exact value 0x70 counts as inserted; any other byte reads as removed.
				if (data == 0x70) {
					rowData = properties.getProperty("Sensor.KeyCard.inserted");
				} else {
					rowData = properties.getProperty("Sensor.KeyCard.removed");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-01-01")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.PushButton"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				if (data == 0) {
					rowData = properties.getProperty("Sensor.PushButton.released");
				} else {
					rowData = properties.getProperty("Sensor.PushButton.pressed");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-04-02")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.KeyCard"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				info.add(new SensorInfo(properties.getProperty("Sensor.KeyCard.StateOfCard"), 2, 12));
				// Two caption and value pairs: bit 2 gives the card state and bit 7 the energy-bow
				// state, each shown as inserted or removed.
				if (Tools.isBitSet(data, 2)) {
					rowData = properties.getProperty("Sensor.KeyCard.inserted");
				} else {
					rowData = properties.getProperty("Sensor.KeyCard.removed");
				}
				info.add(new SensorInfo(rowData, 2, 12));
				info.add(new SensorInfo(properties.getProperty("Sensor.KeyCard.StateOfEnergyBow"), 2, 12));
				if (Tools.isBitSet(data, 7)) {
					rowData = properties.getProperty("Sensor.KeyCard.inserted");
				} else {
					rowData = properties.getProperty("Sensor.KeyCard.removed");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-05-01")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.LeakageSensor"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				if (data == 0x11) {
					rowData = properties.getProperty("Sensor.LeakageSensor.Alert");
				} else {
					rowData = properties.getProperty("Sensor.LeakageSensor.OK");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-05-00")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.WindSensor"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				rowData = "";
				// Only 0x00, 0x10 and 0x30 have texts here; other values add an empty row.
				if (data == 0x00) {
					rowData = properties.getProperty("Sensor.WindSensor.belowThreshold");
				} else if (data == 0x10) {
					rowData = properties.getProperty("Sensor.WindSensor.exceedsThreshold");
				} else if (data == 0x30) {
					rowData = properties.getProperty("Sensor.WindSensor.energyLow");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.equals("F6-05-02")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.SmokeSensor"), 1, 10));
				int data = telegram.getDataBytes()[0] & 0xff;
				rowData = "";
				if (data == 0x00) {
					rowData = properties.getProperty("Sensor.WindSensor.alarmOFF");
				} else if (data == 0x10) {
					rowData = properties.getProperty("Sensor.WindSensor.alarmON");
				} else if (data == 0x30) {
					rowData = properties.getProperty("Sensor.WindSensor.energyLow");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.startsWith("D5")) {
				info.add(new SensorInfo(properties.getProperty("Sensor.Contact"), 1, 10));
				// The signed byte is compared directly, which works for 0x09; only that value
				// shows closed and anything else open.
				if (telegram.getDataBytes()[0] == 0x09) {
					rowData = properties.getProperty("Sensor.Contact.close");
				} else {
					rowData = properties.getProperty("Sensor.Contact.open");
				}
				info.add(new SensorInfo(rowData, 2, 12));
			} else if (eepType.startsWith("A5") || eepType.startsWith("D1") || eepType.startsWith("D2")) {
				// DeviceRegistry.getProfile must return a profile for this eepType, because its
				// code settings are read without a null check.
				byte[] data = telegram.getDataBytes();
				EepProfile tmpEep = DeviceRegistry.getProfile(eepType);
				EepProfile eep;
				// With codes set, the code is read from the data at the profile's code offset and
				// size. The lookup is tried with the profile's length first,
				// then again with length 2. Without codes, code 0 is looked up.
				if (tmpEep.isCodesSet()) {
					int code = (int) Tools.readBits(data, tmpEep.getCodeOffset(), tmpEep.getCodeSize());
					eep = DeviceRegistry.findProfileByCodeAndLength(eepType, code, tmpEep.getLength());
					if (eep == null) {
						eep = DeviceRegistry.findProfileByCodeAndLength(eepType, code, 2);
					}
				} else {
					eep = DeviceRegistry.findProfileByCodeAndLength(eepType, 0, tmpEep.getLength());
				}
				// a code or length that no profile variant describes leaves no field to show
				Vector<DataField> vec = (eep != null) ? eep.fields : new Vector<DataField>();
				for (int f = 0; f < vec.size(); f++) {
					if (vec.get(f) instanceof TextField) {
						TextField field = (TextField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						// A text field is one bit at its offset: 1 shows the short name and 0 the
						// long name.
						if (Tools.readBit(data, field.getOffset()) == 1) {
							info.add(new SensorInfo(field.getShortName(), 2, 12));
						} else {
							info.add(new SensorInfo(field.getLongName(), 2, 12));
						}
					} else if (vec.get(f) instanceof RangeField) {
						RangeField field = (RangeField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						// The raw value is read with the field's offset and size, then scaled from
						// the raw range to the min and max range.
						long stateVal = Tools.readBits(data, field.getOffset(), field.getSize());
						Double realVal = Tools.scaleToDouble(stateVal, field.getMin(), field.getMax(), field.getMinRaw(), field.getMaxRaw());
						// The format pattern gives two decimals with grouping for the default
						// locale, so 1234.5 is shown as "1,234.50".
						info.add(new SensorInfo(String.format("%1$,.2f", realVal), 2, 12, field.getKind()));
					} else if (vec.get(f) instanceof ChoiceField) {
						ChoiceField field = (ChoiceField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						long stateVal = Tools.readBits(data, field.getOffset(), field.getSize());
						int index = 0;
						Vector<XmlStore> innerVec = field.getChoices();
						// pick the choice whose range contains the raw value
						for (int g = 0; g < innerVec.size(); g++) {
							// A later matching range overwrites an earlier one; with no match,
							// index stays 0 and the first choice's label is shown.
							if (stateVal >= innerVec.get(g).getSecondValue() && stateVal <= innerVec.get(g).getThirdValue()) {
								index = innerVec.get(g).getFirstValue();
							}
						}
						// The matched choice's first value is used as a position in the choices
						// vector, so those values must be valid indexes into it.
						info.add(new SensorInfo(innerVec.get(index).getLabel(), 2, 12));
					} else if (vec.get(f) instanceof FloatField) {
						FloatField field = (FloatField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						long stateVal = Tools.readBits(data, field.getOffset(), field.getSize());
						Double realVal = Tools.scaleToDouble(stateVal, field.getMin(), field.getMax(), field.getMinRaw(), field.getMaxRaw());
						info.add(new SensorInfo(String.format("%1$,.2f", realVal), 2, 12, field.getKind()));
					} else if (vec.get(f) instanceof IntField) {
						IntField field = (IntField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						long stateVal = Tools.readBits(data, field.getOffset(), field.getSize());
						Integer realVal = Tools.scaleToInteger(stateVal, field.getMin(), field.getMax(), field.getMinRaw(), field.getMaxRaw());
						// Integer and long fields are scaled like range fields but formatted
						// without decimals, so 12345 is shown as "12,345".
						info.add(new SensorInfo(String.format("%,d", realVal), 2, 12, field.getKind()));
					} else if (vec.get(f) instanceof LongField) {
						LongField field = (LongField) vec.get(f);
						info.add(new SensorInfo(field.getLabel(), 1, 10));
						long stateVal = Tools.readBits(data, field.getOffset(), field.getSize());
						Long realVal = Tools.scaleToLong(stateVal, field.getMin(), field.getMax(), field.getMinRaw(), field.getMaxRaw());
						info.add(new SensorInfo(String.format("%,d", realVal), 2, 12, field.getKind()));
					}
				}
			}
		}
		// This is the field set by updateSignal, so signal rows appear only after a 0xd0 telegram
		// and until the next non-signal update.
		if (data != null) {
			String rowData = "";
			for (int i = 0; i < data.length; i++) {
				// Each byte becomes "0x" plus its hex form and a trailing space, giving one line
				// of all data bytes.
				rowData += "0x" + Tools.byteToHex(data[i]) + " ";
			}
			info.add(new SensorInfo("\n" + properties.getProperty("Sensor.Signal.SignalMessage"), 1, 16));
			info.add(new SensorInfo(properties.getProperty("Sensor.Signal.DataBytes"), 1, 10));
			info.add(new SensorInfo(rowData, 1, 10));
			// data[0] is read without a length check, so a non-null array needs at least one byte,
			// and two when it starts with 0x06.
			if (data[0] == 0x06) {
				info.add(new SensorInfo("\n" + properties.getProperty("Sensor.Signal.Battery"), 1, 10));
				// Battery values 0 and 1 use style 5 instead of 2 for their rows; every other
				// value shows the OK text.
				switch (data[1]) {
				case 0:
					info.add(new SensorInfo(properties.getProperty("Sensor.Signal.Battery.Empty"), 5, 12));
					break;
				case 1:
					info.add(new SensorInfo(properties.getProperty("Sensor.Signal.Battery.Critical"), 5, 12));
					break;
				default:
					info.add(new SensorInfo(properties.getProperty("Sensor.Signal.Battery.OK"), 2, 12));
					break;
				}
			}
			info.add(new SensorInfo("\n", 1, 5));
		}
		// Example: updates at 10,000 ms and 12,500 ms give timeDifference 2500, shown as 2.5
		// followed by the Sensor.sec text.
		if (editNames && (timeDifference != 0)) {
			info.add(new SensorInfo(properties.getProperty("Sensor.TimeDifference"), 1, 10));
			info.add(new SensorInfo((timeDifference / 1000.0) + properties.getProperty("Sensor.sec"), 2, 12));
		}
		return info;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Called at the start of every update path and by the first two constructors, so lastTime is
	 * always the most recent update time.
	 */
	private void updateTiming() {
		previousTime = lastTime;
		lastTime = System.currentTimeMillis();
		timeDifference = lastTime - previousTime;
	}

	/**
	 * Formats lastTime with the shared calendar and date format instance, so two threads calling
	 * this together would share that state.
	 */
	public final String getTimeString() {
		calendar.setTimeInMillis(lastTime);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Looks up the profile for the current eepType on every call, so a changed eepType gives a
	 * different description.
	 */
	public final String getProfileName() {
		return DeviceRegistry.getProfile(eepType).getDescription();
	}

	public final int getChannel() {
		return channel;
	}

	/**
	 * The RORG is read from signalStrength, the field where the constructors store their rorg
	 * argument.
	 */
	public final int getRorg() {
		return signalStrength;
	}

	/**
	 * Returns a shallow copy made by copy, so changes to shared arrays or objects show in both
	 * sensors.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
