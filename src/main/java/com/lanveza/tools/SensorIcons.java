/*
 * Resolves icon images for EEP strings, RORG numbers, property keys and OEM flag sets. Most file
 * names come from the properties AppSettings.getLanguageProperties() supplies at class load, and a
 * few are literal. Every load goes through loadImage, which reads from the classpath folder /mif
 * via openResource and, with caching on, keeps each decoded image in a static map keyed by file
 * name. getSensorIcon narrows from exact EEP, to EEP prefix, to RORG, to an unknown-sensor icon,
 * while getFlagIcons and getFlagIndices return matching results for the same OEM id.
 */
package com.lanveza.tools;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class SensorIcons {
	/**
	 * A key missing here makes getProperty return null, and loadImage turns a null name into a
	 * null image.
	 */
	private static Properties properties = AppSettings.getLanguageProperties();
	
	/**
	 * Gains one entry per distinct file name and is never cleared, so each image is decoded at
	 * most once while its read succeeds.
	 */
	private static HashMap<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();
	private static boolean cacheEnabled = true;
	
	public static BufferedImage getIcon(String filename) {
		// Takes a file name directly rather than a property key, e.g. flag_de.png.
		return loadImage(filename);
	}
	
	private static BufferedImage loadCachedImage(String filename) {
		if(filename == null)
			return null;
		// A stored null looks the same as a missing entry, so an image ImageIO could not decode is
		// read again on every call.
		BufferedImage mImage = imageCache.get(filename);
		if(mImage == null) {
			// try-with-resources closes the stream; a missing resource gives a null stream,
			// ImageIO.read rejects it, and the catch prints the name and returns null without
			// caching anything.
			try (InputStream imagefile = openResource("mif", filename)) {
				mImage = ImageIO.read(imagefile);
			} catch(Exception e) {
				System.out.println("not found: " + filename);
				e.printStackTrace();
				return null;
			}
			
			imageCache.put(filename, mImage);
		}
		return mImage;
	}
	
	private static InputStream openResource(String type, String name) {
		StringBuilder resourcePath = new StringBuilder();
		
		resourcePath.append("/");

		resourcePath.append(type);
		resourcePath.append("/");
		resourcePath.append(name);
		
		// The leading slash makes the path absolute on the classpath, e.g. ("mif", "flag_us.png")
		// gives /mif/flag_us.png; getResourceAsStream returns null when nothing is there.
		return SensorIcons.class.getResourceAsStream(resourcePath.toString());
	}
	
	private static BufferedImage loadImage(String filename) {
		if(filename == null)
			return null;
		// With caching off, each call decodes a fresh image, and any failure, including a missing
		// resource, yields null with no output.
		if(!cacheEnabled) {
			try {
				InputStream imagefile = openResource("mif", filename);
				return ImageIO.read(imagefile);
			} catch (Exception e) {
				return null;
			}
		} else {
			return loadCachedImage(filename);
		}
	}
	
	/**
	 * Returns a BufferedImage containing an icon representing a specific EEP
	 * @param eep EEP as string
	 * @param RORG RORG as integer
	 * @return Image or an unknown image
	 */
	public static BufferedImage getSensorIcon(String eep, int RORG) {
		
		// Try exact match
		switch(eep) {
			// eep must not be null, since switching on a null String throws NullPointerException;
			// exact cases run before the prefix tests, so D2-29-01 gets its own icon rather than
			// the generic D2 one.
			case "D1-02-01": return loadImage(properties.getProperty("Filenames.Icons.SensorThanos"));
				
			case "D1-02-02": return loadImage(properties.getProperty("Filenames.Icons.SensorThanosR"));
				
			case "D2-11-01":
			case "D2-11-02":
			case "D2-11-03":
			case "D2-11-04":
			case "D2-11-05":
			case "D2-11-06":
			case "D2-11-07":
			case "D2-11-08":
			case "D2-FE-FE":
				// If a matched key's property is absent, the method returns null here and does not
				// go on to the later fallbacks.
				return loadImage(properties.getProperty("Filenames.Icons.SensorSR06"));
				
			case "D2-11-10":
				// Literal file names bypass the properties lookup and load straight from /mif.
				return loadImage("tko_sen_thanos.png");
				
			// This case has no body and falls through to the D2-14-59 return.
			case "D2-14-41":
				
			case "D2-14-59":
				return loadImage("tko_sen_temphum.png");
				
			case "D2-29-01": return loadImage(properties.getProperty("Filenames.Icons.SensorMEStstat"));
			case "D2-29-02": return loadImage(properties.getProperty("Filenames.Icons.Sensor13Board"));
			case "D2-29-03": return loadImage(properties.getProperty("Filenames.Icons.Sensor3Channel"));
			case "D2-29-04": return loadImage(properties.getProperty("Filenames.Icons.Sensor10Channel"));
				
			case "D2-29-11": return loadImage(properties.getProperty("Filenames.Icons.Sensor2911"));
			case "D2-29-0A": return loadImage(properties.getProperty("Filenames.Icons.Sensor290A"));
				
			case "D2-29-06": return loadImage(properties.getProperty("Filenames.Icons.SensorA506"));
			case "D2-29-07": return loadImage(properties.getProperty("Filenames.Icons.SensorA506"));
			case "D2-29-08": return loadImage(properties.getProperty("Filenames.Icons.SensorRPW"));
			case "D2-29-09": return loadImage(properties.getProperty("Filenames.Icons.SensorRPW"));
			case "D2-29-0E": return loadImage(properties.getProperty("Filenames.Icons.SensorA506"));
				
			case "D2-29-10": return loadImage(properties.getProperty("Filenames.Icons.SensorMEStstat"));
			case "D2-29-12": return loadImage(properties.getProperty("Filenames.Icons.SensorCUBE"));
			case "D2-29-13": return loadImage(properties.getProperty("Filenames.Icons.SensorMEStstat"));
				
			case "D5-00-01": return loadImage(properties.getProperty("Filenames.Icons.SensorD5"));
			
			case "F6-01-01": return loadImage(properties.getProperty("Filenames.Icons.SensorPush"));
				
			case "F6-02-01":
			case "F6-02-02":
			case "F6-02-03":
			case "F6-02-04":
			case "F6-03-01":
			case "F6-03-02":
				return loadImage(properties.getProperty("Filenames.Icons.SensorRocker"));
				
			case "F6-04-01": return loadImage(properties.getProperty("Filenames.Icons.SensorKeyCard"));
			case "F6-04-02": return loadImage(properties.getProperty("Filenames.Icons.SensorKeyCard"));
				
			case "F6-05-00": return loadImage(properties.getProperty("Filenames.Icons.SensorWind"));
			case "F6-05-01": return loadImage(properties.getProperty("Filenames.Icons.SensorLeakage"));
			case "F6-05-02": return loadImage(properties.getProperty("Filenames.Icons.SensorSmoke"));
			
			case "F6-10-00": return loadImage(properties.getProperty("Filenames.Icons.SensorHandle"));
			case "F6-10-01": return loadImage(properties.getProperty("Filenames.Icons.SensorHandle"));
				
			case "D1-0A-01": return loadImage(properties.getProperty("Filenames.Icons.SensorValvePP"));
			case "A5-20-01": return loadImage(properties.getProperty("Filenames.Icons.SensorValve"));
				
			case "A5-38-08": return loadImage(properties.getProperty("Filenames.Icons.SensorDimmer"));
			case "A5-38-05": return loadImage(properties.getProperty("Filenames.Icons.SensorA53805"));
			case "A5-38-07": return loadImage(properties.getProperty("Filenames.Icons.SensorA53807"));
			case "A5-38-09": return loadImage(properties.getProperty("Filenames.Icons.SensorA53809"));
				
			case "00-00-00": return loadImage(properties.getProperty("Filenames.Icons.SensorEncrypted"));
				
			case "FF-FF-00": return loadImage(properties.getProperty("Filenames.Icons.SensorSoftware"));
		}
		
		// Go on, find icons by first few letters
		if(eep.startsWith("A5-02")) return loadImage(properties.getProperty("Filenames.Icons.SensorA502")); // Temperature sensors
		else if(eep.startsWith("A5-04")) return loadImage(properties.getProperty("Filenames.Icons.SensorA504")); // Temperature & humidity
		else if(eep.startsWith("A5-05")) return loadImage(properties.getProperty("Filenames.Icons.SensorA505")); // Barometric sensors
		else if(eep.startsWith("A5-06")) return loadImage(properties.getProperty("Filenames.Icons.SensorA506")); // Light sensors
		else if(eep.startsWith("A5-07")) return loadImage(properties.getProperty("Filenames.Icons.SensorA507")); // Occupancy sensors
		else if(eep.startsWith("A5-08")) return loadImage(properties.getProperty("Filenames.Icons.SensorA508")); // Light, temperature and occupancy sensors
		else if(eep.startsWith("A5-09")) return loadImage(properties.getProperty("Filenames.Icons.SensorA509")); // Gas sensors
		else if(eep.startsWith("A5-10")) return loadImage(properties.getProperty("Filenames.Icons.SensorA510")); // Room operating panels
		else if(eep.startsWith("A5-11")) return loadImage(properties.getProperty("Filenames.Icons.SensorA511")); // Controller
		else if(eep.startsWith("A5-12")) return loadImage(properties.getProperty("Filenames.Icons.SensorA512")); // Automatic Meter Reading (AMR)
		else if(eep.startsWith("A5-13")) return loadImage(properties.getProperty("Filenames.Icons.SensorA513")); // Environmental Applications
		else if(eep.startsWith("A5-20")) return loadImage(properties.getProperty("Filenames.Icons.SensorA520")); // HVAC Components
		else if(eep.startsWith("A5-30")) return loadImage(properties.getProperty("Filenames.Icons.SensorA530")); // Digital input
		else if(eep.startsWith("A5-37")) return loadImage(properties.getProperty("Filenames.Icons.SensorA537")); // Energy Management
		else if(eep.startsWith("A5-38")) return loadImage(properties.getProperty("Filenames.Icons.SensorA538")); // Gateway
		else if(eep.startsWith("D2-10")) return loadImage(properties.getProperty("Filenames.Icons.SensorRBW"));
		else if(eep.startsWith("D2")) return loadImage(properties.getProperty("Filenames.Icons.SensorVLD"));
		else if(eep.startsWith("D1")) return loadImage(properties.getProperty("Filenames.Icons.SensorMSC"));

		// Match only RORG
		switch(RORG) {
			// Reached only when no exact or prefix test matched; the prefix tests run in order, so
			// D2-10-01 hits the D2-10 test before the broader D2 one. An eep of A5-3F-7F with RORG
			// 165, for example, matches no prefix and gets the 4BS icon here.
			case 209: return loadImage(properties.getProperty("Filenames.Icons.SensorMSC")); // D1
			case 210: return loadImage(properties.getProperty("Filenames.Icons.SensorVLD")); // D2
			case 212: return loadImage(properties.getProperty("Filenames.Icons.SensorUTE")); // D4
			case 213: return loadImage(properties.getProperty("Filenames.Icons.Sensor1BS")); // D5
			case 246: return loadImage(properties.getProperty("Filenames.Icons.SensorRPS")); // F6
			// Any other RORG, such as 0, falls through to the unknown-sensor icon below.
			case 165: return loadImage(properties.getProperty("Filenames.Icons.Sensor4BS")); // A5
		}

		// Otherwise return the unknown sensor icon
		return loadImage(properties.getProperty("Filenames.Icons.SensorUNK"));
	}
	
	/**
	 * Looks up any key in the same properties, so an unknown key returns null rather than a
	 * fallback icon.
	 */
	public static BufferedImage getIconByProperty(String property) {
		return loadImage(properties.getProperty(property));
	}
	
	/**
	 * Fixed-key shortcuts sharing the same cache, so repeated calls return the same BufferedImage
	 * instance while caching is on.
	 */
	public static BufferedImage getRpsIcon() { return loadImage(properties.getProperty("Filenames.Icons.SensorRPS")); }
	public static BufferedImage getOemSoftwareIcon() { return loadImage(properties.getProperty("Filenames.Icons.OEMSoftwareIcon")); }
	public static BufferedImage getFilterIcon() { return loadImage(properties.getProperty("Filenames.Icons.btn_filter")); }
	public static BufferedImage getEnOceanIcon() { return loadImage(properties.getProperty("Filenames.Icons.EnOceanIcon")); }
	public static BufferedImage getHddIcon() { return loadImage(properties.getProperty("Filenames.Icons.btn_HDD")); }
	public static BufferedImage getOemPrintIcon() { return loadImage(properties.getProperty("Filenames.Icons.OEMPrintIcon")); }
	/**
	 * For 1703 the array order is us, de, fr, es, which matches the indices 0 to 3 from
	 * getFlagIndices(1703), and for 2004 us, de for its indices 0 and 1. Every other value gets
	 * the US flag alone.
	 */
	public static ImageIcon[] getFlagIcons(int oemId) {
		// Each call builds fresh ImageIcon objects, but the images inside them come from the
		// shared cache.
		switch(oemId) {
			case 1703: {
				ImageIcon[] imgs = new ImageIcon[4];
				imgs[0] = new ImageIcon(loadImage("flag_us.png"));
				imgs[1] = new ImageIcon(loadImage("flag_de.png"));
				imgs[2] = new ImageIcon(loadImage("flag_fr.png"));
				imgs[3] = new ImageIcon(loadImage("flag_es.png"));
				return imgs;
			}
			
			case 2004: {
				ImageIcon[] imgs = new ImageIcon[2];
				imgs[0] = new ImageIcon(loadImage("flag_us.png"));
				imgs[1] = new ImageIcon(loadImage("flag_de.png"));
				return imgs;
			}
			
			// Also covers 286, giving the single US flag that getFlagIndices(286) refers to with
			// index 0.
			default:
				ImageIcon[] imgs = new ImageIcon[1];
				imgs[0] = new ImageIcon(loadImage("flag_us.png"));
				return imgs;
		}
	}
	
	/**
	 * Returns positions into the array that getFlagIcons gives for the same oemId, so both lengths
	 * match for every id shown; 286 and the default both give {0}.
	 */
	public static Integer[] getFlagIndices(int oemId) {
		switch(oemId) {
			case 286: return new Integer[] { 0 };
			case 1703: return new Integer[] { 0, 1, 2, 3 };
			case 2004: return new Integer[] { 0, 1 };
			default: return new Integer[] { 0 };
		}
	}
}
