/*
 * Shows a modal window, centred on the screen and titled with the program version, that names the
 * running Java runtime and the data folder. Its one panel, APanel, draws a logo in the middle and
 * centres each text line above or below it.
 */
package com.rallero.df;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AboutDialog extends JDialog {

	class APanel extends JPanel {

		Image logoImage;
		String cpy  = "Copyright (C) ExampleSoft 2019";
		String jvm  =  System.getProperty("java.runtime.name");
		String vmname =  System.getProperty("java.vm.name");
		String home =  "Data:" + System.getProperty("user.home") + 
		                File.separatorChar + "DFact";
		
		String mail = "info@vendor.example";
		
		Font font = new Font("Verdana", Font.PLAIN, 12);
		
		APanel() {
			try {
				// The logo is looked up on the classpath relative to this class's package. If
				// loading fails, the stack trace is printed and logoImage stays null.
				logoImage = ImageIO.read(getClass().getResource("resources/crzlogo2.png"));
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Dimension dim = getSize();
			// Centres the image: for a 600-pixel-wide panel and a 200-pixel-wide logo, x = 300 -
			// 100 = 200.
			g.drawImage(logoImage, dim.width/2 - logoImage.getWidth(this)/2, 
			                       dim.height/2 - logoImage.getHeight(this)/2, this);
			g.setColor(Color.BLACK);
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			// Each string is centred by subtracting half its measured width from the middle. The
			// fixed baselines 40, 60 and 80 keep these lines above the logo, and 240 and 265 keep
			// the last two below it, within the 340-pixel height.
			int w = fm.stringWidth(jvm);
			g.drawString(jvm, dim.width/2 - w/2, 40);
			w = fm.stringWidth(vmname);
			g.drawString(vmname, dim.width/2 - w/2, 60);
			w = fm.stringWidth(home);
			g.drawString(home, dim.width/2 - w/2, 80);
			w = fm.stringWidth(mail);
			g.drawString(mail, dim.width/2 - w/2, 240);
			w = fm.stringWidth(cpy);
			g.drawString(cpy, dim.width/2 - w/2, 265);
		}
	}
	
	public AboutDialog() {
		super(DFact.getFrame(), true);
		setLayout(new BorderLayout());
		setTitle(DFact.version);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		int w = 600;
		int h = 340;
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(w, h);
		// Centres the window on the screen: on a 1920x1080 screen, (960-300, 540-170) = (660,
		// 370).
		setLocation(dim.width/2 - w/2, dim.height/2 - h/2);
		add("Center", new APanel());
	}
}
