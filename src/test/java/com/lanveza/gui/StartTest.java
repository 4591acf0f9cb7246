/*
 * Starts the program once for the class through StandInProgram.start, whose own assertions already
 * require the licence check to refuse the stick. The tests then read the main frame's static
 * fields and the connection's parsed IDs to check what the window shows and what the probe answers
 * yielded. StandInProgram.stop ends the socat process afterwards.
 */
package com.lanveza.gui;

import static com.lanveza.gui.StandInProgram.connection;
import static com.lanveza.gui.StandInProgram.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.radio2.RadioPortListener;

import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: AirScan.main in front of the stick stand-in, which answers its probes as a stick that is not licensed. */
class StartTest {

	@BeforeAll
	static void startProgram() throws Exception {
		StandInProgram.start();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		StandInProgram.stop();
	}

	@Test
	void windowShowsTheFoundStickWithItsControlsHidden() throws Exception {
		String info = ((JTextPane) field("infoTextPane")).getText();
		// The USBFound text must be directly followed by the port's description as checked here,
		// so changing how that message is built breaks this assertion.
		assertTrue(info.contains(AirScan.getProperties().getProperty("CommListener.USBFound") + "PTY Device"), info);
		assertFalse(info.contains(AirScan.getProperties().getProperty("CommListener.USBNotFound")), info);
		// the licence is refused: the search background stays and every control stays hidden
		assertSame(AirScan.getMainPanel(), ((JComponent) field("searchBackground")).getParent());
		for (String control : new String[] {"listenToggle", "logToggle", "sensorListPane", "sendToggle", "languageCombo", "connectToggle"}) {
			assertFalse(((JComponent) field(control)).isVisible(), control);
		}
		assertTrue((Boolean) field("uiReady"));
	}

	@Test
	void probeAnswersAreParsedIntoTheStandInsIds() throws Exception {
		assertEquals(0xFFA0B000L, connection().getBaseId());
		// The same base ID as bytes, most significant first: 0xFFA0B000 splits into FF A0 B0 00.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xA0, (byte) 0xB0, 0}, connection().getBaseIdBytes());
		assertEquals(0x01A2B3C4L, connection().getChipId());
		Field appString = RadioPortListener.class.getDeclaredField("appString");
		appString.setAccessible(true);
		assertEquals("STANDIN", appString.get(connection()));
		// Index 0 of the ID list holds the chip ID, and index 1 onward holds the base IDs counted
		// up from the base ID, so index 128 is 0xFFA0B000 + 127 = 0xFFA0B07F.
		assertEquals("0x01A2B3C4", AirScan.getIdList()[0]);
		assertEquals("0xFFA0B000", AirScan.getIdList()[1]);
		// the last of the stick's 128 base IDs, which getIdBytes(128) sends from
		assertEquals("0xFFA0B07F", AirScan.getIdList()[128]);
	}
}
