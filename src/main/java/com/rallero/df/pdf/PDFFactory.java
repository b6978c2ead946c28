/*
 * Renders one invoice as a single A4 PDF page with PDFBox and saves it in DFact.currentDir, named
 * after the invoice's Fnr plus ".pdf"; printPage can then send such a file to a printer. create
 * draws the optional logo, the title, the receiver address box and the payment lines. It then
 * turns the invoice's data rows into a string grid through getContent and hands that grid to
 * drawTable, which also draws the sender footer from VFProps. Most positions are kept as distances
 * from the page top and drawn at rect.getHeight() minus that value, because PDF coordinates grow
 * upwards from the bottom.
 */
package com.rallero.df.pdf;

import com.rallero.df.DFact;
import com.rallero.df.Invoice;
import com.rallero.df.VFProps;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.printing.PDFPageable;

public class PDFFactory {

    /**
     * Standard 14 Type 1 fonts, so nothing has to be embedded; the plain and bold ones are used
     * for the body text, the title and the table's last row.
     */
    PDFont fontPlain = PDType1Font.HELVETICA;
    PDFont fontBold = PDType1Font.HELVETICA_BOLD;
    PDFont fontItalic = PDType1Font.HELVETICA_OBLIQUE;
    PDFont fontMono = PDType1Font.COURIER;

    /**
     * Layout in PDF points: the left margin, the body font size, and the 14-point step used for
     * create's payment lines and for how far the amount columns' lines rise above the table.
     */
    int xmargin=60;
    int fsize = 10;
    int row = 14;

    /**
     * Adds rect as a path and either fills it or strokes its outline in color; rect.y is used as
     * given in PDF space, so callers pass the distance from the page bottom.
     */
    void drawRect(PDPageContentStream content, Color color, Rectangle rect, boolean fill)  throws IOException{

        content.addRect(rect.x,rect.y,rect.width,rect.height);
        if(fill) {
            content.setNonStrokingColor(color);
            content.fill();
        }
        else {
            content.setStrokingColor(color);
            content.stroke();
        }

    }

    /**
     * Copies the map's values into an array sized to the map, in the order the key set iterates;
     * the keys themselves are dropped.
     */
    private String[] mapToArray(Map<String,String> map){
        String [] lines = new String[map.size()];

        int n=0;
        Set<String> keys= map.keySet();
        for(String s : keys) {
            lines[n++] = map.get(s);
        }

        return lines;

    }

