/*
 * Wraps PDFBox to draw on a single A4 page, giving the drawing methods of an abstract createPage
 * one shared content stream. The lifecycle is fixed: the constructor creates the document, page
 * and open stream, a subclass draws in createPage, and save closes the stream, writes the file and
 * closes the document. PDF coordinates start at the bottom left, and translateY turns a distance
 * from the top into that system. The current font, size and colour are shared by drawString and
 * the width and height measurements, so they decide both where text lands and how it looks.
 * drawGrid draws an invoice-style table, a frame under its last row and the totals lines below it.
 */
package com.rallero.df.pdf;

import com.rallero.df.Column;
import com.rallero.df.DFact;
import com.rallero.df.InvoicePanel;
import com.rallero.df.VFProps;
import com.rallero.df.contacts.Contact;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * A 'simple' wrapper class around the PDFBox. 
 */
public abstract class PDFDocument {
	/**
	 * Standard Type 1 fonts; their glyph widths and bounding box are in thousandths of an em,
	 * which the measuring methods scale by the font size.
	 */
	public static final PDFont fontPlain = PDType1Font.HELVETICA;
	public static final PDFont fontBold = PDType1Font.HELVETICA_BOLD; 
	public static final PDFont fontItalic = PDType1Font.HELVETICA_OBLIQUE;
	public static final PDFont fontMono = PDType1Font.COURIER; 
	
	/**
	 * The page's media box, used by translateY and for centring on the page width.
	 */
	protected PDRectangle rect;
	protected PDDocument document;
	/**
	 * The single content stream for the only page; all drawing goes into it, and save closes it.
	 */
	protected PDPageContentStream cos;
	/**
	 * Static, so it is shared by every instance, and setXmargin changes it for all of them.
	 */
	public static float xmargin=60f;
	
	protected Color textColor = Color.BLACK;
	protected PDFont textFont = fontPlain;
	protected int textFontSize = 12;

	/**
	 * Printed after "Förfallodatum:" in drawGrid's summary, so it must be set before drawGrid is
	 * called.
	 */
	public String ffdatum = "";

	
	/**
	 * The stream is opened at once, so every instance needs save to be called for the stream and
	 * the document to be closed.
	 */
	public PDFDocument() throws Exception {
		document = new PDDocument();
		PDPage page1 = new PDPage( PDRectangle.A4 );
		rect = page1.getMediaBox();
		document.addPage( page1 );
		cos = new PDPageContentStream( document, page1 );
	}
	
	public abstract void createPage() throws Exception;
	
	/**
	 * The content stream must be closed before the document is saved. The finally block closes the
	 * document even when saving fails, so the object cannot be used after this call.
	 */
	public void save(String file) throws Exception {
		cos.close();
		try {
			document.save( file );
		} finally {
			document.close();
		}
	}

	/**
	 * For example, on A4 (about 841.89 points high) an offset of 50 gives about 791.89.
	 */
	public float translateY(float offsetY) {
		return rect.getHeight()-offsetY;
	}

	/**
	 * Invert the Y position.
	 * When measuring the 'height' PDFBox starts at the bottom
	 * of the page, translate this so that it starts at the top.
	 */
	public int translateY(int offsetY) {
		// The height is cut to an int before subtracting: 841.89 becomes 841, so an offset of 50
		// gives 791.
		return (int)rect.getHeight()-offsetY;
	}

	public int translateY(PDRectangle r, int offsetY) {
		return (int)r.getHeight()-offsetY;
	}

	/**
	 * Each call opens its own text block using the current font, size and colour. The text is
	 * trimmed, and null is drawn as an empty string.
	 */
	public void drawString(String text, float x, float y) throws Exception {
		cos.beginText();		
		cos.setFont(textFont, textFontSize);
		cos.setNonStrokingColor(textColor);
		cos.newLineAtOffset(x, y);
		text = text!=null ? text.trim() : "";
		cos.showText( text!=null ? text : "" );
		cos.endText();		
	}
	
