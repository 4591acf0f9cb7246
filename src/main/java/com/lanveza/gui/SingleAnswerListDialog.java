/*
 * Shows, in a modeless window, the telegrams received for one request session as a five-column
 * sortable table backed by a SingleAnswerListTableModel built from the session id. The constructor
 * builds the table and a right-aligned button row, then shows the window. Button clicks come back
 * to actionPerformed as action commands, which switch the auto-scroll and auto-refresh flags held
 * in AirScan or export the model's current session as CSV, XML or Excel. refreshTable reloads the
 * model's session and redraws the table, and can be called by other code; a close request from the
 * window reports the session id to AirScan.
 */
package com.lanveza.gui;

import com.lanveza.tools.AppSettings;
import com.lanveza.tools.CsvExporter;
import com.lanveza.tools.ExcelExport;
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
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog to show all incoming sensor telegrams as a result of a command request in a
 * table.
 */
public final class SingleAnswerListDialog extends JDialog implements ActionListener
{
    private static final long  serialVersionUID = 8289766069309744824L;
    /**
     * Loaded once when the class is initialised and shared by every dialog; each label, tooltip
     * and icon file name below is looked up in it by key.
     */
    private static Properties properties        = AppSettings.getLanguageProperties();

    private final JPanel contentPanel = new JPanel();
    /**
     * Each dialog keeps its own table, model, sessionId and subtitle, so refreshTable, the
     * exports, the window-close handler and the getters act on this dialog's session.
     */
    private JTable table;

    /**
     * Built in the constructor from sessionId; its session field is also what the three export
     * buttons hand on.
     */
    private SingleAnswerListTableModel model          = null;
    /**
     * The scroll toggle's state is read again in refreshTable, so it decides whether every reload
     * jumps to the last row.
     */
    private JToggleButton                     refreshToggle;
    private JToggleButton                     scrollToggle;

    /**
     * Read by the window-close handler and getSessionId after construction, so it must keep the id
     * the model was built with.
     */
    private long   sessionId = 0L;
    private String subtitle  = "";

