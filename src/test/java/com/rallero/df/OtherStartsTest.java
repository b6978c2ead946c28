/*
 * Runs the program's stand-alone entry points against a prepared home folder: the address register
 * dialog, the search dialog, the log dialog and the database starter. Each dialog's main is
 * started on a background thread from Gui. The test then waits for the window holding the expected
 * component, drives its buttons, and joins the thread after Stäng. The address test reaches
 * AdressPanel only through the serialized adress.dat file and the AdressMap singleton, so the file
 * must be written before main starts. The database test reads back the file that DFDatabase.main
 * writes under user.home.
 */
package com.rallero.df;

import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.database.DFDatabase;
import com.rallero.df.database.DFNode;
import com.rallero.df.log.Log;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's other starts: the address register, the search and log dialogs, the database.
 */
public class OtherStartsTest {

    @BeforeClass
    public static void home() throws Exception {
        // Prepares the home folder once for the class; every test below reads or writes files in
        // it through DFact.getHomeDir.
        Gui.home(true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addressRegisterPicksEditsSavesAndRemovesARecipient() throws Exception {
        File dat = new File(DFact.getHomeDir(), "adress.dat");
        // Holds one register record: field names mapped to values in insertion order, stored below
        // under the same name as its Namn field.
        LinkedHashMap<String, String> rec = new LinkedHashMap<>();
        rec.put("Namn", "Gammal AB");
        rec.put("Adress", "Väg 1");
        HashMap<String, LinkedHashMap<String, String>> map = new HashMap<>();
        map.put("Gammal AB", rec);
        map.put("Annan AB", new LinkedHashMap<>(rec));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dat))) {
            out.writeObject(map);
        }
        // main runs on its own thread and returns after Stäng, which the join at the end waits
        // for; meanwhile this thread drives the dialog.
        Thread main = Gui.background(() -> AdressPanel.main(new String[0]));
        Window d = Gui.dialogWith(AdressPanel.class);
        AdressPanel p = Gui.find(d, AdressPanel.class);
        edt(() -> p.list.setSelectedItem("Gammal AB"));
        // Row 1, column 1 of the table holds the Adress value of the chosen record, here Väg 1.
        assertEquals("Väg 1", p.table.getValueAt(1, 1));

        // Spara is pressed while the cell is still being edited.
        edt(() -> {
            p.table.editCellAt(1, 1);
            ((JTextField) p.table.getEditorComponent()).setText("Väg 2");
        });
        // On its own there is no file tree; a throw from Spara fails here.
        edt(() -> Gui.button(d, "Spara").doClick());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dat))) {
            // The edited value reaches the file, so Spara commits the open cell editor before
            // writing.
            assertEquals("Väg 2", ((HashMap<String, LinkedHashMap<String, String>>) in.readObject()).get("Gammal AB").get("Adress"));
        }

        Gui.press(d, "Ta bort");
        assertNull(AdressMap.getInstance().map.get("Gammal AB"));
        // The record is gone from AdressMap, yet the list still holds two items.
        assertEquals(2, p.list.getItemCount());
        // Spara after Ta bort writes the remaining record and nothing for the placeholder.
        edt(() -> Gui.button(d, "Spara").doClick());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dat))) {
            assertEquals(Collections.singleton("Annan AB"), ((HashMap<?, ?>) in.readObject()).keySet());
        }
        Gui.press(d, "Stäng");
        // Waits at most ten seconds for main to return after the dialog closes.
        main.join(10000);
    }

    @Test
    public void searchAndLogDialogsRunOnTheirOwn() throws Exception {
        File dir = new File(DFact.getHomeDir(), "2026/3");
        dir.mkdirs();
        // The invoice is written into a month folder under the home folder; a search with an empty
        // field started from FindPanel.main then lists it.
        Invoice i = Gui.invoice("E-1", "2026-03-15", new String[]{"Egen", "1", "100", "100.00", "25.00", "125.00"});
        LinkedHashMap<String, String> adr = new LinkedHashMap<>();
        adr.put("Namn", "Egen AB");
        i.setReceiverAdress(adr);
        Gui.write(i, dir);
        Thread find = Gui.background(() -> FindPanel.main(new String[0]));
        Window d = Gui.dialogWith(FindPanel.class);
        FindPanel fp = Gui.find(d, FindPanel.class);
        Gui.press(d, "Sök");
        assertEquals("E-1", fp.table.getValueAt(0, 0));
        // With no contact set, column 2 shows the Namn of the receiver address.
        assertEquals("Egen AB", fp.table.getValueAt(0, 2));
        Gui.press(d, "Stäng");
        find.join(10000);

        Log.getInstance().write("RAD ETT");
        Thread log = Gui.background(() -> com.rallero.df.log.LogDialog.main(new String[0]));
        Window l = Gui.dialogWith(JTextArea.class);
        // The dialog shows the log line decoded, with the entry in square brackets.
        assertTrue(Gui.find(l, JTextArea.class).getText().contains("[RAD ETT]"));
        Gui.press(l, "Stäng");
        log.join(10000);
    }

    @Test
    public void databaseFileHoldsARootNodeAndAnExistingFolderIsRefused() throws Exception {
        // Creates Testdatabas.dfdb in a DFDB folder under user.home.
        DFDatabase.main(new String[0]);
        File home = new File(System.getProperty("user.home"), "DFDB");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(home, "Testdatabas.dfdb")))) {
            DFNode root = (DFNode) in.readObject();
            assertEquals("DFDBRoot", root.getName());
            // The new database holds only its root node, named DFDBRoot, with no children.
            assertEquals(0, root.getChildren().length);
        }
        // createDomain gives null both for a folder that already exists and for one whose parent
        // folder is missing.
        assertNull(DFDatabase.getInstance().createDomain("Ny", home));
        assertNull(DFDatabase.getInstance().createDomain("Ny", new File(home, "saknas/under")));
    }
}
