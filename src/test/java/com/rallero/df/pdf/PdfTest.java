/*
 * Tests the PDF layer by drawing pages and reading them back. An anonymous PDFDocument draws a
 * heading, an address box and a grid whose last row holds the totals, and the text taken from the
 * saved file is checked. A second test builds an invoice page through PDFFactory and parses its
 * raw content stream to find the drawn lines. It checks that every upright column line crosses the
 * table. The third test gives RapportMaker a list with a character the font can't show, then a
 * list long enough for several pages, and checks the names and sums.
 */
package com.rallero.df.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallero.df.Column;
import com.rallero.df.DFact;
import com.rallero.df.Gui;
import com.rallero.df.Invoice;
import com.rallero.df.VFProps;
import com.rallero.df.contacts.Contact;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PDF wrapper and the report; printing is tested with the other invoice actions.
 */
public class PdfTest {

    @BeforeClass
    public static void home() throws Exception {
        // The home directory is set up once for all three tests in the class.
        Gui.home(true);
    }

    /**
     * The rows are Vectors of strings because that is the type drawGrid takes for its data.
     */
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
                // The last row, with empty text, carries the totals. Its net 1250.60 rounds to
                // 1251, so 1251 − 1250.60 gives the expected "Öresutjämning: +0.40 kr" and "Att
                // betala: 1251 kr".
                data.add(row("", "", "", "1000.48", "250.12", "1250.60"));
                drawGrid(getXmargin(), translateY(200), data, cols);
            }
        };
        // Ffdatum is the date that shows in the text as Förfallodatum.
        doc.ffdatum = "2026-02-01";
        // CreatePage is called directly here, without going through the factory.
        doc.createPage();
        doc.save(file.getPath());
        String text = Gui.pdfText(file);
        for (String s : new String[]{"RUBRIK", "Kund AB", "Gatan 1", "Netto", "Konsult", "1250.00",
                "Öresutjämning: +0.40 kr", "Att betala: 1251 kr", "Förfallodatum: 2026-02-01"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
    }

    @Test
    public void factoryDrawsTheColumnLinesOnTheTable() throws Exception {
        DFact.currentDir = Files.createTempDirectory("pdf").toFile();
        File logo = new File(DFact.currentDir, "logo.png");
        // A blank 50×20 PNG is enough for the logo property to point at a readable image.
        ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
        VFProps.getProperties().setProperty("logo", logo.getPath());
        Invoice i = Gui.invoice("F-1", "2026-04-01");
        LinkedHashMap<String, String> adr = new LinkedHashMap<>();
        adr.put("Namn", "Kund AB");
        i.setReceiverAdress(adr);
        Vector<Vector<String>> data = new Vector<>();
        data.add(row("Konsult", "1200.00", "300.00", "1500.00"));
        // The second row, with empty text, is the totals row, as in the first test.
        data.add(row("", "1200.00", "300.00", "1500.00"));
        i.setData(data);
        // Lines as [x1, y1, x2, y2]: the rows' lines span the page, the column lines are upright.
        List<float[]> rows = new ArrayList<>();
        List<float[]> columns = new ArrayList<>();
        // Create returns a file path, and only page 0 is parsed.
        try (PDDocument d = PDDocument.load(new File(new PDFFactory().create(i)))) {
            PDFStreamParser p = new PDFStreamParser(d.getPage(0));
            p.parse();
            List<Float> xy = new ArrayList<>();
            // Numbers pile up as operands, and "m" does not clear them, so at each "l" the last
            // four numbers are the start and end points, for example "60 700 m 550 700 l" gives
            // [60, 700, 550, 700]. Any other operator clears the list.
            for (Object t : p.getTokens()) {
                if (t instanceof COSNumber) {
                    xy.add(((COSNumber) t).floatValue());
                } else if (t instanceof Operator && ((Operator) t).getName().equals("l")) {
                    // A line with equal x at both ends is upright and counts as a column line. A
                    // line starting at x 60 counts as a row line, and any other line goes to a
                    // throwaway list.
                    int n = xy.size();
                    float[] line = {xy.get(n - 4), xy.get(n - 3), xy.get(n - 2), xy.get(n - 1)};
                    (line[0] == line[2] ? columns : line[0] == 60 ? rows : new ArrayList<float[]>()).add(line);
                } else if (t instanceof Operator && !((Operator) t).getName().equals("m")) {
                    xy.clear();
                }
            }
        }
        // The first row line's y is taken as the table's top and the second-to-last row line's y
        // as its bottom.
        float top = rows.get(0)[1];
        float bottom = rows.get(rows.size() - 2)[1];
        assertEquals(5, columns.size());
        // Each column line must reach below the bottom and above the top, whichever end it is
        // drawn from.
        for (float[] c : columns) {
            assertTrue(c[1] + " to " + c[3] + " on " + top + " to " + bottom,
                    Math.max(c[1], c[3]) > bottom && Math.min(c[1], c[3]) < top);
        }
    }

    @Test
    public void reportListsTheInvoicesAndTheirSums() throws Exception {
        // A and b give nets 1000 + 1000 = 2000.00, VAT 250 + 120 = 370.00 and gross 1250 + 1120 =
        // 2370.00.
        Invoice a = Gui.invoice("R-1", "2026-04-01", new String[]{"Ett", "1", "1000", "1000.00", "250.00", "1250.00"});
        a.setContact(new Contact("Kund AB"));
        Invoice b = Gui.invoice("R-2", "2026-04-02", new String[]{"Två", "1", "1000", "1000.00", "120.00", "1120.00"});
        b.setContact(new Contact("Annan AB"));
        // A text the font can't show leaves the rest of the report drawn.
        Invoice c = Gui.invoice("R-0", "2026-04-01", new String[]{"Ström \u2192 hus", "", "", "0.00", "0.00", "0.00"});
        // C comes first and has zero amounts, so the sums still come from a and b alone.
        String text = Gui.pdfText(new RapportMaker().createRapport(Arrays.asList(c, a, b)));
        for (String s : new String[]{"R-1", "R-2", "Kund AB", "Annan AB", "2000.00", "370.00", "2370.00"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }

        // Over several pages, the sum line adds up every page.
        List<Invoice> many = new ArrayList<>();
        // Sixty copies of a give 60 × 1000 = 60000.00 net and 60 × 1250 = 75000.00 gross, which
        // only holds if every page is added into the sum line.
        for (int n = 0; n < 60; n++) {
            many.add(a);
        }
        text = Gui.pdfText(new RapportMaker().createRapport(many));
        assertTrue(text, text.contains("60000.00") && text.contains("75000.00"));
    }
}
