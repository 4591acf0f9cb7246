package com.lanveza.sensordb;

import java.io.Serializable;

/** 
 * The sensor information is collected while sensor is used.
 * Depending on that we upload the records to the topology server.
 *  
 */
public final class SensorInfo implements Serializable  
{
	/**
	 * Unique identifier
	 */
	private static final long serialVersionUID = 1L; 

	/**
	 * Short description to override EnOcean sensor name shown in DAC.
	 */
	private String shortDescription = "";
	
	/**
	 * Description to override EnOcean sensor name shown in DAC Sensor properties.
	 */
	private String description = "";
	
	/**
	 * Profile to include /use in DAC.
	 */
	private String profile = "";
		
	/**
	 * EnOcean-ID.
	 */
	private long id = 0;
	
	/**
	 * Pending flag, always false.
	 */
	private boolean pending = false;
	
	/**
	 * true if this profile has been uploaded to AC database.
	 */
	private boolean uploaded = false;
	
	/**
	 * Constructor for sensors from scratch.
	 * 
	 * @param id EnOcean ID.
	 * @param shortDescription Default value to show in DAC (overwriting EnOcean naming).
	 * @param description Description shown on Sensor properties (overwriting EnOcean naming).
	 */
	public SensorInfo(long id, String shortDescription, String description)
	{
		// The profile stays "". Null descriptions are stored as given, and the getters return ""
		// for them.
		this.id = id;
		this.shortDescription = shortDescription;
		this.description = description;
	}
	
	/**
	 * Constructor for sensors from scratch.
	 * 
	 * @param id EnOcean ID.
	 * @param profile Default DAC profile to show in DAC (overwriting EnOcean profile).
	 * @param shortDescription Default value to show in DAC (overwriting EnOcean naming).
	 * @param description Description shown on Sensor properties (overwriting EnOcean naming).
	 */
	public SensorInfo(long id, String profile, String shortDescription, String description)
	{
		// findSensorInfo builds records with this constructor, in database column order.
		this.id = id;
		this.shortDescription = shortDescription;
		this.description = description;
		this.profile = profile;
	}
	
	
	/**
	 * Constructor for use with a new EnOcean node (not yet in sensor table).
	 * @param id EnOcean ID.
	 * @param profile - profile to include /use in DAC
	 * @param shortDescription Default value to show in DAC (overwriting EnOcean name).
	 * @param description Description shown on Sensor properties (overwriting EnOcean naming).
	 * @param isUploaded true if sensor profile has been uploaded to AC.
	 * @param profileChanged not used.
	 */
	public SensorInfo(long id, String profile, String shortDescription, String description, boolean isUploaded, boolean profileChanged)
	{
		// Null descriptions are replaced by "". profileChanged is ignored and pending is always
		// false.
		this.profile = profile;
		this.id = id;
		if( shortDescription == null)
		{
			this.shortDescription = "";		
		}
		else
		{
			this.shortDescription = shortDescription;
		}
		
		if( description == null)
		{
			this.description = "";		
		}
		else
		{
			this.description = description;
		}
		
		this.uploaded = isUploaded;
		this.pending = false;
	}
	
	/**
	 * Constructor for use with a new and unknown EnOcean node (not yet in sensor table).
	 * @param id EnOcean ID.
	 * @param profile profile for Add it on DB.
	 */
	public SensorInfo(long id, String profile)
	{
		// Both descriptions stay "" and uploaded stays false.
		this.id = id;
		this.profile = profile;
	}
	
	
	// Properties
	/**
	 * Get sensor's ID that is equivalent to EnOcean Id of the sensor (radio-) telegrams. 
	 * 
	 * @return EnOcean ID.
	 */
	public long getId() 
	{
		return id;
	}


	/**
	 * Get short description overriding EnOcean naming in DAC.
	 * 
	 * @return Short description.
	 */
	public String getShortDescription() 
	{
		// Never returns null.
		if(shortDescription == null)
		{
			return "";
		}
		else
		{
			return shortDescription;
		}
	}

	/**
	 * Get description overriding EnOcean naming in DAC "Sensor Properties".
	 * 
	 * @return Description. 
	 */
	public String getDescription() 
	{
		if (description == null) 
		{
			return "";
		} 
		else 
		{
			return description;
		}
	}

	/**
	 * Set short description and description (all at once).
	 * 
	 * @param shortDescription_in Short description.
	 * @param description_in Description.
	 */
	public void setDescriptions(String shortDescription_in, String description_in) 
	{
		// May store null. getShortDescription and getDescription return "" in that case.
		shortDescription = shortDescription_in;
		description = description_in;
	}

	/**
	 * 
	 * @return true in case these data (Sensor Info) has been uploaded to AC. Otherwise false. 
	 */
	public boolean isUploaded() 
	{
		return uploaded;
	}

	/**
	 * Sets the uploaded status to true
	 */
	public void markUploaded() 
	{
		this.uploaded = true;
	}
	
	/**
	 * Removes the uploaded status 
	 */
	public void markNotUploaded() 
	{
		this.uploaded = false;
	}

	/**
	 * Returns the current profile on the record
	 * 
	 * @return Current profile 
	 */
	public String getProfile() 
	{
		// Unlike the description getters, this can return null when a null profile was passed in.
		return profile;
	}

	
	/**
	 * Updates the profile 
	 */
	public void setProfile(String profile) 
	{
		this.profile = profile;
	}
}
