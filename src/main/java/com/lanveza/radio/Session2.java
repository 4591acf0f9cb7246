/*
 * Groups the SensorMessages received for one id, starting with the message passed to the
 * constructor, and runs a Watchdog for that id for as long as the session is open. Each non-null
 * message added resets the watchdog's idle timer, and close stops the watchdog and turns later
 * addPacket calls into no-ops.
 */
package com.lanveza.radio;

import com.lanveza.radio2.SensorMessage;

import java.util.Vector;

public final class Session2 {
	private Vector<SensorMessage>telegrams = null;

	private long id = 0L;
	private Watchdog watchdog = null;
	private boolean open = true;
	
	public Session2(final SensorMessage telegram, final long id) {
		this.id = id;
		
		this.telegrams = new Vector<SensorMessage>();
		this.telegrams.add(telegram);
		
		// The Watchdog thread starts inside its own constructor, so idle timing begins as soon as
		// the session exists.
		this.watchdog = new Watchdog(this.id);
	}
	
	public final long getId() {
		return this.id;
	}
	
	public final void close(final boolean stopWatchdogThread) {
		if (this.watchdog != null) {
			this.watchdog.requestStop();
			this.watchdog = null;
		}
		
		this.open = false;
	}
	
	public final boolean isOpen() {
		return this.open;
	}
	
	public final void addPacket(final SensorMessage telegram) {
		if (this.open) {
			this.telegrams.add(telegram);
			// Null messages are still stored, which is why getLastValidPacket skips them, but they
			// do not count as activity.
			if (telegram != null) {
				if (this.watchdog != null) {
					this.watchdog.markActivity();
				}
			}
		}
	}
	
	/**
	 * The list always holds at least the constructor's message, so this never fails on an empty
	 * list, but it returns null if the last message added was null.
	 */
	public final SensorMessage getLastPacket() {
		return this.telegrams.get(this.telegrams.size() - 1);
		
	}
	
	public final Vector<SensorMessage>getPackets() {
		return this.telegrams;
	}
	
	/**
	 * Scans from newest to oldest; returns null only if every stored message is null.
	 */
	public final SensorMessage getLastValidPacket() {
		for (int i = this.telegrams.size() - 1; i >= 0; i--) {
			if (this.telegrams.get(i) != null) {
				return this.telegrams.get(i);
			}
		}
		
		return null;
	}
	
	public final SensorMessage getPacket(final int number) {
		return this.telegrams.get(number);
	}
	
	public final int getPacketCount() {
		return this.telegrams.size();
	}
	
}
