/*
 * Shows the collected answers in a sortable table backed by an AnswerTableModel, with buttons that
 * export them to CSV, XML or Excel and toggles for auto-refresh and auto-scroll whose states are
 * written back through AirScan. A right-click on a selected row opens a popup whose items return
 * to actionPerformed as the "details" and "delete" commands. Detail dialogs opened from it are
 * kept in a static list that refreshTable refreshes in turn and that closeDetailsFor prunes by
 * session ID. The table and model are static, so building another dialog replaces them for every
 * instance.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class AnswerListDialog extends JDialog implements ActionListener, MouseListener
{

	private static final long serialVersionUID = 8289766069309744824L;
	/**
	 * Localized titles, tooltips and icon file names, read once when the class is first loaded.
	 */
	private static Properties messages = AppSettings.getLanguageProperties();

	private final JPanel contentPanel = new JPanel();
	/**
	 * Static like the model, so constructing a second dialog replaces the table and model seen by
	 * all instances.
	 */
	private static JTable table;
	private static AnswerTableModel model = null;

	private JToggleButton btnAutorefresh;
	private JToggleButton btnAutoscroll;
	/**
	 * Open detail dialogs, shared by all instances; the details command adds to it and only
	 * closeDetailsFor removes from it.
	 */
	private static Vector<SingleAnswerListDialog> detailDialogs = new Vector<>();
	
	public AnswerListDialog()
	{
		setTitle(messages.getProperty("AllAnswerListDialog.Border"));
		setIconImage(SensorIcons.getOemSoftwareIcon());
		model = new AnswerTableModel();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing through the window frame notifies AirScan.closeAnswer before DISPOSE_ON_CLOSE
		// disposes the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				AirScan.closeAnswer();
			}
		});
		// Auto-refresh is switched on each time the dialog is built, before the refresh toggle
		// below reads the flag back for its initial state.
		AirScan.setAnswerRefresh(true);
		setBounds(100, 100, 963, 525);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		{
			JPanel Answer = new JPanel();
			Answer.setBorder(new TitledBorder(null, messages.getProperty("AllAnswerListDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(Answer);
			Answer.setLayout(new GridLayout(0, 1, 0, 0));
			{
				table = new JTable(model);
				// Registered for Object.class, so it applies to every column whose class has no
				// more specific renderer in the table.
				table.setDefaultRenderer(Object.class, new CellRenderer());
				// Preferred widths for the first six columns; the model must have at least six
				// columns or getColumnName fails here.
				table.getColumn(table.getColumnName(0)).setPreferredWidth(130);
				table.getColumn(table.getColumnName(1)).setPreferredWidth(80);
				table.getColumn(table.getColumnName(2)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(3)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(4)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(5)).setPreferredWidth(40);
				// With a row sorter, view and model row indexes differ once the user sorts, which
				// is why the popup commands convert them.
				table.setAutoCreateRowSorter(true);
				// Only mouseReleased does anything; the other MouseListener methods are empty.
				table.addMouseListener(this);
				Answer.add(new JScrollPane(table));

			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnAutorefresh = new JToggleButton(messages.getProperty("AllAnswerListDialog.btnAutoRefresh.Title"));
				btnAutorefresh.setToolTipText(messages.getProperty("AllAnswerListDialog.btnAutoRefresh.Tooltip"));
				btnAutorefresh.setActionCommand("refresh");
				btnAutorefresh.setSelected(AirScan.getAnswerRefresh());
				btnAutorefresh.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_refresh"))));
				btnAutorefresh.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_refresh_r"))));
				btnAutorefresh.addActionListener(this);
				
				btnAutoscroll = new JToggleButton(messages.getProperty("AllAnswerListDialog.btnAutoScroll.Title"));
				btnAutoscroll.setToolTipText(messages.getProperty("AllAnswerListDialog.btnAutoScroll.Tooltip"));
				btnAutoscroll.setActionCommand("scroll");
				btnAutoscroll.setSelected(AirScan.isAnswerAutoScroll());
				btnAutoscroll.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_log"))));
				btnAutoscroll.setSelectedIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_log_r"))));
				btnAutoscroll.addActionListener(this);
				
				JButton btnCVS = new JButton(messages.getProperty("AllAnswerListDialog.btnExportCSV.Title"));
				btnCVS.setToolTipText(messages.getProperty("AllAnswerListDialog.btnExportCSV.Tooltip"));
				btnCVS.setActionCommand("exportCSV");
				btnCVS.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_csv"))));
				btnCVS.addActionListener(this);
				buttonPane.add(btnCVS);
				
				JButton btnXML = new JButton(messages.getProperty("AllAnswerListDialog.btnExportXML.Title"));
				btnXML.setToolTipText(messages.getProperty("AllAnswerListDialog.btnExportXML.Tooltip"));
				btnXML.setActionCommand("exportXML");
				btnXML.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_xml"))));
				btnXML.addActionListener(this);
				buttonPane.add(btnXML);
				
				JButton btnXLS = new JButton(messages.getProperty("AllAnswerListDialog.btnExportXLS.Title"));
				btnXLS.setToolTipText(messages.getProperty("AllAnswerListDialog.btnExportXLS.Tooltip"));
				btnXLS.setActionCommand("exportXLS");
				btnXLS.setIcon(new ImageIcon(SensorIcons.getIcon(messages.getProperty("Filenames.Icons.btn_xls"))));
				btnXLS.addActionListener(this);
				buttonPane.add(btnXLS);
				
				// The toggles are added after the three export buttons, so they sit at the right
				// end of the right-aligned row.
				buttonPane.add(btnAutorefresh);
				buttonPane.add(btnAutoscroll);
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the action commands set on the buttons here and on the popup items built
		// in mouseReleased.
		switch(e.getActionCommand())
		{
		case "exportCSV":
			// Each export gets the model's whole answer list, regardless of selection or sort
			// order.
			CsvExporter.exportGroups(model.answers, null);
			break;
		case "exportXML":
			XmlStore.saveLogEntries(model.answers, null);
			break;
		case "exportXLS":
			ExcelExport.exportResults(model.answers, null);
			break;
		case "refresh":
			// Turning auto-refresh on reloads at once so the table catches up; turning it off only
			// stores the flag.
			if(btnAutorefresh.isSelected())
			{
				refreshTable();
			}
			AirScan.setAnswerRefresh(btnAutorefresh.isSelected());
			break;
		case "scroll":
			if(btnAutoscroll.isSelected())
			{
				// Scrolls to the last view row, which after sorting is the last in sort order
				// rather than the last answer in the model.
				table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, 0, true));
			}
			AirScan.setAnswerAutoScroll(btnAutoscroll.isSelected());
			break;
		case "details":
			// The first selected row is the sorted view's, so it is converted once to the model's row; the
			// sensor ID is taken from its session, as the ID column may show the sensor's name.
			int rows[] = table.getSelectedRows();
			int row = table.convertRowIndexToModel(rows[0]);
			// Set when a detail dialog for the same sensor is already open, so choosing details
			// twice brings up no second dialog.
			boolean isRunning = false;
			for (int i=0;i<detailDialogs.size();i++)
			{
				//if hex display is on
				if(AirScan.isHexDisplay())
				{
					SingleAnswerListDialog dialog = detailDialogs.get(i);
					// In hex display mode an open dialog matches when its subtitle equals the text
					// in column 1, the same text it was created with below.
					if(dialog.getSubtitle().equals(model.getValueAt(row, 1)))
					{
						isRunning = true;
						break;
					}
				}
				else
				{
					SingleAnswerListDialog dialog = detailDialogs.get(i);
					// Outside hex mode the match is on the numeric session ID of the row's answer.
					if(dialog.getSessionId() == model.answers.get(row).getId())
					{
						isRunning = true;
						break;
					}
				}
			}
			if(!isRunning)
			{
				//if hex display is on
				if(AirScan.isHexDisplay())
				{
					// The cast assumes column 1 holds a String in hex mode.
					String idString = (String) model.getValueAt(row, 1);
					detailDialogs.add(new SingleAnswerListDialog(model.answers.get(row).getId(),idString));
				}
				else
				{
					long id = model.answers.get(row).getId();
					// Outside hex mode the subtitle is the ID formatted by DeviceRegistry rather
					// than the cell's text.
					String idString = DeviceRegistry.formatId(id);
					detailDialogs.add(new SingleAnswerListDialog(id,idString));
				}
			}
			break;
		case "delete":
			// View rows converted as for details.
			int selectedRows[] = table.getSelectedRows();
			// Example: selecting view rows 0 and 3 cancels the requests of the two answers at
			// their converted model rows, then one reload shows the result.
			if(selectedRows.length > 0)
			{
				for(int i=0;i<selectedRows.length;i++)
				{
					// Each index is converted before the reload below, so all of them still refer
					// to the same model contents.
					DeviceRegistry.cancelRequest(model.answers.get(table.convertRowIndexToModel(selectedRows[i])).getId());
				}
				refreshTable();
			}
			break;
		}
	}
	/**
	 * Used by the refresh toggle and the delete command here; it is public so other code can
	 * trigger a reload.
	 */
	public final void refreshTable()
	{
		model.reload();
		table.updateUI();
		// Makes the sorter rebuild its view-to-model mapping for the reloaded rows; without it
		// sorting and index conversion would still use the old row count.
		table.getRowSorter().allRowsChanged();
		if(btnAutoscroll.isSelected())
		{
			table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, 0, true));
		}
		// Each open detail dialog reloads too, so they follow the same refresh.
		for(int i=0;i<detailDialogs.size();i++)
		{
			SingleAnswerListDialog dialog = detailDialogs.get(i);
			dialog.refreshTable();
		}
	}

	@Override
	public void mouseClicked(MouseEvent me)
	{
	}

	@Override
	public void mousePressed(MouseEvent me) {
	}

	@Override
	public void mouseReleased(MouseEvent me)
	{
		if (me.getButton() == MouseEvent.BUTTON3)
		{
			// The popup is only offered while a row is selected, since the details command reads
			// the first selected row.
			if(table.getSelectedRow() >= 0)
			{
				JPopupMenu popupmenu = new JPopupMenu();
				JMenuItem history = new JMenuItem();
                history.setText(messages.getProperty("AllAnswerListDialog.itemHistory.Title"));
				history.setToolTipText(messages.getProperty("AllAnswerListDialog.itemHistory.Tooltip"));
				history.setActionCommand("details");
				history.addActionListener(this);
				popupmenu.add(history);
				
				popupmenu.addSeparator();
				
				JMenuItem delete = new JMenuItem();
                delete.setText(messages.getProperty("AllAnswerListDialog.itemDelete.Title"));
				delete.setToolTipText(messages.getProperty("AllAnswerListDialog.itemDelete.Title"));
				delete.setActionCommand("delete");
				delete.addActionListener(this);
				popupmenu.add(delete);
                
				popupmenu.show(me.getComponent(), me.getX(), me.getY());
			}
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent me) {

	}

	@Override
	public void mouseExited(MouseEvent me) {

	}
	/**
	 * Closes and drops every tracked detail dialog whose session ID matches, comparing
	 * getSessionId as the non-hex details check does.
	 */
	public static void closeDetailsFor(long sessionId)
	{
		for(int i=0;i<detailDialogs.size();i++)
		{
			SingleAnswerListDialog dialog = detailDialogs.get(i);
			if(dialog.getSessionId() == sessionId)
			{
				dialog.setVisible(false);
				dialog.dispose();
				detailDialogs.remove(dialog);
			}
		}
	}
	
}
