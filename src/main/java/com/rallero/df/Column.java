/*
 * Layout settings for one column of text on a PDF page: a horizontal position, an alignment code,
 * a name and an optional font. Fields a constructor doesn't set keep their defaults: left
 * alignment, x at PDFDocument.xmargin, an empty name and a null font.
 */
package com.rallero.df;

import com.rallero.df.pdf.PDFDocument;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class Column {

    /**
     * Alignment codes. Center is 0, so a halign of zero means centred, while the default is left.
     */
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_LEFT = 2;
    public static final int ALIGN_CENTER = 0;

    private int halign = ALIGN_LEFT;
    private float x = PDFDocument.xmargin;
    private String name = "";
    private PDFont font;

    public Column(float x, int halign) {
        this.x = x;
        this.halign = halign;
    }

    public Column(String name, float x, int halign) {
        this.x = x;
        this.halign = halign;
        this.name = name;
    }

    public Column(float x) {
        this.x = x;
    }

    public Column(String name) {
        this.name = name;
    }

    public Column(String name, float x) {
        this.x = x;
        this.name = name;
    }

    public Column(String name, int halign) {
        this.halign = halign;
        this.name = name;
    }

    public int getHalign() {
        return halign;
    }

    public void setHalign(int halign) {
        this.halign = halign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public PDFont getFont() {
        return font;
    }

    public void setFont(PDFont font) {
        this.font = font;
    }

}
