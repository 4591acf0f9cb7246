/*
 * Supplies a read-only six-column Swing table of open sessions. reload copies the open entries
 * from DeviceRegistry.getRequests into the row list and notifies listeners. getValueAt then reads
 * each row's last packet, or its last valid packet when that is null, so every column of a row
 * comes from one packet. Column names are looked up in the shared language properties, and the ID
 * column consults DeviceRegistry and the AirScan hex-display setting at each call.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.Tools;
import com.lanveza.tools.AppSettings;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public final class AnswerTableModel extends AbstractTableModel
{
	private static final long				serialVersionUID	= 5467918167992284446L;

	/**
	 * Read once at class initialisation and shared by all instances.
	 */
	private static Properties				messages			= AppSettings.getLanguageProperties();

	/**
	 * Row list: table row i is element i. It starts empty, so the table shows no rows until reload
	 * runs, and reload replaces the whole vector.
	 */
	Vector<com.lanveza.radio.Session2>	answers				= null;

	public AnswerTableModel()
	{
		super();

		this.answers = new Vector<com.lanveza.radio.Session2>();
	}

	@Override
	public final int getRowCount()
	{
		return this.answers.size();
	}

	@Override
	public final int getColumnCount()
	{
		// Must agree with the cases 0 to 5 in getColumnName and getValueAt; any other index gets a
		// null name or value.
		return 6;
	}

	@Override
	public final String getColumnName(final int columnIndex)
	{
		// Stays null for an index outside 0 to 5.
		String name = null;

		switch (columnIndex)
		{
			case 0:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.Time");
				break;
			}
			case 1:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.ID");
				break;
			}
			case 2:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.RSSI_OUT");
				break;
			}
			case 3:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.RSSI_IN");
				break;
			}
			case 4:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.SubtelCount_IN");
				break;
			}
			case 5:
			{
				name = AnswerTableModel.messages.getProperty("AllAnswerListTableModel.Status_IN");
				break;
			}
		}
		return name;
	}

	@Override
	public final Class<?> getColumnClass(final int columnIndex)
	{
		// Columns 2 and 4 hold numbers, the others texts; the row sorter compares either kind.
		return Comparable.class;
	}

	@Override
	public final boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return false;
	}

	@Override
	public final Object getValueAt(final int rowIndex, final int columnIndex)
	{
		SensorMessage packet = null;

		// A row whose last packet is null goes to the else branch, which reads the last valid
		// packet instead.
		if ((packet = this.answers.get(rowIndex).getLastPacket()) != null)
		{
			switch (columnIndex)
			{
				case 0:
				{
					return packet.getDateText();
				}
				case 1:
				{
					Sensor record = null;
					// The ID column prefers the registry's display name. Otherwise it shows hex
					// when hex display is on, and decimal if not.
					if ((record = DeviceRegistry.getRecord(packet.getSenderId())) != null)
					{
						return record.getDisplayName();
					}
					else if (AirScan.isHexDisplay())
					{
						return "0x" + Tools.toHexString(packet.getSenderId(), false);
					}
					else
					{
						return Long.toString(packet.getSenderId());
					}
				}
				case 2:
				{
					// Negates the fifth data byte after widening it to int, so a byte of 70 shows
					// as -70; the array needs at least five bytes.
					return -(packet.getDataBytes()[4]);
				}
				case 3:
				{
					return packet.getDbmText();
				}
				case 4:
				{
					return packet.getSubtelegramCount();
				}
				case 5:
				{
					return packet.getRepeaterLevel();
				}
				default:
				{
					return null;
				}
			}
		}
		else
		{
			// The columns match the branch above except column 0, which shows the missing-signal
			// text in place of a time.
			packet = this.answers.get(rowIndex).getLastValidPacket();
			switch (columnIndex)
			{
				case 0:
				{
					return AnswerTableModel.messages.getProperty("AllAnswerListTableModel.MissingSignal");
				}
				case 1:
				{
					Sensor record = null;
					if ((record = DeviceRegistry.getRecord(packet.getSenderId())) != null)
					{
						return record.getDisplayName();
					}
					else if (AirScan.isHexDisplay())
					{
						return "0x" + Tools.toHexString(packet.getSenderId(), false);
					}
					else
					{
						return Long.toString(packet.getSenderId());
					}
				}
				case 2:
				{
					return -(packet.getDataBytes()[4]);
				}
				case 3:
				{
					return packet.getDbmText();
				}
				case 4:
				{
					return packet.getSubtelegramCount();
				}
				case 5:
				{
					return packet.getRepeaterLevel();
				}
				default:
				{
					return null;
				}
			}
		}
	}

	/**
	 * Empty: isCellEditable returns false for every cell, so no edit is stored.
	 */
	@Override
	public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
	{}

	@Override
	public final void addTableModelListener(final TableModelListener l)
	{
		super.addTableModelListener(l);
	}

	@Override
	public final void removeTableModelListener(final TableModelListener l)
	{
		super.removeTableModelListener(l);
	}

	/**
	 * Builds a new vector rather than clearing the old one, so a reference taken before the call
	 * keeps the previous rows. The table is told that all rows changed.
	 */
	public final void reload()
	{
		this.answers = new Vector<com.lanveza.radio.Session2>();

		final Vector<com.lanveza.radio.Session2> requests = DeviceRegistry.getRequests();

		for (int i = 0; i < requests.size(); i++)
		{
			// Closed sessions are skipped and open ones keep the registry's order, so row indices
			// follow that order.
			if (requests.get(i).isOpen())
			{
				this.answers.add(requests.get(i));
			}
		}
		fireTableDataChanged();
	}

}