	/**
	 * Drawn in red at 32 points at a fixed spot measured from the bottom left, whatever the
	 * current text font is.
	 */
	public void drawMakuleradString() throws Exception {
		cos.beginText();		
		cos.setFont(fontPlain, 32);
		cos.setNonStrokingColor(Color.RED);
		cos.newLineAtOffset(200, 370);
		cos.showText("MAKULERAD");
		cos.endText();
	}

	/**
	 * Adds a third of the text height as spacing; for example, a text height of 12 gives a row
	 * step of 16.
	 */
	public float getRowBreak() {
		return stringHeight()+stringHeight()/3f;
	}

	/**
	 * y is the baseline of the first line, and each later line is the row step minus 2 lower. With
	 * a step of 16, the third line sits at y-28.
	 */
	public void drawStrings(String [] strings, float x, float y) throws Exception {
		float h = getRowBreak()-2 ;
		for(int i=0;i<strings.length;i++) {
			drawString(strings[i], x,(y-h*i));
		}
	}

	/**
	 * The text is trimmed before it is measured. The width is in font units per 1000, times the
	 * size; for example, 500 units at 12 points gives 6.
	 */
	public float stringWidth(String text) throws IOException {
		return (textFont.getStringWidth( text.trim() )/1000)*textFontSize;
	}
	
	/**
	 * Unlike the one-argument form, this does not trim, and it uses the given font and size
	 * instead of the current ones.
	 */
	public float stringWidth(String text, PDFont font, int fontSize ) throws IOException {
		return (font.getStringWidth( text )/1000)*fontSize;
	}
	
	/**
	 * Uses the font's whole bounding box, so the height covers both ascenders and descenders.
	 */
	public float stringHeight() {
		return (textFont.getFontDescriptor().getFontBoundingBox().getHeight()/1000)*textFontSize;
	}

	/**
	 * The box is as wide as the widest line plus 10 points.
	 */
	public void drawTextRect(String[] lines, float x, float y) throws Exception{
		float max = 0f;

		for(String s : lines)
			if(stringWidth(s)>max)
				max=stringWidth(s);		

		drawTextRect(lines, x, y, max+10f);
	}

	/**
	 * The frame's top sits 10 points above the first baseline, and its height is one row step per
	 * line plus 5. The text is inset 4 points right and 2 points down.
	 */
	public void drawTextRect(String[] lines, float x, float y, float width) throws Exception {
		drawRect(x, y + 10f, width, getRowBreak() * lines.length + 5);
		drawStrings(lines, x + 4f, y - 2);
	}
	
	/**
	 * Only the values are drawn, in the order in which the map's key set iterates.
	 */
	public void drawTextRect(Map<String,String> map, float x, float y, float width) throws Exception {

		String [] lines = new String[map.size()];
		Set<String> keys = map.keySet();

		int n=0;
		for( String s : keys ) {
			lines[n++] = map.get(s);
		}


		drawRect(x,  y + 10f, width, getRowBreak() * lines.length + 5);
		drawStrings(lines, x + 4f, y - 2);
	}


	/**
	 * Draws name, address and postal address in a frame, or nothing at all when the contact is
	 * null.
	 */
	public void drawTextRect2(Contact contact, float x, float y, float width) throws Exception {

		if(contact!=null) {
			String [] lines = new String[] { 
					contact.getNamn(), 
					contact.getAdress(), 
					contact.getPostaddress() 
			};

			drawRect(x,  y + 10f, width, getRowBreak() * lines.length + 5);
			drawStrings(lines, x + 4f, y - 2);
		}
	}


	
	/**
	 * Centres on the page width with the current font and size, and returns the text width, not
	 * the x position.
	 */
	public float drawCenteredString(String text, int y) throws Exception {
		float x = stringWidth(text, textFont, textFontSize);
		drawString(text, rect.getWidth() / 2 - x / 2, y);
		return x;
	}
	
	public float drawCenteredImage(String fileName, int y) {
		return drawCenteredImage(fileName, 1f, y);
	}	
	
