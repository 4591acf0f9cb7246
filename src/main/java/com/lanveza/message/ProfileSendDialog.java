/*
 * Swing dialog that turns a chosen device profile and the user's control settings into telegram
 * bytes and passes them to AirScan.sendCommand with a source ID and an optional destination ID.
 * The constructor lays out every panel with absolute bounds and ends by selecting the first
 * profile, which runs the "profiles" branch of actionPerformed to show one mode panel and rebuild
 * the field editors and output bytes through buildFields and buildByteFields. focusLost keeps raw
 * and scaled values in step, while "send" and "lrn" pack the widgets' state and echo the bytes.
 * selectedProfile, the parallel widget vectors and teachInPending are shared by all these paths.
 */
package com.lanveza.message;

import com.lanveza.gui.AirScan;
import com.lanveza.gui.ImagePanel;
import com.lanveza.radio.ChoiceField;
import com.lanveza.radio.DataField;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.EepProfile;
import com.lanveza.radio.FloatField;
import com.lanveza.radio.IntField;
import com.lanveza.radio.LongField;
import com.lanveza.radio.RangeField;
import com.lanveza.radio.TextField;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.BoundedIntegerDocument;
import com.lanveza.tools.DecimalLimitDocument;
import com.lanveza.tools.IntegerStyledDocument;
import com.lanveza.tools.LongStyledDocument;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;
import com.lanveza.tools.XmlStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The dialog registers itself as the action listener of its buttons and combo boxes and as the
 * focus listener of the value fields, so every user event arrives in actionPerformed or focusLost
 * and is routed by its action command string or by comparing the event source against the field
 * vectors.
 */
public final class ProfileSendDialog extends JDialog implements ActionListener, FocusListener {

	private static final long serialVersionUID = -7044781959952693132L;
	
	/**
	 * Status byte handed to sendCommand by the F6 send branches; the F6-02-01 and F6-02-02 branch
	 * replaces it with its own literals before sending.
	 */
	private byte   defaultStatus = 0x20;
	/**
	 * Passed instead of defaultStatus only in the F6-10 send branch, when the packed handle byte
	 * compares equal to -16.
	 */
	private byte   altStatus = 0x30;
	/**
	 * Static, so it is loaded once for the class; every caption, tooltip, language switch and icon
	 * file name in the dialog is looked up here by key.
	 */
	private static Properties messages = AppSettings.getLanguageProperties();
	/**
	 * Uses a null layout, so every child panel is placed by its setBounds call and overlapping
	 * mode panels are told apart only by visibility.
	 */
	private final JPanel 	      contentPanel = new JPanel();
	/**
	 * rawValueFields, scaledValueFields, dbLabels, rangeLabels and unitLabels hold one entry per
	 * data field of selectedProfile, so index i in any of them matches getFields().get(i).
	 * buildFields replaces all five together, and they are null until the first profile whose name
	 * starts with A5, D2 or D1 is chosen.
	 */
	private Vector<JTextField>  rawValueFields;
	private Vector<JTextField>  scaledValueFields;
	private Vector<JLabel>      dbLabels;
	/**
	 * One label per data field of every kind. It starts as an empty vector because the "profiles"
	 * branch removes the previous labels from the panel before replacing the vector.
	 */
	private Vector<JLabel>      fieldNameLabels     = new Vector<JLabel>();
	private Vector<JLabel>      rangeLabels;
	private Vector<JLabel>	    unitLabels;
	/**
	 * Output byte display: entry i is labelled "DB" plus i and shows payload byte count-1-i, so
	 * DB0 holds the last payload byte. buildByteFields or buildD4Fields replaces the vector, and
	 * the old fields are hidden, not removed.
	 */
	private Vector<JTextField>  byteFields;
	private Vector<JLabel>		byteLabels;
	/**
	 * Holds one box per TextField or ChoiceField, in field order, so its index is not the data
	 * field index; the send branches walk it with a separate counter.
	 */
	private Vector<JComboBox<String>> choiceBoxes   = new Vector<JComboBox<String>>();
	
	private JComboBox<String>   profileBox;
	/**
	 * Stays null until the first "profiles" action. send returns early while it is null, and
	 * focusLost expects it to be set.
	 */
	private EepProfile		    selectedProfile     = null;
	
	private JPanel 	            rockerBody;
	private JLabel              rockerLabelB;
	private JToggleButton       energyBowButton;
	/**
	 * The four rocker toggles and energyBowButton have no listeners; their selected state is read
	 * only when send packs the byte for an F6-02 or F6-04 profile.
	 */
	private JToggleButton       rockerTopLeft;
	private JToggleButton       rockerBottomLeft;
	private JToggleButton       rockerTopRight;
	private JToggleButton       rockerBottomRight;
	/**
	 * pushButton and leakageButton have listeners only so that their caption can switch between
	 * the pressed and released texts.
	 */
	private JToggleButton       pushButton;
	private JToggleButton       leakageButton;
	/**
	 * Each group of three smoke and three wind toggles is made mutually exclusive by hand in
	 * actionPerformed; turning the selected one off again leaves none selected.
	 */
	private JToggleButton       smoke1Button;
	private JToggleButton       smoke2Button;
	private JToggleButton       smoke3Button;
	private JToggleButton       wind1Button;
	private JToggleButton       wind2Button;
	private JToggleButton       wind3Button;
	
	private JPanel              handlePanel;
	private JPanel              handleImagePanel;
	/**
	 * Shows the picture matching handleIndex; rotateHandle swaps the image whenever the index
	 * changes.
	 */
	private ImagePanel          handleImage;
	/**
	 * The handle position is always in 0..7 and selects both the handle image and the byte
	 * handleValue returns.
	 */
	private int			        handleIndex         = 0;
	/**
	 * Static picture; the state that send reads for D5 profiles sits in windowMagnetButton, not
	 * here.
	 */
	private ImagePanel          windowSensorImage;
	
	/**
	 * Null-layout panel inside dataScrollPane. Rows for data field i sit near y = 50 + 70 * i, and
	 * the "profiles" branch enlarges its preferred size so that later rows can be scrolled to.
	 */
	private JPanel              dataContentPanel;
	private JPanel              dataPanel;
	private JPanel              rockerPanel;
	private JPanel              pushButtonPanel;
	private JPanel              windSpeedPanel;
	private JPanel              leakagePanel;
	private JPanel				smokePanel;
	private JPanel              windowSensorPanel;
	private JPanel              windowSensorHolder;
	private JPanel              controlPanel;
	private JScrollPane         dataScrollPane;
	private JToggleButton       windowMagnetButton;
	
	private JComboBox<String>   manufacturerBox;
	private JComboBox<String>   typeBox;
	private JLabel		        manufacturerLabel;
	private JLabel		        typeLabel;
	
	/**
	 * One optional fractional digit and no trailing zero, so 3.0 is shown as "3" and 21.26 as
	 * "21.3"; used for FloatField and RangeField scaled values.
	 */
	private DecimalFormat       decimalFormat       = new DecimalFormat("#.#");
	private JButton             learnButton;
	private JButton	            sendButton;
	private JToggleButton       extendButton;
	private JPanel              outputPanel;
	private JTextField          rorgField;
	private JTextField          statusField;
	private JLabel              rorgLabel;
	private JLabel              statusLabel;
	/**
	 * Set by buildD4Fields after the seven-byte teach-in has taken over the output display and
	 * cleared by buildByteFields; send and the single or triple teach-in rebuild the profile's
	 * byte fields while it is set.
	 */
	private boolean             teachInPending      = false;
	private Color               errorColor	        = Color.RED;
	/**
	 * The display colours come from AirScan.getColor by theme key; only errorColor is fixed.
	 */
	private Color               valueColor	        = AirScan.getColor("mes.send.eep.real.Foreground");
	private Color               rorgColor	        = AirScan.getColor("mes.send.eep.RORG.Foreground");
	private Color               dbColor		 	    = AirScan.getColor("mes.send.eep.DB.Foreground");
	private Color               statusColor	 	    = AirScan.getColor("mes.send.eep.STATUS.Foreground");
	private JTextField          destinationField;
	private JComboBox<String>   sourceBox;
	private JCheckBox           broadcastBox;
	/**
	 * Taken before the field is disabled, so parseDestinationId can restore the normal background
	 * after it has painted the field red.
	 */
	private Color               defaultFieldBackground;
	
	/**
	 * Builds every panel up front with absolute bounds; the mode panels all share the rectangle at
	 * (10, 202) and are switched by visibility. The last call makes the dialog visible, so
	 * constructing it is enough to show it.
	 */
	public ProfileSendDialog() {
		setIconImage(SensorIcons.getOemSoftwareIcon());
	
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setAlwaysOnTop(true);
		// Closing through the window frame goes to the same AirScan.closeEepSend call as the
		// cancel button.
		this.addWindowListener(new WindowAdapter() {
			@Override
	        public final void windowClosing(WindowEvent e) {
				AirScan.closeEepSend();
	        }
		});
		
		
		// A height of 659 cuts off outputPanel, which starts at y 629; the "extend" command grows
		// the dialog to 795 to reveal it.
		setBounds(100, 100, 660, 659);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JPanel panelProfile = new JPanel();
			panelProfile.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelProfile.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panelProfile.setToolTipText(messages.getProperty("ProfileSendDialog.panelProfile.Tooltip"));
			panelProfile.setBounds(10, 107, 625, 84);
			contentPanel.add(panelProfile);
			panelProfile.setLayout(null);
			
			profileBox = new JComboBox<String>();
			profileBox.setFont(profileBox.getFont().deriveFont(9f));
			Vector<EepProfile> profiles = DeviceRegistry.getProfiles();
			// Only names longer than three characters are listed. Each entry is the name, one
			// space and the description, and the "profiles" branch splits the text at fixed
			// positions, taking characters 0 to 7 as the code and everything from index 9, so an
			// entry works there only when its name is eight characters long.
			for (int i = 0; i < profiles.size(); i++) {
				if (profiles.get(i).getName().length() > 3) {
					profileBox.addItem(profiles.get(i).getName()+" "+profiles.get(i).getDescription());
				}
			}
			profileBox.setActionCommand("profiles");
			// The listener is added after the items, so filling the box fires nothing; the first
			// "profiles" action comes from setSelectedIndex(0) near the end of the constructor.
			profileBox.addActionListener(this);
			profileBox.setBounds(164, 30, 435, 30);
			panelProfile.add(profileBox);
		}
		
		// The scroll pane never scrolls sideways, so rows must fit the 615-pixel width; vertical
		// scrolling depends on the preferred size set in the "profiles" branch.
		dataContentPanel = new JPanel();
		dataContentPanel.setLayout(null);
		dataScrollPane = new JScrollPane(dataContentPanel);
		dataScrollPane.setBorder(null);			
		dataScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dataScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		dataScrollPane.setBounds(3, 11, 615, 293);
		
		
		dataPanel = new JPanel(null);
		dataPanel.setBounds(12, 202, 621, 311);
		dataPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		dataPanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelData.Tooltip"));
		dataPanel.setLayout(null);
		dataPanel.add(dataScrollPane);		
		

		// rockerPanel and the other mode panels below use the same bounds as dataPanel and start
		// hidden; each "profiles" branch makes exactly one of them visible.
		rockerPanel = new JPanel();
		rockerPanel.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelRocker.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		rockerPanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelRocker.Tooltip"));
		rockerPanel.setBounds(10, 202, 624, 311);
		rockerPanel.setLayout(null);
		rockerPanel.setVisible(false);
		
		rockerBody = new JPanel();
		rockerBody.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		rockerBody.setBounds(300, 25, 300, 260);
		rockerBody.setLayout(null);
		rockerPanel.add(rockerBody);
		
		rockerTopLeft = new JToggleButton("");
		rockerTopLeft.setBounds(30, 10, 70, 80);
		rockerBody.add(rockerTopLeft);
		
