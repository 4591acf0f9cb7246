/*
 * Holds a table of telegram entries and a type-dependent input row used to build, edit, load, save
 * and send that list. The table sits in the content pane's CENTER and the input row in its SOUTH.
 * Choosing a type in typeCombo rebuilds the input row and swaps the payload field's document.
 * "add" reads the fields, pads the hex text, picks a name no other entry uses, builds a Telegram
 * and appends it to the model. Play starts a ScanThread or stops the running one, and
 * setSending(false) clears it so the next press starts a new one. The table and model are static,
 * so the static helpers act on the most recently constructed dialog.
 */
package com.lanveza.message;

import com.lanveza.gui.AirScan;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.BoundedIntegerDocument;
import com.lanveza.tools.HexInputDocument;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for sending messages.
 * This Dialog provides the whole functionality to send messages. 
 * A Table allows to view and edit a list of messages. From this list the 
 * messages will be sent.
 */
public final class MessageSendDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8289766069309744824L;
	/**
	 * Loaded once for the class; every label, tooltip, icon file name and default message name is
	 * looked up here by key.
	 */
	private static Properties properties = AppSettings.getLanguageProperties();
	private final JPanel contentPanel = new JPanel();
	/**
	 * Static so the static helpers can refresh it; constructing a second dialog replaces it.
	 */
	private static JTable table;
	/**
	 * Replaced on every construction. getMessages exposes its telegrams vector, which the table
	 * displays.
	 */
	private static TelegramTableModel model = null;
	
	private JTextField payloadField;
	private JTextField statusField;
	private JTextField destinationField;
	private JTextField nameField;
	private JTextField securityField;

	
	private JComboBox<String> typeCombo;
	private JComboBox<String> idCombo;
	private JComboBox<String> gotoCombo;
	private JComboBox<Integer> subtelCombo;
	
	/**
	 * Null while idle. The "send" branch checks it to choose between starting and stopping, and
	 * setSending(false) resets it.
	 */
	private ScanThread sender = null;
	
	/**
	 * Captured before the Play button is ever recoloured, so setSending(false) can undo the green
	 * highlight.
	 */
	private Color defaultButtonBackground;
	
	private ListSelectionModel selectionModel;
	
	private JLabel typeLabel;
	private JLabel idLabel;
	private JLabel payloadLabel;
	private JLabel statusLabel;
	private JLabel destinationLabel;
	private JLabel securityLabel;
	private JLabel subtelLabel;
	private JLabel nameLabel;
	private JLabel delayLabel;
	private JLabel gotoLabel;
	private JLabel gotoNotAvailableLabel;
	
	private JButton addButton;
	private JButton playButton;
	private JButton saveButton;
	private JButton loadButton;
	
	/**
	 * Create the dialog.
	 */
	public MessageSendDialog() {
		setTitle(properties.getProperty("MessageSendDialog.Title"));
		setIconImage(SensorIcons.getOemSoftwareIcon());
		// The model must exist before the JTable is built on it further down.
		model = new TelegramTableModel();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				// Runs before DISPOSE_ON_CLOSE disposes the window, so AirScan learns the dialog
				// is closing.
				AirScan.closeSend();
			}
		});
		setBounds(100, 100, 1301, 697);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// One column whose only cell is the bordered table panel; the input row goes directly into
		// the content pane instead.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		typeLabel = new JLabel(properties.getProperty("MessageSendDialog.lblType"));
		subtelLabel = new JLabel(properties.getProperty("MessageSendDialog.lblSubtel"));
		securityLabel = new JLabel(properties.getProperty("MessageSendDialog.lblSecurity"));
		nameLabel = new JLabel(properties.getProperty("MessageSendDialog.lblName"));
		idLabel = new JLabel(properties.getProperty("MessageSendDialog.lblID"));
		statusLabel = new JLabel(properties.getProperty("MessageSendDialog.lblStatus"));
		destinationLabel = new JLabel(properties.getProperty("MessageSendDialog.lblDestination"));
		payloadLabel = new JLabel(properties.getProperty("MessageSendDialog.lblPayload"));
		gotoLabel = new JLabel(properties.getProperty("MessageSendDialog.lblGoto"));
		gotoNotAvailableLabel = new JLabel(properties.getProperty("MessageSendDialog.lblGotoNA"));
		delayLabel = new JLabel(properties.getProperty("MessageSendDialog.lblDelay"));
		
		typeCombo = new JComboBox<>();
		// These strings must match the case labels in actionPerformed and createPanel exactly.
		// "Delay" and "Goto" are sequence steps rather than radio types.
		typeCombo.addItem("RPS");
		typeCombo.addItem("1BS");
		typeCombo.addItem("4BS");
		typeCombo.addItem("MSC");
		typeCombo.addItem("VLD");
		typeCombo.addItem("UTE");
		typeCombo.addItem("RmtMgmt");
		typeCombo.addItem("Delay");
		typeCombo.addItem("Goto");
		typeCombo.setActionCommand("rorg");
		typeCombo.addActionListener(this);
		
		idCombo = new JComboBox<>();
		// The base ID comes first, then the 128 IDs startId through startId+127. The "0x" prefix
		// is stripped again by substring(2) when a message is added.
		idCombo.addItem("0x" + AirScan.getBaseIdHex());
		for (int i = 0; i < 128; i++) {
			long startId = AirScan.getStartId();
			long value = startId + i;
			idCombo.addItem("0x" + Tools.toHexString(value, false));
		}
		
		subtelCombo = new JComboBox<>();
		subtelCombo.addItem(1);
		subtelCombo.addItem(2);
		subtelCombo.addItem(3);
		// Index 2 preselects subtelegram count 3; "add" converts it back with 1 + index.
		subtelCombo.setSelectedIndex(2);
		
		payloadField = new JTextField();
		statusField = new JTextField();
		destinationField = new JTextField("");
		nameField = new JTextField();
		securityField = new JTextField();
		
		payloadField.setColumns(24);
		// These are the same document arguments the RPS/1BS case sets later, which matches the
		// initial RPS panel.
		payloadField.setDocument(new HexInputDocument(2, true));
		statusField.setDocument(new HexInputDocument(2, true));
		statusField.setColumns(2);
		// Text is set only after setDocument, because installing a new document discards any
		// earlier content. The same applies to the destination and security defaults.
		statusField.setText("00");
		destinationField.setColumns(8);
		destinationField.setDocument(new HexInputDocument(8, true));
		// This default is also the fallback "add" uses when the destination field is left empty.
		destinationField.setText("FFFFFFFF");
		securityField.setColumns(2);
		securityField.setDocument(new HexInputDocument(2, true));
        securityField.setText("00");
		nameField.setColumns(15);
		nameField.setText(properties.getProperty("MessageSendDialog.Message"));
		
		addButton = new JButton();
		addButton.setToolTipText(properties.getProperty("MessageSendDialog.btnAdd.Tooltip"));
		addButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_add1"))));
		addButton.setActionCommand("add");
		addButton.addActionListener(this);
		
		playButton = new JButton();
		playButton.setToolTipText(properties.getProperty("MessageSendDialog.btnPlay.Tooltip"));
		playButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_play"))));
		playButton.setActionCommand("send");
		playButton.addActionListener(this);
		defaultButtonBackground = playButton.getBackground();
		
		loadButton = new JButton();
		loadButton.setToolTipText(properties.getProperty("MessageSendDialog.btnLoad.Tooltip"));
		loadButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_load1"))));
		loadButton.setActionCommand("load");
		loadButton.addActionListener(this);
		
		saveButton = new JButton();
		saveButton.setToolTipText(properties.getProperty("MessageSendDialog.btnSave.Tooltip"));
		saveButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_save"))));
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		
		
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(null, properties.getProperty("MessageSendDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(panel);
			panel.setLayout(new GridLayout(0, 1, 0, 0));
			{
				// The JTable reads its rows and columns from the shared model; the static helpers
				// repaint it with updateUI after each change.
				table = new JTable(model);
				
				table.setRowSelectionAllowed(true);
				table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				selectionModel = table.getSelectionModel();

				// Widths are assigned by column index 0–7, so the model must expose at least eight
				// columns, or the column lookup fails.
				table.getColumn(table.getColumnName(0)).setPreferredWidth(20);
				table.getColumn(table.getColumnName(1)).setPreferredWidth(5);
				table.getColumn(table.getColumnName(2)).setPreferredWidth(30);
				table.getColumn(table.getColumnName(3)).setPreferredWidth(30);
				table.getColumn(table.getColumnName(4)).setPreferredWidth(60);
				table.getColumn(table.getColumnName(5)).setPreferredWidth(5);
				table.getColumn(table.getColumnName(6)).setPreferredWidth(5);
				table.getColumn(table.getColumnName(7)).setPreferredWidth(300);
				
				JScrollPane scrollPane = new JScrollPane(table);
				panel.add(scrollPane);
				
				// The popup is offered only on release, only when a row is selected, and only for
				// a popup trigger. Both items route back to actionPerformed through their "delete"
				// and "deleteall" commands.
				table.addMouseListener(new MouseAdapter() {
					@Override
					public final void mouseReleased(MouseEvent e) {
						int row = table.getSelectedRow();
						if (row < 0)
							return;
						if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
							JPopupMenu popup = new JPopupMenu();
							
							JMenuItem itemDelete = new JMenuItem(properties.getProperty("MessageSendDialog.MenuDelete"));
							itemDelete.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_off_r"))));
							itemDelete.setActionCommand("delete");
							itemDelete.addActionListener(MessageSendDialog.this);
							
							JMenuItem itemClear = new JMenuItem(properties.getProperty("MessageSendDialog.MenuDeleteAll"));
							itemClear.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_Clear_r"))));
							itemClear.setActionCommand("deleteall");
							itemClear.addActionListener(MessageSendDialog.this);
							
							popup.add(itemDelete);
							popup.add(itemClear);
							popup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				});
				
			}
		}
		// The initial row is built for RPS, the first typeCombo item. As the second child of the
		// content pane it has index 1, which the "rorg" branch relies on to remove it.
		getContentPane().add(createPanel("RPS"), BorderLayout.SOUTH);
		setVisible(true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		switch (event.getActionCommand()) {
		case "rorg":
			// Replacing the document also clears any payload already typed. "Goto" has no case
			// here because its panel does not show the payload field.
			switch ((String) typeCombo.getSelectedItem()) {
			case "RPS":
			case "1BS":
				payloadField.setColumns(24);
				payloadField.setDocument(new HexInputDocument(2, true));
				break;
			case "4BS":
				payloadField.setColumns(24);
				payloadField.setDocument(new HexInputDocument(8, true));
				break;
			case "MSC":
			case "UTE":
			case "VLD":
				payloadField.setColumns(24);
				payloadField.setDocument(new HexInputDocument(28, true));
				break;
			case "RmtMgmt":
				payloadField.setColumns(48);
				payloadField.setDocument(new HexInputDocument(510, true));
				break;
			case "Delay":
				payloadField.setColumns(16);
				payloadField.setDocument(new BoundedIntegerDocument(6, 9999999));
				break;
			}
			// Index 0 is contentPanel and index 1 is the old input row. The shared fields and
			// buttons move into the new panel, so their values survive the switch, and validate
			// lays the dialog out again.
			getContentPane().remove(1);
			getContentPane().add(createPanel((String) typeCombo.getSelectedItem()), BorderLayout.SOUTH);
			getContentPane().validate();
			break;
		case "add":
			String type = (String) typeCombo.getSelectedItem();
			String deviceID = (String) idCombo.getSelectedItem();
			String payload = payloadField.getText();
			String status = statusField.getText();
			String destination = destinationField.getText();
			String security = securityField.getText();
			String message = nameField.getText();
			// Drops the "0x" display prefix so hexToBytes receives bare hex digits.
			deviceID = deviceID.substring(2);			
			int subTel = 1 + subtelCombo.getSelectedIndex();
			
			// Left-pads to a full byte so index [0] below exists. For example "5" becomes "05" and
			// an empty field becomes "00".
			while (status.length() < 2)
				status = "0" + status;
			// Pads a short destination to eight hex digits, for example "1234" becomes "00001234".
			// An empty field falls back to FFFFFFFF.
			if (!destination.equals("")) {
				while (destination.length() < 8)
					destination = "0" + destination;
			} else {
				destination = "FFFFFFFF";
			}
			while (security.length() < 2)
				security = "0" + security;
			
			// find a message name that is not used in the table yet
			boolean notEnd = true;
			int number = 1;
			// With an empty name, candidates are "<default>_1", "<default>_2" and so on until one
			// is free. A typed name that is taken gets a bare counter instead: "Lamp" becomes
			// "Lamp1", then "Lamp2" if that also exists.
			if (message.equals("")) {
				while (notEnd) {
					message = properties.getProperty("MessageSendDialog.Message") + "_" + number;
					if (!model.containsName(message)) {
						notEnd = false;
					} else {
						number++;
					}
				}
			} else {
				while (notEnd) {
					if (model.containsName(message)) {
						message = nameField.getText() + (number++);
					} else {
						notEnd = false;
					}
				}
			}
			switch (type) {
			case "RPS":
			case "1BS":
				// Pads to one byte, for example "A" becomes "0A".
				while (payload.length() < 2)
					payload = "0" + payload;
				addMessage(new Telegram(type, Tools.hexToBytes(deviceID), Tools.hexToBytes(destination), Tools.hexToBytes(payload), Tools.hexToBytes(status)[0],
						subTel, Tools.hexToBytes(security)[0], message));
				break;
			case "4BS":
				// Pads to four bytes, for example "1F" becomes "0000001F".
				while (payload.length() < 8)
					payload = "0" + payload;
				addMessage(new Telegram(type, Tools.hexToBytes(deviceID), Tools.hexToBytes(destination), Tools.hexToBytes(payload), Tools.hexToBytes(status)[0],
						subTel, Tools.hexToBytes(security)[0], message));
				break;
			case "MSC":
			case "UTE":
			case "VLD":
				// Evens out odd-length hex so every byte gets two digits, for example "ABC"
				// becomes "0ABC"; an empty payload stays empty.
				if (payload.length() % 2 == 1)
					payload = "0" + payload;
				addMessage(new Telegram(type, Tools.hexToBytes(deviceID), Tools.hexToBytes(destination), Tools.hexToBytes(payload), Tools.hexToBytes(status)[0],
						subTel, Tools.hexToBytes(security)[0], message));
				break;
			case "RmtMgmt":
				if (payload.length() % 2 == 1)
					payload = "0" + payload;
				// This constructor takes no status, security or subtelegram count, which is why
				// the RmtMgmt panel hides those fields.
				addMessage(new Telegram(Tools.hexToBytes(deviceID), Tools.hexToBytes(destination), Tools.hexToBytes(payload), message));
				break;
			case "Delay":
				// An empty delay field defaults to 5000. The BoundedIntegerDocument limits what
				// can be typed before parseInt reads it.
				if (payload.length() == 0)
					payload = "5000";
				addMessage(new Telegram(message, Integer.parseInt(payload)));
				break;
			case "Goto":
				// gotoCombo is null when the Goto panel was built from an empty list, and then
				// nothing is added. Its entries reflect the names present when the panel was
				// built, so later additions appear only after Goto is chosen again.
				if (gotoCombo != null)
					addMessage(new Telegram(message, (String) gotoCombo.getSelectedItem()));
				break;
			}
			break;
		case "deleteall":
			// Goes through setMessages so the table is repainted and scrolled after the model
			// changes.
			setMessages(null);
			break;
		case "delete":
			// Selected rows are removed directly from the model's vector. Sorting ascending makes
			// the j offset valid: a selection of {4,1,2} becomes {1,2,4}, and the removals hit
			// indices 1, then 2-1=1, then 4-2=2, which are the original rows.
			int[] rows = table.getSelectedRows();
			// The local variable shadows the static field with the same name; both refer to the
			// same model.
			TelegramTableModel model = MessageSendDialog.model;
			Arrays.sort(rows);
			// indices shift down by one for every row already removed
			for (int j = 0; j < rows.length; j++) {
				model.telegrams.remove(rows[j] - j);
			}
			// The vector was changed behind the model's back, so the table has to be refreshed
			// explicitly.
			table.updateUI();
			table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
			break;
		case "send":
			// The Play button toggles sending. stopScan returns sender to null through
			// setSending(false).
			if (this.sender == null) {
				// The new ScanThread receives this dialog.
				this.sender = new ScanThread(this);
			} else {
				this.sender.stopScan();
			}
			break;
		case "load":
			// Replaces the entire list with whatever SensorFiles returns.
			setMessages(SensorFiles.loadMessages());
			break;
		case "save":
			// Hands over the model's live vector itself.
			SensorFiles.saveMessages(MessageSendDialog.model.telegrams);
			break;
		}
	}
	
	/**
	 * adds a message to the TelegramTableModel
	 * @param message message to be added
	 */
	private static void addMessage(Telegram message) {
		// Static so it works on the shared table; after appending, it repaints and scrolls so the
		// new last row is visible.
		model.addTelegram(message);
		table.updateUI();
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}
	
	/**
	 * Sets the list of messages in the TelegramTableModel.
	 * @param messages messages to be set
	 */
	private static void setMessages(Vector<Telegram> messages) {
		// The whole vector is handed to the model, then the table is repainted and scrolled to its
		// last row.
		model.setTelegrams(messages);
		table.updateUI();
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}
	
	/**
	 * Change the state of the dialog.
	 * Set the dialog to sending mode or idle mode
	 * @param state true for sending mode 
	 */
	public final void setSending(boolean state) {
		// While sending, Add is disabled so the list cannot grow mid-run, and Play is tinted green
		// as a running indicator.
		if (state) {
			addButton.setEnabled(false);
			playButton.setBackground(Color.GREEN);
		} else {
			addButton.setEnabled(true);
			playButton.setBackground(defaultButtonBackground);
			// Clearing sender makes the next Play press create a fresh ScanThread instead of
			// calling stopScan again.
			this.sender = null;
		}
	}
	
	/**
	 * Get the list of messages. The getter returns a reference to the Telegram vector inside the table model.
	 * @return vector with all messages
	 */
	public static Vector<Telegram> getMessages() {
		// Since this is the live vector, changes made through it show up in the table after the
		// next refresh.
		return model.telegrams;
	}
	
	/**
	 * Set a single row to be marked.
	 * Change the selected row for the Telegram table.
	 * All existing selections will be deleted.
	 * @param row row index
	 */
	public final void selectRow(int row) {
		// Uses an interval of one row, which replaces any existing multi-row selection.
		selectionModel.setSelectionInterval(row, row);
	}
	
	/**
	 * Creates the panel with the input fields corresponding to the given rorg type.
	 * @param name RORG type or special mode.
	 * @return Panel with all fields and buttons 
	 */
	private JPanel createPanel(String name) {
		// Called once at construction and again on every type change. Each call places the same
		// shared components into a new right-aligned row.
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Each layout keeps typeLabel and typeCombo so the user can switch type again, and each
		// ends with the add, play, load and save buttons.
		switch (name) {
		case "RPS":
		case "1BS":
		case "4BS":
		case "MSC":
		case "VLD":
		case "UTE":
			panel.add(typeLabel);
			panel.add(typeCombo);
			panel.add(idLabel);
			panel.add(idCombo);
			panel.add(payloadLabel);
			panel.add(payloadField);
			panel.add(statusLabel);
			panel.add(statusField);
			panel.add(destinationLabel);
			panel.add(destinationField);
			panel.add(securityLabel);
			panel.add(securityField);
			panel.add(subtelLabel);
			panel.add(subtelCombo);
			panel.add(nameLabel);
			panel.add(nameField);
			panel.add(addButton);
			panel.add(playButton);
			panel.add(loadButton);
			panel.add(saveButton);
			break;
		// Status, security and subtelegram fields are omitted because the RmtMgmt Telegram
		// constructor does not use them.
		case "RmtMgmt":
			panel.add(typeLabel);
			panel.add(typeCombo);
			panel.add(idLabel);
			panel.add(idCombo);
			panel.add(payloadLabel);
			panel.add(payloadField);
			panel.add(destinationLabel);
			panel.add(destinationField);
			panel.add(nameLabel);
			panel.add(nameField);
			panel.add(addButton);
			panel.add(playButton);
			panel.add(loadButton);
			panel.add(saveButton);
			break;
		// The payload field is reused under the delay label; the "rorg" branch has already given
		// it an integer-only document.
		case "Delay":
			panel.add(typeLabel);
			panel.add(typeCombo);
			panel.add(delayLabel);
			panel.add(payloadField);
			panel.add(nameLabel);
			panel.add(nameField);
			panel.add(addButton);
			panel.add(playButton);
			panel.add(loadButton);
			panel.add(saveButton);
			break;
		case "Goto":
			panel.add(typeLabel);
			panel.add(typeCombo);
			// gotoCombo is rebuilt from the current message names on every call. An empty list
			// sets it to null and shows the not-available label instead.
			Vector<Telegram> messages = getMessages();
			if (messages.size() != 0) {
				panel.add(gotoLabel);
				gotoCombo = new JComboBox<>();
				for (int i = 0; i < messages.size(); i++) {
					Telegram t = messages.get(i);
					gotoCombo.addItem(t.name);
				}
				panel.add(gotoCombo);
			} else {
				gotoCombo = null;
				panel.add(gotoNotAvailableLabel);
			}
			panel.add(nameLabel);
			panel.add(nameField);
			panel.add(addButton);
			panel.add(playButton);
			panel.add(loadButton);
			panel.add(saveButton);
			break;
		}
		return panel;
	}
	
}
