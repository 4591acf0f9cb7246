/*
 * Offers a found update: it shows the changelog lines in a read-only text area and, on Update,
 * asks where to save the file under the given default name, then starts a DownloadWorker for the
 * download URL under a ProgressDialog. Cancel only closes the dialog. The constructor makes the
 * dialog visible and places it around the main window's centre, so creating it is enough to show
 * it.
 */
package com.lanveza.update;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.ProgressDialog;
import com.lanveza.tools.SensorIcons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

public final class UpdateDialog extends JDialog
{
	private static final long serialVersionUID = 6002936318387527787L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Package-visible so DownloadWorker reads its texts from the same properties.
	 */
	static Properties messages = AirScan.getProperties();

	public UpdateDialog(Vector<String> changelog, final String defaultFileName, final String downloadUrl)
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(messages.getProperty("Update.titleUpdateFound"));
		setVisible(true);
		// Places a 450 by 300 dialog so its centre is the point AirScan reports as the main
		// window's centre.
		setBounds(AirScan.getMainCenterX()-225, AirScan.getMainCenterY()-150, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout the scroll pane is placed only by its fixed bounds.
		contentPanel.setLayout(null);
        
		String changelog_text = "";
		// Each changelog entry becomes one line, so the text ends with a newline.
		for (int i=0;i<changelog.size();i++)
		{
			changelog_text = changelog_text+changelog.get(i)+"\n";
		}
		JTextArea textArea = new JTextArea(changelog_text);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setBounds(10, 10, 414, 207);
        contentPanel.add(scrollPane);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			JButton cancelButton = new JButton(messages.getProperty("Update.btnCancel"));
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
			JButton updateButton = new JButton(messages.getProperty("Update.btnUpdate"));
			updateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog closes first; the listener still holds defaultFileName and
					// downloadUrl as final captures.
					dispose();
					final JFileChooser fileChooser = new JFileChooser();
					fileChooser.setSelectedFile(new File(defaultFileName));
					// A temporary frame parents the save dialog only to give it its own icon, and
					// is disposed once the chooser returns.
					JFrame tmpFrame = new JFrame();
					tmpFrame.setIconImage(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_HDD")));
					int rVal = fileChooser.showSaveDialog(tmpFrame);
					tmpFrame.dispose();
					// Cancel or an error in the chooser ends here without downloading.
					if(rVal == JFileChooser.APPROVE_OPTION)
			        {
						String path = fileChooser.getSelectedFile().getAbsolutePath();
						if(path != null)
						{
                            SwingWorker<Void, Void> sw = new DownloadWorker(downloadUrl, path);
							// The progress dialog is parented to the first window in
							// Window.getWindows and is created with the worker before execute
							// starts it.
							ProgressDialog pd = new ProgressDialog<>(Window.getWindows()[0], messages.getProperty("CheckForUpdate.Downloading"), sw, false);
							pd.setDialogIcon(SensorIcons.getOemSoftwareIcon());
							sw.execute();
						}
			        }
				}
			});
			buttonPane.add(updateButton);
			buttonPane.add(cancelButton);
			getRootPane().setDefaultButton(updateButton);
		}
		
		setBounds(AirScan.getMainCenterX()-225, AirScan.getMainCenterY()-150, 451, 300);
	}
}
