/*
 * Holds an int value with its unit string; both are set by the constructor and have no setters.
 */
package com.lanveza.radio;

public final class Reading {
	private int value;
	private String unit;
	
	public final int getValue() {
		return this.value;
	}
	
	public final String getUnit() {
		return this.unit;
	}
	
	public Reading(final int value, final String unit) {
		this.value = value;
		this.unit = unit;
	}
}
