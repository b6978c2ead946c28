/*
 * Drives the invoice jobs through the main window's tool bar, table popup and tree menu, and
 * checks the results on screen, in the saved .inv and PDF files, in contacts and in the log. Modal
 * questions are answered with Gui.answer, which presses a dialog's button and returns its message.
 * The tests share the invoice folder DFact.currentDir.
 */
package com.rallero.df;

import static com.rallero.df.Gui.answer;
import static com.rallero.df.Gui.edt;
import static com.rallero.df.Gui.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.contacts.Contacts;
import com.rallero.df.log.Log;
import com.rallero.df.tree.FileTreeNode;
import com.rallero.df.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.Test;

/**
 * The invoice from new to void, each step on a main window started as DFact.main does.
 */
public class InvoiceJobsTest extends WindowTest {


    InvoicePanel current() {
        return Gui.current(f);
    }

    @Test
    public void newInvoiceHasNextNumberTodayAndTheSettings() throws Exception {
        String prefix = VFProps.getProperty("prefix");
        // An empty PDF numbered 41 in the folder makes 42 the expected next number, both in the
        // number field and as the tab title.
        new File(DFact.currentDir, prefix + "41.pdf").createNewFile();
        tool(f, "Ny faktura");
        HeaderPanel h = current().headerPanel;
        assertEquals(prefix + "42", h.nrField.getText());
        assertEquals(prefix + "42", f.ftabs.getTitleAt(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), h.toDate(h.datePanel));
        assertEquals(VFProps.getProperty("BankGiro"), h.bgField.getText());
        assertEquals(VFProps.getProperty("Swish"), h.swishField.getText());
        assertEquals(VFProps.getProperty("Kontakt"), h.kontaktField.getText());
        new File(DFact.currentDir, prefix + "41.pdf").delete();
    }

    @Test
    public void rowsGiveVatAndTotalsAndThePopupSetsRateAndClears() throws Exception {
        InvoicePanel p = Gui.newInvoice(f, "", HOURS, new String[]{"Resor", "2", "100"});
        JTable t = p.table;
        // The asserts fix HOURS at 1200.00 + 300.00 = 1500.00 at 25%; Resor, 2 at 100, gives
        // 200.00 + 50.00 = 250.00, and row 15, the totals row, sums both: 1400.00, 350.00,
        // 1750.00.
        assertRow(t, 0, "1200.00", "300.00", "1500.00");
        assertRow(t, 15, "1400.00", "350.00", "1750.00");

        edt(() -> t.setRowSelectionInterval(1, 1));
        Gui.press(t.getComponentPopupMenu(), "12%");
        assertEquals("12%", p.momsBox.getSelectedItem());
        // Changing the rate keeps the row's total and splits it anew: 250 / 1.12 = 223.21 and 250
        // − 223.21 = 26.79.
        assertRow(t, 1, "223.21", "26.79", "250.00");
        // Each row keeps its rate: the totals row sums the columns, the PDF asks for that sum,
        // and opening the saved invoice leaves it unchanged.
        edt(() -> t.setValueAt("200", 2, 3));
        // A new row takes the 12% now selected: 200 gives 24.00 VAT and 224.00 in all.
        assertRow(t, 2, "200", "24.00", "224.00");
        // Totals: 1200 + 223.21 + 200 = 1623.21, 300 + 26.79 + 24 = 350.79, 1500 + 250 + 224 =
        // 1974.
        assertRow(t, 15, "1623.21", "350.79", "1974.00");
        String nr = p.headerPanel.nrField.getText();
        edt(() -> p.contactPanel.namnField.setText("Moms AB"));
        tool(f, "Spara");
        // The PDF prints the sum to pay without decimals.
        assertTrue(Gui.pdfText(new File(DFact.currentDir, nr + ".pdf")).contains("Att betala: 1974 kr"));
        tool(f, "Stäng faktura");
        // Selecting the saved PDF in the tree opens its invoice again in a tab.
        edt(() -> FileTreePanel.getInstance().selectNode(nr + ".pdf"));
        JTable opened = current().table;
        assertRow(opened, 15, "1623.21", "350.79", "1974.00");
        assertFalse(current().getInvoice().hasChanged());

        edt(() -> opened.setRowSelectionInterval(0, 0));
        Gui.press(opened.getComponentPopupMenu(), "Ta bort..");
        // Deleting row 0 moves Resor up to row 0 and the 200 row to row 1.
        assertEquals("Resor", opened.getValueAt(0, 0));
        assertRow(opened, 1, "200", "24.00", "224.00");
        // Totals lose HOURS: 1623.21 − 1200 = 423.21, 350.79 − 300 = 50.79, 1974 − 1500 = 474.
        assertRow(opened, 15, "423.21", "50.79", "474.00");
    }

