package com.lanveza.gui;

import static com.lanveza.gui.StandInProgram.awaitFrame;
import static com.lanveza.gui.StandInProgram.choosing;
import static com.lanveza.gui.StandInProgram.click;
import static com.lanveza.gui.StandInProgram.field;
import static com.lanveza.gui.StandInProgram.find;
import static com.lanveza.gui.StandInProgram.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Session2;
import com.lanveza.radio2.RadioPortListener;
import com.lanveza.tools.Tools;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 9: answer mode. With the answer toggle on, TelegramSender sends its request telegram to the stick stand-in every 3 s;
 * the sensors' answers are collected per sensor (DeviceRegistry.addRequest, Session2), shown and exported by AnswerListDialog
 * and SingleAnswerListDialog, and the Watchdog marks a sensor that stopped answering. The program's licence check refuses the
 * stand-in first; the test then reopens the stand-in's port for RadioPortListener and hands RadioPortListener.serialEvent the
 * sensors' frames as its input, as the port delivers them after a licensed start.
 */
class RequestAnswerTest {

	private static final String REQUEST = "55 00 0A 07 01 EB D1 29 29 00 FF 01 A2 B3 C4 00 03 FF FF FF FF FF 00 84";
	private static final File HOME = new File(System.getProperty("user.home"));

	@BeforeAll
	static void start() throws Exception {
		StandInProgram.start();
		StandInProgram.reopen();
	}

	@AfterAll
	static void stop() throws Exception {
		AirScan.closeAnswer();
		for (Session2 session : DeviceRegistry.getRequests()) {
			session.close(true);
		}
		StandInProgram.stop();
	}

	/** A frame of packet type 1 from this sensor, received through serialEvent: -45 dBm, 3 subtelegrams. */
	private static void receive(String data, long sensor) throws Exception {
		byte[] d = Tools.hexToBytes(data + Tools.toHexString(sensor, false) + "00"), o = Tools.hexToBytes("03FFFFFFFF2D00");
		byte[] frame = new byte[7 + d.length + o.length];
		frame[0] = 0x55;
		frame[2] = (byte) d.length;
		frame[3] = (byte) o.length;
		frame[4] = 1;
		frame[5] = Tools.crc8(frame, 1, 4);
		System.arraycopy(d, 0, frame, 6, d.length);
		System.arraycopy(o, 0, frame, 6 + d.length, o.length);
		frame[frame.length - 1] = Tools.crc8(frame, 6, d.length + o.length);
		Field input = RadioPortListener.class.getDeclaredField("input");
		input.setAccessible(true);
		input.set(StandInProgram.connection(), new ByteArrayInputStream(frame));
		StandInProgram.connection().serialEvent(null);
	}

	private static List<Object> row(JTable table, int row) {
		return List.of(table.getModel().getValueAt(row, 1), table.getModel().getValueAt(row, 2), table.getModel().getValueAt(row, 3));
	}

	private static AbstractButton button(java.awt.Container parent, String command) {
		for (java.awt.Component c : parent.getComponents()) {
			AbstractButton found = c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()) ? (AbstractButton) c
					: c instanceof java.awt.Container ? button((java.awt.Container) c, command) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Exports through the dialog's CSV, XML and Excel buttons into new files name.csv, .xml and .xlsx, and returns the rows written. */
	private static List<Integer> export(java.awt.Window dialog, String name) throws Exception {
		for (String format : new String[] {"CSV", "XML", "XLS"}) {
			AbstractButton button = button(dialog, "export" + format);
			File file = new File(HOME, name + "." + format.toLowerCase().replace("xls", "xlsx"));
			file.delete();
			choosing(file, button::doClick);
		}
		int csv = Files.readAllLines(new File(HOME, name + ".csv").toPath()).size() - 1;
		int xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(HOME, name + ".xml")).getElementsByTagName("telegramLogEntry").getLength();
		try (XSSFWorkbook book = new XSSFWorkbook(new File(HOME, name + ".xlsx"))) {
			return List.of(csv, xml, book.getSheetAt(0).getPhysicalNumberOfRows());
		}
	}

