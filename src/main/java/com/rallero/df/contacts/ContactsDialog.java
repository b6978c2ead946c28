/*
 * A Swing dialog for browsing, editing, adding and deleting entries in the shared Contacts store.
 * Choosing a contact in the combo loads it into the text fields and profile checkboxes through
 * setContact, and choosing index 0 empties the form through clear. The field current links the
 * steps: save writes the fields into current, or into a new Contact when it is null, then persists
 * the whole store. remove deletes current. An optional caller combo is kept in step when contacts
 * are added.
 */
package com.rallero.df.contacts;

import com.rallero.df.Actions;
import com.rallero.df.DFact;
import com.rallero.df.Imbed;
import com.rallero.df.VFProps;
import com.rallero.df.mail.MailDialog;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ContactsDialog extends JDialog {
		
	JTextField namnField;
	JTextField adressField;
	JTextField postField;
	JTextField phoneField;
	JTextField mailField;
	
	JComboBox combo;
	
	
	/**
	 * The contact shown in the form. It is null when nothing is selected or a new contact is being
	 * typed, so save() then builds a new Contact instead of editing in place.
	 */
	Contact current = null;
	
	/**
	 * Combo of the code that opened the dialog, or null for the two shorter constructors. save()
	 * inserts new contacts into it at index 1 and moves its selection.
	 */
	JComboBox callerCombo;
	
	JButton okBtn;
	JButton removeBtn;
	JButton infoBtn;
	JButton newFact;
	JButton exportBtn;
	
	/**
	 * One checkbox per profile name. It stays empty when the "profiler" property is missing.
	 */
	private ArrayList<JCheckBox> profBoxList;
	
	/**
	 * The dialog itself, kept in a field because inside the anonymous listeners `this` is the
	 * listener; it serves as parent of the delete confirmation.
	 */
	private Component dia = this;

	public ContactsDialog() {
		this(null, false);
	}
	
	public ContactsDialog(boolean modal) {
		this(null, modal);
	}

	
	/**
	 * If the caller's combo has a non-zero selection, it is preselected here. When that lands on a
	 * contact, the combo listener calls setContact and sets current, so the closing enableField
	 * call turns the form on only in that case.
	 */
	public ContactsDialog(JComboBox callerCombo, boolean modal) {		
		super(DFact.getFrame());
		
		this.callerCombo = callerCombo;
		
		setIconImage(null);
		
		setTitle("Kontakter antal: "+Contacts.size());
		
		setModal(modal);
		
		setLayout(new BorderLayout());
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		combo = new JComboBox<Contact>(Contacts.getContactsAsArray());
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is treated as "no contact": choosing it empties and disables the form,
				// and any other index loads that contact.
				if(combo.getSelectedIndex() == 0)
					clear();
				else
					setContact((Contact)combo.getSelectedItem());
			}
		});		
		panel.add(new Imbed(new JLabel("Kontakter:"), combo, true));
		infoBtn = new JButton("hitta.se...");
		panel.add(new Imbed(new JLabel(""), infoBtn, true));
		newFact = new JButton("Ny faktura");
		newFact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This button is enabled only together with the fields, so it is normally pressed
				// with a contact loaded. The dialog closes once the contact is handed to the new
				// invoice.
				Actions.getInstance((DFact) DFact.getFrame()).newInvoice(current);
				dispose();
			}
		});
		panel.add(new Imbed(new JLabel(""), newFact, true));
		
		exportBtn = new JButton("Export");
		exportBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Contacts.exportMail();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		panel.add(new Imbed(new JLabel(""), exportBtn, true));

		
		infoBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if(current == null)
						return;
					
					// Name and address are joined with "+", and a null address gives an empty
					// tail, e.g. name "Anna" and no address gives "Anna+".
					String seek = current.getNamn()+"+"+(current.getAdress() != null ? current.getAdress() : "");
					Utils.openDefaultWebBrowser("http://www.hitta.se/sök?vad="+seek);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		namnField = new JTextField(30);
		panel.add(new Imbed(new JLabel("Namn:"), namnField, true));
		adressField = new JTextField(30);
		panel.add(new Imbed(new JLabel("Address:"), adressField, true));
		postField = new JTextField(30);
		panel.add(new Imbed(new JLabel("Postaddress:"), postField, true));
		phoneField = new JTextField(30);
		panel.add(new Imbed(new JLabel("Telefon:"), phoneField, true));
		mailField = new JTextField(30);
		panel.add(new Imbed(new JLabel("E-post:"), mailField, true));
		
		JButton mailBtn = new JButton("Skicka e-post..");
		mailBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new MailDialog(current).setVisible(true);
			}
		});
		panel.add(new Imbed(new JLabel(), mailBtn, true));
		
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okBtn = new JButton("Spara");
		// Save starts disabled. setContact and "Ny kontakt" enable it, and clear disables it
		// again.
		okBtn.setEnabled(false);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		bottom.add(okBtn);
		
		JButton closeBtn = new JButton("Stäng");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nulling current first means a caller reading getCurrent() after a modal dialog
				// returns sees null when the user left through this button.
				current = null;
				dispose();
			}
		});
		
		JButton newBtn = new JButton("Ny kontakt");
		newBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The order matters: selecting index 0 fires the combo listener, which calls clear
				// again and disables everything. The enabling calls therefore come last so the
				// empty form stays editable.
				clear();
				combo.setSelectedIndex(0);
				namnField.grabFocus();
				okBtn.setEnabled(true);
				enableField(true);
			}
		});
		bottom.add(newBtn);
		
		removeBtn = new JButton("Ta bort");
		removeBtn.setEnabled(false);
		removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// current is non-null here because only setContact enables this button and clear
				// disables it.
				int n = JOptionPane.showConfirmDialog(dia, "Vill du ta bort kontakten "+current.getNamn()+"?");
				if(n == JOptionPane.OK_OPTION)
					remove();
			}
		});
		bottom.add(removeBtn);
		
		bottom.add(closeBtn);
				
		profBoxList = new ArrayList<JCheckBox>();
		// The property is split on commas with no trimming, e.g. "a, b" gives the boxes "a" and "
		// b".
		String prof = VFProps.getProperty("profiler");
		if(prof != null) {
			String[] profs = prof.split(",");
			for(String s: profs)
				profBoxList.add(new JCheckBox(s));
		}
		
		panel.add(new Imbed(profBoxList.toArray(new JCheckBox[profBoxList.size()])));
		
		add("Center", panel);
		add("South", bottom);
		
		setSize(400, 500);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// The offsets roughly centre the 400×500 dialog, e.g. on a 1920×1080 screen the top-left
		// corner is at (770, 340).
		setLocation(dim.width/2-190, dim.height/2-200);
		
		if(callerCombo != null && callerCombo.getSelectedIndex() > 0)
			combo.setSelectedItem(callerCombo.getSelectedItem());
		
		enableField(current != null);
	}
	
	
	/**
	 * Toggles only the editable parts and the two contact-dependent buttons. Save and delete are
	 * handled separately by setContact and clear.
	 */
	public void enableField(boolean e) { 
		
		namnField.setEnabled(e);
		adressField.setEnabled(e);
		postField.setEnabled(e);
		phoneField.setEnabled(e);
		mailField.setEnabled(e);
		
		infoBtn.setEnabled(e);
		newFact.setEnabled(e);
		
		for(JCheckBox b: profBoxList)
			b.setEnabled(e);
		
	}
	
	/**
	 * The combo's selected row is removed because setContact keeps it on current. Selecting index
	 * 0 afterwards runs clear through the listener, which nulls current. If storing fails, an
	 * error is shown, but the contact is already gone from memory.
	 */
	public void remove() {
		if(current != null) {
			Contacts.remove(current);
			
			((DefaultComboBoxModel)combo.getModel()).removeElementAt(combo.getSelectedIndex());
			
			combo.setSelectedIndex(0);
			
			try {
				Contacts.store();
			} catch(IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Kunde inte spara kontakter: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public void save() {
		
		// Only a zero-length name is refused, so a name of spaces passes.
		if(namnField.getText().length() < 1) {
			JOptionPane.showMessageDialog(this, "Kan inte skapa kontakt med namnet '"+namnField.getText()+"'");
			return;
		}
		
		Contact c = null;
		if(current == null)
			c = new Contact();
		else
			c = current;
		
		c.setNamn(namnField.getText());
		c.setAdress(adressField.getText());
		c.setPostaddress(postField.getText());
		c.setMobil(phoneField.getText());
		c.setEmail(mailField.getText());
		
		// Checked boxes are passed to addProfil; unchecked ones are taken off the contact.
		for(JCheckBox b: profBoxList) {
			if(b.isSelected())
				c.addProfil(b.getText());
			else
				c.getProfiler().remove(b.getText());
		}

		// An edited contact is already in the store, so only a newly built one is added and
		// listed.
		if(!Contacts.getContacts().contains(c)) {
			Contacts.add(c);
			combo.addItem(c);
			
			// Also add the new contact to the caller's combo
			if(callerCombo != null)
				callerCombo.insertItemAt(c, 1);
			
			if(callerCombo != null && callerCombo.getSelectedIndex() > 0)
				combo.setSelectedItem(c);

			// Selecting the new contact fires the combo listener, which calls setContact(c) and
			// sets current. A second save then edits this contact instead of creating a duplicate.
			combo.setSelectedItem(c);
		}
		
		// The caller's selection follows the saved contact only when it already pointed at a
		// contact rather than index 0.
		if(callerCombo != null && callerCombo.getSelectedIndex() > 0)
			callerCombo.setSelectedItem(c);
		
		// The whole store is written after every save. On failure, the user sees the message, but
		// the in-memory change stays.
		try {
			Contacts.store();
		} catch(IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Kunde inte spara kontakter: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	public Contact getCurrent() {
		return current;
	}
	
	
	/**
	 * c is dereferenced after enableField, so a null argument throws NullPointerException. Callers
	 * use clear() for the empty state.
	 */
	public void setContact(Contact c) {
		enableField(c != null);
		
		removeBtn.setEnabled(true);
		okBtn.setEnabled(true);
		
		current = c;
		namnField.setText(c.getNamn());
		adressField.setText(c.getAdress());
		postField.setText(c.getPostaddress());
		phoneField.setText(c.getMobil());
		mailField.setText(c.getEmail());
		
		// Keeps the combo on c when this is called directly, so remove() later deletes the
		// matching row.
		combo.setSelectedItem(c);
		
		for(JCheckBox b: profBoxList)
			b.setSelected(c.hasProfil(b.getText()));

	}
	
	/**
	 * Resets to the "no contact" state. With current null, the next save creates a new contact.
	 */
	public void clear() {
		enableField(false);
		
		current = null;
		for(JCheckBox b: profBoxList)
			b.setSelected(false);
		
		okBtn.setEnabled(false);
		removeBtn.setEnabled(false);
		namnField.setText("");
		adressField.setText("");
		postField.setText("");
		phoneField.setText("");
		mailField.setText("");
	}
	

}
