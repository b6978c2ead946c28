/*
 * A table model that shows a list of contacts as five text columns and maps each column index to a
 * Contact getter and setter. The list can be switched between all contacts and only those with
 * e-mail. Every cell edit writes into the Contact and stores the whole set at once. sort reorders
 * the current list in place. The listener methods do nothing, so the table is never told of
 * changes and the caller must refresh it.
 */
package com.rallero.df.contacts.table;

import com.rallero.df.DFact;
import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.Contacts;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class CTableModel implements TableModel {
	
	/**
	 * The list the row indices point into. sort reorders this same list as returned by Contacts.
	 */
	List<Contact> contacts;
	String[] cols = new String[] {"Namn", "Adress", "Postadress", "Telefon", "E-post"};
	
	boolean emailOnly = false;
	
	/**
	 * Swapping the list changes the row count without any event, so the view must be refreshed
	 * separately.
	 */
	public void showEmailOnly(boolean b) {
		emailOnly = b;
		if(b)
			contacts = Contacts.getEmailOnlyContacts();
		else
			contacts = Contacts.getContacts();
	}
	
	public boolean getShowEmailOnly() {
		return emailOnly;
	}

	public CTableModel(List<Contact> contacts) {
		this.contacts = contacts;
	}
	
	
	/**
	 * Listeners are ignored, so no table is ever notified of model changes.
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return cols.length;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return cols[columnIndex];
	}

	@Override
	public int getRowCount() {
		return contacts.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
	}

	/**
	 * Columns follow the cols order. An unknown index yields "NaN".
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String val = "";
		Contact c = contacts.get(rowIndex);
		
		switch(columnIndex) {
		case 0:
			return c.getNamn();
		case 1:
			return c.getAdress();
		case 2:
			return c.getPostaddress();
		case 3:
			return c.getMobil();
		case 4:
			return c.getEmail();
		default:
			val = "NaN";
		}
		
		return val;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Contact c = contacts.get(rowIndex);
		// Values arrive as Strings because every column reports String.class.
		String val = (String)aValue;

		switch(columnIndex) {					
		case 0:
			c.setNamn(val);
			break;
		case 1:
			c.setAdress(val);
			break;
		case 2:
			c.setPostaddress(val);
			break;
		case 3:
			c.setMobil(val);
			break;
		case 4:
			c.setEmail(val);
			break;
		default:
		}	
		
		// A failed store is reported, but the edit stays in memory.
		try {
			Contacts.store();
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(DFact.getFrame(), "Kunde inte spara kontakter: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * compareTo is case-sensitive, so "Bo" sorts before "anna". Nulls compare as empty strings,
	 * and repeated clicks always sort ascending.
	 */
	public void sort(int index) {
		Collections.sort(contacts, new Comparator<Contact>() {

			@Override
			public int compare(Contact o1, Contact o2) {
				String s1 = notNull(getValue(o1, index));
				String s2 = notNull(getValue(o2, index));
				return s1.compareTo(s2);
			}
		});
	}
	
	String notNull(String s) {
		return s == null ? "" : s;
	}
	
	
	/**
	 * Mirrors getValueAt's column mapping for sorting. An unknown index yields "Nan".
	 */
	String getValue(Contact c, int index) {
		switch(index) {
		
		case 0:
			return c.getNamn();
		case 1:
			return c.getAdress();
		case 2:
			return c.getPostaddress();
		case 3:
			return c.getMobil();
		case 4:
			return c.getEmail();
		default:
		}	
		
		return "Nan";
	}
}
