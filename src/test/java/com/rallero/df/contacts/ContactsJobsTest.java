/*
 * Exercises the contacts dialog opened from the main window, the import from the address register,
 * the printed listing and the Contacts store. Checks on stored data read contacts.dat afresh as a
 * serialized list of Contact, so they show what was written, not only what is in memory. Helpers
 * add contacts straight to Contacts and store them, then open the dialog from the toolbar and pick
 * a contact in its combo. Gui.press and answer drive its buttons and questions.
 */
package com.rallero.df.contacts;

import static com.rallero.df.Gui.answer;
import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.AdressMap;
import com.rallero.df.DFact;
import com.rallero.df.Gui;
import com.rallero.df.VFProps;
import com.rallero.df.WindowTest;
import com.rallero.df.mail.MailDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The contacts dialog of the main window, the import and the listing of the contacts, and their
 * store.
 */
public class ContactsJobsTest extends WindowTest {

    /**
     * Deserializes the whole contact list from contacts.dat in the home folder.
     */
    @SuppressWarnings("unchecked")
    static List<Contact> stored() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(DFact.getHomeDir(), "contacts.dat")))) {
            return (List<Contact>) in.readObject();
        }
    }

    /**
     * First stored contact with exactly this name, or null if none.
     */
    static Contact stored(String name) throws Exception {
        for (Contact c : stored()) {
            if (c.getNamn().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Adds a contact and writes the store at once, so the dialog and contacts.dat both see it.
     */
    static Contact contact(String name, String adress, String email) throws Exception {
        Contact c = new Contact(name);
        c.setAdress(adress);
        c.setEmail(email);
        Contacts.add(c);
        Contacts.store();
        return c;
    }

    /**
     * Opens the contacts dialog from the main window and, given a contact, selects it in the
     * combo.
     */
    ContactsDialog open(Contact c) throws Exception {
        Gui.tool(f, "Kontaker...");
        ContactsDialog d = (ContactsDialog) Gui.dialog("Ny kontakt");
        if (c != null) {
            edt(() -> d.combo.setSelectedItem(c));
        }
        return d;
    }

    @Test
    public void contactIsCreatedWithProfileEditedAndRemoved() throws Exception {
        // Each comma-separated name in the profiler setting gives a check box in the dialog; Kund
        // is one of them.
        VFProps.getProperties().setProperty("profiler", "Kund,Leverantör");
        ContactsDialog d = open(null);
        Gui.press(d, "Ny kontakt");
        edt(() -> {
            d.namnField.setText("Ny Kontakt AB");
            d.adressField.setText("Gatan 1");
            d.mailField.setText("ny@example.com");
            ((JCheckBox) Gui.button(d, "Kund")).setSelected(true);
        });
        Gui.press(d, "Spara");
        Contact c = stored("Ny Kontakt AB");
        assertEquals("ny@example.com", c.getEmail());
        assertTrue(c.hasProfil("Kund"));
        assertFalse(c.hasProfil("Leverantör"));

        int count = stored().size();
        edt(() -> {
            d.adressField.setText("Gatan 2");
            ((JCheckBox) Gui.button(d, "Kund")).setSelected(false);
        });
        Gui.press(d, "Spara");
        // Saving the selected contact again updates it in place: the count stays and the new
        // address and cleared profile are stored.
        assertEquals(count, stored().size());
        assertEquals("Gatan 2", stored("Ny Kontakt AB").getAdress());
        assertFalse(stored("Ny Kontakt AB").hasProfil("Kund"));

        // The contacts can't be written (a folder stands in the file's place): the user is told.
        File dat = new File(DFact.getHomeDir(), "contacts.dat");
        File kept = new File(DFact.getHomeDir(), "contacts.kept");
        dat.renameTo(kept);
        // A folder at the file's path makes the write fail.
        dat.mkdir();
        Gui.press(d, "Spara");
        // The user gets a message saying the contacts could not be saved.
        assertTrue(answer("OK").contains("Kunde inte spara"));
        dat.delete();
        // The original file is put back for the steps that follow.
        kept.renameTo(dat);

        Gui.press(d, "Ta bort");
        answer("Yes");
        assertNull(stored("Ny Kontakt AB"));
        // After removal no contact is selected.
        assertNull(d.getCurrent());
        Gui.press(d, "Stäng");
    }

    @Test
    public void contactIsLookedUpExportedAndMailed() throws Exception {
        Contact c = contact("Hitta AB", "Gatan 3", "hitta@example.com");
        ContactsDialog d = open(c);
        Gui.press(d, "hitta.se...");
        // The lookup opens a hitta.se search for the name and address joined with +.
        Gui.opened("hitta.se/sök?vad=Hitta AB+Gatan 3");

        Gui.press(d, "Export");
        File export = new File(Gui.opened(".txt"));
        // The export is a .txt file in UTF-8 with the email followed by a semicolon.
        assertTrue(new String(Files.readAllBytes(export.toPath()), "UTF-8").contains("hitta@example.com;"));

        Gui.press(d, "Skicka e-post..");
        MailDialog m = (MailDialog) Gui.dialog("Skicka");
        // The mail dialog's first text field holds the contact's email.
        assertEquals("hitta@example.com", Gui.find(m, JTextField.class).getText());
        Gui.press(m, "Stäng");
        Gui.press(d, "Stäng");
    }

    @Test
    public void newInvoiceForTheChosenContactClosesTheDialog() throws Exception {
        Contact c = contact("Faktura AB", "Gatan 4", null);
        ContactsDialog d = open(c);
        String next = DFact.getNextFaktnr();
        Gui.press(d, "Ny faktura");
        assertFalse(d.isShowing());
        // The new invoice gets the next number and the chosen contact with its address.
        assertEquals(next, Gui.number(f));
        assertEquals("Faktura AB", Gui.recipient(f).getContact().getNamn());
        assertEquals("Gatan 4", Gui.recipient(f).adressField.getText());
    }

    @Test
    public void addressRegisterIsImportedIntoTheContacts() throws Exception {
        LinkedHashMap<String, String> rec = new LinkedHashMap<>();
        rec.put("Namn", "Register AB");
        rec.put("Adress", "Vägen 1");
        rec.put("Postadress", "123 45 Orten");
        AdressMap.getInstance().put(rec);
        AdressMap.getInstance().save();
        contact("Kvar AB", null, null);
        // A fresh start of the import holds no contacts until it loads them.
        Contacts.getContacts().clear();
        // Kvar AB still being stored afterwards shows the import adds to the stored contacts
        // instead of replacing them.
        ImportContacts.main(new String[0]);
        // The register's Postadress field becomes the contact's postal address.
        assertEquals("123 45 Orten", stored("Register AB").getPostaddress());
        assertNotNull(stored("Kvar AB"));
    }

    @Test
    public void contactsAreListedWithTheirEmail() throws Exception {
        contact("Lista AB", null, "lista@example.com");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Contacts.main prints to System.out, captured here as UTF-8 and restored in the finally
        // block.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Contacts.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Each contact is printed as its name, a space and its email.
        assertTrue(buf.toString("UTF-8").contains("Lista AB lista@example.com"));
    }

    @Test
    public void storeAndLoadKeepSortByNameAndFindNamesLoosely() throws Exception {
        contact("Örjan", null, "orjan@example.com");
        contact("Bertil", null, "");
        Contacts.load();
        List<String> names = new ArrayList<>();
        for (Contact c : Contacts.getContacts()) {
            names.add(c.getNamn());
        }
        List<String> sorted = new ArrayList<>(names);
        java.util.Collections.sort(sorted);
        // After load the list follows the String order of the names, so Bertil comes before Örjan.
        assertEquals(sorted, names);
        // nameExists ignores surrounding spaces and case, and gives null for an unknown name.
        assertEquals("Bertil", Contacts.getInstance().nameExists("  bertil ").getNamn());
        assertNull(Contacts.getInstance().nameExists("Ingen"));
        // Örjan, with an email, is in the email-only list; Bertil, with an empty email, is not.
        assertTrue(Contacts.getEmailOnlyContacts().contains(Contacts.getInstance().nameExists("Örjan")));
        assertFalse(Contacts.getEmailOnlyContacts().contains(Contacts.getInstance().nameExists("Bertil")));
    }
}
