/*
 * Runs the main window of a radio telegram monitor. Static main loads settings, language texts and
 * colours, builds the widgets and the frame, then waits for a licensed radio device before it
 * shows the controls. Each received telegram reaches onTelegram, which updates the matching Sensor
 * and redraws its details in the log pane, with an RSSI line and signal icon below. showSensor
 * picks a layout by the sensor's rorg, and showSensorRaw lays out sensors that carry raw data
 * bytes. Toolbar clicks go through actionPerformed, which opens and disposes the companion dialogs
 * held in static fields and drives the RadioPortListener in connection. Almost all state is
 * static, so main must create the widgets before the constructor adds them, and the other static
 * methods expect main to have run.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio.SensorInfo;
import com.lanveza.radio.TelegramSender;
import com.lanveza.message.MessageSendDialog;
import com.lanveza.message.ProfileSendDialog;
import com.lanveza.radio2.RadioPortListener;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.sensordb.SensorDatabase;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.LicenseChecker;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;
import com.lanveza.tools.XmlStore;
import com.lanveza.update.UpdateChecker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * A single instance is created by main and kept in mainFrame. It is also the one ActionListener
 * for every toolbar control, and dispatches on the action command string each control was given in
 * the constructor.
 */
public class AirScan extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until main creates the listener. The "connect" toggle replaces it or sets it back
	 * to null. getStartId, sendBytes, sendCommand, getIdList and getIdBytes call it directly, so
	 * they expect a live connection.
	 */
	private static RadioPortListener connection = null;
	private static JPanel mainPanel;
	private static JScrollPane sensorListPane;
	private static JTextPane logTextPane;
	private static JScrollPane logScrollPane;
	private static JTextPane rssiTextPane;
	private static JScrollPane infoScrollPane;
	private static JTextPane infoTextPane;
	private static JLabel statusLabel;
	private static JLabel sensorLabel;
	private static JToggleButton logToggle;
	private static JToggleButton listenToggle;
	private static JToggleButton subtelegramToggle;
	private static JToggleButton connectToggle;
	private static JButton reportButton;
	private static JButton clearButton;
	private static JToggleButton filterToggle;
	private static JToggleButton repeater1Toggle;
	private static JToggleButton repeater2Toggle;
	private static JToggleButton detailsToggle;
	private static JToggleButton sendToggle;
	private static JToggleButton eepToggle;
	private static JComboBox<Object> languageCombo;
	private static JToggleButton answerToggle;
	private static JToggleButton rssiToggle;
	private static JToggleButton scrollToggle;
	
	/**
	 * Each dialog field is null while its window is closed. The matching toggle's deselect branch
	 * or the closeX method hides it, disposes it and sets the field back to null.
	 */
	private static MessageListDialog detailsWindow = null;
	private static MessageSendDialog sendWindow = null;
	private static ProfileSendDialog eepSendWindow = null;
	private static AnswerListDialog answerWindow = null;
	private static ReportDialog reportWindow = null;
	private static RssiGraphDialog rssiWindow = null;
	private static FilterDialog filterWindow = null;
	
	/**
	 * These colours are read from uiDefaults in main after includes/color.map has been applied, so
	 * entries in that file override the look-and-feel values for the same keys.
	 */
	private static Color headerColor;
	private static Color textColor;
	private static Color timeColor;
	private static Color altTextColor;
	
	/**
	 * Used for the RSSI value text, chosen by comparing the telegram's dbm against
	 * AppSettings.defaultThresholdA and defaultThresholdB.
	 */
	private static Color rssiGoodColor;
	private static Color rssiMidColor;
	private static Color rssiBadColor;
	
	/**
	 * Holds the sensor whose details were drawn last. showSensor and showSensorRaw clear the
	 * selected flag of the previous sensor when a different one is drawn, so at most one sensor
	 * keeps the flag. "clear" resets the field to null, and the RSSI button uses it to pick the
	 * graph's address.
	 */
	private static Sensor selectedSensor = null;
	
	private static JButton connectIndicatorButton;
	
	/**
	 * Gates refreshDetails and refreshAnswer. While a flag is false, the matching refresh call
	 * does nothing.
	 */
	private static boolean detailsRefresh = true;
	private static boolean answerRefresh = false;
	
	private static boolean detailsAutoScroll = true;
	private static boolean answerAutoScroll = false;
	private static boolean rssiLabelsShown = true;
	private static boolean hexDisplay = true;
	private static boolean repeatEnabled = true;
	/**
	 * Once markConnectionError sets this, setConnectColor stops changing the indicator, so the red
	 * colour stays. main sets it to false when a licensed device is found.
	 */
	private static boolean connectionError = false;
	
	private static Properties properties;
	
	private static JButton dbButton;
	
	private static JLabel searchBackground;
	private static JLabel mainBackground;
	private static AirScan mainFrame;
	/**
	 * The TelegramSender started when the answer toggle is selected. closeAnswer stops it and sets
	 * the field to null.
	 */
	private static TelegramSender answerSession = null;
	
	/**
	 * Stays 0 when os.name contains none of the checked words. Otherwise it is 1, 2 or 3, set by
	 * the first word that matches in main.
	 */
	private static int osType = 0;
	
	/**
	 * Replaced by CommListener.USBOEMID in main. The "db" action offers a cloud connection only
	 * while this equals 1703.
	 */
	private static int oemId = 1703;
	/**
	 * Set once waitLicensed succeeds. The resize handler reads it to place the main background
	 * image when the OEM id is "705".
	 */
	private static boolean hasDevice = false;
	
	private static UIDefaults uiDefaults;
	
	/**
	 * setCloudConnected updates dbButton only after uiReady is true. main can record the cloud
	 * state before dbButton exists and then applies the icon once startup is done.
	 */
	private static boolean cloudConnected = false;
	private static boolean uiReady = false;
	private static boolean dataSeen = false;
	
	/**
	 * Holds the periodic XML save timer, whether started by autoLog or by the log toggle.
	 * lastRefresh is the time in milliseconds of the last answer-table refresh that refreshAnswer
	 * queued.
	 */
	private static Timer logTimer = null;
	private static long lastRefresh = 0;
	
	/**
	 * Startup runs in a fixed order: settings and texts, OS type, colours, a one-shot pointer
	 * timer, look and feel, widget creation, the frame, then the radio listener. Controls appear
	 * only if the device is licensed. The update check and the final cloud-state refresh run in
	 * both cases.
	 */
	public static void main(String pArgs[]) {
		AppSettings.loadSettings();
		// Every later text, icon file name and the OEM id come from these properties, so settings
		// must be loaded first.
		properties = AppSettings.getLanguageProperties();
		
		// This system property is set before any RadioPortListener is created.
		System.setProperty("fazecast.jSerialComm.appid", "airScan");
		
		// os.name is lower-cased and tested for "windows", then "mac", then "linux". The first
		// match sets osType.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			osType = 1;
		}
		else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			osType = 2;
		}
		else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			osType = 3;
		}
		
		uiDefaults = UIManager.getDefaults();
		// The OEM id parse shares this try with the colour file. A non-numeric id therefore skips
		// color.map entirely and leaves oemId at 1703, with the stack trace printed.
		try {
			oemId = Integer.parseInt(properties.getProperty("CommListener.USBOEMID"));
			try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("includes/color.map")))) {
				// each line: key=red,green,blue
				String line = bufferedReader.readLine();
				while(line != null) {
					// For the line "a.b=10,20,30": eq is 3, comma1 is 6 and comma2 is 9, so red
					// reads "10", green "20" and blue "30", stored under key "a.b". A malformed
					// line throws, which stops reading the rest of the file but keeps the entries
					// already put.
					int eq = line.indexOf('=');
					int comma1 = line.indexOf(',', eq);
					int comma2 = line.indexOf(',', comma1 + 1);
					String key = line.substring(0, line.indexOf('='));
					int red = Integer.parseInt(line.substring(eq + 1, comma1));
					int green = Integer.parseInt(line.substring(comma1 + 1, comma2));
					int blue = Integer.parseInt(line.substring(comma2 + 1));
					uiDefaults.put(key, new Color(red, green, blue));
					line = bufferedReader.readLine();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// moves the mouse pointer onto its current position once, after three minutes
		Timer resetTimer = new Timer();
		TimerTask moveTask = new TimerTask() {
			public final void run() {
				try {
					// The pointer is read and then set to the same point. A Robot cannot be
					// created in a headless environment, and that exception is caught and printed.
					Point mousePoint = MouseInfo.getPointerInfo().getLocation();
					Robot resetRobot = new Robot();
					resetRobot.mouseMove(mousePoint.x, mousePoint.y);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The delay is 180000 ms, which is three minutes. The task runs once on the timer's own
		// thread.
		resetTimer.schedule(moveTask, 180000L);
		
		// getColor returns null for a key found neither in the look-and-feel defaults nor in
		// color.map.
		headerColor = uiDefaults.getColor("mes.main.SensorDescription.Header.Foreground");
		textColor = uiDefaults.getColor("mes.main.SensorDescription.Text.Foreground");
		timeColor = uiDefaults.getColor("mes.main.msgTime.Foreground");
		altTextColor = uiDefaults.getColor("mes.main.SensorDescription.Text.Foreground");
		
		rssiGoodColor = uiDefaults.getColor("mes.list.rssi.green");
		rssiMidColor = uiDefaults.getColor("mes.list.rssi.yellow");
		rssiBadColor = uiDefaults.getColor("mes.list.rssi.red");
		
		// The connection attempt happens before any widget exists. uiReady is still false here, so
		// setCloudConnected only records the result, and the icon is set at the end of main.
		if (AppSettings.cloudEnabled) {
			setCloudConnected(SensorDatabase.connect());
		}
		
		try {
			// The look and feel is set before any component is created, so every widget built
			// below uses it. A failure is ignored and leaves the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) { }
		
		// The widgets are created here, before new AirScan(), because the constructor adds them to
		// mainPanel and registers their listeners. listenToggle starts selected, so isListening
		// returns true until the user changes it.
		statusLabel = new JLabel();
		sensorLabel = new JLabel();
		logToggle = new JToggleButton("", false);
		listenToggle = new JToggleButton("", true);
		subtelegramToggle = new JToggleButton("", false);
		connectToggle = new JToggleButton("", false);
		filterToggle = new JToggleButton();
		rssiToggle = new JToggleButton();
		scrollToggle = new JToggleButton("", false);
		reportButton = new JButton();
		clearButton = new JButton();
		repeater1Toggle = new JToggleButton("", false);
		repeater2Toggle = new JToggleButton("", false);
		detailsToggle = new JToggleButton("", false);
		sendToggle = new JToggleButton("", false);
		eepToggle = new JToggleButton("", false);
		answerToggle = new JToggleButton("", false);
		// The answer toggle has no filled content area and no border, so only its icons show.
		answerToggle.setContentAreaFilled(false);
		answerToggle.setBorder(null);
		// applyTexts runs once the widgets exist. The "language" action calls it again after the
		// properties are reloaded.
		applyTexts();
		
		// Every toggle gets a normal icon and a selected icon. Both file names come from the
		// language properties and are loaded through SensorIcons.
		listenToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_listen"))));
		listenToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_listen_r"))));
		logToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log"))));
		logToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log_r"))));
		subtelegramToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_subon"))));
		subtelegramToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_subon_r"))));
		connectToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_enocean"))));
		connectToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_enocean_b"))));
		filterToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_filter"))));
		filterToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_filter_r"))));
		reportButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report"))));
		reportButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report_r"))));
		clearButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Clear"))));
		clearButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Clear_r"))));
		repeater1Toggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_repeater"))));
		repeater1Toggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_repeater_r"))));
		repeater2Toggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_repeater2"))));
		repeater2Toggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_repeater2_r"))));
		detailsToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_details"))));
		detailsToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_details_r"))));
		sendToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_send1"))));
		sendToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_send1_h"))));
		eepToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_EEP.off"))));
		eepToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_EEP.on"))));
		answerToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Answer"))));
		answerToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Answer_h"))));
		
		// The combo items and the flag icons are built from the same OEM id, so the renderer's
		// icons line up with the item indices. This parse sits outside the earlier try, so a
		// non-numeric id throws here.
		languageCombo = new JComboBox<Object>(SensorIcons.getFlagIndices(Integer.parseInt(properties.getProperty("CommListener.USBOEMID"))));
		IconCellRenderer languageRenderer = new IconCellRenderer(SensorIcons.getFlagIcons(Integer.parseInt(properties.getProperty("CommListener.USBOEMID"))));
		dbButton = new JButton();
		languageCombo.setRenderer(languageRenderer);
		languageCombo.setMaximumRowCount(3);
		// The index is set before the constructor adds this class as the combo's listener, so
		// restoring the saved language does not fire the "language" action.
		languageCombo.setSelectedIndex(AppSettings.getLanguageIndex());
		
		// The log pane and the RSSI pane are created in main because the constructor expects them
		// to exist. The log pane's vertical scrollbar is always shown and its horizontal one
		// never.
		logTextPane = new JTextPane();
		logTextPane.setEditable(false);
		logScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		logScrollPane.setAutoscrolls(false);
		logScrollPane.setViewportView(logTextPane);
		logScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		rssiTextPane = new JTextPane();
		
		// The constructor lays out mainPanel using the widgets above. From then on the resize
		// listener sets the bounds of every control whenever the frame's size changes.
		mainFrame = new AirScan();
		mainFrame.setIconImage(SensorIcons.getOemSoftwareIcon());
		mainFrame.setVisible(true);
		
		// The combo takes the frame's background colour.
		languageCombo.setBackground(mainFrame.getBackground());
		
		// These instances are not kept. They are created before the radio listener is opened, as
		// is the license check.
		new SensorFiles();
		new DeviceRegistry();
		LicenseChecker.check();
		
		connection = new RadioPortListener();
		// setLed(true) matches the subtelegram toggle, which is set to selected below once the
		// device is found.
		connection.setLed(true);
		
		// When waitLicensed returns true, the search image is removed and every control is shown.
		// Otherwise the frame keeps only the search image, the hidden controls and dbButton.
		if (connection.waitLicensed()) {
			hasDevice = true;
			mainPanel.remove(searchBackground);
			
			sensorListPane.setVisible(true);
			logToggle.setVisible(true);
			filterToggle.setVisible(true);
			reportButton.setVisible(true);
			clearButton.setVisible(true);
			listenToggle.setVisible(true);
			statusLabel.setVisible(true);
			sensorLabel.setVisible(true);
			logScrollPane.setVisible(true);
			subtelegramToggle.setVisible(true);
			// setSelected on a toggle fires no ActionEvent. The subtelegram and connect toggles
			// therefore only show the current state, without calling setLed again or reopening the
			// connection.
			subtelegramToggle.setSelected(true);
			connectToggle.setVisible(true);
			connectToggle.setSelected(true);
			repeater1Toggle.setVisible(true);
			repeater2Toggle.setVisible(true);
			detailsToggle.setVisible(true);
			sendToggle.setVisible(true);
			eepToggle.setVisible(true);
			languageCombo.setVisible(true);
			answerToggle.setVisible(true);
			scrollToggle.setVisible(true);
			connectIndicatorButton.setVisible(true);
			rssiTextPane.setVisible(true);
			rssiToggle.setVisible(true);
			connectionError = false;
			
			if (AppSettings.autoLog) {
				// Because setSelected fires no action, no file chooser opens and the configured
				// path is used. For example, "logs/air.xml" becomes "logs/12345_air.xml" when the
				// clock reads 12345 ms.
				logToggle.setSelected(true);
				
				// The current epoch milliseconds and an underscore are prepended to the configured
				// file name, in its folder, so each start writes to a new file.
				AppSettings.logFile = new File(new File(AppSettings.logFile).getParentFile(), System.currentTimeMillis() + "_" + new File(AppSettings.logFile).getName()).getPath();
				
				logTimer = new Timer();
				TimerTask logTask = new TimerTask() {
					public final void run() {
						XmlStore.saveAllTelegrams();
					}
				};
				
				// The first save runs after logFrequency seconds, then again every logFrequency
				// seconds, as with the manual "log" toggle.
				logTimer.schedule(logTask, AppSettings.logFrequency * 1000, AppSettings.logFrequency * 1000);
			}
			
			// For OEM id "705" the background image is moved to x 45. The resize handler uses the
			// same x once hasDevice is true.
			if (properties.getProperty("CommListener.USBOEMID").equals("705")) {
				mainBackground.setBounds(45, 587, 118, 71);
			}
			// Removing the search image and showing the controls changes the panel's children, so
			// it is repainted.
			mainPanel.repaint();
		}
		
		// The update check runs whether or not a device was found, and passes the connection's
		// chip id.
		if (UpdateChecker.connectDb()) {
			UpdateChecker.checkUpdate(connection.getDeviceChipId());
		}
		
		// uiReady is set last. The following call then applies the dbButton icon for the cloud
		// state recorded earlier.
		uiReady = true;
		setCloudConnected(cloudConnected);
	}

	/**
	 * Builds the frame around components that main has already created. Calling it before main has
	 * created them would fail when they are added.
	 */
	public AirScan() {
		setTitle(properties.getProperty("Main_Name")+" 5.03.00");
		// With DO_NOTHING_ON_CLOSE the window closes only through the confirmation below. The
		// dialog's parent is a new always-on-top frame, so the question appears above other
		// windows.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent e) {
				JFrame confirmFrame;
				String options[] = {properties.getProperty("MainClass.Menu.File.Exit.Dialog.Yes"), properties.getProperty("MainClass.Menu.File.Exit.Dialog.No")};
				(confirmFrame = new JFrame()).setAlwaysOnTop(true);
				// "No" is preselected. Only the first option returns 0 (YES_OPTION). Closing the
				// dialog returns -1, so the window stays open.
				if (JOptionPane.showOptionDialog(confirmFrame, properties.getProperty("MainClass.Menu.File.Exit.Dialog.Text"), properties.getProperty("MainClass.Menu.File.Exit.Dialog.Title"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION) {
					// The cloud database is disconnected before the JVM exits.
					SensorDatabase.disconnect();
					System.exit(0);
				}
			}
		});
		// The frame starts at 778x713 and may not shrink below 778x362. With the null layout set
		// below, every position comes from the resize listener.
		setBounds(50, 50, 778, 713);
		mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		setMinimumSize(new Dimension(778, 362));
		addComponentListener(new ComponentAdapter() {
			public final void componentHidden(ComponentEvent e) {
			}
			
			public final void componentMoved(ComponentEvent e) {
			}
			
			// Recomputes every control's bounds from the frame size. At the default 778x713:
			// leftWidth is (778-46)/1.46, truncated to 501; leftHeight is 388; rightWidth is 231;
			// rightHeight is 425; statusWidth is 460; and buttonStartX is 521 + (231-232)/2, where
			// the integer division of -1 by 2 gives 0, so 521.
			public final void componentResized(ComponentEvent e) {
				Dimension frameSize = getSize();
				double frameWidth = frameSize.getWidth();
				double frameHeight = frameSize.getHeight();
				
				// Below 570 the layout height is held at 570. A frame shorter than that places its
				// lower controls as if it were 570 tall, with leftHeight at 245.
				if (frameHeight <= 570) {
					frameHeight = 570;
				}
				
				// After a 46-pixel margin, the log column gets about 68 percent of the width,
				// since 1/1.46 is about 0.68, and the sensor list gets the rest.
				int leftWidth = (int)((frameWidth - 16 - 30) / 1.46);
				int leftHeight = (int)(frameHeight - 325);
				int rightWidth = (int)(frameWidth - 16 - 30 - leftWidth);
				int rightHeight = (int)(frameHeight - 288);
				int statusWidth = (int)(frameWidth - 16 - 302);
				// Centres a button cluster 232 pixels wide inside the right column, starting from
				// the column's x of leftWidth + 20.
				int buttonStartX = leftWidth + 20 + (rightWidth - 232) / 2;
				
				// Each row is placed relative to leftHeight, so everything below the log pane
				// moves down together as the frame grows taller.
				logScrollPane.setBounds(10, 28, leftWidth, leftHeight);
				sensorListPane.setBounds(leftWidth + 20, 28, rightWidth, rightHeight);
				rssiTextPane.setBounds(10, leftHeight + 30, leftWidth - 36, 35);
				rssiToggle.setBounds(leftWidth - 25, leftHeight + 30, 35, 35);
				infoScrollPane.setBounds(292, leftHeight + 189, statusWidth, 87);
				
				listenToggle.setBounds(buttonStartX, leftHeight + 87, 136, 30);
				clearButton.setBounds(buttonStartX, leftHeight + 87 + 35, 95, 30);
				scrollToggle.setBounds(buttonStartX + 96, leftHeight + 87 + 35, 40, 30);
				detailsToggle.setBounds(buttonStartX + 96 + 41, leftHeight + 87 + 35, 95, 30);
				// The EEP toggle is 15 pixels wide and sits right after the 80-pixel send toggle.
				// It only decides which send dialog opens.
				sendToggle.setBounds(buttonStartX + 96 + 41, leftHeight + 87, 80, 30);
				eepToggle.setBounds(buttonStartX + 96 + 41 + 80, leftHeight + 87, 15, 30);
				
				languageCombo.setBounds(10, 3, 55, 25);
				// The answer toggle sits left of the info pane, in the same 87-pixel row.
				answerToggle.setBounds(220, leftHeight + 189, 70, 87);
				logToggle.setBounds(10, leftHeight + 87, 175, 30);
				repeater1Toggle.setBounds(220, leftHeight + 87, 120, 30);
				repeater2Toggle.setBounds(346, leftHeight + 87, 120, 30);
				filterToggle.setBounds(10, leftHeight + 87 + 35, 85, 30);
				subtelegramToggle.setBounds(220, leftHeight + 87 + 35, 120, 30);
				connectToggle.setBounds(346, leftHeight + 87 + 35, 120, 30);
				reportButton.setBounds(100, leftHeight + 87 + 35, 85, 30);
				
				statusLabel.setBounds(10, 5, 100, 14);
				sensorLabel.setBounds(leftWidth + 20, 5, 108, 14);
				
				// For OEM id "705" the background image moves from x 90 to x 45 once a device has
				// been found. Every other OEM gets a 263x87 image at the left edge.
				if (properties.getProperty("CommListener.USBOEMID").equals("705")) {
					if (!hasDevice) {
						mainBackground.setBounds(90, leftHeight + 199, 118, 71);
					}
					else {
						mainBackground.setBounds(45, leftHeight + 199, 118, 71);
					}
				}
				else {
					mainBackground.setBounds(0, leftHeight + 189, 263, 87);
				}
				// The connection indicator sits at the top right of the sensor list column.
				connectIndicatorButton.setBounds(leftWidth + 5 + rightWidth, 7, 15, 15);
				
				dbButton.setFocusable(false);
				// dbButton's x comes from the log pane's bounds set a few lines above, so the log
				// pane must be placed first.
				dbButton.setBounds((int)logScrollPane.getBounds().getX() + (int)logScrollPane.getBounds().getWidth() - 22, 5, 25, 25);
				dbButton.setContentAreaFilled(false);
				dbButton.setBorder(BorderFactory.createEmptyBorder());
			}
			
			public final void componentShown(ComponentEvent e) {
			}
		});
		
		try {
			// The search image covers the panel until main removes it after the device is
			// licensed. A load failure only prints the trace.
			BufferedImage searchImage = SensorIcons.getIcon(properties.getProperty("Filenames.BackGround.SearchUSB"));
			
			searchBackground = new JLabel(new ImageIcon(searchImage));
			searchBackground.setBounds(0, 20, 778, 512);
			mainPanel.add(searchBackground);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// SensorListPanel must be constructed before its static getScrollPane is called. The delay
		// passed in is the GUI refresh interval from settings.
		new SensorListPanel(AppSettings.guiRefreshDelay);
		sensorListPane = SensorListPanel.getScrollPane();
		sensorListPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(sensorListPane);
		// The list stays hidden until main finds a licensed device.
		sensorListPane.setVisible(false);
		
		statusLabel.setVisible(false);
		mainPanel.add(statusLabel);
		
		sensorLabel.setVisible(false);
		mainPanel.add(sensorLabel);
		
		// Each command string matches one case in actionPerformed. listenToggle and eepToggle get
		// no listener: their state is only read, by isListening and by the "send" case.
		logToggle.setActionCommand("log");
		logToggle.addActionListener(this);
		mainPanel.add(logToggle);
		logToggle.setVisible(false);
		
		mainPanel.add(listenToggle);
		listenToggle.setVisible(false);
		
		mainPanel.add(subtelegramToggle);
		subtelegramToggle.setActionCommand("sub");
		subtelegramToggle.addActionListener(this);
		subtelegramToggle.setVisible(false);
		mainPanel.add(connectToggle);
		connectToggle.setActionCommand("connect");
		connectToggle.addActionListener(this);
		connectToggle.setVisible(false);
		
		filterToggle.setActionCommand("filter");
		filterToggle.addActionListener(this);
		filterToggle.setSelected(false);
		mainPanel.add(filterToggle);
		filterToggle.setVisible(false);
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		mainPanel.add(clearButton);
		clearButton.setVisible(false);
		reportButton.setActionCommand("report");
		reportButton.addActionListener(this);
		mainPanel.add(reportButton);
		reportButton.setVisible(false);
		repeater1Toggle.setActionCommand("repeat1");
		repeater1Toggle.addActionListener(this);
		mainPanel.add(repeater1Toggle);
		repeater1Toggle.setVisible(false);
		repeater2Toggle.setActionCommand("repeat2");
		repeater2Toggle.addActionListener(this);
		mainPanel.add(repeater2Toggle);
		repeater2Toggle.setVisible(false);
		detailsToggle.setActionCommand("details");
		detailsToggle.addActionListener(this);
		mainPanel.add(detailsToggle);
		detailsToggle.setVisible(false);
		sendToggle.setActionCommand("send");
		sendToggle.addActionListener(this);
		mainPanel.add(sendToggle);
		sendToggle.setVisible(false);
		mainPanel.add(eepToggle);
		eepToggle.setVisible(false);
		// The listener is added after main restored the saved index, so only user choices trigger
		// a language reload.
		languageCombo.setActionCommand("language");
		languageCombo.addActionListener(this);
		mainPanel.add(languageCombo);
		languageCombo.setVisible(false);
		
		answerToggle.setActionCommand("answer");
		answerToggle.addActionListener(this);
		mainPanel.add(answerToggle);
		answerToggle.setVisible(false);
		
		scrollToggle.setActionCommand("scroll");
		scrollToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_scroll"))));
		scrollToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_scroll_h"))));
		scrollToggle.addActionListener(this);
		scrollToggle.setVisible(false);
		mainPanel.add(scrollToggle);
		
		// dbButton is never hidden, so the cloud control is usable even before a device is found.
		dbButton.setActionCommand("db");
		dbButton.addActionListener(this);
		mainPanel.add(dbButton);
		
		logScrollPane.setVisible(false);
		logScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(logScrollPane);
		
		rssiTextPane.setEditable(false);
		rssiTextPane.setVisible(false);
		rssiTextPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(rssiTextPane);
		
		// The info pane's document gets a centred logical style, so every appended line is
		// centred.
		DefaultStyledDocument infoStyledDoc = new DefaultStyledDocument();
		Style style = infoStyledDoc.addStyle("center", null);
		StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
		// With no layout manager, the bounds set in the resize listener are final.
		mainPanel.setLayout(null);
		
		try {
			BufferedImage mainImage = SensorIcons.getIcon(properties.getProperty("Filenames.BackGround.Main"));
			
			// The background label is added after the controls. With a null layout, components
			// added later paint beneath earlier ones, so the image stays behind the buttons.
			mainBackground = new JLabel(new ImageIcon(mainImage));
			mainPanel.add(mainBackground);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		infoTextPane = new JTextPane(infoStyledDoc);
		infoTextPane.setLogicalStyle(style);
		infoTextPane.setEditable(false);
		infoScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		infoScrollPane.setAutoscrolls(false);
		infoScrollPane.setViewportView(infoTextPane);
		infoScrollPane.setBorder(null);
		infoScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(infoScrollPane);
		// The indicator starts gray. setConnectColor changes it until markConnectionError latches
		// it to red.
		connectIndicatorButton = new JButton("");
		connectIndicatorButton.setToolTipText(properties.getProperty("MainClass.btnConnect.Tooltip"));
		connectIndicatorButton.setBackground(Color.gray);
		connectIndicatorButton.setBorder(null);
		connectIndicatorButton.setFocusable(false);
		connectIndicatorButton.setVisible(false);
		
		mainPanel.add(connectIndicatorButton);
		// The "x" icon shows until the first telegram is drawn, which replaces it with one of
		// RSSI.0 to RSSI.5.
		rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.x"))));
		rssiToggle.setActionCommand("rssi");
		rssiToggle.setContentAreaFilled(false);
		rssiToggle.addActionListener(this);
		rssiToggle.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		rssiToggle.setVisible(false);
		rssiToggle.setSelected(false);
		mainPanel.add(rssiToggle);
	}

	/**
	 * Builds one attribute set with the size, weight and colour and appends pText at the end of
	 * the log document. With clearFirst, the whole document is removed first. Each sensor display
	 * uses this once so it replaces the previous one. A BadLocationException is printed and the
	 * text is dropped.
	 */
	private static void appendLog(boolean clearFirst, String pText, int pFontSize, java.awt.Color pColor, boolean pBold) {
	    Document document = logTextPane.getStyledDocument();
	    SimpleAttributeSet attrs = new SimpleAttributeSet();
	    StyleConstants.setFontSize(attrs, pFontSize);
	    StyleConstants.setBold(attrs, pBold);
	    StyleConstants.setForeground(attrs, pColor);
	    try {
	    	if (clearFirst) {
	    		document.remove(0, document.getLength());
	    	}
	        document.insertString(document.getLength(), pText, attrs);
	    }
	    catch(BadLocationException badLocationException) {
	    	badLocationException.printStackTrace();
	    }
	}

	/**
	 * Always rewrites the whole RSSI pane. It adds a 4-point blank line as top padding, then a
	 * "RSSI:" label and the " db" unit in headerColor, with pText between them in pColor. For
	 * example, " -72" in the mid colour renders as RSSI: followed by -72 db.
	 */
	private static void appendRssi(String pText, java.awt.Color pColor) {
	    Document document = rssiTextPane.getStyledDocument();
	    SimpleAttributeSet attrs = new SimpleAttributeSet();
	    try {
	    	document.remove(0, document.getLength());
	    	StyleConstants.setFontSize(attrs, 4);
	    	document.insertString(document.getLength(),"\n", attrs);
	    	StyleConstants.setFontSize(attrs, 16);
		    StyleConstants.setBold(attrs, true);
		    StyleConstants.setForeground(attrs, headerColor);
	        document.insertString(document.getLength(), "RSSI:        ", attrs);
	        StyleConstants.setForeground(attrs, pColor);
	        document.insertString(document.getLength(), pText, attrs);
	        StyleConstants.setForeground(attrs, headerColor);
	        document.insertString(document.getLength(), " db", attrs);
	    }
	    catch(BadLocationException badLocationException) {
	    	badLocationException.printStackTrace();
	    }
	}
	
	/**
	 * Reads the listen toggle, which starts selected and has no listener of its own.
	 */
	public static boolean isListening() {
		return listenToggle.isSelected();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
			case "log":
				if (logToggle.isSelected()) {
					// A cancelled chooser returns null and nothing is started. A chosen name
					// without ".xml" gets it appended, so "scan" becomes "scan.xml".
					File logFile = SensorFiles.chooseLogfile();
					
					if (logFile != null) {
						if (!logFile.getAbsolutePath().endsWith(".xml")) {
							logFile = new File(logFile.getAbsolutePath() + ".xml");
						}
						if (logFile.exists()) {
							// Refusing to overwrite an existing file returns before the path is
							// stored or a timer is started.
							if (JOptionPane.showConfirmDialog(null, properties.getProperty("LogFileOverrideMsg.Text"), properties.getProperty("LogFileOverrideMsg.Title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
								return;
							}
						}
						AppSettings.logFile = logFile.getAbsolutePath();
						logTimer = new Timer();
						TimerTask logTask = new TimerTask() {
							public final void run() {
								XmlStore.saveAllTelegrams();
							}
						};
						
						// With a delay of 0, the first save runs at once and then every
						// logFrequency seconds.
						logTimer.schedule(logTask, 0, AppSettings.logFrequency * 1000);
					}
				}
				else {
					// A cancelled Timer cannot be rescheduled, which is why each new selection
					// creates a new one.
					if (logTimer != null)
						logTimer.cancel();
				}
			break;
			
			case "filter":
				if (filterToggle.isSelected()) {
					// Each selection creates a new FilterDialog. Deselecting it here, or calling
					// closeFilter, hides and disposes it.
					filterWindow = new FilterDialog();
					filterWindow.setVisible(true);
				}
				else {
					if (filterWindow != null) {
						filterWindow.setVisible(false);
						filterWindow.dispose();
						filterWindow = null;
					}
				}
			break;
			
			case "db":
				// Disconnecting asks for confirmation, then saves cloudEnabled as false so the
				// next start does not connect.
				if (cloudConnected) {
					if (JOptionPane.showConfirmDialog(this, properties.getProperty("MainClass.cloud.endConnection.text"), properties.getProperty("RemoteConfigTool.cloud.endConnection.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						SensorDatabase.disconnect();
						setCloudConnected(false);
						AppSettings.cloudEnabled = false;
						AppSettings.saveSettings();
					}
				}
				else {
					// A connection is offered only for OEM id 1703. Every other id gets a
					// not-supported message.
					if (oemId == 1703) {
						if (JOptionPane.showConfirmDialog(this, properties.getProperty("MainClass.cloud.startConnection.text"), properties.getProperty("RemoteConfigTool.cloud.startConnection.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							if (SensorDatabase.connect()) {
								setCloudConnected(true);
							}
							else {
								// After a failed connect, the button is disabled and a one-shot
								// timer enables it again after 10000 ms, which is 10 seconds.
								dbButton.setEnabled(false);
								JOptionPane.showMessageDialog(this, properties.getProperty("MainClass.cloud.Error.text"), properties.getProperty("RemoteConfigTool.cloud.Error.title"), JOptionPane.ERROR_MESSAGE);
								Timer errorTimer = new Timer();
								TimerTask errorTask = new TimerTask() {
									public final void run() {
										dbButton.setEnabled(true);
									}
								};
								
								errorTimer.schedule(errorTask, 10000);
							}
							
							// cloudEnabled is saved as true even when the connection failed, so
							// main tries to connect again at the next start.
							AppSettings.cloudEnabled = true;
							AppSettings.saveSettings();
						}
					}
					else {
						JOptionPane.showMessageDialog(this, properties.getProperty("MainClass.cloud.notSupported.text"), properties.getProperty("RemoteConfigTool.cloud.notSupported.title"), JOptionPane.WARNING_MESSAGE);
					}
				}
			break;
			
			case "scroll":
				// The list panel's auto-scroll follows the toggle's state.
				SensorListPanel.setAutoScroll(scrollToggle.isSelected());
			break;
			
			case "rssi":
				if (rssiToggle.isSelected()) {
					// The graph opens for the selected sensor's address. With no sensor selected
					// nothing opens, while the toggle stays selected.
					if (selectedSensor != null) {
						rssiWindow = new RssiGraphDialog(selectedSensor.getAddress());
						rssiWindow.setVisible(true);
					}
				}
				else {
					if (rssiWindow != null) {
						rssiWindow.setVisible(false);
						rssiWindow.dispose();
						rssiWindow = null;
					}
				}
			break;
			
			case "language":
				// The language is loaded by combo index and saved. The properties are then
				// re-read, and applyTexts updates only texts, tooltips and the send font. Icons
				// and the window title keep their startup values.
				AppSettings.loadLanguage(languageCombo.getSelectedIndex());
				AppSettings.saveSettings();
				
				properties = AppSettings.getLanguageProperties();
				applyTexts();
			break;
			
			case "connect":
				if(connectToggle.isSelected()) {
					// An existing connection is closed, then the thread pauses for one second
					// before a new RadioPortListener is created.
					if (connection != null) {
						connection.onDisconnect();
						connection = null;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					}
					connection = new RadioPortListener();
				}
				else {
					// Deselecting leaves connection null. The "sub", "repeat1" and "repeat2" cases
					// then skip sending.
					if (connection != null) {
						connection.onDisconnect();
						connection = null;
					}
				}
			break;
			
			case "sub":
				if (connection == null) {
					break;
				}
				if (subtelegramToggle.isSelected()) {
					// The LED setting follows the toggle state.
					connection.setLed(true);
				}
				else {
					connection.setLed(false);
				}
			break;
			
			case "clear":
				// The order is registry, then list panel, then the details table.
				// showSensorList(null) only repaints, because showSensor ignores null.
				// No sensor stays selected, so the RSSI button opens nothing until one is chosen.
				selectedSensor = null;
				DeviceRegistry.resetRecordsAndTelegrams();
				SensorListPanel.clearSensors();
				if (detailsWindow != null) {
					detailsWindow.refreshTable();
				}
				showSensorList(null);
			break;
			
			case "report":
				// A new report dialog is created only when none exists or the last one is no
				// longer visible, so at most one is shown.
				if (reportWindow == null || !reportWindow.isVisible()) {
					reportWindow = new ReportDialog();
					reportWindow.setVisible(true);
				}
			break;
			
			case "repeat1":
				// The two repeater toggles exclude each other. Clicking one deselects the other
				// and sends mode 1 or 2 when selected, or 0 when deselected. For example, clicking
				// repeater 1 while repeater 2 is on clears repeater 2 and sends sendMode(1).
				repeater2Toggle.setSelected(false);
				repeatEnabled = true;
				if (connection == null) {
					break;
				}
				if (repeater1Toggle.isSelected()) {
					connection.sendMode(1);
				}
				else {
					connection.sendMode(0);
				}
			break;
			
			case "repeat2":
				repeater1Toggle.setSelected(false);
				repeatEnabled = true;
				if (connection == null) {
					break;
				}
				if (repeater2Toggle.isSelected()) {
					connection.sendMode(2);
				}
				else {
					connection.sendMode(0);
				}
			break;
			
			case "details":
				if (detailsToggle.isSelected()) {
					// Each selection builds a new details dialog, and deselecting it disposes the
					// dialog.
					detailsWindow = new MessageListDialog();
					detailsWindow.setVisible(true);
				}
				else {
					if (detailsWindow != null) {
						detailsWindow.setVisible(false);
						detailsWindow.dispose();
						detailsWindow = null;
					}
				}
			break;
			
			case "send":
				if (sendToggle.isSelected()) {
					// The EEP toggle decides which dialog opens: ProfileSendDialog when it is
					// selected, MessageSendDialog otherwise. Only the new dialog's field is
					// assigned.
					if (eepToggle.isSelected()) {
						eepSendWindow = new ProfileSendDialog();
					}
					else {
						sendWindow = new MessageSendDialog();
					}
				}
				else {
					// Deselecting closes whichever send dialog is open, since either may be behind
					// the shared toggle.
					if (sendWindow != null) {
						sendWindow.setVisible(false);
						sendWindow.dispose();
						sendWindow = null;
					}
					if (eepSendWindow != null) {
						eepSendWindow.setVisible(false);
						eepSendWindow.dispose();
						eepSendWindow = null;
					}
				}
			break;
			
			case "answer":
				if (answerToggle.isSelected()) {
					answerWindow = new AnswerListDialog();
					answerWindow.setVisible(true);
					// Pending requests are cleared before a new sender session starts. Deselecting
					// closes the window and stops the session.
					DeviceRegistry.clearRequests();
					answerSession = new TelegramSender();
				}
				else {
					// closeAnswer also clears the toggle, which is already cleared here.
					closeAnswer();
				}
			break;
		}
	}

	/**
	 * Reloads the details table on the caller's thread, and only while detailsRefresh is true and
	 * the dialog is visible.
	 */
	public static void refreshDetails() {
		if (detailsRefresh) {
			if (detailsWindow != null && detailsWindow.isVisible()) {
				detailsWindow.refreshTable();
			}
		}
	}
	
	public static void refreshAnswer() {
		if (answerRefresh) {
			if (answerWindow != null && answerWindow.isVisible()) {
				// Refreshes are throttled to one per 100 ms. Calls at 0, 50 and 120 ms queue a
				// refresh at 0 and at 120, and the one at 50 is dropped.
				if ((System.currentTimeMillis() - lastRefresh) > 100) {
					lastRefresh = System.currentTimeMillis();
					// Called from the receive and watchdog threads; the table is reloaded on the event thread.
					final AnswerListDialog window = answerWindow;
					SwingUtilities.invokeLater(new Runnable() {
						public final void run() {
							window.refreshTable();
						}
					});
				}
			}
		}
	}
	/**
	 * While false, refreshDetails does nothing.
	 */
	public static void setDetailsRefresh(boolean pRefresh) {
		detailsRefresh = pRefresh;
	}
	
	/**
	 * While false, refreshAnswer does nothing.
	 */
	public static void setAnswerRefresh(boolean pRefresh) {
		answerRefresh = pRefresh;
	}
	
	public static boolean getDetailsRefresh() {
		return detailsRefresh;
	}
	
	public static boolean getAnswerRefresh() {
		return answerRefresh;
	}
	
	/**
	 * Only stored here. Other code reads it through isRssiLabelsShown.
	 */
	public static void setRssiLabelsShown(boolean pShown) {
		rssiLabelsShown = pShown;
	}
	
	public static boolean isRssiLabelsShown() {
		return rssiLabelsShown;
	}
	
	/**
	 * This class does not read the auto-scroll flags itself. They are kept for callers of
	 * isDetailsAutoScroll and isAnswerAutoScroll.
	 */
	public static void setDetailsAutoScroll(boolean pEnabled) {
		detailsAutoScroll = pEnabled;
	}
	
	public static void setAnswerAutoScroll(boolean pEnabled) {
		answerAutoScroll = pEnabled;
	}
	
	public static boolean isDetailsAutoScroll() {
		return detailsAutoScroll;
	}
	
	public static boolean isAnswerAutoScroll() {
		return answerAutoScroll;
	}
	
	/**
	 * Appends one line with a trailing newline to the centred info pane, then moves the scrollbar
	 * to its maximum so the newest line shows. A BadLocationException is ignored.
	 */
	public static void appendInfo(String text, int pFontSize, java.awt.Color pColor, boolean pBold){
        Document document = infoTextPane.getStyledDocument ();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontSize(attrs, pFontSize);
        StyleConstants.setBold(attrs, pBold);
        StyleConstants.setForeground(attrs, pColor);
        try {
        	document.insertString (document.getLength (), text+"\n", attrs);
        } catch (BadLocationException e) {
        };
        infoScrollPane.getVerticalScrollBar().setValue(infoScrollPane.getVerticalScrollBar().getMaximum());
    }
	
	/**
	 * The base id comes from the current connection.
	 */
	public static long getStartId() {
		return connection.getBaseId();
	}
	
	public static JPanel getMainPanel() {
		return mainPanel;
	}
	
	/**
	 * Repaints the list, then draws the sensor as selected. With null, only the repaint has an
	 * effect.
	 */
	public static void showSensorList(Sensor pSensor) {
		sensorListPane.repaint();
		showSensor(pSensor, true);
	}
	
	/**
	 * Telegrams from senders not in DeviceRegistry are ignored. A known sensor is updated and
	 * redrawn unselected, and because showSensor clears the log pane, the pane ends up showing the
	 * sensor that sent last.
	 */
	public static void onTelegram(SensorMessage packet) {
		Sensor sensor = DeviceRegistry.getRecord(packet.getSenderId());
		if (sensor != null) {
			sensor.updateTelegram(packet);
			showSensor(sensor, false);
		}
	}
	
	/**
	 * Does nothing for null. A sensor whose getData is non-null goes to showSensorRaw. Otherwise
	 * the pane is rebuilt: time, id and name, then a section chosen by rorg, then the RSSI line
	 * and icon.
	 */
	public static void showSensor(Sensor pSensor, boolean pSelected) {
		if (pSensor != null) {
			if (pSensor.getData() != null) {
				showSensorRaw(pSensor, pSelected);
			}
			else {
				// The previous sensor loses its selected flag only when a different sensor is
				// drawn, so redrawing the same sensor keeps its state.
				if((pSensor != selectedSensor) && (selectedSensor != null)) {
					selectedSensor.setSelected(false);
				}
				pSensor.setSelected(pSelected);
				selectedSensor = pSensor;
				SensorMessage message = pSensor.getTelegram();
				
				// The first appendLog clears the pane, so every later call in this method appends
				// to a fresh display.
				appendLog(true, properties.getProperty("MainClass.SensorInfo.MessageTime")+pSensor.getTimeString()+"\n", 12, timeColor, false);
				appendLog(false, "\n"+properties.getProperty("MainClass.SensorInfo.EnOceanID")+"\n", 16, headerColor, true);
				appendLog(false, pSensor.getHexAddress()+" ("+pSensor.getAddress()+")\n", 14, textColor, true);
				// The name is shown only when it differs from the decimal address. For address
				// 12345 with the name "12345", a blank line is written instead.
				if ((pSensor.getNameOrAddress() != null) && (!pSensor.getNameOrAddress().equals(pSensor.getAddress() + ""))) {
					appendLog(false, pSensor.getNameOrAddress() + "\n\n", 14, textColor, true);
				}
				else {
					appendLog(false, "\n", 14, textColor, true);
				}
				
				// The rows depend on pSelected. Their count is taken once and used by the branches
				// below.
				Vector<SensorInfo> rows = pSensor.getDisplayRows(pSelected);
				int rowCount = rows.size();
				
				// 246 (0xF6, RPS) and 213 (0xD5, 1BS) show the manufacturer and a single data byte
				if((pSensor.getRorg() != 246) && (pSensor.getRorg() != 213)) {
					// 165 (0xA5, 4BS)
					if(pSensor.getRorg() == 165) {
						appendLog(false, properties.getProperty("MainClass.SensorInfo.Profile")+"\n", 16, headerColor, true);
						appendLog(false, pSensor.getEepType()+"\n", 14, textColor, true);
						if(pSensor.getProfileName() != "") {
							appendLog(false, pSensor.getProfileName(), 12, textColor, false);
						}
						appendLog(false, "\n\n", 14, textColor, true);
						appendLog(false, properties.getProperty("MainClass.SensorInfo.DeviceStatus")+"\n", 16, headerColor, true);
			            appendLog(false, properties.getProperty("MainClass.SensorInfo.DataBytes")+"\n", 10, headerColor, true);
			            
						// Pairs hex digits into 0x-prefixed bytes. "A1B2C" becomes "0xA1 0xB2
						// 0xC": each pair gets a trailing space, and an odd last digit stays alone
						// without one. The same loop is used in the other branches.
						String dataBytes = message.getDataHex();
						String hex = "";
						int counter = 0;
						for(int i = 0; i < dataBytes.length(); i++) {
							if(counter == 0) {
								hex += "0x";
								hex += dataBytes.charAt(i);
								counter++;
							}
							else {
								if(counter == 1) {
									hex += dataBytes.charAt(i);
									hex += " ";
									counter = 0;
								}
							}
						}
						appendLog(false, hex+"\n\n", 10, headerColor, true);
						
			            // When isHasProfile returns true, the learn text replaces the data rows.
			            if(pSensor.isHasProfile()) {
			            	appendLog(false, properties.getProperty("MainClass.SensorInfo.LearnMessage")+"\n", 14, textColor, true);
			            }
			            else {
			            	for(int i = 0; i < rowCount; i++) {
								appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
							}
			            }
					}
					else {
						// 210 (0xD2, VLD)
						if(pSensor.getRorg() == 210) {
							// This branch always lists the rows, with no isHasProfile check.
							appendLog(false, properties.getProperty("MainClass.SensorInfo.Profile")+"\n", 16, headerColor, true);
							appendLog(false, pSensor.getEepType()+"\n", 14, textColor, true);
							if(pSensor.getProfileName() != "") {
								appendLog(false, pSensor.getProfileName(), 12, textColor, false);
							}
							appendLog(false, "\n\n", 14, textColor, true);
							appendLog(false, properties.getProperty("MainClass.SensorInfo.DeviceStatus")+"\n", 16, headerColor, true);
				            appendLog(false, properties.getProperty("MainClass.SensorInfo.DataBytes")+"\n", 10, headerColor, true);
				            
							String dataBytes = message.getDataHex();
							String hex = "";
							int counter = 0;
							for(int i = 0; i < dataBytes.length(); i++) {
								if(counter == 0) {
									hex += "0x";
									hex += dataBytes.charAt(i);
									counter++;
								}
								else {
									if(counter == 1) {
										hex += dataBytes.charAt(i);
										hex += " ";
										counter = 0;
									}
								}
							}
							appendLog(false, hex+"\n\n", 10, headerColor, true);
							
				            for(int i = 0; i < rowCount; i++) {
								appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
							}
						}
						else {
							// 212 (0xD4, UTE)
							if(pSensor.getRorg() == 212) {
								// This branch has no profile header. It shows a heading, the data
								// bytes and then the rows or the learn text.
								appendLog(false, properties.getProperty("MainClass.SensorInfo.UTEMessage")+"\n", 16, textColor, true);
								String hex;
					            String dataBytes = message.getDataHex();
					            
					            hex = "";
					            int counter = 0;
					            for(int i = 0; i < dataBytes.length(); i++) {
									if(counter == 0) {
										hex += "0x";
										hex += dataBytes.charAt(i);
										counter++;
									}
									else {
										if(counter == 1) {
											hex += dataBytes.charAt(i);
											hex += " ";
											counter = 0;
										}
									}
								}
								
								appendLog(false, hex+"\n\n", 10, headerColor, true);
								if(pSensor.isHasProfile()) {
									appendLog(false, properties.getProperty("MainClass.SensorInfo.LearnMessage")+"\n", 14, textColor, true);
								}
								else {
									for(int i = 0; i < rowCount; i++) {
										appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
									}
								}
							}
							else {
								// 209 (0xD1, MSC)
								if(pSensor.getRorg() == 209) {
									// Only this EEP type gets the profile and manufacturer
									// sections. The manufacturer name is looked up for id 10, not
									// for the sensor's own id.
									if(pSensor.getEepType().equals("D1-0A-01")) {
										appendLog(false, properties.getProperty("MainClass.SensorInfo.Profile")+"\n", 16, headerColor, true);
										appendLog(false, pSensor.getEepType()+"\n", 14, textColor, true);
										if(pSensor.getProfileName() != "") {
											appendLog(false, pSensor.getProfileName(), 12, textColor, false);
										}
										appendLog(false, "\n\n", 14, textColor, true);
										appendLog(false, properties.getProperty("MainClass.SensorInfo.Manufacturer")+"\n", 16, headerColor, true);
							            appendLog(false, DeviceRegistry.getManufacturerName(10)+"\n\n", 14, textColor, true);
							            appendLog(false, properties.getProperty("MainClass.SensorInfo.DeviceStatus")+"\n", 16, headerColor, true);
							            
							            String hex;
							            String dataBytes = message.getDataHex();
							            
							            appendLog(false, properties.getProperty("MainClass.SensorInfo.DataBytes")+"\n", 10, textColor, true);
							            
							            int counter = 0;
							            hex = "";
							            for(int i = 0; i < dataBytes.length(); i++) {
											if(counter == 0) {
												hex += "0x";
												hex += dataBytes.charAt(i);
												counter++;
											}
											else {
												if(counter == 1) {
													hex += dataBytes.charAt(i);
													hex += " ";
													counter = 0;
												}
											}
										}
							            appendLog(false, hex+"\n\n", 10, headerColor, true);
							            
							            for(int i = 0; i < rowCount; i++) {
											appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
										}
									}
									else {
										// Any other type in this rorg gets only a heading, the
										// data bytes and the rows.
										appendLog(false, properties.getProperty("MainClass.SensorInfo.MSCMessage")+"\n", 16, textColor, true);
										
										String hex;
							            String dataBytes = message.getDataHex();
							            
							            hex = "";
							            int counter = 0;
							            for(int i = 0; i < dataBytes.length(); i++) {
											if(counter == 0) {
												hex += "0x";
												hex += dataBytes.charAt(i);
												counter++;
											}
											else {
												if(counter == 1) {
													hex += dataBytes.charAt(i);
													hex += " ";
													counter = 0;
												}
											}
										}
										
							            appendLog(false, hex+"\n\n", 10, headerColor, true);
							            
							            for(int i = 0; i < rowCount; i++) {
											appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
										}
									}
								}
							}
						}
					}
				}
				else {
					// In this branch a manufacturer id of 0 shows the "unknown" text. The data is
					// printed as "0x" plus the whole hex string without the pairing loop, so "30"
					// shows as "0x30".
					appendLog(false, properties.getProperty("MainClass.SensorInfo.Profile")+"\n", 16, headerColor, true);
					appendLog(false, pSensor.getEepType()+"\n", 14, textColor, true);
					if(pSensor.getProfileName() != "") {
						appendLog(false, pSensor.getProfileName(), 12, textColor, false);
					}
					appendLog(false, "\n\n", 14, textColor, true);
					appendLog(false, properties.getProperty("MainClass.SensorInfo.Manufacturer")+"\n", 16, headerColor, true);
		            if(pSensor.getManufacturerId() != 0) {
		            	appendLog(false, DeviceRegistry.getManufacturerName(pSensor.getManufacturerId())+"\n\n", 14, textColor, true);
		            }
		            else {
		            	appendLog(false, properties.getProperty("MainClass.SensorInfo.unknown")+"\n\n", 14, textColor, true);
		            }
		            appendLog(false, properties.getProperty("MainClass.SensorInfo.DeviceStatus")+"\n", 16, headerColor, true);
		            
		            String dataBytes = pSensor.getTelegram().getDataHex();
		            
		            appendLog(false, properties.getProperty("MainClass.SensorInfo.DataByte")+"\n", 10, headerColor, true);
		            appendLog(false, "0x"+dataBytes+"\n", 12, textColor, true);
		            
		            if(!pSensor.isHasProfile()) {
		            	for(int i = 0; i < rowCount; i++) {
							appendLog(false, rows.get(i).appendSensorSuffix()+"\n", rows.get(i).getFontSize(), colorOf(rows.get(i).getColor()), true);
						}
		            }
		            else {
		            	appendLog(false, properties.getProperty("MainClass.SensorInfo.LearnMessage")+"\n", 14, textColor, true);
		            }
				}
				int rssi;
				if (message != null) {
					// A higher dbm value counts as worse, and the value is shown with a minus
					// sign. If thresholdA were 70 and thresholdB 85, a dbm of 72 would fail 85,
					// pass 70, and show " -72" in the mid colour.
					if ((rssi = message.getDbm()) >= AppSettings.defaultThresholdB) {
						appendRssi(" -" + message.getDbm(), rssiBadColor);
					}
					else {
						if (rssi >= AppSettings.defaultThresholdA) {
							appendRssi(" -" + message.getDbm(), rssiMidColor);
						}
						else {
							appendRssi(" -" + message.getDbm(), rssiGoodColor);
						}
					}
					
					// The first threshold the value reaches picks icons RSSI.0 to RSSI.4, and a
					// value below all of them gets RSSI.5. Every icon is reachable only while
					// threshold0 ≥ threshold1 ≥ … ≥ threshold4.
					if (rssi >= AppSettings.threshold0) {
						rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.0"))));
					}
					else {
						if (rssi >= AppSettings.threshold1) {
							rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.1"))));
						}
						else {
							if (rssi >= AppSettings.threshold2) {
								rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.2"))));
							}
							else {
								if (rssi >= AppSettings.threshold3) {
									rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.3"))));
								}
								else {
									if (rssi >= AppSettings.threshold4) {
										rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.4"))));
									}
									else {
										rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.5"))));
									}
								}
							}
						}
					}
					
				}
				else {
					// Without a telegram, the RSSI pane shows the "n/a" text in black and the icon
					// keeps its last state.
					appendRssi(properties.getProperty("MainClass.SensorInfo.na"), Color.BLACK);
				}
				// An open RSSI graph switches to the sensor just drawn.
				if (rssiWindow != null && rssiWindow.isVisible()) {
					rssiWindow.setId(pSensor.getAddress());
				}
			}
		}
	}
	
	/**
	 * Draws sensors that carry a raw byte array. data[0] picks the message kind, and later bytes
	 * fill its details. The selection is updated even when getData returns null, but the log is
	 * then left as it was and only the RSSI pane changes.
	 */
	public static void showSensorRaw(Sensor pSensor, boolean pSelected) {
		if (pSensor != null) {
			if((pSensor != selectedSensor) && (selectedSensor != null)) {
				selectedSensor.setSelected(false);
			}
			pSensor.setSelected(pSelected);
			selectedSensor = pSensor;
			String hex;
			
			byte[] data = pSensor.getData();
			if (data != null) {
				int energyStatus;
				
				appendLog(true, properties.getProperty("MainClass.SensorInfo.MessageTime")+pSensor.getTimeString()+"\n", 12, timeColor, false);
				appendLog(false, "\n"+properties.getProperty("MainClass.SensorInfo.EnOceanID")+"\n", 16, headerColor, true);
				appendLog(false, pSensor.getHexAddress()+" ("+pSensor.getAddress()+")\n", 14, textColor, true);
				if ((pSensor.getNameOrAddress() != null) && (!pSensor.getNameOrAddress().equals(pSensor.getAddress() + ""))) {
					appendLog(false, pSensor.getNameOrAddress() + "\n\n", 14, textColor, true);
				}
				else {
					appendLog(false, "\n", 14, textColor, true);
				}
				
				appendLog(false, properties.getProperty("MainClass.SensorInfo.SIGMessage")+"\n", 16, textColor, true);
				
				// getTelegram must be non-null whenever getData is, since its hex string and dbm
				// are read without a check.
				String dataBytes = pSensor.getTelegram().getDataHex();
				
				hex = "";
	            int counter = 0;
	            for(int i = 0; i < dataBytes.length(); i++) {
					if(counter == 0) {
						hex += "0x";
						hex += dataBytes.charAt(i);
						counter++;
					}
					else {
						if(counter == 1) {
							hex += dataBytes.charAt(i);
							hex += " ";
							counter = 0;
						}
					}
				}
				appendLog(false, hex+"\n\n", 10, headerColor, true);
				// data[0] is compared as a signed byte. All listed kinds are positive, so the sign
				// does not matter. Kinds without a case add nothing beyond the hex dump.
				switch(data[0]) {
					case 0x01:
						appendLog(false, "Smart Ack Mailbox empty"+"\n", 16, headerColor, true);
					break;
						
					case 0x02:
						appendLog(false, "Smart Ack Mailbox does not exist"+"\n", 16, headerColor, true);
					break;
					
					case 0x03:
						appendLog(false, "Smart Ack Reset: Trigger LRN Request"+"\n", 16, headerColor, true);
					break;
					
					case 0x04:
						appendLog(false, "Trigger status message of device"+"\n\n", 16, headerColor, true);
						
						// This case and those below that read data[1] need at least two bytes, and
						// 0x0A needs eight. Sub-values without a case print only the heading.
						switch(data[1] & 0xFF) {
							case 0x00:
								appendLog(false, "EEP Status. (Response: Defined by device)"+"\n", 14, headerColor, true);
							break;
							
							case 0x01:
								appendLog(false, "Energy status (Response: MID 0x06)"+"\n", 14, headerColor, true);
							break;
							
							case 0x02:
								appendLog(false, "Revision of device (Response: MID 0x07)"+"\n", 14, headerColor, true);
							break;
							
							case 0x03:
								appendLog(false, "RX Level of received request (this) telegram (Response: MID 0x0A)"+"\n", 14, headerColor, true);
							break;
							
							case 0x04:
								appendLog(false, "Energy current harvested reporting (MID 0x0D)"+"\n", 14, headerColor, true);
							break;
						}
					break;
					
					case 0x05:
						appendLog(false, "Last unicast-message acknowledge"+"\n", 16, headerColor, true);
					break;
					
					case 0x06:
						appendLog(false, "Energy status of device"+"\n\n", 16, headerColor, true);
						// 0 = ok, 1 = low, 2 = critical
						energyStatus = 0;
						
						// Values map to 0 for critical, 1 to 5 for low, and 6 to 255 for OK. For
						// example, 0x03 is low and 0x80, which is 128 once masked, is OK.
						if(data[1] == 0x00) {
							energyStatus = 2;
						}
						else {
							if((data[1] & 0xFF) <= 0x05) {
								energyStatus = 1;
							}
						}
						
						switch(energyStatus) {
							case 0:
								appendLog(false, "Energy OK"+"\n", 14, headerColor, true);
							break;
							
							case 1:
								appendLog(false, "Energy low"+"\n", 14, headerColor, true);
							break;
							
							default:
								appendLog(false, "Energy critical"+"\n", 14, headerColor, true);
							break;
						}
					break;
					
					case 0x07:
						appendLog(false, "Revision of device"+"\n", 16, headerColor, true);
					break;
					
					case 0x08:
						appendLog(false, "Heartbeat"+"\n", 16, headerColor, true);
					break;
					
					case 0x09:
						appendLog(false, "RX-window open"+"\n", 16, headerColor, true);
					break;
					
					case 0x0A:
						appendLog(false, "RX-channel quality"+"\n\n", 16, headerColor, true);
						
						// Bytes 1 to 4 are printed as the remote id. Each level is 127 minus the
						// unsigned byte, so 0x30 (48) prints as 79. The two 4-bit fields come from
						// data[7] through Tools.getBits with (4, 0) and (4, 4).
						byte[] remoteId = {data[1], data[2], data[3], data[4]};
						int dbmWorst = 127 - (data[5] & 0xFF);
						int dbmBest = 127 - (data[6] & 0xFF);
						int maxRepeaterLevel = Tools.getBits(data[7] & 0xFF, 4, 0);
						int subtelegramCount = Tools.getBits(data[7] & 0xFF, 4, 4);
						
						appendLog(false, "EURID: 0x" + Tools.toHexString(remoteId) + "\n", 14, headerColor, true);
						appendLog(false, "DBM Worst: " + dbmWorst + "db"+ "\n", 14, headerColor, true);
						appendLog(false, "DBM Best: " + dbmBest + "db"+ "\n", 14, headerColor, true);
						
						// A count of 0 prints "unknown" and 15 prints "15+". Any other value is
						// printed as it is.
						if(subtelegramCount == 0) {
							appendLog(false, "Subtelegram count: unknown"+"\n", 14, headerColor, true);
						}
						else {
							if(subtelegramCount == 15) {
								appendLog(false, "Subtelegram count: 15+"+"\n", 14, headerColor, true);
							} 
							else {
								appendLog(false, "Subtelegram count: " + subtelegramCount + "\n", 14, headerColor, true);
							}
						}
						appendLog(false, "Max repeater level: " + maxRepeaterLevel + "\n", 14, headerColor, true);
					break;
					
					case 0x0B:
						appendLog(false, "Duty-cycle status"+"\n\n", 16, headerColor, true);
						
						// Only 0x00 and 0x01 have texts. Other values leave just the heading.
						switch(data[1] & 0xFF) {
							case 0x00:
								appendLog(false, "TX Duty cycle limit exceeded. Further communication is not possible"+"\n", 14, headerColor, true);
							break;
							
							case 0x01:
								appendLog(false, "TX Duty cycle is available. Communication can resume"+"\n", 14, headerColor, true);
							break;
						}
					break;
					
					case 0x0C:
						appendLog(false, "Configuration of device changed"+"\n", 16, headerColor, true);
					break;
					
					case 0x0D:
						appendLog(false, "Energy delivery of the harvester"+"\n\n", 16, headerColor, true);
						
						// Quality words cover 0x00 to 0x04. Other values leave just the heading.
						switch(data[1] & 0xFF) {
							case 0x00:
								appendLog(false, "very good"+"\n", 14, headerColor, true);
							break;
							
							case 0x01:
								appendLog(false, "good"+"\n", 14, headerColor, true);
							break;
							
							case 0x02:
								appendLog(false, "average"+"\n", 14, headerColor, true);
							break;
							
							case 0x03:
								appendLog(false, "bad"+"\n", 14, headerColor, true);
							break;
							
							case 0x04:
								appendLog(false, "very bad"+"\n", 14, headerColor, true);
							break;
						}
					break;
				}
				appendLog(false, "\n\n", 14, textColor, true);
				
				SensorMessage message;
				int rssi;
				
				// The same RSSI colour thresholds as in showSensor apply, but here the telegram is
				// read without a null check.
				if ((rssi = (message = pSensor.getTelegram()).getDbm()) >= AppSettings.defaultThresholdB) {
					appendRssi(" -" + message.getDbm(), rssiBadColor);
				}
				else {
					if (rssi >= AppSettings.defaultThresholdA) {
						appendRssi(" -" + message.getDbm(), rssiMidColor);
					}
					else {
						appendRssi(" -" + message.getDbm(), rssiGoodColor);
					}
				}
				
				if (rssi >= AppSettings.threshold0) {
					rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.0"))));
				}
				else {
					if (rssi >= AppSettings.threshold1) {
						rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.1"))));
					}
					else {
						if (rssi >= AppSettings.threshold2) {
							rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.2"))));
						}
						else {
							if (rssi >= AppSettings.threshold3) {
								rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.3"))));
							}
							else {
								if (rssi >= AppSettings.threshold4) {
									rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.4"))));
								}
								else {
									rssiToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.RSSI.5"))));
								}
							}
						}
					}
				}
			}
			else {
				appendRssi(properties.getProperty("MainClass.SensorInfo.na"), Color.BLACK);
			}
			if (rssiWindow != null && rssiWindow.isVisible()) {
				rssiWindow.setId(pSensor.getAddress());
			}
		}
	}
	
	/**
	 * The graph is redrawn only while its dialog is visible.
	 */
	public static void refreshRssiWindow() {
		if (rssiWindow != null && rssiWindow.isVisible()) {
			rssiWindow.refreshGraph();
		}
	}
	
	/**
	 * Maps the row colour codes from SensorInfo to colours: 1 header, 2 text, 3 time, 4
	 * altTextColor, 5 red. Any other code, such as 0 or 9, gives black.
	 */
	private static java.awt.Color colorOf(int pColor) {
		switch(pColor) {
			case 1:
				return headerColor;
			
			case 2:
				return textColor;
				
			case 3:
				return timeColor;
				
			case 4:
				return altTextColor;
				
			case 5:
				return Color.red;
				
			default:
				return Color.black;
		}
	}
	
	/**
	 * The keys come straight from the sensor list panel.
	 */
	public static String[] getDeviceList() {
		return SensorListPanel.getSensorKeys();
	}

	/**
	 * Lets other code close the details dialog and clear its toggle. setSelected fires no
	 * ActionEvent, so this does not loop back into actionPerformed.
	 */
	public static void closeDetails() {
		detailsToggle.setSelected(false);
		if (detailsWindow != null) {
			detailsWindow.setVisible(false);
			detailsWindow.dispose();
			detailsWindow = null;
		}
	}

	/**
	 * Clears the shared send toggle and disposes only the plain message dialog.
	 */
	public static void closeSend() {
		sendToggle.setSelected(false);
		if (sendWindow != null) {
			sendWindow.setVisible(false);
			sendWindow.dispose();
			sendWindow = null;
		}
	}

	/**
	 * Clears the same send toggle as closeSend, because both send dialogs open from it.
	 */
	public static void closeEepSend() {
		sendToggle.setSelected(false);
		if (eepSendWindow != null) {
			eepSendWindow.setVisible(false);
			eepSendWindow.dispose();
			eepSendWindow = null;
		}
	}
	
	/**
	 * The sender session is stopped first, then the toggle is cleared and the dialog disposed. The
	 * answer toggle's deselect branch calls this too.
	 */
	public static void closeAnswer() {
		if (answerSession != null) {
			answerSession.requestStop();
			answerSession = null;
		}
		answerToggle.setSelected(false);
		if (answerWindow != null) {
			answerWindow.setVisible(false);
			answerWindow.dispose();
			answerWindow = null;
		}
	}
	
	/**
	 * Forwards to AnswerListDialog's static method only while an answer dialog exists.
	 */
	public static void closeAnswerDetails(long pId) {
		if (answerWindow != null) {
			AnswerListDialog.closeDetailsFor(pId); 
		}
	}
	
	/**
	 * Clears the RSSI toggle without firing its action and disposes the graph dialog.
	 */
	public static void closeRssi() {
		rssiToggle.setSelected(false);
		if (rssiWindow != null) {
			rssiWindow.setVisible(false);
			rssiWindow.dispose();
			rssiWindow = null;
		}
	}

	public static void closeFilter() {
		filterToggle.setSelected(false);
		if (filterWindow != null) {
			filterWindow.setVisible(false);
			filterWindow.dispose();
			filterWindow = null;
		}
	}
	
	/**
	 * Ignored after markConnectionError, so a red error indicator is not overwritten by later
	 * status colours.
	 */
	public static void setConnectColor(java.awt.Color buttonColor) {
		if (connectionError == false) {
			connectIndicatorButton.setBackground(buttonColor);
		}
	}
	
	public static boolean isRepeatEnabled() {
		return repeatEnabled;
	}
	
	/**
	 * Mode 0 clears both toggles. Otherwise level 1 selects repeater 1 and any other level selects
	 * repeater 2; for example, (1, 2) selects repeater 2. Nothing is sent to the connection and no
	 * action fires.
	 */
	public static void setRepeatMode(int pMode, int pLevel) {
		if (pMode == 0) {
			repeater1Toggle.setSelected(false);
			repeater2Toggle.setSelected(false);
		}
		else {
			if (pLevel == 1) {
				repeater1Toggle.setSelected(true);
				repeater2Toggle.setSelected(false);
			}
			else {
				repeater1Toggle.setSelected(false);
				repeater2Toggle.setSelected(true);
			}
		}
	}
	
	/**
	 * Latches the error: the indicator turns red and setConnectColor stops changing it.
	 */
	public static void markConnectionError() {
		connectionError = true;
		connectIndicatorButton.setBackground(Color.RED);
	}
	
	/**
	 * Formats the connection's license key bytes with Tools.toHexString.
	 */
	public static String getBaseIdHex() {
		return Tools.toHexString(connection.getLicenseKey());
	}

	/**
	 * Index 0 holds the chip id. Indices 1 to 128 hold the base id plus 0 to 127, matching the
	 * offsets getIdBytes uses.
	 */
	public static String[] getIdList() {
		// Index n from 1 to 128 holds the base id plus n - 1, so idList[128] is the base plus 127.
		String[] idList = new String[129];
		idList[0] = "0x" + Tools.toHex(connection.getChipId(), false);
		
		for (int i = 0; i < 128; i++) {
			idList[i + 1] = "0x" + Tools.toHex(connection.getBaseId() + i, false);
		}
		
		return idList;
	}
	
	/**
	 * Index 0 returns the license key bytes and index 1 the base id bytes. A higher index adds
	 * index - 1 to the base id and keeps the low four bytes of the big-endian long. For base
	 * 0xFF800000 and index 3, that gives 0xFF800002, returned as FF 80 00 02.
	 */
	public static byte[] getIdBytes(int pIndex) {
		if (pIndex == 0) {
			return connection.getLicenseKey();
		}
		else if (pIndex == 1) {
			return connection.getBaseIdBytes();
		}
		else {
	        byte[] idBytes = ByteBuffer.allocate(Long.BYTES).putLong(connection.getBaseId() + (pIndex - 1)).array();
	        byte[] sendIdBytes = new byte[4];
	        sendIdBytes[0] = idBytes[4];
	        sendIdBytes[1] = idBytes[5];
	        sendIdBytes[2] = idBytes[6];
	        sendIdBytes[3] = idBytes[7];
	        
	        return sendIdBytes;
		}
	}
	
	public static boolean isAnswerSelected() {
		return answerToggle.isSelected();
	}

	public static boolean isHexDisplay() {
		return hexDisplay;
	}

	/**
	 * After the flag changes, the list pane's UI is rebuilt so the list is drawn again.
	 */
	public static void setHexDisplay(boolean pEnabled) {
		hexDisplay = pEnabled;
		sensorListPane.updateUI();
	}
	
	/**
	 * Sets the texts and tooltips from the current properties. It runs in main before the frame
	 * exists and again after a language change.
	 */
	private static void applyTexts() {
		sensorLabel.setText(properties.getProperty("MainClass.lblSensor"));
		
		logToggle.setText(properties.getProperty("MainClass.btnLog.Title"));
		logToggle.setToolTipText(properties.getProperty("MainClass.btnLog.Tooltip"));
		listenToggle.setText(properties.getProperty("MainClass.btnListen.Title"));
		listenToggle.setToolTipText(properties.getProperty("MainClass.btnListen.Tooltip"));
		subtelegramToggle.setText(properties.getProperty("MainClass.btnSubtelegrams.Title"));
		subtelegramToggle.setToolTipText(properties.getProperty("MainClass.btnSubtelegrams.Tooltip"));
		connectToggle.setText(properties.getProperty("MainClass.btnConnect.Title"));
		connectToggle.setToolTipText(properties.getProperty("MainClass.btnConnect.Tooltip"));
		
		filterToggle.setText(properties.getProperty("MainClass.btnFilter.Title"));
		filterToggle.setToolTipText(properties.getProperty("MainClass.btnFilter.Tooltip"));
		rssiToggle.setToolTipText(properties.getProperty("MainClass.btnRSSI.Tooltip"));
		
		scrollToggle.setToolTipText(properties.getProperty("MainClass.btnAutoScroll.Tooltip"));
		
		reportButton.setText(properties.getProperty("MainClass.btnReport.Title"));
		reportButton.setToolTipText(properties.getProperty("MainClass.btnReport.Tooltip"));
		clearButton.setText(properties.getProperty("MainClass.btnClear.Title"));
		clearButton.setToolTipText(properties.getProperty("MainClass.btnClear.Tooltip"));
		repeater1Toggle.setText(properties.getProperty("MainClass.btnRepeater1.Title"));
		repeater1Toggle.setToolTipText(properties.getProperty("MainClass.btnRepeater1.Tooltip"));
		repeater2Toggle.setText(properties.getProperty("MainClass.btnRepeater2.Title"));
		repeater2Toggle.setToolTipText(properties.getProperty("MainClass.btnRepeater2.Tooltip"));
		detailsToggle.setText(properties.getProperty("MainClass.btnDetails.Title"));
		detailsToggle.setToolTipText(properties.getProperty("MainClass.btnDetails.Tooltip"));
		
		// German gets an 8.3-point send font and every other language 11 points, both derived from
		// the button's current font.
		if (properties.getProperty("Language").equals("de")) {
			sendToggle.setFont(sendToggle.getFont().deriveFont(8.3f));
		}
		else {
			sendToggle.setFont(sendToggle.getFont().deriveFont(11.f));
		}
		
		sendToggle.setText(properties.getProperty("MainClass.btnSend.Title"));
		sendToggle.setToolTipText(properties.getProperty("MainClass.btnSend.Tooltip"));
		eepToggle.setToolTipText(properties.getProperty("MainClass.btnEEP.Tooltip"));
	}

	/**
	 * The object is replaced on a language change, so a reference a caller keeps still holds the
	 * old texts.
	 */
	public static Properties getProperties() {
		return properties;
	}

	public static int getOsType() {
		return osType;
	}
	
	/**
	 * The bytes go to the connection's writeFrame as given.
	 */
	public static void sendBytes(byte[] pBytes) {
		connection.writeFrame(pBytes);
	}

	/**
	 * Codes 1 to 6 pick a listener method. Codes 1 and 2 pass only pData[0], codes 2 and 6 do not
	 * pass pStatus, and any other code does nothing. For example, sendCommand(2, {0x05}, a, t, s)
	 * calls sendRequest(0x05, a, t).
	 */
	public static void sendCommand(int pCommand, byte[] pData, byte[] pAttached, byte[] pTargetId, byte pStatus) {
		switch (pCommand) {
			case 1:
				connection.sendCommand(pData[0], pAttached, pTargetId, pStatus);
				break;
				
			case 2:
				connection.sendRequest(pData[0], pAttached, pTargetId);
				break;
				
			case 3:
				connection.sendPacket(pData, pAttached, pTargetId, pStatus);
				break;
				
			case 4:
				connection.sendTagged(pData, pAttached, pTargetId, pStatus);
				break;
				
			case 5:
				connection.sendPeer(pData, pAttached, pTargetId, pStatus);
				break;
				
			case 6:
				connection.sendMessage(pData, pAttached, pTargetId);
				break;
		}
	}
	
	/**
	 * Reads from the UI defaults, which include any entries loaded from color.map.
	 */
	public static java.awt.Color getColor(String pKey) {
	    return uiDefaults.getColor(pKey);
	}

	/**
	 * The flag is always recorded, but the button changes only after uiReady. Only the connected
	 * state enables the button, so the 10-second lock after a failed connect is not lifted here.
	 */
	public static void setCloudConnected(boolean pCloudConnected) {
		cloudConnected = pCloudConnected;
		if (uiReady) {
			if (cloudConnected) {
				dbButton.setEnabled(true);
				dbButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btnDB.ok"))));
			}
			else {
				dbButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btnDB.nok"))));
			}
		}
	}

	public static boolean isCloudConnected() {
		return cloudConnected;
	}
	
	/**
	 * Only sets the flag. Callers read it through isDataSeen.
	 */
	public static void markDataSeen() {
		dataSeen = true;
	}
	
	public static boolean isDataSeen() {
		return dataSeen;
	}
	
	/**
	 * Stops periodic logging from outside the toolbar. The toggle is cleared without firing its
	 * action, then the timer is cancelled.
	 */
	public static void stopLogTimer() {
		logToggle.setSelected(false);
		if (logTimer != null) {
			logTimer.cancel();
		}
	}
	
	/**
	 * The centre of the main frame's bounds, which for a top-level frame are in screen
	 * coordinates.
	 */
	public static int getMainCenterX() {
		return (int)mainFrame.getBounds().getCenterX();
	}
	
	public static int getMainCenterY() {
		return (int)mainFrame.getBounds().getCenterY();
	}
}
