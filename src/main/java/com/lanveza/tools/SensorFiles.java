/*
 * Moves sensor lists, filter lists, message lists, log files, account reports and the per-user
 * sensor info file between disk and DeviceRegistry, and exports recorded telegrams. Each
 * interactive import or export first asks chooseFile for a path through a Swing file dialog whose
 * filter is picked by a type code. It then reads or writes the file, with XmlStore handling the
 * XML formats and Java object streams handling the binary ones. File names, extensions and dialog
 * texts come from the language properties read once into a static field. recoverSensorInfo
 * converts a sensor info file that XmlStore cannot read into the form written by saveSensorInfo,
 * filling the registry along the way.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio.Telegram;
import com.lanveza.sensordb.SensorInfo;
import com.lanveza.sensordb.SensorInfoUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Helper class to import and export sensor files with different structure
 */
public final class SensorFiles {
	/**
	 * Type codes handed to chooseFile; only their use as switch labels matters, and a code not
	 * listed there makes chooseFile return null without showing a dialog.
	 */
	private static final int			FILE_SENSOR   = 0;
	private static final int			FILE_LOGFILE  = 252;
	private static final int			FILE_MESSAGES = 253;
	private static final int			FILE_FILTER   = 254;

	/**
	 * Loaded once when the class initialises; every path, extension and dialog description below
	 * is a lookup in it, so a missing key yields null, which turns into the text "null" wherever
	 * it is concatenated.
	 */
	private static Properties			properties = AppSettings.getLanguageProperties();
	
