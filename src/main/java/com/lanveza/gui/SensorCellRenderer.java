/*
 * Draws each sensor-list row as a three-line HTML label (hex address, name and signal strength)
 * with an icon chosen from the sensor's profile. The constructor reads all colours once from the
 * application's colour settings. Row backgrounds are kept as Color objects, and text colours as
 * hex strings that are spliced into font tags. Each render picks background, border and text
 * colours from the selection flag and the sensor's repeat count. It grades the RSSI colour on
 * unselected rows and sets a tooltip showing the address in the other number base.
 */
package com.lanveza.gui;

import com.lanveza.radio.Sensor;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class SensorCellRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 6562387169729211269L;
	/**
	 * Language strings for the tooltip labels, loaded once when the class is first used and shared
	 * by every instance.
	 */
	private static Properties messages;
	/**
	 * Swing colours passed to setBackground, setForeground and the matte borders.
	 */
	private Color selectedBackground, selectedForeground, unselectedBackground, unselectedForeground, highlightSelectedBackground, highlightSelectedForeground, highlightUnselectedBackground, highlightUnselectedForeground, learnBorder, separatorBorder;
	/**
	 * Text colours held as strings from Tools.colorToHex, ready to drop into the font color
	 * attributes of the row's HTML.
	 */
	private String topTextUnselected, topTextUnselectedHighlighted, topTextSelected, topTextSelectedHighlighted, middleTextUnselected, middleTextUnselectedHighlighted, middleTextSelected, middleTextSelectedHighlighted, bottomTextUnselected, bottomTextUnselectedHighlighted, bottomTextSelected, bottomTextSelectedHighlighted, rssiRed, rssiYellow, rssiGreen, rssiSelected, rssiSelectedHighlighted;

	static
	{
		messages = AppSettings.getLanguageProperties();
	}

	/**
	 * Every lookup happens here once, so an existing renderer keeps the colours that were
	 * configured when it was built.
	 */
	public SensorCellRenderer()
	{
		selectedBackground = AirScan.getColor("mes.list.background.selected");
		selectedForeground = AirScan.getColor("mes.list.foreground.selected");
		unselectedBackground = AirScan.getColor("mes.list.background.notSelected");
		unselectedForeground = AirScan.getColor("mes.list.foreground.notSelected");
		highlightSelectedBackground = AirScan.getColor("mes.list.background.highlight.selected");
		highlightSelectedForeground = AirScan.getColor("mes.list.foreground.highlight.selected");
		highlightUnselectedBackground = AirScan.getColor("mes.list.background.highlight.notSelected");
		highlightUnselectedForeground = AirScan.getColor("mes.list.foreground.highlight.notSelected");
		learnBorder = AirScan.getColor("mes.list.border.learn");
		separatorBorder = AirScan.getColor("mes.list.border.seperator");
		topTextUnselected = Tools.colorToHex(AirScan.getColor("mes.list.text.top.notSelected"));
		topTextUnselectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.top.notSelected.highlighted"));
		topTextSelected = Tools.colorToHex(AirScan.getColor("mes.list.text.top.selected"));
		topTextSelectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.top.selected.highlighted"));
		middleTextUnselected = Tools.colorToHex(AirScan.getColor("mes.list.text.middle.notSelected"));
		middleTextUnselectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.middle.notSelected.highlighted"));
		middleTextSelected = Tools.colorToHex(AirScan.getColor("mes.list.text.middle.selected"));
		middleTextSelectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.middle.selected.highlighted"));
		bottomTextUnselected = Tools.colorToHex(AirScan.getColor("mes.list.text.bottom.notSelected"));
		bottomTextUnselectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.bottom.notSelected.highlighted"));
		bottomTextSelected = Tools.colorToHex(AirScan.getColor("mes.list.text.bottom.selected"));
		bottomTextSelectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.text.bottom.selected.highlighted"));
		rssiRed = Tools.colorToHex(AirScan.getColor("mes.list.rssi.red"));
		rssiYellow = Tools.colorToHex(AirScan.getColor("mes.list.rssi.yellow"));
		rssiGreen = Tools.colorToHex(AirScan.getColor("mes.list.rssi.green"));
		rssiSelected = Tools.colorToHex(AirScan.getColor("mes.list.rssi.selected"));
		rssiSelectedHighlighted = Tools.colorToHex(AirScan.getColor("mes.list.rssi.selected.highlighted"));
		// A JLabel that is not opaque leaves its background unpainted, so without this the
		// selection and highlight backgrounds would not show.
		setOpaque(true);
	}

	/**
	 * The same label is returned for every row and reconfigured each time, so each property must
	 * be set on every path through this method. The value must be a Sensor, or the cast throws
	 * ClassCastException.
	 */
	public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		final Sensor sensor = (Sensor) value;
		// Setting the plain separator border first clears the wider learn border left behind by a
		// row with repeat count 2 that was drawn earlier.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, separatorBorder));
		// A sensor with no profile type gets the RPS icon; otherwise the icon depends on both the
		// type and its rorg.
		if(sensor.getEepType() == null) setIcon(new ImageIcon(SensorIcons.getRpsIcon()));
		else setIcon(new ImageIcon(SensorIcons.getSensorIcon(sensor.getEepType(), sensor.getRorg())));
		// dbm stays 0 when there is no telegram or getDbm throws.
		int dbm = 0;
		if(sensor.getTelegram() != null)
		{
			try
			{
				dbm = sensor.getTelegram().getDbm();
			}
			catch(Exception e)
			{}
		}
		// Repeat count 1 gives highlight colours. Count 2 gives the same colours plus a 3-pixel
		// learn-coloured edge on the right (createMatteBorder takes top, left, bottom, right) and
		// keeps the 1-pixel bottom separator. Any other count, 0 or 3 and above, uses plain
		// colours.
		if(sensor.getRepeatCount() == 1)
		{
			if(isSelected)
			{
				setBackground(highlightSelectedBackground);
				setForeground(highlightSelectedForeground);
			}
			else
			{
				setBackground(highlightUnselectedBackground);
				setForeground(highlightUnselectedForeground);
			}
		}
		else if(sensor.getRepeatCount() == 2)
		{
			if(isSelected)
			{
				setBackground(highlightSelectedBackground);
				setForeground(highlightSelectedForeground);
				setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorder));
			}
			else
			{
				setBackground(highlightUnselectedBackground);
				setForeground(highlightUnselectedForeground);
				setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorder));
			}
		}
		else
		{
			if(isSelected)
			{
				setBackground(selectedBackground);
				setForeground(selectedForeground);
			}
			else
			{
				setBackground(unselectedBackground);
				setForeground(unselectedForeground);
			}
		}
		// Text colours test repeatCount > 0 rather than the cases above, so a count of 3 gets a
		// plain background but the highlighted text colours.
		if(isSelected)
		{
			// The value is shown with a minus sign: dbm 75 prints as "-75 dB", and 0 prints as "-0
			// dB".
			if(sensor.getRepeatCount() > 0) setText("<html><B><font color=" + topTextSelectedHighlighted + ">" + sensor.getHexAddress() + "<br></font></B><font color=" + middleTextSelectedHighlighted + ">" + sensor.getName() + "<br></font><font color=" + bottomTextSelectedHighlighted + "><B>RSSI:<font color=" + rssiSelectedHighlighted + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-" + dbm + " dB</B></font></html>");
			else setText("<html><B><font color=" + topTextSelected + ">" + sensor.getHexAddress() + "<br></font></B><font color=" + middleTextSelected + ">" + sensor.getName() + "<br></font><font color=" + bottomTextSelected + "><B>RSSI:<font color=" + rssiSelected + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-" + dbm + " dB</B></font></html>");
		}
		else
		{
			String rssiColor;
			// Only unselected rows are colour-graded. Larger dbm means a more negative reading, so
			// values at or above threshold B turn red, those at or above A turn yellow, and the
			// rest green. Three bands only appear when B is at least A.
			if(dbm >= AppSettings.defaultThresholdB) rssiColor = rssiRed;
			else if(dbm >= AppSettings.defaultThresholdA) rssiColor = rssiYellow;
			else rssiColor = rssiGreen;
			// The address is bold on the first line and the name is on the second. The third line
			// is the RSSI label, then a run of non-breaking spaces and the value.
			if(sensor.getRepeatCount() > 0) setText("<html><B><font color=" + topTextUnselectedHighlighted + ">" + sensor.getHexAddress() + "<br></font></B><font color=" + middleTextUnselectedHighlighted + ">" + sensor.getName() + "<br></font><font color=" + bottomTextUnselectedHighlighted + "><B>RSSI:<font color=" + rssiColor + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-" + dbm + " dB</B></font></html>");
			else setText("<html><B><font color=" + topTextUnselected + ">" + sensor.getHexAddress() + "<br></font></B><font color=" + middleTextUnselected + ">" + sensor.getName() + "<br></font><font color=" + bottomTextUnselected + "><B>RSSI:<font color=" + rssiColor + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-" + dbm + " dB</B></font></html>");
		}
		// When hex display is on, the tooltip shows the decimal address. This is the
		// reverse of getSensorKeys, which uses hex in that case.
		if(AirScan.isHexDisplay()) setToolTipText("<html>" + messages.getProperty("ScrollPaneCellRenderer.DEC") + sensor.getAddress() + "<br>" + sensor.getDescription() + "</html>");
		else setToolTipText("<html>" + messages.getProperty("ScrollPaneCellRenderer.HEX") + sensor.getHexAddress() + "<br>" + sensor.getDescription() + "</html>");
		return this;
	}
}
