/*
 * A DataField with int min and max, int minRaw and maxRaw, and an int kind code, all 0 until set.
 * The class does no conversion or checking between the two pairs, so any values a caller sets are
 * kept as given.
 */
package com.lanveza.radio;

public final class IntField extends DataField {
	private int min = 0;
	private int max = 0;
	private int minRaw = 0;
	private int maxRaw = 0;
	private int kind = 0x00;
	
	public IntField(final int number, final int offset, final int size, final int scale, final String label) {
		super(number, offset, size, scale, label);
	}
	
	public final int getMin() {
		return this.min;
	}
	
	public final void setMin(final int min) {
		this.min = min;
	}
	
	public final int getMax() {
		return this.max;
	}
	
	public final void setMax(final int max) {
		this.max = max;
	}
	
	public final int getMinRaw() {
		return this.minRaw;
	}
	
	public final void setMinRaw(final int minRaw) {
		this.minRaw = minRaw;
	}
	
	public final int getMaxRaw() {
		return this.maxRaw;
	}
	
	public final void setMaxRaw(final int maxRaw) {
		this.maxRaw = maxRaw;
	}
	
	public final int getKind() {
		return this.kind;
	}
	
	public final void setKind(final int kind) {
		this.kind = kind;
	}
	
}
