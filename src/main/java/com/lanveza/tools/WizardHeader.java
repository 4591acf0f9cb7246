/*
 * Lays out a fixed-height wizard header by hand: an icon, a bold title and a description line
 * above a gradient bar, inside an etched panel with no layout manager. Each text or icon setter
 * and each size or bounds override calls layoutLabels so label positions follow the current width,
 * and the overrides then pin the bar to the bottom and size the panel to the requested width and
 * height.
 */
package com.lanveza.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public final class WizardHeader extends JComponent {
	
	private static final long serialVersionUID = 1L;
	private ImagePanel iconPanel;
	private JLabel headerLabel;
	private JLabel textLabel;
	private GradientBar gradientBar;
	private JPanel contentPanel;
	
	private boolean highlighted = false;
	
	public WizardHeader() {
		iconPanel = new ImagePanel();
		headerLabel = new JLabel();
		textLabel = new JLabel();
		gradientBar = new GradientBar();
		contentPanel = new JPanel();
		
		// The icon keeps the 32x32 size ImagePanel sets on itself, because setImage changes only
		// its preferred size and the null layout ignores that.
		iconPanel.setLocation(10, 7);
		
		headerLabel.setBounds(new Rectangle(59, 5, 36, 18));
		headerLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		headerLabel.setText("JWizardHeader");
		
		textLabel.setBounds(new Rectangle(84, 25, 11, 14));
		textLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		textLabel.setText("JWizardText");
		
		gradientBar.setLocation(2, 44);
		
		contentPanel.setLayout(null);
		contentPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		contentPanel.add(iconPanel);
		contentPanel.add(headerLabel);
		contentPanel.add(textLabel);
		contentPanel.add(gradientBar);
		
		// All three heights are HEIGHT (54), so managers that honor them keep the header that tall
		// while its width stretches.
		setPreferredSize(new Dimension(160, HEIGHT));
		setMinimumSize(new Dimension(0, HEIGHT));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, HEIGHT));
		
		add(contentPanel);
		
		validate();
		repaint();
	}
	
	public final void setIcon(Image image) {
		iconPanel.setImage(image);
		// Lays out again because having an icon raises the title's lowest x from 5 to 59.
		layoutLabels();
	}
	
	private final static int HEIGHT = 54;
	
	private void layoutLabels() {
		int headerWidth = headerLabel.getPreferredSize().width;
		int textWidth = textLabel.getPreferredSize().width;
		int textWidthMax = Math.max(headerWidth, textWidth);
		int textWidthRemaining = (textWidth != 0) ? ((highlighted ? 25 : 25)) : 0;
		// Centers the wider label, less 25 when there is description text; e.g. width 400, title
		// 100 and text 80 give 200 - 50 - 25 = 125, while a width of 0 before the first resize
		// gives a negative value that the clamp below raises.
		int maxWidth = getWidth() / 2 - textWidthMax / 2 - textWidthRemaining;
		// Keep the header clear of the icon when one is set
		if (iconPanel.getImage() == null) {
			if (maxWidth < 5)
				maxWidth = 5;
		} else {
			if (maxWidth < 59)
				maxWidth = 59;
		}
		int labelWidth = getWidth() / 2;
		labelWidth -= ((highlighted) ? textWidthMax / 2 : textWidthMax / 2);
		labelWidth += ((iconPanel.getImage() == null) ? 0 : 1);
		// With those numbers the title is wider, so the preferred width is 125 + 100 = 225; a
		// wider text would give maxWidth + 35 + text width instead.
		int preferredWidth = (headerWidth >= textWidth) ? maxWidth + headerWidth : (maxWidth + 35) + textWidth;
		headerLabel.setBounds(maxWidth, 5, getWidth() - 64, 18);
		textLabel.setBounds(headerLabel.getX() + ((highlighted) ? 30 : 30), 25, getWidth() - 64 - 25, 14);
		setPreferredSize(new Dimension(preferredWidth, getPreferredSize().height));
	}
	
	public final void setHeaderText(String text) {
		headerLabel.setText(text);
		layoutLabels();
	}
	
	public final void setDescriptionText(String text) {
		textLabel.setText(text);
		layoutLabels();
	}
	
	@Override
	public final void setBounds(int x, int y, int width, int height) {
		// super.setBounds runs first so layoutLabels and the bar see the new size; the bar sits 2
		// pixels in from each side with its top 12 pixels above the bottom, e.g. y 42 at height
		// 54.
		super.setBounds(x, y, width, height);
		layoutLabels();
		gradientBar.setBounds(2, getHeight() - 12, width - 4, 10);
		contentPanel.setBounds(0, 0, width, height);
	}
	
	@Override
	public final void setBounds(Rectangle r) {
		int x = (int)r.getX();
		int y = (int)r.getY();
		int width = (int)r.getWidth();
		int height = (int)r.getHeight();
		// The header's own height is forced to HEIGHT here, while the inner panel still takes the
		// rectangle's height.
		super.setBounds(x, y, width, HEIGHT);
		layoutLabels();
		gradientBar.setBounds(2, getHeight() - 12, width - 4, 10);
		contentPanel.setBounds(0, 0, width, height);
	}
	
	@Override
	public final void setSize(Dimension d) {
		int width = (int)d.getWidth();
		int height = (int)d.getHeight();
		super.setSize(width, HEIGHT);
		layoutLabels();
		gradientBar.setBounds(2, getHeight() - 12, width - 4, 10);
		contentPanel.setSize(width, height);
	}
	
	@Override
	public final void setSize(int width, int height) {
		super.setSize(width, height);
		layoutLabels();
		gradientBar.setBounds(2, getHeight() - 12, width - 4, 10);
		contentPanel.setSize(width, height);
	}
	
	@Override
	public final void setBackground(Color bg) {
		contentPanel.setBackground(bg);;
	}
	
	@Override
	public final Color getBackground() {
		return contentPanel.getBackground();
	}
}
