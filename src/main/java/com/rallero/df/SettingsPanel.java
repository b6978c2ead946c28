/*
 * Shows every setting as a name and value row in an editable table, sorted by name. Save copies
 * the rows into a new Properties object, replaces the settings, writes them out and refreshes the
 * header and footer panels, then closes the dialog. Stäng closes it without saving. The table
 * model is given the same row vector that save() reads back.
 */
package com.rallero.df;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * UI for settings, sort of.
 * 
 * 
 */
@SuppressWarnings("serial")
public class SettingsPanel extends JPanel {
	JTable table;
	JDialog parent;
	/**
	 * Rows of [key, value] strings, in sorted key order.
	 */
	Vector<Vector> data = new Vector<Vector>();
	
	public SettingsPanel(JDialog parent) {
		super(new BorderLayout());
		this.parent = parent;
		
		Vector<String> cols = new Vector<String>();
		cols.add("Namn");
		cols.add("Värde");
		
		Properties props = VFProps.getProperties();
		
		Enumeration en = props.keys();
		
		//Lets sort the props file
		ArrayList<String> list = Collections.list(en);
		Collections.sort(list);
		
		
		
		for(String key : list) 
		{
			Vector<Object> row = new Vector<Object>();
			String val = props.getProperty(key);
			row.add(key);
			row.add(val);
			data.add(row);
		}
		
		table = new JTable(new PropsTableModel(data, cols));
		table.getTableHeader().setFont(new Font("Verdana", Font.PLAIN, 14));
		table.getTableHeader().setOpaque(false);
	    table.getTableHeader().setBackground(Color.LIGHT_GRAY);
		table.setRowHeight(24);
		table.setFont(new Font("Verdana", Font.PLAIN, 14));
	    
		
		
		
		// Equal minimum and maximum widths fix the name column at 220 pixels, and the value column
		// gets the rest.
		table.getColumnModel().getColumn(0).setMinWidth(220);
		table.getColumnModel().getColumn(0).setMaxWidth(220);
	
		
		// Gives the shared editor component the table's 14-point font, so a cell being edited
		// looks the same.
		DefaultCellEditor editor = (DefaultCellEditor) table.getDefaultEditor(Object.class);
	    Component component = editor.getComponent();
	    component.setFont(new Font("Verdana", Font.PLAIN, 14));
	    
	    add("Center", new JScrollPane(table));
	    JPanel bottom = new JPanel(new FlowLayout( FlowLayout.RIGHT));
	    JButton save = new JButton("Spara");
	    save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// save() runs first, so the dialog closes only after the settings are stored or
				// the error is shown.
				save();
				parent.dispose();
			}
	    	
	    });
	    JButton close = new JButton("Stäng");
	    close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.dispose();
			}
	    	
	    });
	    
	    bottom.add(save);
	    bottom.add(close);
	    add("South", bottom);
	    
	}
	
	@Override
	public Insets getInsets() {
		return new Insets(20,20,20,20);
	}
	
	/**
	 * Commits a cell still being edited, builds a new Properties object from the table rows and
	 * replaces all settings with it. A failure in store() is shown, and the header and footer are
	 * still refreshed.
	 */
	public void save() {
		if(table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		Properties props = new Properties();
		for(int i=0; i<data.size(); i++){
	    	
	    	Vector<String> r = data.get(i);
	    	String key = r.get(0);
	    	String val = r.get(1);
	    	props.setProperty(key, val);
	    }
		
		// The new settings go in before store() and before the two update() calls, which read from
		// them.
		VFProps.setProperties(props);
		try {
			VFProps.store();
		} catch(Exception ex)  {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Kunde inte spara inställningar", "Fel", JOptionPane.ERROR_MESSAGE);
		}
		HeaderPanel.update();
		FooterPanel.update();
	}

}
