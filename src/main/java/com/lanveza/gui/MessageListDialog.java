/*
 * Shows the captured telegrams in a sortable, read-only table, with controls to export them,
 * reload them from a log file, clear them, and toggle hex IDs, auto-refresh and auto-scroll. The
 * table reads a MessageTableModel that snapshots the filtered telegrams from DeviceRegistry. Every
 * path that changes data calls model.reload(), then updateUI() and the row sorter's
 * allRowsChanged(), because the model ignores table listeners and never reports changes itself.
 * Selecting a row hands its SensorMessage to AirScan.onTelegram, and closing the window calls
 * AirScan.closeDetails. The loading flag stops refreshTable from rebuilding the model while a log
 * file is being read.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio2.SensorMessage;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.CsvExporter;
import com.lanveza.tools.ExcelExport;
import com.lanveza.tools.SensorFiles;
import com.lanveza.tools.SensorIcons;
import com.lanveza.tools.XmlStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own ActionListener for every control; actionPerformed dispatches on the action
 * command string that the constructor sets on each one.
 */
public final class MessageListDialog extends JDialog implements ActionListener {

    //----------------------------------------------------------------------------
    // attributes
    //----------------------------------------------------------------------------

    private static final long serialVersionUID = 8289766069309744824L;

    // language properties
    private static Properties properties = AppSettings.getLanguageProperties();

    // panel attributes
    private final JPanel panel = new JPanel();
    /**
     * Static, so all instances share these two fields; each constructor call reassigns both, and
     * the listeners and refreshTable then use the most recently built table and model.
     */
    private static JTable table;
    private static MessageTableModel model = null;

    // buttons
    private JToggleButton autoRefreshButton;
    private JToggleButton autoScrollButton;
    private JCheckBox hexCheckBox;

    // is log reloading?
    private boolean loading = false;

    //----------------------------------------------------------------------------
    // constructor
    //----------------------------------------------------------------------------

