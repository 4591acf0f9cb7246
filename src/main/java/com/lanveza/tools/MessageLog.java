/*
 * Simple XML root that writes a list of TelegramLogEntry objects inside an element named
 * MessageLog; the constructor keeps the given list itself rather than a copy.
 */
package com.lanveza.tools;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class MessageLog {

	@ElementList (name = "MessageLog")
	private List<TelegramLogEntry> entries;

	public MessageLog (final ArrayList entries) {
		this.entries = entries;
	}
}
