/*
 * Supplies the read-only rows of the telegram table: a snapshot of the DeviceRegistry telegrams
 * that pass matchesFilter, built in the constructor and again by reload. getValueAt derives nine
 * text columns from each SensorMessage, including an HTML-coloured hex dump whose layout depends
 * on AirScan.isDataSeen. A hidden column -1 returns the message itself for selection handling.
 * Colours are read once at construction and turned into hex strings for font tags. The model keeps
 * no listeners and fires no events, so its owner must repaint the table after each reload.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public final class MessageTableModel extends AbstractTableModel {

    //----------------------------------------------------------------------------
    // attributes
    //----------------------------------------------------------------------------

    private static final long serialVersionUID = 5467918167992284446L;

    // language properties
    private static Properties languageProperties = AppSettings.getLanguageProperties();

    // rows (telegrams)
    private Vector<SensorMessage> rows = null;

    // colors for details
    private String rorgColor;
    /**
     * Each colour string is inserted into the HTML font tags and is fixed at construction, so a
     * colour change takes effect only in a newly built model.
     */
    private String senderColor;
    private String payloadColor;
    private String statusColor;
    private String subtelColor;
    private String receiverColor;
    private String dbColor;

    //----------------------------------------------------------------------------
    // constructor
    //----------------------------------------------------------------------------

    public MessageTableModel() {

        // get colors
        rorgColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.rorg.Foreground"));
        senderColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.sender.Foreground"));
        payloadColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.payload.Foreground"));
        statusColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.status.Foreground"));
        subtelColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.subtel.Foreground"));
        receiverColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.receiver.Foreground"));
        dbColor = Tools.colorToHex(AirScan.getColor("mes.details.msg.db.Foreground"));

        // create new row list
        rows = new Vector<>();

        // load filtered telegrams
        for (int i = 0; i < DeviceRegistry.getTelegrams().size(); i++) {
            // Same filter pass as reload, keeping the registry's order; getTelegrams() is called
            // again on every iteration and for each get.
            if (DeviceRegistry.matchesFilter(DeviceRegistry.getTelegrams().get(i))) {
                rows.add(DeviceRegistry.getTelegrams().get(i));
            }
        }
    }

    //----------------------------------------------------------------------------
    // AbstractTableModel methods
    //----------------------------------------------------------------------------

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final int getColumnCount() {
        // Fixed at 9; this must match getColumnName cases 0 to 8, the getValueAt cases and the
        // nine width settings in MessageListDialog.
        return 9;
    }

    @Override
    public final String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return languageProperties.getProperty("MessageListTableModel.Time");
            case 1: return languageProperties.getProperty("MessageListTableModel.ID");
            case 2: return languageProperties.getProperty("MessageListTableModel.ORGByte");
            case 3: return languageProperties.getProperty("MessageListTableModel.Data");
            case 4: return languageProperties.getProperty("MessageListTableModel.Status");
            case 5: return languageProperties.getProperty("MessageListTableModel.Repeat");
            case 6: return languageProperties.getProperty("MessageListTableModel.RSSI");
            case 7: return languageProperties.getProperty("MessageListTableModel.SubtelCount");
            case 8: return languageProperties.getProperty("MessageListTableModel.Destination");
        }
        // Any index outside 0 to 8 gets a null header.
        return null;
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        // Every column reports String, so JTable uses its label-based default renderer, which
        // renders strings starting with <html> as HTML; column 3 relies on this for its colours.
        return String.class;
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Cells are never editable, so the no-op setValueAt below is never reached through normal
        // table editing.
        return false;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return rows.get(rowIndex).getDateText();
            case 1:
                Sensor record;
                String id;

                // A known registry record wins, and its display name is shown whatever the hex
                // setting. Otherwise the raw sender ID is shown, for example 255 as "255" in
                // decimal mode, or with a 0x prefix in hex mode.
                if ((record = DeviceRegistry.getRecord(rows.get(rowIndex).getSenderId())) != null) {
                    id = record.getDisplayName();
                } else {
                    // format receiver or sender ID
                    long senderId = rows.get(rowIndex).getSenderId();

                    // hex format or normal format
                    if (AirScan.isHexDisplay()) {
                        id = "0x" + Tools.toHex(senderId, false);
                    } else {
                        id = Long.toString(senderId);
                    }
                }

                return id;
            case 2: return rows.get(rowIndex).getProfileName();
            case 3:
                // With isDataSeen the dump runs header (plus the extended header when present),
                // sender, receiver, payload, CRC and optional bytes; otherwise the second layout
                // below is used. Each field is bold in its own colour, with black dashes between
                // fields.
                if (AirScan.isDataSeen()) {
                    // RORG section
                    String s = "<html><font color=" + rorgColor + "><b>";
                    s += Tools.toHex(rows.get(rowIndex).getHeader(), false);
                    if (rows.get(rowIndex).hasExtHeader()) {
                        s += "-";
                        s += Tools.toHex(rows.get(rowIndex).getExtHeader(), false);
                    }
                    s += "</font></b><font color=#000000>";
                    s += "-";

                    // senderID
                    s += "<b><font color=" + senderColor + ">";
                    s += Tools.bytesToHex(rows.get(rowIndex).getSenderBytes());
                    s += "</font></b><font color=#000000>";
                    s += "-";

                    // receiver ID, only if not all bytes are 0xFF
                    if (rows.get(rowIndex).getIdBytes()[0] != -1
                                || rows.get(rowIndex).getIdBytes()[1] != -1
                                || rows.get(rowIndex).getIdBytes()[2] != -1
                                || rows.get(rowIndex).getIdBytes()[3] != -1) {
                        // Java bytes are signed, so -1 is 0xFF; the receiver segment and its dash
                        // are left out only when all four ID bytes are 0xFF, and any other single
                        // byte brings them back.
                        s += "</font><b><font color=" + receiverColor + ">";
                        s += Tools.bytesToHex(rows.get(rowIndex).getIdBytes());
                        s += "</font></b><font color=#000000>";
                        s += "-";
                    }

                    // databytes
                    s += "<font><b><font color=" + payloadColor + ">";
                    s += Tools.bytesToHex(rows.get(rowIndex).getDataBytes());
                    s += "</font></b><font color=#000000>";
                    s += "-";

                    // data CRC
                    s += "</font><b><font color=" + statusColor + ">";
                    s += Tools.toHex(rows.get(rowIndex).getDataCrc(), false);
                    s += "</font></b><font color=#000000>";
                    s += "-";

                    // optional bytes
                    s += "</font><b><font color=" + dbColor + ">";
                    s += Tools.bytesToHex(rows.get(rowIndex).getOptionalBytes());
                    s += "</font></b><font color=#000000>";

                    // Closes the last bold and font tags and the html element, so the label
                    // renders the string as one HTML fragment.
                    s += "</b></font></html>";
                    return s;
                }

                // RORG:DATA
                String s = "<html><font color=" + rorgColor + "><b>";
                    // Second layout, in order: RORG, data, sender, status, the subtelegram count in
                    // the subtelegram color, then the ID bytes. Here the ID bytes are always
                    // shown, even when all are FF.
                    s += Tools.toHex(rows.get(rowIndex).getRorgByte(), false);
                    s += "</font></b><font color=#000000>";
                    s += "-";

                // databytes
                s += "<b><font color=" + payloadColor + ">";
                s += Tools.bytesToHex(rows.get(rowIndex).getDataBytes());
                s += "</font></b><font color=#000000>";
                s += "-";

                // senderID
                s += "<font><b><font color=" + senderColor + ">";
                s += Tools.bytesToHex(rows.get(rowIndex).getSenderBytes());
                s += "</font></b><font color=#000000>";
                s += "-";

                // statusbyte
                s += "</font><b><font color=" + statusColor + ">";
                s += Tools.toHex(rows.get(rowIndex).getStatusValue(), false);
                s += "</font></b><font color=#000000>";
                s += "-";

                // subtelegram count
                s += "</font><b><font color=" + subtelColor + ">";
                s += Tools.toHex(rows.get(rowIndex).getSubtelegramCount(), false);
                s += "</font></b><font color=#000000>";
                s += "-";

                // receiver data
                s += "</font><b><font color=" + receiverColor + ">";
                s += Tools.bytesToHex(rows.get(rowIndex).getIdBytes());
                s += "</font></b><font color=#000000>";

                s += "</b></font></html>";
                return s;

            case 4: return rows.get(rowIndex).getStatusHex();
            case 5: return rows.get(rowIndex).getRepeaterLevel();
            case 6: return rows.get(rowIndex).getDbmText();
            case 7: return rows.get(rowIndex).getSubtelegramCount();
            case 8: return rows.get(rowIndex).getIdHex();
            // Not a visible column: it returns the SensorMessage itself, which the dialog's
            // selection listener reads.
            case -1: return rows.get(rowIndex);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        return;
    }

    @Override
    public final void addTableModelListener(TableModelListener l) {
        // Listeners are discarded, so fire calls inherited from AbstractTableModel reach no one;
        // the table learns of new rows only through the dialog's explicit updateUI and
        // allRowsChanged calls.
        return;
    }

    @Override
    public final void removeTableModelListener(TableModelListener l) {
        return;
    }

    //----------------------------------------------------------------------------
    // others
    //----------------------------------------------------------------------------

    public final Vector<SensorMessage> getRows() {
        // Returns the live Vector, not a copy; reload assigns a new Vector to the field, so a
        // reference taken earlier keeps the old rows.
        return rows;
    }

    /**
     * Builds a fresh Vector instead of clearing the old one, using the same filter as the
     * constructor; the table shows the new rows only after the caller repaints it.
     */
    public final void reload() {
        // create new row list
        rows = new Vector<>();

        // load filtered telegrams
        for (int i = 0; i < DeviceRegistry.getTelegrams().size(); i++) {
            if (DeviceRegistry.matchesFilter(DeviceRegistry.getTelegrams().get(i))) {
                rows.add(DeviceRegistry.getTelegrams().get(i));
            }
        }
    }
}
