/*
 * A DataField with floating-point min and max, integer minRaw and maxRaw, and an int kind code,
 * all 0 until set. The class does no conversion or checking between the two pairs, so any values a
 * caller sets are kept as given.
 */
package com.lanveza.radio;

public final class FloatField extends DataField {
	private float min = 0;
	private float max = 0;
	private int minRaw = 0;
	private int maxRaw = 0;
	private int kind = 0x00;
	
	public FloatField(final int number, final int offset, final int size, final int scale, final String label) {
		super(number, offset, size, scale, label);
	}
	
	public final float getMin() {
		return this.min;
	}
	
	public final void setMin(final float min) {
		this.min = min;
	}
	
	public final float getMax() {
		return this.max;
	}
	
	public final void setMax(final float max) {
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
