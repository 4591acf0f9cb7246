/*
 * Looks up in a PostgreSQL database whether a newer build is offered and, if so, opens an
 * UpdateDialog with the changelog, a platform-specific default file name and the download path
 * from the database. checkUpdate first notes whether the given device ID has a row in
 * as_update_radio; only then may a beta build be offered. connectDb is meant to run before
 * checkUpdate, which closes the shared connection in its finally block. The static flags set by
 * checkUpdate decide which changelog table loadChangelog reads.
 */
package com.lanveza.update;

import com.lanveza.gui.AirScan;
import com.lanveza.tools.AppSettings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public final class UpdateChecker
{
	private static DbConnection db = new DbConnection("jdbc:postgresql://updates-db.example:5432/", "updates", AppSettings.hiddenTextOne, AppSettings.hiddenTextTwo);
	private static Properties messages = AirScan.getProperties();

	private static boolean hasRadioUpdate = false;
	/**
	 * Both flags are reset at the start of each checkUpdate; betaRelease must be set before
	 * loadChangelog runs so it reads the beta table.
	 */
	private static boolean betaRelease = false;

	/**
	 * Returns false instead of throwing when the driver class is missing or the connection fails,
	 * after printing the stack trace.
	 */
	public static boolean connectDb()
	{
		try
		{
			return db.connect();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		return false;
	}

	public static void checkUpdate(long enocean_id)
	{
		hasRadioUpdate = false;
		betaRelease = false;
		try
		{
			// Any row for this ID makes the device eligible for beta builds; only its existence
			// matters, no column is read.
			ResultSet res_r = db.query("select * from as_update_radio where enocean_id = "+enocean_id);
			if(res_r.next())
				hasRadioUpdate = true;
			res_r.close();
			
			ResultSet res = db.query("select * from as_update");
			// Only the first row of as_update is read.
			if(res.next())
			{
				long final_version = res.getLong("final_version");
				if(hasRadioUpdate)
				{
					long beta_version = res.getLong("beta_version");
					// Example: final 50400 and beta 50500 for a listed device offers the beta;
					// final 50500 and beta 50400 falls to the final branch. A beta of 50300 or
					// less here means the final is lower still, so nothing is offered.
					if(beta_version > final_version)
					{
						if(beta_version > 50300L)
						{
							betaRelease = true;
							// OS types 1 to 3 pick the default file name; any other value opens no
							// dialog.
							switch(AirScan.getOsType())
							{
							case 1:
								new UpdateDialog(loadChangelog(50300L), "airScanBETA_Setup.exe",res.getString("beta_path"));
								break;
							case 2:
								new UpdateDialog(loadChangelog(50300L), "airScanBETA_OSX.zip",res.getString("beta_path"));
								break;
							case 3:
								new UpdateDialog(loadChangelog(50300L), "airScanBETA_Linux.tar.gz",res.getString("beta_path"));
								break;	
							default:
								break;
							}
						}
					}
					else
					{
						if(final_version > 50300L)
						{
							switch(AirScan.getOsType())
							{
							case 1:
								new UpdateDialog(loadChangelog(50300L), "airScan_Setup.exe",res.getString("final_path"));
								break;
							case 2:
								new UpdateDialog(loadChangelog(50300L), "airScan_OSX.zip",res.getString("final_path"));
								break;
							case 3:
								new UpdateDialog(loadChangelog(50300L), "airScan_Linux.tar.gz",res.getString("final_path"));
								break;	
							default:
								break;
							}
						}
					}
				}
				else
				{
					if(final_version > 50300L)
					{
						switch(AirScan.getOsType())
						{
						case 1:
							new UpdateDialog(loadChangelog(50300L), "airScan_Setup.exe",res.getString("final_path"));
							break;
						case 2:
							new UpdateDialog(loadChangelog(50300L), "airScan_OSX.zip",res.getString("final_path"));
							break;
						case 3:
							new UpdateDialog(loadChangelog(50300L), "airScan_Linux.tar.gz",res.getString("final_path"));
							break;	
						default:
							break;
						}
					}
				}
			}
			res.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				db.connection.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
	private static Vector<String> loadChangelog(long currentVersion)
	{
        Vector<String> changelogFinal = new Vector<>();
		try
		{
			// Reads the beta or final changelog table according to the flag set by checkUpdate,
			// adding each row's custom_text in result order.
			if(betaRelease)
			{
				String sql = "select * from as_changelog_beta where version >50300";
				ResultSet res_t = db.query(sql);
				while (res_t.next())
				{
					String text = res_t.getString("custom_text");
					changelogFinal.add(text);
				}
				res_t.close();
			}
			else
			{
				String sql = "select * from as_changelog_final where version >50300";
				ResultSet res_t = db.query(sql);
				while (res_t.next())
				{
					String text = res_t.getString("custom_text");
					changelogFinal.add(text);
				}
				res_t.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If the query failed or returned no rows, one localized placeholder line is shown instead
		// of an empty list.
		if(changelogFinal.size() == 0)
		{
			changelogFinal.add(messages.getProperty("Update.msgNoChangeLog"));
        }
		return changelogFinal;
	}
}
