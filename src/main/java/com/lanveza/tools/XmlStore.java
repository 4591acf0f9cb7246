/*
 * Writes telegrams, log entries, sensor records and sensor infos to XML through Simple's
 * Persister, and reads telegrams, sensors and sensor infos back into DeviceRegistry with a DOM
 * parser. Each save method converts the radio-side objects into the matching tools-package XML
 * classes, wraps the list in its root class and writes it. With a null path, the first three save
 * methods ask for a file through chooseSaveFile. Save methods only print an exception and return
 * nothing, while load methods return false on any exception. The class also holds three ints and a
 * label through its constructor and getters.
 */
package com.lanveza.tools;

import com.lanveza.sensordb.SensorInfo;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio.Session2;
import com.lanveza.radio2.RadioTelegram;
import com.lanveza.radio2.SensorMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlStore {

	//saves a vector of telegrams
	//@param a String containing the filepath (can be null to open a dialog)
	// @param the vector of telegrams to be saved
	public static void saveTelegrams(Vector<SensorMessage> telegrams, String path) {

		// If the dialog is cancelled, chooseSaveFile returns null and new File(null) throws
		// NullPointerException; the catch only prints it, so no file is written.
		File file = null;

		try {
			if (path == null)
				file = new File(chooseSaveFile());
			else
				file = new File(path);

			Serializer serializer = new Persister();

			ArrayList<Telegram> telegramsToPersist = new ArrayList<Telegram>();

			// Each message's raw telegram is wrapped in a Telegram, and the whole list goes into
			// LoggingSensorInfoList, the same layout that saveAllTelegrams writes.
			for (int i = 0; i < telegrams.size(); i++)
				telegramsToPersist.add(new Telegram(telegrams.get(i).getTelegram()));

			LoggingSensorInfoList slist = new LoggingSensorInfoList(telegramsToPersist);
			serializer.write(slist, file);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//saves a vector of log export entires
	public static void saveLogEntries(Vector<Session2> logged, String path) {

		File file = null;

		try {
			// As in saveTelegrams, a cancelled dialog ends in the catch and no file is written.
			if (path == null)
				file = new File(chooseSaveFile());
			else
				file = new File(path);

			Serializer serializer = new Persister();

			ArrayList<TelegramLogEntry> entries = new ArrayList<TelegramLogEntry>();

			SensorMessage current;

			// Only the last packet that arrived in each session is logged; a session of the watchdog's empty
			// entries alone is skipped, and a sensor with no record is logged as its hex ID. Data byte 4 and the dBm value are
			// stored negated, so a dBm of 70 is written as -70. Every packet needs at least five
			// data bytes, or the export ends in the catch and no file is written.
			for (int i = 0; i < logged.size(); i++) {
				current = logged.get(i).getLastValidPacket();
				if (current == null) {
					continue;
				}
				entries.add(new TelegramLogEntry(current.getMillis(), DeviceRegistry.getDisplayName(current.getSenderId()),
						-current.getDataBytes()[4], -current.getDbm(), current.getSubtelegramCount(), current.getStatusHex()));
			}

			// The entries are written inside the MessageLog root; TelegramLogEntry fixes the
			// element names.
			MessageLog entryList = new MessageLog(entries);
			serializer.write(entryList, file);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveSensorTelegrams(Session2 session, String path) {

		File file = null;

		try {
			if (path == null)
				file = new File(chooseSaveFile());
			else
				file = new File(path);

			Serializer serializer = new Persister();

			ArrayList<TelegramLogEntry> entries = new ArrayList<TelegramLogEntry>();

			// A null session throws here, and the exception is only printed.
			Vector<SensorMessage> telegrams = session.getPackets();

			// Same mapping as saveLogEntries, applied to every packet of one session but the watchdog's empty entries.
			for (int i = 0; i < telegrams.size(); i++)
				if (telegrams.get(i) != null)
					entries.add(new TelegramLogEntry(telegrams.get(i).getMillis(), DeviceRegistry.getDisplayName(telegrams.get(i).getSenderId()),
							-telegrams.get(i).getDataBytes()[4], -telegrams.get(i).getDbm(), telegrams.get(i).getSubtelegramCount(), telegrams.get(i).getStatusHex()));
			
			MessageLog entryList = new MessageLog(entries);
			serializer.write(entryList, file);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//choose a path with JFileChooser to save the XML file to
	private static String chooseSaveFile() {
		// Returns the chosen absolute path with .xml ensured, or null when the dialog is cancelled
		// or closed.
		String requestedFile = "";
		File directory = new File("");

		//creates the new file chooser
		JFileChooser chooser = new JFileChooser(directory);
		// A frame that is never made visible serves only as the dialog's owner, so the dialog
		// carries the disk icon.
		JFrame parent = new JFrame();
		parent.setIconImage(SensorIcons.getHddIcon());

		FileFilter filter = new FileFilter() {
			public final boolean accept (File file) { 
				// Directories stay listed so the user can move between folders; files are shown
				// only when their lower-cased name ends in .xml.
				final String name = file.getName().toLowerCase();
				if (file.isDirectory()) return true;
				if (name.endsWith(".xml")) return true;
				return false;
			}
			public final String getDescription() { return "XML File"; }
		};
		chooser.setFileFilter(filter);

		//shows the Dialog and returns the path
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// This check is case-sensitive, unlike the filter: "run1" becomes "run1.xml", and
			// "run1.XML" becomes "run1.XML.xml".
			if (chooser.getSelectedFile().getAbsolutePath().endsWith(".xml"))
				requestedFile = chooser.getSelectedFile().getAbsolutePath();
			else
				requestedFile = chooser.getSelectedFile().getAbsolutePath() + ".xml";

		}
		else
			return null;

		return requestedFile;
	}

	//saves a vector of sensors
	//Parameter: a vector of sensor records
	public static void saveSensorList(Vector<Sensor> sensors, String path) {

		try {
			// This method has no dialog fallback: a null path makes new File throw, and the catch
			// only prints it.
			File file = new File(path);
			Serializer serializer = new Persister();
			ArrayList<com.lanveza.tools.Sensor> sensorsToPersist = new ArrayList<com.lanveza.tools.Sensor>();
			// Copies seven fields from each radio Sensor into the tools Sensor class, whose list
			// SensorList serializes.
			for (int i = 0; i < sensors.size(); i++)
				sensorsToPersist.add(new com.lanveza.tools.Sensor(sensors.get(i).getAddress(), sensors.get(i).getManufacturerId(), sensors.get(i).getName(),
						sensors.get(i).getDescription(), sensors.get(i).getChannel(), sensors.get(i).getRorg(), sensors.get(i).getEepType()));
			SensorList sensorList = new SensorList(sensorsToPersist);
			serializer.write(sensorList, file);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//saves sensor infos to an XML-file
	public static void saveSensorInfoList(Vector<SensorInfo> sensors, String path) {

		try {
			File file = new File(path);
			Serializer serializer = new Persister();
			ArrayList<com.lanveza.tools.SensorInfo> sensorInfosToPersist = new ArrayList<com.lanveza.tools.SensorInfo>();
			// Copies id, profile, both descriptions and the uploaded flag into the tools
			// SensorInfo class, whose list SensorInfoList serializes.
			for (int i = 0; i < sensors.size(); i++)
				sensorInfosToPersist.add(new com.lanveza.tools.SensorInfo(sensors.get(i).getId(), sensors.get(i).getProfile(),
						sensors.get(i).getShortDescription(), sensors.get(i).getDescription(), sensors.get(i).isUploaded()));
			SensorInfoList sensorList = new SensorInfoList(sensorInfosToPersist);
			serializer.write(sensorList, file);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveAllTelegrams() {

		Vector<SensorMessage> telegrams = null;

		try {
			// Writes every telegram that DeviceRegistry holds to the log file path from
			// AppSettings, in the same layout as saveTelegrams.
			File file = new File(AppSettings.logFile);
			telegrams = DeviceRegistry.getTelegrams();
			Serializer serializer = new Persister();

			ArrayList<Telegram> telegramsToPersist = new ArrayList<Telegram>();

			for (int i = 0; i < telegrams.size(); i++)
				telegramsToPersist.add(new Telegram(telegrams.get(i).getTelegram()));

			LoggingSensorInfoList slist = new LoggingSensorInfoList(telegramsToPersist);
			serializer.write(slist, file);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//integer values
	private int firstValue = 0, secondValue = 0, thirdValue = 0;

	//String label
	private String label = "n/a";

	//simple constructor
	public XmlStore (int firstNumber, int secondNumber, int thirdNumber, String theLabel) {
		// The only constructor sets all four fields, so the defaults 0 and n/a are always
		// replaced; a null label is stored as given.
		firstValue  = firstNumber;
		secondValue = secondNumber;
		thirdValue  = thirdNumber;
		label       = theLabel;
	}

	public int getFirstValue() {
		return firstValue;
	}

	public int getSecondValue() {
		return secondValue;
	}

	public int getThirdValue() {
		return thirdValue;
	}

	public String getLabel() {
		return label;
	}

	//load XML telegrams from a XML file
	public static boolean loadTelegrams(File file) {

		Vector<SensorMessage> telegrams = new Vector<SensorMessage>();

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);
			doc.getDocumentElement().normalize();
			// Every Telegram element in the document is read in document order, whatever its
			// depth.
			NodeList nList = doc.getElementsByTagName("Telegram");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					// Each value comes from the first child element of that name. A missing tag
					// makes item(0) null, and the resulting exception aborts the whole load, which
					// returns false.
					int lengthByte = Integer.parseInt(eElement.getElementsByTagName("LengthByte").item(0).getTextContent());
					int type = Integer.parseInt(eElement.getElementsByTagName("Type").item(0).getTextContent());
					int headerCRC = Integer.parseInt(eElement.getElementsByTagName("HeaderCRC").item(0).getTextContent());
					int optionalCRC = Integer.parseInt(eElement.getElementsByTagName("OptionalCRC").item(0).getTextContent());
					int addressControl = Integer.parseInt(eElement.getElementsByTagName("AddressControl").item(0).getTextContent());
					int repeaterCount = Integer.parseInt(eElement.getElementsByTagName("RepeaterCount").item(0).getTextContent());
					int rorg = Integer.parseInt(eElement.getElementsByTagName("RORG").item(0).getTextContent());
					int dataLength = Integer.parseInt(eElement.getElementsByTagName("DataLength").item(0).getTextContent());
					// The tag is looked up as OtionalLength, exactly as spelled, so files must use
					// that name.
					int optionalLength = Integer.parseInt(eElement.getElementsByTagName("OtionalLength").item(0).getTextContent());
					int dataCRC = Integer.parseInt(eElement.getElementsByTagName("DataCRC").item(0).getTextContent());
					int status = Integer.parseInt(eElement.getElementsByTagName("Status").item(0).getTextContent());
					int rssi = Integer.parseInt(eElement.getElementsByTagName("RSSI").item(0).getTextContent());
					int subTelCount = Integer.parseInt(eElement.getElementsByTagName("SubTelCount").item(0).getTextContent());
					boolean hasExtHeader = Boolean.parseBoolean(eElement.getElementsByTagName("HasExtHeader").item(0).getTextContent());
					int extHeader = Integer.parseInt(eElement.getElementsByTagName("ExtHeader").item(0).getTextContent());
					NamedNodeMap dataAttributes = eElement.getElementsByTagName("Data").item(0).getAttributes();
					String dataList = eElement.getElementsByTagName("Data").item(0).getTextContent();
					// Each byte array's length comes from the value of the first attribute on its
					// element, not from how many values its text holds.
					byte[] data = new byte[Integer.parseInt(dataAttributes.item(0).getTextContent())];
					NamedNodeMap optionalAttributes = eElement.getElementsByTagName("OptionalData").item(0).getAttributes();
					String optionalList = eElement.getElementsByTagName("OptionalData").item(0).getTextContent();
					byte[] optionalData = new byte[Integer.parseInt(optionalAttributes.item(0).getTextContent())];
					NamedNodeMap sourceAttributes = eElement.getElementsByTagName("SourceID").item(0).getAttributes();
					String sourceList = eElement.getElementsByTagName("SourceID").item(0).getTextContent();
					byte[] sourceID = new byte[Integer.parseInt(sourceAttributes.item(0).getTextContent())];
					NamedNodeMap destinationAttributes = eElement.getElementsByTagName("DestinationID").item(0).getAttributes();
					String destinationList = eElement.getElementsByTagName("DestinationID").item(0).getTextContent();
					byte[] destinationID = new byte[Integer.parseInt(destinationAttributes.item(0).getTextContent())];

					// Text such as "16, 32, 200" is split by taking the part before the first
					// comma and then dropping everything up to the first space. With length 3 this
					// gives 16, 32, then the last piece 200 cast to byte -56. With length 4 the
					// last value repeats, and with length 2 the rest is ignored. Entries need a
					// comma and a space between them.
					for (int i = 0; i < data.length; i++) {
						if (dataList.contains(",")) {
							data[i] = (byte) Integer.parseInt(dataList.substring(0, dataList.indexOf(',')));
							dataList = dataList.substring(dataList.indexOf(' ') + 1);
						}
						else
							data[i] = (byte) Integer.parseInt(dataList);
					}

					// The optional data, source ID and destination ID lists are split the same
					// way.
					for (int i = 0; i < optionalData.length; i++) {
						if (optionalList.contains(",")) {
							optionalData[i] = (byte) Integer.parseInt(optionalList.substring(0, optionalList.indexOf(',')));
							optionalList = optionalList.substring(optionalList.indexOf(' ') + 1);
						}
						else
							optionalData[i] = (byte) Integer.parseInt(optionalList);
					}

					for (int i = 0; i < sourceID.length; i++) {
						if (sourceList.contains(",")) {
							sourceID[i] = (byte) Integer.parseInt(sourceList.substring(0, sourceList.indexOf(',')));
							sourceList = sourceList.substring(sourceList.indexOf(' ') + 1);
						}
						else
							sourceID[i] = (byte) Integer.parseInt(sourceList);
					}

					for (int i = 0; i < destinationID.length; i++) {
						if (destinationList.contains(",")) {
							destinationID[i] = (byte) Integer.parseInt(destinationList.substring(0, destinationList.indexOf(',')));
							destinationList = destinationList.substring(destinationList.indexOf(' ') + 1);
						}
						else
							destinationID[i] = (byte) Integer.parseInt(destinationList);
					}

					// Timestamp and Header are required as well; either one missing aborts the
					// load.
					long timestamp = Long.parseLong(eElement.getElementsByTagName("Timestamp").item(0).getTextContent());
					int header = Integer.parseInt(eElement.getElementsByTagName("Header").item(0).getTextContent());

					// type 10 telegrams carry header, address control and extended header fields
					RadioTelegram telegram = null;    
					// Other types use the shorter constructor, which takes the status and a
					// trailing 0 and leaves out the header, address control, extended header and
					// data CRC read above.
					if (type == 10)
						telegram = new RadioTelegram(timestamp, lengthByte, header, type, addressControl, repeaterCount, subTelCount, rorg, dataLength, optionalLength,
								hasExtHeader, extHeader, data, optionalData, sourceID, destinationID, headerCRC, dataCRC, optionalCRC, rssi);

					else
						telegram = new RadioTelegram(timestamp, lengthByte, type, repeaterCount, subTelCount, rorg, dataLength, 
								optionalLength, status, data, optionalData, sourceID, destinationID, headerCRC, optionalCRC, rssi, 0);

					telegrams.add(new SensorMessage(telegram));
				}
			}
			// Telegrams reach DeviceRegistry only after every element has parsed, so a failure
			// partway hands nothing to setTelegrams.
			DeviceRegistry.setTelegrams(telegrams);
			return true;
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	//loads sensors from a XML file
	public static boolean loadSensors(String path) {

		try {    
			// A null path makes new File throw, and the method returns false.
			File file = new File(path);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Sensor");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// Each sensor goes to DeviceRegistry.addRecord as soon as it is parsed, so a
					// failure in a later element returns false after earlier sensors have already
					// been added.
					long enOceanID = Long.parseLong(eElement.getElementsByTagName("EnOceanID").item(0).getTextContent());
					int manufacturerID = Integer.parseInt(eElement.getElementsByTagName("ManufacturerID").item(0).getTextContent());
					String description = "";
					String location = "";
					// If Description or Location is missing, ShortDescription and LongDescription
					// are tried instead. Values assigned before a failure stay: with Description
					// but no Location and no ShortDescription, the Description text is kept and
					// the location stays empty.
					try {description = eElement.getElementsByTagName("Description").item(0).getTextContent(); location = eElement.getElementsByTagName("Location").item(0).getTextContent();}
					catch (Exception msg) {
						try {description = eElement.getElementsByTagName("ShortDescription").item(0).getTextContent(); location = eElement.getElementsByTagName("LongDescription").item(0).getTextContent();}
						catch (Exception ex) {}}
					// SensorType, OrgByte and Profile have no fallback; a missing tag ends the
					// load with false.
					int sensorType = Integer.parseInt(eElement.getElementsByTagName("SensorType").item(0).getTextContent());
					int orgByte = Integer.parseInt(eElement.getElementsByTagName("OrgByte").item(0).getTextContent());
					String profile = eElement.getElementsByTagName("Profile").item(0).getTextContent();
					DeviceRegistry.addRecord(new Sensor(enOceanID, manufacturerID, description, location, sensorType, orgByte, profile));
				}
			}
			return true;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	//loads sensor infos from an XML file
	public static boolean loadSensorInfos(String path) {

		try {
			File file = new File(path);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("SensorInfo");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// All five tags are required. Sensor infos before a failing element have
					// already been stored when false is returned.
					long enOceanID = Long.parseLong(eElement.getElementsByTagName("EnOceanID").item(0).getTextContent());
					boolean uploaded = Boolean.parseBoolean(eElement.getElementsByTagName("Uploaded").item(0).getTextContent());
					String shortDescription = eElement.getElementsByTagName("ShortDescription").item(0).getTextContent();
					String longDescription = eElement.getElementsByTagName("LongDescription").item(0).getTextContent();
					String profile = eElement.getElementsByTagName("Profile").item(0).getTextContent();
					DeviceRegistry.storeDevice(new SensorInfo(enOceanID, profile, shortDescription, longDescription, uploaded, false));
				}
			}
			return true;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
