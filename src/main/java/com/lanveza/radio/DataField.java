/*
 * Base record for the typed fields of a profile, holding a position given by offset and size plus
 * a number, scale and label, all fixed by the constructor because there are no setters.
 */
package com.lanveza.radio;

public class DataField {
	private int number = 0;
	private int offset = 0;
	private int size = 0;
	private String label = "n/a";
	private int scale = 0;
	
	public DataField(final int number, final int offset, final int size, final int scale, final String label) {
		this.number = number;
		this.offset = offset;
		this.size = size;
		this.scale = scale;
		this.label = label;
	}
	
	/**
	 * EepProfile.addField adds offset and size and rounds the sum up to a multiple of 8, so both
	 * count bits there.
	 */
	public final int getOffset() {
		return this.offset;
	}
	
	public final int getSize() {
		return this.size;
	}
	
	public final String getLabel() {
		return this.label;
	}
	
}
