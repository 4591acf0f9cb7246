/*
 * Holds the application's settings as static fields shared across the program, keeps them in a
 * Properties file in the user's home folder, and loads the translation table that sets the locale.
 * loadSettings either reads that file, using a default for each missing key, or on first run
 * writes a new file with starting values. saveSettings writes the current fields back.
 * loadLanguage picks a language jar by index and falls back to the language.properties bundled on
 * the classpath; both paths end in applyLocale, which sets the JVM and Swing default locale from
 * that table. getLanguageProperties loads the bundled table lazily if nothing has been loaded yet.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

public final class AppSettings {

	// General settings
	public static boolean autoLog = false;
	public static String logFile = null;
	public static int logFrequency = 10;
	public static int guiRefreshDelay = 70;
	private static int serialDelay = 10;

	// language settings
	private static int languageIndex = 0;
	private static Locale locale;
	private static Properties languageProperties;
	/**
	 * Each URL points inside a jar under ./languages. loadLanguage maps an index to one of these
	 * four.
	 */
	private static String englishUrl = "jar:file:./languages/english.jar!/";
	private static String germanUrl = "jar:file:./languages/german.jar!/";
	private static String frenchUrl = "jar:file:./languages/french.jar!/";
	private static String spanishUrl = "jar:file:./languages/spanish.jar!/";

	// Temperature unit setting
	public static boolean fahrenheit = false;

	// Cloud settings
	public static boolean cloudEnabled = false;

	// Encrypted texts and the key used to decrypt them
	private static String cryptKey = "CHANGE_ME_CRYPT_KEY";
	/**
	 * Decrypted once when the class initializes. cryptKey is declared above these fields, so it is
	 * already set, because static fields initialize in textual order.
	 */
	public final static String hiddenTextOne = Tools.decrypt("X4G7pkZDdJTsUygvflDl+A==", cryptKey);
	public final static String hiddenTextTwo = Tools.decrypt("+JqHFQ/tLMdVx5mlS0g4Mw==", cryptKey);

	/**
	 * Shared by loadSettings and saveSettings. The airScan folder must exist before this file can
	 * be written, which the first-run branch ensures with mkdirs.
	 */
	private static String settingsPath = System.getProperty("user.home") + "/airScan/settings.ini";

	// COM port
	public static String comPort = null;

	// Thresholds
	public static int defaultThresholdA = 75;
	public static int defaultThresholdB = 80;
	/**
	 * By default threshold0 to threshold4 fall in steps of 6 (80, 74, 68, 62, 56). The first-run
	 * branch of loadSettings replaces them with steps of 8 (88 down to 56).
	 */
	public static int threshold0 = 80;
	public static int threshold1 = 74;
	public static int threshold2 = 68;
	public static int threshold3 = 62;
	public static int threshold4 = 56;

	// Max messages to keep in history
	public static int maxMessageStorage = 10000;

	// Message capture filter type
	public static boolean captureFilter = true;

	/**
	 * Load settings for language and other
	 */
	public static void loadSettings() {

		final File file = new File(settingsPath);

		// load settings
		if (file.exists()) {

			// Any exception in this block, such as a non-numeric value given to parseInt, is
			// swallowed and stops reading at that key, so fields after it keep their earlier
			// values. loadLanguage below still runs with whatever languageIndex holds.
			try (final FileInputStream input = new FileInputStream(file)) {
				final Properties properties = new Properties();
				properties.load(input);

				// load language
				languageIndex = Integer.parseInt(properties.getProperty("LANGUAGE", "0"));

				// load gui refresh delay
				guiRefreshDelay = Integer.parseInt(properties.getProperty("GUI_REFRESH_DELAY", "70"));

				// load serial delay
				serialDelay = Integer.parseInt(properties.getProperty("SERIAL_DELAY", "20"));

				// load thresholds
				threshold0 = Integer.parseInt(properties.getProperty("THRESHOLD_0", "80"));
				threshold1 = Integer.parseInt(properties.getProperty("THRESHOLD_1", "74"));
				threshold2 = Integer.parseInt(properties.getProperty("THRESHOLD_2", "68"));
				threshold3 = Integer.parseInt(properties.getProperty("THRESHOLD_3", "62"));
				threshold4 = Integer.parseInt(properties.getProperty("THRESHOLD_4", "56"));

				// load auto log setting
				autoLog = Boolean.parseBoolean(properties.getProperty("AUTO_LOG", "false"));
				// LOG_FILE has no default here, so null means the key was absent; the block below
				// handles that case.
				logFile = properties.getProperty("LOG_FILE");
				logFrequency = Integer.parseInt(properties.getProperty("LOG_FREQUENCY", "10"));

				if (logFile == null) {
					// OS type 1 builds the path from FileSystemView's default directory with a
					// backslash separator. Any other type uses the airScan folder under the user's
					// home.
					if (AirScan.getOsType() == 1) {
						logFile = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\" + "logging";
					} else {
						logFile = System.getProperty("user.home") + "/airScan/logging";
					}
				}

				// load cloud configuration
				cloudEnabled = Boolean.parseBoolean(properties.getProperty("CLOUD", "false"));

				// load unit
				if (properties.getProperty("UNIT", "C").toLowerCase().equals("f")) {
					// Only "f" or "F" sets Fahrenheit. Any other value leaves the field unchanged
					// rather than resetting it to false.
					fahrenheit = true;
				}

				// load com port configuration
				comPort = properties.getProperty("COM", null);

				// load message filter
				if (properties.getProperty("FILTER", "capture").toLowerCase().equals("capture")) {
					// A missing key or "capture" in any case keeps capture mode. Any other value,
					// such as the "display" written by saveSettings, turns it off.
					captureFilter = true;
				} else {
					captureFilter = false;
				}

				// load max message storage
				maxMessageStorage = Integer.parseInt(properties.getProperty("maxMessageStorage", "10000"));

			} catch (final Exception e) {
			}

			// load language files
			loadLanguage(languageIndex);
		}
		// create settings
		else {

			// load default english language
			loadLanguage(0);

			// create settings folder
			try {
				// FileOutputStream cannot create missing parent folders, so the folder is made
				// first. mkdirs returns false instead of throwing when it fails, and the store
				// below then reports the error.
				new File(System.getProperty("user.home") + "/airScan").mkdirs();
			} catch (Exception e) {
			}

			// store settings
			final Properties properties = new Properties();
			// This first file holds only these keys. SERIAL_DELAY, LOG_FREQUENCY, CLOUD, FILTER,
			// COM and LOG_FILE are left out, so the next loadSettings fills them from its parse
			// defaults.
			properties.setProperty("GUI_REFRESH_DELAY", "70");
			properties.setProperty("THRESHOLD_0", "88");
			properties.setProperty("THRESHOLD_1", "80");
			properties.setProperty("THRESHOLD_2", "72");
			properties.setProperty("THRESHOLD_3", "64");
			properties.setProperty("THRESHOLD_4", "56");
			properties.setProperty("AUTO_LOG", "false");
			properties.setProperty("UNIT", "C");
			properties.setProperty("LANGUAGE", "1");
			properties.setProperty("maxMessageStorage", "10000");

			// The fields are set directly because the new file is not read back in this run.
			guiRefreshDelay = 70;
			threshold0 = 88;
			threshold1 = 80;
			threshold2 = 72;
			threshold3 = 64;
			threshold4 = 56;
			autoLog = false;
			fahrenheit = false;

			languageIndex = 1;

			cloudEnabled = true;

			logFrequency = 10;

			if (AirScan.getOsType() == 1) {
				logFile = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\" + "logging";
			} else {
				logFile = System.getProperty("user.home") + "/airScan/logging";
			}

			// A failure here is only printed and the values above stay in memory. Because the file
			// still does not exist, the next start runs this first-run branch again.
			try (final FileOutputStream output = new FileOutputStream(new File(settingsPath))) {
				properties.store(output, null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to store all settings
	 */
	public static void saveSettings() {

		// Rebuilds the file from the current fields and replaces it whole. logFile is not written,
		// so a LOG_FILE key added by hand is dropped and the next load derives the default path
		// again.
		final File file = new File(settingsPath);

		final Properties properties = new Properties();
		properties.setProperty("LANGUAGE", Integer.toString(languageIndex));
		properties.setProperty("GUI_REFRESH_DELAY", Integer.toString(guiRefreshDelay));
		properties.setProperty("SERIAL_DELAY", Integer.toString(serialDelay));
		properties.setProperty("THRESHOLD_0", Integer.toString(threshold0));
		properties.setProperty("THRESHOLD_1", Integer.toString(threshold1));
		properties.setProperty("THRESHOLD_2", Integer.toString(threshold2));
		properties.setProperty("THRESHOLD_3", Integer.toString(threshold3));
		properties.setProperty("THRESHOLD_4", Integer.toString(threshold4));
		properties.setProperty("LOG_FREQUENCY", Integer.toString(logFrequency));
		properties.setProperty("AUTO_LOG", Boolean.toString(autoLog));
		properties.setProperty("CLOUD", Boolean.toString(cloudEnabled));

		if (fahrenheit) {
			properties.setProperty("UNIT", "F");
		} else {
			properties.setProperty("UNIT", "C");
		}

		if (captureFilter) {
			properties.setProperty("FILTER", "capture");
		} else {
			properties.setProperty("FILTER", "display");
		}

		// COM is left out when no port is chosen, so loadSettings reads it back as null.
		if (comPort != null) {
			properties.setProperty("COM", comPort);
		}

		properties.setProperty("maxMessageStorage", Integer.toString(maxMessageStorage));

		// Opening fails with FileNotFoundException when the airScan folder is missing or the file
		// cannot be opened. Both errors are only printed, and the in-memory settings are kept.
		try (final FileOutputStream output = new FileOutputStream(file)) {
			properties.store(output, null);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	// ************************************************************************************
	public static void logMessage(String mode, String message, String caption) {
	}

	// ************************************************************************************
	public static void loadLanguage(int index) {
		// find language to load
		languageIndex = index;
		String url;

		// 1 selects German, 2 French and 3 Spanish. 0 and every other value, including negatives,
		// fall to English, while languageIndex keeps the value passed in.
		switch (languageIndex) {

		case 1:
			url = germanUrl;
			break;

		case 2:
			url = frenchUrl;
			break;

		case 3:
			url = spanishUrl;
			break;

		default:
			url = englishUrl;
			break;
		}

		// try to load
		try {
			final URL jarUrl = new URL(url);
			final JarURLConnection con = (JarURLConnection) jarUrl.openConnection();
			final JarFile jar = con.getJarFile();

			// A jar without language.properties gives a null entry, and getInputStream then
			// throws. That lands in the catch below, the same as a missing jar.
			final ZipEntry entry = jar.getEntry("language.properties");
			final InputStream input = jar.getInputStream(entry);

			languageProperties = new Properties();
			languageProperties.load(input);
			input.close();
		}
		// load standard language
		catch (final Exception e) {
			// The fallback replaces languageProperties with the bundled table.
			System.err.println("Language file not found - loading standard language.");
			loadDefaultLanguage();
		}

		// set locale
		applyLocale();
	}

	// ************************************************************************************
	private static void loadDefaultLanguage() {
		// Reads the table bundled at the classpath root. It calls applyLocale itself, so on
		// loadLanguage's fallback path the locale is set twice with the same result.
		final InputStream input = AppSettings.class.getResourceAsStream("/language.properties");
		languageProperties = new Properties();

		try {
			languageProperties.load(input);
			input.close();

		} catch (final IOException e) {
			e.printStackTrace();
		}

		applyLocale();
	}

	/**
	 * Builds the Locale from the Language and Country keys of the loaded table.
	 * JComponent.setDefaultLocale affects Swing components created afterwards, not ones already
	 * built.
	 */
	private static void applyLocale() {
		// create locale
		locale = new Locale(getLanguageProperties().getProperty("Language"), getLanguageProperties().getProperty("Country"));

		// set locale
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
	}

	public static Properties getLanguageProperties() {
		// Lazy load: a caller that comes before any loadLanguage gets the bundled table, which
		// also sets the default locale as a side effect.
		if (languageProperties == null) {
			loadDefaultLanguage();
		}

		return languageProperties;
	}

	public static int getLanguageIndex() {
		return languageIndex;
	}

}