    @Test
    public void saveRefusesNoRecipientThenWritesInvoicePdfContactAndLog() throws Exception {
        InvoicePanel p = Gui.newInvoice(f, "", HOURS);
        String nr = p.headerPanel.nrField.getText();
        tool(f, "Spara");
        // Without a recipient name, Spara only shows a message and writes no .inv file.
        assertTrue(answer("OK").contains("ingen mottagare"));
        assertFalse(new File(DFact.currentDir, nr + ".inv").exists());

        edt(() -> p.contactPanel.namnField.setText("Spara AB"));
        tool(f, "Spara");
        File pdf = new File(DFact.currentDir, nr + ".pdf");
        // With a name, one Spara gives the .inv with its contact, the PDF, a stored contact, a
        // SKAPAD log line and the PDF selected.
        assertEquals("Spara AB", Utils.loadInvoice(new File(DFact.currentDir, nr + ".inv")).getContact().getNamn());
        String text = Gui.pdfText(pdf);
        assertTrue(text, text.contains("FAKTURA: " + nr) && text.contains("Spara AB") && text.contains("1500.00"));
        Contacts.load();
        assertNotNull(Contacts.getInstance().nameExists("Spara AB"));
        assertTrue(Log.getInstance().getLogAsString().contains("SKAPAD: " + nr));
        assertEquals(pdf, ((FileTreeNode) FileTreePanel.getInstance().tree.getSelectionPath().getLastPathComponent()).file);

        // The .inv file can't be written (a folder stands in its place): an error, not success.
        InvoicePanel q = Gui.newInvoice(f, "Fel AB", HOURS);
        File inv = new File(DFact.currentDir, q.headerPanel.nrField.getText() + ".inv");
        inv.mkdir();
        tool(f, "Spara");
        assertTrue(answer("OK").contains("Kunde inte spara"));
        inv.delete();
    }

    @Test
    public void saveOffersTheExistingContactOfTheSameName() throws Exception {
        Gui.saveInvoice(f, "Samma AB", HOURS);
        int contacts = Contacts.size();
        // The name differs only in case and a trailing space, yet counts as the same contact.
        String nr = Gui.newInvoice(f, "samma ab ", HOURS).headerPanel.nrField.getText();
        tool(f, "Spara");
        // Answering Yes reuses the stored contact: none is added and the .inv holds the stored
        // one.
        answer("Yes");
        assertEquals(contacts, Contacts.size());
        assertEquals(Contacts.getInstance().nameExists("Samma AB"),
                Utils.loadInvoice(new File(DFact.currentDir, nr + ".inv")).getContact());
    }

    @Test
    public void savedInvoiceOpensFromTheTreeAndFromTheStartArgument() throws Exception {
        File pdf = Gui.saveInvoice(f, "Öppna AB", HOURS);
        String nr = current().getInvoice().getFnr();
        tool(f, "Stäng faktura");
        edt(() -> FileTreePanel.getInstance().selectNode(pdf.getName()));
        assertEquals(nr, current().getInvoice().getFnr());
        assertEquals("1500.00", current().table.getValueAt(0, 5));

        // Disposing and starting anew with the PDF path as argument checks that a start argument
        // opens that invoice; f now refers to the new window.
        edt(f::dispose);
        f = Gui.start(pdf.getPath());
        assertEquals(nr, current().getInvoice().getFnr());
        assertEquals("Öppna AB", current().contactPanel.namnField.getText());

        // A stored receiver address fills one recipient line per part.
        Invoice i = Gui.invoice("A-1", "2026-01-01", new String[]{"Konsult", "3", "400", "1200.00", "300.00", "1500.00"});
        LinkedHashMap<String, String> adr = new LinkedHashMap<>();
        adr.put("Namn", "Adress AB");
        adr.put("Adress", "Gatan 1");
        adr.put("Postadress", "123 45 Orten");
        i.setReceiverAdress(adr);
        File inv = Gui.write(i, DFact.currentDir);
        edt(() -> f.loadInvoice(inv));
        assertEquals("Adress AB", current().contactPanel.namnField.getText());
        assertEquals("Gatan 1", current().contactPanel.adressField.getText());
        assertEquals("123 45 Orten", current().contactPanel.postField.getText());
    }

