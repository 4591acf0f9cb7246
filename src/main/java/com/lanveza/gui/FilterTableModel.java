package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Telegram;
import com.lanveza.tools.AppSettings;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model showing the entries of the filter list.
 */
public final class FilterTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 5467918167992284446L;
	private static Properties properties = AppSettings.getLanguageProperties();

	private Vector<Telegram> rows = null;

	/**
	 * Instantiates a new filter table model.
	 */
	public FilterTableModel()
	{

		// Filters are read only here; the dialog creates a new model after each change instead of
		// updating this one.
		rows = DeviceRegistry.getFilters();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getRowCount()
	 */
	@Override
	public final int getRowCount()
	{
		// A null list is shown as an empty table.
		if (rows == null)
		{
			return 0;
		}
		else
		{
			return rows.size();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount()
	{

		return 3;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(int columnIndex)
	{
		String columnName = null;
		switch (columnIndex)
		{
			case 0:
				columnName = properties.getProperty("FilterTableModel.MessageORG");
				break;

			case 1:
				columnName = properties.getProperty("FilterTableModel.EnOceanID");
				break;

			case 2:
				columnName = properties.getProperty("FilterTableModel.RSSI");
				break;

		}
		return columnName;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
	public final Class<?> getColumnClass(int columnIndex)
	{

		return String.class;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex)
	{

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex)
	{

		Object value = null;

		switch (columnIndex)
		{

			case 0:
				value = rows.get(rowIndex).getRorgName();
				break;

			case 1:
				// With hex display on the ID column shows the telegram's data text,
				// otherwise its formatted ID.
				if (AirScan.isHexDisplay())
					value = rows.get(rowIndex).getData();
				else
					value = rows.get(rowIndex).getIdString();
				break;

			case 2:
				value = rows.get(rowIndex).getThresholdText();
				break;

			default:
				break;
		}
		return value;
	}

	/*
	 * Listeners are not registered.
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	@Override
	public final void addTableModelListener(TableModelListener l)
	{
	}

	/*
	 * Listeners are not registered.
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	@Override
	public final void removeTableModelListener(TableModelListener l)
	{
	}
}
