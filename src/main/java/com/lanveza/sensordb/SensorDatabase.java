package com.lanveza.sensordb;

import com.lanveza.gui.AirScan;
import com.lanveza.tools.AppSettings;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A wrapper class for DBconnection connectivity 
 * 
 */
public final class SensorDatabase 
{
	// Variable Definition
	private static DbConnection database = new DbConnection("jdbc:postgresql://sensordb.example:5432/",
			"airprobedb", AppSettings.hiddenTextOne, 
			AppSettings.hiddenTextTwo);


	// -------------------------------------------------------------------
	// Methods - Public - Basic Stuff
	// -------------------------------------------------------------------

	/**
	 * Connect to database.
	 * 
	 * @return true Connection OK; otherwise false.
	 */
	public static boolean connect() 
	{
		try
		{
			// Both a missing driver and an SQL failure, including the exception DbConnection
			// throws for empty credentials, end in false after printing the stack trace.
			return database.connect();
		} 
		catch (ClassNotFoundException err) 
		{
			err.printStackTrace();
		} 
		catch (SQLException err) 
		{
			err.printStackTrace();
		}

		return false;
	}
	
	
	
	/**
	 * Close database.
	 */
	public static void disconnect() 
	{
		try 
		{
			// All exceptions are caught and printed, including the one raised when connect() never
			// succeeded and there is no connection.
			database.connection.close();
		} 
		catch (Exception err) 
		{
			err.printStackTrace();
		}
	}
	
	
	/**
	 * Verifies if Sensor Info record exist on the DB or not.
	 * 
	 * @param enoceanId
	 * @return SensorInfo Object 
	 */
	public static SensorInfo findSensorInfo(long enoceanId)
	{
		// Ids below 1 return null without querying the database.
		if( enoceanId <  1)
		{
			return null;
		}

		try 
		{
			int sensorCount = 0;
			SensorInfo sInfo = null;
			
			ResultSet rs = database.executeQuery("select count(*) from sensor_info where enocean_id = " + String.valueOf(enoceanId));

			while (rs.next()) 
			{
				sensorCount = rs.getInt(1);
			}
			rs.close();		
		
			// Only exactly one matching row counts as found. Zero or several rows both give null.
			if(sensorCount == 1)
			{
				ResultSet rsr = database.executeQuery("select * from sensor_info where enocean_id = " + String.valueOf(enoceanId));

				while (rsr.next()) 
				{
					// Column order is id, profile, short description, description, which matches
					// the four-argument SensorInfo constructor.
					sInfo = new SensorInfo(rsr.getLong(1), rsr.getString(2),rsr.getString(3),rsr.getString(4));
				}
				rsr.close();
				return sInfo;
			}
			else // if there is no Sensor found the db will hold return null 
			{
				return null;
			}
		} 
		catch (SQLException e) 
		{
			// Database errors return null too, as an unknown sensor does, so they are printed.
			e.printStackTrace();
			return null;

		} catch (Throwable e) {
			return null;
		}		
	}
	
	/**
	 * Add Sensor to the Database
	 * @param enoceanId - Sensor id
	 * @param profileCode - Current sensor profile
	 * @return true Database crud operation success
	 */
    public static boolean addSensor(long enoceanId, String profileCode ) 
    {
        try {        	    	
        	
            // Checks if the particular id exists in the database
            ResultSet resultSet = database.executeQuery("select count(*) from sensor_info" + " where enocean_id = " + "'" + enoceanId + "'");
            
            int sensorCount = 0;
            while(resultSet.next()) 
            {
            	sensorCount = resultSet.getInt(1);
            }            
            resultSet.close();
            
            
            // if no ids found insert the data to the database
            if(sensorCount == 0 )
            {
              // Inserts only when no row exists. A null profileCode is stored as the text "null"
              // through String.valueOf.
              int count = database.executeUpdate("Insert into sensor_info (enocean_id , profile ) values ("+ enoceanId + ",?)",
            		  String.valueOf(profileCode));

	        	if(count == 1)
	        	{
	        		System.out.println("New sensorInfo added");
	        	}
	        	else
	        	{
	        		System.out.println("No Record added");
	        	}
            }
            else
            {
            	System.out.println("Sensor exists!");
            }

            // The method returns true whether a row was inserted or the sensor already existed.
            return true;	        
        	
        } 
        catch (SQLException sqlerror) 
        {
        	// Any failure marks the cloud as disconnected and makes the method return false.
        	AirScan.setCloudConnected(false);
        	sqlerror.printStackTrace();
        }
        catch (Throwable e) 
        {
        	AirScan.setCloudConnected(false);
        	e.printStackTrace();
		}
        return false;
    }	
	
