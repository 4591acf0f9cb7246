package com.lanveza.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.tools.AppSettings;
import com.lanveza.tools.SensorIcons;

import java.awt.Dialog;
import java.awt.Window;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: the flag combo of the main window switches between the four language files. */
class LanguageTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void startDirectory() throws Exception {
		// a home of its own, set before AppSettings reads it
		System.setProperty("user.home", home.toString());
		// the program starts in app: its ./languages and colour map are read from there
		for (String name : new String[] { "englishUrl", "germanUrl", "frenchUrl", "spanishUrl" }) {
			Field url = AppSettings.class.getDeclaredField(name);
			url.setAccessible(true);
			url.set(null, ((String) url.get(null)).replace("file:./", Path.of("app").toUri().toString()));
		}
		StandInProgram.loadColorMap();
	}

	@Test
	void flagComboSwitchesTextsAndStoredLanguage() throws Exception {
		Path settings = home.resolve("airScan/settings.ini");

		// first start: English now, LANGUAGE=1 stored for the next one
		AppSettings.loadSettings();
		assertEquals("en", AppSettings.getLanguageProperties().getProperty("Language"));
		assertEquals("1", stored(settings).getProperty("LANGUAGE"));

		// second start, AirScan.main: no port matches COM, so the probe finds no stick and main waits at its "not found"
		// message (left open: closing it ends the program). The flag combo is built and listened to before the probe; it is
		// shown only to a licensed stick, and the test selects its flags as the user would then.
		Files.writeString(settings, "COM=no-such-port\n", StandardOpenOption.APPEND);
		Thread main = new Thread(() -> AirScan.main(new String[0]));
		main.setDaemon(true);
		main.start();
		for (int i = 0; i < 300 && !notFoundShown("Funkstick nicht gefunden"); i++) {
			Thread.sleep(50);
		}
		assertTrue(notFoundShown("Funkstick nicht gefunden"));
		JComboBox<?> flags = (JComboBox<?>) field("languageCombo");
		JToggleButton listen = (JToggleButton) field("listenToggle");
		JToggleButton details = (JToggleButton) field("detailsToggle");
		assertEquals(1, flags.getSelectedIndex());
		assertEquals("Empfangen", listen.getText());

		String[][] expected = { { "0", "Listen", "Receive telegrams", "Show the telegram details" },
				{ "2", "\u00C9couter", "Recevoir des t\u00E9l\u00E9grammes", "Afficher les d\u00E9tails des t\u00E9l\u00E9grammes" },
				{ "1", "Empfangen", "Telegramme empfangen", "Die Telegrammdetails anzeigen" },
				{ "3", "Escuchar", "Recibir telegramas", "Mostrar los detalles de los telegramas" } };
		for (String[] language : expected) {
			SwingUtilities.invokeAndWait(() -> flags.setSelectedIndex(Integer.parseInt(language[0])));
			System.out.println("LANGUAGE=" + language[0] + ": " + listen.getText() + " / " + listen.getToolTipText() + " / " + details.getText() + " / "
					+ details.getToolTipText());
			assertEquals(language[1], listen.getText());
			assertEquals(language[2], listen.getToolTipText());
			assertEquals(language[3], details.getToolTipText());
			assertEquals(language[0], stored(settings).getProperty("LANGUAGE"));
		}

		// the next start loads the last language chosen
		AppSettings.loadSettings();
		assertEquals("es", AppSettings.getLanguageProperties().getProperty("Language"));
	}

	@Test
	void missingLanguageJarFallsBackToBundledEnglish() throws Exception {
		Field url = AppSettings.class.getDeclaredField("frenchUrl");
		url.setAccessible(true);
		Object shipped = url.get(null);
		url.set(null, "jar:" + home.resolve("french.jar").toUri() + "!/");
		try {
			AppSettings.loadLanguage(2);
			assertEquals("en", AppSettings.getLanguageProperties().getProperty("Language"));
		}
		finally {
			url.set(null, shipped);
		}
	}

	@Test
	void flagComboOf2004HasAnIconForEachLanguage() {
		// AirScan.main renders the combo of getFlagIndices with the icons of getFlagIcons; OEM 2004 offers English and German
		JList<Integer> list = new JList<>(SensorIcons.getFlagIndices(2004));
		IconCellRenderer renderer = new IconCellRenderer(SensorIcons.getFlagIcons(2004));
		renderer.getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
		assertEquals(SensorIcons.getIcon("flag_de.png"), ((ImageIcon) renderer.getIcon()).getImage());
	}

	private static Properties stored(Path settings) throws Exception {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(settings.toFile())) {
			properties.load(reader);
		}
		return properties;
	}

	private static boolean notFoundShown(String title) {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()));
	}

	private static Object field(String name) throws Exception {
		Field f = AirScan.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
