package com.lanveza.message;

import com.lanveza.gui.AirScan;

import java.util.Vector;

/**
 * Thread that sends the messages of the send message dialog one after another.
 */
public final class ScanThread extends Thread {
    private volatile boolean running = true;
    private MessageSendDialog controller;
    private Vector<Telegram> items;

    /**
     * Marks the dialog as sending, takes its messages and starts the thread.
     *
     * @param controller The dialog whose messages are sent and whose rows are selected while sending
     */
    public ScanThread(MessageSendDialog controller) {
        this.controller = controller;
        // Set before start() so the dialog counts as sending before the first row is selected.
        this.controller.setSending(true);
        items = MessageSendDialog.getMessages();
        start();
    }

    /**
     * Walks through the messages once: entries with rorg -1 wait for their delay, entries with rorg -2 jump
     * to the entry with the given label, all others are sent followed by a short pause.
     *
     * @see java.lang.Thread#run()
     */
    public final void run() {
        while (running) {
            for (int i = 0; i < items.size(); i++) {
                // Checked before each entry so stopScan() from another thread ends the pass early.
                if (!running) break; else controller.selectRow(i);
                if (items.get(i).rorg == -1) {
                    try { Thread.sleep(items.get(i).delayMs); } catch (InterruptedException ignored) {}
                } else if (items.get(i).rorg == -2) {
                    String label = items.get(i).gotoLabel;
                    for (int j = 0; j < items.size(); j++) if (items.get(j).name.equals(label)) {
                        // One before the target because the loop's i++ follows; if no entry has
                        // the label, the pass goes on with the next entry.
                        i = j-1;
                        break;
                    }
                } else {
                    AirScan.sendBytes(items.get(i).frame);
                    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
            // Clears running, so the outer loop ends after a single pass.
            stopScan();
        }
    }

    /**
     * Ends the loop, interrupts the thread and marks the dialog as no longer sending.
     */
    public final void stopScan() {
        running = false;
        // Wakes a sleep in progress so a long delay does not hold up stopping.
        interrupt();
        controller.setSending(false);
    }
}
