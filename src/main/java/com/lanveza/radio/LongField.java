/*
 * A DataField with long min and max, long minRaw and maxRaw, and an int kind code, all 0 until
 * set. The class does no conversion or checking between the pairs, so any values a caller sets are
 * kept as given.
 */
package com.lanveza.radio;

public final class LongField extends DataField {
	private long min = 0;
	private long max = 0;
	private long minRaw = 0;
	private long maxRaw = 0;
	private int kind = 0x00;
	
	public LongField(final int number, final int offset, final int size, final int scale, final String label) {
		super(number, offset, size, scale, label);
	}
	
	public final long getMin() {
		return this.min;
	}
	
	public final void setMin(final long min) {
		this.min = min;
	}
	
	public final long getMax() {
		return this.max;
	}
	
	public final void setMax(final long max) {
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
