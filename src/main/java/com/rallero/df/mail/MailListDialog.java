/*
 * Declares an empty panel subclass with no fields or methods.
 */
package com.rallero.df.mail;

import javax.swing.JPanel;

public class MailListDialog extends JPanel {
}
