/*
 * Builds a Swing dialog for the automatic report settings: export format, send schedule, and the
 * e-mail and FTP connection details. The constructor lays out the controls and fills them from the
 * DeviceConfig held by DeviceRegistry, or applies defaults when none is stored. Every button
 * routes through actionPerformed by its action command. Save checks the enabled channels and
 * stores a new DeviceConfig back into DeviceRegistry, send enables the time boxes that match the
 * chosen schedule, and test exports a report file and mails or uploads it depending on the visible
 * tab. The same integer codes link the widgets and DeviceConfig: format 0, 1 and 2 map to the CSV,
 * XLS and XML buttons, and interval 0, 1 and 2 map to hourly, once and twice.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.DeviceConfig;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;

import it.sauronsoftware.ftp4j.FTPClient;

import jakarta.mail.Authenticator;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Report configuration dialog class. This dialog
 * is used to configure the automatic report export,
 * e-mail, and FTP options.
 */
public final class ReportDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8745916704231252210L;

	// Application messages
	private static Properties messages = AppSettings.getLanguageProperties();

	// Email fields
	private JTextField mailHostField;
	private JTextField mailUserField;
	/**
	 * Read with getText in both save and test, so the password is passed on as a plain String to
	 * DeviceConfig and to the mail Authenticator.
	 */
	private JPasswordField mailPasswordField;
	private JTextField mailSenderField;
	private JTextField mailRecipientField;
	private JTextField mailSubjectField;
	/**
	 * Declared among the e-mail fields but placed on the FTP tab; it holds either host or
	 * host:port, and the test action splits it at the first colon.
	 */
	private JTextField ftpServerField;
	/**
	 * Kept as text; save parses it with Integer.parseInt, while test passes the raw string
	 * straight into the mail.smtp.port property.
	 */
	private JTextField mailPortField;
	/**
	 * In test this only affects the e-mail path, where it turns on STARTTLS and the SSL socket
	 * factory; save stores it as the SSL flag of DeviceConfig.
	 */
	private JCheckBox sslCheckBox;
	
	// FTP fields
	private JTextField ftpUserField;
	private JPasswordField ftpPasswordField;
	private JTextField ftpDirectoryField;
	
	// Layout elements
	private JRadioButton xmlRadioButton;
	private JRadioButton xlsRadioButton;
	private JRadioButton csvRadioButton;
	/**
	 * The three schedule buttons share the action command send, and the handler reads which one is
	 * selected to enable or disable the three time boxes.
	 */
	private JRadioButton hourlyRadioButton;
	private JRadioButton onceRadioButton;
	/**
	 * onceTimeComboBox holds the single time for the once schedule, and the two twice boxes below
	 * hold the first and second times.
	 */
	private JComboBox<String> onceTimeComboBox;
	private JRadioButton twiceRadioButton;
	private JComboBox<String> twiceFirstComboBox;
	private JComboBox<String> twiceSecondComboBox;
	/**
	 * These flags decide which channel's fields save checks; test ignores them and chooses the
	 * channel from the selected tab instead.
	 */
	private JCheckBox emailCheckBox;
	private JCheckBox ftpCheckBox;
	/**
	 * In the test action, index 0 means e-mail and any other index means FTP, so the tab order
	 * must stay the same as the addTab calls below.
	 */
	private JTabbedPane tabbedPane;
	
	/**
	 * Colors for the success and failure lines that the test action writes to AirScan's info
	 * output.
	 */
	private Color successColor = AirScan.getColor("mes.output.sndMessage");
	private Color errorColor   = AirScan.getColor("mes.output.errorMessage");
	
	/**
	 * Construct a new ReportDialog.
	 */
	public ReportDialog() {
		
		// Dialog configuration
		setTitle(messages.getProperty("ReportDialog.Title"));
		// DISPOSE_ON_CLOSE already frees the dialog when it is closed; the listener below also
		// hides it first, which matches the setVisible(false) then dispose() pair used by close
		// and save.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(SensorIcons.getOemSoftwareIcon());
		this.addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});

		// List of times
		String[] times = new String[] { 
				messages.getProperty("Time.00"),
				messages.getProperty("Time.01"),
				messages.getProperty("Time.02"),
				messages.getProperty("Time.03"),
				messages.getProperty("Time.04"),
				messages.getProperty("Time.05"),
				messages.getProperty("Time.06"),
				messages.getProperty("Time.07"),
				messages.getProperty("Time.08"),
				messages.getProperty("Time.09"),
				messages.getProperty("Time.10"),
				messages.getProperty("Time.11"),
				messages.getProperty("Time.12"),
				messages.getProperty("Time.13"),
				messages.getProperty("Time.14"),
				messages.getProperty("Time.15"),
				messages.getProperty("Time.16"),
				messages.getProperty("Time.17"),
				messages.getProperty("Time.18"),
				messages.getProperty("Time.19"),
				messages.getProperty("Time.20"),
				messages.getProperty("Time.21"),
				messages.getProperty("Time.22"),
				messages.getProperty("Time.23") };
		
		// May be null when no report settings are stored; the if/else near the end of the
		// constructor then chooses between loading these values and applying defaults.
		DeviceConfig settings = DeviceRegistry.getSettings();

		setBounds(100, 100, 650, 400);

		JPanel topPanel = new JPanel();
		getContentPane().add(topPanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		JPanel rightPanel = new JPanel();
		getContentPane().add(rightPanel, BorderLayout.EAST);
		// A one-column grid with no fixed row count, so each added component gets its own
		// equal-height row: SSL, the three format buttons, a blank spacer, then Save, Close and
		// Test.
		rightPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		// Items within the right panel
		ButtonGroup buttonGroup1 = new ButtonGroup();
		sslCheckBox = new JCheckBox("SSL");
		rightPanel.add(sslCheckBox);

		// Export file format buttons within the right panel
		xmlRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnXML.Title"));
		xmlRadioButton.setToolTipText(messages.getProperty("ReportDialog.btnXML.Tooltip"));
		xmlRadioButton.setHorizontalAlignment(SwingConstants.CENTER);
		// buttonGroup1 makes the format buttons exclusive; none is selected until the stored
		// settings or the defaults pick one.
		buttonGroup1.add(xmlRadioButton);
		rightPanel.add(xmlRadioButton);		
		xlsRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnXLS.Title"));
		xlsRadioButton.setToolTipText(messages.getProperty("ReportDialog.btnXLS.Tooltip"));
		xlsRadioButton.setHorizontalAlignment(SwingConstants.CENTER);
		buttonGroup1.add(xlsRadioButton);
		rightPanel.add(xlsRadioButton);
		csvRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnCSV.Title"));
		csvRadioButton.setToolTipText(messages.getProperty("ReportDialog.btnCSV.Tooltip"));
		csvRadioButton.setHorizontalAlignment(SwingConstants.CENTER);
		buttonGroup1.add(csvRadioButton);
		rightPanel.add(csvRadioButton);

		// Items within the bottom panel
		ButtonGroup buttonGroup2 = new ButtonGroup();
		hourlyRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnHourly.Title"));
		hourlyRadioButton.setToolTipText(messages.getProperty("ReportDialog.btnHourly.Tooltip"));
		// The same listener and command are set on all three schedule buttons, so the send branch
		// handles a click on any of them.
		hourlyRadioButton.setActionCommand("send");
		hourlyRadioButton.addActionListener(this);
		buttonGroup2.add(hourlyRadioButton);
		bottomPanel.add(hourlyRadioButton);
		onceRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnOnce.Title"));
		onceRadioButton.setToolTipText(messages.getProperty("ReportDialog.rdbtnOnce.Tooltip"));
		buttonGroup2.add(onceRadioButton);
		onceRadioButton.setActionCommand("send");
		onceRadioButton.addActionListener(this);
		bottomPanel.add(onceRadioButton);
		// All three time boxes are built from the same times array, each with its own model, so
		// their selections are independent; each starts on index 0, the Time.00 entry.
		onceTimeComboBox = new JComboBox<String>(times);
		bottomPanel.add(onceTimeComboBox);
		twiceRadioButton = new JRadioButton(messages.getProperty("ReportDialog.btnTwice.Title"));
		twiceRadioButton.setToolTipText(messages.getProperty("ReportDialog.btnTwice.Tooltip"));
		twiceRadioButton.setActionCommand("send");
		twiceRadioButton.addActionListener(this);
		buttonGroup2.add(twiceRadioButton);
		bottomPanel.add(twiceRadioButton);
		twiceFirstComboBox = new JComboBox<String>(times);
		bottomPanel.add(twiceFirstComboBox);
		twiceSecondComboBox = new JComboBox<String>(times);
		bottomPanel.add(twiceSecondComboBox);

		// An empty label used as a spacer row between the format buttons and the action buttons.
		rightPanel.add(new JLabel(""));
		
		JButton btnSave = new JButton(messages.getProperty("ReportDialog.btnSave.Title"));
		btnSave.setToolTipText(messages.getProperty("ReportDialog.btnSave.Tooltip"));
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		// Icon file names come from the messages properties under the Filenames.Icons keys.
		btnSave.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_report"))));
		btnSave.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_report_r"))));
		rightPanel.add(btnSave);		
		JButton btnClose = new JButton(messages.getProperty("ReportDialog.btnClose.Title"));
		btnClose.setToolTipText(messages.getProperty("ReportDialog.btnClose.Tooltip"));
		btnClose.setActionCommand("close");
		btnClose.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_off"))));
		btnClose.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_off_r"))));
		btnClose.addActionListener(this);
		rightPanel.add(btnClose);
		JButton btnTestParameters = new JButton(messages.getProperty("ReportDialog.btnTest.Title"));
		btnTestParameters.setToolTipText(messages.getProperty("ReportDialog.btnTest.Tooltip"));
		btnTestParameters.setActionCommand("test");
		btnTestParameters.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_test"))));
		btnTestParameters.addActionListener(this);
		rightPanel.add(btnTestParameters);

		emailCheckBox = new JCheckBox(messages.getProperty("ReportDialog.btnEmail.Title"));
		emailCheckBox.setToolTipText(messages.getProperty("ReportDialog.btnEmail.Tooltip"));
		topPanel.add(emailCheckBox);
		ftpCheckBox = new JCheckBox(messages.getProperty("ReportDialog.btnFTP.Title"));
		ftpCheckBox.setToolTipText(messages.getProperty("ReportDialog.btnFTP.Tooltip"));
		topPanel.add(ftpCheckBox);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		// Panel for email configuration
		JPanel emailPanel = new JPanel();
		tabbedPane.addTab(messages.getProperty("ReportDialog.Tabs.eMail"), null, emailPanel, null);
		// A two-column grid fills left to right, so labels and fields must be added in label,
		// field pairs to stay in line.
		emailPanel.setLayout(new GridLayout(0, 2, 5, 5));
		
		JLabel lblMailServer = new JLabel(messages.getProperty("ReportDialog.lblEmailServer"));
		JLabel lblMailPort   = new JLabel("Port:");
		JLabel lblMailUser   = new JLabel(messages.getProperty("ReportDialog.lblEmailUser"));
		JLabel lblMailPswd   = new JLabel(messages.getProperty("ReportDialog.lblEmailPassword"));
		JLabel lblMailFrom   = new JLabel(messages.getProperty("ReportDialog.lblEmailSender"));
		JLabel lblMailTo     = new JLabel(messages.getProperty("ReportDialog.lblEmailRecipient"));
		JLabel lblMailSubject= new JLabel(messages.getProperty("ReportDialog.lblEmailSubject"));
		
		// Empty labels are added in pairs to make blank spacer rows without moving the label and
		// field columns out of line.
		JLabel lblTmp1 = new JLabel("");
		JLabel lblTmp2 = new JLabel("");
		JLabel lblTmp3 = new JLabel("");
		JLabel lblTmp4 = new JLabel("");
		
		mailHostField = new JTextField();
		mailUserField = new JTextField();
		mailPortField = new JTextField();
		mailPasswordField = new JPasswordField();
		mailSenderField = new JTextField();
		mailRecipientField = new JTextField();
		mailSubjectField = new JTextField();
		// Each field gets a one-column preferred width; GridLayout still stretches every component
		// to fill its cell.
		mailHostField.setColumns(1);
		mailUserField.setColumns(1);
		mailPortField.setColumns(1);
		mailPasswordField.setColumns(1);
		mailSenderField.setColumns(1);
		mailRecipientField.setColumns(1);
		mailSubjectField.setColumns(1);
		
		emailPanel.add(lblMailServer);
		emailPanel.add(mailHostField);
		emailPanel.add(lblMailPort);
		emailPanel.add(mailPortField);
		emailPanel.add(lblMailUser);
		emailPanel.add(mailUserField);
		emailPanel.add(lblMailPswd);
		emailPanel.add(mailPasswordField);
		emailPanel.add(lblTmp1);
		emailPanel.add(lblTmp2);
		emailPanel.add(lblMailFrom);
		emailPanel.add(mailSenderField);
		emailPanel.add(lblMailTo);
		emailPanel.add(mailRecipientField);
		emailPanel.add(lblTmp3);
		emailPanel.add(lblTmp4);
		emailPanel.add(lblMailSubject);
		emailPanel.add(mailSubjectField);

		// Panel for FTP configuration
		JPanel ftpPanel = new JPanel();
		// The FTP tab is added second, so it becomes index 1, which the test action treats as the
		// FTP path.
		tabbedPane.addTab(messages.getProperty("ReportDialog.Tabs.FTP"), null, ftpPanel, null);
		ftpPanel.setLayout(new GridLayout(0, 2, 5, 5));
		
		JLabel lblFtpServer    = new JLabel(messages.getProperty("ReportDialog.lblFTPServer"));
		JLabel lblFtpUser      = new JLabel(messages.getProperty("ReportDialog.lblFTPUser"));
		JLabel lblFtpPswd      = new JLabel(messages.getProperty("ReportDialog.lblFTPPassword"));
		JLabel lblFtpDirectory = new JLabel(messages.getProperty("ReportDialog.lblFTPDirectory"));

		JLabel lblTmp5 = new JLabel("");
		JLabel lblTmp6 = new JLabel("");
		JLabel lblTmp7 = new JLabel("");
		JLabel lblTmp8 = new JLabel("");
		JLabel lblTmp9 = new JLabel("");
		JLabel lblTmp10 = new JLabel("");
		
		ftpServerField = new JTextField();
		ftpUserField = new JTextField();
		ftpPasswordField = new JPasswordField();
		ftpDirectoryField = new JTextField();
		ftpServerField.setColumns(1);
		ftpUserField.setColumns(1);
		ftpPasswordField.setColumns(1);
		ftpDirectoryField.setColumns(1);
		
		// This leading spacer pair pushes the FTP server row one row down from the top of the tab.
		ftpPanel.add(lblTmp5);
		ftpPanel.add(lblTmp6);
		ftpPanel.add(lblFtpServer);
		ftpPanel.add(ftpServerField);
		ftpPanel.add(lblFtpUser);
		ftpPanel.add(ftpUserField);
		ftpPanel.add(lblFtpPswd);
		ftpPanel.add(ftpPasswordField);
		ftpPanel.add(lblTmp7);
		ftpPanel.add(lblTmp8);
		ftpPanel.add(lblFtpDirectory);
		ftpPanel.add(ftpDirectoryField);
		ftpPanel.add(lblTmp9);
		ftpPanel.add(lblTmp10);
		
		// Load saved report settings
		if (settings != null) {
			// Authorizations
			emailCheckBox.setSelected(settings.isMailEnabled());
			ftpCheckBox.setSelected(settings.isFtpEnabled());
			
			// Export file format
			switch (settings.getFileFormat()) {
			// For a stored format other than 0, 1 or 2, all three format buttons are left
			// unselected.
			case 0:
				csvRadioButton.setSelected(true);
				break;
			case 1:
				xlsRadioButton.setSelected(true);
				break;
			case 2:
				xmlRadioButton.setSelected(true);
				break;
			}
			
			// SSL
			if (settings.isSslEnabled()) sslCheckBox.setSelected(true);
			
			// Report interval
			switch (settings.getInterval()) {
			// For an interval other than 0, 1 or 2, no schedule button is selected and all three
			// time boxes keep their default enabled state.
			case 0:
				hourlyRadioButton.setSelected(true);
				onceTimeComboBox.setEnabled(false);
				twiceFirstComboBox.setEnabled(false);
				twiceSecondComboBox.setEnabled(false);
				break;
			case 1:
				onceRadioButton.setSelected(true);
				onceTimeComboBox.setEnabled(true);
				twiceFirstComboBox.setEnabled(false);
				twiceSecondComboBox.setEnabled(false);
				// On a non-editable combo box, setSelectedItem keeps the current selection when
				// the stored string is not one of the times entries.
				onceTimeComboBox.setSelectedItem(settings.getFirstTime());
				break;
			case 2:
				twiceRadioButton.setSelected(true);
				onceTimeComboBox.setEnabled(false);
				twiceFirstComboBox.setEnabled(true);
				twiceSecondComboBox.setEnabled(true);
				twiceFirstComboBox.setSelectedItem(settings.getFirstTime());
				twiceSecondComboBox.setSelectedItem(settings.getSecondTime());
				break;
			}
			
			// E-mail settings
			mailHostField.setText(settings.getMailHost());
			// Concatenating with an empty string turns the int port into text; save parses it back
			// into an int.
			mailPortField.setText(settings.getMailPort()+"");
			mailUserField.setText(settings.getMailUser());
			mailPasswordField.setText(settings.getMailPassword());
			mailSenderField.setText(settings.getMailSender());
			mailRecipientField.setText(settings.getMailRecipient());
			mailSubjectField.setText(settings.getMailSubject());

			// FTP settings
			ftpServerField.setText(settings.getFtpServer());
			ftpUserField.setText(settings.getFtpUser());
			ftpPasswordField.setText(settings.getFtpPassword());
			ftpDirectoryField.setText(settings.getFtpDirectory());
			
			// Repeats the SSL assignment above, and this time also clears the box when the stored
			// flag is false.
			sslCheckBox.setSelected(settings.isSslEnabled());
		}
		
		// Default values
		else {
			// Defaults when nothing is stored: the once schedule at the first time entry, the XML
			// format, and SSL on.
			onceRadioButton.setSelected(true);
			onceTimeComboBox.setEnabled(true);
			twiceFirstComboBox.setEnabled(false);
			twiceSecondComboBox.setEnabled(false);
			xmlRadioButton.setSelected(true);
			// Index 12 is the Time.12 entry, while the first twice box stays at index 0 (Time.00).
			// These match the fallback times that save uses.
			twiceSecondComboBox.setSelectedIndex(12);
			sslCheckBox.setSelected(true);
			mailSubjectField.setText(messages.getProperty("ReportDialog.eMail.subject"));
		}
	}

	/**
	 * Manage the Save, Close and Test buttons and the send-time selection
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Only the commands save, close, send and test are handled; any other command does
		// nothing.
		switch (event.getActionCommand()) {
		// Save report preferences
		case "save":
			// Only enabled channels are checked. The mail port and subject are not checked here,
			// and the FTP directory is optional.
			if (emailCheckBox.isSelected()) {
				// Each field is only compared to the empty string, so text made only of spaces
				// passes.
				boolean emailCheck = (!mailHostField.getText().equals("") &&
						              !mailUserField.getText().equals("") &&
						              !mailPasswordField.getText().equals("") &&
						              !mailSenderField.getText().equals("") &&
						              !mailRecipientField.getText().equals(""));
				// When a check fails, the dialog stays open and nothing is saved.
				if (!emailCheck) {
					JOptionPane.showMessageDialog(null, messages.getProperty("ReportDialog.ErrorEMail.Text"), messages.getProperty("ReportDialog.ErrorEMail.Title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if (ftpCheckBox.isSelected()) {
				boolean ftpCheck = (!ftpServerField.getText().equals("") &&
								    !ftpUserField.getText().equals("") &&
								    !ftpPasswordField.getText().equals(""));
				if (!ftpCheck) {
					JOptionPane.showMessageDialog(null, messages.getProperty("ReportDialog.ErrorFTP.Text"), messages.getProperty("ReportDialog.ErrorFTP.Title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			// When no format button is selected, the code stays 0, while the test action falls
			// back to 2 in the same case.
			int type = 0;	
			if (xlsRadioButton.isSelected()) type = 1;
			else if (xmlRadioButton.isSelected()) type = 2;
			
			// Hourly keeps both fallback times (Time.00 and Time.12). Once replaces only
			// firstTime, so secondTime is still saved as the Time.12 entry.
			int interval = 0;
			String firstTime = messages.getProperty("Time.00");
			String secondTime = messages.getProperty("Time.12");
			if (onceRadioButton.isSelected()) {
				interval = 1;
				firstTime = (String) onceTimeComboBox.getSelectedItem();
			} else if (twiceRadioButton.isSelected()) {
				interval = 2;
				firstTime = (String) twiceFirstComboBox.getSelectedItem();
				secondTime = (String) twiceSecondComboBox.getSelectedItem();
			}
			
			boolean sslEnabled = sslCheckBox.isSelected();
			try {
				// The port is parsed whether or not e-mail is enabled, so a blank or non-numeric
				// port throws NumberFormatException and ends in the catch below.
				int mailPort = Integer.parseInt(mailPortField.getText());

				// Replaces the whole stored DeviceConfig. The argument order must follow the
				// DeviceConfig constructor, with the port as an int and the SSL flag right after
				// it.
				DeviceRegistry.setSettings(
					new DeviceConfig(
						emailCheckBox.isSelected(),
						ftpCheckBox.isSelected(),
						type, interval, firstTime, secondTime,
						mailHostField.getText(),  mailPort,
						sslEnabled, mailUserField.getText(),
						mailPasswordField.getText(), mailSenderField.getText(),
						mailRecipientField.getText(), mailSubjectField.getText(),
						ftpServerField.getText(), ftpUserField.getText(),
						ftpPasswordField.getText(), ftpDirectoryField.getText()));
				
				String message = messages.getProperty("ReportDialog.MessageSaved");
				// The activation note is appended only when at least one channel is enabled.
				if (emailCheckBox.isSelected() || ftpCheckBox.isSelected()) {
					message += messages.getProperty("ReportDialog.MessageActivated");
				}
				JOptionPane.showMessageDialog(null, message, "OK", JOptionPane.INFORMATION_MESSAGE);
				// The dialog closes only after a successful save; after any error it stays open so
				// the fields can be corrected.
				setVisible(false);
				dispose();
				// Invalid e-mail port
			} catch (Exception e) {
				// Any exception from the try block ends here, not only a bad port, and each is
				// reported with the invalid-port text.
				JOptionPane.showMessageDialog(null, messages.getProperty("ReportDialog.invalidPort"), messages.getProperty("ReportDialog.Error"), JOptionPane.ERROR_MESSAGE);
			}
			break;
		// Close report dialog
		case "close":
			setVisible(false);
			dispose();
			break;
		// Activate time of report sending
		case "send":
			// Reads the group's current selection rather than the event source, so the enabled
			// time boxes always match whichever schedule button is selected.
			if (hourlyRadioButton.isSelected()) {
				onceTimeComboBox.setEnabled(false);
				twiceFirstComboBox.setEnabled(false);
				twiceSecondComboBox.setEnabled(false);
			} else if (onceRadioButton.isSelected()) {
				onceTimeComboBox.setEnabled(true);
				twiceFirstComboBox.setEnabled(false);
				twiceSecondComboBox.setEnabled(false);
			} else if (twiceRadioButton.isSelected()) {
				onceTimeComboBox.setEnabled(false);
				twiceFirstComboBox.setEnabled(true);
				twiceSecondComboBox.setEnabled(true);
			}
			break;
		// Test report parameters
		case "test":
			// Assigned in every branch of the FTP port parsing before it is used; the e-mail path
			// never reads it.
			int ftpServerPort;
			// Defaults to 2 (XML) when neither CSV nor XLS is selected; these are the same codes
			// that save stores.
			int fileType = 2;
			if (csvRadioButton.isSelected()) fileType = 0;
			else if (xlsRadioButton.isSelected()) fileType =1;

			// Tab index 0 runs the e-mail test and any other tab runs the FTP test; the channel
			// checkboxes are not read.
			if (tabbedPane.getSelectedIndex() == 0) {
				try {
					String emailHost       = mailHostField.getText();
					String emailPort       = mailPortField.getText();
					String emailUsername   = mailUserField.getText();
					// Declared final because the anonymous Authenticator captures it;
					// emailUsername is captured too and stays effectively final.
					final String emailPassword   = mailPasswordField.getText();
					String emailFrom       = mailSenderField.getText();
					String emailTo         = mailRecipientField.getText();
					String emailSubject    = mailSubjectField.getText();
					boolean useSsl         = sslCheckBox.isSelected();
					
					// Properties set
					Properties props = new Properties();
					// Authentication is always requested, and the Authenticator below supplies the
					// user name and password from the form.
					props.put("mail.smtp.auth", "true");
					props.put("mail.smtp.host", emailHost);
					props.put("mail.smtp.port", emailPort);
					if (useSsl) {
						// The SSL box turns on STARTTLS and also sets the JSSE SSLSocketFactory as
						// the SMTP socket factory.
						props.put("mail.smtp.starttls.enable", "true");
						props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					}
					
					// Session creations
					Session session = Session.getInstance(props, new Authenticator() {
						protected final PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(emailUsername, emailPassword);
						}
					});

					// Message creation
					Message mailMessage = new MimeMessage(session);
					mailMessage.setFrom(new InternetAddress(emailFrom));
					mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(emailTo));
					mailMessage.setSubject(emailSubject);
					// The message is multipart: a plain-text part, an HTML part, then the exported
					// report file as an attachment, added in that order below.
					BodyPart messageText = new MimeBodyPart();
					BodyPart messageHTML = new MimeBodyPart();
					messageText.setText(messages.getProperty("ReportDialog.eMail.text"));
					messageHTML.setContent(messages.getProperty("ReportDialog.eMail.html"), "text/html");
					MimeBodyPart attachedFile = new MimeBodyPart();
					// exportData is called with the format code chosen above, and the path it
					// returns is the file that gets attached.
					File tmpFile = new File(SensorFiles.exportData(fileType));
					attachedFile.attachFile(tmpFile);
					Multipart multipart = new MimeMultipart();
					multipart.addBodyPart(messageText);
					multipart.addBodyPart(messageHTML);
					multipart.addBodyPart(attachedFile);
					mailMessage.setContent(multipart);
					// Any failure from building or sending the message is thrown and handled by
					// the catch below.
					Transport.send(mailMessage);
					// The result is written to AirScan's info output rather than shown in a
					// message box.
					AirScan.appendInfo(messages.getProperty("ReportDialog.eMail.msgSent"), 10, successColor, false);
				}	catch(Exception mailError)	{
					// The stack trace goes to standard error, and the exception message is added
					// as a second info line under the failure text.
					mailError.printStackTrace();
					AirScan.appendInfo(messages.getProperty("ReportDialog.eMail.msgNotSent"), 10, errorColor, false);
					AirScan.appendInfo(mailError.getMessage(), 8, errorColor, false);
				}
				
			} else {
				FTPClient client = new FTPClient();
				String ftpServer;
				
				// If the user did not specify the port
				if (!ftpServerField.getText().contains(":")) {
					ftpServer = ftpServerField.getText();
					ftpServerPort = 21;
				// If the user specified the port
				} else {
					// The text is split at the first colon, so with several colons everything
					// after the first goes into the port string, which then fails to parse and
					// becomes 21.
					ftpServer = ftpServerField.getText().substring(0, ftpServerField.getText().indexOf(':'));
					String port = ftpServerField.getText().substring(ftpServerField.getText().indexOf(':')+1);
					try {
						ftpServerPort = Integer.parseInt(port);
					} catch (Exception ftpPortError) {
						// If invalid, then set default
						ftpServerPort = 21;
					}
				}

				try {
					// Connection
					client.connect(ftpServer, ftpServerPort);
					// Login
					client.login(ftpUserField.getText(), ftpPasswordField.getText());

					// Navigation into specified directory
					if (ftpDirectoryField.getText() != null) {
						// An empty directory or the literal text null skips changeDirectory, so
						// the file is uploaded to the directory the session is in after login.
						if (!ftpDirectoryField.getText().equals("") && !ftpDirectoryField.getText().equals("null")) {
							client.changeDirectory(ftpDirectoryField.getText());
						}
					}

					// File upload
					File f = new File(SensorFiles.exportData(fileType));
					client.upload(f);
					AirScan.appendInfo(messages.getProperty("ReportDialog.FTP.fileUploaded"), 10, successColor, false);	
				} catch (Exception ftpError) {
					// Unlike the e-mail path, no stack trace is printed here; only the two info
					// lines are written.
					AirScan.appendInfo(messages.getProperty("ReportDialog.FTP.fileNotUploaded"), 10, errorColor, false);
					AirScan.appendInfo(ftpError.getMessage(), 8, errorColor, false);
				} finally {
					try {
						// disconnect(true) asks to send QUIT before closing; any exception here is
						// ignored so that it cannot replace the result already reported.
						client.disconnect(true);
					} catch (Exception ftpCloseError) {
					}
				}				
			}
			
			break;
		}
	}
}
