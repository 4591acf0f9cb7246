/*
 * A thread that wakes every 3 seconds and, once no markActivity call has come for more than 4
 * seconds, calls DeviceRegistry.clearRequest for its id. It starts itself in the constructor and
 * keeps running, repeating the call on each later wake while idle, until requestStop is called.
 */
package com.lanveza.radio;

public final class Watchdog extends Thread {
	private long id = 0L;
	private volatile long lastActivity = 0L;
	
	private volatile boolean running = false;
	
	public Watchdog(final long id) {
		this.id = id;
		this.lastActivity = System.currentTimeMillis();
		this.running = true;
		
		this.start();
	}
	
	@Override
	public final void run() {
		while (this.running == true) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Checked again after the sleep so that a stop requested during the sleep does not
			// trigger one more clearRequest.
			if (this.running == true) {
				// Example: with activity at time 0, the wake at 3000 ms passes, since 4000 is not
				// below 3000, and the wake at 6000 ms calls clearRequest.
				if (this.lastActivity + 4000 < System.currentTimeMillis()) {
					DeviceRegistry.clearRequest(this.id);
				}
			}
		}
	}
	
	public final void requestStop() {
		this.running = false;
	}
	
	public final void markActivity() {
		this.lastActivity = System.currentTimeMillis();
	}
	
}
