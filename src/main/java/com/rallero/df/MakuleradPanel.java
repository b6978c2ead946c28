/*
 * Panel that paints the word MAKULERAD in red over its own background.
 */
package com.rallero.df;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class MakuleradPanel extends JPanel {
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		  
		  // Draws "MAKULERAD" centered in red bold type.
		  String message = "MAKULERAD";
		  
		  int stringWidth = 0;
		  int stringAscent = 0;
		  int xCoordinate = 0;
		  int yCoordinate = 0;
		  
		  g.setColor ( Color.RED );
		  g.setFont ( new Font ( "Verdana", Font.BOLD, 32 ) );
		  FontMetrics fm = g.getFontMetrics();
		  
		  stringWidth = fm.stringWidth ( message );
		  stringAscent = fm.getAscent();
		  
		  // Centres both the width and the baseline. A 200-pixel string with a 30-pixel ascent in
		  // a 400 by 100 panel is drawn at x 100, y 65.
		  xCoordinate = getWidth()/2 - stringWidth/2;
		  yCoordinate = getHeight()/2 + stringAscent/2;
		  
		  g.drawString ( message, xCoordinate, yCoordinate );
		
	}
}
