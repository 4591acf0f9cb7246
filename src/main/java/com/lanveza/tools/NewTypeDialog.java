/*
 * Builds a modal dialog whose two buttons both report to this dialog as listener, each tagged with
 * a command string that actionPerformed dispatches on. getTitledPanel wraps each field in a
 * labelled border, and getButton wires the localized text, icons and command. The constructor does
 * not show the dialog; the caller calls setVisible(true), which blocks until a button or the
 * window close disposes it.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that adds a sensor of the given EEP profile. The profile is shown read-only and the
 * sensor's ID is typed in hex. Save adds the sensor to the registry, which queues it for the
 * sensor list; an empty ID adds nothing. The dialog closes either way.
 */
public final class NewTypeDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static Properties properties = AppSettings.getLanguageProperties();

	private final String eep;
	/**
	 * The 10 is the field's visible width in columns; the digit limit comes from the document.
	 */
	private final JTextField idField = new JTextField(new HexInputDocument(8, true), null, 10);

	public NewTypeDialog(final String eep)
	{
		super();
		this.eep = eep;
		setTitle(properties.getProperty("NewTypeDialog.Title"));
		setIconImage(SensorIcons.getOemSoftwareIcon());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Not focusable, so keyboard focus skips the fixed profile and lands on the ID field.
		final JTextField typeField = new JTextField(eep);
		typeField.setEditable(false);
		typeField.setFocusable(false);
		final JPanel detailsPanel = new JPanel(new GridLayout(0, 1));
		detailsPanel.add(getTitledPanel(typeField, "EnterDescriptionDialog.DeviceType"));
		detailsPanel.add(getTitledPanel(idField, "MainClass.SensorInfo.EnOceanID"));
		detailsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		final JButton saveButton = getButton("EnterDescriptionDialog.Save", "btn_report", "save");
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(saveButton);
		buttonPanel.add(getButton("EnterDescriptionDialog.Close", "btn_off", "close"));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		getContentPane().add(detailsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter pressed in the ID field triggers Save.
		getRootPane().setDefaultButton(saveButton);
		pack();
		// Taken right after pack(), so the dialog cannot be resized smaller than its packed
		// layout.
		setMinimumSize(getSize());
		setLocationRelativeTo(AirScan.getMainPanel());
		setModal(true);
	}

	private static JPanel getTitledPanel(final JComponent field, final String key)
	{
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				properties.getProperty(key), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), null));
		panel.add(field);
		return panel;
	}

	private JButton getButton(final String key, final String icon, final String command)
	{
		final JButton button = new JButton(properties.getProperty(key));
		// Icon file names are looked up by key: "btn_report" reads "Filenames.Icons.btn_report",
		// and its selected variant "Filenames.Icons.btn_report_r".
		button.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons." + icon))));
		button.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons." + icon + "_r"))));
		// A fixed size keeps both buttons equally wide whatever their localized text.
		button.setPreferredSize(new Dimension(100, 25));
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		// HexInputDocument admits at most 8 hex digits, so the ID always parses.
		if (ae.getActionCommand().equals("save") && !idField.getText().equals(""))
		{
			// Parsed as base 16 into a long, because eight hex digits reach FFFFFFFF (4294967295),
			// beyond int: "1A" gives 26.
			DeviceRegistry.addRecord(new Sensor(Long.parseLong(idField.getText(), 16), eep));
		}
		// Any command other than "save", and a save with an empty ID, reach only these two lines.
		setVisible(false);
		dispose();
	}
}
