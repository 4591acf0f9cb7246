/*
 * Holds the application's shared static state for radio sensors: the sensors heard so far, a store
 * of captured telegrams, capture filters, reply sessions, persisted device entries and a profile
 * catalogue loaded from XML. The constructor must run before any static method, because it creates
 * every collection, reads lookup tables from files named in the language properties and starts
 * report scheduling. Incoming telegrams pass matchesFilter, then handleTelegram updates or creates
 * a Sensor, resolving a new one's profile from the local device list and, in some paths, from the
 * sensor database; new sensors are queued to the list panel. Device changes are saved through
 * SensorFiles, and report jobs are placed on two Quartz schedulers according to the settings'
 * interval.
 */
package com.lanveza.radio;

import com.lanveza.radio2.SensorMessage;
import com.lanveza.sensordb.SensorDatabase;
import com.lanveza.sensordb.SensorInfo;
import com.lanveza.gui.AirScan;
import com.lanveza.gui.SensorListPanel;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.DeviceConfig;
import com.lanveza.tools.ReportJob;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.Tools;
import com.lanveza.tools.XmlStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All state is static; instances carry none, and each construction replaces every collection and
 * scheduler reference.
 */
public class DeviceRegistry {

    /**
     * Localized properties; besides labels they supply the file names of the function, return-code
     * and profile tables and the hour labels that parseHour matches.
     */
    private static Properties configProps = AppSettings.getLanguageProperties();
    /**
     * Sensor ids already looked up in the sensor database by handleTelegram, so each id is queried
     * at most once until removeRecord drops it.
     */
    private static Vector<Long> knownIds;

    /**
     * Sensors heard so far; handleTelegram updates every record with a matching address, while
     * addRecord also keys on EEP type.
     */
    private static Vector<Sensor> records;
    /**
     * Manufacturer table as Reading pairs: getValue is the id and getUnit is the name.
     */
    private static Vector<Reading> manufacturers;
    private static Vector<EepProfile> profiles;
    /**
     * Function codes read from a text file in the constructor, each a Description of a
     * three-hex-digit code and its text.
     */
    private static Vector<Description> functions;
    /**
     * Return codes read from a second text file, each a Notice of a two-hex-digit code and its
     * text.
     */
    private static Vector<Notice> returnCodes;
    /**
     * Capture filters; an empty list lets every telegram with a nonzero sender through
     * matchesFilter.
     */
    private static Vector<Telegram> filters;

    /**
     * Captured telegram store, oldest first, trimmed by addTelegram to the configured limit.
     */
    private static Vector<SensorMessage> telegrams;
    /**
     * Reply sessions, one per sensor id, collected only while the answer view is selected.
     */
    private static Vector<Session2> requests;
	/**
	 * Persisted device entries, kept at one per id by insertDevice and saved through SensorFiles
	 * after each change.
	 */
	private static Vector<SensorInfo> devices;

    /**
     * Report settings loaded from disk; may be null, which the constructor checks before
     * scheduling.
     */
    private static DeviceConfig settings;
    private static Logger log;

    private static SchedulerFactory schedulerFactory;
    /**
     * The primary scheduler runs the hourly job or the first daily job; the secondary runs only
     * the second daily job.
     */
    private static Scheduler primaryScheduler, secondaryScheduler;
    /**
     * Millisecond time of the last markUpdated call, 0 until the first call.
     */
    private static long lastUpdateTime = 0;

    /**
     * Distinct five-character profile prefixes grouped by their first two characters; filled by
     * buildTypeLists and served by getTypeList.
     */
    private static Vector<String> rpsTypes;
    private static Vector<String> bsTypes;
    private static Vector<String> fourBsTypes;
    private static Vector<String> vldTypes;
    private static Vector<String> mscTypes;
    private static Vector<String> allTypes;

