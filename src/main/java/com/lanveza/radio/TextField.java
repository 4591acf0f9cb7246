/*
 * A DataField that also holds a short and a long name, both "n/a" until set.
 */
package com.lanveza.radio;

public final class TextField extends DataField {
	private String shortName = "n/a";
	private String longName = "n/a";
	
	public TextField(final int number, final int offset, final int size, final int scale, final String label) {
		// Always records a size of 1, whatever size is passed, so EepProfile.addField treats the
		// field as ending at offset plus 1.
		super(number, offset, 1, scale, label);
	}
	
	public final String getShortName() {
		return this.shortName;
	}
	
	public final void setShortName(final String shortName) {
		this.shortName = shortName;
	}
	
	public final String getLongName() {
		return this.longName;
	}
	
	public final void setLongName(final String longName) {
		this.longName = longName;
	}
	
}
