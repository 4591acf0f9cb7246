/*
 * Holds settings named for mail and FTP delivery. They are filled either by the Simple XML
 * framework through the annotated fields or by the eighteen-argument constructor. Each getter
 * reads the field that its same-named constructor parameter was stored in, so getMailHost returns
 * note and getFtpServer returns id.
 */
package com.lanveza.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Report settings mapped to XML by the Simple framework. Fields are bound directly through their
 * annotations, and the getters only read them. The field names are the element names of the saved
 * file; the constructor and the getters name what each one holds.
 */
@Root
public class DeviceConfig {

    /**
     * The six fields from enabled to code are required: reading XML that lacks any of them makes
     * the Simple framework fail the read.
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
     * Optional elements may be absent. The field then keeps its Java default: null for strings, 0
     * for count and false for quiet.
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
     * Read from and written as an attribute of the root element, not as a child element.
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
     * Used when the framework builds an object from XML; the fields start at Java defaults until
     * they are filled.
     */
    public DeviceConfig() {}

    /**
     * The parameter order differs from the field order: sslEnabled, kept in quiet, comes right after
     * mailPort.
     */
    public DeviceConfig(boolean mailEnabled, boolean ftpEnabled, int fileFormat, int interval, String firstTime, String secondTime, String mailHost, int mailPort, boolean sslEnabled, String mailUser, String mailPassword,
	    String mailSender, String mailRecipient, String mailSubject, String ftpServer, String ftpUser, String ftpPassword, String ftpDirectory) {
	// Each parameter's value is kept under a different field name. For example, mailPort goes to
	// count and is read back by getMailPort.
	this.enabled = mailEnabled;
	this.autoLog = ftpEnabled;
	this.serialDelay = fileFormat;
	this.guiRefreshDelay = interval;
	this.name = firstTime;
	this.code = secondTime;
	this.note = mailHost;
	this.count = mailPort;
	this.quiet = sslEnabled;
	this.unit = mailUser;
	this.filter = mailPassword;
	this.comPort = mailSender;
	this.cloudUrl = mailRecipient;
	this.language = mailSubject;
	this.id = ftpServer;
	this.labelOne = ftpUser;
	this.labelTwo = ftpPassword;
	this.labelThree = ftpDirectory;
    }

    /**
     * The getters only return fields, with no checks or conversion, so optional strings may be
     * null.
     */
    public final boolean isMailEnabled() {
	return enabled;
    }

    public final boolean isFtpEnabled() {
	return autoLog;
    }

    public final int getFileFormat() {
	return serialDelay;
    }

    public final int getInterval() {
	return guiRefreshDelay;
    }

    public final String getFirstTime() {
	return name;
    }

    public final String getSecondTime() {
	return code;
    }

    public final String getMailHost() {
	return note;
    }

    public final String getMailUser() {
	return unit;
    }

    public final String getMailPassword() {
	return filter;
    }

    public final String getMailSender() {
	return comPort;
    }

    public final String getMailRecipient() {
	return cloudUrl;
    }

    public final String getMailSubject() {
	return language;
    }

    public final String getFtpServer() {
	return id;
    }

    public final String getFtpUser() {
	return labelOne;
    }

    public final String getFtpPassword() {
	return labelTwo;
    }

    public final String getFtpDirectory() {
	return labelThree;
    }

    public final int getMailPort() {
	return count;
    }

    public final boolean isSslEnabled() {
	return quiet;
    }
}
