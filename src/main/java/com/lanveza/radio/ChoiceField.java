/*
 * A DataField that also collects XmlStore entries, kept in the order addChoice receives them.
 */
package com.lanveza.radio;

import com.lanveza.tools.XmlStore;

import java.util.Vector;

public final class ChoiceField extends DataField {
	private Vector<XmlStore> choices = new Vector<XmlStore>();
	
	public ChoiceField(final int number, final int offset, final int size, final int scale, final String label) {
		super(number, offset, size, scale, label);
	}
	
	public final void addChoice(final XmlStore store) {
		this.choices.add(store);
	}
	
	/**
	 * Returns the live Vector, not a copy, so changes made by callers show up in this field.
	 */
	public final Vector<XmlStore> getChoices() {
		return this.choices;
	}
}
