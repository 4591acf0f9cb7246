/*
 * A thread that builds one fixed 24-byte frame at construction, using the base ID from AirScan,
 * and then passes that same frame to AirScan.sendBytes about every 3 seconds until requestStop is
 * called. Creating an instance starts sending at once.
 */
package com.lanveza.radio;

import com.lanveza.gui.AirScan;
import com.lanveza.tools.Tools;

public final class TelegramSender extends Thread {
	private byte[] frame = new byte[24];
	private volatile boolean running = false;
	
	public TelegramSender() {
		byte[] baseId = Tools.hexToBytes(AirScan.getBaseIdHex());
		
		this.frame[0] = (byte) 0x55;
		this.frame[1] = (byte) 0x00;
		this.frame[2] = (byte) 10;
		this.frame[3] = 0x07;
		this.frame[4] = 0x01;
		// Check byte over the header, computed with Tools.crc8 after bytes 1 to 4 are set; it must
		// be recomputed if any of them change.
		this.frame[5] = Tools.crc8(frame, 1, 4);
		
		this.frame[6] = (byte) 0xD1; // RORG
		this.frame[7] = (byte) 41;
		this.frame[8] = (byte) 41;
		
		this.frame[9] = (byte) 0x00;
		
		this.frame[10] = (byte) 0xFF;
		// base ID
		this.frame[11] = baseId[0];
		this.frame[12] = baseId[1];
		this.frame[13] = baseId[2];
		this.frame[14] = baseId[3];
		
		this.frame[15] = (byte) 0x00;
		
		this.frame[16] = (byte) 0x03;
		
		this.frame[17] = (byte) 0xFF;
		this.frame[18] = (byte) 0xFF;
		this.frame[19] = (byte) 0xFF;
		this.frame[20] = (byte) 0xFF;
		this.frame[21] = (byte) 0xFF;
		
		this.frame[22] = (byte) 0x00;
		
		// CRC
		this.frame[23] = Tools.crc8(frame, 6, 17);
		
		// Set before start so the loop in run sees true on its first check.
		this.running = true;
		this.start();
		
	}
	
	@Override
	public final void run() {
		while (this.running) {
			AirScan.sendBytes(this.frame);
			
			// An interrupt is only printed and the loop goes on, so the thread ends only after
			// requestStop, up to one sleep later.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void requestStop() {
		this.running = false;
	}
	
}
