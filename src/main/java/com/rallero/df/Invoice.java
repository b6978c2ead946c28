/*
 * Holds one saved invoice: a table of rows of string cells, the receiver address, an optional
 * contact, the header fields, a category list and the path of its .inv file. Amounts are read back
 * from the table's last row, whose final three cells hold the ex-moms sum, the moms and the total.
 * hasChanged() compares the invoice in memory with the copy loaded from its file through equals(),
 * which looks at the contact and the table cells.
 */
package com.rallero.df;

import com.rallero.df.contacts.Contact;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

	public class Invoice implements Serializable {
		
		public static final long serialVersionUID = 1L;
		
		/**
		 * Rows of cells. Every cell is read as a String in this class, and the last row carries
		 * the totals.
		 */
		private Vector<Vector> data;
		private LinkedHashMap<String, String> receiverAdress;
		private Contact contact;
		
		//Header
		private String datum;
		private String tomDatum;
		private String bg;
		private String swish;
		private String kontakt;
		private String fnr;
		
		//annulled
		private boolean makulerad = false;
		
		/**
		 * Categories joined as "a,b," with a trailing comma, or null when none were set.
		 */
		private String kategories = null;
		private String filePath;
		
		/**
		 * Besides setting the flag, this overwrites every cell with an empty string, keeping each
		 * row's length, and drops the receiver, contact and both dates. Number, payment fields,
		 * categories and file path stay. data must already be set.
		 */
		public void setMakulerad(boolean m) {
			makulerad = m;
			for(Vector row: data) {
				for(int i=0; i<row.size(); i++) {
					row.setElementAt("", i);
				}
			}
			receiverAdress = null;
			contact = null;
			datum = null;
			tomDatum = null;
		}
		
		public void setKategories(List<String> kats) {
			if(kats==null) {
				kategories = null;
				return;
			}
			kategories = "";
			for(String s: kats) {
				kategories += (s + ",");
			}
		}
		
		public List<String> getKategories() {
			if (kategories == null) {
				return new ArrayList<String>();
			}
			String[] sa = kategories.split(",");
			List<String> list = new ArrayList<String>();
			for(String s: sa) {
				// After trimming, empty entries, such as the one after the trailing comma, are dropped.
				if(s.trim().length() > 0) list.add(s.trim());
			}
			return list;
		}
		
		public boolean hasKategory(String kat) {
			if(kategories==null) return false;
			// This is a substring search on the joined string, so "Hem" is also found in "Hemma,".
			return kategories.indexOf(kat) > -1;
		}
		
		public boolean isMakulerad() {
			return makulerad;
		}
		
		public String getDatum() {
			return datum;
		}
		public void setDatum(String datum) {
			this.datum = datum;
		}
		public String getTomDatum() {
			return tomDatum;
		}
		public void setTomDatum(String tomDatum) {
			this.tomDatum = tomDatum;
		}
		public String getBg() {
			return bg;
		}
		public void setBg(String bg) {
			this.bg = bg;
		}
		public String getSwish() {
			return swish;
		}
		public void setSwish(String swish) {
			this.swish = swish;
		}
		public String getKontakt() {
			return kontakt;
		}
		public void setKontakt(String kontakt) {
			this.kontakt = kontakt;
		}
		public String getFnr() {
			return fnr;
		}
		public void setFnr(String fnr) {
			this.fnr = fnr;
		}
		
		public void setContact(Contact c) {
			this.contact = c;
		}
		
		public Contact getContact() {
			return contact;
		}
		
		/**
		 * Parses yyyy-MM-dd. Any failure, including a null argument, prints the stack trace and
		 * returns null.
		 */
		public static Date toDate(String str) {
			Date d = null;
			try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			d = format.parse(str);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return d;
		}
		
		
		public double getTotalAmount() {
			try {
			// Takes the last cell of the last row and turns a decimal comma into a point, so
			// "125,50" gives 125.5. A cell that doesn't parse gives 0. data must hold at least one
			// row.
			String val = (String)data.get(data.size()-1).get(data.get(data.size()-1).size()-1);
			return Double.parseDouble(val.replace(',', '.'));
			} catch(NumberFormatException ex) {
				return 0.00D;
			}
		}
		
		public double getMomsAmount() {
			try {
			// Same rule, using the cell just before the total.
			String val = (String)data.get(data.size()-1).get(data.get(data.size()-1).size()-2);
			return Double.parseDouble(val.replace(',', '.'));
			} catch(NumberFormatException ex) {
				return 0.00D;
			}
		}
		
		public String getText() {
			// Uses the first row's first cell through toString(), whatever its type.
			return data.get(0).get(0).toString();
		}
		
		public double getExMomsAmount() {
			try {
			// Same rule, using the third cell from the end.
			String val = (String)data.get(data.size()-1).get(data.get(data.size()-1).size()-3);
			return Double.parseDouble(val.replace(',', '.'));
			} catch(NumberFormatException ex) {
				return 0.00D;
			}
		}
		
		public void dumpData() {
			
			for(Object v: data) {
				for(Object o: (Vector<?>)v) {
					
					String s = (String)o;
					if(s != null && s.length() > 0) System.out.print(s);
				}
			}
			// Needs receiverAdress set; values are printed in insertion order.
			Set<String> keys = receiverAdress.keySet();
			for(String s: keys) {
				System.out.println (receiverAdress.get(s));
			}
			
		}
		
		
		
		public String getOCR() {
			
			return "";
		}
		
		@SuppressWarnings("rawtypes")
		public Vector getData() {
			return data;
		}
		public void setData(Vector data) {
			this.data = data;
		}
		public LinkedHashMap<String, String> getReceiverAdress() {
			return receiverAdress;
		}
		public void setReceiverAdress(LinkedHashMap<String, String> receiverAdress) {
			this.receiverAdress = receiverAdress;
		}
		
		public String getReceiverName() {
			// "Namn" is the key ReceiverPanel.getAdress() gives the first text line.
			return receiverAdress == null ? null : receiverAdress.get("Namn");
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public boolean equals(Object obj) {
			// The contacts, the number of rows and of cells in each row, and the cells are
			// compared. The receiver, dates and header fields are not compared.
			if(! (obj instanceof Invoice)) return false;
			if(this==obj) return true;
			Invoice other = (Invoice)obj;
			if(!Objects.equals(other.getContact(), getContact())) return false;
			Vector data = other.getData();
			if(data.size() != getData().size()) return false;
			for(int i=0; i< data.size(); i++) {
				Vector row = (Vector)data.get(i);
				if(row.size() != ((Vector)getData().get(i)).size()) return false;
				for(int j=0; j< row.size(); j++) {
					String val1 = (String) row.get(j);
					String val2 = (String)((Vector)getData().get(i)).get(j);
					if(! val1.equals(val2)) return false;
				}
			}
			return true;
		}
		
		public boolean hasChanged() {
			try {
				// Reloads the invoice from getFilePath() and compares with equals(). If loading or
				// comparing throws, the invoice counts as unchanged.
				Invoice disk = InvoicePanel.load(getFilePath());
				return !disk.equals(this);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// Built only from the rows' string forms, so invoices that equals() treats as equal
			// get the same hash.
			StringBuilder hash = new StringBuilder();
			for(int i=0; i<data.size(); i++) {
				hash.append(data.get(i));
			}
			return Objects.hashCode(hash.toString());
		}
		
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		
		public String getFilePath() {
			return filePath;
		}
		
		public String getPdfPath() {
			// Replaces everything from the first ".inv" onward, so "x/12.inv" gives "x/12.pdf".
			// The path must contain ".inv".
			return getFilePath().substring(0, getFilePath().indexOf(".inv")) + ".pdf";
		}
	}
