package com.lanveza.sensordb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.StandInProgram;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio2.RadioTelegram;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;
import com.lanveza.update.UpdateChecker;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 13 against this machine's PostgreSQL (stubs/postgres/start-postgres.sh): the cloud connect at start, the upload of
 * changed descriptions, the lookup of new sensors, the rows written on teach-in and rename, and the db button.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CloudDatabaseTest {

	@TempDir
	static Path home;
	// windows opened and messages answered while the program runs
	public static final List<String> opened = new CopyOnWriteArrayList<>();
	public static final List<String> answered = new CopyOnWriteArrayList<>();
	public static File chosen;
	private static final long UPLOADED = 0x0181C001L, CHANGED = 0x0181C002L, STORED = 0x0181C003L, UNKNOWN = 0x0181C004L, NEW = 0x0181C005L;

	/**
	 * Starts AirScan.main in the home that the test set as user.home before anything read it. No port matches COM, so the
	 * stick probe finds no stick and main waits at its "not found" message (left open, as closing it ends the program): the
	 * settings, the cloud connect, the main window and the sensor registry have run by then. The test goes on as main does
	 * after the probe: the update check with chip id 0 (no stick answered), then the ready state that shows the db button's icon.
	 */
	public static void startMain(String settings) throws Exception {
		Path home = Path.of(System.getProperty("user.home"));
		Files.createDirectories(home.resolve("airScan"));
		Files.writeString(home.resolve("airScan/settings.ini"), settings + "\nLANGUAGE=0\nCOM=no-such-port\n");
		// the colour map and the profile file lie in the start directory app
		StandInProgram.loadColorMap();
		AppSettings.getLanguageProperties().setProperty("Filenames.Files.Profiles", "app/includes/eep_profiles.xml");
		// DeviceRegistry keeps these properties; main loads the language anew
		Class.forName(DeviceRegistry.class.getName());
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
				opened.add(((Dialog) e.getSource()).getTitle());
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		// answers every message but the stick's with OK / Yes, and saves to the file chosen
		new javax.swing.Timer(50, e -> {
			String usb = AirScan.getProperties() == null ? null : AirScan.getProperties().getProperty("CommListener.USBNotFound.text");
			for (Window w : Window.getWindows()) {
				Object shown = w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0 ? ((JDialog) w).getContentPane().getComponent(0) : null;
				if (shown instanceof JOptionPane && !((JOptionPane) shown).getMessage().equals(usb) && ((JOptionPane) shown).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					answered.add(((JOptionPane) shown).getMessage().toString());
					((JOptionPane) shown).setValue(JOptionPane.YES_OPTION);
				}
				else if (shown instanceof JFileChooser) {
					JFileChooser chooser = (JFileChooser) shown;
					opened.add(chooser.getSelectedFile().getName());
					chooser.setSelectedFile(chosen);
					chooser.approveSelection();
				}
			}
		}).start();
		Thread main = new Thread(() -> AirScan.main(new String[0]));
		main.setDaemon(true);
		main.start();
		await(() -> AirScan.getProperties() != null && opened.contains(AirScan.getProperties().getProperty("CommListener.USBNotFound.title")));
		if (UpdateChecker.connectDb()) {
			UpdateChecker.checkUpdate(0);
		}
		set(AirScan.class, "uiReady", true);
		AirScan.setCloudConnected(AirScan.isCloudConnected());
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	public static void set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A loopback URL where no server listens: the port is taken and given back. */
	public static String noServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "jdbc:postgresql://localhost:" + socket.getLocalPort() + "/";
		}
	}

	/** Runs SQL on the given database of the local server, as the program's login; a query's rows come back joined. */
	public static String sql(String database, String statement, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + (database.equals("updates") ? "updates-db" : "sensordb") + ".example:5432/" + database, AppSettings.hiddenTextOne, AppSettings.hiddenTextTwo);
				PreparedStatement s = c.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 1, values[i]);
			}
			if (!s.execute()) {
				return null;
			}
			StringBuilder rows = new StringBuilder();
			ResultSet r = s.getResultSet();
			while (r.next()) {
				for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
					rows.append(i > 1 ? "," : "").append(r.getString(i));
				}
				rows.append(";");
			}
			return rows.toString();
		}
	}

	private static String row(long id) throws Exception {
		return sql("airprobedb", "select * from sensor_info where enocean_id = ?", id);
	}

	/** A 4BS telegram from the sensor, handed on as RadioPortListener hands on what it receives behind the licence. */
	private static String receive(long id, String data) {
		byte[] sender = Tools.hexToBytes(String.format("%08X", id));
		new SensorMessage(new RadioTelegram(System.currentTimeMillis(), 10, 1, 0, 1, 0xA5, 4, 7, 0, Tools.hexToBytes(data),
				Tools.hexToBytes("01FFFFFFFF2D00"), sender, Tools.hexToBytes("FFFFFFFF"), 0xEB, 0xE9, 0x2D, 0x00));
		return DeviceRegistry.getRecord(id).getEepType();
	}

	private static void pressDb() throws Exception {
		Field f = AirScan.class.getDeclaredField("dbButton");
		f.setAccessible(true);
		SwingUtilities.invokeAndWait(((JButton) f.get(null))::doClick);
	}

	private static boolean dbEnabled() throws Exception {
		Field f = AirScan.class.getDeclaredField("dbButton");
		f.setAccessible(true);
		return ((JButton) f.get(null)).isEnabled();
	}

	private static String savedCloud() throws Exception {
		Properties saved = new Properties();
		saved.load(Files.newInputStream(home.resolve("airScan/settings.ini")));
		return saved.getProperty("CLOUD");
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", home.toString());
		sql("airprobedb", "delete from sensor_info where enocean_id between ? and ?", UPLOADED, NEW);
		sql("airprobedb", "insert into sensor_info values (?, 'A5-02-05', 'Stored', 'Stored in the cloud')", STORED);
		// descriptions kept by an earlier version in the binary form, one of them not yet uploaded
		Files.createDirectories(home.resolve("airScan"));
		Vector<SensorInfo> kept = new Vector<>(List.of(new SensorInfo(UPLOADED, "F6-02-01", "Door", "", true, false),
				new SensorInfo(CHANGED, "A5-02-05", "Kitchen", "Kitchen wall", false, false)));
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(home.resolve("airScan/SensorInfo.bin")))) {
			out.writeObject(kept);
		}
		startMain("CLOUD=true");
	}

	@AfterAll
	static void stop() throws Exception {
		sql("airprobedb", "delete from sensor_info where enocean_id between ? and ?", UPLOADED, NEW);
	}

	@Test
	@Order(1)
	void startConnectsAndUploadsChangedDescriptions() throws Exception {
		assertTrue(AirScan.isCloudConnected());
		await(() -> ("25280514,A5-02-05,Kitchen,Kitchen wall;").equals(row(CHANGED)));
		assertEquals("", row(UPLOADED));
		assertTrue(opened.contains(AirScan.getProperties().getProperty("SensorInfo.Uploader.Title")));
	}

	@Test
	@Order(2)
	void newSensorIsLookedUpOnceAndTakesItsStoredProfile() throws Exception {
		assertEquals("A5-02-05", receive(STORED, "00005508"));
		// the cloud changes, but the id is not asked for again
		sql("airprobedb", "update sensor_info set profile = 'A5-02-06' where enocean_id = ?", STORED);
		DeviceRegistry.resetRecordsAndTelegrams();
		assertEquals("A5-02-05", receive(STORED, "00005508"));
		// an id the cloud does not know keeps the telegram's own profile
		assertEquals("4BS", receive(NEW, "00005508"));
		assertEquals("", row(NEW));
	}

	@Test
	@Order(3)
	void teachInAndRenameWriteTheirRows() throws Exception {
		DeviceRegistry.resetRecordsAndTelegrams();
		// teach-in A5-02-05: an unknown sensor is added, a stored one of another profile is updated
		receive(UNKNOWN, "08280B80");
		assertEquals("25280516,A5-02-05,null,null;", row(UNKNOWN));
		sql("airprobedb", "update sensor_info set profile = 'A5-02-06' where enocean_id = ?", STORED);
		receive(STORED, "08280B80");
		assertEquals("25280515,A5-02-05,Stored,Stored in the cloud;", row(STORED));
		// renamed as the sensor list's "rename" does after its dialog
		DeviceRegistry.updateDeviceInfo(UNKNOWN, "A5-02-05", "Hall", "Hall door");
		assertEquals("25280516,A5-02-05,Hall,Hall door;", row(UNKNOWN));
		for (SensorInfo device : DeviceRegistry.getDevices()) {
			if (device.getId() == UNKNOWN) {
				assertTrue(device.isUploaded());
			}
		}
	}

	@Test
	@Order(4)
	void dbButtonDisconnectsAndConnects() throws Exception {
		Properties text = AirScan.getProperties();
		answered.clear();
		pressDb();
		assertFalse(AirScan.isCloudConnected());
		assertEquals("false", savedCloud());
		assertEquals(null, SensorDatabase.findSensorInfo(STORED));
		pressDb();
		assertTrue(AirScan.isCloudConnected());
		assertEquals("true", savedCloud());
		assertEquals("Stored", SensorDatabase.findSensorInfo(STORED).getShortDescription());
		assertEquals(List.of(text.getProperty("MainClass.cloud.endConnection.text"), text.getProperty("MainClass.cloud.startConnection.text")), answered);
	}

	@Test
	@Order(5)
	void failedConnectShowsErrorAndButtonReturnsAfterTenSeconds() throws Exception {
		pressDb();
		set(SensorDatabase.class, "database", new DbConnection(noServer(), "airprobedb", AppSettings.hiddenTextOne, AppSettings.hiddenTextTwo));
		answered.clear();
		pressDb();
		assertEquals(List.of(AirScan.getProperties().getProperty("MainClass.cloud.startConnection.text"), AirScan.getProperties().getProperty("MainClass.cloud.Error.text")), answered);
		assertFalse(AirScan.isCloudConnected());
		assertFalse(dbEnabled());
		Thread.sleep(9000);
		assertFalse(dbEnabled());
		await(() -> dbEnabled());
		// saved as on, so the next start tries again
		assertEquals("true", savedCloud());
	}
}