    /**
     * Returns the full path of the saved file; the A4 media box fixes the rect.getHeight() that
     * every top-based position below is subtracted from.
     */
    public String create(Invoice i) throws Exception {

        // e.g. Fnr "1042" gives the current directory's absolute path, a separator and "1042.pdf".
        String outputFileName = DFact.currentDir.getAbsolutePath() + File.separatorChar+i.getFnr() + ".pdf" ;

        PDDocument document = new PDDocument();
        PDPage page1 = new PDPage(PDRectangle.A4);
        PDRectangle rect = page1.getMediaBox();
        document.addPage(page1);
        PDPageContentStream cos= new PDPageContentStream(document, page1);

        int line =0;
        try {
            // The logo is scaled to 80 % and centred: its left edge is half the page width minus
            // half the scaled width, and its top edge is 40 points below the page top. Only
            // FileNotFoundException is caught, so in that case the invoice is made without a logo,
            // while other I/O errors end create.
            PDImageXObject ximage = PDImageXObject.createFromFile(new File(VFProps.getProperty("logo")), document);
            float scale =0.8f;
            cos.drawXObject(ximage, rect.getWidth()/2-ximage.getWidth()*scale/2, rect.getHeight()-ximage.getHeight()*scale-40, ximage.getWidth()*scale, ximage.getHeight()*scale);

        }catch (FileNotFoundException fnfex){
            System.out.println("No image for you");
        }

        cos.beginText();
        cos.setFont(fontBold,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-50*(++line));
        cos.drawString(VFProps.getProperty("title")+ ": " + i.getFnr());

        cos.endText();
        // line reaches 5 here, so y becomes 250 and the address box and text are placed relative
        // to 250 points below the top.
        line++;line++;
        line++;line++;

        int y = 50*line;

        String[] adress = mapToArray(i.getReceiverAdress());

        int n=0;

        // With n still 0 the box's bottom edge is 246 points below the top and, being 60 high, it
        // reaches up to 186 points below the top; it is 160 wide and starts 220 points from the
        // right edge.
        drawRect(cos, Color.GRAY, new Rectangle((int)(rect.getWidth()-220), (int)rect.getHeight()-(y-4+(n*row)), 160, 60), false);

        for(String s : adress) {

            cos.beginText();
            cos.setFont(fontPlain, fsize);
            // Address lines start 200 points below the top and go down 14 each (200, 214, 228,
            // 242), so four lines fit inside the box above its bottom at 246.
            cos.moveTextPositionByAmount(rect.getWidth()-210, rect.getHeight() - (y-50 + (n * row)));
            ++n;
            cos.drawString(s);
            cos.endText();
        }

        line++;
        // line is now 6, so y is 290, and after subtracting three rows it is 248: the contact line
        // lies 248 points below the top.
        y = 50*line -10;

        y -= row*3;

        cos.beginText();
        cos.setFont(fontPlain,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-y);
        cos.drawString("Er kontakt: " + i.getKontakt());
        cos.endText();

        y -= row;
        cos.beginText();
        cos.setFont(fontPlain,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-y);
        cos.drawString("Bankgiro: " + i.getBg());
        cos.endText();

        y -= row;
        cos.beginText();
        cos.setFont(fontPlain,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-y);
        cos.drawString("Swish: " + i.getSwish());
        cos.endText();

        y -= row;
        cos.beginText();
        cos.setFont(fontPlain,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-y);
        cos.drawString("Förfallodatum: " + i.getTomDatum());
        cos.endText();

        y -= row;
        cos.beginText();
        cos.setFont(fontPlain,fsize);
        cos.moveTextPositionByAmount(xmargin, rect.getHeight()-y);
        cos.drawString("Fakturadatum: " + i.getDatum());
        cos.endText();

        y -= row;

        // y arrives here as 178; drawTable adds 100, so the table's first rule lies 278 points
        // below the top.
        try {
            drawTable(page1, cos, y, 60, getContent(i.getData()), rect);
        } finally {
            // getContent put the header row into the invoice's data; it goes also on a failure
            i.getData().removeElementAt(0);
        }

        cos.close();

        document.save(outputFileName);
        document.close();

        return outputFileName;

    }

    /**
     * Turns a Vector of row Vectors into a String grid after inserting a header row of four column
     * titles at index 0. This changes the caller's Vector. The grid's width comes from that
     * header, so no data row may have more than four cells, and every cell must be a String.
     */
    public String[][] getContent(Vector data) {

        Vector head = new Vector();
        head.add("Text");
        head.add("Ex. moms");
        head.add("Moms");
        head.add("Netto");

        data.insertElementAt(head,0);

        String[][] c = new String[data.size()][((Vector) data.get(0)).size()];

        for(int i=0;i<data.size();i++) {

            Vector col = (Vector) data.get(i);

            for(int j=0;j<col.size();j++) {
                // In data rows, each non-blank cell after the first column keeps its spaces and
                // gets a space and the currency property appended, e.g. "100" becomes "100 "
                // followed by the currency; header cells, first-column cells and blank cells are
                // only trimmed.
                if(j>0 && ((String) col.get(j)).trim().length()>0 && i>0) {
                    String n = ((String) col.get(j));
                    c[i][j] = n + " " + VFProps.getProperty("currency");
                }
                else {
                    c[i][j] = ((String) col.get(j)).trim();
                }
            }
        }


        return c;

    }

