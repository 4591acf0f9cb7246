package com.lanveza.gui;

import com.lanveza.sensor.Sensor;
import com.lanveza.sensor.SensorRegistry;
import com.lanveza.sensor.SensorType;
import com.lanveza.tools.MenuStyler;
import com.lanveza.tools.NewSensorDialog;
import com.lanveza.tools.RenameDialog;
import com.lanveza.tools.ReportPrinter;
import com.lanveza.tools.SelectionTransferable;
import com.lanveza.tools.SensorFileIO;
import com.lanveza.tools.Settings;

import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SensorListPane is the list of found sensors. It is implemented as a JScrollPane
 * @see com.lanveza.gui.SensorListPane#getScrollPane()
 */
public final class SensorListPane implements ActionListener, ListSelectionListener {

	private static Properties menuText = Settings.getMessages();

	private static DefaultListModel<Sensor> sensorModel = new DefaultListModel<>();
	private static JList<Sensor> sensorList = new JList<>(sensorModel);
	private static SensorCellRenderer cellRenderer = new SensorCellRenderer();
	private static JScrollPane scrollPane;
	private static Thread workerThread;
	private static volatile Queue<Sensor> pendingSensors = new ConcurrentLinkedQueue<Sensor>();
	private static boolean shiftDown;
	private static boolean ctrlDown;
	private static int pollDelay;
	private static JCheckBoxMenuItem direction1Item;
	private static JCheckBoxMenuItem direction2Item;

