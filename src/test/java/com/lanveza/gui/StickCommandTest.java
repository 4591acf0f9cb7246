package com.lanveza.gui;

import static com.lanveza.gui.StandInProgram.awaitFrame;
import static com.lanveza.gui.StandInProgram.click;
import static com.lanveza.gui.StandInProgram.connection;
import static com.lanveza.gui.StandInProgram.field;
import static com.lanveza.gui.StandInProgram.received;
import static com.lanveza.gui.StandInProgram.reopen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanveza.radio2.RadioPortListener;

import java.util.List;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 11: connect and disconnect, LED on and off, repeater level 1, level 2 and off, as the main window's toggles send them
 * to the stick stand-in, behind the licence (StandInProgram).
 */
class StickCommandTest {

	@BeforeAll
	static void startProgram() throws Exception {
		StandInProgram.start();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		StandInProgram.stop();
	}

	@Test
	void connectProbesAgainAndDisconnectDrops() throws Exception {
		JToggleButton connect = (JToggleButton) field("connectToggle");
		RadioPortListener first = connection();
		int mark = received().size();
		// connect: the old listener is dropped and a new one probes the sticks; the licence check refuses the stand-in again
		click(connect);
		assertNotSame(first, connection());
		assertFalse(connection().waitLicensed());
		assertEquals(List.of("55 00 01 00 05 70 08 38", "55 00 01 00 05 70 03 09", "55 00 08 00 05 4A 13 00 00 00 7D 81 00 0E 84"),
				awaitFrame(mark, "55 00 08 00 05 4A 13 00 00 00 7D 81 00 0E 84"));
		// disconnect
		click(connect);
		assertNull(connection());
		click(connect);
		reopen();
	}

	@Test
	void ledAndRepeaterFrames() throws Exception {
		reopen();
		JToggleButton led = (JToggleButton) field("subtelegramToggle");
		JToggleButton level1 = (JToggleButton) field("repeater1Toggle");
		JToggleButton level2 = (JToggleButton) field("repeater2Toggle");
		int mark = received().size();
		click(led);
		awaitFrame(mark, "55 00 02 00 05 CD 10 01 50");
		click(led);
		awaitFrame(mark, "55 00 02 00 05 CD 10 00 57");
		click(level1);
		awaitFrame(mark, "55 00 03 00 05 A6 09 01 01 28");
		// level 2 takes over from level 1
		click(level2);
		assertFalse(level1.isSelected());
		awaitFrame(mark, "55 00 03 00 05 A6 09 01 02 21");
		click(level2);
		assertEquals(List.of("55 00 02 00 05 CD 10 01 50", "55 00 02 00 05 CD 10 00 57", "55 00 03 00 05 A6 09 01 01 28",
				"55 00 03 00 05 A6 09 01 02 21", "55 00 03 00 05 A6 09 00 00 3A"), awaitFrame(mark, "55 00 03 00 05 A6 09 00 00 3A"));
	}
}
