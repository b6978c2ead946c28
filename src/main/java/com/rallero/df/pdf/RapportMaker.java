/*
 * Builds a multi-page A4 PDF report with one row per invoice and running totals of the three
 * amount columns, written to a temporary file. A cursor, yPos, starts near the page top. drawHead
 * writes column titles above it, each drawInvoice writes a row, and newRow moves the cursor down
 * 18 points, opening a new page with a fresh head once it drops below 40. Calls must run in the
 * order drawHead, drawInvoice per invoice, drawSum, save. Both createRapport methods follow this
 * order, taking invoices from a list or from serialized .inv files in a directory tree.
 */
package com.rallero.df.pdf;

import com.rallero.df.Invoice;
import com.rallero.df.util.Utils;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class RapportMaker {

    public static final PDFont fontPlain = PDType1Font.HELVETICA;
    public static final PDFont fontBold = PDType1Font.HELVETICA_BOLD;
    public static final PDFont fontItalic = PDType1Font.HELVETICA_OBLIQUE;
    public static final PDFont fontMono = PDType1Font.COURIER;

    private int rowHeight = 18;

    protected PDRectangle rect;
    protected PDDocument document;
    protected PDPageContentStream cos;
    protected PDFont textFont = fontPlain;
    protected int textFontSize = 10;

    public static float xmargin = 60;

    /**
     * xPos is the left reference for every column; yPos is the baseline of the next row, measured
     * from the page bottom, and is reset to origYPos on each new page.
     */
    public int xPos = 50;
    public int yPos = 770;
    private final int origYPos =770;

    protected Color textColor = Color.BLACK;

    /**
     * Running sums of the drawn invoices' amounts, shared across pages, reset by the first page's
     * head and printed by drawSum.
     */
    double exMoms;
    double moms;
    double total;

    /**
     * Opens the first page and its content stream; cos stays open until save or newPage closes it.
     */
    public RapportMaker() throws IOException {

        document = new PDDocument();
        PDPage page1 = new PDPage(PDRectangle.A4);
        rect = page1.getMediaBox();

        document.addPage(page1);

        cos = new PDPageContentStream(document, page1);

    }

    /**
     * The old stream is closed before cos is replaced, since nothing could reach it afterwards,
     * and the head drawn on the new page moves yPos from 770 to 780.
     */
    private void newPage() throws IOException {

        PDPage page = new PDPage(PDRectangle.A4);
        rect = page.getMediaBox();
        document.addPage(page);

        cos.close();

        yPos = origYPos;
        cos = new PDPageContentStream(document, page);

        drawHead();

    }

    /**
     * Writes text at x, y using textFont, textFontSize and textColor; any failure, such as a
     * character the font cannot encode, is printed, and only that text is lost.
     */
    public void drawString(String text, float x, float y) {

        try {

            cos.beginText();
            try {
                cos.setFont(textFont, textFontSize);
                cos.setNonStrokingColor(textColor);
                cos.newLineAtOffset(x,y);

                cos.showText(text);
            } finally {
                // Also when the text can't be shown, so the next text can begin.
                cos.endText();
            }



        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public void drawHead() {

        // The titles go 30 points above the cursor, so on a fresh page at 770 they sit at 800, and
        // the cursor then rises to 780 for the first row.
        int y = yPos + 30;

        drawString("Fakt.Nr", xPos - 5, y);
        drawString("Datum", xPos + 45, y);
        drawString("Text", xPos + 200, y);

        drawString("Mottagare", xPos + 90, y);

        drawString("Ex. moms", xPos + 355, y);
        drawString("Moms", xPos + 340 + 80, y);
        drawString("Netto", xPos + 350 + 120, y);

        yPos += 10;

        // The sums start with the first page's head; the heads of later pages carry them on.
        if (document.getNumberOfPages() == 1) {
            exMoms =0;
            moms=0;
            total=0;
        }

    }

    public void drawInvoice(Invoice i) {

        try{

            // The first two characters of getTomDatum are dropped for the date column.
            drawString(i.getFnr(), xPos - 5, yPos);
            drawString(i.getTomDatum().substring(2), xPos + 40, yPos);
            drawString(getMottagare(i), xPos+90, yPos);
            drawString(render(i.getText()), xPos + 200, yPos);

            // Each amount is right-aligned by starting it its own width left of a fixed edge: 450,
            // 500 and 550 points from the left for ex. moms, moms and netto with xPos 50; e.g. an
            // amount 20 points wide starts at 430.
            float w = stringWidth(""+i.getExMomsAmount());
            int x = xPos + 330 + 70 - (int)w;
            drawString("" +i.getExMomsAmount(), x, yPos);
            exMoms += i.getExMomsAmount();

            w = stringWidth(""+i.getMomsAmount());
            x = xPos + 340 + 110 - (int)w;
            drawString("" +i.getMomsAmount(), x, yPos);
            moms += i.getMomsAmount();

            w = stringWidth(""+i.getTotalAmount());
            x = xPos + 350 + 150 - (int)w;
            drawString("" +i.getTotalAmount(), x, yPos);
            total += i.getTotalAmount();

        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Also after a failed invoice, so the next one gets a row of its own.
            newRow();
        }

    }

    /**
     * Texts longer than 33 characters become their first 30 characters plus "...", e.g. 40
     * characters become 33; null is returned unchanged.
     */
    private String render(String s) {
        if(s!=null && s.length()>33) {
            return s.substring(0,30) + "...";
        }
        return s;
    }

    /**
     * Prefers the contact's name; otherwise it returns the receiver name when a receiver address
     * exists, and "Not Found" when neither does.
     */
    public String getMottagare(Invoice i) {
        if(i.getContact()!=null) {
            return i.getContact().getNamn();
        }

        if (i.getReceiverAdress()!=null) {
            return i.getReceiverName();
    }

        return "Not Found";
    }

    public void drawSum() {

        try {
            // String.format without a Locale uses the default one, so the decimal separator may be
            // a comma; the right edges match drawInvoice, so the totals line up under their
            // columns on the row after the last invoice.
            String val = String.format("%.2f", exMoms);
            float w = stringWidth(val);
            int x = xPos + 330 + 70 - (int) w;
            drawString(val, x, yPos);

            val = String.format("%.2f", moms);
            w = stringWidth(val);
            x = xPos + 340 + 110 - (int) w;
            drawString(val, x, yPos);

            val = String.format("%.2f", total);
            w = stringWidth(val);
            x = xPos + 350 + 150 - (int) w;
            drawString(val, x, yPos);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each page holds 42 rows: rows start at 780 and go down 18 each, so the 42nd row sits at 42,
     * and the next step, to 24, opens a new page.
     */
    public void newRow() {
        yPos -= rowHeight;

        if(yPos <40) {
            try {
                newPage();
            }catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The content stream must be closed before saving, and the document is closed afterwards, so
     * this object cannot be reused.
     */
    public void save(String file)  throws Exception{

        cos.close();
        document.save(file);
        document.close();

    }

    public void show(File file) {

        Utils.exec(file);

    }

    /**
     * Glyph widths are in thousandths of the font size, so a text 2000 units wide at size 10 is 20
     * points wide.
     */
    public float stringWidth(String text) throws IOException{

        return textFont.getStringWidth(text)/1000 * textFontSize;

    }

    public float stringWidth(String text, PDFont font, int fontSize) throws IOException{

        return font.getStringWidth(text)/1000 * fontSize;

    }

    /**
     * Height of the font's bounding box scaled to textFontSize, in points.
     */
    public float stringHeight(){

        return textFont.getFontDescriptor().getFontBoundingBox().getHeight()/1000 * textFontSize;

    }

    /**
     * Reports every .inv file under path. Returns the temp file, which is removed when the JVM
     * exits, or returns null after any failure, in which case the stream and document are closed
     * quietly.
     */
    public File createRapport(File path) {

        try {

            File file = File.createTempFile("dfactrapport", ".pdf");
            file.deleteOnExit();

            drawHead();

            rapport(path);

            drawSum();

            save(file.getAbsolutePath());

            return file;

        }catch (Exception ex) {
            ex.printStackTrace();
            IOUtils.closeQuietly(cos);
            IOUtils.closeQuietly(document);
        }

        return null;

    }

    /**
     * Works like the directory form, but the rows follow the list's order.
     */
    public File createRapport(List<Invoice> list) {

        try {

            File file = File.createTempFile("dfactrapport", ".pdf");
            file.deleteOnExit();

            drawHead();


            for(Invoice i : list) {
                drawInvoice( i);
            }

            drawSum();

            save(file.getAbsolutePath());

            return file;

        }catch (Exception ex) {
            ex.printStackTrace();
            IOUtils.closeQuietly(cos);
            IOUtils.closeQuietly(document);
        }

        return null;

    }

    /**
     * Walks path recursively; listFiles returns null when path is not a readable directory. Files
     * ending in ".inv", in any letter case, are read with Java serialization and must hold an
     * Invoice; a file that fails is printed and skipped. Rows follow the order listFiles gives,
     * which is not guaranteed to be sorted.
     */
    private void rapport(File path) {

        File[] files = path.listFiles();
        if (files == null) {
            return;
        }

        for(File f : files) {

            if(f.isDirectory()) {
                rapport(new File(f.getAbsolutePath()));
            }
            else {

                if(f.getName().toLowerCase().endsWith(".inv")) {

                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                        Invoice inv = (Invoice) in.readObject();

                        drawInvoice(inv);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

        }

    }

    /**
     * Writes a small sample report to testdoc.pdf in the user's home directory and passes that
     * file to Utils.exec.
     */
    public static void main(String[] argv) throws Exception {

        RapportMaker rm = new RapportMaker();

        rm.drawHead();

        rm.drawInvoice(null);
        rm.newRow();
        rm.drawInvoice(null);

        String file = System.getProperty("user.home")+File.separator+"testdoc.pdf";
        rm.save(file);

        Utils.exec(file);

    }
}