    public MessageListDialog() {
        // set title and icon
        setTitle(properties.getProperty("MessageListDialog.Title"));
        setIconImage(SensorIcons.getOemSoftwareIcon());

        // load model
        model = new MessageTableModel();

        // dispose on close
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // notify application when the dialog is closed
        addWindowListener(new WindowAdapter() {
            // Runs before the DISPOSE_ON_CLOSE handling, so AirScan hears of the close while the
            // dialog still exists.
            @Override
            public final void windowClosing(WindowEvent e) {
                AirScan.closeDetails();
            }
        });

        // set window layout
        setBounds(100, 100, 1075, 525);
        getContentPane().setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(panel, BorderLayout.CENTER);
        // GridLayout with zero rows and one column stacks children vertically, so the single
        // bordered panel fills the whole centre area.
        panel.setLayout(new GridLayout(0, 1, 0, 0));

        // create panel for component
        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(null, properties.getProperty("MessageListDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(panel1);
        panel1.setLayout(new GridLayout(0, 1, 0, 0));

        // create table and add model
        table = new JTable(model);

        // add listener
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // JTable converts the selected view row through the sorter and passes the negative
            // column through unchanged, so getValueAt(row, -1) reaches the model case that returns
            // the SensorMessage for the row the user sees. A selected row below zero means nothing
            // is selected, and the listener returns early.
            @Override
            public final void valueChanged(ListSelectionEvent event) {
                // stop if no telegram selected
                if (table.getSelectedRow() < 0) return;

                // else, prepare and show message details
                AirScan.onTelegram((SensorMessage) table.getValueAt(table.getSelectedRow(), -1));
            }
        });

        // set different column widths
        table.getColumn(table.getColumnName(0)).setPreferredWidth(110);
        // These widths are preferred values that the default auto-resize mode rescales to fill the
        // scroll pane, so they act roughly as proportions. There is one entry per model column,
        // indices 0 to 8, matching getColumnCount of 9, and getColumn finds each column by its
        // header text.
        table.getColumn(table.getColumnName(1)).setPreferredWidth(70);
        table.getColumn(table.getColumnName(2)).setPreferredWidth(20);
        table.getColumn(table.getColumnName(3)).setPreferredWidth(310);
        table.getColumn(table.getColumnName(4)).setPreferredWidth(20);
        table.getColumn(table.getColumnName(5)).setPreferredWidth(30);
        table.getColumn(table.getColumnName(6)).setPreferredWidth(20);
        table.getColumn(table.getColumnName(7)).setPreferredWidth(10);
        table.getColumn(table.getColumnName(8)).setPreferredWidth(40);

        // enable row sorter
        table.setAutoCreateRowSorter(true);

        // add to scrollpane
        panel1.add(new JScrollPane(table));

        // create panel for buttons
        JPanel panel2 = new JPanel();
        // Right-aligned FlowLayout in the south area lays the controls out left to right in the
        // order they are added below.
        panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(panel2, BorderLayout.SOUTH);

        // create buttons
        autoRefreshButton = new JToggleButton(properties.getProperty("MessageListDialog.btnAutoRefresh.Title"));
        autoRefreshButton.setToolTipText(properties.getProperty("MessageListDialog.btnAutoRefresh.Tooltip"));
        autoRefreshButton.setActionCommand("refresh");
        // Both toggles start from AirScan's current settings, and actionPerformed writes each
        // change back through the matching setter.
        autoRefreshButton.setSelected(AirScan.getDetailsRefresh());
        autoRefreshButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_refresh"))));
        // The selected icon replaces the normal one while the toggle is pressed, giving a visible
        // on/off state.
        autoRefreshButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_refresh_r"))));
        autoRefreshButton.addActionListener(this);
        autoScrollButton = new JToggleButton(properties.getProperty("MessageListDialog.btnAutoScroll.Title"));
        autoScrollButton.setToolTipText(properties.getProperty("MessageListDialog.btnAutoScroll.Tooltip"));
        autoScrollButton.setActionCommand("scroll");
        autoScrollButton.setSelected(AirScan.isDetailsAutoScroll());
        autoScrollButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log"))));
        autoScrollButton.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log_r"))));
        autoScrollButton.addActionListener(this);
        JButton exportButton = new JButton(properties.getProperty("MessageListDialog.btnExportCSV.Title"));
        exportButton.setToolTipText(properties.getProperty("MessageListDialog.btnExportCSV.Tooltip"));
        exportButton.setActionCommand("exportCSV");
        exportButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_csv"))));
        exportButton.addActionListener(this);
        hexCheckBox = new JCheckBox("HEX");
        // The HEX box mirrors isHexDisplay, which the model reads when it renders the ID
        // column.
        hexCheckBox.setSelected(AirScan.isHexDisplay());
        hexCheckBox.setActionCommand("hex");
        hexCheckBox.addActionListener(this);
        JButton exportXmlButton = new JButton(properties.getProperty("MessageListDialog.btnExportXML.Title"));
        exportXmlButton.setToolTipText(properties.getProperty("MessageListDialog.btnExportXML.Tooltip"));
        exportXmlButton.setActionCommand("exportXML");
        exportXmlButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_xml"))));
        exportXmlButton.addActionListener(this);
        JButton exportXlsButton = new JButton(properties.getProperty("MessageListDialog.btnExportXLS.Title"));
        exportXlsButton.setToolTipText(properties.getProperty("MessageListDialog.btnExportXLS.Tooltip"));
        exportXlsButton.setActionCommand("exportXLS");
        exportXlsButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_xls"))));
        exportXlsButton.addActionListener(this);
        JButton reloadButton = new JButton(properties.getProperty("MessageListDialog.btnLoadLOG.Title"));
        reloadButton.setToolTipText(properties.getProperty("MessageListDialog.btnLoadLOG.Tooltip"));
        reloadButton.setActionCommand("load");
        reloadButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log_d"))));
        reloadButton.addActionListener(this);
        JButton clearButton = new JButton(properties.getProperty("MessageListDialog.btnClear.Title"));
        clearButton.setToolTipText(properties.getProperty("MessageListDialog.btnClear.Tooltip"));
        clearButton.setActionCommand("clear");
        clearButton.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_clear_d"))));
        clearButton.addActionListener(this);

        // add buttons to panel
        panel2.add(hexCheckBox);
        panel2.add(clearButton);
        panel2.add(reloadButton);
        panel2.add(exportXmlButton);
        panel2.add(exportButton);
        panel2.add(exportXlsButton);
        panel2.add(autoRefreshButton);
        panel2.add(autoScrollButton);

        // scroll to last row if enabled
        if (autoScrollButton.isSelected()) {
            // getCellRect of the last row (with spacing) gives the area that scrollRectToVisible
            // asks the enclosing scroll pane to bring into view.
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
        }
    }

