/*
 * Provides a panel of text fields for the SMTP settings held in VFProps, plus static helpers.
 * checkProps tells whether the settings needed to send mail are filled in, and showDialog wraps a
 * new panel in a modal dialog. The constructor fills every field from the current properties. Save
 * copies the fields back in a fixed order and then stores them. The STARTTLS and attachment-name
 * fields are built but never added to the panel; the attachment name is still saved with the value
 * it was loaded with.
 */
package com.rallero.df.mail;

import com.rallero.df.DFact;
import com.rallero.df.Imbed;
import com.rallero.df.VFProps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Server settings when sending an e-mail.
 */
public class MailSettings extends JPanel {

	/**
	 * Each field is filled in the constructor and read back by the Save listener in showDialog.
	 */
	JTextField hostField = new JTextField(20);
	JTextField portField ;
	JTextField starttlsField ;
	JTextField authField ;
	JTextField userField ;
	JTextField attachField;

	JTextField passwordField ;
	JTextField footerField;


	public MailSettings() {
		// One column with as many rows as components are added.
		super(new GridLayout(0,1));

		hostField.setText( VFProps.getProperty("mail.smtp.host") );

		portField = new JTextField(20);
		portField.setText(VFProps.getProperty("mail.smtp.port"));

		starttlsField = new JTextField(20);
		starttlsField.setText(VFProps.getProperty("mail.smtp.starttls.enable"));

		authField = new JTextField(20);
		authField.setText(VFProps.getProperty("mail.smtp.auth"));

		userField = new JTextField(20);
		userField.setText( VFProps.getProperty("mail.smtp.username") );

		attachField= new JTextField(20);
		attachField.setText( VFProps.getProperty("mail.smtp.attachment.name") );

		// A password field masks what is typed; Save reads it with getText like the other fields.
		passwordField = new JPasswordField(20);
		passwordField.setText( VFProps.getProperty("mail.smtp.password") );

		footerField= new JTextField(20);
		footerField.setText( VFProps.getProperty("mail.smtp.footer") );
		// Moves the caret to the start so that the beginning of a long footer is what shows in the
		// field.
		footerField.setCaretPosition(0);


		// A fixed label width of 100 lines up the input fields in every row.
		this.add( new Imbed( new xLabel("Smtp host:",100) ,hostField));
		this.add( new Imbed( new xLabel("Smtp port:",100) ,portField));

		this.add( new Imbed( new xLabel("Auth:",100) ,authField));
		this.add( new Imbed( new xLabel("Smtp password:",100) ,passwordField));

		this.add( new Imbed( new xLabel("From:",100) ,userField));

		this.add( new Imbed( new xLabel("Footer:",100) ,footerField));

	}

	/**
	 * Requires host, port, sender, password and attachment name each to pass hasVal, and returns
	 * false at the first one that fails. Auth, STARTTLS and footer are not checked.
	 */
	public static boolean checkProps() {

		if( !hasVal(VFProps.getProperty("mail.smtp.host")) ) {
			return false;
		}

		if( !hasVal(VFProps.getProperty("mail.smtp.port")) ) {
			return false;
		}

		if( !hasVal(VFProps.getProperty("mail.smtp.username")) ) {
			return false;
		}

		if( !hasVal(VFProps.getProperty("mail.smtp.password")) ) {
			return false;
		}
		
		if( !hasVal(VFProps.getProperty("mail.smtp.attachment.name")) ) {
			return false;
		}

		return true;
	}

	/**
	 * Treats null and any value starting with "xxx" as unset, so placeholder values such as the
	 * "xxxx" password fail. For example "" gives false, "xxxx" gives false and "smtp.x.se" gives
	 * true.
	 */
	static boolean hasVal(String str) {
		if(str==null || str.startsWith("xxx")) {
			return false;
		}
		return (str!=null && str.length()>0);
	}



	/**
	 * A label whose preferred size is fixed to the given width and a height of 20, so every row of
	 * the grid has a label column of the same width.
	 */
	class xLabel extends JLabel {
		int width=50;

		public xLabel(String s,int width) {
			super(s);
			this.width=width;
		}

		public synchronized Dimension getPreferredSize() {
			return new Dimension(width, 20);
		}
	}


	/**
	 * Modal, so the caller blocks until the dialog closes. Save copies the fields into the
	 * properties and then stores them. If store throws, an error is shown and the dialog stays
	 * open.
	 */
	public static void showDialog() {

	    final JDialog d = new JDialog(DFact.getFrame(), "Inställningar e-post");
	    d.setModal(true);
	    d.setSize(400, 260);
	    d.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
	    d.setLayout(new BorderLayout());

	    // The Save listener reads its fields from this instance.
	    final MailSettings ms = new MailSettings();
	    d.add("Center", ms);

	    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	    JButton saveBtn = new JButton("Spara");
	    saveBtn.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        // The properties are changed before store is called, so if store throws, the new
	        // values stay in memory while the file keeps the old ones.
	        VFProps.getProperties().setProperty("mail.smtp.host",ms.hostField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.username",ms.userField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.password",ms.passwordField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.port",ms.portField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.auth",ms.authField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.footer",ms.footerField.getText() );
	        VFProps.getProperties().setProperty("mail.smtp.attachment.name", ms.attachField.getText() );

	        try {
	          VFProps.store();
	          d.dispose();
	        }
	        catch(Exception ex) {
	          ex.printStackTrace();
	          JOptionPane.showMessageDialog(d, "Kunde inte spara inställningar: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });

	    JButton closeBtn = new JButton("Stäng");
	    closeBtn.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        d.dispose();
	      }
	    });

	    btnPanel.add(saveBtn);
	    btnPanel.add(closeBtn);

	    // The panel uses a grid layout, which ignores the "South" constraint, so the buttons
	    // become one more row at the bottom of the grid.
	    ms.add("South", btnPanel);
	    d.setLocationRelativeTo(DFact.getFrame());
	    // Blocks here until the dialog is disposed, because it is modal.
	    d.setVisible(true);

	}
}