	/**
	 * Returns the centred x, although the image is drawn 20 points left of it, with y as its
	 * bottom edge. On any failure it prints the error, draws nothing and returns 0.
	 */
	public float drawCenteredImage(String fileName, float scale, int y) {
		try {
			PDImageXObject ximage = PDImageXObject.createFromFile(new File(fileName), document);			
			float x = rect.getWidth() / 2 - ximage.getWidth()*scale / 2;
	        cos.drawImage( ximage, x-20f, y, ximage.getWidth()*scale, ximage.getHeight()*scale );
	        return x;			
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0f;
		}
	}
	
	/**
	 * Draws at the given width and height times the scale, not at the image's own size, and places
	 * it exactly at the returned centred x.
	 */
	public float drawCenteredImage(String fileName, float scale, int y, float width, float height) {
		try {
			PDImageXObject ximage = PDImageXObject.createFromFile(new File(fileName), document);			
			float x = rect.getWidth() / 2 - width*scale / 2;			
	        cos.drawImage( ximage, x, y, width*scale, height*scale );
	        return x;			
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0f;
		}
	}	
	
	/**
	 * Bit flags that can be combined with '|' into gridFlags.
	 */
	public static final int DRAW_HORIZONTAL_LINES = 1;
	public static final int DRAW_VERTICAL_LINES = 2;
	
	

	public int gridFlags = DRAW_HORIZONTAL_LINES | DRAW_VERTICAL_LINES;
	
