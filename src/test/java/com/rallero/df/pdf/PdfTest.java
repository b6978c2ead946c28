package com.rallero.df.pdf;

import static org.junit.Assert.assertTrue;

import com.rallero.df.Column;
import com.rallero.df.Gui;
import com.rallero.df.Invoice;
import com.rallero.df.contacts.Contact;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 33: the PDF wrapper and the report; printing is job 9's test.
 */
public class PdfTest {

    @BeforeClass
    public static void home() throws Exception {
        Gui.home(true);
    }

    static Vector<String> row(String... cells) {
        return new Vector<>(Arrays.asList(cells));
    }

    @Test
    public void documentDrawsTextAddressGridAndTheRoundedAmountDue() throws Exception {
        File file = new File(Files.createTempDirectory("pdf").toFile(), "doc.pdf");
        PDFDocument doc = new PDFDocument() {
            @Override
            public void createPage() throws Exception {
                drawString("RUBRIK", xmargin, translateY(60));
                drawTextRect(new String[]{"Kund AB", "Gatan 1"}, 300, translateY(100));
                Vector<Column> cols = new Vector<>();
                cols.add(new Column("Text", 200f));
                cols.add(new Column("Antal", 240f, 0));
                cols.add(new Column("a pris", 280f, 1));
                cols.add(new Column("Ex. moms", 330f, 1));
                cols.add(new Column("Moms", 380f, 1));
                cols.add(new Column("Netto", 1));
                Vector<Vector<String>> data = new Vector<>();
                data.add(row("Konsult", "2", "500", "1000.00", "250.00", "1250.00"));
                data.add(row("", "", "", "1000.48", "250.12", "1250.60"));
                drawGrid(getXmargin(), translateY(200), data, cols);
            }
        };
        doc.ffdatum = "2026-02-01";
        doc.createPage();
        doc.save(file.getPath());
        String text = Gui.pdfText(file);
        for (String s : new String[]{"RUBRIK", "Kund AB", "Gatan 1", "Netto", "Konsult", "1250.00",
                "Öresutjämning: +0.40 kr", "Att betala: 1251 kr", "Förfallodatum: 2026-02-01"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
    }

    @Test
    public void reportListsTheInvoicesAndTheirSums() throws Exception {
        Invoice a = Gui.invoice("R-1", "2026-04-01", new String[]{"Ett", "1", "1000", "1000.00", "250.00", "1250.00"});
        a.setContact(new Contact("Kund AB"));
        Invoice b = Gui.invoice("R-2", "2026-04-02", new String[]{"Två", "1", "1000", "1000.00", "120.00", "1120.00"});
        b.setContact(new Contact("Annan AB"));
        String text = Gui.pdfText(new RapportMaker().createRapport(Arrays.asList(a, b)));
        for (String s : new String[]{"R-1", "R-2", "Kund AB", "Annan AB", "2000.00", "370.00", "2370.00"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
    }
}
