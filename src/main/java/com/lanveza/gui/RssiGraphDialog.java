/*
 * Shows a dialog holding an RssiGraphPanel for one id, with a label toggle and a close button
 * below it. The dialog and its panel each keep the id. setId updates both, while refreshGraph and
 * the toggle pass the stored id back to the panel so it refetches its data and repaints. The label
 * choice is kept in AirScan, which the panel reads when painting. Both the close button and the
 * window's close box call AirScan.closeRssi.
 */
package com.lanveza.gui;

import com.lanveza.tools.AppSettings;
import com.lanveza.tools.SensorIcons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Diese Klasse zeigt das RSSI Fenster an
 * 
 * 
 */
public final class RssiGraphDialog extends JDialog implements ActionListener
{
	private static Properties	messages	= AppSettings.getLanguageProperties();

	private static final long	serialVersionUID	= 1L;

	private final JPanel		contentPanel		= new JPanel();

	private long				id;

	private RssiGraphPanel		graphPanel;

	private JToggleButton		labelToggle;

	public RssiGraphDialog(final long id)
	{
		setTitle(RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.Title"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setIconImage(SensorIcons.getOemSoftwareIcon());
		// Closing from the window frame goes through AirScan.closeRssi, like the close button, and
		// DISPOSE_ON_CLOSE then disposes the dialog.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public final void windowClosing(final WindowEvent e)
			{
				AirScan.closeRssi();
			}
		});
		this.id = id;
		setBounds(100, 100, 863, 525);
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// Zero rows means one column with as many rows as there are components, so the graph panel
		// fills the centre area.
		this.contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		{
			this.graphPanel = new RssiGraphPanel(id);
			this.graphPanel.setBorder(new TitledBorder(null, RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			this.contentPanel.add(this.graphPanel);
			this.graphPanel.setLayout(new GridLayout(0, 1, 0, 0));
		}
		{
			final JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				this.labelToggle = new JToggleButton(RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.btnLabel.Titel"));
				this.labelToggle.setToolTipText(RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.btnLabel.Tooltip"));
				// This command string and "close" below must match the cases in actionPerformed;
				// any other string is ignored there.
				this.labelToggle.setActionCommand("label");
				// Starts from the shared setting, so the button agrees with what the panel
				// currently draws.
				this.labelToggle.setSelected(AirScan.isRssiLabelsShown());
				this.labelToggle.setIcon(new ImageIcon(SensorIcons.getIcon(RssiGraphDialog.messages.getProperty("Filenames.Icons.btn_log"))));
				this.labelToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(RssiGraphDialog.messages.getProperty("Filenames.Icons.btn_log_r"))));
				this.labelToggle.addActionListener(this);
				buttonPane.add(this.labelToggle);
			}
			{
				final JButton okButton = new JButton(RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.btnClose.Title"));
				okButton.setToolTipText(RssiGraphDialog.messages.getProperty("DrawRSSIGraphDialog.btnClose.Tooltip"));
				okButton.setActionCommand("close");
				okButton.setIcon(new ImageIcon(SensorIcons.getIcon(RssiGraphDialog.messages.getProperty("Filenames.Icons.btn_off"))));
				okButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(RssiGraphDialog.messages.getProperty("Filenames.Icons.btn_off_r"))));
				okButton.addActionListener(this);
				buttonPane.add(okButton);
			}
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent event)
	{
		switch (event.getActionCommand())
		{
			case "close":
			{
				AirScan.closeRssi();
				break;
			}
			case "label":
			{
				if (this.labelToggle.isSelected())
				{
					AirScan.setRssiLabelsShown(true);
				}
				else
				{
					AirScan.setRssiLabelsShown(false);
				}
				// The panel reads the label setting only while painting, so it is given its id
				// again to refetch its data and repaint with the new setting.
				this.graphPanel.setId(this.id);
				break;
			}
		}
	}

	public final void setId(final long id)
	{
		// Stored so that later toggles and refreshGraph use the new id rather than the one from
		// the constructor.
		this.id = id;
		this.graphPanel.setId(id);
	}

	/** neu zeichnen */
	public final void refreshGraph()
	{
		// Refetches the telegram data for the current id through setId, which also repaints.
		this.graphPanel.setId(this.id);
	}
}