	/**
	 * Draws a grid (table) to the document.
	 * 
	 * @param x The X value to begin drawing the grid
	 * @param y The Y value to begin drawing the grid
	 * @param data The data to draw, a vector containing a vector (rows) of strings. 
	 * @param cols Vector containing columns, including the right hand side X cooordinate.  
	 * @throws Exception
	 */
	public void drawGrid(float x, float y, Vector<Vector<String>> data, Vector<Column> cols) throws Exception {
	    drawGrid(x, y, data, cols, gridFlags);
    }

	
	/**
	 * Each Column x is that column's right edge, measured from x. Every row needs at least
	 * cols.size() cells. Column.ALIGN_RIGHT is right-aligned, ALIGN_LEFT is left-aligned, and
	 * anything else is centred. Centred cells and headers are offset by xmargin rather than x.
	 */
	public void drawGrid(float x, float y, Vector<Vector<String>> data, Vector<Column> cols, int gridFlags) throws Exception {
		
		    int rows = data.size();
			
			// The table spans the page width minus x on each side; for example, x=60 on A4 gives
			// about 475.28.
			float width = rect.getWidth()-x*2;
			// Each table row is one and a half text heights tall.
			float line = (stringHeight() + stringHeight() / 2);
			float cellMargin = 2f;
			

			float height=0f;
	
	        cos.setLineWidth(0.3f);
        
	        // Overwrites the caller's last Column, so its right edge always reaches the full table
	        // width.
	        cols.get(cols.size()-1).setX(width);
	        
	        for(int i=0;i<rows;i++) {
	        	// Headers are drawn only with the first row, just above its top line: column c's
	        	// name starts at the previous column's edge, and column 0's name is never drawn.
	        	if(i==0) {
	        		for(int c=1;c<cols.size();c++) {	        	
	        			drawString(cols.get(c).getName() ,cellMargin+xmargin+cols.get(c-1).getX(), y-i*line+2);
	        		}
	        	}
	        		
	        	if( (gridFlags&DRAW_HORIZONTAL_LINES)>0 ) {
	        		// A line runs across the top of each row. It starts at x but ends at xmargin
	        		// plus the width.
	        		cos.drawLine(x,y-i*line, xmargin+width,y-i*line);
	        	}
	        	// Right alignment puts the text's right end at the column edge minus the cell
	        	// margin.
	        	float w=x+cols.get(0).getX()-stringWidth(data.get(i).get(0))-cellMargin;
	        	
	        	if(cols.get(0).getHalign()==Column.ALIGN_RIGHT) {
	        		drawString( data.get(i).get(0),w,y-i*line-stringHeight() );	        		
	        	}
	        	else if(cols.get(0).getHalign()==Column.ALIGN_LEFT) {
	        		drawString( data.get(i).get(0),x+cellMargin,y-i*line-stringHeight() );
	        	}
	        	else {
	        		// For example, a column 0 edge of 100 and a text width of 20 give 30, so the
	        		// text is drawn at 90 when xmargin is 60.
	        		w=((cols.get(0).getX()/2)-stringWidth(data.get(i).get(0))/2);
	        		drawString( data.get(i).get(0),w+xmargin,y-i*line-stringHeight() );
	        	}
	        			
	        	for(int j=1;j<cols.size();j++) {
		        	if(cols.get(j).getHalign()==Column.ALIGN_RIGHT) {	        		
		        		w=x+cols.get(j).getX()-stringWidth(data.get(i).get(j))-cellMargin;
		        		drawString( data.get(i).get(j),w,y-i*line-stringHeight() );	        		
		        	}
		        	else if(cols.get(j).getHalign()==Column.ALIGN_LEFT) {
		        		drawString( data.get(i).get(j),x+cellMargin+cols.get(j-1).getX(),y-i*line-stringHeight() );
		        	}
		        	else {
		        		// Half the column width minus half the text width; for example, edges 200
		        		// and 250 with a text width of 10 give 20, so the text is drawn at 280
		        		// when xmargin is 60.
		        		w=((cols.get(j).getX()-cols.get(j-1).getX())/2)-stringWidth(data.get(i).get(j))/2;
		        		drawString( data.get(i).get(j),w+xmargin+cols.get(j-1).getX(),y-i*line-stringHeight() );
		        	}
	        	}
  
	        	
	        	// After the loop this is the top line of the last row, so the vertical lines stop
	        	// there and do not run through the last row.
	        	height = y-i*line;
	        	
	        }
	        
	        // Draws the left border at x and then a line at each column's right edge.
	        if( (gridFlags&DRAW_VERTICAL_LINES)>0 ) {
		       	cos.drawLine(x,y, x,height);
	   	        for(int i=0;i<cols.size();i++) {
	   	    	   cos.drawLine(x+cols.get(i).getX(),y, x+cols.get(i).getX(),height);
	   	        }
	        }

	        // Uses column indices 2 to 5, so at least six columns are required. These lines frame
	        // the cells of columns 3 to 5 in the last row, stringHeight+4 deep, positioned from
	        // xmargin.
	        cos.drawLine(xmargin+cols.get(2).getX(), height, xmargin+cols.get(2).getX(), height-stringHeight()-4);
	        cos.drawLine(xmargin+cols.get(3).getX(), height, xmargin+cols.get(3).getX(), height-stringHeight()-4);

	        cos.drawLine(xmargin+cols.get(4).getX(), height, xmargin+cols.get(4).getX(), height-stringHeight()-4);
	        cos.drawLine(xmargin+cols.get(5).getX(), height, xmargin+cols.get(5).getX(), height-stringHeight()-4);
	    
            cos.drawLine(xmargin+cols.get(2).getX(), height-stringHeight()-4, xmargin+cols.get(5).getX(), height-stringHeight()-4);
	        
	        // The summary lines are bold, and the font is set back to plain afterwards even when
	        // the warning is shown.
	        setTextFont(fontBold);
	        // Empty data reaches this line with no rows drawn and throws here, because it asks for
	        // index -1.
	        Vector r=data.get(data.size()-1);
	         
	        try {
		        // The last cell of the last row is taken as the total, with ',' turned into '.'.
		        // For example, "40000" gives 40000.0, while text such as "40000 kr" ends up in the
		        // warning. Element 0 of the result is printed as the amount to pay and element 1
		        // as the rounding.
		        String[] res = InvoicePanel.roundPrice(Double.parseDouble(((String)r.get(r.size()-1 )).replace(',','.')) );
		        // The summary column starts 350 points right of xmargin and 60 points below the
		        // last row's top line, and each further line is one row step lower.
		        float margin=350;
		        
		        // The rounding line is left out when the result is "-0,00".
		        if(!res[1].equals("-0,00")) {
		        	drawString("Öresutjämning: "+res[1]+" "+VFProps.getProperty("currency"), xmargin+margin,height-60);
		        }
		        
		        drawString("Att betala: "+res[0]+" "+VFProps.getProperty("currency"), xmargin+margin,height-60-getRowBreak());
		        drawString("Förfallodatum: "+ffdatum, xmargin+margin,height-60-getRowBreak()*2);
	        }
	        catch(NumberFormatException ex) {
	        	JOptionPane.showMessageDialog(DFact.getFrame(), "Ingen totalsumma finns för denna faktura.","Varning",JOptionPane.WARNING_MESSAGE);
	        }
	        setTextFont(fontPlain);
		}
		
