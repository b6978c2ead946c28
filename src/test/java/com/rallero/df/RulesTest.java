/*
 * Checks the rules the invoice jobs rest on, each through the class that holds it. DFact gives the
 * next invoice number. InvoicePanel and ReceiverPanel handle row arithmetic, VAT sums and
 * rounding. Invoice handles equality, change detection and voiding, FindPanel matching, Log its
 * file format and ZipExample backups. The class setup prepares a home folder with a 2026 year
 * folder holding months 1 and 2, makes month 2 the current folder and gives DFact a frame, so
 * panels and numbering have what they read. Swing components are built and changed inside Gui.edt
 * calls.
 */
package com.rallero.df;

import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.contacts.Contact;
import com.rallero.df.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: numbering, row arithmetic, VAT sums, rounding, invoice identity,
 * search matching, the log format and the backup zip.
 */
public class RulesTest {

    /**
     * Year folder shared with the numbering test, which creates invoice files in its month
     * folders.
     */
    static File year;

    @BeforeClass
    public static void home() throws Exception {
        Gui.home(true);
        year = new File(DFact.getHomeDir(), "2026");
        new File(year, "1").mkdirs();
        new File(year, "2").mkdirs();
        DFact.currentDir = new File(year, "2");
        DFact.frame = new JFrame();
    }

    /**
     * Varargs helper that only lets row literals read as rows in the Gui.invoice calls.
     */
    static String[] row(String... cells) {
        return cells;
    }

    @Test
    public void nextNumberFollowsTheHighestNumberOfTheYear() throws Exception {
        VFProps.getProperties().setProperty("prefix", "P-");
        // With no invoice files yet, numbering starts at 1 after the prefix.
        assertEquals("P-1", DFact.getNextFaktnr());
        new File(year, "1/P-9.pdf").createNewFile();
        new File(year, "2/P-10.pdf").createNewFile();
        new File(year, "2/P-12.inv").createNewFile();
        // P-10 in month 2 is the highest PDF across both months; P-12 exists only as an .inv file
        // and is not counted, so the next number is P-11.
        assertEquals("P-11", DFact.getNextFaktnr());
        // A prefix without a dash: 9 is less than 10.
        VFProps.getProperties().setProperty("prefix", "Q");
        new File(year, "1/Q9.pdf").createNewFile();
        new File(year, "2/Q10.pdf").createNewFile();
        // The highest is taken from the digits after the prefix, giving Q11 from Q10.
        assertEquals("Q11", DFact.getNextFaktnr());
    }

    @Test
    public void rowArithmeticFollowsTheEditedCellAndTheRate() throws Exception {
        InvoicePanel p = edt(() -> new InvoicePanel());
        JTable t = p.table;
        // Entering 100 in the net column of row 0 at the starting rate fills VAT 25.00 and total
        // 125.00; row 15 shows 100.00, 25.00 and 125.00, while row 0 keeps the 100 as typed.
        edt(() -> t.setValueAt("100", 0, 3));
        InvoiceJobsTest.assertRow(t, 0, "100", "25.00", "125.00");
        InvoiceJobsTest.assertRow(t, 15, "100.00", "25.00", "125.00");

        edt(() -> {
            t.setValueAt("2", 1, 1);
            t.setValueAt("50", 1, 2);
            t.setRowSelectionInterval(1, 1);
            p.momsBox.setSelectedIndex(1);
            // With row 1 selected and the rate box at index 1, a total of 112 is split backwards
            // into 100.00 net and 12.00 VAT.
            t.setValueAt("112", 1, 5);
        });
        InvoiceJobsTest.assertRow(t, 1, "100.00", "12.00", "112.00");
        assertEquals("", t.getValueAt(1, 1));
        // Entering a total clears the quantity and price cells of that row.
        assertEquals("", t.getValueAt(1, 2));

        edt(() -> p.momsBox.setSelectedIndex(2));
        // Changing the rate recomputes the selected row from its total: 112 / 1.06 gives 105.66
        // net and 6.34 VAT, while row 0 stays as entered.
        InvoiceJobsTest.assertRow(t, 1, "105.66", "6.34", "112.00");
        assertEquals("100", t.getValueAt(0, 3));

        ReceiverPanel rp = edt(() -> new ReceiverPanel(p));
        edt(() -> rp.momsBox.setSelectedItem("6%"));
        // ReceiverPanel turns the chosen 6% into the factor 1.06.
        assertEquals(1.06, rp.getMoms(), 1e-9);
    }

