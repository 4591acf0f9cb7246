/*
 * A DataField with double min and max, long minRaw and maxRaw, and an int kind code, all 0 until
 * set. The class does no conversion or checking between the two pairs, so any values a caller sets
 * are kept as given.
 */
package com.lanveza.radio;

public final class RangeField extends DataField {
	private double min = 0;
	private double max = 0;
	private long minRaw = 0L;
	private long maxRaw = 0L;
	private int kind = 0x00;
	
	public RangeField(final int number, final int offset, final int size, final int scale, final String label) {
		super(number, offset, size, scale, label);
	}
	
	public final double getMin() {
		return this.min;
	}
	
	public final void setMin(final double min) {
		this.min = min;
	}
	
	public final double getMax() {
		return this.max;
	}
	
	public final void setMax(final double max) {
		this.max = max;
	}
	
	public final long getMinRaw() {
		return this.minRaw;
	}
	
	public final void setMinRaw(final long minRaw) {
		this.minRaw = minRaw;
	}
	
	public final long getMaxRaw() {
		return this.maxRaw;
	}
	
	public final void setMaxRaw(final long maxRaw) {
		this.maxRaw = maxRaw;
	}
	
	public final int getKind() {
		return this.kind;
	}
	
	public final void setKind(final int kind) {
		this.kind = kind;
	}
	
}
