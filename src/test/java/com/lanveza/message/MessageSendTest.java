package com.lanveza.message;

import static com.lanveza.gui.StandInProgram.awaitFrame;
import static com.lanveza.gui.StandInProgram.choosing;
import static com.lanveza.gui.StandInProgram.click;
import static com.lanveza.gui.StandInProgram.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.gui.StandInProgram;
import com.lanveza.tools.Tools;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 7: raw telegrams composed in MessageSendDialog, sent by its scan thread through AirScan.sendBytes and RadioPortListener
 * to the stick stand-in, and the message list saved and loaded. The program's licence check refuses the stand-in first; the
 * test then reopens the stand-in's port for RadioPortListener (StandInProgram.reopen).
 */
class MessageSendTest {

	private static final String PRESS = "55 00 07 07 01 7A F6 30 FF A0 B0 00 00 03 FF FF FF FF FF 00 8A";
	private static final String TEMPERATURE = "55 00 0A 07 01 EB A5 00 00 55 08 FF A0 B0 00 00 03 01 81 B2 3C FF 00 49";

	@BeforeAll
	static void start() throws Exception {
		StandInProgram.start();
		StandInProgram.reopen();
	}

	@AfterAll
	static void stop() throws Exception {
		StandInProgram.stop();
	}

	private static Object get(Object dialog, String name) throws Exception {
		Field field = MessageSendDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	/** Fills the dialog's fields for one message and adds it, as typing and the add button do. */
	private static void add(MessageSendDialog dialog, String type, String payload, String destination, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JComboBox<?>) get(dialog, "typeCombo")).setSelectedItem(type);
				((JComboBox<?>) get(dialog, "idCombo")).setSelectedIndex(1);
				type((JTextField) get(dialog, "payloadField"), payload);
				type((JTextField) get(dialog, "destinationField"), destination);
				((JTextField) get(dialog, "nameField")).setText(name);
				((JButton) get(dialog, "addButton")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Types the text key by key: the hex fields take digits and letters one insert at a time. */
	private static void type(JTextField field, String text) throws Exception {
		field.setText("");
		for (char key : text.toCharArray()) {
			field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(key), null);
		}
	}

	private static List<String> frames() {
		return MessageSendDialog.getMessages().stream().map(t -> t.frame == null ? t.name : Tools.bytesToHex(t.frame)).collect(Collectors.toList());
	}

	@Test
	void composedListIsSentRepeatedStoppedSavedAndLoaded() throws Exception {
		click((JToggleButton) StandInProgram.field("sendToggle"));
		MessageSendDialog dialog = (MessageSendDialog) StandInProgram.field("sendWindow");
		// RPS 0x30 and 4BS 00 00 55 08 (status 00, 3 subtelegrams) from the base ID, then a 50 ms delay and a jump back
		add(dialog, "RPS", "30", "", "press");
		add(dialog, "4BS", "5508", "181B23C", "temperature");
		add(dialog, "Delay", "50", "", "wait");
		add(dialog, "Goto", "", "", "again");
		List<String> composed = List.of(PRESS.replace(" ", ""), TEMPERATURE.replace(" ", ""), "wait", "again");
		assertEquals(composed, frames());

		JButton play = (JButton) get(dialog, "playButton");
		JButton add = (JButton) get(dialog, "addButton");
		int mark = received().size();
		click(play);
		assertFalse(add.isEnabled());
		// the jump repeats the list until play is pressed again
		List<String> sent = awaitFrame(mark, PRESS, 3);
		click(play);
		assertTrue(add.isEnabled());
		assertEquals(List.of(PRESS, TEMPERATURE, PRESS, TEMPERATURE, PRESS), sent.subList(0, 5));

		File file = new File(System.getProperty("user.home"), "list");
		choosing(file, ((JButton) get(dialog, "saveButton"))::doClick);
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "deleteall")));
		assertEquals(List.of(), frames());
		choosing(new File(file.getPath() + ".messages"), ((JButton) get(dialog, "loadButton"))::doClick);
		assertEquals(composed, frames());
		assertEquals("press", MessageSendDialog.getMessages().get(3).gotoLabel);
	}
}
