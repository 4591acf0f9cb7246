package com.lanveza.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio2.RadioPortListener;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.DeviceConfig;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.Tools;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/** Job 12: the report dialog, export now, test mail and FTP, and the ReportJob that Quartz runs; SMTP and FTP on loopback. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportTest {

	@TempDir
	static Path dir;
	private static GreenMail mail;
	private static FtpServer ftp;
	private static int ftpPort;
	private static Properties text;

	@BeforeAll
	static void start() throws Exception {
		// a certificate for localhost, against which jakarta.mail checks the SMTPS server
		Path keys = dir.resolve("localhost.p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
		System.setProperty("greenmail.tls.keystore.file", keys.toString());
		System.setProperty("greenmail.tls.keystore.password", "secret");
		System.setProperty("greenmail.tls.key.password", "secret");
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStore.getInstance(keys.toFile(), "secret".toCharArray()));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(ssl);
		mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP), new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTPS)});
		mail.setUser("lead@localhost", "report", "secret");
		mail.start();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("report");
		user.setPassword("secret");
		user.setHomeDirectory(dir.toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		ftpPort = ((DefaultFtpServer) ftp).getListener("default").getPort();
		Files.createDirectories(dir.resolve("reports"));

		// AirScan.main in front of the stick stand-in, whose licence it refuses; the reports then run as after a licensed start
		StandInProgram.start();
		text = AppSettings.getLanguageProperties();
		// the program keeps the report settings in its start directory; here they go to the temporary directory
		text.setProperty("Filenames.Files.ReportAccount", dir.resolve("report.xml").toString());
	}

	@AfterAll
	static void stop() throws Exception {
		StdSchedulerFactory.getDefaultScheduler().shutdown();
		StandInProgram.stop();
		mail.stop();
		ftp.stop();
		// exportData writes into the working directory
		for (File f : new File(".").listFiles((d, n) -> n.matches("\\d+-\\d+-\\d+_\\d+-\\d+\\.(csv|xlsx|xml)"))) {
			f.delete();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T part(ReportDialog dialog, String name) throws Exception {
		Field f = ReportDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	private static void fill(ReportDialog dialog, String... nameValue) throws Exception {
		for (int i = 0; i < nameValue.length; i += 2) {
			Object c = part(dialog, nameValue[i]);
			if (c instanceof JTextComponent) ((JTextComponent) c).setText(nameValue[i + 1]);
			else if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(nameValue[i + 1]);
			else ((AbstractButton) c).setSelected(Boolean.parseBoolean(nameValue[i + 1]));
		}
	}

	/** Runs a button command of the dialog on the event thread, presses OK on the message it shows and returns that message. */
	private static String press(ReportDialog dialog, String command) throws Exception {
		String[] shown = new String[1];
		javax.swing.Timer answer = new javax.swing.Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					shown[0] = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
					w.dispose();
				}
			}
		});
		answer.start();
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, command)));
		answer.stop();
		return shown[0];
	}

	/** The report button of the main window opens the dialog, or brings back the one showing. */
	private static ReportDialog open() throws Exception {
		SwingUtilities.invokeAndWait(((JButton) StandInProgram.field("reportButton"))::doClick);
		return (ReportDialog) StandInProgram.field("reportWindow");
	}

	/** Waits up to ten seconds for the info pane to end with these lines. */
	private static void assertInfoEnds(String... lines) throws Exception {
		String end = String.join("\n", lines) + "\n";
		for (int i = 0; i < 100 && !info().endsWith(end); i++) Thread.sleep(100);
		assertTrue(info().endsWith(end), info());
	}

	private static String info() throws Exception {
		JTextPane pane = (JTextPane) StandInProgram.field("infoTextPane");
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private static Scheduler scheduler() throws Exception {
		return StdSchedulerFactory.getDefaultScheduler();
	}

	/** A 4BS telegram of sensor 0181B23C, handed to RadioPortListener.serialEvent as the port delivers it after a licensed start. */
	private static void receive() throws Exception {
		Field input = RadioPortListener.class.getDeclaredField("input");
		input.setAccessible(true);
		input.set(StandInProgram.connection(), new ByteArrayInputStream(Tools.hexToBytes("55000A0701EBA5000055080181B23C0001FFFFFFFF2D00E9")));
		StandInProgram.connection().serialEvent(null);
	}

	@Test
	@Order(1) // first, while the scheduler has never been started
	void dialogSavesLoadsAndSchedules() throws Exception {
		ReportDialog dialog = open();
		// saved with no channel on: nothing scheduled, the schedulers are shut down
		fill(dialog, "emailCheckBox", "false", "ftpCheckBox", "false", "mailPortField", "25");
		assertEquals(text.getProperty("ReportDialog.MessageSaved"), press(dialog, "save"));

		fill(dialog, "emailCheckBox", "true", "mailHostField", "localhost", "mailUserField", "report", "mailPasswordField", "secret",
				"mailSenderField", "airscan@localhost", "mailRecipientField", "lead@localhost", "mailPortField", "x25",
				"twiceRadioButton", "true", "twiceFirstComboBox", "06:00", "twiceSecondComboBox", "18:00", "csvRadioButton", "true",
				"ftpServerField", "localhost:2121", "ftpDirectoryField", "reports");
		assertEquals(text.getProperty("ReportDialog.invalidPort"), press(dialog, "save"));
		fill(dialog, "mailPortField", "2525");
		assertEquals(text.getProperty("ReportDialog.MessageSaved") + text.getProperty("ReportDialog.MessageActivated"), press(dialog, "save"));
		// turned on after a save without channels, the twice-a-day jobs are scheduled on a fresh scheduler
		assertEquals("0 0 6 ? * *", ((CronTrigger) scheduler().getTrigger(TriggerKey.triggerKey("Twice1", "airScan"))).getCronExpression());
		assertEquals("0 0 18 ? * *", ((CronTrigger) scheduler().getTrigger(TriggerKey.triggerKey("Twice2", "airScan"))).getCronExpression());

		// loaded back from the file by the dialog opened next
		assertEquals(2525, SensorFiles.loadReport().getMailPort());
		press(dialog, "close");
		ReportDialog loaded = open();
		assertTrue(((AbstractButton) part(loaded, "twiceRadioButton")).isSelected());
		assertTrue(((AbstractButton) part(loaded, "csvRadioButton")).isSelected());
		assertEquals("18:00", ((JComboBox<?>) part(loaded, "twiceSecondComboBox")).getSelectedItem());
		assertEquals("2525", ((JTextComponent) part(loaded, "mailPortField")).getText());
		assertEquals("lead@localhost", ((JTextComponent) part(loaded, "mailRecipientField")).getText());
		assertEquals("localhost:2121", ((JTextComponent) part(loaded, "ftpServerField")).getText());

		fill(loaded, "hourlyRadioButton", "true");
		press(loaded, "save");
		assertEquals(3600000L, ((SimpleTrigger) scheduler().getTrigger(TriggerKey.triggerKey("Hourly", "airScan"))).getRepeatInterval());
		fill(loaded, "onceRadioButton", "true", "onceTimeComboBox", "09:00");
		press(loaded, "save");
		assertEquals("0 0 9 ? * *", ((CronTrigger) scheduler().getTrigger(TriggerKey.triggerKey("Once", "airScan"))).getCronExpression());
		assertNull(scheduler().getTrigger(TriggerKey.triggerKey("Hourly", "airScan")));
		press(loaded, "close");
	}

	@Test
	void exportNowWritesTheTelegramsSinceTheLastReport() throws Exception {
		receive();
		List<String> csv = Files.readAllLines(Path.of(SensorFiles.exportData(0)));
		assertTrue(csv.get(csv.size() - 1).contains("0181B23C"), csv.toString());
		Thread.sleep(5);
		receive();
		// the next report holds only the telegram received after the last one
		try (XSSFWorkbook book = new XSSFWorkbook(new File(SensorFiles.exportData(1)))) {
			assertEquals(1, book.getSheetAt(0).getPhysicalNumberOfRows());
		}
		Thread.sleep(5);
		receive();
		String xml = Files.readString(Path.of(SensorFiles.exportData(2)));
		assertEquals(1, xml.split("<Telegram>").length - 1, xml);
	}

	@Test
	void testMailArrivesWithTheExportWithAndWithoutSsl() throws Exception {
		ReportDialog dialog = open();
		fill(dialog, "mailHostField", "localhost", "mailUserField", "report", "mailPasswordField", "secret", "mailSenderField", "airscan@localhost",
				"mailRecipientField", "lead@localhost", "mailSubjectField", "Test report", "xmlRadioButton", "true");
		int before = mail.getReceivedMessages().length;
		for (boolean ssl : new boolean[] {false, true}) {
			receive();
			fill(dialog, "sslCheckBox", "" + ssl, "mailPortField", "" + (ssl ? mail.getSmtps() : mail.getSmtp()).getPort());
			press(dialog, "test");
		}
		assertTrue(mail.waitForIncomingEmail(5000, before + 2), info());
		for (MimeMessage m : Arrays.copyOfRange(mail.getReceivedMessages(), before, before + 2)) {
			Multipart parts = (Multipart) m.getContent();
			assertEquals("Test report", m.getSubject());
			assertTrue(parts.getBodyPart(2).getFileName().endsWith(".xml"));
			assertTrue(new String(parts.getBodyPart(2).getInputStream().readAllBytes()).contains("<Telegram>"));
		}
		assertInfoEnds(text.getProperty("ReportDialog.eMail.msgSent"), text.getProperty("ReportDialog.eMail.msgSent"));
		press(dialog, "close");
	}

	@Test
	void testFtpUploadsTheExportIntoTheChosenDirectory() throws Exception {
		ReportDialog dialog = open();
		((JTabbedPane) part(dialog, "tabbedPane")).setSelectedIndex(1);
		fill(dialog, "ftpServerField", "localhost:" + ftpPort, "ftpUserField", "report", "ftpPasswordField", "secret", "ftpDirectoryField", "reports",
				"xlsRadioButton", "true");
		press(dialog, "test");
		assertInfoEnds(text.getProperty("ReportDialog.FTP.fileUploaded"));
		assertTrue(Arrays.stream(dir.resolve("reports").toFile().list()).anyMatch(name -> name.endsWith(".xlsx")));
		press(dialog, "close");
	}

	@Test
	void reportJobRunByQuartzMailsUploadsAndShowsFailures() throws Exception {
		// as the dialog saves them: CSV, hourly, mail host and port in their own fields, SSL box, FTP server "host:port"
		for (boolean ssl : new boolean[] {false, true}) {
			// each report holds the telegrams since the last one
			Thread.sleep(5);
			receive();
			DeviceRegistry.setSettings(new DeviceConfig(true, true, 0, 0, "00:00", "12:00", "localhost", (ssl ? mail.getSmtps() : mail.getSmtp()).getPort(), ssl,
					"report", "secret", "airscan@localhost", "lead@localhost", "", "localhost:" + ftpPort, "report", "secret", "reports"));
			int before = mail.getReceivedMessages().length;
			// the hourly job first fires an hour after saving: Quartz runs it now
			scheduler().triggerJob(JobKey.jobKey("Hourly", "airScan"));
			assertTrue(mail.waitForIncomingEmail(10000, before + 1), info());
			// the job has ended before the lines are read and the settings change
			for (int i = 0; i < 100 && !scheduler().getCurrentlyExecutingJobs().isEmpty(); i++) Thread.sleep(100);
			MimeMessage sent = mail.getReceivedMessages()[before];
			assertEquals(text.getProperty("ReportDialog.eMail.subject"), sent.getSubject());
			assertInfoEnds(text.getProperty("ReportDialog.eMail.msgSent"), text.getProperty("ReportDialog.FTP.fileUploaded"));
			// the text and HTML body, then the export
			String name = ((Multipart) sent.getContent()).getBodyPart(1).getFileName();
			assertTrue(Files.readString(dir.resolve("reports").resolve(name)).contains("0181B23C"));
		}

		// a refused FTP login is shown in the info pane
		DeviceRegistry.setSettings(new DeviceConfig(false, true, 0, 0, "00:00", "12:00", "", 0, true, "", "", "", "", "", "localhost:" + ftpPort, "report", "wrong", ""));
		scheduler().triggerJob(JobKey.jobKey("Hourly", "airScan"));
		assertInfoEnds(text.getProperty("ReportDialog.FTP.fileNotUploaded"), "530 Authentication failed.");
		// each run, uploaded or refused, has closed its FTP connection
		FtpStatistics ftpStats = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
		for (int i = 0; i < 50 && ftpStats.getCurrentConnectionNumber() > 0; i++) Thread.sleep(100);
		assertEquals(0, ftpStats.getCurrentConnectionNumber());
	}
}
