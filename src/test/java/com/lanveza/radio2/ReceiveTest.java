package com.lanveza.radio2;

import static com.lanveza.gui.StandInProgram.connection;
import static com.lanveza.gui.StandInProgram.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPortTimeoutException;
import com.lanveza.gui.AirScan;
import com.lanveza.gui.SensorListPanel;
import com.lanveza.gui.StandInProgram;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 2: frames of packet types 10, 7 and 1 read by RadioPortListener.serialEvent, up to the sensor list and the sensor view.
 * The program starts in front of the stick stand-in, whose licence it refuses; the test then hands serialEvent its input
 * stream, as the open port does after a licensed start.
 */
public class ReceiveTest {

	private static final File STORED = new File(System.getProperty("user.home"), "airScan/SensorInfo.bin");

	/** StandInProgram.start, without the sensor names and profiles that earlier tests stored. */
	public static void start() throws Exception {
		STORED.delete();
		StandInProgram.start();
	}

	public static void stop() throws Exception {
		StandInProgram.stop();
		STORED.delete();
	}

	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		stop();
	}

	/** An ESP3 frame: sync byte, header and its CRC8, data, optional data and their CRC8. */
	public static byte[] frame(int type, String data, String optional) {
		byte[] d = Tools.hexToBytes(data), o = Tools.hexToBytes(optional);
		byte[] frame = new byte[7 + d.length + o.length];
		frame[0] = 0x55;
		frame[1] = (byte) (d.length >> 8);
		frame[2] = (byte) d.length;
		frame[3] = (byte) o.length;
		frame[4] = (byte) type;
		frame[5] = Tools.crc8(frame, 1, 4);
		System.arraycopy(d, 0, frame, 6, d.length);
		System.arraycopy(o, 0, frame, 6 + d.length, o.length);
		frame[frame.length - 1] = Tools.crc8(frame, 6, d.length + o.length);
		return frame;
	}

	/** The frames as the open port delivers them after a licensed start: serialEvent reads them from its input stream. */
	public static void receive(byte[]... frames) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] frame : frames) {
			bytes.write(frame);
		}
		Field input = RadioPortListener.class.getDeclaredField("input");
		input.setAccessible(true);
		input.set(connection(), new ByteArrayInputStream(bytes.toByteArray()));
		connection().serialEvent(null);
	}

	/**
	 * As receive, for a frame whose bytes from the arrived-th on reach the open port 200 ms later: until then the port's stream
	 * counts none of them, and reading one throws, as the port does when nothing has arrived.
	 */
	private static void receiveLate(byte[] frame, int arrived) throws Exception {
		long due = System.nanoTime() + 200_000_000L;
		Field input = RadioPortListener.class.getDeclaredField("input");
		input.setAccessible(true);
		input.set(connection(), new InputStream() {
			private int pos;

			@Override
			public int available() {
				return (System.nanoTime() < due ? arrived : frame.length) - pos;
			}

			@Override
			public int read() throws IOException {
				if (available() == 0) {
					throw new SerialPortTimeoutException("The read operation timed out before any data was returned.");
				}
				return frame[pos++] & 0xFF;
			}
		});
		connection().serialEvent(null);
	}

	/** Selects the sensor's row, once the list's worker has added it, as a click on the row does. */
	@SuppressWarnings("unchecked")
	public static JList<Sensor> select(Sensor sensor) throws Exception {
		JList<Sensor> list = (JList<Sensor>) SensorListPanel.getScrollPane().getViewport().getView();
		StandInProgram.await(() -> ((DefaultListModel<Sensor>) list.getModel()).contains(sensor));
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue(sensor, false));
		assertSame(sensor, list.getSelectedValue());
		return list;
	}

	/** Runs the action on the event thread and answers the modal dialog holding a T that it opens. */
	public static <T extends Component> void modal(Class<T> type, Consumer<T> answer, Runnable action) throws Exception {
		Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				T component = window instanceof Dialog && window.isShowing() && ((Dialog) window).isModal() ? StandInProgram.find(window, type) : null;
				if (component != null) {
					timer.stop();
					answer.accept(component);
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(action);
		timer.stop();
	}

	private static String text(String pane) throws Exception {
		return ((JTextPane) field(pane)).getText();
	}

	/** The RSSI text's value colour and the RSSI button's icon. */
	private static void assertRssi(String text, String color, String icon) throws Exception {
		assertEquals(text, text("rssiTextPane").trim());
		StyledDocument rssi = ((JTextPane) field("rssiTextPane")).getStyledDocument();
		assertEquals(AirScan.getColor(color), StyleConstants.getForeground(rssi.getCharacterElement(rssi.getLength() - 5).getAttributes()));
		assertSame(SensorIcons.getIcon(icon), ((ImageIcon) ((JToggleButton) field("rssiToggle")).getIcon()).getImage());
	}

	@Test
	void framesOfTheThreePacketTypesReachRegistryListAndSensorView() throws Exception {
		int before = DeviceRegistry.getTelegrams().size();
		// the list as main shows it once a stick is licensed; while the event thread lays out the first new row, the second arrives
		@SuppressWarnings("unchecked")
		JList<Sensor> shown = (JList<Sensor>) SensorListPanel.getScrollPane().getViewport().getView();
		ListCellRenderer<? super Sensor> renderer = shown.getCellRenderer();
		AtomicBoolean laidOut = new AtomicBoolean();
		SwingUtilities.invokeAndWait(() -> {
			SensorListPanel.getScrollPane().setVisible(true);
			shown.setCellRenderer((list, sensor, index, selected, focus) -> {
				for (int i = 0; i < 20 && SwingUtilities.isEventDispatchThread() && !laidOut.get() && list.getModel().getSize() < 2; i++) {
					LockSupport.parkNanos(50_000_000);
				}
				laidOut.compareAndSet(false, SwingUtilities.isEventDispatchThread());
				return renderer.getListCellRendererComponent(list, sensor, index, selected, focus);
			});
		});
		// drawn before the frames arrive
		SwingUtilities.invokeAndWait(() -> {});
		receive(
				// type 1, 4BS teach-in of A5-02-05 (FUNC 2, TYPE 5, manufacturer 11) from 0181B23C at -45 dBm
				frame(1, "A508280B800181B23C00", "01FFFFFFFF2D00"),
				// type 10, ERP2: header 0x30 (4-byte source, extended header, telegram type 0 = RPS), extended header 0x10 (repeated
				// once), source 0181B240, data 0x30, CRC; 2 subtelegrams at -78 dBm
				frame(10, "30100181B24030" + Tools.byteToHex(Tools.crc8(Tools.hexToBytes("30100181B24030"), 0, 7)), "024E00"),
				// type 7, remote management: function 0x0004, manufacturer 0x07FF, 3 bytes; to broadcast from 0181B241 at -60 dBm
				frame(7, "000407FF010203", "FFFFFFFF0181B2413C00"),
				// type 1, 4BS data of the same sensor: DB1 0x55 is 26.67 °C
				frame(1, "A5000055080181B23C00", "01FFFFFFFF2D00"));

		assertEquals(before + 4, DeviceRegistry.getTelegrams().size());
		SensorMessage erp2 = DeviceRegistry.getTelegrams().get(before + 1);
		assertEquals("F6 0181B240 30 -78 dBm 2", Tools.toHex(erp2.getRorg(), false) + " " + Tools.toHex(erp2.getSenderId(), false) + " " + erp2.getDataHex() + " -"
				+ erp2.getDbm() + " dBm " + erp2.getSubtelegramCount());
		SensorMessage remote = DeviceRegistry.getTelegrams().get(before + 2);
		assertEquals(7, remote.getTelegramType());
		assertEquals(0x0181B241L, remote.getSenderId());
		assertNull(DeviceRegistry.getRecord(0x0181B241L));
		assertTrue(text("infoTextPane").contains(AirScan.getProperties().getProperty("SensorMessage.RemManagement")));
		Sensor fourBs = DeviceRegistry.getRecord(0x0181B23CL);
		assertEquals("A5-02-05", fourBs.getEepType());
		assertEquals(11, fourBs.getManufacturerId());

		// the rows in the sensor list, and a click on one shows the sensor
		JList<Sensor> list = select(fourBs);
		String view = text("logTextPane");
		assertTrue(view.contains("0x0181B23C (25276988)\n\nProfile\nA5-02-05\nTemperature Sensors"), view);
		assertTrue(view.contains("0x00 0x00 0x55 0x08 \n\nTemperature\n26.67"), view);
		assertRssi("RSSI:         -45 db", "mes.list.rssi.green", "rssi_5.png");
		String row = ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, fourBs, 0, false, false)).getText();
		assertTrue(row.contains("-45 dB"), row);

		select(DeviceRegistry.getRecord(0x0181B240L));
		view = text("logTextPane");
		assertTrue(view.contains("F6-02-01"), view);
		assertTrue(view.contains("0x30\n" + AirScan.getProperties().getProperty("Sensor.Rocker")), view);
		assertRssi("RSSI:         -78 db", "mes.list.rssi.yellow", "rssi_1.png");
		// both rows are drawn where a click finds them
		for (int i = 0; i < 2; i++) {
			Rectangle cell = list.getCellBounds(i, i);
			assertEquals(i, list.locationToIndex(new Point((int) cell.getCenterX(), (int) cell.getCenterY())));
		}

		// the type 10 frame again, its data byte and CRC reaching the port 200 ms after its source: the parse waits for them
		receiveLate(frame(10, "30100181B24030" + Tools.byteToHex(Tools.crc8(Tools.hexToBytes("30100181B24030"), 0, 7)), "024E00"), 12);
		erp2 = DeviceRegistry.getTelegrams().get(before + 4);
		assertEquals("F6 0181B240 30 -78 dBm 2", Tools.toHex(erp2.getRorg(), false) + " " + Tools.toHex(erp2.getSenderId(), false) + " " + erp2.getDataHex() + " -"
				+ erp2.getDbm() + " dBm " + erp2.getSubtelegramCount());
	}

	@Test
	void vldTelegramOfACommandNoProfileVariantDescribesIsShown() throws Exception {
		// type 1, VLD actuator status response (CMD 0x4, output value 100) from 0181B260, its type changed to D2-01-00 in the list menu
		receive(frame(1, "D20460E40181B26000", "01FFFFFFFF2D00"));
		Sensor vld = DeviceRegistry.getRecord(0x0181B260L);
		JList<Sensor> list = select(vld);
		SensorListPanel panel = (SensorListPanel) Arrays.stream(list.getListSelectionListeners()).filter(SensorListPanel.class::isInstance).findFirst().get();
		SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "changeD2-01-00")));
		assertTrue(text("logTextPane").contains("Output Value\n100"), text("logTextPane"));
		// actuator set local (CMD 0x2), which no D2-01-00 variant of the profile file describes: kept and shown with its data bytes
		int before = DeviceRegistry.getTelegrams().size();
		receive(frame(1, "D2020000000181B26000", "01FFFFFFFF2D00"));
		assertEquals(before + 1, DeviceRegistry.getTelegrams().size());
		assertTrue(text("logTextPane").contains("D2-01-00") && text("logTextPane").contains("0x02 0x00 0x00 0x00"), text("logTextPane"));
	}

	@Test
	void signalTelegramOfAKnownSensorIsShownRaw() throws Exception {
		receive(frame(1, "A508280B800181B25000", "01FFFFFFFF2D00"));
		select(DeviceRegistry.getRecord(0x0181B250L));
		// type 1, signal telegram 0xD0 with MID 0x06 (energy status) at level 5, from the selected sensor at -88 dBm
		receive(frame(1, "D006050181B25000", "01FFFFFFFF5800"));
		assertTrue(text("logTextPane").contains("Energy status of device\n\nEnergy low"), text("logTextPane"));
		assertRssi("RSSI:         -88 db", "mes.list.rssi.red", "rssi_0.png");
		// a signal telegram of an unknown sensor makes no record
		receive(frame(1, "D006050181B2FF00", "01FFFFFFFF5800"));
		assertNull(DeviceRegistry.getRecord(0x0181B2FFL));
	}
}
