/*
 * Drives the contacts table through its own main method. The test seeds four contacts and stores
 * them, then runs CPanel.main on a background thread and works the live table: it edits, sorts,
 * searches and filters. After an edit it reads contacts.dat back, so the table and the stored file
 * have to agree. At the end the file is replaced by a folder, so the next store fails and the
 * error dialog is answered before the dialog is disposed and the main thread joined.
 */
package com.rallero.df.contacts.table;

import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallero.df.DFact;
import com.rallero.df.Gui;
import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.Contacts;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The contacts table started on its own.
 */
public class CPanelTest {

    /**
     * The contact only goes to Contacts here, and the test calls Contacts.store once after all
     * four so the panel starts from a file that holds them.
     */
    static void contact(String name, String adress, String email) {
        Contact c = new Contact(name);
        c.setAdress(adress);
        c.setEmail(email);
        Contacts.add(c);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tableEditsInPlaceSortsByColumnSearchesAndFiltersEmail() throws Exception {
        Gui.home(true);
        contact("Cesar", "A-gatan", "c@example.com");
        contact("Adam", "C-gatan", null);
        contact("Bertil", "B-gatan", "b@example.com");
        contact("David", "D-gatan", null);
        Contacts.store();
        // Main runs on a background thread so the test thread stays free to find and drive the
        // dialog it opens; the join at the end waits for it.
        Thread main = Gui.background(() -> CPanel.main(new String[0]));
        Window d = Gui.dialogWith(CPanel.class);
        CPanel p = Gui.find(d, CPanel.class);
        // The contacts were added as Cesar, Adam, Bertil, David, yet Adam is on row 0, so the
        // table starts ordered by name.
        assertEquals("Adam", p.table.getValueAt(0, 0));

        // Column 3 is read back as the mobile number of the first stored contact, Adam, so a table
        // edit has to reach contacts.dat without any further call.
        edt(() -> p.table.setValueAt("070-123", 0, 3));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(DFact.getHomeDir(), "contacts.dat")))) {
            assertEquals("070-123", ((List<Contact>) in.readObject()).get(0).getMobil());
        }

        // A click in the second header cell sorts by address: A-gatan, B-gatan, C-gatan, D-gatan
        // gives Cesar, Bertil, Adam, David, so Cesar is on row 0 and Adam on row 2.
        edt(() -> {
            JTableHeader h = p.table.getTableHeader();
            Rectangle r = h.getHeaderRect(1);
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("Cesar", p.table.getValueAt(0, 0));
        assertEquals("Adam", p.table.getValueAt(2, 0));

        // The lower-case "bert" finds Bertil, who is on row 1 in address order.
        edt(() -> p.textField.setText("bert"));
        Gui.press(p, "Sök");
        assertEquals(1, p.table.getSelectedRow());

        // An e-mail entered in the table counts for the filter at once.
        edt(() -> p.table.setValueAt("a@example.com", 2, 4));
        // Row 2 is Adam in address order, so after this edit Cesar, Bertil and Adam have e-mail,
        // and the filter leaves 3 rows.
        Gui.press(p, "Visa bara kontakter med e-post");
        assertEquals(3, p.table.getRowCount());
        Gui.press(p, "Sök");
        // The row is taken from the selection because the filter has moved Bertil from where the
        // earlier search found him.
        assertEquals("Bertil", p.table.getValueAt(p.table.getSelectedRow(), 0));

        // An edit that can't be stored (a folder stands in the file's place) is told of.
        File dat = new File(DFact.getHomeDir(), "contacts.dat");
        dat.delete();
        // A directory at the file's path makes the next store fail.
        dat.mkdir();
        // This uses invokeLater rather than edt, so the test thread is free to answer the error
        // dialog while the edit is still under way.
        SwingUtilities.invokeLater(() -> p.table.setValueAt("070-999", 0, 3));
        assertTrue(Gui.answer("OK").contains("Kunde inte spara"));
        edt(d::dispose);
        // The join is bounded at 10 s, so a main that never returns cannot hang the build.
        main.join(10000);
    }
}
