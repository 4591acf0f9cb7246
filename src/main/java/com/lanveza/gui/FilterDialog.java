/*
 * Builds a fixed-layout dialog where the user composes a filter entry from a profile choice, an
 * optional sensor ID and an RSSI comparison, and manages the filter list held by DeviceRegistry.
 * Every button and the ID combo route through actionPerformed by action command. Each change to
 * the registry is followed by building a new FilterTableModel, which reads the registry's filters,
 * and setting it on the shared table, because that model ignores listeners and cannot signal
 * updates. Two PlainDocument subclasses run the same parse routines used when adding, so typed
 * text that would fail later is refused as it is entered.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Telegram;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;
import com.lanveza.tools.WizardHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The Class FilterDialog is the dialog used by the filter control window
 */
public final class FilterDialog extends JDialog implements ActionListener
{

	private static final long		serialVersionUID	= 1L;

    /**
     * Loaded once for the class; every title, tooltip and icon filename comes from here, and the
     * add handler compares the profile combo's text against these same values.
     */
    private static Properties properties = AppSettings.getLanguageProperties();

	private final JPanel			contentPanel		= new JPanel();

	private JTextField				rssiField;

	private JComboBox<String>		profileCombo;

	private JComboBox<String>		idCombo;

	private JTextField				idField;

	private JComboBox<String>		rssiOperatorCombo;

	/**
	 * Static, so the table and model are shared by every instance; each constructor overwrites the
	 * model, and the handlers replace it wholesale instead of firing change events.
	 */
	private static JTable			filterTable;

	private static FilterTableModel	model				= null;

