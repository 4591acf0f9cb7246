package com.lanveza.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Settings bean mapped to XML by the Simple framework. Fields are bound directly through their
 * annotations, and the getters only read them.
 */
@Root
public class DeviceConfig {

    /**
     * Elements without required = false must be present in the XML, or reading fails.
     */
    @Element
    private boolean enabled;

    @Element
    private boolean autoLog;

    @Element
    private int serialDelay;

    @Element
    private int guiRefreshDelay;

    @Element
    private String name;

    @Element
    private String code;

    /**
     * Optional elements that are absent stay null, 0 or false.
     */
    @Element(required = false)
    private String note;

    @Element(required = false)
    private int count;

    @Element(required = false)
    private String unit;

    @Element(required = false)
    private String filter;

    @Element(required = false)
    private String comPort;

    @Element(required = false)
    private String cloudUrl;

    @Element(required = false)
    private String language;

    /**
     * Read from an attribute of the root element, not from a child element.
     */
    @Attribute(required = false)
    private String id;

    @Element(required = false)
    private String labelOne;

    @Element(required = false)
    private String labelTwo;

    @Element(required = false)
    private String labelThree;

    @Element(required = false)
    private boolean quiet;

    /**
     * Needed by the framework to create an instance before it fills the fields.
     */
    public DeviceConfig() {}

    /**
     * The parameter order differs from the field order: quiet comes right after count.
     */
    public DeviceConfig(boolean enabled, boolean autoLog, int serialDelay, int guiRefreshDelay, String name, String code, String note, int count, boolean quiet, String unit, String filter,
	    String comPort, String cloudUrl, String language, String id, String labelOne, String labelTwo, String labelThree) {
	this.enabled = enabled;
	this.autoLog = autoLog;
	this.serialDelay = serialDelay;
	this.guiRefreshDelay = guiRefreshDelay;
	this.name = name;
	this.code = code;
	this.note = note;
	this.count = count;
	this.quiet = quiet;
	this.unit = unit;
	this.filter = filter;
	this.comPort = comPort;
	this.cloudUrl = cloudUrl;
	this.language = language;
	this.id = id;
	this.labelOne = labelOne;
	this.labelTwo = labelTwo;
	this.labelThree = labelThree;
    }

    public final boolean isEnabled() {
	return enabled;
    }

    public final boolean isAutoLog() {
	return autoLog;
    }

    public final int getSerialDelay() {
	return serialDelay;
    }

    public final int getGuiRefreshDelay() {
	return guiRefreshDelay;
    }

    public final String getName() {
	return name;
    }

    public final String getCode() {
	return code;
    }

    public final String getNote() {
	return note;
    }

    public final String getUnit() {
	return unit;
    }

    public final String getFilter() {
	return filter;
    }

    public final String getComPort() {
	return comPort;
    }

    public final String getCloudUrl() {
	return cloudUrl;
    }

    public final String getLanguage() {
	return language;
    }

    public final String getId() {
	return id;
    }

    public final String getLabelOne() {
	return labelOne;
    }

    public final String getLabelTwo() {
	return labelTwo;
    }

    public final String getLabelThree() {
	return labelThree;
    }

    public final int getCount() {
	return count;
    }

    public final boolean isQuiet() {
	return quiet;
    }
}