    @Test
    public void vatSumsArePerRateAndLeaveOutTheLastTwoRows() throws Exception {
        InvoicePanel p = edt(() -> new InvoicePanel());
        Invoice i = Gui.invoice("V-1", "2026-01-01",
                row("A", "1", "100", "100.00", "25.00", "125.00"),
                row("B", "1", "100", "100.00", "12.00", "112.00"),
                row("C", "1", "100", "100.00", "6.00", "106.00"),
                row("D", "1", "200", "200.00", "50.00", "250.00"));
        // Raw row vector of the invoice; the next two lines move row D into the second-to-last
        // row.
        Vector data = i.getData();
        data.set(data.size() - 2, data.get(3));
        // Trace: set copies D to index size-2, then removing index 3 shifts that copy down to the
        // new size-2, leaving one row fewer.
        data.remove(3);
        assertEquals(data.size(), p.getContent(data).size());
        // Only row A counts at 25%, so D's 50.00 on 200.00, now in the second-to-last row, is not
        // summed; each sum is the VAT with its net in brackets.
        assertEquals("25.0 (100.0)", p.getMM25());
        assertEquals("12.0 (100.0)", p.getMM12());
        assertEquals("6.0 (100.0)", p.getMM6());
    }

    @Test
    public void roundPriceRoundsUpFromFortyNineOre() {
        // Prices round to whole kronor with the signed difference: 123.60 goes up by 0.40, 123.30
        // down by 0.30.
        assertArrayEquals(new String[]{"124", "+0.40"}, InvoicePanel.roundPrice(123.60));
        assertArrayEquals(new String[]{"123", "-0.30"}, InvoicePanel.roundPrice(123.30));
        // 10.49 goes up to 11, a difference of +0.51; a whole number gives a difference of -0.00.
        assertArrayEquals(new String[]{"11", "+0.51"}, InvoicePanel.roundPrice(10.49));
        assertArrayEquals(new String[]{"7", "-0.00"}, InvoicePanel.roundPrice(7));
    }

    @Test
    public void invoicesCompareRowsAndContactAndKnowWhenTheyChangedOnDisk() throws Exception {
        Invoice a = Gui.invoice("I-1", "2026-01-01", row("A", "1", "100", "100.00", "25.00", "125.00"));
        Invoice b = Gui.invoice("I-2", "2026-02-02", row("A", "1", "100", "100.00", "25.00", "125.00"));
        // Invoice numbers and dates differ but the rows match, and the two are equal.
        assertEquals(a, b);
        b.setContact(new Contact("Kund"));
        // A contact on only one side makes them unequal, checked in both directions.
        assertNotEquals(a, b);
        assertNotEquals(b, a);
        ((Vector) a.getData().get(0)).set(0, "X");
        // The rows now differ as well.
        assertNotEquals(b, a);

        Gui.write(a, Files.createTempDirectory("inv").toFile());
        // Right after writing, the invoice matches its file.
        assertFalse(a.hasChanged());
        ((Vector) a.getData().get(0)).set(0, "Y");
        // Editing a cell in memory makes it differ from the file.
        assertTrue(a.hasChanged());
        // A row added, or the contact removed, is a change too.
        Gui.write(a, new File(a.getFilePath()).getParentFile());
        a.getData().add(new Vector((Vector) a.getData().lastElement()));
        assertTrue(a.hasChanged());
        Gui.write(b, new File(a.getFilePath()).getParentFile());
        b.setContact(null);
        // b was written while it had a contact, so removing the contact counts as a change.
        assertTrue(b.hasChanged());
    }

    @Test
    public void voidingEmptiesEveryCellAndDropsRecipientAndDates() {
        Invoice i = Gui.invoice("M-1", "2026-01-01", row("A", "1", "100", "100.00", "25.00", "125.00"));
        i.setContact(new Contact("Kund"));
        i.setReceiverAdress(new LinkedHashMap<String, String>());
        // Voiding empties every cell and drops the contact, the receiver address, both dates and
        // the total.
        i.setMakulerad(true);
        assertTrue(i.isMakulerad());
        for (Object r : i.getData()) {
            for (Object c : (Vector) r) {
                assertEquals("", c);
            }
        }
        assertNull(i.getContact());
        assertNull(i.getReceiverAdress());
        assertNull(i.getDatum());
        assertNull(i.getTomDatum());
        // With all cells empty the total is 0.
        assertEquals(0.0, i.getTotalAmount(), 0);
    }

