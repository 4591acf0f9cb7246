package com.lanveza.gui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the answer tables. Their models hand it texts and numbers alike; each is shown as
 * text, centred in its cell.
 */
public final class CellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public CellRenderer()
	{
		super();
		setHorizontalAlignment(CENTER);
	}
}
