/*
 * A form for choosing a contact, editing its name, address, postal address and email, and saving
 * it. Choosing a real entry fills the fields and attaches that contact to the InvoicePanel's
 * invoice, when one exists. Save works from the contact field: when it is null, Save creates a
 * contact, registers it with Contacts and the combo, and selects it; otherwise it updates that
 * contact in place. Either way, Save then writes all contacts to disk.
 */
package com.rallero.df.contacts;

import com.rallero.df.DFact;
import com.rallero.df.Imbed;
import com.rallero.df.InvoicePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel to pick, edit and save a contact. Combo entry 0 is the placeholder from
 * getContactsAsArray, so real contacts start at index 1.
 */
public class ContactPanel extends JPanel {

    private JTextArea area;
    private JComboBox<Contact> combo;
    private InvoicePanel ip;
    private Contact contact;
    public JTextField namnField, adressField, postField, epostField;
    private JButton saveBtn;
    private JLabel mailLabel;

    public ContactPanel(InvoicePanel ip) {
        this.ip = ip;
        setLayout(new BorderLayout());

        // The combo is filled from a snapshot taken at construction. Contacts added elsewhere
        // later only appear here if they are inserted into the model.
        combo = new JComboBox<>(Contacts.getContactsAsArray());
        combo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (combo.getSelectedIndex() == 0) {
                    clearContact();
                } else {
                    setContact((Contact) combo.getSelectedItem());
                }
            }
        });

        saveBtn = new JButton("Spara");
        saveBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty name is rejected with a message; a name made only of spaces still
                // passes.
                if (namnField.getText().length() < 1) {
                    JOptionPane.showMessageDialog(ip, "Kan inte skapa kontakt med namnet '" + namnField.getText() + "'");
                    return;
                }

                // contact is null when the placeholder is chosen or nothing has been picked, so
                // this branch creates a new contact.
                if (contact == null) {
                    contact = new Contact(namnField.getText());
                    contact.setAdress(adressField.getText());
                    contact.setPostaddress(postField.getText());
                    contact.setEmail(epostField.getText());
                    Contacts.add(contact);
                    ((DefaultComboBoxModel) combo.getModel()).insertElementAt(contact, 1);
                    // Selecting the new contact sets the contact field and binds it to the
                    // invoice. A second Save then updates this contact instead of creating a
                    // duplicate.
                    setContact(contact);
                } else {
                    // These setters change the same Contact object held in the Contacts list, so
                    // the store call below saves the edits. The mobile number is not part of this
                    // form and is left unchanged.
                    contact.setNamn(namnField.getText());
                    contact.setAdress(adressField.getText());
                    contact.setPostaddress(postField.getText());
                    contact.setEmail(epostField.getText());
                }

                try {
                    // Runs after both the create and update branches. If writing fails, an error
                    // is shown but the in-memory changes stay.
                    Contacts.store();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(DFact.getFrame(), "Kan inte spara kontakt:" + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        add("North", new Imbed(combo, saveBtn));

        area = new JTextArea();
        area.setFont(new Font("Verdana", Font.PLAIN, 14));

        // Zero insets let the labelled rows sit flush with the panel edges.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT)) {

            @Override
            public Insets getInsets() {
                return new Insets(0, 0, 0, 0);
            }

        };

        namnField = new JTextField(30);
        panel.add(new Imbed(new JLabel("Namn:"), namnField, true));

        adressField = new JTextField(30);
        panel.add(new Imbed(new JLabel("Address:"), adressField, true));

        postField = new JTextField(30);
        mailLabel = new JLabel("");
        panel.add(new Imbed(new JLabel("Postaddress:"), postField, true));

        epostField = new JTextField(30);
        panel.add(new Imbed(new JLabel("E-post"), epostField, true));

        add("Center", panel);

    }

    public JComboBox getNameCombo() {
        return combo;
    }

    /**
     * Index 0 sets the name, 1 the address and 2 the postal address. Any other index, including
     * one meant for email, is ignored.
     */
    public void setContactString(String s, int index) {
        switch (index) {
            case 0:
                namnField.setText(s);
                break;
            case 1:
                adressField.setText(s);
                break;
            case 2:
                postField.setText(s);
                break;
            default:
            //ignore
        }
    }

    /**
     * Locks or unlocks all four fields and the combo together.
     */
    public void setEditable(boolean editable) {
        namnField.setEditable(editable);
        adressField.setEditable(editable);
        postField.setEditable(editable);
        epostField.setEditable(editable);
        combo.setEnabled(editable);
    }

    /**
     * Empties the form and the selection but leaves the invoice's contact unchanged.
     */
    public void clearContact() {
        contact = null;
        namnField.setText("");
        adressField.setText("");
        postField.setText("");
        epostField.setText("");
        combo.setSelectedIndex(0);
        mailLabel.setText("Contact:" + contact);
    }

    /**
     * c must be non-null. The invoice is updated only when the panel currently has one, and the
     * fields are always unlocked here, even if they were locked before.
     */
    public void setContact(Contact c) {
        contact = c;
        namnField.setText(c.getNamn());
        adressField.setText(c.getAdress());
        postField.setText(c.getPostaddress());
        epostField.setText(c.getEmail());
        combo.setSelectedItem(c);

        if (ip.getInvoice() != null) {
            ip.getInvoice().setContact(c);
        }

        setEditable(true);
        mailLabel.setText("Contact:" + contact);
    }

    public void setText(String text) {
        area.setText(text);
    }

    @Override
    public synchronized Dimension getPreferredSize() {
        return new Dimension(300, 180);
    }

    /**
     * Returns null after clearContact, or before any contact has been chosen or saved.
     */
    public Contact getContact() {
        return contact;
    }
}
