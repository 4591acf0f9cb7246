/*
 * Renders a list entry whose value is an Integer index by showing the icon at that index in the
 * constructor's array. The icon is centred on an opaque label in the list's selection or normal
 * colours, and the same label is returned for every cell.
 */
package com.lanveza.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Diese Klasse zeigt zu jedem Listeneintrag das zugehörige Icon an
 */
public final class IconCellRenderer extends JLabel implements ListCellRenderer<Object>
{

	private static final long	serialVersionUID	= 8438345724076447810L;
	private ImageIcon[]			icons				= null;

	public IconCellRenderer(final ImageIcon[] icons)
	{
		super();

		this.icons = icons;

		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	public final Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		// A non-Integer value throws ClassCastException, and a null value fails on unboxing.
		final int _value = (Integer) value;

		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// The index must lie within the array; a null entry leaves the label without an icon.
		final ImageIcon icon = this.icons[_value];

		setIcon(icon);
		if (icon != null)
		{
			setFont(list.getFont());
		}

		return this;
	}

}