    /**
     * Set dialog title and column widths, and create toggle buttons for
     * auto-scrolling/-refreshing.
     */
    public SingleAnswerListDialog(long session_id, String subtitle)
    {
        // With hex display on the title ends with the subtitle, otherwise with the
        // session id.
        if (AirScan.isHexDisplay())
            setTitle(properties.getProperty("SingleAnswerListDialog.Title") + subtitle);
        else
            setTitle(properties.getProperty("SingleAnswerListDialog.Title") + session_id);

        // Set own icon
        setIconImage(SensorIcons.getOemSoftwareIcon());

        this.sessionId = session_id;
        this.subtitle = subtitle;
        // Must follow the assignments above, since the model is built from sessionId.
        model = new SingleAnswerListTableModel(sessionId);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Reports this dialog's id. This runs only on a close request from the window, not on
                // a direct dispose call.
                AirScan.closeAnswerDetails(sessionId);
            }
        });
        setBounds(100, 100, 963, 525);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // A single-column grid, so the one table panel fills the whole centre area.
        contentPanel.setLayout(new GridLayout(0, 1, 0, 0));

        // Table
        JPanel tablePanel = new JPanel();
        // Unlike the window title, the border always shows the numeric session id, whatever the
        // hex display setting.
        tablePanel.setBorder(new TitledBorder(null, properties.getProperty("SingleAnswerListDialog.Border") + session_id, TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        contentPanel.add(tablePanel);
        tablePanel.setLayout(new GridLayout(0, 1, 0, 0));

        table = new JTable(model);
        // The model reports Comparable for every column; JTable finds no renderer for that
        // interface and falls back to the Object renderer, so CellRenderer draws all five columns.
        table.setDefaultRenderer(Object.class, new CellRenderer());
        // Time column gets 130, the four other columns 40 each; columns are found by header text,
        // so this relies on the five names being distinct.
        table.getColumn(table.getColumnName(0)).setPreferredWidth(130);
        table.getColumn(table.getColumnName(1)).setPreferredWidth(40);
        table.getColumn(table.getColumnName(2)).setPreferredWidth(40);
        table.getColumn(table.getColumnName(3)).setPreferredWidth(40);
        table.getColumn(table.getColumnName(4)).setPreferredWidth(40);
        // Creates the row sorter that refreshTable later calls getRowSorter() on.
        table.setAutoCreateRowSorter(true);
        tablePanel.add(new JScrollPane(table));

        // Buttons
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(panel, BorderLayout.SOUTH);

        refreshToggle = new JToggleButton(properties.getProperty("SingleAnswerListDialog.btnAutoRefresh.Title"));
        refreshToggle.setToolTipText(properties.getProperty("SingleAnswerListDialog.btnAutoRefresh.Tooltip"));
        refreshToggle.setActionCommand("refresh");
        // Starts from the setting stored in AirScan, which actionPerformed updates on every click,
        // so a new dialog opens with the state last chosen in any dialog.
        refreshToggle.setSelected(AirScan.getAnswerRefresh());
        refreshToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_refresh"))));
        refreshToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_refresh_r"))));
        refreshToggle.addActionListener(this);

        scrollToggle = new JToggleButton(properties.getProperty("SingleAnswerListDialog.btnAutoScroll.Title"));
        scrollToggle.setToolTipText(properties.getProperty("SingleAnswerListDialog.btnAutoScroll.Tooltip"));
        scrollToggle.setActionCommand("scroll");
        scrollToggle.setSelected(AirScan.isAnswerAutoScroll());
        scrollToggle.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log"))));
        scrollToggle.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_log_r"))));
        scrollToggle.addActionListener(this);

        JButton button = new JButton(properties.getProperty("SingleAnswerListDialog.btnExportCSV.Title"));
        button.setToolTipText(properties.getProperty("SingleAnswerListDialog.btnExportCSV.Tooltip"));
        button.setActionCommand("exportCSV");
        button.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_csv"))));
        button.addActionListener(this);
        panel.add(button);

        button = new JButton(properties.getProperty("SingleAnswerListDialog.btnExportXML.Title"));
        button.setToolTipText(properties.getProperty("SingleAnswerListDialog.btnExportXML.Tooltip"));
        button.setActionCommand("exportXML");
        button.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_xml"))));
        button.addActionListener(this);
        panel.add(button);

        button = new JButton(properties.getProperty("SingleAnswerListDialog.btnExportXLS.Title"));
        button.setToolTipText(properties.getProperty("SingleAnswerListDialog.btnExportXLS.Tooltip"));
        button.setActionCommand("exportXLS");
        button.setIcon(new ImageIcon(SensorIcons.getIcon(properties.getProperty("Filenames.Icons.btn_xls"))));
        button.addActionListener(this);
        panel.add(button);

        panel.add(refreshToggle);
        panel.add(scrollToggle);

        // Called last so the window appears fully built; a JDialog made without an owner is
        // modeless, so the constructor returns at once.
        setVisible(true);
    }

    /**
     * Handle scroll, reload, save actions.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        switch (e.getActionCommand())
        {
        case "scroll":
            // Switching on jumps straight to the last row; switching off leaves the view where it
            // is.
            if (scrollToggle.isSelected())
                table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
            // Stored so that dialogs opened later start with the same choice.
            AirScan.setAnswerAutoScroll(scrollToggle.isSelected());
            break;

        case "refresh":
            // Switching on reloads once immediately so the table is current; switching off only
            // stores the flag.
            if (refreshToggle.isSelected())
                refreshTable();
            AirScan.setAnswerRefresh(refreshToggle.isSelected());
            break;

        case "exportCSV":
            // Uses the session the model found at its last findSession call, not a fresh lookup.
            CsvExporter.exportGroup(model.session, null);
            break;

        case "exportXML":
            XmlStore.saveSensorTelegrams(model.session, null);
            break;

        case "exportXLS":
            ExcelExport.exportReport(model.session, null);
            break;
        }
    }

    /**
     * Reload table content.
     */
    public final void refreshTable()
    {
        // Re-reads the registry for the open session with this dialog's id.
        model.findSession();
        // The model ignores listener registration, so fired table events would reach nobody;
        // updateUI forces the table to redraw from the model instead.
        table.updateUI();
        // Tells the sorter the row set changed so it rebuilds its view-to-model mapping for the
        // new packet count.
        table.getRowSorter().allRowsChanged();
        if (scrollToggle.isSelected()) // Scroll to last row
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
    }

    /**
     * Returns the id passed to the constructor; it never changes after construction.
     */
    public long getSessionId()
    {
        return sessionId;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

}
