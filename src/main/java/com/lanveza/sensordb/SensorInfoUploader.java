package com.lanveza.sensordb;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.ProgressDialog;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;

import java.awt.Window;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Upload sensor info (files) to personalized topology server instance. 
 */
public final class SensorInfoUploader extends Thread 
{
	/**
	 * Loaded once, when the class is initialized. Later changes to the application properties are
	 * not picked up.
	 */
	private static Properties settings = AirScan.getProperties();
	private Vector<SensorInfo> sensors;
		
	
	/**
	 * Constructor 
	 * 
	 * @param sensors Sensor info vector (to upload).
	 */
	public SensorInfoUploader(Vector<SensorInfo> sensors) 
	{
		// Initialization
		this.sensors = sensors;
		
		// Start Thread
		this.start();
	}

	
	/**
	 * Thread's run body.
	 */
	@Override
	public void run() 
	{
		// Launch a thread to upload sensor information
		SwingWorker<Void, Boolean> worker = new SwingWorker<Void, Boolean>() 
		{
			// Runs on the SwingWorker background thread, not on the Swing event thread.
			@Override
			protected Void doInBackground() throws Exception 
			{
				return uploadSensors();
			}
			

			private Void uploadSensors() 
			{
				// ->Upload Sensor Info to server 
				// Set content of progress bar and set it to indeterminate mode
				firePropertyChange("progressInfo", null, settings.getProperty("SensorInfo.Uploader.Text"));				
				// The bar is indeterminate because no per-sensor progress is reported.
				firePropertyChange("indeterminate", null, true);

				boolean upload = false;
				for (int i = 0; i < sensors.size(); i++) 
				{
					// Sensors already marked as uploaded are skipped, so a later run retries only
					// the ones that failed.
					if (sensors.get(i).isUploaded() == false) 
					{
						// add them on the DB
						boolean dbUpdateResponse = SensorDatabase.addSensor(sensors.get(i).getId(), sensors.get(i).getProfile() );
						
						// get short description or description information
						String shortDescription = sensors.get(i).getShortDescription(); 
						String description = sensors.get(i).getDescription();
						
						// set it to the empty string if it is null
						if (shortDescription == null) 
						{
							shortDescription = "";
						}
						if (description == null) 
						{
							description = "";
						}
						
						// update the record if the descriptions are not empty
						if((!shortDescription.equals("")) || (!description.equals(""))) 
						{
							// This result replaces the addSensor result, so the sensor is marked
							// uploaded based on the upsert alone. The upsert runs only when at
							// least one description is non-empty.
							dbUpdateResponse = SensorDatabase.upsertSensorInfo(
									sensors.get(i).getId(), sensors.get(i).getProfile(),
									sensors.get(i).getShortDescription(),
									sensors.get(i).getDescription());
						}

						if(dbUpdateResponse == true) 
						{
							// now mark sensor information as uploaded
							sensors.get(i).markUploaded();

							// Indicate that new sensor info(s) has been uploaded to AC and
							// save those info(s) afterwards. 
							upload = true;

							try {
								// Pauses after every successful sensor. For example, ten sensors
								// add at least five seconds.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}

				// ->Update SensorInfo files if required.
				if (upload == true) 
				{
					// The files are rewritten only if at least one sensor changed to uploaded in
					// this run.
					SensorFiles.saveSensorInfo(sensors);
				}

				return null;
			}
		};
		
		
		// Create a progress dialog that launches uploading "process" in a separate worker
		ProgressDialog dlg = new ProgressDialog<Void, Boolean>(Window.getWindows()[0],
				settings.getProperty("SensorInfo.Uploader.Title"), worker, false);
		
		// Set dialog's icon
		dlg.setDialogIcon(SensorIcons.getOemSoftwareIcon()); 
				
		// ...and execute uploader in the separate thread
		worker.execute();
	}
}
