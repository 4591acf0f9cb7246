/*
 * Briefly highlights the AirScan connect indicator: startBlink sets the highlight color and
 * restarts a 500 ms timer, and the timer's first tick resets the indicator to gray and stops the
 * timer, so each call gives one flash.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public final class ColorBlinker {

	private static Timer blinkTimer = null;
	private static Color blinkColor = new Color(19, 224, 153);

	static {
		blinkTimer = new Timer(500, null);
		blinkTimer.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				AirScan.setConnectColor(Color.gray);
				ColorBlinker.stopBlink();
			}
		});
	}

	public static void startBlink() {
		AirScan.setConnectColor(blinkColor);
		blinkTimer.restart();
	}

	public static void stopBlink() {
		blinkTimer.stop();
	}
}
