package com.lanveza.gui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * Shows a worker's "progressInfo" text, its "progress" (0-100) and its "indeterminate" mode, and
 * disposes itself when the worker's "state" becomes DONE. The dialog shows itself; the caller
 * executes the worker after the constructor returns.
 */
public final class ProgressDialog<T, V> extends JDialog implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
	private final JLabel infoLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressDialog(final Window owner, final String title, final SwingWorker<T, V> worker, final boolean modal)
	{
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		final JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.add(infoLabel, BorderLayout.NORTH);
		contentPanel.add(progressBar, BorderLayout.CENTER);
		setContentPane(contentPanel);
		setSize(400, 110);
		setLocationRelativeTo(owner);
		worker.addPropertyChangeListener(this);
		// Shown from the event queue, so a modal dialog does not block the caller before it
		// executes the worker. The worker's property changes are queued after this, so DONE
		// always comes after the dialog is shown.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setVisible(true);
			}
		});
	}

	public void setDialogIcon(final Image icon)
	{
		setIconImage(icon);
	}

	/**
	 * SwingWorker delivers its property changes on the event thread.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		switch (event.getPropertyName())
		{
			case "progress":
				progressBar.setValue((Integer) event.getNewValue());
				break;
			case "progressInfo":
				infoLabel.setText(String.valueOf(event.getNewValue()));
				break;
			case "indeterminate":
				progressBar.setIndeterminate((Boolean) event.getNewValue());
				break;
			case "state":
				if (event.getNewValue() == SwingWorker.StateValue.DONE)
				{
					dispose();
				}
				break;
		}
	}
}
