package com.rallero.df;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Utility that keeps components at start of a row. Every constructor uses a left-aligned
 * FlowLayout, except the (c, FlowLayout) and (c, d, boolean) forms.
 */
@SuppressWarnings("serial")
public class Imbed extends JPanel {
	Imbed(Component c) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(c);
	}
	
	public Imbed(Component c, Component d) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(c);
		add(d);
	}
	
	public Imbed(Component... c) {
		super(new FlowLayout(FlowLayout.LEFT));
		for(Component cp: c) {
			add(cp);
		}
	}
	
	/**
	 * The title label always comes first, before the given components.
	 */
	public Imbed(String title, Component... c) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(title));
		for(Component cp: c) {
			add(cp);
		}
	}
	
	/**
	 * Lays out c and d the same way as the two-argument form.
	 */
	public Imbed(Component c, Component d, int insets) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(c);
		add(d);
	}
	
	public Imbed(Component c, FlowLayout l) {
		super(l);
		add(c);
	}
	
	/**
	 * Stacks c above d in a two-row grid.
	 */
	public Imbed(Component c, Component d, boolean b) {
		super(new GridLayout(2,1));
		add(c);
		add(d);
	}
	
	/**
	 * Zero insets, so nested Imbeds add no extra padding.
	 */
	@Override
	public Insets getInsets() {
		return new Insets(0,0,0,0);
	}
}
