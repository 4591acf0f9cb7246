/*
 * Modal Swing dialog that shows a sensor's device type read-only and lets the user edit its short
 * name and longer description, writing both back to the sensor on save. The constructor copies
 * three strings from the sensor into fields before initialize() builds the widget tree, because
 * the lazy getters read those fields when they first create the text components. getMainPanel()
 * pulls in every other getter, so each panel, field and button is created once and then reused,
 * including by actionPerformed, which reads the two editable components directly. Both buttons
 * route to actionPerformed through their action commands; either one disposes the dialog, but only
 * save can change the sensor.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;
import com.lanveza.radio.Sensor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class DescriptionDialog extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 3124515714752308336L;

    /**
     * Loaded once when the class is initialised and shared by all instances; every visible label,
     * title and icon file name is looked up here by key.
     */
    private static Properties properties = AppSettings.getLanguageProperties();

    private JPanel mainPanel = null;
    private WizardHeader headerPanel = null;
    private JPanel detailsPanel = null;
    private JPanel buttonPanel = null;

    private JButton saveButton = null;
    private JButton closeButton = null;

    private JPanel deviceTypePanel = null;
    private JPanel shortDescPanel = null;
    private JPanel descriptionPanel = null;

    private JTextField deviceTypeField = null;
    private JTextField shortDescField = null;
    private JTextArea descriptionArea = null;


    /**
     * Stays null when the constructor gets no sensor, which is what keeps save from calling
     * setNames.
     */
    private Sensor target = null;
    /**
     * These three strings are only snapshots used to seed the widgets; edits go to the components,
     * not back into these fields.
     */
    private String deviceType = null;
    private String shortDesc = null;
    private String description = null;

    public DescriptionDialog(final Sensor sensor)
    {
        super();
        setTitle(properties.getProperty("EnterDescriptionDialog.Title"));
        setIconImage(SensorIcons.getOemSoftwareIcon());

        // The instanceof test is false only for null, so a null sensor leaves target and the three
        // strings null and the dialog still opens.
        if (sensor instanceof Sensor)
        {
            target = sensor;
            deviceType = target.getEepType();
            shortDesc = target.getNameOrAddress();
            description = target.getDescription();
        }

        // Must run after the fields above are set, since the field getters read deviceType,
        // shortDesc and description at the moment they create their components.
        initialize();
    }

    private void initialize()
    {
        setContentPane(getMainPanel());

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // pack() gives the dialog its preferred size first; taking the minimum from getSize()
        // before it would set a zero-sized minimum.
        pack();
        setMinimumSize(getSize()); // doesn't resize smaller
        addWindowListener(new WindowAdapter()
        {
            @Override
            public final void windowClosed(WindowEvent e)
            {
            }
        });

        // Centring is done after pack() so the final size is used when placing the dialog over the
        // main panel.
        setLocationRelativeTo(AirScan.getMainPanel());
        // Being modal, a caller's later setVisible(true) blocks until one of the buttons disposes
        // the dialog.
        setModal(true);
    }

    /**
     * Builds the whole tree on first call: header in row 0, details in row 1, buttons in row 2 of
     * a single column.
     */
    private JPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());

            mainPanel.add(getHeaderPanel(), getHeaderConstraints());
            mainPanel.add(getDetailsPanel(), getDetailsConstraints());
            mainPanel.add(getButtonPanel(), getButtonConstraints());
        }

        return mainPanel;
    }

    private WizardHeader getHeaderPanel()
    {
        if (headerPanel == null)
        {
            headerPanel = new WizardHeader();
            headerPanel.setIcon(SensorIcons.getEnOceanIcon());
            headerPanel.setHeaderText(properties.getProperty("EnterDescriptionDialog.Header1"));
            headerPanel.setDescriptionText(properties.getProperty("EnterDescriptionDialog.Header2"));
        }

        return headerPanel;
    }

    /**
     * Stacks the three titled sections in rows 0 to 2 of one column, each stretched to the panel's
     * width by weightx 1.
     */
    private JPanel getDetailsPanel()
    {
        if (detailsPanel == null)
        {
            detailsPanel = new JPanel();
            detailsPanel.setLayout(new GridBagLayout());

            detailsPanel.add(getDeviceTypePanel(), getDeviceTypeConstraints());
            detailsPanel.add(getShortDescPanel(), getShortDescConstraints());
            detailsPanel.add(getDescriptionPanel(), getDescriptionConstraints());

            detailsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        }

        return detailsPanel;
    }

    private Component getDeviceTypePanel()
    {
        if (deviceTypePanel == null)
        {
            deviceTypePanel = new JPanel();
            deviceTypePanel.setLayout(new GridBagLayout());
        	deviceTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
    								  properties.getProperty("EnterDescriptionDialog.DeviceType"),
        							  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), null));
            deviceTypePanel.add(getDeviceTypeField(), getDeviceTypeFieldConstraints());
        }

        return deviceTypePanel;
    }

    /**
     * Display only: not editable and not focusable, so the keyboard focus order skips it and its
     * text can't change after creation.
     */
    private Component getDeviceTypeField()
    {
        if (deviceTypeField == null)
        {
            deviceTypeField = new JTextField();
            deviceTypeField.setEditable(false);
            deviceTypeField.setText(deviceType);
            deviceTypeField.setFocusable(false);
        }

        return deviceTypeField;
    }

    private Component getShortDescPanel()
    {
        if (shortDescPanel == null)
        {
            shortDescPanel = new JPanel();
            shortDescPanel.setLayout(new GridBagLayout());
        	shortDescPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
        			properties.getProperty("EnterDescriptionDialog.ShortDesc"),
        			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), null));
        	shortDescPanel.add(getShortDescField(), getShortDescFieldConstraints());
        }

        return shortDescPanel;
    }

    /**
     * Prefilled with the sensor's name or address; actionPerformed reads its text at save time.
     */
    private Component getShortDescField()
    {
        if (shortDescField == null)
        {
            shortDescField = new JTextField(shortDesc);
        }

        return shortDescField;
    }

    private Component getDescriptionPanel()
    {
        if (descriptionPanel == null)
        {
            descriptionPanel = new JPanel();
            descriptionPanel.setLayout(new GridBagLayout());
        	descriptionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
        			properties.getProperty("EnterDescriptionDialog.Description"),
        			TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), null));
            descriptionPanel.add(getDescriptionArea(), getDescriptionAreaConstraints());
        }

        return descriptionPanel;
    }

    /**
     * The area's preferred height follows the number of lines in the starting text, and its layout
     * fills only horizontally, so it does not grow taller when the dialog is resized.
     */
    private Component getDescriptionArea()
    {
        if (descriptionArea == null)
        {
            descriptionArea = new JTextArea(description);
        }

        return descriptionArea;
    }

    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getSaveButton(), getSaveButtonConstraints());
            buttonPanel.add(getCloseButton(), getCloseButtonConstraints());
            buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        }

        return buttonPanel;
    }

    private JButton getSaveButton()
    {
        if (saveButton == null)
        {
            saveButton = new JButton();
            saveButton.setText(properties.getProperty("EnterDescriptionDialog.Save"));
            // The icon file names come from the language properties as well, so both the label and
            // the images depend on keys present in that file.
            saveButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report"))));
            saveButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report_r"))));
            saveButton.setPreferredSize(new Dimension(100, 25));
            saveButton.setMaximumSize(new Dimension(100,24));
            saveButton.setMinimumSize(new Dimension(100,24));
            // The command string is what actionPerformed switches on; changing it here without
            // changing the case label leaves the button doing nothing.
            saveButton.setActionCommand("save");
            saveButton.addActionListener(this);
        }

        return saveButton;
    }

    private JButton getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = new JButton();
            closeButton.setText(properties.getProperty("EnterDescriptionDialog.Close"));
            closeButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_off"))));
            closeButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_off_r"))));
            closeButton.setPreferredSize(new Dimension(100, 25));
            closeButton.setMaximumSize(new Dimension(100,24));
            closeButton.setMinimumSize(new Dimension(100,24));
            closeButton.setActionCommand("close");
            closeButton.addActionListener(this);
        }

        return closeButton;
    }

    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        // Only the two commands set on the buttons reach this switch; any other command matches no
        // case and is ignored.
        switch(ae.getActionCommand())
        {
        	case "save":
        	{
		        // Both components exist here because the constructor built the tree through
		        // initialize() before the dialog could be shown.
		        String tmpShortDesc = shortDescField.getText();
		        String tmpDescription = descriptionArea.getText();

        		// An empty short name skips the write but still closes the dialog, so the sensor
        		// keeps its old names; an empty description alone is written as given.
        		if ((target != null) && (!tmpShortDesc.equals("")))
                {
                	target.setNames(tmpShortDesc, tmpDescription);
                }
        		// Hiding and disposing releases the modal block in whoever showed the dialog.
        		setVisible(false);
		        dispose();
		        
		        break; // save name and description
        	}
        	case "close":
        	{
		        // Close discards any edits, since the text in the components is never read on this
		        // path.
		        setVisible(false);
		        dispose();
		        
		        break; // CLOSE was pressed
        	}
        }
    }


    /**
     * The main grid sets no weights, so extra space when the dialog is enlarged is not handed to
     * any row; fill only stretches a component across its own cell.
     */
    private GridBagConstraints getHeaderConstraints()
    {
        GridBagConstraints headerConstraints = new GridBagConstraints();
        headerConstraints.gridx = 0;
        headerConstraints.fill = GridBagConstraints.HORIZONTAL;
        headerConstraints.gridy = 0;

        return headerConstraints;
    }

    /**
     * BOTH lets the details panel match the cell's width and height set by the widest and tallest
     * rows.
     */
    private GridBagConstraints getDetailsConstraints()
    {
        GridBagConstraints detailsPanelConstraints = new GridBagConstraints();
        detailsPanelConstraints.gridx = 0;
        detailsPanelConstraints.fill = GridBagConstraints.BOTH;
        detailsPanelConstraints.gridy = 1;

        return detailsPanelConstraints;
    }

    private GridBagConstraints getButtonConstraints()
    {
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 0;
        buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanelConstraints.gridy = 2;

        return buttonPanelConstraints;
    }

    /**
     * All three section constraints share column 0 and differ only in gridy, giving the
     * top-to-bottom order of device type, short name, description.
     */
    private GridBagConstraints getDeviceTypeConstraints()
    {
        GridBagConstraints deviceTypePanelConstraints = new GridBagConstraints();
        deviceTypePanelConstraints.gridx = 0;
        deviceTypePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        deviceTypePanelConstraints.weightx = 1.0f;
        deviceTypePanelConstraints.gridy = 0;

        return deviceTypePanelConstraints;
    }

    private GridBagConstraints getShortDescConstraints()
    {
        GridBagConstraints shortDescConstraints = new GridBagConstraints();
        shortDescConstraints.gridx = 0;
        shortDescConstraints.fill = GridBagConstraints.HORIZONTAL;
        shortDescConstraints.weightx = 1.0f;
        shortDescConstraints.gridy = 1;

        return shortDescConstraints;
    }

    private GridBagConstraints getDescriptionConstraints()
    {
        GridBagConstraints descriptionConstraints = new GridBagConstraints();
        descriptionConstraints.gridx = 0;
        descriptionConstraints.fill = GridBagConstraints.HORIZONTAL;
        descriptionConstraints.weightx = 1.0f;
        descriptionConstraints.gridy = 2;

        return descriptionConstraints;
    }

    private GridBagConstraints getDeviceTypeFieldConstraints()
    {
        GridBagConstraints deviceTypeFieldConstraints = new GridBagConstraints();
        deviceTypeFieldConstraints.gridx = 0;
        deviceTypeFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        deviceTypeFieldConstraints.weightx = 1.0f;
        deviceTypeFieldConstraints.gridy = 0;

        return deviceTypeFieldConstraints;
    }

    private GridBagConstraints getShortDescFieldConstraints()
    {
        GridBagConstraints shortDescFieldConstraints = new GridBagConstraints();
        shortDescFieldConstraints.gridx = 0;
        shortDescFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        shortDescFieldConstraints.weightx = 1.0f;
        shortDescFieldConstraints.gridy = 0;

        return shortDescFieldConstraints;
    }

    private GridBagConstraints getDescriptionAreaConstraints()
    {
        GridBagConstraints descriptionAreaConstraints = new GridBagConstraints();
        descriptionAreaConstraints.gridx = 0;
        descriptionAreaConstraints.fill = GridBagConstraints.HORIZONTAL;
        descriptionAreaConstraints.weightx = 1.0f;
        descriptionAreaConstraints.gridy = 0;

        return descriptionAreaConstraints;
    }

    /**
     * gridx is left at RELATIVE, so buttons go left to right in add order; weightx 1 gives this
     * cell all spare width and EAST pushes the save button to its right edge, keeping both buttons
     * at the right.
     */
    private GridBagConstraints getSaveButtonConstraints()
    {
        GridBagConstraints saveButtonConstraints = new GridBagConstraints();
        saveButtonConstraints.insets = new Insets(5, 5, 5, 5);
        saveButtonConstraints.weightx = 1.0f;
        saveButtonConstraints.weighty = 0.0f;
        saveButtonConstraints.anchor = GridBagConstraints.EAST;

        return saveButtonConstraints;
    }

    /**
     * Left inset 0 means the gap between the two buttons is just the save button's 5-pixel right
     * inset.
     */
    private GridBagConstraints getCloseButtonConstraints()
    {
        GridBagConstraints closeButtonConstraints = new GridBagConstraints();
        closeButtonConstraints.insets = new Insets(5, 0, 5, 5);

        return closeButtonConstraints;
    }
}