    @Test
    public void copyGetsTheNextNumberAndTheRows() throws Exception {
        Gui.saveInvoice(f, "Kopia AB", HOURS);
        String nr = current().getInvoice().getFnr();
        String next = DFact.getNextFaktnr();
        tool(f, "Kopiera faktura");
        assertEquals(next, current().headerPanel.nrField.getText());
        assertFalse(next.equals(nr));
        assertEquals("Konsult", current().table.getValueAt(0, 0));
        assertNull(DFact.selectedFile);
    }

    @Test
    public void closeRemovesTheInvoiceAndDisablesItsActions() throws Exception {
        Gui.newInvoice(f, "", HOURS);
        tool(f, "Stäng faktura");
        assertEquals(0, f.ftabs.getTabCount());
        assertFalse(Gui.button(Gui.find(f, JToolBar.class), "Spara").isEnabled());
    }

    @Test
    public void showPdfOpensTheSavedPdfAndSavesAnUnsavedCopyFirst() throws Exception {
        File pdf = Gui.saveInvoice(f, "Visa AB", HOURS);
        tool(f, "Visa PDF...");
        // Gui.opened waits for the PDF's path among the targets logged in OPEN_LOG.
        Gui.opened(pdf.getPath());

        tool(f, "Kopiera faktura");
        String nr = current().headerPanel.nrField.getText();
        edt(() -> current().contactPanel.namnField.setText("Visa AB kopia"));
        tool(f, "Visa PDF...");
        // The copy has no PDF yet, so Visa PDF first asks to save it; Yes saves it and then the
        // new PDF is opened.
        answer("Yes");
        Gui.opened(new File(DFact.currentDir, nr + ".pdf").getPath());
    }

    @Test
    public void printSendsThePdfToThePrinter() throws Exception {
        Gui.saveInvoice(f, "Skriv AB", HOURS);
        File out = new File(Gui.USER_HOME, "PDF");
        // Starting a second early lets a file stamped in the same second count even where
        // modification times are rounded down.
        long start = System.currentTimeMillis() - 1000;
        tool(f, "Skriv ut...");
        answer("Print");
        // The printed output is looked for in the PDF folder of the real home, not the test's
        // user.home.
        Gui.waitUntil("a printed PDF in " + out, () -> {
            File[] files = out.listFiles();
            for (File p : files == null ? new File[0] : files) {
                if (p.lastModified() >= start && p.length() > 0) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void voidEmptiesTheInvoiceMarksThePdfAndLogs() throws Exception {
        File pdf = Gui.saveInvoice(f, "Makulera AB", HOURS);
        String nr = current().getInvoice().getFnr();
        // Voiding is reached from the tree's popup menu; Yes confirms it, and two notices follow,
        // one of no contact and one of no total.
        Gui.press(Actions.getInstance(f).getTreeMenu(), "Makulera faktura");
        answer("Yes");
        assertTrue(answer("OK").contains("Ingen kontakt"));
        assertTrue(answer("OK").contains("Ingen totalsumma"));

        // The rewritten .inv is marked voided, with empty text and no contact.
        Invoice saved = Utils.loadInvoice(new File(DFact.currentDir, nr + ".inv"));
        assertTrue(saved.isMakulerad());
        assertEquals("", saved.getText());
        assertNull(saved.getContact());
        assertTrue(Gui.pdfText(pdf).contains("MAKULERAD"));
        assertTrue(Log.getInstance().getLogAsString().contains("MAKULERAD:" + nr));
        assertTrue(current().getInvoice().isMakulerad());
        assertFalse(Gui.button(Gui.find(f, JToolBar.class), "Spara").isEnabled());
    }

    /**
     * Checks columns 3 to 5 of a row: the sum net of VAT, the VAT, and the total including it.
     */
    static void assertRow(JTable t, int row, String ex, String moms, String netto) {
        assertEquals(ex, t.getValueAt(row, 3));
        assertEquals(moms, t.getValueAt(row, 4));
        assertEquals(netto, t.getValueAt(row, 5));
    }
}
