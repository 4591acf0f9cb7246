package com.lanveza.message;

import static com.lanveza.gui.StandInProgram.awaitFrame;
import static com.lanveza.gui.StandInProgram.click;
import static com.lanveza.gui.StandInProgram.received;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.StandInProgram;

import java.awt.event.FocusEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 8: ProfileSendDialog with a loaded profile, its raw and scaled values converted both ways, a teach-in and data
 * telegrams sent through AirScan.sendCommand and RadioPortListener in both frame layouts to the stick stand-in, a send to a
 * typed destination, and the limits that the value fields keep as the user types. The program's licence check refuses the
 * stand-in first; the test then reopens the stand-in's port for RadioPortListener (StandInProgram.reopen).
 */
class ProfileSendTest {

	@BeforeAll
	static void start() throws Exception {
		StandInProgram.start();
		StandInProgram.reopen();
	}

	@AfterAll
	static void stop() throws Exception {
		StandInProgram.stop();
	}

	private static Object get(ProfileSendDialog dialog, String name) throws Exception {
		Field field = ProfileSendDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	/** Types the value into the field and leaves it, which converts it into the other field of its row. */
	@SuppressWarnings("unchecked")
	private static String enter(ProfileSendDialog dialog, String fields, String value, String converted) throws Exception {
		JTextField field = ((Vector<JTextField>) get(dialog, fields)).get(0);
		String[] other = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				field.setText("");
				for (char key : value.toCharArray()) {
					field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(key), null);
				}
				dialog.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
				other[0] = ((Vector<JTextField>) get(dialog, converted)).get(0).getText();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return other[0];
	}

	/** Sets the field's text, then inserts what a key or a paste puts in at the offset; returns the field's text. */
	private static String insert(JTextField field, String text, int offset, String inserted) throws Exception {
		String[] result = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				field.setText(text);
				field.getDocument().insertString(offset, inserted, null);
				result[0] = field.getText();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return result[0];
	}

	@SuppressWarnings("unchecked")
	private static JTextField first(ProfileSendDialog dialog, String fields) throws Exception {
		return ((Vector<JTextField>) get(dialog, fields)).get(0);
	}

	private static void profile(ProfileSendDialog dialog, String name) throws Exception {
		JComboBox<?> profiles = (JComboBox<?>) get(dialog, "profileBox");
		for (int i = 0; i < profiles.getItemCount(); i++) {
			if (((String) profiles.getItemAt(i)).startsWith(name + " ")) {
				int index = i;
				SwingUtilities.invokeAndWait(() -> profiles.setSelectedIndex(index));
			}
		}
	}

	@Test
	void profileValuesConvertTeachInAndSendInBothLayouts() throws Exception {
		((JToggleButton) StandInProgram.field("eepToggle")).setSelected(true);
		click((JToggleButton) StandInProgram.field("sendToggle"));
		ProfileSendDialog dialog = (ProfileSendDialog) StandInProgram.field("eepSendWindow");
		// A5-02-05: temperature in DB1, raw 255..0 for 0..40 °C
		profile(dialog, "A5-02-05");
		assertEquals("32", enter(dialog, "rawValueFields", "51", "scaledValueFields"));
		assertEquals("191", enter(dialog, "scaledValueFields", "10", "rawValueFields"));
		JButton send = (JButton) get(dialog, "sendButton");
		int mark = received().size();
		click(send);
		// data telegram from the chip ID, the first source entry: DB1 0xBF = 191, DB0 0x08 (LRN bit: data); broadcast
		awaitFrame(mark, "55 00 0A 07 01 EB A5 00 00 BF 08 01 A2 B3 C4 00 03 FF FF FF FF FF 00 35");
		@SuppressWarnings("unchecked")
		Vector<JTextField> bytes = (Vector<JTextField>) get(dialog, "byteFields");
		assertEquals(List.of("08", "BF", "00", "00"), bytes.stream().map(JTextField::getText).toList());
		// teach-in once: FUNC 02, TYPE 05, manufacturer 0x02 (preselected for this OEM)
		click((JButton) get(dialog, "learnButton"));
		awaitFrame(mark, "55 00 0A 07 01 EB A5 08 28 02 80 01 A2 B3 C4 00 03 FF FF FF FF FF 00 0B");

		// the packet type 10 layout, which RadioPortListener switches to when it finds an ERP2 stick (the stand-in is not one)
		AirScan.markDataSeen();
		click(send);
		awaitFrame(mark, "55 00 0A 00 0A B1 22 01 A2 B3 C4 00 00 BF 08 00 D8");
		// F6-02-01, energy bow with rocker A0: 0x30; in this layout the data end with their own CRC8 (F4) and 2 optional bytes follow
		profile(dialog, "F6-02-01");
		((JToggleButton) get(dialog, "energyBowButton")).setSelected(true);
		((JToggleButton) get(dialog, "rockerTopLeft")).setSelected(true);
		click(send);
		assertEquals(List.of("55 00 0A 07 01 EB A5 00 00 BF 08 01 A2 B3 C4 00 03 FF FF FF FF FF 00 35",
				"55 00 0A 07 01 EB A5 08 28 02 80 01 A2 B3 C4 00 03 FF FF FF FF FF 00 0B", "55 00 0A 00 0A B1 22 01 A2 B3 C4 00 00 BF 08 00 D8",
				"55 00 07 02 0A 0A 20 01 A2 B3 C4 30 F4 03 FF CC"), awaitFrame(mark, "55 00 07 02 0A 0A 20 01 A2 B3 C4 30 F4 03 FF CC"));

		// broadcast unticked and no destination typed: nothing is sent and the field is marked; then sent to the typed one
		click((JCheckBox) get(dialog, "broadcastBox"));
		JTextField destination = (JTextField) get(dialog, "destinationField");
		mark = received().size();
		click(send);
		assertEquals("0xFFFFFFFF", destination.getText());
		SwingUtilities.invokeAndWait(() -> destination.setText("0x0181B23C"));
		click(send);
		String addressed = "55 00 0B 02 0A F0 40 01 A2 B3 C4 01 81 B2 3C 30 84 03 FF CC";
		assertEquals(List.of(addressed), awaitFrame(mark, addressed));

		// a key typed in front of the number or a pasted number keeps the field's limits: A5-02-05 raw 0..255 in three
		// digits, D1-0A-01 0..4095 in four digits, A5-12-01 meter reading 0..16777215
		profile(dialog, "A5-02-05");
		assertEquals("25", insert(first(dialog, "rawValueFields"), "25", 0, "3"));
		assertEquals("0", insert(first(dialog, "rawValueFields"), "0", 1, "255"));
		profile(dialog, "D1-0A-01");
		assertEquals("300", insert(first(dialog, "scaledValueFields"), "300", 0, "5"));
		assertEquals("0", insert(first(dialog, "scaledValueFields"), "0", 1, "4095"));
		profile(dialog, "A5-12-01");
		assertEquals("1000000", insert(first(dialog, "scaledValueFields"), "1000000", 0, "9"));
		// a value below the minimum left in a field is sent as the minimum: A5-20-01 valve position 0..100
		profile(dialog, "A5-20-01");
		assertEquals("0", enter(dialog, "scaledValueFields", "-5", "rawValueFields"));
	}
}