	/**
	 * y is the top edge, and the rectangle extends down by height.
	 */
	public void drawRect(float x, float y, float width, float height) throws Exception {
		cos.drawLine(x, y, x+width, y);
		cos.drawLine(x, y-height, x+width, y-height);
	
		cos.drawLine(x, y, x, y-height);
		cos.drawLine(x+width, y, x+width, y-height);
	}

	
	public int getTextFontSize() {
		return textFontSize;
	}

	/**
	 * Affects every later draw and measurement, including the row step and the grid's row height.
	 */
	public void setTextFontSize(int size) {
		this.textFontSize = size;
	}

	public PDFont getTextFont() {
		return textFont;
	}

	public void setTextFont(PDFont font) {
		this.textFont = font;
	}

	
	public float getXmargin() {
		return xmargin;
	}

	/**
	 * Sets the static margin, so every instance is affected.
	 */
	public void setXmargin(int xmargin) {
		PDFDocument.xmargin = xmargin;
	}


	/**
	 * Demonstration entry point: it draws a logo, an invoice grid and an address box on one page,
	 * then saves the file.
	 */
	public static void main(String [] arg) throws Exception {
		
		PDFDocument doc = new PDFDocument() {
			@Override
			public void createPage() throws Exception {
				
				// Draws the image at 123 by 36 times 0.5, that is 61.5 by 18, with its bottom edge
				// 50 points below the top of the page.
				drawCenteredImage("C:\\Utveckling\\svnProd\\e-arkiv\\e-arkivWEB\\src\\main\\webapp\\images\\logga.png",0.5f, translateY(50), 123,36 );
	
		        textFontSize=7;
		        
		        // Six columns, the number drawGrid's fixed indices need; drawGrid overwrites the x
		        // of the last one.
		        Vector<Column> cols = new Vector<Column>();
		        cols.add( new Column("Text", 100f) );
		        cols.add( new Column(150f) );
		        cols.add( new Column(200f) );
		        cols.add( new Column(250f, Column.ALIGN_CENTER) );
		       
		        cols.add( new Column(300f, Column.ALIGN_RIGHT) );
		        cols.add( new Column("Netto", Column.ALIGN_RIGHT) );
		        
		        drawGrid(getXmargin(),translateY( 150),getData(), cols );
		       
		        drawTextRect( new String[] {  "Sven Testsson", "Exempelgatan 1", "123 45 Exempelstad" } , xmargin+2,translateY(80));
	
			}
			
		};
		// createPage has to run before save, because save closes the stream that drawing uses.
		doc.createPage();
		doc.save("C:\\Users\\user\\Desktop\\test.pdf");
		
	}
	
	/**
	 * Eight identical item rows followed by a totals row, whose last cell "40000" drawGrid parses
	 * as the amount to pay.
	 */
	Vector getData() {
		
		Vector data = new Vector();
		Vector c;
		
		for(int i=0;i<8;i++) {
			c = new Vector();
			c.add("Sven Testsson");
			c.add("1 st Bagge");
			c.add("Datum");
			c.add("4000 kr");
			c.add("1000 kr");
			c.add("5000 kr");
			data.add(c);
		}
		
		c = new Vector();
		c.add("");
		c.add("");
		c.add("");
		c.add("32000");
		c.add("8000");
		c.add("40000");
		data.add(c);
		
		return data;
	}
	
}
