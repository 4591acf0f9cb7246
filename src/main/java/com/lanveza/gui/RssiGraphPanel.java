/*
 * Paints a chart of one id's telegram data taken from DeviceRegistry. It draws two axes on a fixed
 * margin, the id's registry display name, a vertical axis title one letter per line, a horizontal
 * title, and two series taken from index 0 and index 1 of each int array. Points are spread evenly
 * across the width and rise 3 pixels per unit above the bottom axis, joined by lines, with
 * optional value labels. The data vector is fetched only in the constructor and in setId, which
 * also requests a repaint; the label setting is read from AirScan on each paint.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.tools.AppSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Diese Klasse zeichnet die RSSI Signalst√§rke Grafik
 * 
 * 
 */
public final class RssiGraphPanel extends JPanel
{
	private static Properties	messages	= AppSettings.getLanguageProperties();

	private static final long	serialVersionUID;
	static
	{
		serialVersionUID = 1L;
	}

	/** Format: 1. RSSI 2.suTe */
	private Vector<int[]>		rssiPoints;

	/**
	 * Gap on every side of the plot; the axes lie on it and the axis titles are centred inside it.
	 */
	private final int			margin	= 20;

	private long				id;

	public RssiGraphPanel(final long id)
	{
		super();
		this.id = id;
		// Fetched once here; paintComponent keeps using this vector until setId replaces it.
		this.rssiPoints = DeviceRegistry.getTelegramData(id);
	}

	public final void setId(final long id)
	{
		this.id = id;
		this.rssiPoints = DeviceRegistry.getTelegramData(id);
		repaint();
	}

	@Override
	protected final void paintComponent(final Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2;
		g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		final int width = getWidth();
		final int height = getHeight();

		// Achsen:
		g2.draw(new Line2D.Double(this.margin, this.margin, this.margin, height - this.margin));
		g2.draw(new Line2D.Double(this.margin, height - this.margin, width - this.margin, height - this.margin));

		// Label Achsen:
		final Font oldFont = g2.getFont();
		// The larger font is used only for the id heading; the saved font is restored so the axis
		// text and value labels use the panel's own font.
		g2.setFont(new java.awt.Font("Helvetica", Font.BOLD | Font.ITALIC, 20));
		// Needs a registry record for the id, because getDisplayName is called on the result
		// directly; the heading starts 170 pixels left of the right edge.
		final String label = "ID: " + DeviceRegistry.getRecord(this.id).getDisplayName();
		g2.drawString(label, getWidth() - 170, 30);
		g2.setFont(oldFont);

		FontRenderContext frc;
		frc = g2.getFontRenderContext();
		final LineMetrics lm = oldFont.getLineMetrics("0", frc);
		// Height of one text line, used as the vertical step between the letters of the stacked
		// title.
		final float sh = lm.getAscent() + lm.getDescent();

		// Y- Achse:
		String s = RssiGraphPanel.messages.getProperty("DrawRSSIGraph.RSSI") + "/" + RssiGraphPanel.messages.getProperty("DrawRSSIGraph.Subtelegrams");
		// Centres the column of letters between the margins, then adds the ascent to reach the
		// first baseline; with height 400, 10 letters and sh 15 this gives 20 + (360 - 150) / 2 =
		// 125, plus the ascent.
		float y = this.margin + ((height - 2 * this.margin) - s.length() * sh) / 2 + lm.getAscent();

		for (int i = 0; i < s.length(); i++)
		{
			final String letter = String.valueOf(s.charAt(i));
			final java.awt.geom.Rectangle2D bounds = oldFont.getStringBounds(letter, frc);
			final double twidth = bounds.getWidth();

			// Centres each letter horizontally inside the left margin.
			final float x = (this.margin - (float) twidth) / 2;

			g2.drawString(letter, x, y);
			y += sh;
		}

		// X- Achse:
		s = "time";

		final float hth = (this.margin - sh) / 2;
		// Baseline that centres one line of text vertically in the bottom margin.
		final float h = height - this.margin + hth + lm.getAscent();
		final java.awt.geom.Rectangle2D bounds = oldFont.getStringBounds(s, frc);
		// Centred across the whole panel width, not just the plot area.
		final float hw = (width - (float) bounds.getWidth()) / 2;
		g2.drawString(s, hw, h);

		// Pixels per data unit: a value of 50 is drawn 150 pixels above the bottom axis.
		final double scale = 3;
		
		// Spreads the points across the plot width. With width 420 and 5 points they lie 400 / 4 =
		// 100 pixels apart. A single point is drawn at the left.
		final double deltaX = (double) (width - 2 * this.margin) / Math.max(1, this.rssiPoints.size() - 1);

		// Draw rssi line on Graph:
		g2.setPaint(Color.green.darker());
		// Joins neighbouring points, so n points give n - 1 segments, and fewer than two points
		// give none.
		for (int i = 0; i < this.rssiPoints.size() - 1; i++)
		{
			final double x1 = this.margin + i * deltaX;
			final double y1 = height - this.margin - scale * this.rssiPoints.get(i)[0];
			final double x2 = this.margin + (i + 1) * deltaX;
			final double y2 = height - this.margin - scale * this.rssiPoints.get(i + 1)[0];
			g2.draw(new Line2D.Double(x1, y1, x2, y2));
		}

		// Draw rssi points on Graph:
		g2.setPaint(Color.red);
		for (int i = 0; i < this.rssiPoints.size(); i++)
		{
			final double x = this.margin + i * deltaX;
			final double yPos = height - this.margin - scale * this.rssiPoints.get(i)[0];

			if (AirScan.isRssiLabelsShown())
			{
				// Index 0 values get a minus sign in their label, so 70 is shown as -70, 3 pixels
				// above the point.
				g2.drawString("-" + this.rssiPoints.get(i)[0], (float) x - 1, (float) yPos - 3);
			}
			// A 4 by 4 dot centred on the point, drawn after the lines so it sits on top of them.
			g2.fill(new Ellipse2D.Double(x - 2, yPos - 2, 4, 4));
		}

		// Draw subtelegram line on Graph:
		g2.setPaint(Color.blue.brighter());
		for (int i = 0; i < this.rssiPoints.size() - 1; i++)
		{
			final double x1 = this.margin + i * deltaX;
			final double y1 = height - this.margin - scale * this.rssiPoints.get(i)[1];
			final double x2 = this.margin + (i + 1) * deltaX;
			final double y2 = height - this.margin - scale * this.rssiPoints.get(i + 1)[1];
			g2.draw(new Line2D.Double(x1, y1, x2, y2));
		}

		// Draw subtelegram points on Graph:
		g2.setPaint(Color.blue.darker());
		for (int i = 0; i < this.rssiPoints.size(); i++)
		{
			final double x = this.margin + i * deltaX;
			final double yPos = height - this.margin - scale * this.rssiPoints.get(i)[1];

			if (AirScan.isRssiLabelsShown())
			{
				// Index 1 values are labelled as they are, without a sign.
				g2.drawString(this.rssiPoints.get(i)[1] + "", (float) x - 1, (float) yPos - 3);
			}
			g2.fill(new Ellipse2D.Double(x - 2, yPos - 2, 4, 4));
		}
	}
}