    /**
     * Sets the search text and an optional date range on the event thread and asks FindPanel
     * whether the invoice matches; a null bound unticks its box.
     */
    static boolean match(FindPanel fp, String text, int[] from, int[] to, Invoice i) throws Exception {
        return edt(() -> {
            fp.seekField.setText(text);
            fp.fromBox.setSelected(from != null);
            fp.toBox.setSelected(to != null);
            if (from != null) {
                // Months in the int arrays count from 1; the date model takes them from 0.
                fp.fromDatePanel.getModel().setDate(from[0], from[1] - 1, from[2]);
            }
            if (to != null) {
                fp.toDatePanel.getModel().setDate(to[0], to[1] - 1, to[2]);
            }
            return fp.match(i);
        });
    }

    @Test
    public void searchMatchesNumberRecipientAndTextWithinTheDates() throws Exception {
        FindPanel fp = edt(() -> new FindPanel());
        Invoice i = Gui.invoice("M-7", "2026-03-10", row("Målning", "1", "100", "100.00", "25.00", "125.00"));
        i.setContact(new Contact("Kund AB"));
        // Empty text, the number in lower case, part of the contact name and part of a row text in
        // upper case all match.
        for (String s : new String[]{"", "m-7", "kund", "MÅLN"}) {
            assertTrue(s, match(fp, s, null, null, i));
        }
        assertFalse(match(fp, "annat", null, null, i));
        // A range of exactly the invoice date includes it, so both bounds are inclusive.
        assertTrue(match(fp, "", new int[]{2026, 3, 10}, new int[]{2026, 3, 10}, i));
        assertFalse(match(fp, "", new int[]{2026, 3, 11}, null, i));
        assertFalse(match(fp, "", null, new int[]{2026, 3, 9}, i));
        // Text and dates must both match: a range that includes the date does not make up for a
        // text miss.
        assertFalse(match(fp, "annat", new int[]{2026, 3, 1}, null, i));
    }

    @Test
    public void logLinesAreBase64OfTimeAndEntryAndReadBackDecoded() throws Exception {
        Log log = Log.getInstance();
        Invoice i = Gui.invoice("L-1", "2026-01-01");
        i.setFilePath("/x/L-1.inv");
        log.log(Log.LOG_NEW, i);
        log.log(Log.LOG_BACKUP, i);
        log.logMailSent("a@example.com", "/x/L-1.pdf");
        List<String> lines = Files.readAllLines(new File(DFact.getHomeDir(), "df.log").toPath());
        // Three calls leave two lines: the first is the new-invoice entry and the text ends with
        // the mail entry, so the backup call given an invoice writes no line.
        assertEquals(2, lines.size());
        String first = new String(Base64.getDecoder().decode(lines.get(0)), StandardCharsets.UTF_8);
        // Each file line is Base64 of UTF-8 text: a yyyy-MM-dd HH:mm:ss time followed by the entry
        // in square brackets.
        assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\[SKAPAD: L-1 /x/L-1.inv\\]"));
        String text = log.getLogAsString();
        assertTrue(text.endsWith("[E-POST SKICKAT:a@example.com Bifogad fil:/x/L-1.pdf]\n"));
        // The decoded text equals the contents of the file that getLog returns.
        assertEquals(text, new String(Files.readAllBytes(log.getLog().toPath())));
    }

    @Test
    public void zipHoldsEveryFileBelowTheFolderByRelativePath() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        new File(dir, "sub/deep").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(dir, "sub/deep/b.txt").toPath(), "BB".getBytes());
        File zip = new File(Files.createTempDirectory("out").toFile(), "b.zip");
        ZipExample.zip(dir.getPath(), zip.getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                names.add(e.getName() + "=" + new String(read(z, e)));
            }
        }
        java.util.Collections.sort(names);
        // Entries carry paths relative to the zipped folder with / between parts, and only files
        // get entries, no folders.
        assertEquals("[a.txt=A, sub/deep/b.txt=BB]", names.toString());
    }

    /**
     * Reads a whole entry, looping because one read may return fewer bytes than asked; the buffer
     * size comes from the entry's recorded size.
     */
    static byte[] read(ZipFile z, ZipEntry e) throws IOException {
        byte[] b = new byte[(int) e.getSize()];
        try (java.io.InputStream in = z.getInputStream(e)) {
            int n = 0;
            while (n < b.length) {
                n += in.read(b, n, b.length - n);
            }
        }
        return b;
    }
}
