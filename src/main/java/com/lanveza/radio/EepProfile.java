/*
 * Describes one profile as a name, prefix and description with an ordered list of DataFields, plus
 * an optional code located by offset and size once setCodes is called. addField keeps size equal
 * to the furthest field end seen, rounded up to a multiple of 8, while length is a separate value
 * supplied through setLength.
 */
package com.lanveza.radio;

import java.util.Vector;

public final class EepProfile {
	private String name = "n/a";
	private String prefix = "n/a";
	private String description = "n/a";
	private boolean codesSet = false;
	private int code = 0;
	private int codeOffset = 0;
	private int codeSize = 0;
	private int length = 0;
	private int size = 0;
	
	Vector<DataField> fields = new Vector<DataField>();
	
	public EepProfile(final String name, final String prefix, final String description) {
		this.name = name;
		this.prefix = prefix;
		this.description = description;
	}
	
	/**
	 * Sets all three values together and marks codesSet, which isCodesSet reports; until then the
	 * code values stay 0.
	 */
	public final void setCodes(final int code, final int codeOffset, final int codeSize) {
		this.codesSet = true;
		this.code = code;
		this.codeOffset = codeOffset;
		this.codeSize = codeSize;
	}
	
	public final String getName() {
		return this.name;
	}
	public final String getDescription() {
		return this.description;
	}
	
	public final Vector<DataField> getFields() {
		return this.fields;
	}
	
	public final void addField(final DataField field) {
		// Example: a field at offset 10 with size 3 ends at 13, which rounds to 16. Size only ever
		// grows, so adding fields in any order gives the same result, and with no fields it stays
		// 0.
		int pos = field.getOffset() + field.getSize();
		
		// round up to a whole byte
		while (pos % 8 != 0) {
			pos++;
		}
		
		if (this.size < pos) {
			this.size = pos;
		}
		
		this.fields.add(field);
	}
	
	public final int getCode() {
		return this.code;
	}
	
	public final int getCodeOffset() {
		return this.codeOffset;
	}
	
	public final int getCodeSize() {
		return this.codeSize;
	}
	
	public final boolean isCodesSet() {
		return this.codesSet;
	}
	
	public final int getLength() {
		return this.length;
	}
	
	public final void setLength(final int length) {
		this.length = length;
	}
	
	public final void applyPrefix() {
		// Each call prepends the prefix again, so two calls give prefix, prefix, description.
		this.description = this.prefix + ", " + this.description;
	}
	
	public final int getSize() {
		return this.size;
	}

	
	
	
	
}
