package com.lanveza.message;

import com.lanveza.tools.AppSettings;
import com.lanveza.tools.Tools;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A TableModel for a Vector of telegrams; the Vector elements are a struct named Telegram to combine the data and the meta data within the create dialog.
 * 
 * @see Telegram
 */
public final class TelegramTableModel extends AbstractTableModel {
	
	/**
	 *  Default generated serial version UI
	 */
	private static final long serialVersionUID = 5467918167992284446L;
	
	/**
	 * Language specific String identifiers 
	 */
	private static Properties labels=AppSettings.getLanguageProperties();
	
	/**
	 * The telegram vector
	 */
	Vector<Telegram> telegrams=null;
	
	/**
	 * Class constructor
	 */
	public TelegramTableModel() {
		telegrams=new Vector<Telegram>();
	}
	
	/**
	 * Returns the number of rows
	 */
	public final int getRowCount() {
		return telegrams.size();
	}
	
	/**
	 * Returns the number of columns
	 */
	public final int getColumnCount() {
		// Must match the eight cases in getColumnName and getValueAt.
		return 8;
	}
	
	/**
	 * Returns a column title
	 * 
	 * @param columnIndex - int
	 */
	public final String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0: return labels.getProperty("MessageSendTableModel.Name");
		case 1: return labels.getProperty("MessageSendTableModel.ORGByte");
		case 2: return labels.getProperty("MessageSendTableModel.ID");
		case 3: return labels.getProperty("MessageSendTableModel.Payload");
		case 4: return labels.getProperty("MessageSendTableModel.Destination");
		case 5: return labels.getProperty("MessageSendTableModel.Status");
		case 6: return labels.getProperty("MessageSendTableModel.SubtelCount");
		case 7: return labels.getProperty("MessageSendTableModel.Message");
		}
		return null;
	}
	
	/**
	 * Returns a column's class for the column renderer
	 * 
	 * @param columnIndex - int
	 */
	public final Class<?> getColumnClass(int columnIndex) { 
		// Every value getValueAt returns is a String, including subtelCount, which is turned into
		// text.
		return String.class;			
    }
	
	/**
	 * Returns whether a cell is editable or not
	 * 
	 * @param rowIndex - int 
	 * @param columnIndex - int 
	 */
	public final boolean isCellEditable(int rowIndex, int columnIndex){
		// Rows are read-only, which is why setValueAt can do nothing.
		return false;        
	}
	
	/**
	 * Returns the value of a cell
	 * 
	 * @param rowIndex - int 
	 * @param columnIndex - int 
	 */
	public final Object getValueAt(int rowIndex, int columnIndex){
		switch (columnIndex) {
		case 0: return telegrams.get(rowIndex).name;			
		case 1: 
			if (telegrams.get(rowIndex).rorg==(byte)0xff) return "Delay";
			if (telegrams.get(rowIndex).rorg==(byte)0xfe) return "Goto";
			if (telegrams.get(rowIndex).rorg==(byte)0xfd) return "RmtMgmt";
			return "0x"+Tools.byteToHex(telegrams.get(rowIndex).rorg);
		case 2: 
			// Delay and Goto rows hold null sender, destination and payload, so these are not
			// passed to the hex formatter.
			if (telegrams.get(rowIndex).rorg==(byte)0xff || telegrams.get(rowIndex).rorg==(byte)0xfe) return "-/-";
			return "0x"+Tools.bytesToHex(telegrams.get(rowIndex).senderId);
		case 3: 
			if (telegrams.get(rowIndex).rorg==(byte)0xff || telegrams.get(rowIndex).rorg==(byte)0xfe) return "-/-";
			return "0x"+Tools.bytesToHex(telegrams.get(rowIndex).payload);
		case 4: 
			if (telegrams.get(rowIndex).rorg==(byte)0xff || telegrams.get(rowIndex).rorg==(byte)0xfe) return "-/-";
			return "0x"+Tools.bytesToHex(telegrams.get(rowIndex).destination);
		case 5: 
			// Remote management rows are excluded too, since their constructor sets neither status
			// nor a subtelegram count.
			if (telegrams.get(rowIndex).rorg==(byte)0xff || telegrams.get(rowIndex).rorg==(byte)0xfe 
					|| telegrams.get(rowIndex).rorg==(byte)0xfd) return "-";
			return "0x"+Tools.byteToHex(telegrams.get(rowIndex).status);
		case 6: 
			if (telegrams.get(rowIndex).rorg==(byte)0xff || telegrams.get(rowIndex).rorg==(byte)0xfe
					|| telegrams.get(rowIndex).rorg==(byte)0xfd) return "-";
			return ""+telegrams.get(rowIndex).subtelCount;
		case 7: 
			if (telegrams.get(rowIndex).rorg==(byte)0xff) return telegrams.get(rowIndex).delayMs+" ms";
			if (telegrams.get(rowIndex).rorg==(byte)0xfe) return telegrams.get(rowIndex).gotoLabel;			
			// Remote management and radio rows show the frame built at construction.
			return Tools.bytesToHex(telegrams.get(rowIndex).frame);
		}
		return null;
	}
	
	/**
	 * Stub for interface
	 * 
	 * @param value - Object
	 * @param rowIndex - int 
	 * @param columnIndex - int 
	 */
	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
	}
	
	/**
	 * Adds a listener, such as the table showing this model
	 * 
	 * @param l - TableModelListener
	 */
	public final void addTableModelListener(TableModelListener l) {
		super.addTableModelListener(l);
	}
	
	/**
	 * Removes a listener
	 * 
	 * @param l - TableModelListener
	 */	
	public final void removeTableModelListener(TableModelListener l) {
		super.removeTableModelListener(l);
	}
	
	/**
	 * Adds a telegram
	 * 
	 * @param t - Telegram
	 */
	public final void addTelegram(Telegram t) {
		telegrams.add(t);
		fireTableRowsInserted(telegrams.size()-1, telegrams.size()-1);
	}
	
	/**
	 * Sets the telegram Vector - if null it is instantiated empty
	 * 
	 * @param t - Vector<Telegram>
	 */
	public final void setTelegrams(Vector<Telegram> t) {
		// The given vector is kept, not copied, so later changes by the caller show up in the
		// table; null gives an empty model rather than a null field.
		if (t!=null) this.telegrams=t;
		else telegrams=new Vector<Telegram>();
	}
	
	/**
	 * Check for equality of a given String with a telegram's id
	 * 
	 * @param name - String
	 */
	public final boolean containsName(String name) {
		for (int i=0; i<telegrams.size(); i++) {
			// Exact, case-sensitive match found by a linear scan; an empty model returns false.
			if (telegrams.get(i).name.equals(name)) return true;
		}
		return false;
	}
	
	

}
