/*
 * Wraps an Object array for drag and drop or clipboard transfer inside the same JVM. The one
 * flavor offered uses the JVM-local object MIME type, so getTransferData hands back the same array
 * reference. Asking for any other flavor returns null.
 */
package com.lanveza.tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class LocalObjectTransferable implements Transferable {

    private static DataFlavor localFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.lang.Object", "Local Object");

    private Object data;

    public LocalObjectTransferable(final Object[] data) {
	this.data = data;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
	return new DataFlavor[] { localFlavor };
    }

    @Override
    public final boolean isDataFlavorSupported(final DataFlavor flavor) {
	return flavor.equals(localFlavor);
    }

    @Override
    public final Object getTransferData(final DataFlavor flavor) {
	if (flavor.equals(localFlavor)) {
	    return data;
	}
	return null;
    }
}