	/**
	 * Load sensors from a binary object file. This is the old format,
	 * which is still supported for compatibility reasons.
	 */
	private static boolean loadSensors(File file) {
		// Both streams are closed by try-with-resources, even when reading or casting fails.
		try (FileInputStream fileStream = new FileInputStream(file); ObjectInputStream sensorStream = new ObjectInputStream(fileStream)) {
			// The cast is unchecked, so a file holding another element type is only detected when
			// an element is handed to addRecord; that ClassCastException lands in the catch below
			// after earlier elements have already been registered.
			Vector<Sensor> devices = (Vector<Sensor>)sensorStream.readObject();

			if (devices != null) {
				// Records are added in file order, and duplicate handling is left to
				// DeviceRegistry.addRecord.
				for (int i = 0; i < devices.size(); i++) {
					DeviceRegistry.addRecord(devices.get(i));
					
				}
				return true;
			}
			else {
				return false;
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 *  Load sensor filter file 
	 */
	private static Vector<Telegram> readSensorList(File filterFile) {
		// Any failure, including a missing file or a wrong stream format, yields null, which
		// importSensorList treats as nothing to import.
		try (FileInputStream fileStream = new FileInputStream(filterFile); ObjectInputStream sensorStream = new ObjectInputStream(fileStream)) {
			return (Vector<Telegram>)sensorStream.readObject();
		} 
		catch (Exception ex) { return null; }
	}
	
	/**
	 * Helper method to choose a sensor file to read or write
	 * 
	 * @param type          identifies the type of the file to load or save
	 * @param store 		true to save the file, false to load the file
	 * @param sensorFileFilter only used for type FILE_SENSOR:
	 * 						true: the filter shows files with the extension for a 
	 *                       single sensor, false: the filter shows sensor list files
	 * @return the chosen file or null if the dialog was cancelled
	 */
	private static File chooseFile(int type, boolean store, boolean sensorFileFilter) {
		// The empty path resolves to the working directory, so the dialog starts in the working
		// directory joined with the configured sensor file path; the property value is appended
		// directly and therefore needs its own leading separator.
		File file = new File("");
		File sensorDir = new File(file.getAbsolutePath()+ properties.getProperty("Filenames.File.SensorFilePath"));
		JFileChooser fc = new JFileChooser(sensorDir);
		// A throwaway frame serves only as dialog parent and icon holder and is disposed once the
		// dialog returns.
		JFrame jFrame = new JFrame();
		fc.setOpaque(true);
		
		jFrame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		jFrame.setIconImage(SensorIcons.getHddIcon());
		// Every branch returns, so no case falls through into the next.
		switch (type) {
		 case FILE_SENSOR:
			 // Both filters below match the same single sensor extension and differ only in
			 // description and in save versus open dialog.
			 if (sensorFileFilter) {
				 int retVal;
				 if (store == true) {
					 
					 fc.setFileFilter(new FileFilter () {
						 @Override
						 public final boolean accept (File f) {
							 // Directories are accepted so the user can navigate; the name is
							 // lower-cased before the check, so only a lower-case extension in the
							 // properties can match, and the same holds for every filter in this
							 // method.
							 String name = f.getName().toLowerCase();
							 if (f.isDirectory()) {
								 return true;
							 }
							 else if (name.endsWith(properties.getProperty("Filenames.File.SensorFileExtension"))) {
								 return true;
							 }
							 else {
								 return false;
							 }
						 }
						 
						 @Override
						 public final String getDescription() {
							 return properties.getProperty("FileOperations.EnOceanSensorFile");
						 }
					 });
					 
					 retVal = fc.showSaveDialog(jFrame);
				 }
				 else {
					 fc.setFileFilter(new FileFilter () {
						 @Override
						 public final boolean accept (File f) {
							 String name = f.getName().toLowerCase();
							 if (f.isDirectory()) {
								 return true;
							 }
							 else if (name.endsWith(properties.getProperty("Filenames.File.SensorFileExtension"))) {
								 return true;
							 }
							 else {
								 return false;
							 }
						 }
						 
						 @Override
						 public final String getDescription() {
							 return properties.getProperty("FileOperations.EnOceanSensorFiles");
						 }
					 });
					 
					 retVal = fc.showOpenDialog(jFrame);
				 }
				 
				 jFrame.dispose();
				 if (retVal == JFileChooser.APPROVE_OPTION) {
					 return fc.getSelectedFile(); 
				 }
				 else {
					 return null;
				 }
			 }
			 else {
				 // Sensor list files use their own extension property, which keeps them apart from
				 // single sensor files in the dialog.
				 int retVal;

				 if (store == true) {
					 fc.setFileFilter(new FileFilter () {
						 @Override
						 public final boolean accept (File f) {
							 String name = f.getName().toLowerCase();
							 if (f.isDirectory()) {
								 return true;
							 }
							 else if (name.endsWith(properties.getProperty("Filenames.File.SensorListFileExtension"))) {
								 return true;
							 }
							 else {
								 return false;
							 }
						 }
						 
						 @Override
						 public final String getDescription() {
							 return properties.getProperty("FileOperations.EnOceanSensorListFile");
						 }
					 });
					 
					 retVal = fc.showSaveDialog(jFrame);
				 }
				 else {
					 fc.setFileFilter(new FileFilter () {
					 @Override
						 public final boolean accept (File f) {
							 String name = f.getName().toLowerCase();
							 if (f.isDirectory()) {
								 return true;
							 }
							 else if (name.endsWith(properties.getProperty("Filenames.File.SensorListFileExtension"))) {
								 return true;
							 }
							 else {
								 return false;
							 }
						 }
						 
						 @Override
						 public final String getDescription() {
							 return properties.getProperty("FileOperations.EnOceanSensorListFiles");
						 }
					 });
					 
					 retVal = fc.showOpenDialog(jFrame);
				 }
				 
				 jFrame.dispose();
				 if (retVal == JFileChooser.APPROVE_OPTION) {
					 return fc.getSelectedFile();
				 }
				 else {
					 return null;
				 }
			 } 
			 
		 case FILE_FILTER:
			 // Declared here, retVal stays in scope for the later case labels, which assign it
			 // before reading it.
			 int retVal;
			 if (store == true) {
				 fc.setFileFilter(new FileFilter () {
					 @Override
					 public final boolean accept (File f) {
						 String name = f.getName().toLowerCase();
						 if (f.isDirectory()) {
							 return true;
						 }
						 else if (name.endsWith(properties.getProperty("Filenames.File.FilterFileExtension"))) {
							 return true;
						 }
						 else {
							 return false;
						 }
					 }
					 
					 @Override
					 public final String getDescription() {
						 return properties.getProperty("FileOperations.EnOceanMessageFilter");
					 }
				 });
				 
				 retVal = fc.showSaveDialog(jFrame);
			 }
			 else {
				 fc.setFileFilter(new FileFilter () {
					 @Override
					 public final boolean accept (File f) {
						 String name = f.getName().toLowerCase();
						 if (f.isDirectory()) {
							 return true;
						 }
						 else if (name.endsWith(properties.getProperty("Filenames.File.FilterFileExtension"))) {
							 return true;
						 }
						 else {
							 return false;
						 }
					 }
					 
					 @Override
					 public final String getDescription() {
						 return properties.getProperty("FileOperations.EnOceanMessageFilter");
					 }
				 });
				 
				 retVal = fc.showOpenDialog(jFrame);
			 }
			 
			 jFrame.dispose();
			 if (retVal == JFileChooser.APPROVE_OPTION) {
				 return fc.getSelectedFile();
			 }
			 else {
				 return null;
			 }	 
				 
		 // The log file case ignores store and shows an open dialog even when chooseLogfile asks
		 // for a save location.
		 case FILE_LOGFILE:
			 fc.setFileFilter(new FileFilter () {
				 @Override
				 public final boolean accept (File f) {
					 String name = f.getName().toLowerCase();
					 if (f.isDirectory()) {
						 return true;
					 }
					 else if (name.endsWith(properties.getProperty("Filenames.File.LogfileExtension"))) {
						 return true;
					 }
					 else {
						 return false;
					 }
				 }
				 
				 @Override
				 public final String getDescription() {
					 return properties.getProperty("FileOperations.LogfileFilter");
				 }
			 });
			 
			 retVal = fc.showOpenDialog(jFrame);
			 jFrame.dispose();
			 if(retVal == JFileChooser.APPROVE_OPTION) {
				 return fc.getSelectedFile();
			 }
			 else {
				 return null;
			 }	 
			 
		 // Message files use the same extension and description for saving and for opening.
		 case FILE_MESSAGES:
			 if (store == true) {
				 fc.setFileFilter(new FileFilter () {
					 @Override
					 public final boolean accept (File f) {
						 String name = f.getName().toLowerCase();
						 if (f.isDirectory()) {
							 return true;
						 }
						 else if (name.endsWith(properties.getProperty("Filenames.File.MessageExtension"))) {
							 return true;
						 }
						 else {
							 return false;
						 }
					 }

					 @Override
					 public final String getDescription() {
						 return properties.getProperty("FileOperations.Messages");
					 }
				 });

				 retVal = fc.showSaveDialog(jFrame);
			 }
			 else {
				 fc.setFileFilter(new FileFilter () {
					 @Override
					 public final boolean accept (File f) {
						 String name = f.getName().toLowerCase();
						 if (f.isDirectory()) {
							 return true;
						 }
						 else if (name.endsWith(properties.getProperty("Filenames.File.MessageExtension"))) {
							 return true;
						 }
						 else {
							 return false;
						 }
					 }

					 @Override
					 public final String getDescription() {
						 return properties.getProperty("FileOperations.Messages");
					 }
				 });

				 retVal = fc.showOpenDialog(jFrame);
			 }
			 jFrame.dispose();
			 if (retVal == JFileChooser.APPROVE_OPTION) {
				 return fc.getSelectedFile();
			 }
			 else {
				 return null;
			 }	 
			 
		 default: return null;
		}
	}
	
	/**
	 * Import sensors from a chosen file. The XML format is tried first,
	 * then the old binary format.
	 */
	public static boolean importSensors(boolean append) {
		File file;
		// With append false the dialog shows single sensor files, with append true it shows sensor
		// list files; either kind goes through the same loaders.
		if ((file = chooseFile(FILE_SENSOR, false, !append)) != null) {
			// If XmlStore cannot read the file as XML, the same file is retried as a serialized
			// Vector of Sensor, so the current and the old format both import through one dialog.
			if (XmlStore.loadSensors(file.getAbsolutePath())) {
				return true;
			}
			else if (loadSensors(file)) return true;
			else return false;

		}
		else return false;
	}
	
	/**
	 *  Import sensor list and modify the current filter in the Device Registry
	 */
	public static void importSensorList() {
		File   file;
		
		// Uses the filter file dialog, matching the files written by exportSensorList.
		if ((file = chooseFile(FILE_FILTER, false, false)) != null) {
			Vector<Telegram> sensors;
			// A null result from readSensorList, for any read error, leaves the filter untouched;
			// otherwise each telegram is passed to addFilter in file order.
			if ((sensors = readSensorList(file)) != null) {
				for (int i = 0; i < sensors.size(); i++) {
					DeviceRegistry.addFilter(sensors.get(i));
				}
			}
		} 
	}
	
	/**
	 * Save a single sensor into a sensor file. If no sensor is given,
	 * the whole sensor list is saved.
	 * 
	 * @param sensor the sensor to save or null for the sensor list
	 */
	public static void saveSensor(Sensor sensor) {
		File file = null;

		// A null sensor selects the sensor list filter and a given sensor the single sensor
		// filter, so the dialog offers the extension that matches what is being saved.
		if (sensor == null) file = chooseFile(FILE_SENSOR, true, false);
		else file = chooseFile(FILE_SENSOR, true, true);

		if (file != null) {
			if (sensor == null) {
				Vector<Sensor> sensors  = DeviceRegistry.getRecords();

				try {
					String fullFileName = file.getAbsolutePath() + file.getAbsolutePath() + properties.getProperty("Filenames.Files.SensorList.1");
					// The configured suffix is appended to whatever path the user picked, so a
					// chosen name "kitchen" becomes "kitchen" followed by the SensorList.2
					// property value.
					fullFileName = file.getAbsolutePath() + properties.getProperty("Filenames.Files.SensorList.2");
					XmlStore.saveSensorList(sensors, fullFileName);
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}

			} else if (sensor instanceof Sensor) {
				// A single sensor is wrapped in a one-element list so that the same XmlStore list
				// writer, and later the same list loader, handle both cases.
				Vector<Sensor> sensors = new Vector<> ();
				sensors.add(sensor);

				String fullFileName = file.getAbsolutePath() + file.getAbsolutePath() + properties.getProperty("Filenames.Files.Sensor.1");
				fullFileName = file.getAbsolutePath() + properties.getProperty("Filenames.Files.Sensor.2");
				XmlStore.saveSensorList(sensors, fullFileName);
			}
		}
		else return;
	}

	/**
	 * Export the filter to a filter file
	 */
	public static void exportSensorList() {
		File file;

		if ((file = chooseFile(FILE_FILTER, true, false)) != null) {
			// The registry's current filters are written as one serialized Vector of Telegram, the
			// exact shape readSensorList casts back.
			Vector<Telegram>    sensors2Save  = DeviceRegistry.getFilters();
			File                fileToSave    = file;

			try {
				String fullFileName = fileToSave.getAbsolutePath() + fileToSave.getAbsolutePath() + properties.getProperty("Filenames.File.FilterFileExtension");
				// The filter extension is appended to the chosen path, matching the suffix the
				// filter dialog looks for when importing.
				fullFileName = fileToSave.getAbsolutePath() + properties.getProperty("Filenames.File.FilterFileExtension");
				try (FileOutputStream fileStream = new FileOutputStream(new File(fullFileName)); ObjectOutputStream sensorStream = new ObjectOutputStream(fileStream)) {
					sensorStream.writeObject(sensors2Save);
				}
			} 
			catch (Exception ex) {
				return;
			}
		}
	}
    
	/**
	 * Save the account details into an xml file
	 *
	 */
	public static void saveReport(DeviceConfig deviceConfig) {
		// The path comes straight from the properties, so a relative value is resolved against the
		// working directory; loadReport reads the same path.
		File report = new File(properties.getProperty("Filenames.Files.ReportAccount"));
		// The Simple XML Persister serializes DeviceConfig through its annotations; any write
		// failure is dropped and the method simply returns.
		Serializer serializer = new Persister();
		
		try {
			serializer.write(deviceConfig, report);
		}
		catch (Exception ex) {
			return;
		}		
	}
	
	/**
	 * Load the account properties from an XML file
	 *
	 * @return the loaded account properties. In case of failure the method
	 *         returns null
	 */
	public static DeviceConfig loadReport() {
		Serializer serializer = new Persister();
		File       report;
		
		// A missing report file and a file that fails to deserialize both give null, so callers
		// cannot tell the two apart.
		if ((report =  new File(properties.getProperty("Filenames.Files.ReportAccount"))).exists()) {
			try {
				return serializer.read(DeviceConfig.class, report);
            }
            catch (Exception ex) {
            	return null;
            	}	
		}
		else 
			return null;
	}
	
	/**
	 * Export the sensor event data into a file named after the current time
	 * @param type  0 = CSV export 1 = Excel export 2 = XML export
	 * @return the filename
	 */
	public static String exportData(int type) {
		long             time              = System.currentTimeMillis();
		Date             date              = new Date (time);
		Calendar         calendar          = Calendar.getInstance();
		calendar.setTime(date);
		
		// Calendar.MONTH counts from zero, hence the plus one; fields are not zero-padded, so an
		// hour of 9 and a minute of 5 end the name in "_9-5", and two exports in the same minute
		// get the same name.
		String filename = (calendar.get(Calendar.MONTH) + 1) + 
				          "-" + calendar.get(Calendar.DAY_OF_MONTH) +   
				          "-" + calendar.get(Calendar.YEAR)         + 
				          "_" + calendar.get(Calendar.HOUR_OF_DAY)  + 
				          "-" + calendar.get(Calendar.MINUTE);
		
		// Each format exports the telegrams returned for the registry's last update time and then
		// calls markUpdated; an unknown type exports nothing, leaves the registry unmarked and
		// returns the name without an extension.
		switch (type) {
		case 0:
			filename += properties.getProperty("CSVExport.FileExtension");
			CsvExporter.exportTelegrams(DeviceRegistry.getTelegramsSince(DeviceRegistry.getLastUpdateTime()), filename);
			DeviceRegistry.markUpdated();
			break;
		case 1:
			filename += properties.getProperty("ExcelExport.FileExtension");
			ExcelExport.exportEvents(DeviceRegistry.getTelegramsSince(DeviceRegistry.getLastUpdateTime()), filename);
			DeviceRegistry.markUpdated();
			break;
		case 2:
			filename += properties.getProperty("XMLExport.FileExtension");
			XmlStore.saveTelegrams(DeviceRegistry.getTelegramsSince(DeviceRegistry.getLastUpdateTime()), filename);
			DeviceRegistry.markUpdated();
			break;
		}
		
		return filename;
	}
	
	/**
	 *  Save messages into a message file chosen by the user
	 */
	public static void saveMessages(Vector<com.lanveza.message.Telegram> messages) {
		File messageFile;

		// A null list returns before any dialog is shown.
		if (messages != null) {
		     if ((messageFile = chooseFile(FILE_MESSAGES, true, true)) != null) {
		    	 Vector<com.lanveza.message.Telegram> messages2Save = messages;
		    	 File                fileToSave    = messageFile;

		    	 try {
		    		 String fullFileName = fileToSave.getAbsolutePath() + fileToSave.getAbsolutePath() + properties.getProperty("Filenames.File.MessageExtension");
		    		 fullFileName = fileToSave.getAbsolutePath() + properties.getProperty("Filenames.File.MessageExtension");
		    		 // Messages are written as one serialized Vector, the shape readMessages casts
		    		 // back; any failure is swallowed without telling the caller.
		    		 try (FileOutputStream fileStream = new FileOutputStream(new File(fullFileName)); ObjectOutputStream sensorStream = new ObjectOutputStream(fileStream)) {
		    			 sensorStream.writeObject(messages2Save);
		    		 }
		    	 } 
		    	 catch (Exception ex) {
		    		 return;
		    	 }
		     }
		}
	}
	
	/**
	 *  Read messages from a file chosen in a file open dialog.
	 * @return the messages or null if nothing was read
	 */
	public static Vector<com.lanveza.message.Telegram> loadMessages() {
		File   file;

		if ((file = chooseFile(FILE_MESSAGES, false, true)) != null) {
			// A cancelled dialog and an unreadable file both produce null.
			return readMessages(file);
		} 
		else return null;
	}
	
	/**
	 *  Read messages
	 */
	private static Vector<com.lanveza.message.Telegram> readMessages(File messageFile) {
		try (FileInputStream fileStream = new FileInputStream(messageFile); ObjectInputStream messageStream = new ObjectInputStream(fileStream)) {
			// The unchecked cast means a file with other element types still returns here; a
			// mismatch only surfaces when callers use the elements.
			return (Vector<com.lanveza.message.Telegram>)messageStream.readObject();
		} 
		catch (Exception ex) { return null; }
	}
	
	/**
	 *  Open file dialog box to choose a logfile and load it
	 * @return true if the file was opened and successfully read
	 *         false in all other cases.
	 */
	public static boolean openLogfile() {
		File file;
		if ((file = chooseFile(FILE_LOGFILE, false, false)) != null) {
			// Reading the telegrams is left entirely to XmlStore, and its result is passed
			// straight through.
			if (XmlStore.loadTelegrams(file)) return true;
			else return false;
		}
		else return false;
	}
	
	/**
	 *  Open file dialog box to choose a log file
	 */
	public static File chooseLogfile() {
			// Passes store true, but the log file branch of chooseFile shows an open dialog
			// regardless.
			return chooseFile(FILE_LOGFILE, true, false);
	}
	
	/**
	 * recover sensor data from binary file
	 */
	public static void recoverSensorInfo () {
		// The XML loader is tried first; only when it fails is the file treated as the older
		// serialized Vector of SensorInfo and converted.
		if (new File(System.getProperty("user.home")+"/airScan/SensorInfo.bin").exists()) {
			if (!XmlStore.loadSensorInfos(System.getProperty("user.home")+"/airScan/SensorInfo.bin")) {

				try {
					System.gc();
					Path sourcePath = Paths.get(System.getProperty("user.home")+"/airScan/SensorInfo.bin");
				    // Before conversion the file is copied to SensorInfo.old in the same folder,
				    // overwriting any earlier copy; a copy failure is printed and conversion goes
				    // on.
				    Files.copy(sourcePath, sourcePath.resolveSibling("SensorInfo.old"), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				ObjectInputStream infoStream = null;
				try {
					infoStream = new ObjectInputStream(new FileInputStream(System.getProperty("user.home")+"/airScan/SensorInfo.bin"));
	
					Vector<SensorInfo> devices = (Vector<SensorInfo>)infoStream.readObject();
					Vector<SensorInfo> unsent = new Vector<SensorInfo> ();
					infoStream.close();
	
					for (int i = 0; i < devices.size(); i++) {
						// Entries with an id of zero or less, or without a profile, are dropped;
						// accepted ones go to the registry, and those not yet uploaded are also
						// collected in unsent.
						if (devices.get(i).getId() > 0 && devices.get(i).getProfile() != null) {
							DeviceRegistry.addDevice(devices.get(i));
							if (!devices.get(i).isUploaded()) {
								unsent.add(devices.get(i));
							}
						}
	
					}
		
					// Replace the old file by saving the registry's sensor list again
					try {
						 File f = new File(System.getProperty("user.home")+"/airScan/SensorInfo.bin");
						 // Deleting first and then writing the registry's full device list through
						 // saveSensorInfo leaves the file under the same name in the form XmlStore
						 // reads, so the next call takes the XML path above.
						 f.delete();
					} catch (Exception ex) {}
					saveSensorInfo(DeviceRegistry.getDevices());
					// Only entries not marked uploaded are handed to a SensorInfoUploader, and
					// only when AirScan reports a cloud connection.
					if (AirScan.isCloudConnected() && unsent.size() > 0) {
						new SensorInfoUploader(unsent);
					}
	
				} catch (Exception ex) {
					// If reading or converting fails, the binary file is deleted; the
					// SensorInfo.old copy made above, if it succeeded, is what remains of it.
					try {
						infoStream.close();
					} catch (Exception ex1) {ex1.printStackTrace();}
					
					try {
						File f = new File(System.getProperty("user.home")+"/airScan/SensorInfo.bin");
						f.delete();
					} catch (Exception ex2) {}
				}
			}
		}
	}
	
	/**
	 * Save devices to file
	 * @param devices  list of devices to be saved
	 */
	public static void saveSensorInfo(Vector<SensorInfo> devices) {
		try {
			// The list is written by XmlStore under the .bin name that recoverSensorInfo reads
			// back; a failure is only printed, so callers get no signal.
			XmlStore.saveSensorInfoList(devices, System.getProperty("user.home")+"/airScan/SensorInfo.bin");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
