/*
 * Writes captured sensor messages to comma-separated files: one method dumps a list of single
 * telegrams, the other two dump the OUT and IN side data of sessions. Each writes a header row of
 * column titles from the language properties, then one row per message. The target path is either
 * given or, when null, picked through the save dialog in chooseCsvPath. Errors are printed rather
 * than thrown, so callers get no signal that a file failed.
 */
package com.lanveza.tools;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Session2;
import com.lanveza.radio2.SensorMessage;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public final class CsvExporter {
    /**
     * Column titles, the file extension and the filter description all come from these localized
     * properties, which are read once when the class is first used.
     */
    private static Properties properties = AppSettings.getLanguageProperties();

    /**
     * Exports telegrams in list order as ten columns: time, sender, profile, data, status, repeat
     * level, dBm, subtelegram count, security and destination ID.
     */
    public static void exportTelegrams(Vector<SensorMessage> sensorMessages, String path) {
        try {
            FileWriter file = null;
            // A null path opens the save dialog; if the user cancels, it returns null, the writer
            // can't be created, and the outer catch ends the export with nothing written.
            if (path == null) {
                file = new FileWriter(chooseCsvPath());
            } else {
                file = new FileWriter(path);
            }
            // The header must keep the same column order as the row appends below, since rows are
            // matched to titles only by position.
            file.append(properties.getProperty("CSVExport.Time"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.ObjectID"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.ORG"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Data"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Status"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Repeated"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.RSSI"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.SubTelCount"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Security"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Destination"));
            file.append('\n');

            for (int i = 0; i < sensorMessages.size(); i++) {
                // A failing row is caught on its own: whatever fields it already wrote stay, two
                // line breaks follow, and the loop goes on with the next message.
                try {
                    file.append(sensorMessages.get(i).getDateText());
                    file.append(',');
                    // The registry is looked up by the sender ID; a sensor with no record is written as its hex ID.
                    file.append(DeviceRegistry.getHexAddress(sensorMessages.get(i).getSenderId()));
                    file.append(',');
                    file.append(sensorMessages.get(i).getProfileName());
                    file.append(',');
                    // Data and optional bytes share one column, joined by an underscore, so the
                    // row keeps its ten columns.
                    file.append(sensorMessages.get(i).getDataHex() + "_" + sensorMessages.get(i).getOptionalHex());
                    file.append(',');
                    file.append(sensorMessages.get(i).getStatusHex());
                    file.append(',');
                    file.append(sensorMessages.get(i).getRepeaterLevel());
                    file.append(',');
                    file.append(sensorMessages.get(i).getDbmText());
                    file.append(',');
                    file.append(sensorMessages.get(i).getSubtelegramCount() + "");
                    file.append(',');
                    file.append(sensorMessages.get(i).getSecurityHex());
                    file.append(',');
                    file.append(sensorMessages.get(i).getIdHex());
                    file.append('\n');
                } catch (Exception ex) {
                    System.out.print("CSV exeption");
                    file.append('\n');
                    file.append('\n');
                }
            }
            file.flush();
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports one row per session with eight columns: time and object ID, then three OUT columns
     * and three IN columns, in the same order as the header below.
     */
    public static void exportGroups(Vector<Session2> sessions, String path) {
        // The writer is closed also when a row fails.
        try (FileWriter file = new FileWriter(path == null ? chooseCsvPath() : path)) {

            file.append(properties.getProperty("CSVExport.Time"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.ObjectID"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.RSSI_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.SubTelCount_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Status_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.RSSI_IN"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.SubTelCount_IN"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Status_IN"));
            file.append('\n');

            for (int k = 0; k < sessions.size(); k++) {
                // Only the latest packet that arrived in each session is exported; a session of
                // the watchdog's empty entries alone has none.
                SensorMessage sensorMessage = sessions.get(k).getLastValidPacket();
                if (sensorMessage == null) {
                    continue;
                }

                file.append(sensorMessage.getDateText());
                file.append(',');
                file.append(DeviceRegistry.getHexAddress(sensorMessage.getSenderId()));
                file.append(',');
                // RSSI out is data byte 4, negated as in the answer table; the answer holds no
                // subtelegram count or status of the request, so those two columns stay empty.
                file.append((-sensorMessage.getDataBytes()[4]) + "");
                // With data byte 4 equal to 72 the row so far ends in -72, and these three commas
                // give -72,,, so the dBm text falls under RSSI_IN and the row keeps the header's
                // eight columns.
                file.append(",,,");
                file.append(sensorMessage.getDbmText());
                file.append(',');
                file.append(sensorMessage.getSubtelegramCount() + "");
                file.append(',');
                file.append(sensorMessage.getStatusHex());
                file.append('\n');
            }
            file.flush();
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports every packet of a single session in order, using the same eight columns and row
     * layout as exportGroups, but with one row per packet rather than one per session.
     */
    public static void exportGroup(Session2 session, String path) {
        // The writer is closed also when a row fails.
        try (FileWriter file = new FileWriter(path == null ? chooseCsvPath() : path)) {

            file.append(properties.getProperty("CSVExport.Time"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.ObjectID"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.RSSI_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.SubTelCount_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Status_OUT"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.RSSI_IN"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.SubTelCount_IN"));
            file.append(',');
            file.append(properties.getProperty("CSVExport.Status_IN"));
            file.append('\n');

            Vector<SensorMessage> sensorMessages = session.getPackets();
            for (int k = 0; k < sensorMessages.size(); k++) {
                // The watchdog's empty entries are skipped.
                if (sensorMessages.get(k) == null) {
                    continue;
                }
                file.append(sensorMessages.get(k).getDateText());
                file.append(',');
                file.append(DeviceRegistry.getHexAddress(sensorMessages.get(k).getSenderId()));
                file.append(',');
                // RSSI out is data byte 4, negated as in the answer table; the answer holds no
                // subtelegram count or status of the request, so those two columns stay empty.
                file.append((-sensorMessages.get(k).getDataBytes()[4]) + "");
                file.append(",,,");
                file.append(sensorMessages.get(k).getDbmText());
                file.append(',');
                file.append(sensorMessages.get(k).getSubtelegramCount() + "");
                file.append(',');
                file.append(sensorMessages.get(k).getStatusHex());
                file.append('\n');
            }
            file.flush();
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal save dialog and returns the chosen absolute path, with the extension from the
     * properties added when it is missing, or null if the dialog is not approved.
     */
    private static String chooseCsvPath() {
        final File directory = new File("");
        final JFileChooser jfc = new JFileChooser(directory);
        // A throwaway frame parents the dialog so that it carries the disk icon; it is disposed as
        // soon as the dialog closes.
        final JFrame frame = new JFrame();
        frame.setIconImage(SensorIcons.getHddIcon());
        jfc.setFileFilter(new FileFilter() {
            // Directories stay listed so the user can browse; files are listed only when their
            // lowercased name ends with the extension.
            public final boolean accept(File f) {
                String name = f.getName();
                name = name.toLowerCase();
                if (f.isDirectory()) {
                    return true;
                }
                if (name.endsWith(properties.getProperty("CSVExport.FileExtension"))) {
                    return true;
                } else {
                    return false;
                }
            }

            public final String getDescription() {
                return properties.getProperty("CSVExport.FileType");
            }
        });

        int returnVal = jfc.showSaveDialog(frame);
        frame.dispose();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // For a chosen file named run, the returned path is its absolute path with the
            // extension appended; a name already ending in the extension is returned unchanged.
            if (jfc.getSelectedFile().getAbsolutePath().endsWith(properties.getProperty("CSVExport.FileExtension"))) {
                return jfc.getSelectedFile().getAbsolutePath();
            } else {
                return jfc.getSelectedFile().getAbsolutePath() + properties.getProperty("CSVExport.FileExtension");
            }
        } else {
            return null;
        }
    }
}
