/*
 * A serializable record of a rorg value, id, data string, operator, threshold and channel, with
 * helpers that turn these into display text. The label texts come from a Properties table loaded
 * once for the class, and each text helper falls back to the Profile.ALL label.
 */
package com.lanveza.radio;

import com.lanveza.tools.AppSettings;

import java.io.Serializable;
import java.util.Properties;

public final class Telegram implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is loaded once when the class initialises and is not part of the serialized
	 * state.
	 */
	private static Properties profileLabels = AppSettings.getLanguageProperties();
	
	private int rorg = 0;
	private int flags = 0;
	private long id = 0;
	private String data = "";
	private int operator = 0;
	private int channel = 0;
	private int threshold = 0;
	
	public Telegram(final int rorg, final int flags, final long id, final String data, final int operator, final int threshold) {
		this.rorg = rorg;
		// the flags argument is not stored
		this.flags = 0;
		this.id = id;
		this.data = data;
		this.operator = operator;
		this.threshold = threshold;
	}
	
	public final void setChannel(final int channel) {
		this.channel = channel;
	}
	
	public final int getChannel() {
		return this.channel;
	}
	
	/**
	 * Maps the rorg byte to a language label; any value not listed, including 0, gives the
	 * Profile.ALL label, and a key missing from the table gives null.
	 */
	public final String getRorgName() {
		switch (this.rorg) {
		case 0xD2 :
			return profileLabels.getProperty("Profile.VLD");
		case 0xF6 :
			return profileLabels.getProperty("Profile.RPS");
		case 0xD5 :
			return profileLabels.getProperty("Profile.1BS");
		case 0xA5 :
			return profileLabels.getProperty("Profile.4BS");
		case 0xD1 :
			return profileLabels.getProperty("Profile.MSC");
		case 0xD0 :
			return profileLabels.getProperty("Profile.SIG");
		case 0xD4 :
			return profileLabels.getProperty("Profile.UTE");
		
		default :
			return profileLabels.getProperty("Profile.ALL");
		}
	}
	
	/**
	 * An id of 0 or below is shown with the Profile.ALL label.
	 */
	public final String getIdString() {
		if (this.id > 0) {
			return Long.toString(this.id);
		} else {
			return profileLabels.getProperty("Profile.ALL");
		}
	}
	
	/**
	 * The threshold is shown as a negative number after the operator symbol; for example threshold
	 * 70 with operator 0x02 gives ">  -70". A threshold of 0 or less, or an operator other than 1
	 * to 3, gives the Profile.ALL label.
	 */
	public final String getThresholdText() {
		if (this.threshold > 0) {
				switch (this.operator) {
				case 0x01 :
					return "=  -" + Integer.toString(this.threshold);
				case 0x02 :
					return ">  -" + Integer.toString(this.threshold);
				case 0x03 :
					return "<  -" + Integer.toString(this.threshold);
				default :
					return profileLabels.getProperty("Profile.ALL");
				}
		} else {
			return profileLabels.getProperty("Profile.ALL");
		}
	}
	
	public final int getRorg() {
		return this.rorg;
	}
	
	public final int getFlags() {
		return this.flags;
	}
	
	public final long getId() {
		return this.id;
	}
	
	public final String getData() {
		return this.data;
	}
	
	public final int getOperator() {
		return this.operator;
	}
	
	public final int getThreshold() {
		return this.threshold;
	}
	
}