	/**
	 * Construct the dialog by creating all components and set required properties
	 * 
	 */
	public FilterDialog()
	{

		setTitle(properties.getProperty("FilterDialog.Title"));
		setResizable(false);
		// Built before the table is created further down, so the table opens showing the filters
		// already in the registry.
		model = new FilterTableModel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing from the window frame goes through AirScan.closeFilter, the same path the OK
		// button takes.
		addWindowListener(new WindowAdapter()
		{

			@Override
			public final void windowClosing(WindowEvent e)
			{
				AirScan.closeFilter();
			}
		});

		setBounds(100, 100, 732, 566);
		setIconImage(SensorIcons.getOemSoftwareIcon());
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With no layout manager, every child below is placed by its setBounds coordinates, so
		// resizing any component means adjusting its neighbours' bounds by hand.
		contentPanel.setLayout(null);

		WizardHeader wizardHeader;
		(wizardHeader = new WizardHeader()).setBounds(0, 0, 716, 54);
		wizardHeader.setDescriptionText(properties.getProperty("FilterDialog.Header.Title1"));
		wizardHeader.setHeaderText(properties.getProperty("FilterDialog.Header.Title2"));

		// A missing filter icon is only printed, and the dialog is still built without it.
		try {
			wizardHeader.setIcon(SensorIcons.getFilterIcon());
		} catch (Exception e) {
			e.printStackTrace();
		}

		contentPanel.add(wizardHeader);

		{
			JPanel panel;
			(panel = new JPanel()).setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
			        (properties.getProperty("FilterTableModel.MessageORG")), TitledBorder.LEADING,
			        TitledBorder.TOP, null, null));
			panel.setLayout(null);
			panel.setBounds(10, 65, 130, 71);
			contentPanel.add(panel);
			// Index 0 is the "all" entry and the default; the add handler identifies the selection
			// by its label text rather than by index.
			String[] profile = new String[7];
			profile[0] = properties.getProperty("Profile.ALL");
			profile[1] = properties.getProperty("Profile.RPS");
			profile[2] = properties.getProperty("Profile.1BS");
			profile[3] = properties.getProperty("Profile.4BS");
			profile[4] = properties.getProperty("Profile.MSC");
			profile[5] = properties.getProperty("Profile.VLD");
			profile[6] = properties.getProperty("Profile.SIG");
			profileCombo = new JComboBox<String>(profile);
			((JLabel) profileCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			profileCombo.setBounds(7, 18, 116, 40);
			profileCombo.setSelectedIndex(0);
			panel.add(profileCombo);
		}
		{
			JPanel panel;
			(panel = new JPanel()).setBorder(new TitledBorder(null, (properties.getProperty("FilterTableModel.EnOceanID")),
			        TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panel.setBounds(150, 65, 370, 71);
			panel.setLayout(null);
			contentPanel.add(panel);
			idField = new JTextField();
			// Each insertion is checked by parseEnOceanId before it reaches the field.
			idField.setDocument(new EnOceanIdDocument(idField));
			idField.setBounds(168, 18, 195, 40);
			idField.setFont(new Font("Tahoma", Font.PLAIN, 17));
			idField.setHorizontalAlignment(SwingConstants.CENTER);
			// Stays disabled until the ID combo selects index 1, the manual-entry item.
			idField.setEnabled(false);

			// Index 0 means no ID filter, index 1 enables manual entry in idField, and later
			// entries are device IDs whose text form depends on AirScan.isHexDisplay().
			idCombo = new JComboBox<String>(AirScan.getDeviceList());
			((JLabel) idCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			idCombo.setBounds(7, 18, 156, 40);
			idCombo.setActionCommand("id");
			idCombo.addActionListener(this);
			idCombo.setSelectedIndex(0);
			panel.add(idCombo);
			panel.add(idField);
		}
		{
			JPanel panel;
			(panel = new JPanel()).setBorder(new TitledBorder(null, (properties.getProperty("FilterTableModel.RSSI")), TitledBorder.LEADING,
			        TitledBorder.TOP, null, null));
			panel.setBounds(530, 65, 176, 71);
			contentPanel.add(panel);
			// Index 0 reuses the "all" label; no operator case in the add handler matches it, so
			// it yields operator 0.
			String[] rssiOperator = new String[4];
			rssiOperator[0] = properties.getProperty("Profile.ALL");
			rssiOperator[1] = ">";
			rssiOperator[2] = "<";
			rssiOperator[3] = "=";
			panel.setLayout(null);
			rssiOperatorCombo = new JComboBox<String>(rssiOperator);
			((JLabel) rssiOperatorCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			rssiOperatorCombo.setBounds(6, 18, 56, 40);
			rssiOperatorCombo.setSelectedIndex(0);

			panel.add(rssiOperatorCombo);
			rssiField = new JTextField();
			rssiField.setBounds(64, 18, 105, 40);
			// Insertions are checked by parseRssi, limiting the field to -100 through 100 or
			// empty.
			rssiField.setDocument(new RssiDocument(rssiField));
			panel.add(rssiField);
			rssiField.setColumns(10);
		}
		{
			JPanel panel_1;
			(panel_1 = new JPanel()).setBorder(new TitledBorder(null, (properties.getProperty("FilterDialog.Filter")), TitledBorder.LEADING,
			        TitledBorder.TOP, null, null));
			panel_1.setBounds(10, 245, 696, 217);
			contentPanel.add(panel_1);
			panel_1.setLayout(new GridLayout(1, 0, 0, 0));
			filterTable = new JTable(model);

			panel_1.add(new JScrollPane(filterTable));
		}

		{
			JButton btnAdd;
			(btnAdd = new JButton(properties.getProperty("FilterDialog.btnAdd.Title"))).setToolTipText(properties.getProperty("FilterDialog.btnAdd.Tooltip"));
			btnAdd.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_add"))));
			btnAdd.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_add_r"))));
			btnAdd.setBounds(530, 150, 176, 40);
			btnAdd.setActionCommand("add");
			btnAdd.addActionListener(this);

			contentPanel.add(btnAdd);
		}
		JButton delete;
		{
			(delete = new JButton(properties.getProperty("FilterDialog.btnDel.Title")))
			        .setToolTipText(properties.getProperty("FilterDialog.btnDel.Tooltip"));
			delete.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Delete"))));
			delete.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Delete_r"))));
			delete.setBounds(530, 200, 86, 30);
			delete.setActionCommand("delete");
			delete.addActionListener(this);
		}
		{
			JButton deleteall;
			(deleteall = new JButton(properties.getProperty("FilterDialog.btnDelAll.Title")))
			        .setToolTipText(properties.getProperty("FilterDialog.btnDelAll.Tooltip"));
			deleteall.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Clear"))));
			deleteall.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Clear_r"))));
			deleteall.setBounds(620, 200, 86, 30);
			deleteall.setActionCommand("delall");
			deleteall.addActionListener(this);

			contentPanel.add(deleteall);
		}
		contentPanel.add(delete);

		{
			JButton okButton;
			(okButton = new JButton(properties.getProperty("FilterDialog.btnOk.Title"))).setToolTipText(properties.getProperty("FilterDialog.btnOk.Tooltip"));

			okButton.setBounds(617, 484, 89, 33);
			contentPanel.add(okButton);
			okButton.setActionCommand("ok");
			okButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_on"))));
			okButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_on_r"))));
			okButton.addActionListener(this);
			// Pressing Enter anywhere in the dialog triggers OK and closes the filter window.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton load;
			(load = new JButton(properties.getProperty("FilterDialog.btnLoad.Title"))).setToolTipText(properties.getProperty("FilterDialog.btnLoad.Tooltip"));
			load.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_load"))));
			load.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_load_r"))));
			load.setBounds(10, 484, 89, 33);
			load.setActionCommand("load");
			load.addActionListener(this);
			contentPanel.add(load);
		}
		{
			JButton save;
			(save = new JButton(properties.getProperty("FilterDialog.btnSave.Title"))).setToolTipText(properties.getProperty("FilterDialog.btnSave.Tooltip"));
			save.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report"))));
			save.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_report_r"))));
			save.setActionCommand("save");
			save.addActionListener(this);
			save.setBounds(106, 484, 89, 33);

			contentPanel.add(save);
		}

	}

	/**
	 * Handle action events
	 * 
	 * @param action
	 *        the received action
	 */
	@Override
	public final void actionPerformed(ActionEvent action)
	{
		int index;
		int threshold;

		// The strings matched here are the action commands set on each component in the
		// constructor.
		switch (action.getActionCommand())
		{

			case "id": // sensor id selection
			{
				// Only the manual-entry item makes the free-text ID field editable; switching away
				// disables it but keeps its text.
				if (idCombo.getSelectedIndex() == 1)
					idField.setEnabled(true);
				else
					idField.setEnabled(false);
				break;
			}

			case "load": // load existing sensor list
			{
				SensorFiles.importSensorList();
				// A new model re-reads the registry so the imported filters appear.
				model = new FilterTableModel();
				filterTable.setModel(model);
				break;
			}
			case "save": // export the sensor list to text file

				SensorFiles.exportSensorList();
				break;

			case "ok": // close the filter dialog
				AirScan.closeFilter();
				break;

			case "add": // add a filter entry to the filter list
			{
				// Maps the selected label to the numeric code stored in the telegram. Labels are
				// compared in branch order, so two profiles with the same translated text resolve
				// to the first branch; an unmatched label leaves 0, the same as "all".
				int rorg = 0;
				String org = (String) profileCombo.getSelectedItem();
				if (org.equals(properties.getProperty("Profile.ALL")))
					rorg = 0;
				else if (org.equals(properties.getProperty("Profile.RPS")))
					rorg = 246;
				else if (org.equals(properties.getProperty("Profile.1BS")))
					rorg = 213;
				else if (org.equals(properties.getProperty("Profile.4BS")))
					rorg = 165;
				else if (org.equals(properties.getProperty("Profile.MSC")))
					rorg = 209;
				else if (org.equals(properties.getProperty("Profile.VLD")))
					rorg = 210;
				else if (org.equals(properties.getProperty("Profile.UTE")))
					rorg = 212;
				else if (org.equals(properties.getProperty("Profile.SIG")))
					rorg = 208;

				// sensor id must be sync to sensorid
				long id = 0;
				// With index 0 the filter keeps id 0 and an empty sensorId, meaning no ID
				// restriction.
				String sensorId = "";
				if (idCombo.getSelectedIndex() > 0)
				{
					if (idCombo.getSelectedIndex() == 1)
					{
						// Manual text goes through parseEnOceanId: "0xff" gives 255, "0x" alone
						// gives 0, and an empty field throws NumberFormatException out of this
						// handler before anything is added to the registry.
						id = parseEnOceanId(idField.getText());
						sensorId = DeviceRegistry.formatId(id);

					}
					else
					{
						if (AirScan.isHexDisplay())
						{
							// With hex display on, entries are formatted IDs that
							// DeviceRegistry parses back.
							sensorId = (String) idCombo.getSelectedItem();
							id = DeviceRegistry.parseId(sensorId);
						}
						else
						{
							// In decimal display the entry is a plain number, so it is parsed
							// directly and then formatted for the telegram's ID text.
							id = Long.parseLong((String) idCombo.getSelectedItem());
							sensorId = DeviceRegistry.formatId(id);
						}

					}
				}

				String op = (String) rssiOperatorCombo.getSelectedItem();
				// Resulting codes: "=" gives 1, ">" gives 2, "<" gives 3, and the "all" entry
				// keeps 0.
				int operator = 0;
				switch (op)
				{
					case ">":
						operator = 2;
						break;
					case "<":
						operator = 3;
						break;
					case "=":
						operator = 1;
						break;
				}

				// An empty field yields 0; a value outside ±100 throws here and aborts the add.
				threshold = parseRssi(rssiField.getText());
				Telegram filter = new Telegram(rorg, 0, id, sensorId, operator, threshold);
				// The registry is updated first, then the table gets a new model that reads the
				// updated list.
				DeviceRegistry.addFilter(filter);

				model = new FilterTableModel();
				filterTable.setModel(model);
				break;
			}

			case "delete": // remove a single filter entry from the filter list
			{
				// JTable returns the selected view rows in ascending order; each is passed to
				// removeFilter in turn, and reindexFilters runs once after all of them.
				int[] selectedRows = filterTable.getSelectedRows();
				if (selectedRows.length > 0)
				{
					index = 0;
					for (int i = 0; i < selectedRows.length; i++)
					{
						if (0 < selectedRows[i])
							index = selectedRows[i];
						else
							index = selectedRows[i];
						DeviceRegistry.removeFilter(index);
					}
					DeviceRegistry.reindexFilters();
				}
				// update table model
				model = new FilterTableModel();
				filterTable.setModel(model);
				break;
			}

			case "delall": // remove all filter entries from the filter list
			{
				// This case has no break and falls into default, which only breaks.
				DeviceRegistry.clearFilters();
				model = new FilterTableModel();
				filterTable.setModel(model);
			}

			default:
				break;
		}
	}

	/**
	 * Parse a string for a valid RSSI value.
	 * <p>
	 * Check if value is within the tolerated range.<br>
	 * -100 <= rssi <= 100, an empty string gives 0
	 * </p>
	 * 
	 * @param str
	 *        the text containing the rssi value
	 * @return the rssi value
	 * @throws NumberFormatException
	 *         invalid threshold
	 */
	private static int parseRssi(String str) throws NumberFormatException
	{
		int rssi = 0;

		// The empty-string test short-circuits, so "" returns 0 without parsing. Otherwise the
		// value must lie in -100..100 inclusive: "-100" returns -100, "101" throws.
		if ((!str.equals("")) && ((rssi = Integer.parseInt(str)) > 100 || (rssi < -100)))
		{
			throw new NumberFormatException();
		}

		return (rssi);
	}

	/**
	 * Document that only accepts input resulting in a valid RSSI value.
	 */
	static final class RssiDocument extends PlainDocument
	{

		private static final long serialVersionUID = -975692186695030670L;
		/**
		 * The field whose current text is combined with each insertion and which is flashed red on
		 * rejection.
		 */
		private JTextField textField;

		public RssiDocument(JTextField textField)
		{
			this.textField = textField;
		}

		@Override
		public final void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
		{

			// A null insertion is ignored and leaves the document unchanged.
			if (str == null)
				return;

			// The candidate is the field's current text with the inserted string appended after
			// it, and it is validated in full rather than just the new characters.
			String lower = str.toLowerCase();
			String text = textField.getText().toLowerCase();
			text = new StringBuilder(text).append(lower).toString();

			try
			{
				parseRssi(text);
			}
			catch (Exception ex)
			{
				// A rejected insertion only highlights the field; the text stays as it was and no
				// exception leaves the document.
				Tools.highlightField(textField, Color.RED, 2);
				return;
			}

			// Reached only when the candidate parses, and the text is then inserted at the
			// caller's offset.
			super.insertString(offset, str, attr);
		}
	}

	/**
	 * Document that only accepts input resulting in a valid EnOcean ID.
	 */
	static final class EnOceanIdDocument extends PlainDocument
	{

		private static final long serialVersionUID = -1904610500193236993L;

		/**
		 * Read on every insertion to build the candidate text, and highlighted when that text is
		 * rejected.
		 */
		private JTextField textField;

		/**
		 * Instantiates a new EnOcean id document.
		 * 
		 * @param textField
		 *        the text field
		 */
		public EnOceanIdDocument(JTextField textField)
		{
			this.textField = textField;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		@Override
		public final void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
		{

			if (str == null)
				return;

			// Lower-casing lets an upper-case "0X" prefix pass the prefix test; the parse itself
			// accepts hex digits in either case.
			String lower = str.toLowerCase();
			String text = textField.getText().toLowerCase();
			text = new StringBuilder(text).append(lower).toString();

			try
			{
				// Only the thrown exception matters; the parsed ID is discarded.
				parseEnOceanId(text);
			}
			catch (Exception e)
			{
				Tools.highlightField(textField, Color.RED, 2);
				return;
			}

			super.insertString(offset, str, attr);
		}
	}

	/**
	 * Parse the EnOcean ID.
	 * 
	 * @param str
	 *        Text representation of the sender id to be parsed.
	 * @return the EnOcean ID (32Bit)
	 * @throws NumberFormatException
	 */
	private static long parseEnOceanId(String str) throws NumberFormatException
	{
		long id = 0;

		// A "0x" prefix selects hex for the remainder; "0x" alone skips parsing and returns 0, so
		// the prefix can be typed before any digits.
		if (str.toLowerCase().startsWith("0x"))
		{
			if (str.length() > 2)
			{
				id = Long.parseLong(str.substring(2), 16); // try hex string

				// Anything above 32 bits is refused: "0xFFFFFFFF" returns 4294967295, while
				// "0x100000000" throws.
				if (id > 0xFFFFFFFFl)
					throw new NumberFormatException();
			}
		}
		else
		{
			// Without the prefix the text must be decimal; letters or an empty string throw
			// NumberFormatException from Long.parseLong.
			id = Long.parseLong(str, 10); // try dec string

			// Same 32-bit ceiling as the hex branch: "4294967296" throws.
			if (id > 0xFFFFFFFFl)
				throw new NumberFormatException();
		}
		return id;
	}
}
