package com.lanveza.gui;

import com.lanveza.sensor.Sensor;
import com.lanveza.tools.IconFactory;
import com.lanveza.tools.Settings;
import com.lanveza.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * SensorCellRenderer is the renderer for the JList objects that are used to the display the
 * sensors. It is similar (but not the same) as The DefaultListCellRenderer
 * Every time there is any interaction with the sensor list (new sensor selected/deselected, sensor added/removed, etc)
 * this renderer's getListCellRendererComponent() function is called
 */
public final class SensorCellRenderer extends JLabel implements ListCellRenderer{

	/**
	 * One JLabel is reused for every row. Each call must set the border, icon, colours, text and
	 * tooltip, or the previous row's values carry over.
	 */
	private static final long serialVersionUID = 6562387169729211269L;
	private static Properties messages = Settings.getMessages();

	/**
	 * Colours are read once at construction. Later changes to the colour settings do not reach an
	 * existing renderer.
	 */
	private Color selectedBackground = AirScan.getColor("mes.list.background.selected");
	private Color selectedForeground = AirScan.getColor("mes.list.foreground.selected");
	private Color unselectedBackground = AirScan.getColor("mes.list.background.notSelected");
	private Color unselectedForeground = AirScan.getColor("mes.list.foreground.notSelected");

	// these colors are used to show a highlighted sensor in the list
	private Color highlightSelectedBackground = AirScan.getColor("mes.list.background.highlight.selected");
	private Color highlightSelectedForeground = AirScan.getColor("mes.list.foreground.highlight.selected");
	private Color highlightUnselectedBackground = AirScan.getColor("mes.list.background.highlight.notSelected");
	private Color highlightUnselectedForeground = AirScan.getColor("mes.list.foreground.highlight.notSelected");
	private Color learnBorderColor = AirScan.getColor("mes.list.border.learn");
	private Color separatorBorderColor = AirScan.getColor("mes.list.border.seperator");
	private String topUnselectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.top.notSelected"));
	private String topUnselectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.top.notSelected.highlighted"));
	private String topSelectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.top.selected"));
	private String topSelectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.top.selected.highlighted"));
	private String middleUnselectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.middle.notSelected"));
	private String middleUnselectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.middle.notSelected.highlighted"));
	private String middleSelectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.middle.selected"));
	private String middleSelectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.middle.selected.highlighted"));
	private String bottomUnselectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.bottom.notSelected"));
	private String bottomUnselectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.bottom.notSelected.highlighted"));
	private String bottomSelectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.bottom.selected"));
	private String bottomSelectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.text.bottom.selected.highlighted"));
	private String rssiRedText = Tools.toHtmlColor(AirScan.getColor("mes.list.rssi.red"));
	private String rssiYellowText = Tools.toHtmlColor(AirScan.getColor("mes.list.rssi.yellow"));
	private String rssiGreenText = Tools.toHtmlColor(AirScan.getColor("mes.list.rssi.green"));
	private String rssiSelectedText = Tools.toHtmlColor(AirScan.getColor("mes.list.rssi.selected"));
	private String rssiSelectedHighlightedText = Tools.toHtmlColor(AirScan.getColor("mes.list.rssi.selected.highlighted"));

