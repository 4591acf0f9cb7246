/*
 * Serves one open request session from DeviceRegistry to a read-only five-column table. The
 * constructor stores the id and looks the session up; getRowCount and getValueAt then read packets
 * from whichever session object that lookup found. findSession is run again on each dialog refresh
 * to pick up the registry's current object, and keeps the previous session when no open one
 * matches. Listener registration is ignored, so changes reach a table only when its owner redraws
 * it.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Session2;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Data model for all incoming sensor telegrams related to a command request.
 * 
 */
public final class SingleAnswerListTableModel
        extends AbstractTableModel
{
    private static final long  serialVersionUID = 5467918167992284446L;
    private static Properties properties        = AppSettings.getLanguageProperties();

    /**
     * Package-private so the dialog's export buttons can read it; null until findSession matches,
     * and getRowCount and getValueAt need it set.
     */
    Session2           session     = null;
    private long    sessionId   = 0L;

    /**
     * Creates the model for the open request session with the given id.
     * 
     * @param requestId
     *            Unique identifier for the request session.
     */
    public SingleAnswerListTableModel(long requestId)
    {
        this.sessionId   = requestId;
        // Must run here so session is set before a JTable first asks for the row count.
        findSession();
    }
    
    /**
     * Overrides AbstractTableModel.getRowCount().
     * 
     */
    @Override
    public final int getRowCount()
    {
        // One row per packet in the session.
        return session.getPacketCount();
    }

    /**
     * Overrides AbstractTableModel.getColumnCount().
     * 
     */
    @Override
    public final int getColumnCount()
    {
        return 5;
    }

    /**
     * Overrides AbstractTableModel.getColumnName().
     * 
     */
    @Override
    public final String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {  
            case 0: return properties.getProperty("SingleAnswerListTableModel.Time");
            case 1: return properties.getProperty("SingleAnswerListTableModel.RSSI_OUT");
            case 2: return properties.getProperty("SingleAnswerListTableModel.RSSI_IN");
            case 3: return properties.getProperty("SingleAnswerListTableModel.SubtelCount_IN");
            case 4: return properties.getProperty("SingleAnswerListTableModel.Status_IN");
            default: return null;
        }
    }

    /**
     * Overrides AbstractTableModel.getColumnClass().
     * 
     */
    @Override
    public final Class<?> getColumnClass(int columnIndex)
    {
        // Columns 1 and 3 hold numbers, the others texts; the row sorter compares either kind.
        return Comparable.class;
    }

    /**
     * Overrides AbstractTableModel.isCellEditable().
     * 
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;       // No editing allowed
    }

    /**
     * Overrides AbstractTableModel.getValueAt().
     * 
     */
    @SuppressWarnings("null")
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
        SensorMessage packet = null;

        // A null packet is not skipped: the row is still counted and shows placeholder texts
        // instead.
        packet = session.getPacket(rowIndex);
        if(packet != null)
        {
            switch (columnIndex)
            {
                case 0: return packet.getDateText();
                // Byte 4 is signed, so a stored 0xC4 reads as -60 and is shown as the Integer 60.
                case 1: return (-packet.getDataBytes()[4]);
                case 2: return packet.getDbmText();
                case 3: return packet.getSubtelegramCount();
                case 4: return packet.getRepeaterLevel();
                
                default: return null;
            }           
        }
        // Placeholder text for each of the five columns when the session has no packet at that
        // row.
        switch (columnIndex)
        {
            case 0: return properties.getProperty("AllAnswerListTableModel.na");
            case 1: return properties.getProperty("SingleAnswerListTableModel.na");
            case 2: return properties.getProperty("SingleAnswerListTableModel.na");
            case 3: return properties.getProperty("SingleAnswerListTableModel.na");
            case 4: return properties.getProperty("SingleAnswerListTableModel.na");
            
            default: return null;
        }
    }

    /**
     * Overrides AbstractTableModel.setValueAt().
     * 
     */
    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    	// No editing allowed
    }

    /**
     * Overrides AbstractTableModel.addTableModelListener().
     * 
     */
    @Override
    public final void addTableModelListener(TableModelListener l)
    {
    	// Do nothing.
    }

    /**
     * Overrides AbstractTableModel.removeTableModelListener().
     * 
     */
    @Override
    public final void removeTableModelListener(TableModelListener l)
    {
    	// Do nothing.
    }
    
    /**
     * Identifies session, which data shall be shown.
     * 
     */
    public final void findSession() 
    {
        Vector <Session2> sessions = DeviceRegistry.getRequests();

        // Linear scan in registry order; closed sessions are skipped even if their id matches, and
        // the first open match wins.
        for(int i=0; i<sessions.size(); i++)
        {
            if(sessions.get(i).isOpen())
            {
                if(sessions.get(i).getId() == this.sessionId)
                {
                    session = sessions.get(i);
                    // Stops at the first match, so a later open session with the same id is never
                    // used.
                    break;
                }
            }
        }
    }
}
