/*
 * Shows log text in a read-only, scrollable modal dialog owned by the main frame, with a close
 * button that disposes it. Callers construct it, pass the text through setText, then make it
 * visible, as main does with the decoded log from Log.
 */
package com.rallero.df.log;

import com.rallero.df.DFact;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class LogDialog extends JDialog {
   
   private JTextArea area;
   
   public LogDialog() {
      // The true flag makes the dialog modal, so setVisible blocks the caller until the dialog is
      // closed.
      super(DFact.getFrame(),true);

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setLayout(new BorderLayout());
      setSize(1000,600);
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the 1000 by 600 window, since 500 and 300 are half its size; on a 1920 by 1080
      // screen it lands at 460, 240.
      setLocation(dim.width/2-500, dim.height/2-300);
      
      area = new JTextArea();
      area.setEditable(false);
      JScrollPane scroll = new JScrollPane(area);
      
      add("Center",scroll);
      
      JButton closeBtn = new JButton("Stäng");
      closeBtn.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });
      
      JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      bottom.add(closeBtn);
      add("South",bottom);
      
   }
   
   public void setText(String text) {
      area.setText(text);
   }
   
   public static void main(String argv[]) throws Exception {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      LogDialog dia = new LogDialog();
      dia.setText(Log.getInstance().getLogAsString());
      dia.setVisible(true);
   }
   
}
