/*
 * Draws an optional image unscaled at its top-left corner and sets its preferred size to that
 * image's size.
 */
package com.lanveza.tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

public final class ImagePanel extends JComponent {
	private static final long serialVersionUID = 1L;
	
	private Image image = null;
	private boolean ready = false;
	private boolean selected = false;
	private boolean hovered  = false;
	
	public ImagePanel() {
		setPreferredSize(new Dimension(32, 32));
		// The 32x32 size holds until a parent layout changes it; setImage alters only the
		// preferred size.
		setSize(32, 32);
	}
	
	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		if(image != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.drawImage((selected || hovered) ? image : image, 0, 0, null);
		}
	}
	
	public final Image getImage() {
		return this.image;
	}
	
	public final void setImage(Image image) {
		// A null argument is ignored, leaving the current image in place.
		if(image != null) {
			this.image = image;
			setPreferredSize(new Dimension(this.image.getWidth(null), this.image.getHeight(null)));
			validate();
			repaint();
		}
	}
}