    /**
     * Must run before any static method: it creates every collection and loads the tables. Running
     * it again discards all records, telegrams, filters and sessions.
     */
    public DeviceRegistry() {

        log = LoggerFactory.getLogger(DeviceRegistry.class);

        try {
            // A failure here is only printed; the scheduler fields then keep their previous
            // values, and later scheduling calls depend on them.
            schedulerFactory = new StdSchedulerFactory();
            primaryScheduler = schedulerFactory.getScheduler();
            secondaryScheduler = schedulerFactory.getScheduler();
        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }

        knownIds = new Vector<Long>();
		devices = new Vector<SensorInfo>();
        records = new Vector<Sensor>();
        manufacturers = new Vector<Reading>();
        profiles = new Vector<EepProfile>();
        functions = new Vector<Description>();
        returnCodes = new Vector<Notice>();
        filters = new Vector<Telegram>();
        telegrams = new Vector<SensorMessage>();
        requests = new Vector<Session2>();

        // Settings must be loaded before the scheduling decision at the end of the constructor.
        settings = SensorFiles.loadReport();

        SensorFiles.recoverSensorInfo();
		
		// manufacturer ids and names
		manufacturers.add(new Reading(1, "Peha"));
		manufacturers.add(new Reading(2, "Nordwind Sensorik"));
		manufacturers.add(new Reading(3, "Servodan"));
		manufacturers.add(new Reading(4, "Echoflex Solutions"));
		manufacturers.add(new Reading(5, "AWAG Elektrotechnik AG "));
		manufacturers.add(new Reading(6, "Hardmeier electronics"));
		manufacturers.add(new Reading(7, "Regulvar Inc."));
		manufacturers.add(new Reading(8, "AdHoc Electronics"));
		manufacturers.add(new Reading(9, "Distech Controls"));
		manufacturers.add(new Reading(10, "Kieback & Peter"));
		manufacturers.add(new Reading(11, "EnOcean GmbH"));
		manufacturers.add(new Reading(12, "ViCOS GmbH"));
		manufacturers.add(new Reading(13, "Eltako"));
		manufacturers.add(new Reading(14, "Leviton"));
		manufacturers.add(new Reading(15, "Honeywell"));
		manufacturers.add(new Reading(16, "Spartan Periphal Devices"));
		manufacturers.add(new Reading(17, "Siemens"));
		manufacturers.add(new Reading(18, "T-Mac"));
		manufacturers.add(new Reading(19, "Reliable Controls Corporation"));
		manufacturers.add(new Reading(20, "Elsner Elektronik GmbH14"));
		manufacturers.add(new Reading(21, "Diehl Controls"));
		manufacturers.add(new Reading(22, "BSC Computer"));
		manufacturers.add(new Reading(23, "S+S Regeltechnik GmbH"));
		manufacturers.add(new Reading(24, "ZENO Controls, LLC"));
		manufacturers.add(new Reading(25, "Intensis Software SL"));
		manufacturers.add(new Reading(26, "Viessmann"));
		manufacturers.add(new Reading(27, "Lutuo Technology"));
		manufacturers.add(new Reading(28, "CAN2GO"));
		manufacturers.add(new Reading(29, "Sauter"));
		manufacturers.add(new Reading(30, "Boot-Up"));
		manufacturers.add(new Reading(31, "Osram Sylvania"));
		manufacturers.add(new Reading(32, "Unotech"));
		manufacturers.add(new Reading(33, "Delta Controls Inc."));
		manufacturers.add(new Reading(34, "Unitronics AG"));
		manufacturers.add(new Reading(35, "NanoSense"));
		manufacturers.add(new Reading(36, "The S4 Group"));
		manufacturers.add(new Reading(37, "Viessmann Hausautomation GmbH"));
		manufacturers.add(new Reading(38, "GE"));
		manufacturers.add(new Reading(39, "Maico"));
		manufacturers.add(new Reading(40, "Ruskin Company"));
		manufacturers.add(new Reading(41, "Magnum Innovations"));
		manufacturers.add(new Reading(42, "KMC Controls"));
		manufacturers.add(new Reading(43, "Ecologix Controls"));
		manufacturers.add(new Reading(44, "Trio2Sys"));
		manufacturers.add(new Reading(45, "Afriso-Euro-Index"));
		manufacturers.add(new Reading(46, "Waldmann GmbH & Co. KG"));
		manufacturers.add(new Reading(47, "pending"));
		manufacturers.add(new Reading(48, "NEC Access Technica Ltd."));
		manufacturers.add(new Reading(49, "ITEC Corporation"));
		manufacturers.add(new Reading(50, "SIMICX Co. Ltd."));
		manufacturers.add(new Reading(51, "permundo GmbH"));
		manufacturers.add(new Reading(52, "EUROtronic Technology GmbH"));
		manufacturers.add(new Reading(53, "ART Japan Co. Ltd."));
		manufacturers.add(new Reading(54, "TIANSU Automation Control System Co. Ltd"));
		manufacturers.add(new Reading(55, "Weinzierl Engineering GmbH"));
		manufacturers.add(new Reading(56, "Gruppo Giordano Idea s.p.a"));
		manufacturers.add(new Reading(57, "alhpaEOS AG"));
		manufacturers.add(new Reading(58, "TAG technologies France"));
		manufacturers.add(new Reading(59, "Wattstopper"));
		manufacturers.add(new Reading(60, "Pressac Communication Ltd."));
		manufacturers.add(new Reading(61, "pending"));
		manufacturers.add(new Reading(62, "GIGA-conceot France"));
		manufacturers.add(new Reading(63, "sensortec AG"));
		manufacturers.add(new Reading(64, "Jaeger Direkt"));
		manufacturers.add(new Reading(65, "Air System Components"));
		manufacturers.add(new Reading(66, "ERMINE Corp."));
		manufacturers.add(new Reading(67, "SODA GmbH"));
		manufacturers.add(new Reading(68, "EKE-Automation Oy"));
		manufacturers.add(new Reading(69, "Holter Regelarmaturen GmbH & CO. KG "));
		manufacturers.add(new Reading(70, "ID-RF"));
		manufacturers.add(new Reading(71, "DEUTA Controls GmbH"));
		manufacturers.add(new Reading(72, "Ewattch"));
		manufacturers.add(new Reading(73, "Micropelt GmbH"));
		manufacturers.add(new Reading(74, "Caleffi S.p.a."));
		manufacturers.add(new Reading(75, "Digital Concepts GmbH"));
		manufacturers.add(new Reading(76, "Emerson Climate Technologies"));
		manufacturers.add(new Reading(77, "ADEE electronic"));
		manufacturers.add(new Reading(78, "ALTECON s.r.l."));
		manufacturers.add(new Reading(79, "Nanjing Putian Telecommunications Co., Ltd."));
		manufacturers.add(new Reading(80, "Terralux"));
		manufacturers.add(new Reading(81, "menred"));
		manufacturers.add(new Reading(82, "iEXERGY GmbH"));
		manufacturers.add(new Reading(83, "Oventrop GmbH & Co. KG"));
		manufacturers.add(new Reading(84, "TerraBuilding Automation Products, Inc. lux"));
		manufacturers.add(new Reading(85, "Functional Devices, Inc."));
		manufacturers.add(new Reading(86, "OGGA"));
		manufacturers.add(new Reading(87, "itho daalderop"));
		manufacturers.add(new Reading(88, "RESOL GmbH"));
		manufacturers.add(new Reading(89, "Advanced Devices"));
		manufacturers.add(new Reading(90, "Autani LLC"));
		manufacturers.add(new Reading(91, "Dr. Riedel GmbH"));
		manufacturers.add(new Reading(92, "HOPPE Holding AG"));
		manufacturers.add(new Reading(93, "SIEGENIA-AUBI KG"));
		manufacturers.add(new Reading(94, "ADEO Services"));
		manufacturers.add(new Reading(95, "EiMSIG, EFP GmbH"));
		manufacturers.add(new Reading(96, "VIMAR S.p.a."));
		manufacturers.add(new Reading(97, "Glen Dimplex Deutschland GmbH"));
		manufacturers.add(new Reading(98, "PMDM GmbH"));
		manufacturers.add(new Reading(99, "Hubbell Lighting"));
		manufacturers.add(new Reading(100, "Debflex S.A."));
		manufacturers.add(new Reading(101, "Perfactory Sensorsystems"));
		manufacturers.add(new Reading(102, "Watty Corporation"));
		manufacturers.add(new Reading(103, "WAGO Kontakttechnik GmbH & Co. KG"));
		manufacturers.add(new Reading(104, "Kessel AG"));
		manufacturers.add(new Reading(105, "Aug. Winkhaus GmbH & Co. KG"));
		manufacturers.add(new Reading(106, "DECELECT"));
		manufacturers.add(new Reading(107, "BAPI"));
		manufacturers.add(new Reading(108, "Becker-Antriebe GmbH"));
		manufacturers.add(new Reading(109, "Nexelec"));
		manufacturers.add(new Reading(110, "Wieland Electric GmbH"));
		manufacturers.add(new Reading(111, "AVIDSEN"));
		manufacturers.add(new Reading(112, "CWS-boco International GmbH"));
		manufacturers.add(new Reading(113, "Roto Frank AG"));
		manufacturers.add(new Reading(114, "ALM Controls e.K."));
		manufacturers.add(new Reading(115, "Tommaso Technologies Ltd."));
		manufacturers.add(new Reading(116, "Rehau AG + Co"));
		// Id 255 has its own entry, so it gets that name rather than the unknown label that
		// getManufacturerName returns for ids missing from the table.
		manufacturers.add(new Reading(255, "not available"));

        // A missing file or unset property ends in the empty catch below, leaving the function
        // table empty.
        try {
            // Each line holds a hex code after its first 'x', followed by a name. For the line
            // "0x01F Reset", indexOf('x') is 1, the code is parsed from "01F" as 31, and the name
            // starts at index 6.
            BufferedReader br = new BufferedReader(new FileReader(configProps.getProperty("Filenames.Files.Functions")));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    int v = Integer.parseInt(line.substring(line.indexOf('x') + 1, line.indexOf('x') + 4), 16);
                    functions.add(new Description(v, line.substring(line.indexOf('x') + 5)));
                } catch (Exception e) {
                    // A malformed line is printed and skipped; the remaining lines are still read.
                    e.printStackTrace();
                }
            }
            br.close();

        } catch (Exception ex) {
        }

        // As with the function table, a missing file or unset property silently leaves the return
        // codes empty.
        try {
            BufferedReader br = new BufferedReader(new FileReader(configProps.getProperty("Filenames.Files.FunRetCodes")));
            String line;
            while ((line = br.readLine()) != null) {
                try{
                    // Return codes carry two hex digits: in "0x0A Busy" the code is 10 and the
                    // text starts at index 5.
                    int v = Integer.parseInt(line.substring(line.indexOf('x') + 1, line.indexOf('x') + 3), 16);
                    returnCodes.add(new Notice(v, line.substring(line.indexOf('x') + 4)));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            br.close();

        } catch (Exception ex) {
        }

		// EEP profiles, each with its fields in data order; a choice's items follow it. A missing
		// file or property leaves the profile list empty.
		try {
			// Takes every profile element in document order. Any exception in this block is
			// printed by the catch below and ends loading; profiles added before it stay.
			NodeList pList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configProps.getProperty("Filenames.Files.Profiles"))).getElementsByTagName("profile");
			for (int p = 0; p < pList.getLength(); p++) {
				Element pElement = (Element) pList.item(p);
				EepProfile profile = new EepProfile(pElement.getAttribute("name"), pElement.getAttribute("prefix"), pElement.getAttribute("description"));
				profile.applyPrefix();
				// the direction is the length that findProfileByCodeAndLength matches, 0 for both
				profile.setLength((int) readNumber(pElement, "direction"));
				// a coded profile keeps its code and the code's bit offset and size
				if (pElement.hasAttribute("code")) {
					profile.setCodes((int) readNumber(pElement, "code"), (int) readNumber(pElement, "codeOffset"), (int) readNumber(pElement, "codeSize"));
				}
				// The "*" selector returns every descendant element in document order, so items
				// nested in a choice follow it directly and attach to the last choice seen. Each
				// field's index is the current field count, a 0-based position; items add no
				// field, so they take no index. An item before any choice finds choice null, and
				// the exception ends loading through the outer catch.
				NodeList fList = pElement.getElementsByTagName("*");
				ChoiceField choice = null;
				for (int f = 0; f < fList.getLength(); f++) {
					Element e = (Element) fList.item(f);
					int offset = (int) readNumber(e, "offset");
					int size = (int) readNumber(e, "size");
					String label = e.getAttribute("label");
					// Tags other than the six handled here are skipped.
					if (e.getTagName().equals("item")) {
						// first value: the item's index, which the sensor view and the send dialog look up
						choice.addChoice(new XmlStore(choice.getChoices().size(), (int) readNumber(e, "min"), (int) readNumber(e, "max"), label));
					} else if (e.getTagName().equals("choice")) {
						choice = new ChoiceField(profile.getFields().size(), offset, size, 0, label);
						profile.addField(choice);
					} else if (e.getTagName().equals("text")) {
						// A text field is one bit wide at its offset; any size attribute is not
						// used.
						TextField field = new TextField(profile.getFields().size(), offset, 1, 0, label);
						// the short name is shown for bit value 1, the long name for 0
						field.setShortName(e.getAttribute("one"));
						field.setLongName(e.getAttribute("zero"));
						profile.addField(field);
					} else if (e.getTagName().equals("int")) {
						// Missing number attributes read as 0 through readNumber, so an int field
						// without rawMax gets a raw range that ends at 0.
						IntField field = new IntField(profile.getFields().size(), offset, size, 0, label);
						field.setMin((int) readNumber(e, "min"));
						field.setMax((int) readNumber(e, "max"));
						field.setMinRaw((int) readNumber(e, "rawMin"));
						field.setMaxRaw((int) readNumber(e, "rawMax"));
						field.setKind((int) readNumber(e, "kind"));
						profile.addField(field);
					} else if (e.getTagName().equals("float")) {
						FloatField field = new FloatField(profile.getFields().size(), offset, size, 0, label);
						field.setMin((float) readNumber(e, "min"));
						field.setMax((float) readNumber(e, "max"));
						field.setMinRaw((int) readNumber(e, "rawMin"));
						field.setMaxRaw((int) readNumber(e, "rawMax"));
						field.setKind((int) readNumber(e, "kind"));
						profile.addField(field);
					} else if (e.getTagName().equals("long")) {
						LongField field = new LongField(profile.getFields().size(), offset, size, 0, label);
						field.setMin((long) readNumber(e, "min"));
						field.setMax((long) readNumber(e, "max"));
						field.setMinRaw((long) readNumber(e, "rawMin"));
						field.setMaxRaw((long) readNumber(e, "rawMax"));
						field.setKind((int) readNumber(e, "kind"));
						profile.addField(field);
					} else if (e.getTagName().equals("range")) {
						RangeField field = new RangeField(profile.getFields().size(), offset, size, 0, label);
						// A range field keeps min and max as doubles, without the casts the other
						// kinds use.
						field.setMin(readNumber(e, "min"));
						field.setMax(readNumber(e, "max"));
						field.setMinRaw((long) readNumber(e, "rawMin"));
						field.setMaxRaw((long) readNumber(e, "rawMax"));
						field.setKind((int) readNumber(e, "kind"));
						profile.addField(field);
					}
				}
				// addProfile drops a profile whose name, code and length equal an earlier one's,
				// so the first one in the file wins.
				addProfile(profile);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Type lists are built once all profiles are in; profiles added later appear in them only
		// after another buildTypeLists call.
		buildTypeLists();

        // Jobs are scheduled at startup only when settings loaded and FTP or mail reporting is on;
        // setSettings handles later changes.
        if (settings != null && (settings.isFtpEnabled() || settings.isMailEnabled())) {
            rescheduleJobs();
        }
    }

    /**
     * Records a telegram that passes the filters; one that fails changes nothing. Every record
     * with the same address is updated and has its repeat timer restarted. When none matches, a
     * new Sensor is built with a profile resolved as below, stored, and queued to the list panel.
     */
    public static void handleTelegram(long sensorId, int rorg, int manufacturerId, String prof, SensorMessage msg, boolean is485) {
        if (matchesFilter(msg)) {
            boolean isNew = true;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getAddress() == sensorId) {
                    isNew = false;
                    // A manufacturer id of 0 updates only the telegram; a nonzero id also passes
                    // the manufacturer, profile and link flag to the record.
                    if (manufacturerId != 0) {
                        records.get(i).updateSensor(manufacturerId, prof, msg, is485);
                    } else {
                        records.get(i).updateTelegram(msg);
                    }
                    // The timer argument is 2 for the 485 link and 1 otherwise.
                    if (is485) {
                        records.get(i).startRepeatTimer(2);
                        // On the 485 link every telegram runs updateDeviceProfile. That call persists
                        // and uploads only when the profile actually changed.
                        updateDeviceProfile(sensorId, prof);
                    } else {
                        records.get(i).startRepeatTimer(1);
                    }
                }
            }
            if (isNew) {
                String localProfile = prof;

                // Radio path: the stored device list is checked first. An entry with an empty
                // profile ends the search and keeps the telegram's own profile. An uploaded entry
                // ends the search, and its profile is used. An entry not yet uploaded supplies its
                // profile but still allows the database query below.
                if (!is485) {
					String gatewayProfile = null;
					boolean resolved = false;
                    for(int i = 0; i < devices.size(); i++){
                        if(devices.get(i).getId() == sensorId) {
                            if (devices.get(i).getProfile().equals("")) {
                                gatewayProfile = null;
                                resolved = true;
                                break;
                            }
							gatewayProfile = devices.get(i).getProfile();

                            if(devices.get(i).isUploaded()){
                                resolved = true;
                                break;
                            }
                        }
                    }
                    // not confirmed locally: query the sensor database once per id
                    if(!resolved && AppSettings.cloudEnabled && sensorId > 0){
                        boolean encountered = false;
                        for(int k = 0; k < knownIds.size(); k++){
                            if(knownIds.get(k) == sensorId){
                                encountered = true;
                                break;
                            }
                        }
                        if(!encountered) {
                            knownIds.add(sensorId);
                            // A database hit is stored, saved to disk, and its profile replaces
                            // the one found so far. A miss keeps the local entry's profile or the
                            // telegram's. The id stays in knownIds either way, so a miss is not
                            // retried.
                            SensorInfo info = SensorDatabase.findSensorInfo(sensorId);
                            if (info != null) {
                                addDevice(info);
                                SensorFiles.saveSensorInfo(devices);
								gatewayProfile = info.getProfile();
                            }
                        }
                    }
                    if (gatewayProfile != null) {
                        localProfile = gatewayProfile;
                    }
                }
                else{
                    // 485 path: the database is asked about every new sensor, without the knownIds
                    // check or the cloud flag. An unknown id is registered through
                    // updateDeviceProfile; a known one has its database profile brought in line
                    // with the telegram's and is stored locally. In this path the new record
                    // always keeps the telegram's profile.
                    SensorInfo info = SensorDatabase.findSensorInfo(sensorId);
                    if(info == null) {
                        updateDeviceProfile(sensorId, prof);
                    }
                    else{
                        if(!info.getProfile().equals(prof)){
                            info.setProfile(prof);
                            SensorDatabase.updateProfile(sensorId, prof);
                        }
                        addDevice(info);
                        SensorFiles.saveSensorInfo(devices);
                    }
                }
				
				Sensor newSensor = new Sensor(sensorId, rorg, manufacturerId, localProfile, msg, is485);
                records.add(newSensor);
                SensorListPanel.enqueueSensor(newSensor);
            }
        }
    }

    /**
     * Refreshes signal data on every record with the sensor's address when the telegram passes the
     * filters; unlike handleTelegram, it never creates a record.
     */
    public static void updateRecord(long sensor, SensorMessage msg) {
        if (matchesFilter(msg)) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getAddress() == sensor) {
                    records.get(i).updateSignal(msg);
                    records.get(i).startRepeatTimer(1);
                }
            }
        }
    }
	
	/**
	 * Delegates to insertDevice without saving; callers save the list themselves when it must
	 * persist.
	 */
	public static void addDevice(SensorInfo info){
		insertDevice(info);
	}
	
	/**
	 * Returns the live vector, so additions made through it bypass insertDevice's one-entry-per-id
	 * rule.
	 */
	public static Vector<SensorInfo> getDevices(){
		return devices;
	}

    /**
     * Collects a telegram into the session for its sensor id, creating the session on the first
     * telegram. Nothing is collected unless the answer view is selected in AirScan.
     */
    public static void addRequest(long sensorId, SensorMessage msg){
        if(AirScan.isAnswerSelected()){
            boolean isNew = true;
            for (int i = 0; i < requests.size(); i++) {
                if (requests.get(i).getId() == sensorId) {
                    requests.get(i).addPacket(msg);
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                requests.add(new Session2(msg, sensorId));
            }
        }
    }

    /**
     * Closes the first session for the id, passing false, and leaves it in the list; clearRequests
     * passes true instead.
     */
    public static void cancelRequest(long sensorId){
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getId() == sensorId) {
                requests.get(i).close(false);
                return;
            }
        }
    }

    /**
     * Passes a null telegram into addRequest for the sensor, which only takes effect while the
     * answer view is selected, then asks the answer view to refresh.
     */
    public static void clearRequest(long sensor) {
        addRequest(sensor, null);
        AirScan.refreshAnswer();
    }

    public static void clearRequests() {
        // Closes the old sessions, so their watchdogs stop, then swaps in a new Vector.
        for (int i = 0; i < requests.size(); i++) {
            requests.get(i).close(true);
        }
        requests = new Vector<Session2>();
    }

    public static Vector<Session2> getRequests() {
        return requests;
    }

    /**
     * Adds a record unless one with the same address and EEP type exists, so one address may hold
     * several records of different types; getRecord then returns the first.
     */
    public static void addRecord(Sensor record) {

        boolean isNew = true;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAddress() == record.getAddress() && records.get(i).getEepType().equals(record.getEepType())) {
                isNew = false;
                // Setting i to the size ends the loop after the first match.
                i = records.size();
            }
        }
        if (isNew) {
            records.add(record);
            SensorListPanel.enqueueSensor(record);
        }
    }

    /**
     * Linear search that returns the first record with the address, or null.
     */
    public static Sensor getRecord(long sensor) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAddress() == sensor) {
                return records.get(i);
            }
        }
        return null;
    }

    /**
     * The display name of the sensor's record, or its hex ID when it has no record.
     */
    public static String getDisplayName(long sensor) {
        Sensor record = getRecord(sensor);
        return record != null ? record.getDisplayName() : Tools.toHexString(sensor, true);
    }

    /**
     * The hex address of the sensor's record, or its hex ID when it has no record.
     */
    public static String getHexAddress(long sensor) {
        Sensor record = getRecord(sensor);
        return record != null ? record.getHexAddress() : Tools.toHexString(sensor, true);
    }

    /**
     * Looks up the name by id; an id not in the table returns the localized unknown label.
     */
    public static String getManufacturerName(int man) {
        for (int i = 0; i < manufacturers.size(); i++) {
            if (manufacturers.get(i).getValue() == man) {
                return manufacturers.get(i).getUnit();
            }
        }
        return (configProps.getProperty("Profiles.unknown"));
    }

    public static Vector<Reading> getManufacturers() {
        return manufacturers;
    }

    /**
     * First-wins deduplication on name, code and length; a duplicate is dropped without notice.
     */
    public static void addProfile(EepProfile profile) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getName().equals(profile.getName()) && profiles.get(i).getCode() == profile.getCode() && profiles.get(i).getLength() == profile.getLength()) {
                return;
            }
        }
        profiles.add(profile);
    }

	/**
	 * The attribute's number, or 0 when the element has no such attribute.
	 */
	private static double readNumber(Element element, String name) {
		// Parsing as double keeps fractions such as "1.5" for float and range fields; the int and
		// long callers truncate, and a non-numeric value throws NumberFormatException.
		return element.hasAttribute(name) ? Double.parseDouble(element.getAttribute(name)) : 0;
	}

    /**
     * Rebuilds all the type lists from scratch. Generic profiles named exactly 4BS, VLD, RPS, 1BS
     * or MSC are skipped. Every other name contributes its first five characters, so "A5-02-05"
     * becomes "A5-02", which is added once to allTypes and once to the list chosen by its first
     * two characters. Prefixes that start otherwise go only to allTypes.
     */
    public static void buildTypeLists() {
        rpsTypes = new Vector<>();
        vldTypes = new Vector<>();
        bsTypes = new Vector<>();
        fourBsTypes = new Vector<>();
        mscTypes = new Vector<>();
        allTypes = new Vector<>();

        String prof;
        for (int i = 0; i < profiles.size(); i++) {
            if (!profiles.get(i).getName().equals("4BS") && !profiles.get(i).getName().equals("VLD") && !profiles.get(i).getName().equals("RPS") && !profiles.get(i).getName().equals("1BS") && !profiles.get(i).getName().equals("MSC")) {

                prof = profiles.get(i).getName().substring(0, 5);

                if (!allTypes.contains(prof)) {
                    allTypes.add(prof);
                }

                if (prof.startsWith("F6")) {
                    if (!rpsTypes.contains(prof)) {
                        rpsTypes.add(prof);
                    }
                } else if (prof.startsWith("D5")) {
                    if (!bsTypes.contains(prof)) {
                        bsTypes.add(prof);
                    }
                } else if (prof.startsWith("A5")) {
                    if (!fourBsTypes.contains(prof)) {
                        fourBsTypes.add(prof);
                    }
                } else if (prof.startsWith("D2")) {
                    if (!vldTypes.contains(prof)) {
                        vldTypes.add(prof);
                    }
                } else if (prof.startsWith("D1")) {
                    if (!mscTypes.contains(prof)) {
                        mscTypes.add(prof);
                    }
                }
            }
        }
    }

    /**
     * Returns profiles whose first five name characters equal the type, in catalogue order; the
     * type "A5-02" matches "A5-02-05" and "A5-02-30".
     */
    public static Vector<EepProfile> getProfilesByType(String type) {
        Vector<EepProfile> list = new Vector<EepProfile>();
        for (int j = 0; j < profiles.size(); j++) {

            if (profiles.get(j).getName().length() > 3 && profiles.get(j).getName().substring(0, 5).equals(type)) {
                list.add(profiles.get(j));
            }
        }
        return list;
    }

    /**
     * Returns the description of the first profile with the exact name, or an empty string when
     * none matches.
     */
    public static String getProfileDescription(String name) {
        for (int j = 0; j < profiles.size(); j++) {
            if (profiles.get(j).getName().equals(name)) {
                return profiles.get(j).getDescription();
            }
        }
        return "";
    }

    /**
     * Returns the first profile with the exact name, or null.
     */
    public static EepProfile getProfile(String name) {
        for (int j = 0; j < profiles.size(); j++) {
            if (profiles.get(j).getName().equals(name)) {
                return profiles.get(j);
            }
        }
        return null;
    }
	
	/**
	 * Matches the first argument against the profile name and the second against its description;
	 * returns the first match or null.
	 */
	public static EepProfile findProfileByCodeAndName(String code, String name) {
        for (int j = 0; j < profiles.size(); j++) {
            if (profiles.get(j).getName().equals(code) && profiles.get(j).getDescription().equals(name)) {
                return profiles.get(j);
            }
        }
        return null;
    }
	
	
	/**
	 * Returns the first profile in catalogue order that has the name and code and a fitting
	 * length. Because a stored length of 0 is a wildcard, a length-0 profile earlier in the list
	 * wins over an exact-length one after it.
	 */
	public static EepProfile findProfileByCodeAndLength(String name, int code, int length) {
        for (int j = 0; j < profiles.size(); j++) {
            // A profile length of 0 matches any length value.
            if (profiles.get(j).getName().equals(name) && profiles.get(j).getCode() == code && (profiles.get(j).getLength() == 0 || profiles.get(j).getLength() == length)) {
                return profiles.get(j);
            }
        }
        return null;
    }

    public static Vector<EepProfile> getProfiles() {
        return profiles;
    }

    /**
     * Removes the sensor from this registry: the record, its panel row, the first device entry
     * with its address and its knownIds mark, so a later telegram from it can be looked up in the
     * database again. The device list is not saved to disk here.
     */
    public static void removeRecord(Sensor rec) {
        records.remove(rec);
        SensorListPanel.removeSensor(rec);
		
		for (int j = 0; j < devices.size(); j++) {
            if (devices.get(j).getId() == rec.getAddress()) {
                devices.remove(j);
                break;
            }
        }
		
		for(int i = 0; i < knownIds.size(); i++){
			if(knownIds.get(i) == rec.getAddress()){
				knownIds.remove(i);
				break;
			}
		}
    }

    public static Vector<Sensor> getRecords() {
        return records;
    }

    public static void addFilter(Telegram filt) {
        // the channel is the filter's list position, which removeFilter looks for
        filt.setChannel(filters.size());
        filters.add(filt);
    }

    public static Vector<Telegram> getFilters() {
        return filters;
    }

    /**
     * Removes only the first filter with the channel. Channels follow positions only until a
     * removal: with channels 0, 1 and 2, removing 1 leaves 0 and 2, and a following addFilter
     * assigns 2 again unless reindexFilters runs in between.
     */
    public static void removeFilter(int chan) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getChannel() == chan) {
                filters.remove(i);
                i = filters.size() + 1;
            }
        }
    }

    /**
     * Renumbers channels to the current positions, so channels 0 and 2 become 0 and 1.
     */
    public static void reindexFilters() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChannel(i);
        }
    }

    /**
     * Empties the list in place, so references obtained from getFilters also see it empty.
     */
    public static void clearFilters() {
        filters.removeAllElements();
    }

    /**
     * Hex text with a 0x prefix; parseId reverses it.
     */
    public static String formatId(long id) {
        return "0x" + Tools.toHex(id, false);
    }

    /**
     * Drops the first two characters, whatever they are, and parses the rest as base 16: "0x01A2"
     * gives 418. Non-hex text throws NumberFormatException.
     */
    public static long parseId(String id) {
        return Long.parseLong(id.substring(2), 16);
    }

    /**
     * Accepts a telegram with a nonzero sender when no filter exists or when a filter decides for
     * it. Filters are tried in order. A zero rorg, flags or id acts as a wildcard, and flags are
     * compared with the telegram type. A filter whose rorg or flags differ, or whose nonzero id
     * matches neither sender nor destination, passes on to the next filter.
     */
    public static boolean matchesFilter(SensorMessage msg) {

        if(msg.getSenderId() == 0) {
            return false;
        }

        if (filters.size() == 0) {
            return true;
        } else {
            for (int f = 0; f < filters.size(); f++) {
                Telegram filt = filters.get(f);
                if (filt.getRorg() != 0 && filt.getRorg() != msg.getRorg()) {
                    continue;
                } else if (filt.getFlags() != 0 && filt.getFlags() != msg.getTelegramType()) {
                    continue;
                } else if (filt.getId() != 0) {
                    // The filter id is compared with both the sender and the destination ID. If neither
                    // matches, the loop moves on to the next filter.
                    if ((filt.getId() == msg.getSenderId()) || (filt.getId() == msg.getDestinationId())) {
                        // Once the id fits, the operator gives the answer and ends the search: 0
                        // accepts, 1 needs the threshold to equal the dBm, 2 needs it above the
                        // dBm, and 3 below. With threshold -70 and operator 2, a -80 dBm telegram
                        // is accepted. A failed dBm test returns false without trying later
                        // filters; an operator outside 0 to 3 moves on to the next filter.
                        if (filt.getOperator() == 0) {
                            return true;
                        } else {
                            switch (filt.getOperator()) {
                                case 0:
                                    return true;
                                case 1:
                                    if (filt.getThreshold() == msg.getDbm()) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                case 2:
                                    if (filt.getThreshold() > msg.getDbm()) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                case 3:
                                    if (filt.getThreshold() < msg.getDbm()) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                            }
                        }
                    }
                } else {
                    // With no id set, the same operator rules apply to every telegram that passed
                    // the rorg and flags checks.
                    if (filt.getOperator() == 0) {
                        return true;
                    } else {
                        switch (filt.getOperator()) {
                            case 0:
                                return true;
                            case 1:
                                if (filt.getThreshold() == msg.getDbm()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            case 2:
                                if (filt.getThreshold() > msg.getDbm()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            case 3:
                                if (filt.getThreshold() < msg.getDbm()) {
                                    return true;
                                } else {
                                    return false;
                                }
                        }
                    }
                }
            }
        }
        // Reached when filters exist but none decided.
        return false;
    }

    public static void addTelegram(SensorMessage msg) {
		
		// A telegram with a security type above 0 and a rorg byte of 0 is not stored.
		if(msg.getSecurityType() > 0 && msg.getRorgByte() == 0){
			return;
		}
		
        // With the capture filter on, rejected telegrams are not stored; otherwise filters act
        // only when reading through getTelegramsSince.
        if (AppSettings.captureFilter && !matchesFilter(msg)) {
            return;
        }

        // The oldest entry is removed only when the size already exceeds the limit, so a full
        // store holds limit plus one: with a limit of 1000, it holds 1001 telegrams after each
        // add.
        if (telegrams.size() > AppSettings.maxMessageStorage) {
            telegrams.remove(0);
        }

        telegrams.add(msg);
    }

    public static Vector<SensorMessage> getTelegrams() {
        return telegrams;
    }
    
    /**
     * Replaces the store reference; callers still holding the old vector from getTelegrams keep
     * that one.
     */
    public static void setTelegrams(Vector<SensorMessage> vec) {
        telegrams = vec;
    }

    /**
     * A value of 0 returns every stored telegram that passes the filters. Any other value returns
     * only those whose getMillis is strictly above millis.
     */
    public static Vector<SensorMessage> getTelegramsSince(long millis) {

        // Filters are applied at read time, so stored telegrams are judged by the filters in force
        // now.
        Vector<SensorMessage> sinceTelegrams = new Vector<SensorMessage>();

        if (millis == 0) {
            for (int i = 0; i < telegrams.size(); i++) {
                if (matchesFilter(telegrams.get(i))) {
                    sinceTelegrams.add(telegrams.get(i));
                }
            }
            return sinceTelegrams;
        } else {
            for (int i = 0; i < telegrams.size(); i++) {
                if (telegrams.get(i).getMillis() > millis && matchesFilter(telegrams.get(i))) {
                    sinceTelegrams.add(telegrams.get(i));
                }
            }
            return sinceTelegrams;
        }
    }

    /**
     * Returns {dBm, subtelegram count} pairs, oldest first, for telegrams whose sender ID equals id.
     */
    public static Vector<int[]> getTelegramData(long id) {
        // Each match adds a new array; an id never heard returns an empty vector.
        Vector<int[]> data = new Vector<int[]>();

        for (int i = 0; i < telegrams.size(); i++) {
            if (telegrams.get(i).getSenderId() == id) {
                int[] values = new int[2];

                values[0] = telegrams.get(i).getDbm();
                values[1] = telegrams.get(i).getSubtelegramCount();

                data.add(values);
            }
        }
        return data;
    }

    public static DeviceConfig getSettings() {
        return settings;

    }

    /**
     * Saves the settings to disk, then either shuts both schedulers down when mail and FTP are off
     * or schedules the jobs anew. Shut-down schedulers are replaced by fresh ones the next time
     * rescheduleJobs runs.
     */
    public static void setSettings(DeviceConfig config) {
        settings = config;
        SensorFiles.saveReport(config);

        if (!settings.isMailEnabled() && !settings.isFtpEnabled()) {
            try {
                primaryScheduler.shutdown();
                secondaryScheduler.shutdown();
            } catch (SchedulerException ex) {
                ex.printStackTrace();
            }
        } else {
            rescheduleJobs();
        }
    }

    /**
     * Schedules report jobs by the settings' interval: 0 runs hourly, 1 runs daily at the first
     * time's hour, and 2 runs daily at both hours on separate schedulers. Any other interval
     * schedules nothing after the schedulers are replaced.
     */
    private static void rescheduleJobs() {

        try {
            // A Quartz scheduler cannot be restarted after shutdown, so a fresh one is fetched to
            // replace a started or shut-down one. Fresh schedulers also avoid the exception Quartz
            // raises when a job key is scheduled twice.
            if (primaryScheduler.isStarted() || primaryScheduler.isShutdown()) {
                primaryScheduler.shutdown();
                primaryScheduler = schedulerFactory.getScheduler();
            }
            if (secondaryScheduler.isStarted() || secondaryScheduler.isShutdown()) {
                secondaryScheduler.shutdown();
                secondaryScheduler = schedulerFactory.getScheduler();
            }
        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }

        switch (settings.getInterval()) {
            case 0:
                try {
                    // Repeats every 60 minutes forever; the first run comes one hour after
                    // scheduling, not at once.
                    Trigger t1 = TriggerBuilder.newTrigger().withIdentity("Hourly", "airScan").startAt(new Date(System.currentTimeMillis() + 1 * 60 * 60 * 1000)).withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(60).repeatForever()).build();

                    JobDetail jobX = JobBuilder.newJob(ReportJob.class).withIdentity("Hourly", "airScan").
                            build();
                    Date jobT = primaryScheduler.scheduleJob(jobX, t1);
                    log.info(jobX.getKey() + " has been scheduled to run at: " + jobT + " and repeat once per hour forever ");
                    primaryScheduler.start();

                } catch (SchedulerException ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    
                    // The hour comes from matching the first time label, and the minute is always
                    // 0, so a label equal to Time.07 gives a daily run at 07:00.
                    CronTrigger t1 = TriggerBuilder.newTrigger()
                            .withIdentity("Once", "airScan")
                            .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(parseHour(settings.getFirstTime()), 0))
                            .build();

                    JobDetail jobX1 = JobBuilder.newJob(ReportJob.class).withIdentity("Once", "airScan").
                            build();
                    Date jobT1 = primaryScheduler.scheduleJob(jobX1, t1);
                    log.info(jobX1.getKey() + " has been scheduled to run at: " + jobT1 + " and repeat based on expression: " + t1.getCronExpression());
                    primaryScheduler.start();

                } catch (SchedulerException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    
                    CronTrigger t1 = TriggerBuilder.newTrigger()
                            .withIdentity("Twice1", "airScan")
                            .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(parseHour(settings.getFirstTime()), 0))
                            .build();

                    CronTrigger t2 = TriggerBuilder.newTrigger()
                            .withIdentity("Twice2", "airScan")
                            .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(parseHour(settings.getSecondTime()), 0))
                            .build();

                    JobDetail job1 = JobBuilder.newJob(ReportJob.class).withIdentity("Once1", "airScan").
                            build();
                    JobDetail job2 = JobBuilder.newJob(ReportJob.class).withIdentity("Once2", "airScan").
                            build();

                    // Each job goes on its own scheduler, and both are started below.
                    Date jobT1 = primaryScheduler.scheduleJob(job1, t1);
                    Date jobT2 = secondaryScheduler.scheduleJob(job2, t2);
                    log.info(job1.getKey() + " has been scheduled to run at: " + jobT1 + " and repeat based on expression: " + t1.getCronExpression());
                    log.info(job2.getKey() + " has been scheduled to run at: " + jobT2 + " and repeat based on expression: " + t2.getCronExpression());
                    primaryScheduler.start();
                    secondaryScheduler.start();

                } catch (SchedulerException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Converts a localized hour label to 0 to 23 by comparing it with the Time.00 to Time.23
     * properties in order; a label matching none gives 0, so the job runs at midnight.
     */
    private static int parseHour(String time) {
        if (time.equals(configProps.getProperty("Time.00"))) {
            return 0;
        } else if (time.equals(configProps.getProperty("Time.01"))) {
            return 1;
        } else if (time.equals(configProps.getProperty("Time.02"))) {
            return 2;
        } else if (time.equals(configProps.getProperty("Time.03"))) {
            return 3;
        } else if (time.equals(configProps.getProperty("Time.04"))) {
            return 4;
        } else if (time.equals(configProps.getProperty("Time.05"))) {
            return 5;
        } else if (time.equals(configProps.getProperty("Time.06"))) {
            return 6;
        } else if (time.equals(configProps.getProperty("Time.07"))) {
            return 7;
        } else if (time.equals(configProps.getProperty("Time.08"))) {
            return 8;
        } else if (time.equals(configProps.getProperty("Time.09"))) {
            return 9;
        } else if (time.equals(configProps.getProperty("Time.10"))) {
            return 10;
        } else if (time.equals(configProps.getProperty("Time.11"))) {
            return 11;
        } else if (time.equals(configProps.getProperty("Time.12"))) {
            return 12;
        } else if (time.equals(configProps.getProperty("Time.13"))) {
            return 13;
        } else if (time.equals(configProps.getProperty("Time.14"))) {
            return 14;
        } else if (time.equals(configProps.getProperty("Time.15"))) {
            return 15;
        } else if (time.equals(configProps.getProperty("Time.16"))) {
            return 16;
        } else if (time.equals(configProps.getProperty("Time.17"))) {
            return 17;
        } else if (time.equals(configProps.getProperty("Time.18"))) {
            return 18;
        } else if (time.equals(configProps.getProperty("Time.19"))) {
            return 19;
        } else if (time.equals(configProps.getProperty("Time.20"))) {
            return 20;
        } else if (time.equals(configProps.getProperty("Time.21"))) {
            return 21;
        } else if (time.equals(configProps.getProperty("Time.22"))) {
            return 22;
        } else if (time.equals(configProps.getProperty("Time.23"))) {
            return 23;
        } else {
            return 0;
        }
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Stamps the current time, which getLastUpdateTime then returns.
     */
    public static void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Swaps in empty record and telegram vectors. Devices, filters, sessions and knownIds stay, so
     * ids already queried are not queried again, and the panel is not told.
     */
    public static void resetRecordsAndTelegrams() {
        records = new Vector<Sensor>();
        telegrams = new Vector<SensorMessage>();
    }

    /**
     * Stores the device's profile. Storage happens only when the entry is new or the profile
     * changed; an unchanged profile causes no file or database write.
     */
    public static void updateDeviceProfile(long id, String profile){
        boolean record_exists = false;
        SensorInfo info = null;
        boolean changed_profile = false;

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == id) {
                record_exists = true;
                if(!devices.get(i).getProfile().equals(profile)) {
                    devices.get(i).setProfile(profile);
                    info = devices.get(i);
                    changed_profile = true;
                }
                // Setting i to the size ends the scan after the first entry with the id.
                i = devices.size();
            }
        }
        // A new entry is marked uploaded only when the cloud is enabled and the database accepts
        // it; otherwise it is saved unmarked.
        if(!record_exists){
            info = new SensorInfo(id, profile);
            if(AppSettings.cloudEnabled && SensorDatabase.addSensor(id, profile)){
                info.markUploaded();
            }
            insertDevice(info);
            SensorFiles.saveSensorInfo(devices);
        }
        else if(changed_profile){
            // For a changed profile the database update is tried, and its success marks the entry
            // uploaded; the file is saved either way.
            if(SensorDatabase.updateProfile(id, profile)){
                info.markUploaded();
            }
            SensorFiles.saveSensorInfo(devices);
        }
    }
	
	/**
	 * Replace-or-append keyed by id: an existing entry is overwritten by the new object, so
	 * devices holds one entry per id when additions go through here.
	 */
	private static void insertDevice(SensorInfo info){
		boolean added = false;
		for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == info.getId()) {
				devices.set(i, info);
				added = true;
				break;
            }
		}
		if(!added){
			devices.add(info);
		}
	}

    /**
     * Sets the device's name and short name and clears its uploaded flag before any upload, so the
     * flag is set again only when the database accepts the change. A device not yet known is
     * created from the names alone; the profile argument goes only to the database. The list is
     * saved to disk on every call.
     */
    public static void updateDeviceInfo(long id, String profile, String newName, String newShortName){
        boolean record_exists = false;
        SensorInfo info = null;

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == id) {
                record_exists = true;
                info = devices.get(i);
                info.setDescriptions(newName, newShortName);
                info.markNotUploaded();
                i = devices.size();
            }
        }
        if(!record_exists){
            info = new SensorInfo(id, newName, newShortName);
            insertDevice(info);
        }
        if(AppSettings.cloudEnabled) {
            if(SensorDatabase.upsertSensorInfo(id, profile, newName, newShortName)){
                info.markUploaded();
            }
        }
        SensorFiles.saveSensorInfo(devices);
    }

    /**
     * Returns the short description of the first entry with the id, or null when that description
     * is empty or the id is unknown.
     */
    public static String getDeviceName(long id){
        for(int i = 0; i < devices.size(); i++){
            if(devices.get(i).getId() == id){
                String name = devices.get(i).getShortDescription();
                if(name != null && !name.equals("")){
                    return name;
                }
                else{
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the long description like getDeviceName does, but with an empty string in place of
     * null.
     */
    public static String getDeviceDescription(long id){
        for(int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == id) {
                String description = devices.get(i).getDescription();
                if (description != null && !description.equals("")) {
                    return description;
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Same replace-or-append as addDevice, without saving.
     */
    public static void storeDevice(SensorInfo info){
        insertDevice(info);
    }

    /**
     * Maps the rorg byte to the list of prefixes that start with the same two hex digits, so 0xA5
     * gives the "A5" prefixes; any other value gets the combined list. Lists are null until
     * buildTypeLists runs, and callers receive the live vectors.
     */
    public static Vector<String> getTypeList(int rorg) {
        switch (rorg) {
            case 0xA5:
                return fourBsTypes;
            case 0xD1:
                return mscTypes;
            case 0xD2:
                return vldTypes;
            case 0xD5:
                return bsTypes;
            case 0xF6:
                return rpsTypes;
        }
        return allTypes;
    }
}
