package com.lanveza.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio2.RadioPortListener;
import com.lanveza.tools.AppSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The program as the tests run it: the stick stand-in (stubs.StickStandIn behind socat, on a link of the tests' own) and
 * AirScan.main in front of it, whose licence check refuses the stand-in. Then, behind the licence, the stand-in's port reopened
 * for RadioPortListener as a licensed start leaves it open, and the frames that arrived read from the stand-in's log.
 */
public final class StandInProgram {

	private static final String LINK = "/dev/ttyUSB6";
	private static final File LOG = new File(System.getProperty("user.home"), "stick.log");
	private static Process standIn;

	/** The stand-in on LINK and AirScan.main in front of it; the program's licence check runs and refuses the stand-in. */
	public static void start() throws Exception {
		// as stubs/start-stick.sh starts it, with its frame log in a file of this test's own
		String classes = new File(stubs.StickStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		LOG.getParentFile().mkdirs();
		standIn = new ProcessBuilder("socat", "PTY,link=" + LINK + ",raw,echo=0", "EXEC:" + System.getProperty("java.home") + "/bin/java -cp " + classes + " stubs.StickStandIn")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(LOG).start();
		await(() -> new File(LINK).exists());
		File ini = new File(System.getProperty("user.home"), "airScan/settings.ini");
		ini.getParentFile().mkdirs();
		Files.writeString(ini.toPath(), "LANGUAGE=0\nCLOUD=false\n");
		// the program starts in app and reads its colour map and profile file there; the test runs one level up
		loadColorMap();
		AppSettings.loadSettings();
		AppSettings.getLanguageProperties().setProperty("Filenames.Files.Profiles", "app/includes/eep_profiles.xml");
		Class.forName(DeviceRegistry.class.getName());
		AirScan.main(new String[0]);
		assertFalse(connection().waitLicensed());
		assertEquals(0xFFA0B000L, AirScan.getStartId(), "the stand-in's base ID; a stick of other IDs answered the probe last");
		// the licence check read base ID, version and licence data of the stand-in
		assertTrue(received().containsAll(List.of("55 00 01 00 05 70 08 38", "55 00 01 00 05 70 03 09", "55 00 08 00 05 4A 13 00 00 00 7D 81 00 0E 84")));
	}

	/** The colour map of the start directory, put into the UI defaults as AirScan.main reads it from there. */
	public static void loadColorMap() throws Exception {
		for (String line : Files.readAllLines(Path.of("app/includes/color.map"))) {
			String[] rgb = line.substring(line.indexOf('=') + 1).split(",");
			UIManager.getDefaults().put(line.substring(0, line.indexOf('=')), new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
		}
	}

	/** Ends the stand-in started by start: socat, whose end closes the stand-in's input. */
	public static void stop() throws InterruptedException {
		if (standIn != null) {
			standIn.destroy();
			standIn.waitFor();
		}
	}

	/**
	 * After the refusal: the stand-in's port opened for RadioPortListener by its own openPort, as a licensed start leaves it
	 * open. Licence and listener stay as the check left them.
	 */
	public static void reopen() throws Exception {
		SerialPort port = SerialPort.getCommPort(LINK);
		Field field = RadioPortListener.class.getDeclaredField("port");
		field.setAccessible(true);
		if (field.get(connection()) != null) {
			((SerialPort) field.get(connection())).closePort();
		}
		field.set(connection(), port);
		Method open = RadioPortListener.class.getDeclaredMethod("openPort", SerialPort.class);
		open.setAccessible(true);
		assertTrue((Boolean) open.invoke(connection(), port));
	}

	public static RadioPortListener connection() throws Exception {
		return (RadioPortListener) field("connection");
	}

	public static Object field(String name) throws Exception {
		Field field = AirScan.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** The frames the stand-in received since start, as spaced hex, a bad one with the stand-in's note behind it. */
	public static List<String> received() throws Exception {
		return Files.readAllLines(LOG.toPath(), StandardCharsets.US_ASCII).stream()
				.filter(line -> line.startsWith("RX ")).map(line -> line.substring(3)).collect(Collectors.toList());
	}

	/** Waits up to 5 s until the stand-in received this frame after the first skip frames, and returns the frames received since. */
	public static List<String> awaitFrame(int skip, String frame) throws Exception {
		return awaitFrame(skip, frame, 1);
	}

	/** As awaitFrame, until the frame arrived this many times. */
	public static List<String> awaitFrame(int skip, String frame, int times) throws Exception {
		await(() -> {
			try {
				return received().subList(skip, received().size()).stream().filter(frame::equals).count() >= times;
			} catch (Exception e) {
				return false;
			}
		});
		List<String> frames = received();
		return frames.subList(skip, frames.size());
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	public static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Runs the action on the event thread and picks this file in the file chooser it opens. */
	public static void choosing(File file, Runnable action) throws Exception {
		Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class) : null;
				if (chooser != null) {
					timer.stop();
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(action);
		timer.stop();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return (T) component;
		}
		for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
