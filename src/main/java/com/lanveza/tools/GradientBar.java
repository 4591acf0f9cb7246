/*
 * Paints a horizontal color ramp across its full width; the two end colors are fetched from
 * AirScan when each bar is created.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public final class GradientBar extends JComponent {
	private static final long serialVersionUID = 1L;
	
	private Color startColor = AirScan.getColor("mes.gradient.from");
	private Color endColor = AirScan.getColor("mes.gradient.to");
	
	public GradientBar() {
		setPreferredSize(new Dimension(100, 10));
		setEnabled(false);
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		GradientPaint gp = new GradientPaint(0, 0, startColor, getWidth(), 0, endColor, false);
		g2d.setPaint(gp);
		// Only the clip is filled, but the ramp is anchored to x=0 and the full width, so a
		// partial repaint still gets the same color at each x.
		g2d.fill(g.getClip());
	}
}