	public SensorCellRenderer() {
		// JLabel is transparent by default. Without this the row backgrounds would not paint.
		setOpaque(true);
	}
	/**
	 * @see javax.swing.DefaultListCellRenderer
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {

		Sensor s = (Sensor) value;

		// Reset on every call because learn state 2 replaces it with a wider left border.
		this.setBorder(BorderFactory.createMatteBorder(0,0,1,0,separatorBorderColor));

		// A sensor without a type code gets the default icon.
		if(s.getTypeCode() == null) {
			setIcon(new ImageIcon(IconFactory.getDefaultIcon()));
		} else {
			setIcon(new ImageIcon(IconFactory.getSensorIcon(s.getTypeCode(),s.getProfile())));
		}

		// highlighted sensor
		if(s.getLearnState() == 1){
			if(isSelected){
				this.setBackground(highlightSelectedBackground);
				this.setForeground(highlightSelectedForeground);
			} else {
				this.setBackground(highlightUnselectedBackground);
				this.setForeground(highlightUnselectedForeground);
			}
		// highlighted sensor with learn border
		} else if(s.getLearnState() == 2){
			if(isSelected){
				this.setBackground(highlightSelectedBackground);
				this.setForeground(highlightSelectedForeground);
				this.setBorder(BorderFactory.createMatteBorder(0,0,1,3,learnBorderColor));
			} else {
				this.setBackground(highlightUnselectedBackground);
				this.setForeground(highlightUnselectedForeground);
				this.setBorder(BorderFactory.createMatteBorder(0,0,1,3,learnBorderColor));
			}
		} else {
			if(isSelected){
				this.setBackground(selectedBackground);
				this.setForeground(selectedForeground);
			} else {
				this.setBackground(unselectedBackground);
				this.setForeground(unselectedForeground);
			}
		}

		// determine RSSI, if applicable
		int rssi = 0;
		// Without a telegram, or if reading it fails, rssi stays 0 and shows as "-0 dB".
		if(s.getLastTelegram() != null){
			try {
				rssi = s.getLastTelegram().getRssi();
			} catch(Exception e){
				rssi = 0;
			}
		}

		// determine text foreground color
		String bgtext;
		if(isSelected){
			// if selected
			// note: the reason for 2 if's here is that a sensor can be
			// selected AND highlighted at the same time
			if(s.getLearnState() > 0){
				// rssi is shown as a negated magnitude, so 67 displays as "-67 dB". The padding
				// pushes the value to the right of the label.
				this.setText("<html><B><font color="+topSelectedHighlightedText+">"+s.getHexId()+
						"<br></font></B><font color="+middleSelectedHighlightedText+">"+s.getTypeDescription()+
						"<br></font><font color="+bottomSelectedHighlightedText+"><B>RSSI:<font color="+rssiSelectedHighlightedText+
						">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-"+rssi+" dB</B></font></html>");
			} else {
				this.setText("<html><B><font color="+topSelectedText+">"+s.getHexId()+
						"<br></font></B><font color="+middleSelectedText+">"+s.getTypeDescription()+
						"<br></font><font color="+bottomSelectedText+"><B>RSSI:<font color="+rssiSelectedText+
						">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-"+rssi+" dB</B></font></html>");
			}
		} else {
			// A larger value means a weaker signal. Red is tested first, so its threshold must be
			// at least yellow's for yellow to occur. With thresholds 90 and 75, 95 is red, 80
			// yellow and 60 green. Selected rows ignore the thresholds.
			if(rssi >= Settings.rssiRedThreshold){
				// red, weak signal strength
				bgtext = rssiRedText;
			} else if(rssi >= Settings.rssiYellowThreshold){
				// yellow, meaning mediocre signal strength
				bgtext = rssiYellowText;
			} else {
				// green, meaning good (high) signal strength
				bgtext = rssiGreenText;
			}

			if(s.getLearnState() > 0) {
				this.setText("<html><B><font color="+topUnselectedHighlightedText+">"+s.getHexId()+
						"<br></font></B><font color="+middleUnselectedHighlightedText+">"+s.getTypeDescription()+
						"<br></font><font color="+bottomUnselectedHighlightedText+"><B>RSSI:<font color="+bgtext+
						">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-"+rssi+" dB</B></font></html>");
			} else {
				this.setText("<html><B><font color="+topUnselectedText+">"+s.getHexId()+
						"<br></font></B><font color="+middleUnselectedText+">"+s.getTypeDescription()+
						"<br></font><font color="+bottomUnselectedText+"><B>RSSI:<font color="+bgtext+
						">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-"+rssi+" dB</B></font></html>");
			}
		}

		boolean showDecimalAddress;
		// The tooltip shows the form the list is not showing: decimal when rows display hex, and
		// hex otherwise.
		if(AirScan.isHexDisplay()){
			showDecimalAddress = true;
		}
		else {
			showDecimalAddress = false;
		}

		if(showDecimalAddress) {
			this.setToolTipText("<html>"+messages.getProperty("ScrollPaneCellRenderer.DEC")
					+s.getId()+"<br>"+s.getName()+"</html>");
		} else {
			this.setToolTipText("<html>"+messages.getProperty("ScrollPaneCellRenderer.HEX")
					+s.getHexId()+"<br>"+s.getName()+"</html>");
		}

		return this;
	}
}
