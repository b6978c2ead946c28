/*
 * Edits the invoice receiver as free text, which can be filled by picking a saved address from a
 * combo box. Picking a moms rate writes its multiplier into the owning InvoicePanel and has it
 * recalculate. getAdress() turns the text lines back into the keyed map an Invoice stores.
 */
package com.rallero.df;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class ReceiverPanel extends JPanel {
		
		JTextArea area;
		JComboBox<String> momsBox;
		JComboBox<String> adressBox;
		InvoicePanel ip;
		
		public ReceiverPanel(final InvoicePanel p) {
			super( new BorderLayout());
			ip = p;
			JLabel l = new JLabel("Mottagare:");
			l.setFont(new Font("Verdana", Font.PLAIN, 14));
			add("North", l);
			area = new JTextArea();
			area.setFont(new Font("Verdana", Font.PLAIN, 14));
			area.setText("");
			JPanel cPanel = new JPanel(new BorderLayout());
			cPanel.add("Center", new JScrollPane(area));
			
			adressBox = new JComboBox<String>(new SortedComboBoxModel(AdressMap.getInstance().getKeys()));
			// The placeholder at index 0 has no entry in the address map, so choosing it only
			// clears the text.
			adressBox.insertItemAt("-- Välj mottagare --", 0);
			
			adressBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					String key = (String)adressBox.getSelectedItem();
					 area.setText("");
					 if(AdressMap.getInstance().map.get(key)!= null) {
						
						 @SuppressWarnings("unchecked")
						HashMap<String, String> rows = AdressMap.getInstance().map.get(key);
						 // An entry whose name starts with "--" leaves the text area empty.
						 // Otherwise each value goes on its own line, in the map's key order.
						 if(!rows.get("Namn").startsWith("--")) {
							 Set<String> keys = rows.keySet();
							 for(String s: keys) {
								 area.append(rows.get(s)+"\n"); 
							 }
						 } 
					 }
				}
				
			});
			cPanel.add("North", adressBox);
			
			
			add("Center", cPanel);
			JPanel padding = new JPanel() {
				@Override
				public synchronized Dimension getPreferredSize() {
					return new Dimension(20, 20);
				}
			};
			add("East", padding);
			JPanel momsPanel = new JPanel();
			Vector<String> v = new Vector<String>();
			// A setting such as "25,12,6" gives the items "25%", "12%" and "6%", and the first one
			// starts selected.
			String[] moms = VFProps.getProperty("Moms").split(",");
			for(String m: moms) {
				v.add(m+"%");
			}
			momsBox = new JComboBox<String>(v);
			momsBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ip.moms = getMoms();
					ip.recalcMoms();
				}
				
			});
			momsPanel.add(momsBox);
			
			
			add("South", momsPanel);
		}
		
		/**
		 * Turns the selected item into a multiplier. For example, "25%" gives 1.25 and "6%" 1.06.
		 */
		public double getMoms() {
			String m = (String)momsBox.getSelectedItem();
			m = m.replace('%', ' ').trim();
			return 1.0 + Double.parseDouble(m) / 100.0;
		}
		
		String[] vals = {"Namn", "Adress", "Postadress"};
		
		@SuppressWarnings("rawtypes")
		public LinkedHashMap<String, String> getAdress()  {
			LinkedHashMap<String, String> map = new LinkedHashMap();
			// Lines map to Namn, Adress and Postadress in turn. Every line after the third goes
			// under the key "", so only the last of them is kept. Empty text still gives one
			// entry, with Namn mapped to "".
			String text =  area.getText().trim();
			String[] val = text.split("\n");
			for(int i=0; i<val.length; i++) {
				map.put(i<vals.length?vals[i]:"", val[i]);
			}
			return map;
		} 
		
		@Override
		public synchronized Dimension getPreferredSize() {
			return new Dimension(300, 130);
		}
		
		
	}
