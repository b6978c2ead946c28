/*
 * Builds the invoice header form: pickers for the invoice date and due date, a read-only invoice
 * number, and bank giro, Swish and contact fields filled from the settings. The due date follows
 * the invoice date. Picking an invoice date moves the due date "Villkor" days later. A due date
 * before the invoice date is refused and reset by the same rule. The last panel built is kept in a
 * static field, so update() can refill the three settings fields after the settings are saved.
 */
package com.rallero.df;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdatepicker.JDatePanel;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

/**
 * Includes date, invoice no, bg, swish, contact person.
 * 
 */
@SuppressWarnings("serial")
public class HeaderPanel extends JPanel {
	JLabel faktDatum;
	JLabel faktVal;
	JLabel tomDatum;
	JLabel bg;
	JLabel swish;
	JLabel nrLabel;
	JLabel kontaktLabel;
	JTextField bgField;
	JTextField swishField;
	JTextField nrField;
	JTextField kontaktField;
	JDatePanelImpl datePanel;
	JDatePanelImpl toDatePanel;
	
	/**
	 * Set by each constructor call, so update() reaches only the most recently built panel; it
	 * stays null until one is built.
	 */
	public static HeaderPanel instance;
	
	public HeaderPanel() {
		instance = this;
		setup(VFProps.getProperties());
	}
	
	public void setup(Properties props) {
		GridLayout grid = new GridLayout(0,2);
		setLayout(grid);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		faktDatum = new JLabel("Fakturadatum:");
	
		
		faktVal = new JLabel(sf.format(new Date()));
		
		tomDatum = new JLabel("Förfallodatum:");
		bg = new JLabel("Bankgiro:");
		swish = new JLabel("Swish:");
		nrLabel = new JLabel("Faktura nr:");
		// The number comes from DFact, and the field is made non-editable further down, so it
		// can't be typed over.
		nrField = new JTextField(DFact.getNextFaktnr());
		
		
		 UtilDateModel model = new UtilDateModel();
		  	model.setSelected(true);
		  UtilDateModel toModel = new UtilDateModel();
		   	toModel.setSelected(true);
		   	
		   	Calendar cal = new GregorianCalendar();
		   	
		   	Properties p = new Properties();
		   	p.put("text.today", "Today");
		   	p.put("text.month", "Month");
		   	p.put("text.year", "Year");
		   	
		   	datePanel =new JDatePanelImpl(model, p);
		   	
		   	JDatePickerImpl datePicker = new JDatePickerImpl(datePanel, new DateLabelFormatter());
		   	// The invoice date starts as today. cal is reused below, so it must be read here,
		   	// before the ten days are added.
		   	datePanel.getModel().setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		   	datePanel.addActionListener(new ActionListener(){
	 			@Override
	 			public void actionPerformed(ActionEvent e) {
	 				 int y = datePanel.getModel().getYear();
	 				 int m = datePanel.getModel().getMonth();
	 				 int d = datePanel.getModel().getDay();
	 				 // Villkor must parse as an integer, or a NumberFormatException leaves this
	 				 // listener. toDatePanel is assigned only further down, which works because
	 				 // this runs only when a date is picked.
	 				 toDatePanel.getModel().setDate(y,m,d+Integer.parseInt(VFProps.getProperty("Villkor")));
	 			}
	 		   	
	 		   });
		   
		  
		   // The first due date is today plus ten days, whatever the Villkor setting holds.
		   cal.add(Calendar.DAY_OF_MONTH, 10);
		   toDatePanel = new JDatePanelImpl(toModel, p);
		   toDatePanel.getModel().setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		   
		   final JDatePickerImpl toDatePicker = new JDatePickerImpl(toDatePanel, new DateLabelFormatter());
		   toDatePanel.addActionListener(new ActionListener(){
			 	@Override
				public void actionPerformed(ActionEvent e) {
					 int y = toDatePanel.getModel().getYear();
					 int m = toDatePanel.getModel().getMonth();
					 int d = toDatePanel.getModel().getDay();
					 Calendar c = new GregorianCalendar();
					 c.set(Calendar.YEAR, y);
					 c.set(Calendar.MONTH, m);
					 c.set(Calendar.DAY_OF_MONTH, d);
					 
					 // A copy of c, so both have the same time of day and a same-day due date passes.
					 Calendar c2 = (Calendar) c.clone();
					 c2.set(Calendar.YEAR, datePicker.getModel().getYear());
					 c2.set(Calendar.MONTH, datePicker.getModel().getMonth());
					 c2.set(Calendar.DAY_OF_MONTH, datePicker.getModel().getDay());
					 
					 
					 if(c.before(c2)) {
						 JOptionPane.showMessageDialog(toDatePanel, "Förfallodatum kan inte vara tidigare än fakturadatum",
				                    "Fel datum",
				                    JOptionPane.ERROR_MESSAGE);
						 // Resets the due date to the invoice date plus Villkor days, the same
						 // rule the invoice-date listener applies.
						 toDatePicker.getModel().setDate(datePicker.getModel().getYear(),datePicker.getModel().getMonth(),datePicker.getModel().getDay()+Integer.parseInt(VFProps.getProperty("Villkor")));
					 }
				}
		   	});
	
		
		   add(faktDatum);
		   add(datePicker);
		   
		   
		   add(tomDatum);
		   add(toDatePicker);
		   
		   
		add(nrLabel);
		nrField.setColumns(9);
		// Inside HeaderPanel, the member class Imbed at the end shadows the package's top-level
		// Imbed, so these wrappers are that one-argument, left-aligned panel.
		add(new Imbed(nrField));
		nrField.setEditable(false);
		
		add(bg);
		bgField = new JTextField(VFProps.getProperty("BankGiro")); 
		bgField.setColumns(9);
		add(new Imbed(bgField));
		
		add(swish);
		swishField = new JTextField(VFProps.getProperty("Swish"));
		swishField.setColumns(9);
		add(new Imbed(swishField));
		
		kontaktLabel = new JLabel("Er kontakt:");
		kontaktField = new JTextField(VFProps.getProperty("Kontakt"));
		kontaktField.setColumns(9);
		add(kontaktLabel);
		add(new Imbed(kontaktField));
		
	}
	
	/**
	 * Rewrites only bank giro, Swish and contact from the current settings, leaving the dates and
	 * invoice number alone. Does nothing before a panel exists.
	 */
	public static void update() {
		if(instance != null) {
			instance.bgField.setText(VFProps.getProperty("BankGiro"));
			instance.swishField.setText(VFProps.getProperty("Swish"));
			instance.kontaktField.setText(VFProps.getProperty("Kontakt"));
		}
		
	}
	
	/**
	 * The model's month goes straight into Calendar.MONTH, matching how setup() fills the same
	 * models from Calendar fields. The time of day is the current one but isn't printed.
	 */
	public String toDate(JDatePanel p) {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, p.getModel().getYear());
		cal.set(Calendar.MONTH, p.getModel().getMonth());
		cal.set(Calendar.DAY_OF_MONTH, p.getModel().getDay());
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(cal.getTime());
	}
	
	@Override
	public synchronized Dimension getPreferredSize() {
		return new Dimension(260,220);
	}
	
	
/**
 * Wraps one text field in a left-aligned flow panel, so the field keeps its preferred width
 * instead of filling the grid cell.
 */
class Imbed extends JPanel {
	 Imbed(JTextField c) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(c);
	}
}
}