		JLabel rockerLabel0 = new JLabel("0");
		rockerLabel0.setHorizontalAlignment(SwingConstants.CENTER);
		rockerLabel0.setFont(new Font("Tahoma", Font.BOLD, 18));
		rockerLabel0.setBounds(140, 40, 20, 22);
		rockerBody.add(rockerLabel0);
		
		JLabel rockerLabelA = new JLabel("A");
		rockerLabelA.setHorizontalAlignment(SwingConstants.CENTER);
		rockerLabelA.setFont(new Font("Tahoma", Font.BOLD, 18));
		rockerLabelA.setBounds(55, 100, 20, 22);
		rockerBody.add(rockerLabelA);
		
		rockerBottomLeft = new JToggleButton("");
		rockerBottomLeft.setBounds(30, 132, 70, 80);
		rockerBody.add(rockerBottomLeft);
		
		rockerTopRight = new JToggleButton("");
		rockerTopRight.setBounds(200, 10, 70, 80);
		rockerBody.add(rockerTopRight);
		
		rockerBottomRight = new JToggleButton("");
		rockerBottomRight.setBounds(200, 132, 70, 80);
		rockerBody.add(rockerBottomRight);
		
		JLabel rockerLabel1 = new JLabel("I");
		rockerLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		rockerLabel1.setFont(new Font("Tahoma", Font.BOLD, 18));
		rockerLabel1.setBounds(140, 160, 20, 22);
		rockerBody.add(rockerLabel1);
				
		rockerLabelB = new JLabel("B");
		rockerLabelB.setFont(new Font("Tahoma", Font.BOLD, 18));
		rockerLabelB.setBounds(230, 100, 12, 22);
		rockerBody.add(rockerLabelB);
		
		energyBowButton = new JToggleButton("");
		energyBowButton.setBounds(30, 224, 240, 25);
		rockerBody.add(energyBowButton);
		
		pushButtonPanel = new JPanel();
		pushButtonPanel.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelPushButton.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		pushButtonPanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelPushButton.Tooltip"));
		pushButtonPanel.setBounds(10, 202, 624, 311);
		pushButtonPanel.setLayout(null);
		pushButtonPanel.setVisible(false);

		// Starts with the released caption and unselected, matching the zero byte that send
		// produces for an unselected push button.
		pushButton = new JToggleButton(messages.getProperty("ProfileSendDialog.panelPushButton.btnReleased"));
		pushButton.setActionCommand("push");
		pushButton.addActionListener(this);
		pushButton.setBounds(242, 115, 140, 80);
		pushButtonPanel.add(pushButton);
		
		windSpeedPanel = new JPanel();
		windSpeedPanel.setBorder(new TitledBorder(null, messages.getProperty("ProfileSendDialog.panelWindSpeed.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		windSpeedPanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelWindSpeed.Tooltip"));
		windSpeedPanel.setBounds(10, 202, 624, 311);
		windSpeedPanel.setLayout(null);
		windSpeedPanel.setVisible(false);
		
		// Stacked vertically 90 pixels apart; send checks them in the order wind1, wind2, wind3.
		wind1Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelWindSpeed.btn1"));
		wind1Button.setActionCommand("wind1");
		wind1Button.addActionListener(this);
		wind1Button.setBounds(242, 25, 140, 80);
		windSpeedPanel.add(wind1Button);

		wind2Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelWindSpeed.btn2"));
		wind2Button.setActionCommand("wind2");
		wind2Button.addActionListener(this);
		wind2Button.setBounds(242, 115, 140, 80);
		windSpeedPanel.add(wind2Button);

		wind3Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelWindSpeed.btn3"));
		wind3Button.setActionCommand("wind3");
		wind3Button.addActionListener(this);
		wind3Button.setBounds(242, 205, 140, 80);
		windSpeedPanel.add(wind3Button);
		
		leakagePanel = new JPanel();
		leakagePanel.setBorder(new TitledBorder(null, messages.getProperty("ProfileSendDialog.panelLeakage.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		leakagePanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelLeakage.Tooltip"));
		leakagePanel.setBounds(10, 202, 624, 311);
		leakagePanel.setLayout(null);
		leakagePanel.setVisible(false);
		
		leakageButton = new JToggleButton(messages.getProperty("ProfileSendDialog.panelLeakage.btnReleased"));
		leakageButton.setActionCommand("water");
		leakageButton.addActionListener(this);
		leakageButton.setBounds(242, 115, 140, 80);
		leakagePanel.add(leakageButton);
		
		smokePanel = new JPanel();
		smokePanel.setBorder(new TitledBorder(null, messages.getProperty("ProfileSendDialog.panelSmoke.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		smokePanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelSmoke.Tooltip"));
		smokePanel.setBounds(10, 202, 624, 311);
		smokePanel.setLayout(null);
		smokePanel.setVisible(false);
		
		smoke1Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelSmoke.btn1"));
		smoke1Button.setActionCommand("smoke1");
		smoke1Button.addActionListener(this);
		smoke1Button.setBounds(242, 25, 140, 80);
		smokePanel.add(smoke1Button);
		
		smoke2Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelSmoke.btn2"));
		smoke2Button.setActionCommand("smoke2");
		smoke2Button.addActionListener(this);
		smoke2Button.setBounds(242, 115, 140, 80);
		smokePanel.add(smoke2Button);
		
		smoke3Button = new JToggleButton(messages.getProperty("ProfileSendDialog.panelSmoke.btn3"));
		smoke3Button.setActionCommand("smoke3");
		smoke3Button.addActionListener(this);
		smoke3Button.setBounds(242, 205, 140, 80);
		smokePanel.add(smoke3Button);
			
		// Holds the send, learn and cancel buttons plus the manufacturer and type selectors that
		// sendTeachIn reads.
		controlPanel = new JPanel();
		controlPanel.setBorder(new TitledBorder(null, messages.getProperty("ProfileSendDialog.panelControl.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		controlPanel.setBounds(10, 515, 624, 87);
		contentPanel.add(controlPanel);
		controlPanel.setLayout(null);
		
		sendButton = new JButton(messages.getProperty("ProfileSendDialog.panelControl.btnSend"));
		sendButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.EEP.send")))));
		sendButton.setBounds(415, 46, 100, 32);
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		controlPanel.add(sendButton);
		
		learnButton = new JButton(messages.getProperty("ProfileSendDialog.panelControl.btnLRN"));
		learnButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.EEP.lrn")))));
		learnButton.setBounds(300, 46, 80, 32);
		learnButton.setActionCommand("lrn");
		learnButton.addActionListener(this);
		controlPanel.add(learnButton);
		
		JButton cancelButton = new JButton(messages.getProperty("ProfileSendDialog.panelControl.btnCancel"));
		cancelButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.EEP.cancel")))));
		cancelButton.setBounds(520, 46, 95, 32);
		cancelButton.setActionCommand("cancel");
		// The cancel caption gets a smaller font when the language property is "de", presumably so
		// the longer text fits the 95-pixel button.
		if (messages.getProperty("Language").equals("de")) cancelButton.setFont(cancelButton.getFont().deriveFont(9f));
		else                                               cancelButton.setFont(cancelButton.getFont().deriveFont(11f));
		
		cancelButton.addActionListener(this);
		controlPanel.add(cancelButton);
		
		manufacturerBox = new JComboBox<String>();
		// Each entry reads "0x", the hex value, " - " and the unit text; sendTeachIn later parses
		// the two characters after "0x" of the selected entry as the manufacturer byte.
		for (int i = 0; i < DeviceRegistry.getManufacturers().size()-1; i++) {
			manufacturerBox.addItem("0x" + Tools.toHex(DeviceRegistry.getManufacturers().get(i).getValue(), false) + " - " + DeviceRegistry.getManufacturers().get(i).getUnit());
		}
		ComboBoxModel<String> comboBoxModel = manufacturerBox.getModel();
		// The USB OEM property chooses which substring to look for. Every matching entry
		// overwrites the selection, so the last entry containing the substring anywhere in its
		// text ends up selected, and none is chosen by this loop when nothing matches.
		switch (messages.getProperty(("CommListener.USBOEMID"))) {
		case "1703":
			for (int i = 0; i < comboBoxModel.getSize(); i++) {
				String item = comboBoxModel.getElementAt(i);
				if (item.contains("0x02")) manufacturerBox.setSelectedIndex(i);
			}
			break;
		default:
			for (int i = 0; i < comboBoxModel.getSize(); i++) {
				String item = comboBoxModel.getElementAt(i);
				if (item.contains("0x29")) manufacturerBox.setSelectedIndex(i);
			}
			break;
		}
		manufacturerBox.setBounds(10, 56, 191, 20);
		controlPanel.add(manufacturerBox);
		
		// The item order is relied on by index: sendTeachIn sends once for 0, three times for 1
		// and the seven-byte payload for 2, and D2 profiles force index 2.
		typeBox = new JComboBox<String>();
		typeBox.addItem("1x");
		typeBox.addItem("3x");
		typeBox.addItem("UTE");
		((JLabel)typeBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		typeBox.setBounds(211, 56, 78, 20);
		controlPanel.add(typeBox);
		
		manufacturerLabel = new JLabel(messages.getProperty("ProfileSendDialog.panelControl.lblManufacturer"));
		manufacturerLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		manufacturerLabel.setBounds(10, 35, 191, 14);
		controlPanel.add(manufacturerLabel);
		
		typeLabel = new JLabel(messages.getProperty("ProfileSendDialog.panelControl.lblType"));
		typeLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		typeLabel.setBounds(211, 35, 87, 14);
		controlPanel.add(typeLabel);
		
		// Each toggle shows the released icon while unselected and the pressed icon while
		// selected, so the picture mirrors the state that send reads.
		rockerTopLeft.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_0_released")))));
		rockerTopLeft.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_0_pressed")))));
		rockerTopRight.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_0_released")))));
		rockerTopRight.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_0_pressed")))));
		rockerBottomLeft.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_1_released")))));
		rockerBottomLeft.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_1_pressed")))));
		rockerBottomRight.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_1_released")))));
		rockerBottomRight.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.Rocker_1_pressed")))));
		energyBowButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.EnergyBow_released")))));
		energyBowButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.EnergyBow_pressed")))));		
		
		handlePanel = new JPanel();
		handlePanel.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelHandle.Text"), TitledBorder.LEADING, TitledBorder.TOP, 
												 null, null));
		handlePanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelControl.Tooltip"));
		handlePanel.setBounds(10, 202, 624, 311);
		contentPanel.add(handlePanel);
		handlePanel.setLayout(null);
		
		handleImagePanel = new JPanel();
		handleImagePanel.setLayout(null);
		handleImagePanel.setBackground(Color.white);
		handleImagePanel.setBounds(10, 24, 604, 177);
		
		// The initial image must be the one rotateHandle shows for index 0, since handleIndex
		// starts at 0 and nothing updates the picture until the first rotation.
		handleImage = new ImagePanel(SensorIcons.getIconByProperty("Filenames.Icons.Handle_192.a"), Color.white);
		handleIndex = 0;
		handleImage.setBounds(50, 19, 466, 139);
		handleImagePanel.add(handleImage);
		
		handlePanel.add(handleImagePanel);
		
		// The right and left buttons only step handleIndex through rotateHandle; nothing is sent
		// until the send button is pressed.
		JButton handleRightButton = new JButton("");
		handleRightButton.setActionCommand("right");
		handleRightButton.addActionListener(this);
		handleRightButton.setBounds(507, 212, 107, 36);
		handleRightButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.btn_Handle_right")))));
		handlePanel.add(handleRightButton);
		
		JButton handleLeftButton = new JButton("");
		handleLeftButton.setActionCommand("left");
		handleLeftButton.addActionListener(this);
		handleLeftButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.btn_Handle_left")))));
		handleLeftButton.setBounds(375, 212, 107, 36);
		handleLeftButton.setBackground(Color.white);
		handlePanel.add(handleLeftButton);
		
		// These panels are added to contentPanel after their children were attached, while
		// handlePanel and windowSensorPanel are added as soon as they are created.
		contentPanel.add(rockerPanel);
		contentPanel.add(pushButtonPanel);
		contentPanel.add(windSpeedPanel);
		contentPanel.add(leakagePanel);
		contentPanel.add(smokePanel);
		
		handlePanel.setVisible(false);
		
		windowSensorPanel = new JPanel();	
		windowSensorPanel.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelWindowSensor.Text"), TitledBorder.LEADING, TitledBorder.TOP, 
												  null, null));
		windowSensorPanel.setToolTipText(messages.getProperty("ProfileSendDialog.panelWindowSensor.Tooltip"));
		windowSensorPanel.setBounds(10, 202, 624, 311);
		contentPanel.add(windowSensorPanel);
		windowSensorPanel.setLayout(null);
		
		windowSensorHolder = new JPanel();
		windowSensorHolder.setBounds(380, 20, 60, 280);
		windowSensorPanel.add(windowSensorHolder);
		
		windowSensorImage = new ImagePanel(SensorIcons.getIconByProperty("Filenames.Icons.WindowSensor"), Color.white);
		windowSensorHolder.add(windowSensorImage);
		windowSensorPanel.add(windowSensorHolder); 
		
		// Content area and border are turned off, so only the open or closed magnet icon is drawn;
		// selected means the closed icon and, in send, the byte 9.
		windowMagnetButton = new JToggleButton("");
		windowMagnetButton.setBounds(445, 97, 121, 121);
		windowMagnetButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.WindowSensor.MagnetOpen")))));
		windowMagnetButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.WindowSensor.MagnetClosed")))));
		windowMagnetButton.setOpaque(false);
		windowMagnetButton.setContentAreaFilled(false);
		windowMagnetButton.setBorderPainted(false);
		
		windowSensorPanel.add(windowMagnetButton);

		windowSensorPanel.setVisible(false);
		
		// The down and up icons follow the toggle state, which the "extend" command uses to grow
		// or shrink the dialog.
		extendButton = new JToggleButton("");
		extendButton.setActionCommand("extend");
		extendButton.addActionListener(this);
		extendButton.setToolTipText(messages.getProperty("ProfileSendDialog.panelControl.btnOutput.Tooltip"));
		extendButton.setBounds(583, 601, 50, 15);
		extendButton.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.sendDOWN")))));
		extendButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty(("Filenames.Icons.sendUP")))));
		contentPanel.add(extendButton);
		
