/*
 * Owns one application-wide sensor list, its model and its scroll pane, all held in static fields
 * that are set up when the class loads. Other code hands sensors to enqueueSensor. A background
 * worker waits on that queue and appends each sensor to the model on the Swing event thread,
 * pausing for the delay given to the constructor. Keyboard shortcuts and popup-menu items route
 * through actionPerformed by command string, which reads the current selection and passes changes
 * to DeviceRegistry, SensorFiles, the dialogs and the report printer. A constructor must run
 * before getScrollPane or setAutoScroll has a scroll pane to use.
 */
package com.lanveza.gui;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.EepProfile;
import com.lanveza.radio.Sensor;
import com.lanveza.tools.AppSettings;
import com.lanveza.tools.DescriptionDialog;
import com.lanveza.tools.LocalObjectTransferable;
import com.lanveza.tools.NewTypeDialog;
import com.lanveza.tools.ReportPrinter;
import com.lanveza.tools.ScrollingPopupMenu;
import com.lanveza.tools.SensorFiles;

import java.awt.KeyEventDispatcher;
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
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SensorListPanel implements ActionListener, ListSelectionListener
{
	private static DefaultListModel<Sensor> model;
	private static Properties messages;
	private static JList<Sensor> list;
	private static SensorCellRenderer renderer;
	/**
	 * Modifier state from the latest key event anywhere in the application. The mouse handlers
	 * skip their own behaviour while either key is held, leaving multi-selection gestures to
	 * JList.
	 */
	private static boolean shiftDown;
	private static boolean ctrlDown;
	/**
	 * Hand-off between enqueueSensor and the worker thread; its monitor also guards the wait and
	 * notify.
	 */
	private static volatile Queue<Sensor> pendingQueue;
	private static int delayMs;
	private static JScrollPane scrollPane;
	private static Thread worker;

	static
	{
		model = new DefaultListModel<Sensor>();
		messages = AppSettings.getLanguageProperties();
		list = new JList<Sensor>(model);
		renderer = new SensorCellRenderer();
		pendingQueue = new ConcurrentLinkedQueue<Sensor>();
		// Returning false lets each key event carry on to its normal target once the modifier
		// flags are recorded.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher()
				{
					public final boolean dispatchKeyEvent(final KeyEvent e)
					{
						shiftDown = e.isShiftDown();
						ctrlDown = e.isControlDown();
						return false;
					}
				});
		// Moves queued sensors into the list model, pausing between additions
		worker = new Thread(new Runnable()
		{
			public final void run()
			{
				for(;;)
				{
					try
					{
						// The worker checks for emptiness and waits under the same lock that
						// enqueueSensor holds while adding and notifying, so an addition cannot
						// slip in between the check and the wait.
						synchronized(pendingQueue)
						{
							if(pendingQueue.isEmpty())
							{
								try
								{
									pendingQueue.wait();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						Sensor sensor = null;
						try
						{
							synchronized(pendingQueue)
							{
								sensor = pendingQueue.poll();
							}
						}
						catch(Exception e)
						{
							Thread.sleep(10);
							continue;
						}
						// A wake-up that finds nothing to poll pauses briefly and loops back to
						// the empty check and wait.
						if(sensor == null)
						{
							Thread.sleep(10);
							continue;
						}
						final Sensor added = sensor;
						// The list's model is changed on the event thread only, where the list lays out its rows.
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public final void run()
							{
								SensorListPanel.model.addElement(added);
							}
						});
						Thread.sleep(delayMs);
					}
					catch(Exception e)
					{
						// Failures, including an interrupted sleep, are printed and the loop
						// continues, so an exception does not end the worker.
						e.printStackTrace();
					}
				}
			}
		});
		worker.setName("SensorScrollPane");
		worker.start();
	}

	/**
	 * Each call rebinds the static delay and scroll pane and adds another set of listeners to the
	 * one shared list.
	 */
	public SensorListPanel(final int delayBetweenChanges)
	{
		delayMs = delayBetweenChanges;
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(list);
		list.setCellRenderer(renderer);
		list.addListSelectionListener(this);
		list.addMouseListener(new MouseAdapter()
		{
			public final void mouseReleased(final MouseEvent evt)
			{
				if(!shiftDown && !ctrlDown)
				{
					if(evt.isPopupTrigger() || evt.getButton() > 2)
					{
						showPopupMenu(evt);
					}
				}
			}

			public final void mousePressed(final MouseEvent e)
			{
				if(!shiftDown && !ctrlDown)
				{
					// A press selects the row under the pointer, so a right-click acts on that
					// row. A selection of two or more rows is kept so the menu can act on all of
					// them.
					if(list.getSelectedIndices().length < 2) list.setSelectedIndex(list.locationToIndex(e.getPoint()));
				}
			}
		});
		list.addKeyListener(new KeyListener()
		{
			public final void keyTyped(final KeyEvent ke)
			{
				switch(ke.getKeyChar())
				{
					// The typed character is compared with VK_DELETE's value. With one row
					// selected or none this sends delete, and with more it sends deleteALL.
					case KeyEvent.VK_DELETE:
						if(list.getSelectedIndices().length < 2) actionPerformed(new ActionEvent(this, 0, "delete"));
						else actionPerformed(new ActionEvent(this, 0, "deleteALL"));
						break;
				}
			}

			public final void keyPressed(final KeyEvent ke)
			{
				switch(ke.getKeyCode())
				{
					case KeyEvent.VK_F2:
						if(list.getSelectedIndices().length < 2) actionPerformed(new ActionEvent(this, 0, "rename"));
						break;
				}
			}

			public final void keyReleased(final KeyEvent ke)
			{}

		});
		// Dragging only exports: the selected sensors travel as a LocalObjectTransferable and only
		// COPY is offered, so a drag leaves the list unchanged.
		list.setTransferHandler(new TransferHandler(null)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected final Transferable createTransferable(final JComponent com)
			{
				return new LocalObjectTransferable(((JList<?>) com).getSelectedValues());
			}

			@Override
			public final int getSourceActions(final JComponent com)
			{
				return COPY;
			}
		});
		list.setDragEnabled(true);
	}

	public final void valueChanged(final ListSelectionEvent event)
	{
		if(event.getValueIsAdjusting()) return;
		try
		{
			Sensor sensor;
			// With nothing selected the index is -1 and model.get throws; the catch turns that
			// into a silent return.
			if((sensor = model.get(list.getSelectedIndex())) == null) return;
			AirScan.showSensor(sensor, true);
		}
		catch(Exception e)
		{
			return;
		}
	}

	/**
	 * Adding under the lock and then calling notifyAll wakes the worker if it is waiting on an
	 * empty queue.
	 */
	public static void enqueueSensor(final Sensor sensor)
	{
		synchronized(pendingQueue)
		{
			pendingQueue.add(sensor);
			pendingQueue.notifyAll();
		}
	}

	public static void removeSensor(final Sensor sensor)
	{
		model.removeElement(sensor);
	}

	public static JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	public static void refresh()
	{
		list.repaint();
	}

	public final void showPopupMenu(final MouseEvent event)
	{
		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem delete = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.Delete"));
		delete.addActionListener(this);
		// With several rows selected the menu holds only delete-all. Otherwise the full menu is
		// built, and the change-type submenu is added only when a row is selected.
		if(list.getSelectedIndices().length > 1)
		{
			delete.setActionCommand("deleteALL");
			menu.add(delete);
		}
		else
		{
			if(list.getSelectedIndex() >= 0)
			{
				final JMenu changeType = new JMenu(messages.getProperty("SensorScrollPane.Menu.ChangeType"));
				menu.add(changeType);
				// Types come from the selected sensor's rorg. Each type becomes a submenu of its
				// profiles, and picking one sends "change" plus the profile name.
				final Vector<String> types = DeviceRegistry.getTypeList(model.get(list.getSelectedIndex()).getRorg());
				final JMenu[] typeList = new JMenu[types.size()];
				// Sized to the count of all profiles, because eepIndex keeps counting across every
				// type's submenu.
				final JMenuItem[] eepList = new JMenuItem[DeviceRegistry.getProfiles().size()];
				int eepIndex = 0;
				for(int i = 0; i < types.size(); i++)
				{
					typeList[i] = new JMenu(types.get(i));
					changeType.add(typeList[i]);
					Vector<EepProfile> eeps = DeviceRegistry.getProfilesByType(types.get(i));
					for(int ii = 0; ii < eeps.size(); ii++)
					{
						eepList[eepIndex] = new JMenuItem(eeps.get(ii).getName() + " " + eeps.get(ii).getDescription());
						eepList[eepIndex].setActionCommand("change" + eeps.get(ii).getName());
						eepList[eepIndex].addActionListener(this);
						typeList[i].add(eepList[eepIndex]);
						eepIndex++;
					}
					new ScrollingPopupMenu(typeList[i], 8, 125, 3, 1);
				}
			}
			menu.addSeparator();
			delete.setActionCommand("delete");
			menu.add(delete);
			menu.addSeparator();
			final JMenuItem rename = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.Rename"));
			rename.setActionCommand("rename");
			rename.addActionListener(this);
			menu.add(rename);
			menu.addSeparator();
			final JMenuItem loadS = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.LoadSingle"));
			loadS.setActionCommand("loads");
			loadS.addActionListener(this);
			final JMenuItem loadL = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.LoadList"));
			loadL.setActionCommand("loadl");
			loadL.addActionListener(this);
			menu.add(loadS);
			menu.add(loadL);
			menu.addSeparator();
			final JMenuItem saveS = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.SaveSingle"));
			saveS.setActionCommand("saves");
			saveS.addActionListener(this);
			final JMenuItem saveL = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.SaveList"));
			saveL.setActionCommand("savel");
			saveL.addActionListener(this);
			final JMenuItem printS = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.PrintSingle"));
			printS.setActionCommand("prints");
			printS.addActionListener(this);
			final JMenuItem printL = new JMenuItem(messages.getProperty("SensorScrollPane.Menu.PrintList"));
			printL.setActionCommand("printl");
			printL.addActionListener(this);
			menu.add(saveS);
			menu.add(saveL);
			menu.addSeparator();
			menu.add(printS);
			menu.add(printL);
		}
		menu.show(list, event.getX(), event.getY());
	}

	public final void actionPerformed(final ActionEvent event)
	{
		switch(event.getActionCommand())
		{
			case "delete":
				final int index = list.getSelectedIndex();
				if(index < 0) break;
				// Selecting the previous row keeps a neighbour selected after removal; for row 0
				// this passes -1 and clears the selection. The sensor is read from the model by
				// its saved index.
				list.setSelectedIndex(index - 1);
				DeviceRegistry.removeRecord(model.get(index));
				break;
			case "deleteALL":
				final int[] indexes = list.getSelectedIndices();
				for(int i = 0; i < indexes.length; i++)
				{
					// Indices arrive in ascending order. Subtracting i follows the rows moving up
					// after each earlier removal: a selection of 2, 5, 7 reads model rows 2, 4 and
					// 5. This matches when each removeRecord drops its row from the model before
					// the next read.
					final int selectedIndex = indexes[i] - i;
					DeviceRegistry.removeRecord(model.get(selectedIndex));
				}
				break;
			case "rename":
				// Edits made in the dialog are read back from the sensor and written to the
				// registry, then the list repaints to show them.
				final Sensor sensor = model.get(list.getSelectedIndex());
				new DescriptionDialog(sensor).setVisible(true);
				DeviceRegistry.updateDeviceInfo(sensor.getAddress(), sensor.getEepType(), sensor.getNameOrAddress(), sensor.getDescription());
				list.repaint();
				break;
			case "saves":
				SensorFiles.saveSensor(model.get(list.getSelectedIndex()));
				break;
			case "loads":
			{
				if(!SensorFiles.importSensors(false))
				{
					JOptionPane.showMessageDialog(scrollPane, "Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
			case "savel":
				SensorFiles.saveSensor(null);
				break;
			case "loadl":
			{
				if(!SensorFiles.importSensors(true))
				{
					JOptionPane.showMessageDialog(scrollPane, "Error loading sensor(s)", "Error", JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
			case "prints":
				new ReportPrinter(model.get(list.getSelectedIndex()));
				break;
			case "printl":
				new ReportPrinter(DeviceRegistry.getRecords());
				break;
		}
		// Commands with no case above reach these prefix checks. "change" is six characters, so
		// "changeX" sets profile X on the selected sensor and in the registry, then refreshes the
		// display.
		if(event.getActionCommand().startsWith("new"))
		{
			new NewTypeDialog(event.getActionCommand().substring(3)).setVisible(true);
		}
		else if(event.getActionCommand().startsWith("change"))
		{
			model.get(list.getSelectedIndex()).setEepType(event.getActionCommand().substring(6));
			DeviceRegistry.updateDeviceProfile(model.get(list.getSelectedIndex()).getAddress(), event.getActionCommand().substring(6));
			AirScan.showSensorList(model.get(list.getSelectedIndex()));
		}
	}

	/**
	 * The result always starts with "all" and "manual", then one key per sensor. Three sensors
	 * give a length of 5. Keys are hex when hex display is on, otherwise decimal.
	 */
	public static String[] getSensorKeys()
	{
		final int size = list.getModel().getSize();
		final String[] keys = new String[size + 2];
		keys[0] = "all";
		keys[1] = "manual";
		if(AirScan.isHexDisplay())
		{
			for(int i = 0; i < size; i++) keys[i + 2] = model.getElementAt(i).getHexAddress();
		}
		else
		{
			for(int i = 0; i < size; i++) keys[i + 2] = Long.toString(model.getElementAt(i).getAddress());
		}
		return keys;
	}

	public static void clearSensors()
	{
		// Sensors still waiting in the queue are not cleared, so the worker adds them after this
		// call.
		model.removeAllElements();
	}

	public static void setAutoScroll(final boolean enabled)
	{
		if(enabled)
		{
			// Each adjustment snaps the bar back to its maximum, keeping the newest rows in view;
			// enabling twice adds two such listeners.
			scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
			{
				public final void adjustmentValueChanged(final AdjustmentEvent e)
				{
					e.getAdjustable().setValue(e.getAdjustable().getMaximum());
				}
			});
		}
		else
		{
			// Disabling removes whichever adjustment listener is first in the bar's array.
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollPane.getVerticalScrollBar().getAdjustmentListeners()[0]);
		}
	}
}
