/*
 * Shows a borderless window the size of a logo image, centred on the screen, with a loading
 * message whose trailing dots keep cycling. A single lazily created instance holds all state.
 * showSplash starts a background thread that wakes every 300 ms, updates the dots and repaints the
 * panel. closeSplash clears the runner field, which ends that loop, and then disposes the window.
 */
package com.rallero.df;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class Splash extends JWindow {

    private BufferedImage logoImage;
    private String message = "Laddar Direkt Faktura 1.0", dots = "";
    private Thread runner;
    private static Splash instance;
    private SplashPanel splashPanel;

    private Splash() {
        super();

        setLayout(new BorderLayout());

        try {
            logoImage = ImageIO.read(getClass().getResource("resources/crzlogo2.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        add("Center", splashPanel = new SplashPanel());

        setSizeAndLocation();
    }

    private void setSizeAndLocation() {
        this.setSize(logoImage.getWidth(this), logoImage.getHeight(this));
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The window's top-left corner is placed so the image is centred. For example, a 1920x1080
        // screen and a 400x300 image give the location (760, 390).
        setLocation(dim.width / 2 - logoImage.getWidth(this) / 2, dim.height / 2 - logoImage.getHeight(this) / 2);
    }

    public static Splash getInstance() {
        if (instance == null) {
            instance = new Splash();
        }
        return instance;
    }

    public static void showSplash() {
        getInstance().runner = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop runs only while this thread is still the current runner. If a later
                // showSplash call replaces runner, the older thread exits; if closeSplash sets it
                // to null, the thread stops after its current sleep.
                while (Thread.currentThread() == getInstance().runner && getInstance().runner != null) {
                    try {
                        Thread.sleep(300);
                        // The dots cycle through five states, from "" up to "...." and then back
                        // to "", one step per 300 ms.
                        if (getInstance().dots.length() < 4) {
                            getInstance().dots = getInstance().dots + ".";
                        } else {
                            getInstance().dots = "";
                        }
                        getInstance().splashPanel.repaint();
                    } catch (Exception e) {
                    }
                }
            }
        });
        getInstance().runner.start();
        getInstance().setVisible(true);
    }

    public static void closeSplash() {
        getInstance().runner = null;
        getInstance().dispose();
    }

    class SplashPanel extends JPanel {

        FontMetrics fm;
        Font font = new Font("Arial", Font.BOLD, 18);

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            Dimension dim = getSize();
            // The window is the same size as the image, so these offsets are normally zero.
            g.drawImage(logoImage, dim.width / 2 - logoImage.getWidth(this) / 2, dim.height / 2 - logoImage.getHeight(this) / 2, this);
            g.setColor(Color.BLACK);
            int w = 0;
            g.setFont(font);
            fm = g.getFontMetrics();
            // The centring width is measured without the dots. This keeps the start of the text
            // fixed while the dots grow to the right.
            w = fm.stringWidth(message);

            // The text baseline sits 35 pixels above the bottom edge.
            g.drawString(message + dots, getWidth() / 2 - w / 2, getHeight() - 35);
        }
    }

}
