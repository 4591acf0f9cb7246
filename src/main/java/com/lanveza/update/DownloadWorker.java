/*
 * Downloads a URL to a local file on a SwingWorker thread in 1 KB chunks, reporting progress only
 * as property-change events. After a successful copy it shows a message, then runs the saved file
 * through cmd /c and exits the application.
 */
package com.lanveza.update;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class DownloadWorker extends SwingWorker<Void, Void>
{
    private final String url;
    private final String filePath;

    DownloadWorker(String url, String filePath)
    {
        super();
        this.url = url;
        this.filePath = filePath;
    }

    private Void downloadFile() throws Exception
    {
    	firePropertyChange("progressInfo", null, UpdateDialog.messages.getProperty("CheckForUpdate.PleaseWait"));
		firePropertyChange("indeterminate", null, Boolean.TRUE);
		BufferedInputStream in = null;
	    FileOutputStream fout = null;
	    try
	    {
	        in = new BufferedInputStream(new URL(url).openStream());
	        fout = new FileOutputStream(filePath);

	        final byte data[] = new byte[1024];
	        int count;
	        // read returns -1 at end of stream; count may be under 1024, so only that many bytes
	        // are written.
	        while ((count = in.read(data, 0, 1024)) != -1)
	        {
	            fout.write(data, 0, count);
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        // On any failure the method returns without the message or the launch; the finally
	        // block still closes both streams.
	        return null;
	    }
	    finally
	    {
	        try
	        {
	            if (in != null) {
	                in.close();
	            }
	            if (fout != null) {
	                fout.close();
	            }
	        }
	        catch (Exception ignore) { }
	    }
	    firePropertyChange("state", null, StateValue.DONE);
        // invokeAndWait blocks this worker thread until the message is dismissed, so the launch
        // starts only after the user confirms.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(null, UpdateDialog.messages.getProperty("CheckForUpdate.Done"));
            }
        });
	    try
		{
			Runtime.getRuntime().exec(new String[] {"cmd", "/c", filePath});
			System.exit(0);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return null;
    }

    @Override
    protected Void doInBackground()throws Exception
    {
        return downloadFile();
    }
}