    //----------------------------------------------------------------------------
    // actionPerformed
    //----------------------------------------------------------------------------

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Each case matches a command string set in the constructor; any other command matches no
        // case and does nothing.
        switch (event.getActionCommand()) {
            case "refresh":
                // Switching auto-refresh on rebuilds the table at once so it catches up; switching
                // it off keeps the rows currently shown.
                if (autoRefreshButton.isSelected()) refreshTable();
                AirScan.setDetailsRefresh(autoRefreshButton.isSelected());
                break;
            case "scroll":
                // Turning auto-scroll on jumps to the last row immediately; later refreshes scroll
                // only while the toggle stays selected.
                if (autoScrollButton.isSelected()) table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
                AirScan.setDetailsAutoScroll(autoScrollButton.isSelected());
                break;
            case "exportCSV":
                // All three exports receive the model's current rows, which hold only the
                // telegrams that passed the filter at the last reload, not the whole registry
                // list; the second argument is always null here.
                CsvExporter.exportTelegrams(model.getRows(), null);
                break;
            case "exportXML":
                XmlStore.saveTelegrams(model.getRows(), null);
                break;
            case "exportXLS":
                ExcelExport.exportEvents(model.getRows(), null);
                break;
            // The log timer is stopped and loading is set before the file is read, so refreshTable
            // calls that arrive in the meantime return early instead of rebuilding the model.
            case "load":
                // temporary disable log timer
                AirScan.stopLogTimer();

                // should not refresh while loading anything
                loading = true;

                // load message table from log file
                if (SensorFiles.openLogfile()) {
                    // reload model
                    model.reload();

                    // update table
                    table.updateUI();
                    // Repeats refreshTable's sequence inline, because refreshTable would return
                    // early while loading is still true.
                    table.getRowSorter().allRowsChanged();

                    // scroll to last row if enabled
                    if (autoScrollButton.isSelected()) {
                        table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
                    }

                    // refresh enabled again
                    loading = false;
                } else {
                    // Shown when openLogfile returns false; loading is cleared on both branches so
                    // that later refreshes run again.
                    JOptionPane.showMessageDialog(this, properties.getProperty("MessageListDialog.LogReadError.Text"), properties.getProperty("MessageListDialog.LogReadError.Title"), JOptionPane.ERROR_MESSAGE);

                    // refresh enabled again
                    loading = false;
                }
                break;
            case "hex":
                // Only column 1 depends on this flag, and only for senders without a registry
                // record; refreshTable rebuilds the model and repaints so the new format appears.
                AirScan.setHexDisplay(hexCheckBox.isSelected());

                // get new IDs for table
                refreshTable();
                break;
            case "clear":
                // clear all telegrams and records
                DeviceRegistry.resetRecordsAndTelegrams();
                // Rebuilds the rows from whatever the registry holds after the reset, so the table
                // no longer shows the cleared telegrams.
                refreshTable();
                break;
        }
    }

    //----------------------------------------------------------------------------
    // others
    //----------------------------------------------------------------------------

    public final void refreshTable() {
        // do not refresh table while reloading!
        if (loading) return;

        // reload model
        model.reload();

        // update table
        table.updateUI();
        // updateUI repaints the table, and allRowsChanged makes the sorter re-read the row count
        // and sort again; both are needed because the model never notifies the table of changes.
        table.getRowSorter().allRowsChanged();

        // scroll to last row if enabled
        if (autoScrollButton.isSelected()) {
            // Keeps the newest row in view after each refresh while auto-scroll is on.
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
        }
    }
}
