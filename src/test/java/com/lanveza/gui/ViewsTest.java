/*
 * Runs the views on received telegrams in the fixed order set by @Order. The tests share one
 * program started by ReceiveTest.start, one temporary directory, and the sensors and telegrams
 * that the static setup feeds in through ReceiveTest.receive. Each test opens a window through a
 * main-frame button found by its action command and works it on the event thread. Most tests close
 * the window with the same button, so its field is null again for the next one. Exports and loads
 * go through choosing, which picks a file in the chooser that a click opens. Later tests build on
 * the registry state that earlier ones leave.
 */
package com.lanveza.gui;

import static com.lanveza.gui.StandInProgram.choosing;
import static com.lanveza.gui.StandInProgram.field;
import static com.lanveza.gui.StandInProgram.find;
import static com.lanveza.radio2.ReceiveTest.frame;
import static com.lanveza.radio2.ReceiveTest.modal;
import static com.lanveza.radio2.ReceiveTest.receive;
import static com.lanveza.radio2.ReceiveTest.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio2.ReceiveTest;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.XmlStore;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3 to 6 and 10: the views on received telegrams. The program starts in front of the stick stand-in, whose licence it
 * refuses; the tests then hand RadioPortListener.serialEvent its input and work the window's controls, as after a licensed start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewsTest {

	@TempDir
	static Path dir;
	/**
	 * FOUR_BS is the sensor sending the 4BS telegrams and RPS the one sending RPS telegrams; both
	 * IDs also appear inside the hex data of the frames that are handed in.
	 */
	private static final long FOUR_BS = 0x0181B23CL, RPS = 0x0181B240L;

	@BeforeAll
	static void startProgram() throws Exception {
		// In each optional part below, the byte before the last one (2D, 3C and 4E) is the level
		// in dBm without its sign: 45, 60 and 78.
		ReceiveTest.start();
		// 4BS teach-in and data of 0181B23C at -45 and -60 dBm, RPS of 0181B240 (ERP2) at -78 dBm
		receive(frame(1, "A508280B800181B23C00", "01FFFFFFFF2D00"), frame(1, "A5000055080181B23C00", "02FFFFFFFF3C00"),
				frame(10, "200181B2403089", "024E00"));
		// what main shows once a stick is licensed
		SwingUtilities.invokeAndWait(() -> SensorListPanel.getScrollPane().setVisible(true));
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		ReceiveTest.stop();
	}

	/** The button of this action command in the window, as a click on it. */
	private static Runnable button(Container window, String command) {
		// Returns the click rather than performing it, so a caller can run it either on the event
		// thread through click or inside choosing, which needs the action to open a file chooser;
		// get throws when no button carries the command.
		return all(window, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().get()::doClick;
	}

	private static void click(Container window, String command) throws Exception {
		SwingUtilities.invokeAndWait(button(window, command));
	}

	/**
	 * Collects matches depth first, the component itself before its children, so positions such as
	 * the second JTextField follow the order of getComponents.
	 */
	private static <T> List<T> all(java.awt.Component component, Class<T> type) {
		List<T> found = new Vector<>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		for (java.awt.Component child : component instanceof Container ? ((Container) component).getComponents() : new java.awt.Component[0]) {
			found.addAll(all(child, type));
		}
		return found;
	}

	private static AirScan main() throws Exception {
		return (AirScan) field("mainFrame");
	}

	/** A right click on the selected row (on an empty list, on its top) opens the popup menu; the item of this command in it. */
	private static Runnable menu(JList<Sensor> list, String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// With nothing selected, the empty Rectangle puts the click at 5,5 near the list's
			// top; otherwise the click lands 5 pixels inside the lead selection's cell.
			Rectangle row = list.isSelectionEmpty() ? new Rectangle() : list.getCellBounds(list.getLeadSelectionIndex(), list.getLeadSelectionIndex());
			// The release of button 3 is dispatched straight to the list, so no real mouse is
			// needed; find then looks for the resulting popup under the main frame.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON3));
		});
		JPopupMenu popup = find(main(), JPopupMenu.class);
		JMenuItem item = item(popup, command);
		// The popup is hidden before the item is returned, so the click runs later without the
		// menu showing.
		SwingUtilities.invokeAndWait(() -> popup.setVisible(false));
		return item::doClick;
	}

	private static JMenuItem item(MenuElement menu, String command) {
		for (MenuElement element : menu.getSubElements()) {
			// Descends into every element that is not the wanted item, so items inside submenus
			// are found too; the first match wins.
			JMenuItem item = element instanceof JMenuItem && command.equals(((JMenuItem) element).getActionCommand()) ? (JMenuItem) element : item(element, command);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static int telegrams(File log) throws Exception {
		// The limit of -1 keeps trailing empty pieces, so n tags always split into n+1 pieces,
		// even when the file ends right after a tag.
		return Files.readString(log.toPath()).split("<Telegram>", -1).length - 1;
	}

	@Test
	@Order(1)
	void rssiGraphDrawsTheSelectedSensorsDbmValues() throws Exception {
		select(DeviceRegistry.getRecord(FOUR_BS));
		click(main(), "rssi");
		RssiGraphPanel graph = find((RssiGraphDialog) field("rssiWindow"), RssiGraphPanel.class);
		// The panel is painted into an off-screen image of its own size so single pixels can be
		// read back; the panel must already be laid out, because a width or height of zero makes
		// the image constructor throw.
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> graph.paint(image.getGraphics()));
		// -45 and -60 dBm: red points 3 pixels a dB above the time axis, at both ends
		int axis = graph.getHeight() - 20;
		// With a graph 300 pixels high the axis sits at row 280, so -45 dBm is checked at row 145
		// and -60 dBm at row 100, each 20 pixels in from an edge.
		assertEquals(Color.RED.getRGB(), image.getRGB(20, axis - 3 * 45));
		assertEquals(Color.RED.getRGB(), image.getRGB(graph.getWidth() - 20, axis - 3 * 60));
		// the window follows the selection; the RPS sensor sent one telegram, at -78 dBm, drawn at the left
		select(DeviceRegistry.getRecord(RPS));
		SwingUtilities.invokeAndWait(() -> graph.paint(image.getGraphics()));
		assertEquals(Color.RED.getRGB(), image.getRGB(20, axis - 3 * 78));
		click(main(), "rssi");
		// The second click on the same button closes the window and clears its field.
		assertNull(field("rssiWindow"));
	}

	@Test
	@Order(2)
	void detailsWindowListsTelegramsAndSavesThemAsXmlCsvAndExcel() throws Exception {
		click(main(), "details");
		MessageListDialog details = (MessageListDialog) field("detailsWindow");
		JTable table = find(details, JTable.class);
		// One row for each of the three frames handed in by startProgram, in the order they were
		// received.
		assertEquals(3, table.getRowCount());
		// Row 1 is the 4BS data telegram; -60 dBm and the 2 subtelegrams come from the 3C and the
		// leading 02 of its optional part.
		assertEquals(List.of("0x0181B23C", "4BS", "0x00", "n/r", "- 60", 2, "0xFFFFFFFF"),
				List.of(table.getValueAt(1, 1), table.getValueAt(1, 2), table.getValueAt(1, 4), table.getValueAt(1, 5), table.getValueAt(1, 6), table.getValueAt(1, 7), table.getValueAt(1, 8)));
		assertTrue(((String) table.getValueAt(1, 3)).contains("00005508"));
		// a new telegram shows up, and a chosen row shows its sensor
		receive(frame(10, "200181B2403089", "014E00"));
		assertEquals(4, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(3, 3));
		// Selecting row 3, the RPS telegram just received, writes its sensor ID into the main
		// window's log pane.
		assertTrue(((JTextPane) field("logTextPane")).getText().contains("0x0181B240"));

		File xml = dir.resolve("telegrams.xml").toFile();
		choosing(xml, button(details, "exportXML"));
		assertEquals(4, telegrams(xml));
		// Given a name without an extension, the CSV export adds .csv itself, as the file read
		// next shows.
		choosing(dir.resolve("telegrams").toFile(), button(details, "exportCSV"));
		List<String> csv = Files.readAllLines(dir.resolve("telegrams.csv"));
		// Five lines: one header line plus the four telegrams.
		assertEquals(5, csv.size());
		// The leading time is matched only loosely, by digits, spaces, colons, dots and dashes,
		// because it depends on when the frame arrived; the data column joins data hex and
		// optional hex with an underscore.
		assertTrue(csv.get(2).matches("[-0-9 :.]+,0x0181B23C,4BS,00005508_02FFFFFFFF3C00,0x00,n/r,- 60,2,0x00,0xFFFFFFFF"), csv.get(2));
		File xlsx = dir.resolve("telegrams.xlsx").toFile();
		choosing(xlsx, button(details, "exportXLS"));
		try (XSSFWorkbook book = new XSSFWorkbook(xlsx)) {
			// The sheet has no header row, so row index 3 is the fourth telegram, the RPS one
			// received above.
			assertEquals(4, book.getSheetAt(0).getPhysicalNumberOfRows());
			assertEquals("0x0181B240", book.getSheetAt(0).getRow(3).getCell(1).getStringCellValue());
			assertEquals("30_014E00", book.getSheetAt(0).getRow(3).getCell(3).getStringCellValue());
		}
		click(main(), "details");

		// the XML file read back
		Vector<SensorMessage> saved = new Vector<>(DeviceRegistry.getTelegrams());
		// The copy is taken first because the check compares what loadTelegrams leaves in the
		// registry against it, entry by entry and in the same order, by date text, data hex,
		// optional hex, dBm and RORG.
		assertTrue(XmlStore.loadTelegrams(xml));
		for (int i = 0; i < saved.size(); i++) {
			SensorMessage read = DeviceRegistry.getTelegrams().get(i);
			assertEquals(saved.get(i).getDateText() + saved.get(i).getDataHex() + saved.get(i).getOptionalHex() + saved.get(i).getDbm() + saved.get(i).getRorg(),
					read.getDateText() + read.getDataHex() + read.getOptionalHex() + read.getDbm() + read.getRorg());
		}
	}

	@Test
	@Order(3)
	void logToggleWritesTheTelegramsAndTheDetailsWindowOpensTheLog() throws Exception {
		// LOG_FREQUENCY=1 in settings.ini gives this
		AppSettings.logFrequency = 1;
		// the log toggle: written at once, then every LOG_FREQUENCY seconds
		choosing(dir.resolve("log").toFile(), button(main(), "log"));
		File log = dir.resolve("log.xml").toFile();
		// The first write happens as soon as the toggle goes on; half a second gives it time
		// before the telegrams are counted.
		Thread.sleep(500);
		assertEquals(DeviceRegistry.getTelegrams().size(), telegrams(log));
		receive(frame(1, "A5000055080181B23C00", "01FFFFFFFF2D00"));
		int logged = DeviceRegistry.getTelegrams().size();
		Thread.sleep(1000);
		// After one second, the period set above, the file must also hold the telegram just
		// received.
		assertEquals(logged, telegrams(log));
		// Switching the log off stops the writes, so the file keeps exactly logged telegrams for
		// the load below.
		click(main(), "log");

		// the details window opens the log file
		DeviceRegistry.resetRecordsAndTelegrams();
		// The registry is emptied first, so the row count after the load can only come from the
		// log file.
		click(main(), "details");
		MessageListDialog details = (MessageListDialog) field("detailsWindow");
		choosing(log, button(details, "load"));
		assertEquals(logged, find(details, JTable.class).getRowCount());
		assertEquals(logged, DeviceRegistry.getTelegrams().size());
		// auto refresh goes on after the load
		receive(frame(1, "A5000055080181B23C00", "01FFFFFFFF2D00"));
		// The window keeps refreshing after a load: one more received frame gives one more row.
		assertEquals(logged + 1, find(details, JTable.class).getRowCount());
		click(main(), "details");
	}

	@Test
	@Order(4)
	@SuppressWarnings("rawtypes")
	void filterDialogAddsRemovesExportsImportsAndApplies() throws Exception {
		click(main(), "filter");
		FilterDialog dialog = (FilterDialog) field("filterWindow");
		List<JComboBox> combos = all(dialog, JComboBox.class);
		// The second text field in layout order is the RSSI entry; the three combos, in order, are
		// telegram type, sensor and comparison, as the rows of the array below fill them.
		JTextField rssi = all(dialog, JTextField.class).get(1);
		// 4BS from any sensor; RPS from any sensor; anything from the RPS sensor when stronger than -70 dBm
		for (String[] filter : new String[][] {{"4BS", "all", "All", ""}, {"RPS", "all", "All", ""}, {"All", "0x0181B240", ">", "70"}}) {
			SwingUtilities.invokeAndWait(() -> {
				combos.get(0).setSelectedItem(filter[0]);
				combos.get(1).setSelectedItem(filter[1]);
				combos.get(2).setSelectedItem(filter[2]);
				rssi.setText(filter[3]);
			});
			click(dialog, "add");
		}
		JTable table = find(dialog, JTable.class);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		// Deleting row 1 removes the RPS filter, leaving the 4BS filter and the RPS sensor's
		// filter, whose threshold shows as > -70.
		click(dialog, "delete");
		assertEquals(2, table.getRowCount());
		assertEquals(List.of("4BS", ">  -70"), List.of(table.getValueAt(0, 0), table.getValueAt(1, 2)));
		choosing(dir.resolve("filters").toFile(), button(dialog, "save"));
		click(dialog, "delall");
		assertEquals(0, table.getRowCount());
		// Saved under the plain name, the file is read back as filters.filter, with the extension
		// the save added.
		choosing(dir.resolve("filters.filter").toFile(), button(dialog, "load"));
		assertEquals(2, table.getRowCount());
		assertEquals(RPS, DeviceRegistry.getFilters().get(1).getId());

		// FILTER=display: every telegram is kept, the filtered-out ones are not shown
		AppSettings.captureFilter = false;
		// Counted before the display-mode frames arrive, so stored + 3 and stored + 4 below count
		// only the frames of this test.
		int stored = DeviceRegistry.getTelegrams().size();
		click(main(), "details");
		JTable details = find((MessageListDialog) field("detailsWindow"), JTable.class);
		int shown = details.getRowCount();
		// Three frames: from RPS at -78 and -60 dBm, and from 0181B250 at -60. Only RPS at -60
		// passes, being stronger than -70, so all three are stored but one row is added.
		receive(frame(10, "200181B2403089", "014E00"), frame(10, "200181B2403089", "013C00"), frame(10, "200181B25030DE", "013C00"));
		assertEquals(stored + 3, DeviceRegistry.getTelegrams().size());
		assertEquals(shown + 1, details.getRowCount());
		assertEquals("- 60", details.getValueAt(shown, 6));
		// The filtered-out sender gets no sensor record, even though its telegram is kept.
		assertNull(DeviceRegistry.getRecord(0x0181B250L));
		click(main(), "details");
		// FILTER=capture: the filtered-out ones are not kept either
		AppSettings.captureFilter = true;
		receive(frame(10, "200181B2403089", "014E00"), frame(10, "200181B2403089", "013C00"));
		// In capture mode only the -60 dBm frame of the two is kept, so the store grows by one to
		// stored + 4.
		assertEquals(stored + 4, DeviceRegistry.getTelegrams().size());
		click(dialog, "delall");
		click(dialog, "ok");
		// delall runs before ok, so no filter is left for the tests that follow; ok closes the
		// dialog and clears its field.
		assertNull(field("filterWindow"));
	}

	@Test
	@Order(5)
	void sensorListMenu() throws Exception {
		// clear empties the records and telegrams, so the two frames below give a fresh list of
		// two sensors.
		click(main(), "clear");
		receive(frame(1, "A508280B800181B23C00", "01FFFFFFFF2D00"), frame(10, "200181B2403089", "024E00"));
		Sensor fourBs = DeviceRegistry.getRecord(FOUR_BS), rps = DeviceRegistry.getRecord(RPS);
		JList<Sensor> list = select(rps);
		// The item's command names the profile it sets; the change reaches the sensor, the
		// matching device entry and the log pane.
		SwingUtilities.invokeAndWait(menu(list, "changeF6-02-02"));
		assertEquals("F6-02-02", rps.getEepType());
		assertEquals("F6-02-02", DeviceRegistry.getDevices().stream().filter(d -> d.getId() == RPS).findFirst().get().getProfile());
		assertTrue(((JTextPane) field("logTextPane")).getText().contains("F6-02-02"));

		// modal runs the rename item and works the dialog it opens: the text area takes the
		// description, the second text field takes the name, and save applies both.
		modal(JTextArea.class, area -> {
			area.setText("north wall");
			all(area.getTopLevelAncestor(), JTextField.class).get(1).setText("Kitchen");
			button((Container) area.getTopLevelAncestor(), "save").run();
		}, menu(list, "rename"));
		assertEquals("Kitchen", rps.getName());
		assertEquals(List.of("Kitchen", "north wall"), List.of(DeviceRegistry.getDeviceName(RPS), DeviceRegistry.getDeviceDescription(RPS)));

		choosing(dir.resolve("one").toFile(), menu(list, "saves"));
		// The single-sensor save writes one.sensor, holding the name Kitchen in a Description
		// element.
		assertTrue(Files.readString(dir.resolve("one.sensor")).contains("<Description>Kitchen</Description>"));
		choosing(dir.resolve("all").toFile(), menu(list, "savel"));
		// Splitting on <Sensor> gives one piece more than there are tags, so 2 means both sensors
		// were written.
		assertEquals(2, Files.readString(dir.resolve("all.sensorlist")).split("<Sensor>").length - 1);

		// no printer here: the print dialog is closed, then the report's Printable renders the page
		modal(JDialog.class, printDialog -> printDialog.setVisible(false), menu(list, "prints"));
		// A fresh ReportPage renders what the last print command prepared, which the comparison
		// with the list's page below relies on.
		BufferedImage single = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, page().print(single.getGraphics(), new PageFormat(), 0));
		// Only page 0 exists; index 1 gives NO_SUCH_PAGE.
		assertEquals(Printable.NO_SUCH_PAGE, page().print(single.getGraphics(), new PageFormat(), 1));
		modal(JDialog.class, printDialog -> printDialog.setVisible(false), menu(list, "printl"));
		BufferedImage both = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		page().print(both.getGraphics(), new PageFormat(), 0);
		// the list's page holds a second entry below the first
		assertTrue(lowest(both) > lowest(single) + 50);

		// drag out: the selected sensors as local objects
		SwingUtilities.invokeAndWait(() -> list.setSelectionInterval(0, 1));
		Clipboard drag = new Clipboard("drag");
		list.getTransferHandler().exportToClipboard(list, drag, TransferHandler.COPY);
		// The first flavour offered carries an array equal to the selected sensors, in list order.
		assertArrayEquals(new Object[] {fourBs, rps}, (Object[]) drag.getContents(null).getTransferData(drag.getAvailableDataFlavors()[0]));

		SwingUtilities.invokeAndWait(menu(list, "deleteALL"));
		assertEquals(0, list.getModel().getSize());
		assertTrue(DeviceRegistry.getRecords().isEmpty());
		// After deleteALL the list is empty, so the popup opens at its top; loading then restores
		// the single sensor with its saved name.
		choosing(dir.resolve("one.sensor").toFile(), menu(list, "loads"));
		assertEquals("Kitchen", DeviceRegistry.getRecord(RPS).getName());
		select(DeviceRegistry.getRecord(RPS));
		SwingUtilities.invokeAndWait(menu(list, "delete"));
		assertNull(DeviceRegistry.getRecord(RPS));
		choosing(dir.resolve("all.sensorlist").toFile(), menu(list, "loadl"));
		// Loading the list file restores both sensors with their profiles, including the F6-02-02
		// set earlier.
		assertEquals(List.of("A5-02-05", "F6-02-02"), List.of(DeviceRegistry.getRecord(FOUR_BS).getEepType(), DeviceRegistry.getRecord(RPS).getEepType()));

		// the old binary form: serialized sensors
		Vector<Sensor> old = new Vector<>();
		for (int i = 0; i < 40; i++) {
			// Forty sensors with IDs 0x01900000 to 0x01900027, written through Java serialization.
			old.add(new Sensor(0x01900000L + i, 0, "old " + i, "", 0, 0xF6, "F6-02-01"));
		}
		File binary = dir.resolve("old.sensorlist").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(binary))) {
			out.writeObject(old);
		}
		choosing(binary, menu(list, "loadl"));
		assertEquals("old 39", select(DeviceRegistry.getRecord(0x01900027L)).getSelectedValue().getName());
		// 42 entries: the two sensors already listed plus the forty old ones; 0x01900027 is
		// 0x01900000 + 39, named old 39.
		assertEquals(42, list.getModel().getSize());

		// auto-scroll keeps the list at its end
		JScrollBar bar = SensorListPanel.getScrollPane().getVerticalScrollBar();
		click(main(), "scroll");
		SwingUtilities.invokeAndWait(() -> bar.setValue(1));
		// With auto-scroll on, setting the bar to 1 is undone and the value returns to the maximum
		// minus the visible amount, the list's end.
		assertEquals(bar.getMaximum() - bar.getVisibleAmount(), bar.getValue());
		click(main(), "scroll");
		SwingUtilities.invokeAndWait(() -> bar.setValue(1));
		// With auto-scroll off, the bar stays where it was set.
		assertEquals(1, bar.getValue());

		click(main(), "clear");
		assertEquals(0, list.getModel().getSize());
		assertTrue(DeviceRegistry.getRecords().isEmpty() && DeviceRegistry.getTelegrams().isEmpty());
		// no sensor is chosen any more: the RSSI button opens no window
		click(main(), "rssi");
		// With no records left no sensor is selected, so the field stays null; the second click
		// puts the toggle back.
		assertNull(field("rssiWindow"));
		click(main(), "rssi");
	}

	private static Printable page() throws Exception {
		// ReportPage is nested, so it is reached by its binary name with $ and through its
		// no-argument constructor made accessible.
		Constructor<?> page = Class.forName("com.lanveza.tools.ReportPrinter$ReportPage").getDeclaredConstructor();
		page.setAccessible(true);
		return (Printable) page.newInstance();
	}

	/** The lowest row with anything drawn in it. */
	private static int lowest(BufferedImage image) {
		// Scans upward from the bottom and returns the first row with any pixel other than black,
		// the image's initial colour; -1 means nothing was drawn.
		for (int y = image.getHeight() - 1; y >= 0; y--) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) != Color.BLACK.getRGB()) {
					return y;
				}
			}
		}
		return -1;
	}
}