    /**
     * Draws content top-down from y + 100 as one 18-point row per entry, each with a rule above
     * it; margin is not read. It then adds the vertical column lines and the sender footer below
     * the table.
     */
    public void drawTable(PDPage page, PDPageContentStream cos, float y, float margin, String[][] content, PDRectangle rect) throws IOException {
        final int rows = content.length;

        //generate the table
        float x = xmargin;
        y += 100;

        // origY is 4 points above the top rule and marks where the leftmost column line begins.
        final float origY=y-4;

        for(int i=0;i<rows;i++){
            x=xmargin + 4;

            cos.drawLine(xmargin,rect.getHeight()- y,rect.getWidth()-xmargin ,rect.getHeight()- y);

            String[] row = content[i];

            if(row.length>0) {

                for (int j = 0; j < row.length; j++) {
                    cos.beginText();
                    // Only the last row of content is set in bold.
                    cos.setFont((i==content.length-1)?fontBold:fontPlain,fsize);
                    cos.moveTextPositionByAmount(x, rect.getHeight() - y - 14);
                    cos.drawString(row[j]);
                    // Cell text starts 4 points right of the margin, then at 334, 404 and 474
                    // points from the left, just right of the column lines drawn at 60, 320, 390
                    // and 460.
                    if(j==0)
                        x += 270;
                    else
                        x += 70;
                    cos.endText();

                }
            }

            // y moves down the page; after n rows it is 278 + 18n when y came from create.
            y+=18;
        }

        // this is how tall we are
        y-=20;
        // now we draw the column lines

        x = xmargin;
        // origY and y are measured from the top, as the rows above; the page's y is from the bottom
        float h = rect.getHeight();
        cos.drawLine(x,h-origY,x,h-y);
        // Here row is still the 14-point field, because the loop's String[] row is out of scope
        // and the float row is declared later; the amount columns' lines therefore start 14 points
        // above origY, and the last of these lines closes them at the top.
        cos.drawLine(x+260,h-(origY-row),x+260,h-y);
        cos.drawLine(x+330,h-(origY-row),x+330,h-y);
        cos.drawLine(x+400,h-(origY-row),x+400,h-y);
        cos.drawLine(rect.getWidth()-x,h-(origY-row),rect.getWidth()-x,h-y);
        cos.drawLine(x+260,h-(origY-row),rect.getWidth()-x,h-(origY-row));

        String namn = VFProps.getProperty("Namn");
        String adress = VFProps.getProperty("Adress");
        String postAdress = VFProps.getProperty("PostAdress");
        String momsnr = VFProps.getProperty("Momsnr");
        // Telefon and Email may each hold several comma-separated values, and each value gets its
        // own footer line; spaces next to the commas are kept.
        String telefon[] = VFProps.getProperty("Telefon").split(",");
        String email[] = VFProps.getProperty("Email").split(",");

        // The footer starts 200 points below the bottom of the column lines and uses its own
        // 12-point step in a smaller font; its rule lies 30 points below the footer's first line.
        float fy= y+200;
        float row=12;

        cos.drawLine(xmargin,rect.getHeight()- (fy+30),rect.getWidth()-xmargin ,rect.getHeight() - (fy+30));

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        // Footer columns are 100 points apart from the left margin: name and address first, then
        // phones, e-mails, the VAT number and the F-tax note.
        cos.moveTextPositionByAmount(x, rect.getHeight() - fy);
        cos.drawString(namn);
        cos.endText();

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x, rect.getHeight() - fy - row);
        cos.drawString(adress);
        cos.endText();

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x, rect.getHeight() - fy - (row*2));
        cos.drawString(postAdress);
        cos.endText();

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x+100, rect.getHeight() - fy);
        cos.drawString("Telefon");
        cos.endText();

        int n=1;
        for(String s:telefon) {
            cos.beginText();
            cos.setFont(fontPlain,fsize-2);
            cos.moveTextPositionByAmount(x+100, rect.getHeight() - fy - (n*row));
            cos.drawString(s);
            cos.endText();
            n++;
        }

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x+100+100, rect.getHeight() - fy);
        cos.drawString("E-mail");
        cos.endText();

        n=1;
        for(String s:email) {
            cos.beginText();
            cos.setFont(fontPlain,fsize-2);
            cos.moveTextPositionByAmount(x+100+100, rect.getHeight() - fy - (n*row));
            cos.drawString(s);
            cos.endText();
            n++;
        }

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x+100+100+100, rect.getHeight() - fy);
        cos.drawString("Momsreg.nr");
        cos.endText();

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x+100+100+100, rect.getHeight() - fy-row);
        cos.drawString(momsnr);
        cos.endText();

        cos.beginText();
        cos.setFont(fontPlain,fsize-2);
        cos.moveTextPositionByAmount(x+100+100+100+100, rect.getHeight() - fy);
        cos.drawString("Innehar F-Skatt");
        cos.endText();



    }

    /**
     * Loads the saved PDF, opens the system print dialog and prints every page only if the user
     * confirms; try-with-resources closes the document either way.
     */
    public static void printPage(String filename) throws Exception {

        try (PDDocument document = PDDocument.load(new File(filename))) {

            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPageable(new PDFPageable(document));

            if(job.printDialog())
                job.print();
        }

    }
}