	 /**
	  * Adds SensorInfo, if record does not exist or else, updates. 
	 * @param enoceanId
	 * @param profileCode 
	 * @param shortDescription
	 * @param description
	 * @return 
	 */
	public static boolean upsertSensorInfo(long enoceanId, String profileCode, String shortDescription, String description ) 
	  {
	        try {        	    	
	        	
	            // Checks if the particular id exists in the database
	            ResultSet resultSet = database.executeQuery("select count(*) from sensor_info" + " where enocean_id = " + String.valueOf(enoceanId));
	            
	            int sensorCount = 0;
	            while(resultSet.next()) 
	            {
	            	sensorCount = resultSet.getInt(1);
	            }            
	            resultSet.close();
	            
	            // if there is records in the db update else insert
	            if(sensorCount == 1)
	            {
	            	// Returns true whether or not a row changed. Null descriptions become the text
	            	// "null".
	            	int count = database.executeUpdate("Update sensor_info set short_description = ?,description = ?" +
	            			"  where enocean_id = " + String.valueOf(enoceanId) + ";",
	            			String.valueOf(shortDescription), String.valueOf(description));

		        	if(count == 1)
		        	{
		        		System.out.println("New sensor description added");
		        		return true;
		        	}
		        	else
		        	{
		        		System.out.println("No sensor description Record added");
		        		return true;
		        	}
	            }
	            else
	            {	            	
	            	// don't allow unnecessary insert of the records without profile information
	  	          if (profileCode == null || profileCode.equals("4BS") || profileCode.equals("VLD") || profileCode.equals("MSC")) 
	  	          {
			        	System.out.println("No Sensor found !");
			        	return true;
	  	          }
	            	// else add new Record
	              int count = database.executeUpdate("Insert into sensor_info (enocean_id , profile, short_description, description ) values ("+ enoceanId 
	            		  + ",?,?,?)", profileCode, String.valueOf(shortDescription), String.valueOf(description));

		        	if(count == 1)
		        	{
		        		System.out.println("New sensor added with description");
		        	}
		        	return true;
	            }	        	
	        	
	        } 
	        catch (SQLException sqlerror) 
	        {
	        	// Any failure marks the cloud as disconnected and makes the method return false.
	        	AirScan.setCloudConnected(false);
	        	sqlerror.printStackTrace();
	        }
	        catch (Throwable e) 
	        {
	        	AirScan.setCloudConnected(false);
				e.printStackTrace();
			}
	        
	        return false;
	  }
	
	
	/**
	 * This will finds the Sensor using the EnOcean ID and updates the profile.
	 * @param enoceanId
	 * @param profileCode
	 * @return True - if the lookup succeeded, False on a database error.
	 */
	public static boolean updateProfile(long enoceanId, String profileCode ) 
	{
		 try {        	    	
	        	
	            // Checks if the particular id exists in the database
	            ResultSet resultSet = database.executeQuery("select count(*) from sensor_info" + " where enocean_id = " + String.valueOf(enoceanId));
	            
	            int sensorCount = 0;
	            while(resultSet.next()) 
	            {
	            	sensorCount = resultSet.getInt(1);
	            }            
	            resultSet.close();
	            
	            // if there is a record in the db update it
	            if(sensorCount == 1)
	            {
	            	int count = database.executeUpdate("Update sensor_info set profile = ?" +
	            			" where enocean_id = "  + String.valueOf(enoceanId) + ";", String.valueOf(profileCode));

		        	if(count == 1)
		        	{
		        		System.out.println("Profile updated");
		        		return true;
		        	}
		        	else
		        	{
		        		System.out.println("Profile NOT updated");
		        		return true;
		        	}
	            }
	            else
	            {	            	
			       System.out.println("No Sensor found !");
			       return true;
	            }	        	
	        	
	        } 
	        catch (SQLException sqlerror) 
	        {
	        	AirScan.setCloudConnected(false);
	        	sqlerror.printStackTrace();
	        }
	        catch (Throwable e) 
	        {
	        	AirScan.setCloudConnected(false);
				e.printStackTrace();
			}
	        
	        return false;
	}
	
	
}