	static {
		// Records Shift/Ctrl state from every key event in the application before any component
		// sees it. Returning false lets the event carry on to its normal target. The mouse
		// handlers below read these flags to leave multi-selection to JList.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				(KeyEvent e) -> {
					shiftDown = e.isShiftDown();
					ctrlDown = e.isControlDown();
					return false;
				});

		// moves queued sensors into the list, throttled by pollDelay
		workerThread =  new Thread(() -> {
			while(true){
				try {
					// Blocks on the queue's monitor until enqueueSensor notifies. poll() can still
					// return null, which falls through to the 10 ms sleep and a retry.
					if(pendingSensors.isEmpty()){
						synchronized(pendingSensors){
							try {
								pendingSensors.wait();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
					Sensor s;
					try{
						synchronized(pendingSensors){
							s = pendingSensors.poll();
						}
					} catch (Exception e) {
						Thread.sleep(10);
						continue;
					}
					if (s != null){
						sensorModel.addElement(s);
						// Sleeping after each add limits how fast rows appear, whatever rate
						// enqueueSensor is called at.
						Thread.sleep(pollDelay);
					} else {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		workerThread.setName("SensorScrollPane");
		workerThread.start();
	}

	/**
	 * @param pollDelay the delay in ms between the Sensors added to the list here.
	 * This is used to throttle the thread
	 */
	public SensorListPane(int pollDelay) {

		// The field is static, so the value from the most recent construction governs the shared
		// worker thread.
		SensorListPane.pollDelay = pollDelay;

		// The scroll pane, list and model are static, so every instance shares one list and the
		// newest scroll pane.
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.setViewportView(sensorList);

		sensorList.setCellRenderer(cellRenderer);
		sensorList.addListSelectionListener(this);

		// add mouse listener to show context menu
		sensorList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				if(shiftDown || ctrlDown){
					return;
				}
				// popup trigger or extra mouse button
				if(evt.isPopupTrigger() || evt.getButton() > 2){
					showContextMenu(evt);
				}
			}
			@Override
			public void mousePressed(MouseEvent arg0) {
				// Selects the row under the cursor so a right-click acts on that row. This is
				// skipped with modifiers or an existing multi-selection so the popup keeps the
				// whole selection. locationToIndex returns the nearest cell, so a click below the
				// last row selects the last row.
				if (shiftDown || ctrlDown || sensorList.getSelectedIndices().length > 1) {
					// multi-select
				} else {
					sensorList.setSelectedIndex(sensorList.locationToIndex(arg0.getPoint()));
				}
			}
		});

		// add key listener to capture delete and F2 presses
		sensorList.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_F2:
					if(sensorList.getSelectedIndices().length > 1) {
						// multi-select renaming unsupported
					} else {
						actionPerformed(new ActionEvent(this,0,"rename"));
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyTyped(KeyEvent e) {
				switch (e.getKeyChar()) {
				// In keyTyped the Delete key arrives as the DEL character (127), which has the
				// same value as VK_DELETE.
				case KeyEvent.VK_DELETE:
					if(sensorList.getSelectedIndices().length > 1) {
						// multi-select deletion
						actionPerformed(new ActionEvent(this, 0, "deleteALL"));
					} else {
						actionPerformed(new ActionEvent(this, 0, "delete"));
					}
				}
			}
		});
		// allows dragging the selected sensors out of the list
		TransferHandler th = new TransferHandler(null) {
			private static final long serialVersionUID = 1L;
			@Override
			protected Transferable createTransferable(JComponent c) {
				// Captures the selection at drag start. With COPY as the only action, a drop never
				// removes rows here.
				return new SelectionTransferable(((JList<?>)c).getSelectedValues());
			}
			@Override
			public int getSourceActions(JComponent c) {
				return TransferHandler.COPY;
			}
		};
		sensorList.setTransferHandler(th);
		sensorList.setDragEnabled(true);
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// Only the final selection of a mouse drag is forwarded.
		if(arg0.getValueIsAdjusting()) {
			return;
		}
		try {
			// With no selection the index is -1 and get throws. The catch turns that into a no-op.
			Sensor s = sensorModel.get(sensorList.getSelectedIndex());
			if(s == null) return;
			AirScan.selectSensor(s, true);
		} catch (Exception e) {
			return;
		}
	}

	public static void enqueueSensor(Sensor s) {
		// Uses the same monitor the worker waits on, so it can be called from any thread.
		synchronized(pendingSensors) {
			pendingSensors.add(s);
			pendingSensors.notifyAll();
		}
	}

	public static void removeSensor(Sensor s) {
		sensorModel.removeElement(s);
	}

	public static JScrollPane getScrollPane() {
		return scrollPane;
	}

	public static void repaintList() {
		sensorList.repaint();
	}

	/**
	 * showContextMenu builds a new populated JPopupMenu and displays it
	 * this is called by mouseListener when a right click is seen on sensorList
	 * @param evt is the MouseEvent for setting the location of the new JPopupMenu
	 */
	public void showContextMenu(MouseEvent evt){
		JPopupMenu contextMenu = new JPopupMenu();
		JMenuItem saveSingle;
		JMenuItem loadSingle;
		JMenuItem saveList;
		JMenuItem loadList;
		JMenuItem deleteSingle;
		JMenuItem printSingle;
		JMenuItem printList;
		JMenuItem rename;

		// rebuild menu
		deleteSingle = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.Delete"));
		deleteSingle.addActionListener(this);

		// The menu is rebuilt on every show, so it always reflects the current selection and
		// sensor.
		if(sensorList.getSelectedIndices().length > 1){
			// multi-select deletion
			deleteSingle.setActionCommand("deleteALL");
			contextMenu.add(deleteSingle);
		} else {
			// single-select menu
			// sensor-specific items only when a sensor is selected
			if(sensorList.getSelectedIndex() >= 0){
				JMenu changeSubMenu = new JMenu(menuText.getProperty("SensorScrollPane.Menu.ChangeType"));
				contextMenu.add(changeSubMenu);
				contextMenu.addSeparator();

				Vector<String> categories = SensorRegistry.getCategories(sensorModel.get(sensorList.getSelectedIndex()).getProfile());
				JMenu[] categoryItem = new JMenu[categories.size()];
				// Sized to the total type count because j runs across all categories. Every listed
				// type must be one of getAllTypes() for j to stay in range.
				JMenuItem[] typeItem = new JMenuItem[SensorRegistry.getAllTypes().size()];
				int j = 0;
				for(int i = 0; i < categories.size(); i++){
					categoryItem[i] = new JMenu(categories.get(i));
					changeSubMenu.add(categoryItem[i]);
					Vector<SensorType> types = SensorRegistry.getTypesInCategory(categories.get(i));
					for(int k = 0; k < types.size(); k++){
						typeItem[j] = new JMenuItem(types.get(k).getCode()+" "+types.get(k).getDescription());
						// The "change" prefix is six characters. actionPerformed strips it with
						// substring(6) to recover the type code.
						typeItem[j].setActionCommand("change"+types.get(k).getCode());
						typeItem[j].addActionListener(this);
						categoryItem[i].add(typeItem[j++]);
					}
					new MenuStyler(categoryItem[i], 8, 125, 3, 1);
				}

				deleteSingle.setActionCommand("delete");
				contextMenu.add(deleteSingle);
				contextMenu.addSeparator();

				rename = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.Rename"));
				rename.setActionCommand("rename");
				rename.addActionListener(this);
				contextMenu.add(rename);
				contextMenu.addSeparator();

				// Kept in static fields so actionPerformed can set the pair like radio buttons.
				if(sensorList.getSelectedValue().getDirection() > 0){
					direction1Item = new JCheckBoxMenuItem("Direction 1",false);
					direction2Item = new JCheckBoxMenuItem("Direction 2",false);
					direction1Item.setActionCommand("direction1");
					direction2Item.setActionCommand("direction2");
					direction1Item.addActionListener(this);
					direction2Item.addActionListener(this);
					if(sensorList.getSelectedValue().getDirection() == 1){
						direction1Item.setSelected(true);
					} else if(sensorList.getSelectedValue().getDirection() == 2){
						direction2Item.setSelected(true);
					}
					contextMenu.add(direction1Item);
					contextMenu.add(direction2Item);
					contextMenu.addSeparator();
				}
			}

			loadSingle = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.LoadSingle"));
			loadSingle.setActionCommand("loads");
			loadSingle.addActionListener(this);
			loadList = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.LoadList"));
			loadList.setActionCommand("loadl");
			loadList.addActionListener(this);
			contextMenu.add(loadSingle);
			contextMenu.add(loadList);
			contextMenu.addSeparator();

			saveSingle = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.SaveSingle"));
			saveSingle.setActionCommand("saves");
			saveSingle.addActionListener(this);
			saveList = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.SaveList"));
			saveList.setActionCommand("savel");
			saveList.addActionListener(this);
			printSingle = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.PrintSingle"));
			printSingle.setActionCommand("prints");
			printSingle.addActionListener(this);
			printList = new JMenuItem(menuText.getProperty("SensorScrollPane.Menu.PrintList"));
			printList.setActionCommand("printl");
			printList.addActionListener(this);

			contextMenu.add(saveSingle);
			contextMenu.add(saveList);
			contextMenu.addSeparator();
			contextMenu.add(printSingle);
			contextMenu.add(printList);
		}
		contextMenu.show(sensorList, evt.getX(), evt.getY());
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		Sensor ts;
		switch (arg0.getActionCommand()) {
		case "delete":
			int si = sensorList.getSelectedIndex();
			sensorList.setSelectedIndex(si-1);
			SensorRegistry.removeSensor(sensorModel.get(si));
			break;
		case "deleteALL":
			int[] rv = sensorList.getSelectedIndices();
			for(int i = 0; i < rv.length; i++){
				// Indices arrive ascending, and each removal shifts later rows up by one. For
				// example, {2, 5, 7} removes rows 2, 4 and 5. This holds only if each removal
				// leaves sensorModel before the next get.
				int index = rv[i]-i;
				SensorRegistry.removeSensor(sensorModel.get(index));
			}
			break;
		case "rename":
			ts = sensorModel.get(sensorList.getSelectedIndex());
			new RenameDialog(ts).setVisible(true);
			// Writes the fields edited in the dialog back to the registry.
			SensorRegistry.updateSensor(ts.getId(),ts.getTypeCode(),ts.getLocation(),ts.getName());
			sensorList.repaint();
			break;
		case "saves":
			SensorFileIO.saveSensors(sensorModel.get(sensorList.getSelectedIndex()));
			break;
		case "loads":
			if(!SensorFileIO.loadSensors(false)) {
				JOptionPane.showMessageDialog(scrollPane,
						"Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
			}
			break;
		case "savel":
			// null saves the whole list rather than one sensor.
			SensorFileIO.saveSensors(null);
			break;
		case "loadl":
			if(!SensorFileIO.loadSensors(true)) {
				JOptionPane.showMessageDialog(scrollPane,
						"Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
			}
			break;
		case "printl":
			new ReportPrinter(SensorRegistry.getSensors());
			break;
		case "prints":
			new ReportPrinter(sensorModel.get(sensorList.getSelectedIndex()));
			break;
		case "direction1":
			direction1Item.setSelected(true);
			direction2Item.setSelected(false);
			sensorList.getSelectedValue().setDirection(1);
			break;
		case "direction2":
			direction1Item.setSelected(false);
			direction2Item.setSelected(true);
			sensorList.getSelectedValue().setDirection(2);
			break;
		default:
			break;
		}
		// Prefix commands are checked after the switch because they carry a type code and cannot
		// be switch labels.
		if(arg0.getActionCommand().startsWith("new")){
			NewSensorDialog dialog = new NewSensorDialog(arg0.getActionCommand().substring(3));
			dialog.setVisible(true);
		} else if(arg0.getActionCommand().startsWith("change")){
			// The model entry, registry and display are updated in that order, each from the same
			// selected index.
			sensorModel.get(sensorList.getSelectedIndex()).setTypeCode(arg0.getActionCommand().substring(6));
			SensorRegistry.changeType(sensorModel.get(sensorList.getSelectedIndex()).getId(),
					arg0.getActionCommand().substring(6));
			AirScan.refreshSensor(sensorModel.get(sensorList.getSelectedIndex()));
		}
	}

	/**
	 * this returns an array of names of sensors that is used to populate the sensor comboboxes
	 * @return "all", "manual" and the ids of all sensors in the list; spots 0 and 1 in
	 * this array are for "all" and "manual"
	 */
	public static String[] getSensorNames() {
		int numItems = sensorList.getModel().getSize();
		// The first two slots are reserved. Three sensors give an array of 5, with sensor i at i +
		// 2.
		String[] data = new String[numItems+2];
		data[0] = "all";
		data[1] = "manual";
		if(AirScan.isHexDisplay()){
			for(int i = 0; i < numItems; i++) {
				data[i + 2] = sensorModel.getElementAt(i).getHexId();
			}
		} else {
			for(int i = 0; i < numItems; i++) {
				data[i + 2] = Long.toString(sensorModel.getElementAt(i).getId());
			}
		}
		return data;
	}

	public static void clearSensors() {
		sensorModel.removeAllElements();
	}

	public static void setAutoScroll(boolean b) {
		if(b) {
			// Each true call adds another listener that pins the scrollbar at its maximum, so new
			// rows stay in view.
			scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					e.getAdjustable().setValue(e.getAdjustable().getMaximum());
				}
			});
		} else {
			// false removes only the first registered adjustment listener.
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(
					scrollPane.getVerticalScrollBar().getAdjustmentListeners()[0]);
		}
	}
}
