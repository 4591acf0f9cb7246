/*
 * Runs as a Quartz job that exports the sensor data to a file through SensorFiles. Then, if the
 * current DeviceRegistry settings enable them, it emails that file and uploads it by FTP,
 * reporting each outcome on the AirScan message board. The two delivery steps are independent. A
 * failure in either one is caught and shown in the error color with its exception text, and it
 * does not stop the other step. Settings are read again from DeviceRegistry into the config field
 * before each step.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;
import com.lanveza.radio.DeviceRegistry;

import it.sauronsoftware.ftp4j.FTPClient;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportJob implements Job {

	private static Logger logger = LoggerFactory.getLogger(ReportJob.class);

	/**
	 * Language properties are loaded once for the class; every board message, both mail bodies and
	 * the default subject and sender come from them.
	 */
	private static Properties messages = AppSettings.getLanguageProperties();

	/**
	 * Set from DeviceRegistry before each step; the SMTP authenticator reads this field when the
	 * mail session asks for credentials, not when the authenticator is created.
	 */
	DeviceConfig config;

	// standard colors for message board
	private Color successColor = AirScan.getColor("mes.output.sndMessage");
	/**
	 * Both colors are looked up from AirScan once, when the job object is built, not at each run.
	 */
	private Color errorColor = AirScan.getColor("mes.output.errorMessage");

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobKey key = context.getJobDetail().getKey();
		String auditReportPath = null;

		logger.info("SimpleJob says: " + key + " executing at " + new Date());

		// create audit report
		config = DeviceRegistry.getSettings();
		// The export uses the saved file format, and its returned path drives both deliveries; a
		// null path sends the mail without an attachment.
		auditReportPath = SensorFiles.exportData(DeviceRegistry.getSettings().getFileFormat());

		// send email if enabled
		if (DeviceRegistry.getSettings().isMailEnabled()) {
			config = DeviceRegistry.getSettings();

			try {

				// get SMTP host address and Port
				String host;
				String port;
				// The note holds "host" or "host:port", and the saved port (count) is used when
				// there is no colon. For example, "mailhost:587" gives host "mailhost" and port
				// "587". The text after the first colon is passed on unchecked.
				if (!config.getMailHost().contains(":")) {
					host = config.getMailHost();
					port = config.getMailPort() + "";
				}
				else {
					host = config.getMailHost().substring(0, config.getMailHost().indexOf(':'));
					port = config.getMailHost().substring(config.getMailHost().indexOf(':') + 1);
				}

				// set up server and credentials
				Properties props = new Properties();
				props.put("mail.smtp.host", host);
				props.put("mail.smtp.port", port);
				props.put("mail.smtp.auth", "true");
				// With the saved SSL box the connection is opened through an SSL socket on
				// the same port. With fallback off, a failed SSL connect is not retried over a
				// plain socket.
				if (config.isSslEnabled()) {
					props.put("mail.smtp.starttls.enable", "true");
					props.put("mail.smtp.socketFactory.port", port);
					props.put("mail.smtp.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.smtp.socketFactory.fallback", "false");
				}
				// Session.getInstance builds a new session from these properties on each run
				// instead of sharing a default one.
				Session session = Session.getInstance(props,
						new Authenticator() {
					protected final PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(config.getMailUser(),
								config.getMailPassword()); }
				});
				Message msg = new MimeMessage(session);

				// add email content
				MimeMultipart multipart = new MimeMultipart("alternative");
				MimeBodyPart messageBodyPart1 = new MimeBodyPart();
				MimeBodyPart messageBodyPart2 = new MimeBodyPart();
				MimeMultipart attachements = new MimeMultipart();
				messageBodyPart1.setText(messages.getProperty("ReportDialog.eMail.text"));
				messageBodyPart1.setHeader("MIME-Version", "1.0");
				// Each Content-Type header is copied from the type the part reports for its own
				// content.
				messageBodyPart1.setHeader("Content-Type", messageBodyPart1.getContentType());
				messageBodyPart2.setContent(messages.getProperty("ReportDialog.eMail.html"), "text/html");
				messageBodyPart2.setHeader("MIME-Version", "1.0");
				messageBodyPart2.setHeader("Content-Type", messageBodyPart2.getContentType());
				multipart.addBodyPart(messageBodyPart1);
				multipart.addBodyPart(messageBodyPart2);
				// A saved subject is used unless it is null or empty; otherwise the language
				// default applies.
				if (config.getMailSubject() != null && !config.getMailSubject().equals(""))
					msg.setSubject(config.getMailSubject());
				else
					msg.setSubject(messages.getProperty("ReportDialog.eMail.subject"));
				msg.setHeader("MIME-Version", "1.0");
				msg.setHeader("Content-Type", multipart.getContentType());
				msg.setHeader("X-Mailer", "Java-Mailer V 1.60217733");
				msg.setSentDate(new Date());
				InternetAddress sender;
				// An empty saved sender falls back to the language default address; a malformed
				// address throws and lands in the catch below.
				if (config.getMailSender().equals(""))
					sender = new InternetAddress(messages.getProperty("ReportDialog.eMail.from"));
				else
					sender = new InternetAddress(config.getMailSender());
				msg.setFrom(sender);
				InternetAddress to = new InternetAddress(config.getMailRecipient());
				msg.setRecipient(Message.RecipientType.TO, to);
				MimeBodyPart text = new MimeBodyPart();
				text.setContent(multipart);
				attachements.addBodyPart(text);
				if (auditReportPath != null) {
					File sourceFile = new File(auditReportPath);
					MimeBodyPart attachement = new MimeBodyPart();
					attachement.attachFile(sourceFile);
					attachements.addBodyPart(attachement);
				}
				msg.setContent(attachements);
				msg.saveChanges();

				// send email
				Transport.send(msg);
				AirScan.appendInfo(messages.getProperty("ReportDialog.eMail.msgSent"), 10, successColor, false);
			}

			// show error message and exception message after failure
			catch (Exception ex) {
				AirScan.appendInfo(messages.getProperty("ReportDialog.eMail.msgNotSent"), 10, errorColor, false);
				AirScan.appendInfo(ex.getMessage(), 8, errorColor, false);
			}
		}

		// back up file on server
		if (DeviceRegistry.getSettings().isFtpEnabled()) {
			config = DeviceRegistry.getSettings();
			FTPClient client = new FTPClient();
			String server;
			int portNumber;
			// The FTP server uses the same host:port form, with port 21 when there is no colon or
			// the port is not a number: "ftphost:2121" gives 2121, and "ftphost:abc" gives 21.
			if (!config.getFtpServer().contains(":")) {
				server = config.getFtpServer();
				portNumber = 21;
			}
			else {
				server = config.getFtpServer().substring(0, config.getFtpServer().indexOf(':'));
				try {
					portNumber = Integer.parseInt(config.getFtpServer().substring(config.getFtpServer().indexOf(':') + 1));
				}
				catch (Exception exc) {
					portNumber = 21;
				}
			}
			try {
				client.connect(server, portNumber);
				client.login(config.getFtpUser(), config.getFtpPassword());
				// The directory change is skipped when the directory is null, empty or the literal
				// text null, which leaves the upload in the directory the login lands in.
				if (config.getFtpDirectory() != null && !config.getFtpDirectory().equals("") && !config.getFtpDirectory().equals("null"))
					client.changeDirectory(config.getFtpDirectory());
				// A null export path makes new File throw here, and the catch reports it as a
				// failed upload.
				client.upload(new File(auditReportPath));
				AirScan.appendInfo(messages.getProperty("ReportDialog.FTP.fileUploaded"), 10, successColor, false);
			}

			// show error message and exception message after failure
			catch (Exception ex) {
				AirScan.appendInfo(messages.getProperty("ReportDialog.FTP.fileNotUploaded"), 10, errorColor, false);
				AirScan.appendInfo(ex.getMessage(), 8, errorColor, false);
			}
			finally {
				try {
					// Disconnecting runs whatever happened above; its own errors are ignored, such
					// as when no connection was made.
					client.disconnect(true);
				}
				catch (Exception exc) {
				}
			}
		}
	}
}