		// Placed below the initial window height and hidden, so the bytes written by send and
		// sendTeachIn are seen only after "extend" is toggled on.
		outputPanel = new JPanel();
		outputPanel.setBorder( new TitledBorder( null, messages.getProperty("ProfileSendDialog.panelOutput.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		outputPanel.setBounds(10, 629, 624, 103);
		contentPanel.add(outputPanel);
		outputPanel.setLayout(null);
		
		// Read-only and unfocusable; buildByteFields and buildD4Fields set its text to the family
		// prefix of the current layout.
		rorgField = new JTextField();	
		rorgField.setFocusable(false);
		rorgField.setBackground(SystemColor.menu);
		rorgField.setHorizontalAlignment(SwingConstants.CENTER);
		rorgField.setFont(new Font("Tahoma", Font.BOLD, 17));
		rorgField.setForeground(rorgColor);
		rorgField.setEditable(false);
		rorgField.setBounds(10, 62, 50, 30);
		outputPanel.add(rorgField);
		rorgField.setColumns(10);
		
		
		// Shown only by the A5, D5/F6 and D4 layouts; buildByteFields hides it before deciding
		// whether to show it again.
		statusField = new JTextField();
		statusField.setFocusable(false);
		statusField.setBackground(SystemColor.menu);
		statusField.setHorizontalAlignment(SwingConstants.CENTER);
		statusField.setForeground(statusColor);
		statusField.setFont(new Font("Tahoma", Font.BOLD, 17));
		statusField.setEditable(false);
		statusField.setColumns(10);
		statusField.setBounds(564, 62, 50, 30);
		outputPanel.add(statusField);
		
		
		rorgLabel = new JLabel(messages.getProperty("ProfileSendDialog.panelOutput.lblRORG"));
		rorgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rorgLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		rorgLabel.setBounds(10, 42, 50, 14);
		outputPanel.add(rorgLabel);
		
		statusLabel = new JLabel(messages.getProperty("ProfileSendDialog.panelOutput.lblStatus"));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		statusLabel.setBounds(564, 42, 50, 14);
		outputPanel.add(statusLabel);
		outputPanel.setVisible(false);
		
		// dataPanel has to be in place before the next line, because the selection builds its
		// field rows into dataContentPanel.
		contentPanel.add(dataPanel);
		
		// Selecting fires the "profiles" action, which reads typeBox, learnButton, the mode
		// panels, rorgField, statusField and outputPanel, so all of them must exist first; the ID
		// widgets created below are not touched by that branch. It throws when no profile name
		// passed the length filter.
		profileBox.setSelectedIndex(0);
		
		JPanel idPanel = new JPanel();
		idPanel.setLayout(null);
		idPanel.setToolTipText(null);
		idPanel.setBorder(new TitledBorder(null, "Source / Destination ID", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		idPanel.setBounds(10, 12, 625, 84);
		contentPanel.add(idPanel);
		
		// Filled from AirScan.getIdList; every send passes the selected index to
		// AirScan.getIdBytes, so the list must not be empty when setSelectedIndex(0) runs.
		sourceBox = new JComboBox<String>();
		for (int i = 0; i < AirScan.getIdList().length; i++) sourceBox.addItem(AirScan.getIdList()[i]);
		sourceBox.setSelectedIndex(0);
		sourceBox.setFont(new Font("Tahoma", Font.PLAIN, 14));
		sourceBox.setActionCommand("profiles");
		sourceBox.setBounds(399, 40, 200, 30);
		((JLabel)sourceBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		idPanel.add(sourceBox);
		
		// Accepts decimal or 0x-prefixed hex while typing; parseDestinationId does the full
		// conversion when a send or teach-in needs the destination.
		destinationField = new JTextField();
		destinationField.setDocument(new NumericInputDocument(destinationField));
		destinationField.setHorizontalAlignment(SwingConstants.CENTER);
		defaultFieldBackground = destinationField.getBackground();
		destinationField.setEnabled(false);
		destinationField.setBounds(252, 40, 137, 30);
		idPanel.add(destinationField);
		destinationField.setColumns(10);
		
		// Ticked at start, so sends go out with a null destination and the destination field stays
		// disabled until the box is cleared.
		broadcastBox = new JCheckBox("broadcast");
		broadcastBox.setSelected(true);
		broadcastBox.setHorizontalAlignment(SwingConstants.RIGHT);
		broadcastBox.setBounds(126, 44, 120, 23);
		broadcastBox.setActionCommand("broadcast");
		broadcastBox.addActionListener(this);
		idPanel.add(broadcastBox);
		
		JLabel sourceIdLabel = new JLabel("Source ID");
		sourceIdLabel.setBounds(399, 20, 200, 14);
		idPanel.add(sourceIdLabel);
		
		JLabel destinationIdLabel = new JLabel("Destination ID");
		destinationIdLabel.setBounds(252, 20, 137, 14);
		idPanel.add(destinationIdLabel);
		
		setVisible(true);
	}

	/** Accepts only input that keeps the field a decimal or 0x-prefixed hex value up to 0xFFFFFFFF. */
	final static class NumericInputDocument extends PlainDocument {
		
		private static final long serialVersionUID = -1904610500193236993L;
		private JTextField textField;
		
		/**
		 * Keeps the field so insertString can read the text already present; the document itself
		 * is not queried.
		 */
		public NumericInputDocument(JTextField destinationField) {
			this.textField = destinationField;
		}

		@Override
		public final void insertString(int offset, String string, AttributeSet attributeSet) throws BadLocationException {
			// A null insertion is ignored without any feedback.
			if (string == null) return;
			String lowerCase = string.toLowerCase();
			String newValue = textField.getText().toLowerCase() + lowerCase;
			try {
				long test = 0L;
				// A bare "0x" is allowed so the prefix can be typed before any digits. For example
				// "0xFFFFFFFF" followed by "0" gives 0xFFFFFFFF0, which exceeds the limit and is
				// refused.
				if (newValue.toLowerCase().startsWith("0x")) {
					if (newValue.length() > 2) {
						test = Long.parseLong(newValue.substring(2), 16);
						if (test > 0xFFFFFFFFL) {
							throw new NumberFormatException();
						}
					}
				} else {
					// Without the prefix the whole candidate must be decimal; "4294967295" is
					// accepted, while one more digit or a following "x" after text other than "0"
					// fails to parse or exceeds the limit.
					test = Long.parseLong(newValue, 10);
					if (test > 0xFFFFFFFFL) {
							throw new NumberFormatException();
					}
				}
				
			} catch (Exception e) {
				Tools.flicker(textField, Color.RED, 2);
				return;
			}
			// Only accepted input reaches the superclass, so the document text never holds a value
			// that failed this check.
			super.insertString(offset, string, attributeSet);
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
		
	}
	
	@Override
	public final void focusLost(FocusEvent e) {
		// Set only when a scaled field with text was the source, so the raw-to-scaled pass below
		// is skipped for that event.
		boolean scaledValueEdited = false;
		Vector<DataField> dataFields = selectedProfile.getFields();
		String value;
		for (int i = 0; i < scaledValueFields.size(); i++) {
			// The source is matched by identity against each scaled field, which is how the loop
			// finds the data field index.
			if (e.getSource() == scaledValueFields.get(i)) {
				value = scaledValueFields.get(i).getText();
				if (value != null && !value.equals("")) {
					scaledValueEdited = true;
					if (dataFields.get(i) instanceof IntField) {
						IntField field = (IntField) dataFields.get(i);
						// Out-of-range input is replaced by the bound itself; with min 0 and max
						// 40, typing 55 leaves "40" in the field and the raw value is then
						// computed from 40.
						if (Integer.parseInt(value) < field.getMin()) {
							scaledValueFields.get(i).setText(field.getMin()+"");	
						} else if (Integer.parseInt(value) > field.getMax()) {
							scaledValueFields.get(i).setText(field.getMax()+"");
						}
						// The raw value is taken from the field text after clamping, not from the
						// value first read, so a clamped entry still converts within the range.
						rawValueFields.get(i).setText(
								Tools.scaledToRaw(Double.parseDouble(scaledValueFields.get(i).getText()),
										field.getMin(),
										field.getMax(),
										field.getMinRaw(),
										field.getMaxRaw())+"");
					} else if (dataFields.get(i) instanceof FloatField) {
						FloatField field = (FloatField) dataFields.get(i);
						if (Double.parseDouble(value) < field.getMin()) {
							scaledValueFields.get(i).setText(field.getMin()+"");	
						} else if (Double.parseDouble(value) > field.getMax()) {
							scaledValueFields.get(i).setText(field.getMax()+"");
						}
						rawValueFields.get(i).setText(
								Tools.scaledToRaw(Double.parseDouble(scaledValueFields.get(i).getText()),
										field.getMin(),
										field.getMax(),
										field.getMinRaw(),
										field.getMaxRaw())+"");
					} else if (dataFields.get(i) instanceof RangeField) {
						RangeField field = (RangeField) dataFields.get(i);
						if (Double.parseDouble(value) < field.getMin()) {
							scaledValueFields.get(i).setText(field.getMin()+"");	
						} else if (Double.parseDouble(value) > field.getMax()) {
							scaledValueFields.get(i).setText(field.getMax()+"");
						}
						rawValueFields.get(i).setText(
								Tools.scaledToRaw(Double.parseDouble(scaledValueFields.get(i).getText()),
										field.getMin(),
										field.getMax(),
										field.getMinRaw(),
										field.getMaxRaw())+"");
					} else if (dataFields.get(i) instanceof LongField) {
						LongField field = (LongField) dataFields.get(i);
						if (Long.parseLong(value) < field.getMin()) {
							scaledValueFields.get(i).setText(field.getMin()+"");	
						} else if (Long.parseLong(value) > field.getMax()) {
							scaledValueFields.get(i).setText(field.getMax()+"");
						}
						rawValueFields.get(i).setText(
								Tools.scaledToRaw(Double.parseDouble(scaledValueFields.get(i).getText()),
										field.getMin(),
										field.getMax(),
										field.getMinRaw(),
										field.getMaxRaw())+"");
					}
				}
			}
		}
		// Reached when the event came from a raw field or from a scaled field left empty; in the
		// latter case no raw field matches the source and nothing changes.
		if (!scaledValueEdited) {
			for (int i = 0; i < rawValueFields.size(); i++) {
				if (e.getSource() == rawValueFields.get(i)) {
					value = rawValueFields.get(i).getText();
					if (value != null && !value.equals("")) {
						// The raw text is parsed as a long and converted to the scaled value with
						// the field's scaled and raw bounds.
						long rawValue = Long.parseLong(value);
						if (dataFields.get(i) instanceof IntField) {
							IntField field = (IntField) dataFields.get(i);
							scaledValueFields.get(i).setText(
							Tools.rawToScaled(rawValue,
								  field.getMin(),
								  field.getMax(),
								  field.getMinRaw(),
								  field.getMaxRaw())+"");
						} else if (dataFields.get(i) instanceof FloatField) {
							FloatField field = (FloatField) dataFields.get(i);
							// FloatField and RangeField results go through decimalFormat for one
							// fractional digit, while IntField and LongField results are written
							// by plain string concatenation.
							scaledValueFields.get(i).setText(
											decimalFormat.format(
							Tools.rawToScaled(rawValue,
								  field.getMin(),
								  field.getMax(),
								  field.getMinRaw(),
								  field.getMaxRaw())));
						} else if (dataFields.get(i) instanceof RangeField) {
							RangeField field = (RangeField) dataFields.get(i);
							scaledValueFields.get(i).setText(
							decimalFormat.format(
							Tools.rawToScaled(rawValue,
								  field.getMin(),
								  field.getMax(),
								  field.getMinRaw(),
								  field.getMaxRaw())));
						} else if (dataFields.get(i) instanceof LongField) {
							LongField field = (LongField) dataFields.get(i);
							scaledValueFields.get(i).setText(
							Tools.rawToScaled(rawValue,
								  field.getMin(),
								  field.getMax(),
								  field.getMinRaw(),
								  field.getMaxRaw())+"");
						}
					}
				}
			}
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if ((e.getActionCommand()).equals("profiles")) {
			// For an entry such as "A5-02-05 Temperature" the code is "A5-02-05" and the rest is
			// "Temperature"; both parts are handed to DeviceRegistry to find the profile.
			String profileId = (String) profileBox.getSelectedItem();
			String profileCode = profileId.substring(0, 8);
			String profileName = profileId.substring(9);
			selectedProfile = DeviceRegistry.findProfileByCodeAndName(profileCode, profileName);
			// Re-enabled on every profile change because the D2 branch locks the type selector at
			// index 2.
			typeBox.setEnabled(true);
			// F6-02 and F6-04 share the rocker panel. Like the other F6 and the D5 branches, this
			// one shows a single output byte via buildByteFields(1, ...), and the F6 branches
			// disable the learn button.
			if (selectedProfile.getName().startsWith("F6-02") || selectedProfile.getName().startsWith("F6-04")) {
				learnButton.setEnabled(false);
				dataScrollPane.setVisible(false);	
				windowSensorPanel.setVisible(false);
				handlePanel.setVisible(false);
				rockerPanel.setVisible(true);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("F6-01-01")) {
				learnButton.setEnabled(false);
				windowSensorPanel.setVisible(false);
				dataScrollPane.setVisible(false);	
				rockerPanel.setVisible(false);
				handlePanel.setVisible(false);
				pushButtonPanel.setVisible(true);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("F6-05-00")) {
				learnButton.setEnabled(false);
				windowSensorPanel.setVisible(false);
				dataScrollPane.setVisible(false);	
				rockerPanel.setVisible(false);
				handlePanel.setVisible(false);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(true);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("F6-05-01")) {
				learnButton.setEnabled(false);
				windowSensorPanel.setVisible(false);
				dataScrollPane.setVisible(false);	
				rockerPanel.setVisible(false);
				handlePanel.setVisible(false);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(true);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("F6-05-02")) {
				learnButton.setEnabled(false);
				windowSensorPanel.setVisible(false);
				dataScrollPane.setVisible(false);	
				rockerPanel.setVisible(false);
				handlePanel.setVisible(false);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(true);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("F6-10")) {
				learnButton.setEnabled(false);
				windowSensorPanel.setVisible(false);
				dataScrollPane.setVisible(false);	
				rockerPanel.setVisible(false);
				handlePanel.setVisible(true);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("D5")) {
				learnButton.setEnabled(true);
				dataScrollPane.setVisible(false);
				rockerPanel.setVisible(false);
				handlePanel.setVisible(false);
				windowSensorPanel.setVisible(true);
				pushButtonPanel.setVisible(false);
				windSpeedPanel.setVisible(false);
				leakagePanel.setVisible(false);
				smokePanel.setVisible(false);
				buildByteFields(1, selectedProfile.getName());
			} else if (selectedProfile.getName().startsWith("A5") ||
					   selectedProfile.getName().startsWith("D2") ||
					   selectedProfile.getName().startsWith("D1")) {
				// D2 profiles are locked to type index 2, so a teach-in for them always takes the
				// seven-byte path in sendTeachIn.
				if (selectedProfile.getName().startsWith("D2")) {
					typeBox.setSelectedIndex(2);
					typeBox.setEnabled(false);
				}
				learnButton.setEnabled(true);
				// The other mode panels are hidden only when coming from a non-data profile; when
				// switching among A5, D2 and D1 profiles the scroll pane is already showing.
				if (!dataScrollPane.isVisible()) {
					windowSensorPanel.setVisible(false);
					rockerPanel.setVisible(false);
					handlePanel.setVisible(false);
					pushButtonPanel.setVisible(false);
					windSpeedPanel.setVisible(false);
					leakagePanel.setVisible(false);
					smokePanel.setVisible(false);
					dataScrollPane.setVisible(true);
				}
				Vector<DataField> dataFields = selectedProfile.getFields();
				int fieldCount = dataFields.size();
				// buildFields must run before the loop below, which reads and adjusts
				// rawValueFields, scaledValueFields, rangeLabels and unitLabels by field index.
				buildFields(selectedProfile);
				// The previous profile's boxes and labels are taken out of the panel before the
				// vectors are replaced, otherwise they would stay on screen with no reference left
				// to remove them.
				for (int i = 0; i < choiceBoxes.size(); i++) {
					dataContentPanel.remove(choiceBoxes.get(i));
				}
				for (int i = 0; i < fieldNameLabels.size(); i++) {
					dataContentPanel.remove(fieldNameLabels.get(i));
				}
				choiceBoxes     = new Vector<JComboBox<String>>();
				fieldNameLabels = new Vector<JLabel>();

				boolean [] fieldsDone = new boolean[fieldCount];
				for (int i = 0; i < fieldCount; i++) fieldsDone[i] = false;
				for (int i = 0; i < fieldCount; i++) {
					DataField dataField = dataFields.get(i);
					// A TextField becomes a two-entry box (long name at index 0, short name at
					// index 1) in place of the numeric editors; send writes 0 or 1 into one bit
					// based on that index.
					if (dataField instanceof TextField) {
						TextField textField = (TextField)dataField;
						rangeLabels.get(i).setVisible(false);
						unitLabels.get(i).setVisible(false);
						rawValueFields.get(i).setVisible(false);
						scaledValueFields.get(i).setVisible(false);
						choiceBoxes.add(new JComboBox<String>());
						choiceBoxes.lastElement().setBounds(300, 50+i*70, 280, 30);
						choiceBoxes.lastElement().addItem(textField.getLongName());
						choiceBoxes.lastElement().addItem(textField.getShortName());
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					} else if (dataField instanceof ChoiceField) {
						ChoiceField choiceField = (ChoiceField)dataField;
						rangeLabels.get(i).setVisible(false);
						unitLabels.get(i).setVisible(false);
						rawValueFields.get(i).setVisible(false);
						scaledValueFields.get(i).setVisible(false);
						choiceBoxes.add(new JComboBox<String>());
						choiceBoxes.lastElement().setBounds(300, 50+i*70, 280, 30);
						for (int j = 0; j < choiceField.getChoices().size(); j++) {
							XmlStore item = choiceField.getChoices().get(j);
							choiceBoxes.lastElement().addItem(item.getLabel());
						}
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					} else if (dataField instanceof FloatField) {
						FloatField floatField = (FloatField)dataField;
						// Raw starts at "0" and the scaled text is the conversion of raw 0, so
						// both sides agree before the user edits anything.
						unitLabels.get(i).setText(unitName(floatField.getKind()));
						rawValueFields.get(i).setEnabled(true);
						scaledValueFields.get(i).setEnabled(true);
						rawValueFields.get(i).setText("0");
						// The limit document always receives the smaller bound first, so a field
						// whose scaled range runs downward still gets a usable limit.
						if (floatField.getMin()<floatField.getMax()) {
							scaledValueFields.get(i).setDocument(new DecimalLimitDocument(floatField.getMin(), floatField.getMax(), 1));
						} else {
							scaledValueFields.get(i).setDocument(new DecimalLimitDocument(floatField.getMax(), floatField.getMin(), 1));
						}
						scaledValueFields.get(i).setText(""+decimalFormat.format(Tools.rawToScaled(0L, floatField.getMin(),   floatField.getMax(), 
									  		  floatField.getMinRaw(), floatField.getMaxRaw())));	

						// "#.#" formats a small negative result such as -0.04 as "-0", which is
						// replaced by "0".
						if (scaledValueFields.get(i).getText().equals("-0")) scaledValueFields.get(i).setText("0");
						// The label shows the raw bounds; for a field with raw range 0..250 it
						// reads "Byte: 0..250".
						rangeLabels.get(i).setText("Byte: "+floatField.getMinRaw()+".."+floatField.getMaxRaw());
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					} else if (dataField instanceof RangeField) {
						RangeField rangeField = (RangeField) dataField;
						unitLabels.get(i).setText(unitName(rangeField.getKind()));
						rawValueFields.get(i).setEnabled(true);
						scaledValueFields.get(i).setEnabled(true);
						rawValueFields.get(i).setText("0");
						if (rangeField.getMin()<rangeField.getMax())
						 scaledValueFields.get(i).setDocument(new DecimalLimitDocument(rangeField.getMin(), rangeField.getMax(), 1));
						else  scaledValueFields.get(i).setDocument(new DecimalLimitDocument(rangeField.getMax(), rangeField.getMin(), 1));
						scaledValueFields.get(i).setText(""+decimalFormat.format(Tools.rawToScaled(0L, rangeField.getMin(), 
									  		  rangeField.getMax(), rangeField.getMinRaw(), rangeField.getMaxRaw())));
							if (scaledValueFields.get(i).getText().equals("-0")) scaledValueFields.get(i).setText("0");
						rangeLabels.get(i).setText("Byte: "+rangeField.getMinRaw()+".."+rangeField.getMaxRaw());
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					} else if (dataField instanceof IntField) {
						IntField intField = (IntField)dataField;
						unitLabels.get(i).setText(unitName(intField.getKind()));
						rawValueFields.get(i).setEnabled(true);
						scaledValueFields.get(i).setEnabled(true);
						rawValueFields.get(i).setText("0");
						// The scaled text is written before and again after setDocument, because
						// installing a new document replaces the field's content with the new,
						// empty document.
						scaledValueFields.get(i).setText(""+Tools.rawToScaled(0L, intField.getMin(), 
									  		  intField.getMax(), intField.getMinRaw(), intField.getMaxRaw()));
						// The digit count of the range width sets the input length; for min -40
						// and max 60 the width is 100, so maxLen becomes 3.
						int diff = intField.getMax() - intField.getMin();
						if (diff < 0)
							diff = -diff;
						// number of decimal digits of the value range
						int maxLen = 0;
						while (diff > 0) {
							maxLen++;
							diff = diff / 10;
						}
						// The larger bound goes first into IntegerStyledDocument, whichever of min
						// and max it is.
						if (intField.getMin()<intField.getMax())
							 scaledValueFields.get(i).setDocument(
									 new IntegerStyledDocument(maxLen, intField.getMax(), intField.getMin()));
						else scaledValueFields.get(i).setDocument(
								 new IntegerStyledDocument(maxLen, intField.getMin(), intField.getMax()));
						rangeLabels.get(i).setText("Byte: "+intField.getMinRaw()+".."+intField.getMaxRaw());
						scaledValueFields.get(i).setText(""+Tools.rawToScaled(0L, intField.getMin(),
									  		  intField.getMax(), intField.getMinRaw(), intField.getMaxRaw()));
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					} else if (dataField instanceof LongField) {
						// Same steps as the IntField case with long arithmetic, including the
						// second setText after the document is replaced.
						LongField longField = (LongField)dataField;
						unitLabels.get(i).setText(unitName(longField.getKind()));
						rawValueFields.get(i).setEnabled(true);
						scaledValueFields.get(i).setEnabled(true);
						rawValueFields.get(i).setText("0");
						scaledValueFields.get(i).setText(""+Tools.rawToScaled(0L, longField.getMin(), 
									  		 longField.getMax(), longField.getMinRaw(), longField.getMaxRaw()));
						long diff = longField.getMax() - longField.getMin();
						if (diff < 0)
							diff = -diff;
						int maxLen = 0;
						while (diff > 0) {
							maxLen++;
							diff = diff / 10;
						}
						if (longField.getMin()<longField.getMax())
							 scaledValueFields.get(i).setDocument(
									 new LongStyledDocument(maxLen, longField.getMax(), longField.getMin()));
						else scaledValueFields.get(i).setDocument(
								 new LongStyledDocument(maxLen, longField.getMin(),  longField.getMax()));
						rangeLabels.get(i).setText("Byte: "+longField.getMinRaw()+".."+longField.getMaxRaw());						
						scaledValueFields.get(i).setText(""+Tools.rawToScaled(0L, longField.getMin(),
									  		 longField.getMax(), longField.getMinRaw(), longField.getMaxRaw()));
						fieldNameLabels.add(new JLabel(dataField.getLabel()));
						fieldNameLabels.lastElement().setFont(new Font("Tahoma",Font.BOLD | Font.ITALIC,9));
						fieldNameLabels.lastElement().setBounds(10,58+i*70,279,14);
					}
					// This runs on every field pass; adding a component that is already a child of
					// the panel moves it rather than duplicating it, so after the last pass each
					// box and label is present once.
					for (int j = 0; j < choiceBoxes.size(); j++) {
						dataContentPanel.add(choiceBoxes.get(j));
					}
					for (int j = 0; j < fieldNameLabels.size(); j++) {
						dataContentPanel.add(fieldNameLabels.get(j));
					}
					// Rows are 70 pixels apart; at i = 4 the row sits at 338, beyond the 311-pixel
					// view, so the preferred height becomes 388 and the scroll bar appears.
					if (i*70+58 > 311) dataContentPanel.setPreferredSize(new Dimension(625, i*70+58+50));
					dataContentPanel.repaint();
				}
				// Long unit names get a wider left-aligned label: "degrees celsius" has 15
				// characters and gets width 150, while "volts" keeps width 90.
				for (int i = 0; i < fieldCount; i++) {
					if (unitLabels.get(i).getText().length() >= 15) {
						unitLabels.get(i).setHorizontalAlignment(SwingConstants.LEFT);
						unitLabels.get(i).setSize(150, 14);
					} else {
						unitLabels.get(i).setSize(90, 14);
					}
				}
			}
		} else if (e.getActionCommand().equals("broadcast")) {
			// Ticking broadcast disables the destination field; sends then pass a null destination
			// without reading it.
			if (broadcastBox.isSelected()) {
				this.destinationField.setEnabled(false);
			} else {
				this.destinationField.setEnabled(true);
			}
		} else if (e.getActionCommand().equals("send")) {
			// Nothing can be sent until a profile has been selected.
			if (selectedProfile == null) return;
			// With broadcast unticked, an unusable destination sends nothing; parseDestinationId
			// marks the field red.
			if (!broadcastBox.isSelected() && parseDestinationId() == null) return;
			// After a seven-byte teach-in the output panel holds the D4 layout; the profile's own
			// byte fields are restored before this send fills them.
			if (teachInPending) {
				buildByteFields(selectedProfile.getSize()/8, selectedProfile.getName());
			}
			try {
				// Index into choiceBoxes, advanced only by TextField and ChoiceField entries.
				int idx = 0;
				if (selectedProfile.getName().startsWith("A5")) {
					// A5 payloads are packed into a fixed 32-bit array regardless of the profile's
					// size.
					boolean[] data = new boolean[32];
					Vector<DataField> dataFields = selectedProfile.getFields();
					for (int i = 0; i < dataFields.size(); i++) {
						DataField dataField = (dataFields.get(i));
						if (dataField instanceof TextField) {
							// idx counts only TextField and ChoiceField entries, so it addresses
							// choiceBoxes. i addresses the per-field raw value vectors.
							if (choiceBoxes.get(idx).getSelectedIndex() == 0) {
								Tools.setBits(data, 0, dataField.getOffset(), 1);
							} else {
								Tools.setBits(data, 1, dataField.getOffset(), 1);
							}
							idx++;
						} else if (dataField instanceof RangeField ||
								   dataField instanceof FloatField ||
								   dataField instanceof IntField ||
								   dataField instanceof LongField) {
							// The raw text is written as it stands into the field's bit range. A
							// non-numeric or empty raw field throws here, the catch below reports
							// the error in the main window, and nothing is sent.
							Tools.setBits(data, 
								  Integer.parseInt(rawValueFields.get(i).getText()), 
								  dataField.getOffset(), 
								  dataField.getSize());
						} else if (dataField instanceof ChoiceField) {
							int selected = choiceBoxes.get(idx).getSelectedIndex();
							Vector<XmlStore> choices = ((ChoiceField)dataField).getChoices(); 
							for (int k = 0; k < choices.size(); k++) {
								if (selected == choices.get(k).getFirstValue()) {					
									Tools.setBits(data, 
										  choices.get(k).getSecondValue(), 
										  dataField.getOffset(), 
										  dataField.getSize());
									break;
								}
							}
							idx++;
						}
						// When the profile defines a code, it is written into its own bit range on
						// every pass of the field loop.
						if (selectedProfile.isCodesSet()) {
							Tools.setBits(data, 
								  selectedProfile.getCode(), 
								  selectedProfile.getCodeOffset(),
								  selectedProfile.getCodeSize());
						}
					}
					// bit 28 is always set on telegrams sent from here
					data[28] = true;
					// The packed bits become the payload; payload[0] ends up shown in the leftmost
					// field, DB3.
					byte[] payload = Tools.bitsToBytes(data);
					// With broadcast ticked the destination is null. Otherwise the check above has
					// already stopped the send for an unusable entry.
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(3, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);						
					} else {
						AirScan.sendCommand(3, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);						
					}
					// Displayed in reverse: with four bytes, DB0 shows payload[3] and DB3 shows
					// payload[0].
					for (int i = 0; i < byteFields.size(); i++) {
						byteFields.get(i).setText(Tools.byteToHex(payload[byteFields.size()-1-i])+"");
					}
					// The status field shows the text "80" while sendCommand is given a status of
					// 0.
					statusField.setText("80");
					// A5 returns here; the other branches run on to the end of the try block.
					return;
				} else if (selectedProfile.getName().startsWith("F6-02") || 
						   selectedProfile.getName().startsWith("F6-04")) {					
					// F6-02 and F6-04 pack one byte from the rocker toggles; names matching none
					// of the three inner branches send 0 with defaultStatus.
					byte[] data = new byte[1];
					byte status = defaultStatus;
					int value = 0;
					if (selectedProfile.getName().equals("F6-02-01") ||
						selectedProfile.getName().equals("F6-02-02")) {
						// The energy bow picks the status byte and starts value with bit position
						// 4 passed to Tools.setBit.
						if (energyBowButton.isSelected()) {
							value = Tools.setBit(0, 4);
							status = (byte)0xB0;
						} else {
							status = (byte)0xA0;
						}
						// Pairs of buttons are encoded: the first selected button in the order
						// bottom-left, top-left, bottom-right, top-right picks the base bits, and
						// at most one further button adds more. For example, top-left with
						// top-right passes positions 5, 0, 1 and 2 to Tools.setBit.
						if (rockerBottomLeft.isSelected()) {
							if (rockerTopLeft.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 1);
							} else if (rockerBottomRight.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 2);
							} else if (rockerTopRight.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 1);
								value = Tools.setBit(value, 2);
							}
						} else if (rockerTopLeft.isSelected()) {
							value = Tools.setBit(value, 5);
							if (rockerBottomRight.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 2);
							} else if (rockerTopRight.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 1);
								value = Tools.setBit(value, 2);
							}
						} else if (rockerBottomRight.isSelected()) {
							value = Tools.setBit(value, 6);
							if (rockerTopRight.isSelected()) {
								value = Tools.setBit(value, 0);
								value = Tools.setBit(value, 1);
								value = Tools.setBit(value, 2);
							}
						} else if (rockerTopRight.isSelected()) {
							value = Tools.setBit(value, 5);
							value = Tools.setBit(value, 6);
						} else {
							status = (byte)0xA0;
						}
					} else if (selectedProfile.getName().equals("F6-02-03")) {
						if (rockerTopLeft.isSelected())
							value = 0x30;
						else if (rockerBottomLeft.isSelected())
							value = 0x10;
						else if (rockerTopRight.isSelected())
							value = 0x70;
						else if (rockerBottomRight.isSelected())
							value = 0x50;
					} else if (selectedProfile.getName().equals("F6-02-04")) {
						if (energyBowButton.isSelected())
							value = Tools.setBit(0, 7);
						if (rockerBottomRight.isSelected())
							value = Tools.setBit(value, 3);
						if (rockerTopRight.isSelected())
							value = Tools.setBit(value, 2);
						if (rockerBottomLeft.isSelected())
							value = Tools.setBit(value, 1);
						if (rockerTopLeft.isSelected())
							value = Tools.setBit(value, 0);
					}
					// The cast keeps the low eight bits of value. All F6 branches send with kind 1
					// and echo the byte and status in hex.
					data[0] = (byte)value;
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("F6-01-01")) {								
					// An unselected push button sends byte 0; a selected one sends what
					// Tools.setBit(0, 4) returns.
					byte[] data = new byte[1];
					byte status = defaultStatus;
					int value = 0;	
					if (pushButton.isSelected()) {
						value = Tools.setBit(0, 4);
					}
					data[0] = (byte)value;
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("F6-05-00")) {								
					// With no wind button selected data[0] stays 0, the same byte as wind1.
					byte[] data = new byte[1];
					byte status = defaultStatus;
					if (wind1Button.isSelected()) {
						data[0] = 0;
					} else if (wind2Button.isSelected()) {
						data[0] = 0x10;
					} else if (wind3Button.isSelected()) {
						data[0] = 0x30;
					}
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("F6-05-01")) {								
					byte[] data = new byte[1];
					byte status = defaultStatus;
					// Pressed sends 0x11, released sends 0.
					if (leakageButton.isSelected()) {
						data[0] = 0x11;
					} else {
						data[0] = 0;
					}
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("F6-05-02")) {								
					// With no smoke button selected data[0] stays 0, the same byte as smoke1.
					byte[] data = new byte[1];
					byte status = defaultStatus;
					if (smoke1Button.isSelected()) {
						data[0] = 0;
					} else if (smoke2Button.isSelected()) {
						data[0] = 0x10;
					} else if (smoke3Button.isSelected()) {
						data[0] = 0x30;
					}
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("F6-10")) {									
					byte[] data = new byte[1];
					// handleValue gives 192, 240 or 208 (0xC0, 0xF0, 0xD0). For F6-10-01 the shift
					// below turns these into 0x0C, 0x0F and 0x0D.
					int value = handleValue();
					if (selectedProfile.getName().equals("F6-10-01")) {
						value = value >> 4;
					}
					data[0] = (byte)value;
					byte status = defaultStatus;
					// data[0] is a signed byte, so -16 is 0xF0, the byte for handle value 240.
					// F6-10-01 shifts the value right by four first, which gives at most 0x0F, so
					// only the other F6-10 profiles can switch to altStatus.
					if (data[0]==-16) status = altStatus;
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, status);
					} else {
						AirScan.sendCommand(1, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), status);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText(Tools.byteToHex(status));
				} else if (selectedProfile.getName().startsWith("D5")) {									
					byte[] data = new byte[1];
					if (windowMagnetButton.isSelected()) {
						data[0] = 9; 
					} else {
						data[0] = 8; 
					}
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
					} else {
						AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
					}
					byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
					statusField.setText("00");
				} else if (selectedProfile.getName().startsWith("D2")) {
					// D2 sizes the bit array from profile.getSize(), packs it the same way as A5
					// and sends with kind 4; it does not set bit 28 or touch the status field.
					boolean[] data = new boolean[selectedProfile.getSize()];
					Vector<DataField> dataFields = selectedProfile.getFields();
					for (int i = 0; i < dataFields.size(); i++) {
						DataField dataField = (dataFields.get(i));
						if (dataField instanceof TextField) {
							if (choiceBoxes.get(idx).getSelectedIndex() == 0) {
								Tools.setBits(data, 0, dataField.getOffset(), 1);
							} else {
								Tools.setBits(data, 1, dataField.getOffset(), 1);
							}
							idx++;
						} else if (dataField instanceof RangeField ||
								   dataField instanceof FloatField ||
								   dataField instanceof IntField ||
								   dataField instanceof LongField) {
							Tools.setBits(data, 
								  Integer.parseInt(rawValueFields.get(i).getText()), 
								  dataField.getOffset(), 
								  dataField.getSize());
						} else if (dataField instanceof ChoiceField) {
							int selected = choiceBoxes.get(idx).getSelectedIndex();
							Vector<XmlStore> choices = ((ChoiceField)dataField).getChoices(); 
							for (int k = 0; k < choices.size(); k++) {
								if (selected == choices.get(k).getFirstValue()) {					
									Tools.setBits(data, 
										  choices.get(k).getSecondValue(), 
										  dataField.getOffset(), 
										  dataField.getSize());
									break;
								}
							}
							idx++;
						}
						if (selectedProfile.isCodesSet()) {
							Tools.setBits(data, 
								  selectedProfile.getCode(), 
								  selectedProfile.getCodeOffset(),
								  selectedProfile.getCodeSize());
						}
					}
					byte[] payload = Tools.bitsToBytes(data);
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(4, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
					} else {
						AirScan.sendCommand(4, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
					}
					for (int i = 0; i < byteFields.size(); i++) {
						byteFields.get(i).setText(Tools.byteToHex(payload[byteFields.size()-1-i])+"");
					}
				} else if (selectedProfile.getName().startsWith("D1")) {
					// D1 packs exactly like D2 and sends with kind 5.
					boolean[] data = new boolean[selectedProfile.getSize()];
					Vector<DataField> dataFields = selectedProfile.getFields();
					for (int i = 0; i < dataFields.size(); i++) {
						DataField dataField = (dataFields.get(i));
						if (dataField instanceof TextField) {
							if (choiceBoxes.get(idx).getSelectedIndex() == 0) {
								Tools.setBits(data, 0, dataField.getOffset(), 1);
							} else {
								Tools.setBits(data, 1, dataField.getOffset(), 1);
							}
							idx++;
						} else if (dataField instanceof RangeField ||
								   dataField instanceof FloatField ||
								   dataField instanceof IntField ||
								   dataField instanceof LongField) {
							Tools.setBits(data, 
								  Integer.parseInt(rawValueFields.get(i).getText()), 
								  dataField.getOffset(), 
								  dataField.getSize());
						} else if (dataField instanceof ChoiceField) {
							int selected = choiceBoxes.get(idx).getSelectedIndex();
							Vector<XmlStore> choices = ((ChoiceField)dataField).getChoices(); 
							for (int k = 0; k < choices.size(); k++) {
								if (selected == choices.get(k).getFirstValue()) {					
									Tools.setBits(data, 
										  choices.get(k).getSecondValue(), 
										  dataField.getOffset(), 
										  dataField.getSize());
									break;
								}
							}
							idx++;
						}
						if (selectedProfile.isCodesSet()) {
							Tools.setBits(data, 
								  selectedProfile.getCode(), 
								  selectedProfile.getCodeOffset(),
								  selectedProfile.getCodeSize());
						}
					}
					byte[] payload = Tools.bitsToBytes(data);
					if (broadcastBox.isSelected()) {
						AirScan.sendCommand(5, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
					} else {
						AirScan.sendCommand(5, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
					}
					for (int i = 0; i < byteFields.size(); i++) {
						byteFields.get(i).setText(Tools.byteToHex(payload[byteFields.size()-1-i])+"");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AirScan.appendInfo(messages.getProperty("SensorMessage.ErrorSendingMessage"), 12, errorColor, true);
			}
		} else if (e.getActionCommand().equals("right")) {
			// Handle rotation only changes the index and picture; the byte is computed at send
			// time.
			rotateHandle(true);
		} else if (e.getActionCommand().equals("left")) {
			rotateHandle(false);
		} else if (e.getActionCommand().equals("lrn")) {
			// Same destination check as send: with broadcast off, an unusable destination stops
			// the teach-in and leaves the field red.
			if (!broadcastBox.isSelected() && parseDestinationId() == null) return;
			sendTeachIn();
		} else if (e.getActionCommand().equals("extend")) {
			// The two heights are the constructor's 659 and 795, which is enough to show
			// outputPanel below the control panel.
			if (extendButton.isSelected()) {
				this.setSize(660, 795);
				outputPanel.setVisible(true);
			} else {
				this.setSize(660, 659);
				outputPanel.setVisible(false);
			}
		} else if (e.getActionCommand().equals("cancel")) {
			AirScan.closeEepSend();
		} else if (e.getActionCommand().equals("push")) {
			// Only the caption changes here; the selected state itself is read later by send.
			if (pushButton.isSelected()) {
				pushButton.setText(messages.getProperty("ProfileSendDialog.panelPushButton.btnPressed"));
			} else {
				pushButton.setText(messages.getProperty("ProfileSendDialog.panelPushButton.btnReleased"));
			}
		} else if (e.getActionCommand().equals("water")) {
			if (leakageButton.isSelected()) {
				leakageButton.setText(messages.getProperty("ProfileSendDialog.panelLeakage.btnPressed"));
			} else {
				leakageButton.setText(messages.getProperty("ProfileSendDialog.panelLeakage.btnReleased"));
			}
		} else if (e.getActionCommand().equals("smoke1")) {
			// Selecting one smoke button clears the other two; deselecting it leaves none
			// selected, which send treats like smoke1.
			if (smoke1Button.isSelected()) {
				smoke2Button.setSelected(false);
				smoke3Button.setSelected(false);
			}
		} else if (e.getActionCommand().equals("smoke2")) {
			if (smoke2Button.isSelected()) {
				smoke1Button.setSelected(false);
				smoke3Button.setSelected(false);
			}
		} else if (e.getActionCommand().equals("smoke3")) {
			if (smoke3Button.isSelected()) {
				smoke2Button.setSelected(false);
				smoke1Button.setSelected(false);
			}
		} else if (e.getActionCommand().equals("wind1")) {
			// Same exclusion logic as the smoke buttons, applied to the wind buttons.
			if (wind1Button.isSelected()) {
				wind2Button.setSelected(false);
				wind3Button.setSelected(false);
			}
		} else if (e.getActionCommand().equals("wind2")) {
			if (wind2Button.isSelected()) {
				wind1Button.setSelected(false);
				wind3Button.setSelected(false);
			}
		} else if (e.getActionCommand().equals("wind3")) {
			if (wind3Button.isSelected()) {
				wind2Button.setSelected(false);
				wind1Button.setSelected(false);
			}
		}
	}
	
	/**
	 * Maps a unit kind code to a display name for unitLabels; kind 62 gives "degrees celsius".
	 * Codes below 2, 105 to 116, 166 and above 189 give an empty string, which leaves the unit
	 * label blank.
	 */
	private static String unitName(int kind) {
		switch (kind) {
		case (2) :
			return "milliamperes";
		case (3) :
			return "amperes";
		case (4) :
			return "ohms";
		case (5) :
			return "volts";
		case (6) :
			return "kilovolts";
		case (7) :
			return "megavolts";
		case (8) :
			return "volt amperes";
		case (9) :
			return "kilovolt amperes";
		case (10) :
			return "megavolt amperes";
		case (11) :
			return "volt amperes reactive";
		case (12) :
			return "kvolt amperes reactive";
		case (13) :
			return "mvolt amperes reactive";
		case (14) :
			return "degrees phase";
		case (15) :
			return "power factor";
		case (16) :
			return "joules";
		case (17) :
			return "kilojoules";
		case (18) :
			return "watt hours";
		case (19) :
			return "kilowatt hours";
		case (20) :
			return "btus";
		case (21) :
			return "therms";
		case (22) :
			return "ton hours";
		case (23) :
			return "joules per kg dry air";
		case (24) :
			return "btus per pound dry air";
		case (25) :
			return "cycles per hour";
		case (26) :
			return "cycles per minute";
		case (27) :
			return "hertz";
		case (28) :
			return "g water per kg dry air";
		case (29) :
			return "% relative humidity";
		case (30) :
			return "millimeters";
		case (31) :
			return "meters";
		case (32) :
			return "inches";
		case (33) :
			return "feets";
		case (34) :
			return "watts per square foot";
		case (35) :
			return "watts per square meter";
		case (36) :
			return "lumens";
		case (37) :
			return "luxes";
		case (38) :
			return "foot candels";
		case (39) :
			return "kilograms";
		case (40) :
			return "pound mass";
		case (41) :
			return "tons";
		case (42) :
			return "kg per second";
		case (43) :
			return "kg per minute";
		case (44) :
			return "kg per hour";
		case (45) :
			return "poundsmass per minute";
		case (46) :
			return "poundsmass per hour";
		case (47) :
			return "watts";
		case (48) :
			return "kilowatts";
		case (49) :
			return "megawatts";
		case (50) :
			return "btus per hour";
		case (51) :
			return "horsepower";
		case (52) :
			return "tons refrigeration";
		case (53) :
			return "pascals";
		case (54) :
			return "kilopascals";
		case (55) :
			return "bars";
		case (56) :
			return "poundsforce per sqinch";
		case (57) :
			return "centimeters of water";
		case (58) :
			return "inches of water";
		case (59) :
			return "millimeters of mercury";
		case (60) :
			return "centimeters of mercury";
		case (61) :
			return "inches of mercury";
		case (62) :
			return "degrees celsius";
		case (63) :
			return "degrees kelvin";
		case (64) :
			return "degrees Fahrenheit";
		case (65) :
			return "degree days celsius";
		case (66) :
			return "degree days fahrenheit";
		case (67) :
			return "years";
		case (68) :
			return "months";
		case (69) :
			return "weeks";
		case (70) :
			return "days";
		case (71) :
			return "hours";
		case (72) :
			return "minutes";
		case (73) :
			return "seconds";
		case (74) :
			return "meters / second";
		case (75) :
			return "kilometers / hour";
		case (76) :
			return "feet per second";
		case (77) :
			return "feet per minute";
		case (78) :
			return "miles per hour";
		case (79) :
			return "cubic feet";
		case (80) :
			return "cubic meters";
		case (81) :
			return "imperial gallons";
		case (82) :
			return "liters";
		case (83) :
			return "us gallons";
		case (84) :
			return "cubic feet / minute";
		case (85) :
			return "cubic meters / second";
		case (86) :
			return "imper. gallons/minute";
		case (87) :
			return "liters / second";
		case (88) :
			return "liters / minute";
		case (89) :
			return "us gallons / minute";
		case (90) :
			return "degrees angular";
		case (91) :
			return "deg celsius / hour";
		case (92) :
			return "deg celsius / minute";
		case (93) :
			return "deg fahrenheit / hour";
		case (94) :
			return "deg fahrenheit/minute";
		case (95) :
			return "no units";
		case (96) :
			return "parts per million";
		case (97) :
			return "parts per billion";
		case (98) :
			return "percent";
		case (99) :
			return "percent / second";
		case (100) :
			return "per minute";
		case (101) :
			return "per second";
		case (102) :
			return "psi / deg fahrenheit";
		case (103) :
			return "radians";
		case (104) :
			return "revolutions per minute";
		case (117) :
			return "btus per pound";
		case (118) :
			return "centimeters";
		case (119) :
			return "poundsmass per second";
		case (120) :
			return "delta deg fahrenheit";
		case (121) :
			return "delta deg kelvin";
		case (122) :
			return "kilohms";
		case (123) :
			return "megohms";
		case (124) :
			return "millivolts";
		case (125) :
			return "kilojoules per kg";
		case (126) :
			return "megajoules";
		case (127) :
			return "joules per deg kelvin";
		case (128) :
			return "joules per kg deg k";
		case (129) :
			return "kilo hertz";
		case (130) :
			return "mega hertz";
		case (131) :
			return "per hour";
		case (132) :
			return "milliwatts";
		case (133) :
			return "hectopascals";
		case (134) :
			return "millibars";
		case (135) :
			return "cubic meters / hour";
		case (136) :
			return "liters / hour";
		case (137) :
			return "kw/h per square meter";
		case (138) :
			return "kw/h per square foot";
		case (139) :
			return "megajoules per sq m";
		case (140) :
			return "megajoules per sq f";
		case (141) :
			return "watts / sq m / kelvin";
		case (142) :
			return "cubic feet / second";
		case (143) :
			return "% obscuration / foot";
		case (144) :
			return "% obscuration / meter";
		case (145) :
			return "milliohms";
		case (146) :
			return "megawatt hours";
		case (147) :
			return "kilo btus";
		case (148) :
			return "mega btus";
		case (149) :
			return "kilo joules per kg da";
		case (150) :
			return "mega joules per kg da";
		case (151) :
			return "kilo joules per deg k";
		case (152) :
			return "mega joules per deg k";
		case (153) :
			return "newtons";
		case (154) :
			return "grams per second";
		case (155) :
			return "grams per minute";
		case (156) :
			return "tons per hour";
		case (157) :
			return "kilo btus per hour";
		case (158) :
			return "hundreths seconds";
		case (159) :
			return "milliseconds";
		case (160) :
			return "newton meters";
		case (161) :
			return "millimeters / second";
		case (162) :
			return "millimeters / minute";
		case (163) :
			return "meters / minute";
		case (164) :
			return "meters / hour";
		case (165) :
			return "cubic meters / minute";
		case (167) :
			return "amperes per meter";
		case (168) :
			return "amperes per squarem";
		case (169) :
			return "ampere squaremeters";
		case (170) :
			return "farads";
		case (171) :
			return "henrys";
		case (172) :
			return "ohm meters";
		case (173) :
			return "siemens";
		case (174) :
			return "siemens per meter";
		case (175) :
			return "teslas";
		case (176) :
			return "volts per deg. kelvin";
		case (177) :
			return "volts per meter";
		case (178) :
			return "webers";
		case (179) :
			return "candelas";
		case (180) :
			return "candelas per square m";
		case (181) :
			return "degrees kelvin/hour";
		case (182) :
			return "degrees kelvin/minute";
		case (183) :
			return "joule seconds";
		case (184) :
			return "radians per second";
		case (185) :
			return "square meters / newton";
		case (186) :
			return "kg per cubic meter";
		case (187) :
			return "newton seconds";
		case (188) :
			return "newtons per meter";
		case (189) :
			return "watts / meter / kelvin";
		default:
			return "";
		}
	}

	/**
	 * Steps handleIndex by one and swaps the handle picture. Moving left from 0 gives 7 and shows
	 * Handle_208.b, matching the 208 that handleValue then returns.
	 */
	private void rotateHandle(boolean rotateRight) {
		// handleIndex wraps within 0..7 in both directions, and handleValue relies on that range.
		if (rotateRight) {
			if (handleIndex == 7) 
				handleIndex = 0;
			else handleIndex++;
		} else {
			if (handleIndex == 0)
				handleIndex = 7;
			else handleIndex--;
		}
		// This image order must match handleValue: even indices are 192, indices 1 and 5 are 240,
		// and indices 3 and 7 are 208. Changing one switch without the other makes the picture
		// disagree with the byte that is sent.
		switch (handleIndex) {
		case 0:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_192.a"));				
			break;
		case 1:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_240.a"));
			break;
		case 2:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_192.b"));
			break;
		case 3:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_208.a"));
			break;
		case 4:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_192.c"));
			break;
		case 5:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_240.b"));
			break;
		case 6:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_192.d"));
			break;
		case 7:
			handleImage.setImage(SensorIcons.getIconByProperty("Filenames.Icons.Handle_208.b"));
			break;
		}
	}
	
	/**
	 * Maps the handle position to the byte that send uses; index 5, for example, gives 240. The
	 * final return is reached only if handleIndex leaves 0..7.
	 */
	private int handleValue() {
		switch (handleIndex) {
		case 0:
		case 2:
		case 4:
		case 6:
			return 192;
		case 1:
		case 5:
			return 240;
		case 3:
		case 7:
			return 208;
		}
		return 0;
	}
	
	/**
	 * Sends a teach-in for the selected profile as chosen by typeBox: indices 0 and 1 send a D5
	 * byte or a Tools.buildTeachIn payload once or three times, and index 2 sends a seven-byte
	 * payload and switches the output panel to the D4 layout.
	 */
	private void sendTeachIn() {
		int type = typeBox.getSelectedIndex();
		// Parses the two characters after "0x" in the selected manufacturer entry as hex, so an
		// entry "0x1A - ..." gives 26.
		byte manufacturerId = (byte) Integer.parseInt(manufacturerBox.getSelectedItem().toString().substring(2, 4), 16);
		String profileCode = selectedProfile.getName();
		// Splits the profile name at fixed positions: for "A5-02-05" rorg is 0xA5, func 0x02 and
		// profile 0x05, which assumes the name has the two-dash, eight-character form.
		byte rorg    = (byte) Integer.parseInt(profileCode.substring(0, 2),16);
		byte func    = (byte) Integer.parseInt(profileCode.substring(3,5),16);
		byte profile = (byte) Integer.parseInt(profileCode.substring(6,8),16);		
		// Only D5 and A5 names have a branch here; for other names with type index 0 or 1 nothing
		// is sent.
		if (type < 2) {
			if (teachInPending) {
				buildByteFields(selectedProfile.getSize()/8, selectedProfile.getName());
			}
			if (profileCode.startsWith("D5")) {
				// The D5 teach-in is a single byte left at 0, sent with kind 2.
				byte[] data = new byte[1];
				if (broadcastBox.isSelected()) {
					AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
				} else {
					AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
				}
				// Type index 1 repeats the send twice more, 100 ms apart, on the calling thread;
				// an interrupted sleep ends the repeats quietly.
				if (type == 1) {
					try {
						Thread.sleep(100);
						if (broadcastBox.isSelected()) {
							AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
						} else {
							AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
						}
						Thread.sleep(100);
						if (broadcastBox.isSelected()) {
							AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
						} else {
							AirScan.sendCommand(2, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
						}
					} catch (Exception ex) {}
				}
				rorgField.setText("D5");
				byteFields.get(0).setText(Tools.byteToHex(data[0])+"");
				statusField.setText("00");
			} else if (profileCode.startsWith("A5")) {
				// The A5 teach-in payload comes from Tools.buildTeachIn and is displayed reversed
				// like the A5 data bytes, with the status text "80".
				byte[] data = Tools.buildTeachIn(func,
						   profile,
						   (byte)0,
						   manufacturerId);
				if (broadcastBox.isSelected()) {
					AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
				} else {
					AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
				}
				if (type == 1) {
					try {
						Thread.sleep(100);
						if (broadcastBox.isSelected()) {
							AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);						
						} else {
							AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
						}
						Thread.sleep(100);
						if (broadcastBox.isSelected()) {
							AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);
						} else {
							AirScan.sendCommand(3, data, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
						}
					} catch (Exception ex) {}
				}
				for (int i = 0; i < byteFields.size(); i++) byteFields.get(i).setText(
										Tools.byteToHex(data[byteFields.size()-1-i])+"");
				statusField.setText("80");								
			}
		} else {
			// The seven bytes are two fixed leading bytes, the manufacturer, a zero byte, then the
			// profile, func and rorg parts in reverse order of the name; for "A5-02-05" bytes 4 to
			// 6 are 0x05, 0x02 and 0xA5.
			byte[] payload = new byte[7];
			payload[0]=(byte)0x91;
			payload[1]=(byte)0x01;
			payload[2]=manufacturerId;
			payload[3]=(byte)0x00;
			payload[4]=profile;
			payload[5]=func;
			payload[6]=rorg;
			if (broadcastBox.isSelected()) {
				AirScan.sendCommand(6, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), null, (byte)0);				
			} else {
				AirScan.sendCommand(6, payload, AirScan.getIdBytes(sourceBox.getSelectedIndex()), parseDestinationId(), (byte)0);
			}
			// buildD4Fields must run first so seven output fields exist; it also sets
			// teachInPending, so the next send or single teach-in restores the profile's layout.
			buildD4Fields();
			byteFields.get(6).setText(Tools.byteToHex(payload[0])+"");
			byteFields.get(5).setText(Tools.byteToHex(payload[1])+"");
			byteFields.get(4).setText(Tools.byteToHex(payload[2])+"");
			byteFields.get(3).setText(Tools.byteToHex(payload[3])+"");
			byteFields.get(2).setText(Tools.byteToHex(payload[4])+"");
			byteFields.get(1).setText(Tools.byteToHex(payload[5])+"");
			byteFields.get(0).setText(Tools.byteToHex(payload[6])+"");
		}
	}
	
	/**
	 * Recreates the per-field editor rows: the old widgets are hidden, five new vectors are filled
	 * with one row per data field, and the output byte fields are rebuilt. Fields are read from
	 * selectedProfile and sizes from profile; the only caller passes selectedProfile.
	 */
	private void buildFields(EepProfile profile) {
		int i;
		
		Vector<DataField> dataFields = selectedProfile.getFields();
		int fieldCount = dataFields.size();
		
		// Previous rows are hidden, not removed from dataContentPanel, so only the new rows show.
		if (rawValueFields != null) {
			for (int j = 0; j < rawValueFields.size(); j++) {
				dbLabels.get(j).setVisible(false);
				rawValueFields.get(j).setVisible(false);
				scaledValueFields.get(j).setVisible(false);
				unitLabels.get(j).setVisible(false);
				rangeLabels.get(j).setVisible(false);
			}	
		}
		rawValueFields    = new Vector<JTextField>();
		scaledValueFields = new Vector<JTextField>();
		dbLabels          = new Vector<JLabel>();
		rangeLabels       = new Vector<JLabel>();
		unitLabels        = new Vector<JLabel>();

		for (i = 0; i < fieldCount; i++) {
			rawValueFields.add(new JTextField());
			rawValueFields.get(i).setForeground(errorColor);
			rawValueFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
			rawValueFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			rawValueFields.get(i).addFocusListener(this);
			rawValueFields.get(i).setNextFocusableComponent(sendButton);
			rawValueFields.get(i).setColumns(10);
			
			scaledValueFields.add(new JTextField());
			scaledValueFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			scaledValueFields.get(i).setForeground(valueColor);
			scaledValueFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
			scaledValueFields.get(i).setColumns(10);
			scaledValueFields.get(i).addFocusListener(this);
			scaledValueFields.get(i).setNextFocusableComponent(sendButton);
			
			rangeLabels.add(new JLabel(messages.getProperty("ProfileSendDialog.panelData.lbl_db.range")));
			rangeLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			
			unitLabels.add(new JLabel(""));
			unitLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			int lastDb;
			int dbNumber;

			// Data byte numbers count down from the front of the profile. With a 32-bit profile, a
			// 16-bit field at offset 8 spans 4-1-1 = 2 down to 4-1-(23/8) = 1, labelled "2 - 1";
			// an 8-bit field at offset 8 gets DB 2.
			if (dataFields.get(i).getSize() > 8) {
				int firstDb;
				firstDb = (profile.getSize()/8)-1-(dataFields.get(i).getOffset()/8);
				lastDb = (profile.getSize()/8)-1-((dataFields.get(i).getOffset()+dataFields.get(i).getSize()-1)/8);
				dbLabels.add(new JLabel(messages.getProperty("ProfileSendDialog.panelData.lbl_db")+ " "+firstDb+" - "+
										lastDb+":"));
			} else {
				dbNumber = (profile.getSize()/8)-1-(dataFields.get(i).getOffset()/8);
				dbLabels.add(new JLabel(messages.getProperty("ProfileSendDialog.panelData.lbl_db")+ " "+
										dbNumber+":"));
			}	
			// Only 8-bit fields show a raw editor, limited to three digits and 255. The hidden raw
			// fields still hold the text send packs, which focusLost fills from the scaled field.
			if (dataFields.get(i).getSize() == 8) {
				rawValueFields.get(i).setDocument(new BoundedIntegerDocument(3, 0xff));
				rangeLabels.get(i).setVisible(true);
				rawValueFields.get(i).setVisible(true);					
			} else {
				rangeLabels.get(i).setVisible(false);
				rawValueFields.get(i).setVisible(false);
			}
			rangeLabels.add(new JLabel(messages.getProperty("ProfileSendDialog.panelData.lbl_db.range")));
			rangeLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			
			unitLabels.add(new JLabel(""));
			unitLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			// Each row is 70 pixels below the previous one, with the raw field at x 300 and the
			// scaled field at x 410.
			scaledValueFields.get(i).setBounds(410, 50+(i*70), 90, 30);
			scaledValueFields.get(i).setVisible(true);
			dbLabels.get(i).setBounds(10, 25+(i*70), 279, 14);
			dbLabels.get(i).setVisible(true);
			unitLabels.get(i).setBounds(410, 35+(i*70), 180, 14);
			unitLabels.get(i).setVisible(true);
			rawValueFields.get(i).setBounds(  300, 50+(i*70), 90, 30);
			rangeLabels.get(i).setBounds(     301, 35+(i*70), 89, 14);
			dataContentPanel.add(rawValueFields.get(i));
			dataContentPanel.add(scaledValueFields.get(i));
			dataContentPanel.add(dbLabels.get(i));
			dataContentPanel.add(rangeLabels.get(i));
			dataContentPanel.add(unitLabels.get(i));		
		}	
		// The output byte count is the profile size in bits divided by 8.
		buildByteFields(profile.getSize()/8, profile.getName());
	}
	
	/**
	 * Rebuilds the output byte display for a profile family. A5 always gets four fields, D2 gets
	 * count fields, D5 and F6 get one; names matching none of these leave both vectors empty, so
	 * later display loops over byteFields do nothing.
	 */
	private void buildByteFields(int count, String profileCode) {
		int i;
		
		// The status display is hidden first and shown again only by the A5 and D5/F6 branches, so
		// it stays hidden for D2.
		statusField.setVisible(false);
		statusLabel.setVisible(false);
		
		// Old byte widgets stay in outputPanel but are hidden; only the new vectors are used
		// afterwards.
		if (byteFields != null) {
			for (int j = 0; j < byteFields.size(); j++) {
				byteFields.get(j).setVisible(false);
				byteLabels.get(j).setVisible(false);
			}	
		}
		byteFields = new Vector<JTextField>();
		byteLabels = new Vector<JLabel>();
		
		if (profileCode.startsWith("A5")) {
			rorgField.setText("A5");
			for (i = 0; i < 4; i++) {
				byteFields.add(new JTextField());
				byteFields.get(i).setFocusable(false);
				byteFields.get(i).setBackground(SystemColor.menu);
				byteFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				byteFields.get(i).setForeground(dbColor);
				byteFields.get(i).setEditable(false);
				byteFields.get(i).setColumns(10);
				byteLabels.add(new JLabel("DB"+i));
				byteLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);

				byteFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
				// Fields run right to left from x 463 in 60-pixel steps, so DB0 sits at 463 and
				// DB3 at 283.
				byteFields.get(i).setBounds(463-(i*60), 62, 50, 30);
				byteLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
				byteLabels.get(i).setBounds(463-(i*60), 42, 50, 14);
				outputPanel.add(byteLabels.get(i));
				outputPanel.add(byteFields.get(i));
				statusField.setVisible(true);
				statusLabel.setVisible(true);	
			}
		} else  if (profileCode.startsWith("D2")) {
			rorgField.setText("D2");
			for (i = 0; i < count; i++) {
				byteFields.add(new JTextField());
				byteFields.get(i).setFocusable(false);
				byteFields.get(i).setBackground(SystemColor.menu);
				byteFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				byteFields.get(i).setForeground(dbColor);
				byteFields.get(i).setEditable(false);
				byteFields.get(i).setColumns(10);
				byteLabels.add(new JLabel("DB"+i));
				byteLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);

				// Below eight bytes the fields are 50 wide with 60-pixel spacing from x 564; from
				// eight bytes on they shrink to 30 wide with 35-pixel spacing, so fourteen bytes
				// end at x 109.
				if (count < 8) {
					byteFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
					byteFields.get(i).setBounds(564-(i*60), 62, 50, 30);
					byteLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
					byteLabels.get(i).setBounds(564-(i*60), 42, 50, 14);
				} else {
					byteFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
					byteFields.get(i).setBounds(564-(i*35), 62, 30, 30);
					byteLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 9));
					byteLabels.get(i).setBounds(564-(i*35), 42, 30, 14);
				}
				outputPanel.add(byteLabels.get(i));
				outputPanel.add(byteFields.get(i));
			}
		} else  if (profileCode.startsWith("D5") || profileCode.startsWith("F6")) {
			if (profileCode.startsWith("D5"))
				rorgField.setText("D5");
			else 
				rorgField.setText("F6");
			byteFields.add(new JTextField());
			byteFields.get(0).setFocusable(false);
			byteFields.get(0).setBackground(SystemColor.menu);
			byteFields.get(0).setHorizontalAlignment(SwingConstants.CENTER);
			byteFields.get(0).setForeground(dbColor);
			byteFields.get(0).setEditable(false);
			byteFields.get(0).setColumns(10);
			byteLabels.add(new JLabel("DB"+0));
			byteLabels.get(0).setHorizontalAlignment(SwingConstants.CENTER);

			byteFields.get(0).setFont(new Font("Tahoma", Font.BOLD, 17));
			byteFields.get(0).setBounds(463, 62, 50, 30);
			byteLabels.get(0).setFont(new Font("Tahoma", Font.BOLD, 11));
			byteLabels.get(0).setBounds(463, 42, 50, 14);
			outputPanel.add(byteLabels.get(0));
			outputPanel.add(byteFields.get(0));
			statusField.setVisible(true);
			statusLabel.setVisible(true);	
		}
		// Any pending D4 layout is replaced by this call, so the flag is cleared.
		teachInPending = false;
	}
	
	/**
	 * Replaces the output display with seven fields for the teach-in payload, shows the status
	 * "80", and sets teachInPending so a later send or single teach-in restores the profile layout
	 * first.
	 */
	private void buildD4Fields() {
		int i;
		
		statusField.setVisible(true);
		statusLabel.setVisible(true);
		statusField.setText("80");
		
		if (byteFields != null) {
			for (int j = 0; j < byteFields.size(); j++) {
				byteFields.get(j).setVisible(false);
				byteLabels.get(j).setVisible(false);
			}
		}
		byteFields = new Vector<JTextField>();
		byteLabels = new Vector<JLabel>();
		
		rorgField.setText("D4");
		for (i = 0; i < 7; i++) {
			byteFields.add(new JTextField());
			byteFields.get(i).setFocusable(false);
			byteFields.get(i).setBackground(SystemColor.menu);
			byteFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			byteFields.get(i).setForeground(dbColor);
			byteFields.get(i).setEditable(false);
			byteFields.get(i).setColumns(10);
			byteLabels.add(new JLabel("DB"+i));
			byteLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);

			byteFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
			byteFields.get(i).setBounds(463-(i*60), 62, 50, 30);
			byteLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
			byteLabels.get(i).setBounds(463-(i*60), 42, 50, 14);
			outputPanel.add(byteLabels.get(i));
			outputPanel.add(byteFields.get(i));
			statusField.setVisible(true);
			statusLabel.setVisible(true);
		}
		teachInPending = true;
	}
	
	/**
	 * Converts the destination text to four bytes or returns null. A usable value also restores
	 * the normal background; an unusable one turns the field red and sets its text to
	 * "0xFFFFFFFF".
	 */
	private byte[] parseDestinationId() {
		
		byte[] result = null;
		try {
			// Hex input is left-padded to eight digits and written back, so "0x1A2B" becomes
			// "0x00001A2B"; a second call in the same send then sees the normalised text and gives
			// the same bytes.
			if (destinationField.getText().toLowerCase().startsWith("0x")) {
				if (destinationField.getText().length() > 2) {
					String text = destinationField.getText().substring(2);
					for (int i = text.length(); i < 8; i++) text = "0" + text;
					result = Tools.hexToBytes(text);
					destinationField.setText("0x" + text);
				}
				// A bare "0x" leaves result null, so this check throws and the catch below treats
				// the entry as unusable.
				if (result.length != 4) {
					destinationField.setBackground(Color.RED);
					destinationField.setText("0xFFFFFFFF");
					return null;
				}
			} else {
				// Decimal text is range-checked against 0xFFFFFFFF; an empty field fails to parse
				// and goes to the catch.
				long test = Long.parseLong(destinationField.getText(), 10);
				if (test > 0xFFFFFFFFL) {
					destinationField.setBackground(Color.RED);
					destinationField.setText("0xFFFFFFFF");
					return null;
				} else {
					// ByteBuffer writes the long big-endian, so the last four of its eight bytes
					// are the value; 305419896 gives 0x12, 0x34, 0x56, 0x78.
					byte[] tmp = ByteBuffer.allocate(8).putLong(test).array();
					result = new byte[4];
					result[0] = tmp[4];
					result[1] = tmp[5];
					result[2] = tmp[6];
					result[3] = tmp[7];				
				}
			}
			destinationField.setBackground(defaultFieldBackground);
			return result;
		} catch (Exception ex) {
			destinationField.setBackground(Color.RED);
			destinationField.setText("0xFFFFFFFF");
			return null;
		}
	}	
}
