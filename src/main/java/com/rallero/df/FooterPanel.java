/*
 * Draws the sender details read from VFProps as fixed-position text columns at the bottom of a
 * page. The constructor reads the properties, and the static update re-reads them into the
 * last-built panel and repaints it, so edits to the properties show without rebuilding.
 */
package com.rallero.df;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class FooterPanel extends JPanel {

    String namn, adress, postAdress, bg;
    Font f = new Font("Verdana", Font.PLAIN, 10);
    String[] telefon;
    String[] email;

    public static FooterPanel instance;

    public FooterPanel() {
	super(null);
	instance = this;

	namn = VFProps.getProperty("Namn");
	adress = VFProps.getProperty("Adress");
	postAdress = VFProps.getProperty("PostAdress");
	bg = VFProps.getProperty("BankGiro");
	// Telefon and Email are comma-separated lists, and each entry is drawn trimmed on its own
	// line.
	telefon = VFProps.getProperty("Telefon").split(",");
	email = VFProps.getProperty("Email").split(",");
    }

    /**
     * Does nothing until a panel has been constructed.
     */
    public static void update() {
	if (instance != null) {
	    instance.namn = VFProps.getProperty("Namn");
	    instance.adress = VFProps.getProperty("Adress");
	    instance.postAdress = VFProps.getProperty("PostAdress");
	    instance.bg = VFProps.getProperty("BankGiro");
	    instance.telefon = VFProps.getProperty("Telefon").split(",");
	    instance.email = VFProps.getProperty("Email").split(",");
	    instance.repaint();
	}
    }

    @Override
    public void paintComponent(Graphics g) {
	super.paintComponent(g);

	int x = 20;
	int y = 20;

	g.setFont(f);
	FontMetrics fm = g.getFontMetrics();
	int fh = fm.getHeight();
	g.drawString(namn, x, y);
	g.drawString(adress, x, y + fh);
	g.drawString(postAdress, x, y + (fh * 2));

	g.drawString("Telefon", x + 180, y);

	int n = 1;
	for (String s : telefon) {
	    // n starts at 1 so the first entry sits one line below the "Telefon" heading.
	    g.drawString(s.trim(), x + 180, y + (fh * n++));
	}
	g.drawString("E-mail", x + 320, y);
	n = 1;
	for (String s : email) {
	    g.drawString(s.trim(), x + 320, y + (fh * n++));
	}

	// x is reset here, so the Bankgiro column lands at 360 plus 160, which is 520.
	x = 360;

	g.drawString("Bankgiro", x + 160, y);
	g.drawString(bg, x + 160, y + fh);
	g.drawString("Innehar F-Skatt", x + 300, y);

    }

    @Override
    public synchronized Dimension getPreferredSize() {
	return new Dimension(200, 60);
    }

}
