package com.lanveza.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The Class ImagePanel is the panel to draw an image.
 */
public final class ImagePanel extends JPanel
{

	private static final long	serialVersionUID	= 2864860769811414939L;

	private Image				image;

	/**
	 * Construct the panel
	 * 
	 * @param image
	 *            the picture
	 * @param bkgnd
	 *            the background color
	 */
	public ImagePanel(BufferedImage image, Color bkgnd)
	{
		this.image = image;
		// Preferred, minimum and maximum size are all fixed to the image, so layout managers
		// cannot resize the panel.
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		setLayout(null);
		setBackground(bkgnd);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 0, 0, null);
	}

	/**
	 * Load an image to display
	 * 
	 * @param image
	 *            the image to display
	 */
	public final void setImage(BufferedImage image)
	{
		// The panel keeps the size of the first image; a new image of another size is drawn from
		// the top-left corner without resizing.
		this.image = image;
		repaint();
	}
}