	/** Row n of name.csv without its time. */
	private static String csvRow(String name, int n) throws Exception {
		String line = Files.readAllLines(new File(HOME, name + ".csv").toPath()).get(n);
		return line.substring(line.indexOf(',') + 1);
	}

	/** The ID column of the last row of name.csv and name.xlsx. */
	private static List<String> lastIds(String name) throws Exception {
		List<String> csv = Files.readAllLines(new File(HOME, name + ".csv").toPath());
		try (XSSFWorkbook book = new XSSFWorkbook(new File(HOME, name + ".xlsx"))) {
			return List.of(csv.get(csv.size() - 1).split(",")[1], book.getSheetAt(0).getRow(book.getSheetAt(0).getLastRowNum()).getCell(1).getStringCellValue());
		}
	}

	@Test
	void requestsAreAnsweredCollectedShownExportedAndWatched() throws Exception {
		// two known sensors: 4BS teach-ins
		receive("A508280B80", 0x0181B260L);
		receive("A508280B80", 0x0181B261L);
		int mark = received().size();
		click((JToggleButton) field("answerToggle"));
		awaitFrame(mark, REQUEST);
		// their answers: D1 29 29 00 AA and the level at which each heard the request (RSSI out)
		receive("D1292900AA2A", 0x0181B260L);
		receive("D1292900AA32", 0x0181B261L);
		receive("D1292900AA30", 0x0181B260L);
		AnswerListDialog answers = (AnswerListDialog) field("answerWindow");
		SwingUtilities.invokeAndWait(answers::refreshTable);
		JTable table = find(answers, JTable.class);
		assertEquals(2, table.getRowCount());
		assertEquals(List.of("0x0181B260", -48, "- 45"), row(table, 0));
		assertEquals(List.of("0x0181B261", -50, "- 45"), row(table, 1));
		assertEquals(List.of(2, 2, 2), export(answers, "all"));

		// one more answer, within the 4 s the watchdog waits
		receive("D1292900AA2C", 0x0181B260L);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			answers.actionPerformed(new ActionEvent(table, 0, "details"));
		});
		SingleAnswerListDialog history = (SingleAnswerListDialog) java.util.Arrays.stream(java.awt.Window.getWindows())
				.filter(w -> w instanceof SingleAnswerListDialog && w.isShowing()).findFirst().get();
		JTable packets = find(history, JTable.class);
		assertEquals(List.of(-42, "- 45", -48, -44), List.of(packets.getModel().getValueAt(0, 1), packets.getModel().getValueAt(0, 2),
				packets.getModel().getValueAt(1, 1), packets.getModel().getValueAt(2, 1)));
		assertEquals(List.of(3, 3, 3), export(history, "one"));
		// a CSV row fills the header's eight columns: after the time the ID, RSSI out, the request's subtelegrams and status
		// that the answer lacks, RSSI, subtelegrams and status in
		assertEquals(List.of("0x0181B260,-48,,,- 45,3,0x00", "0x0181B260,-42,,,- 45,3,0x00"), List.of(csvRow("all", 1), csvRow("one", 1)));

		// sorted by RSSI out, the first row is the other sensor, whose history opens beside the first; the first still exports
		// and refreshes its own sensor, and closing the other leaves it open
		SwingUtilities.invokeAndWait(() -> {
			table.getRowSorter().toggleSortOrder(2);
			table.setRowSelectionInterval(0, 0);
			answers.actionPerformed(new ActionEvent(table, 0, "details"));
		});
		SingleAnswerListDialog other = (SingleAnswerListDialog) java.util.Arrays.stream(java.awt.Window.getWindows())
				.filter(w -> w instanceof SingleAnswerListDialog && w.isShowing() && w != history).findFirst().get();
		assertTrue(other.getTitle().endsWith("0x0181B261"), other.getTitle());
		assertEquals(List.of(3, 3, 3), export(history, "one"));
		receive("D1292900AA2E", 0x0181B260L);
		SwingUtilities.invokeAndWait(history::refreshTable);
		assertEquals(4, packets.getRowCount());
		SwingUtilities.invokeAndWait(() -> other.dispatchEvent(new WindowEvent(other, WindowEvent.WINDOW_CLOSING)));
		assertTrue(history.isShowing());
		SwingUtilities.invokeAndWait(() -> history.dispatchEvent(new WindowEvent(history, WindowEvent.WINDOW_CLOSING)));

		// no answer for more than 4 s: the watchdog marks the sensor, while the request goes out again every 3 s
		String missing = AirScan.getProperties().getProperty("AllAnswerListTableModel.MissingSignal");
		for (int i = 0; i < 3 && !missing.equals(table.getModel().getValueAt(0, 0)); i++) {
			Thread.sleep(3000);
			SwingUtilities.invokeAndWait(answers::refreshTable);
		}
		assertEquals(missing, table.getModel().getValueAt(0, 0));
		awaitFrame(mark, REQUEST, 3);
		// a silent sensor is exported with the last packet it sent
		assertEquals(List.of(2, 2, 2), export(answers, "silent"));

		// delete takes the selected sensor out of the answer list: sorted by RSSI out, the first sensor is in the second row;
		// a third sensor's answer, deleted as the last row once unsorted, leaves no row selected
		receive("D1292900AA28", 0x0181B263L);
		SwingUtilities.invokeAndWait(() -> {
			answers.refreshTable();
			table.setRowSelectionInterval(1, 1);
			answers.actionPerformed(new ActionEvent(table, 0, "delete"));
			table.getRowSorter().setSortKeys(null);
			table.setRowSelectionInterval(1, 1);
			answers.actionPerformed(new ActionEvent(table, 0, "delete"));
		});
		assertEquals(-1, table.getSelectedRow());
		assertEquals(List.of("0x0181B261"), List.of(table.getModel().getValueAt(0, 1)));
		assertEquals(1, table.getRowCount());

		// off: the request goes out no more, once a frame on its way has arrived
		click((JToggleButton) field("answerToggle"));
		Thread.sleep(500);
		int off = received().size();
		Thread.sleep(3500);
		assertFalse(received().subList(off, received().size()).contains(REQUEST));

		// on again, the window refreshing itself: the answer of a sensor with no record is the only row, though the old
		// sessions' watchdogs would have marked theirs by now, and the table is reloaded on the event thread
		click((JToggleButton) field("answerToggle"));
		AnswerListDialog again = (AnswerListDialog) field("answerWindow");
		JTable rows = find(again, JTable.class);
		List<Boolean> onEventThread = new Vector<>();
		rows.addPropertyChangeListener("UI", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		receive("D1292900AA2A", 0x0181B262L);
		Thread.sleep(3500);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("0x0181B262"), List.of(rows.getValueAt(0, 1)));
		assertEquals(1, rows.getRowCount());
		assertTrue(onEventThread.size() > 0 && !onEventThread.contains(false), onEventThread.toString());

		// after the watchdog's empty entry both answer dialogs export it with its hex ID, and so does the details window
		StandInProgram.await(() -> DeviceRegistry.getRequests().get(0).getLastPacket() == null);
		assertEquals(List.of(1, 1, 1), export(again, "unknown"));
		SwingUtilities.invokeAndWait(() -> {
			rows.setRowSelectionInterval(0, 0);
			again.actionPerformed(new ActionEvent(rows, 0, "details"));
		});
		SingleAnswerListDialog unknownHistory = (SingleAnswerListDialog) java.util.Arrays.stream(java.awt.Window.getWindows())
				.filter(w -> w instanceof SingleAnswerListDialog && w.isShowing() && w != history).findFirst().get();
		assertEquals(List.of(1, 1, 1), export(unknownHistory, "unknownOne"));
		click((JToggleButton) field("detailsToggle"));
		export((java.awt.Window) field("detailsWindow"), "details");
		for (String name : new String[] {"unknown", "unknownOne", "details"}) {
			assertEquals(List.of("0x0181B262", "0x0181B262"), lastIds(name), name);
		}
		for (String name : new String[] {"unknown", "unknownOne"}) {
			assertTrue(Files.readString(new File(HOME, name + ".xml").toPath()).contains("0x0181B262"), name);
		}
	}
}
