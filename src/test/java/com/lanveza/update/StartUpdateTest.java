/*
 * Runs the program's start through CloudDatabaseTest.startMain against the local update database,
 * with the settings turned off for the cloud. The test then drives the update dialog that the
 * start check opens. It reuses the static lists and the dialog-answering timer that startMain sets
 * up: "answered" holds each message confirmed, "opened" holds dialog titles and the name proposed
 * by the file chooser, and "chosen" is where the chooser saves. The tests run in order, and the
 * second test changes the rows that the first one relied on.
 */
package com.lanveza.update;

import static com.lanveza.sensordb.CloudDatabaseTest.answered;
import static com.lanveza.sensordb.CloudDatabaseTest.await;
import static com.lanveza.sensordb.CloudDatabaseTest.opened;
import static com.lanveza.sensordb.CloudDatabaseTest.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.gui.AirScan;
import com.lanveza.sensordb.CloudDatabaseTest;
import com.lanveza.tools.AppSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Job 14 against this machine's PostgreSQL: the update check at start, the update dialog and the download. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartUpdateTest {

	@TempDir
	static Path home;
	/**
	 * These bytes are served as the release and must come back unchanged from the download.
	 */
	private static final byte[] RELEASE = "release 5.04.00".getBytes();

	/**
	 * Empties all four update tables, so rows from an earlier run cannot show up in a changelog.
	 */
	private static void clear() throws Exception {
		for (String table : new String[] {"as_update", "as_update_radio", "as_changelog_final", "as_changelog_beta"}) {
			sql("updates", "delete from " + table);
		}
	}

	private static UpdateDialog shown() {
		return (UpdateDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof UpdateDialog && w.isShowing()).findFirst().orElse(null);
	}

	/**
	 * Searches depth first. The text filter casts to JButton, so any lookup of another type must
	 * pass null as the text.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T find(Container parent, Class<T> type, String text) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
				return (T) c;
			}
			T inner = c instanceof Container ? find((Container) c, type, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@BeforeAll
	static void start() throws Exception {
		// This must run before startMain, which reads the settings under user.home.
		System.setProperty("user.home", home.toString());
		Files.write(home.resolve("release.tar.gz"), RELEASE);
		// The timer in startMain approves every file chooser with this file, so the download lands
		// here.
		CloudDatabaseTest.chosen = home.resolve("download.tar.gz").toFile();
		clear();
		// The final path is a file: URI on the release written above. The beta path leads nowhere.
		sql("updates", "insert into as_update values (50400, ?, 50500, 'file:/no/beta')", home.resolve("release.tar.gz").toUri().toString());
		sql("updates", "insert into as_changelog_final values (50300, 'Old entry'), (50400, 'New scan view'), (50401, 'Faster upload')");
		sql("updates", "insert into as_changelog_beta values (50300, 'Old beta'), (50500, 'Beta only')");
		CloudDatabaseTest.startMain("CLOUD=false");
	}

	@AfterAll
	static void stop() throws Exception {
		clear();
	}

	@Test
	@Order(1)
	void newerVersionShowsChangelogAndUpdateDownloads() throws Exception {
		Properties text = AirScan.getProperties();
		UpdateDialog dialog = shown();
		assertEquals(text.getProperty("Update.titleUpdateFound"), dialog.getTitle());
		// For chip id 0, only the final changelog entries 50400 and 50401 appear. The 50300 entry
		// and every beta entry are left out.
		assertEquals("New scan view\nFaster upload\n", find(dialog, JTextArea.class, null).getText());
		SwingUtilities.invokeAndWait(find(dialog, JButton.class, text.getProperty("Update.btnUpdate"))::doClick);
		await(() -> answered.contains(text.getProperty("CheckForUpdate.Done")));
		assertArrayEquals(RELEASE, Files.readAllBytes(CloudDatabaseTest.chosen.toPath()));
		// "opened" also holds the name the chooser proposed before the timer replaced it.
		assertTrue(opened.contains("airScan_Linux.tar.gz"));
		assertTrue(opened.contains(text.getProperty("CheckForUpdate.Downloading")));
		assertFalse(dialog.isShowing());
		// a download that fails is not reported as done
		answered.clear();
		// Each new check connects first, the same way startMain does. A path that does not exist
		// makes the download fail.
		sql("updates", "update as_update set final_path = 'file:/no/release.tar.gz'");
		assertTrue(UpdateChecker.connectDb());
		UpdateChecker.checkUpdate(0);
		SwingUtilities.invokeAndWait(find(shown(), JButton.class, text.getProperty("Update.btnUpdate"))::doClick);
		// Gives the failing download time to end before checking that no "done" message was
		// confirmed.
		Thread.sleep(2000);
		assertFalse(answered.contains(text.getProperty("CheckForUpdate.Done")));
	}

	@Test
	@Order(2)
	void noDialogWithoutNewerVersionOrServerAndBetaOnlyForListedSticks() throws Exception {
		// The final version drops to 50300, and chip 4711 is not yet listed in as_update_radio, so
		// no dialog opens.
		sql("updates", "update as_update set final_version = 50300");
		assertTrue(UpdateChecker.connectDb());
		UpdateChecker.checkUpdate(4711);
		assertEquals(null, shown());
		sql("updates", "insert into as_update_radio values (4711)");
		assertTrue(UpdateChecker.connectDb());
		UpdateChecker.checkUpdate(4711);
		// Once the chip is listed, only the beta entries above 50300 are shown.
		assertEquals("Beta only\n", find(shown(), JTextArea.class, null).getText());
		shown().dispose();
		// Pointing the private db field at a port where nothing listens makes connectDb report
		// false.
		CloudDatabaseTest.set(UpdateChecker.class, "db", new DbConnection(CloudDatabaseTest.noServer(), "updates", AppSettings.hiddenTextOne, AppSettings.hiddenTextTwo));
		assertFalse(UpdateChecker.connectDb());
	}
}
