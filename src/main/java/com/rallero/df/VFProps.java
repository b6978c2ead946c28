/*
 * Holds the application settings in one Properties object owned by a lazily created singleton.
 * Loading runs once, when getInstance first creates the instance. It reads if.properties from
 * DFact.getHomeDir() if that file exists, and otherwise reads the bundled resource. setProperties
 * replaces every entry and marks the settings as changed; store writes them to the user file.
 */
package com.rallero.df;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.JOptionPane;

public class VFProps {

    private static VFProps instance;
    private Properties props;
    private boolean hasChanged = false;

    private VFProps() {
        load();
    }

    private void load() {
        try {
            props = new Properties();
            File user = new File(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + "if.properties");

            // Without a user file, the bundled defaults are used and "prefix" becomes the current
            // year followed by a dash. A load failure is shown, and can leave props partly or
            // wholly empty.
            if (user.exists()) {
                try (InputStream in = new FileInputStream(user)) {
                    props.load(in);
                }
            } else {
                try (InputStream in = getClass().getResourceAsStream("/com/rallero/df/resources/if.properties")) {
                    props.load(in);
                }
                Calendar cal = new GregorianCalendar();
                cal.setTime(new Date());
                props.setProperty("prefix", "" + cal.get(Calendar.YEAR) + "-");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Kunde inte läsa inställningar: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void store() throws Exception {
        // Writes to the same path that load checks first, so the next start reads these values
        // instead of the bundled defaults.
        try (OutputStream out = new FileOutputStream(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + "if.properties")) {
            getInstance().props.store(out, "");
        }
    }

    public static VFProps getInstance() {
        if (instance == null) {
            instance = new VFProps();
        }
        return instance;
    }

    /**
     * Returns the live object. Changes made through it do not set hasChanged.
     */
    public static Properties getProperties() {
        return getInstance().props;
    }

    public static void setProperties(Properties properties) {
        // Clearing first drops any keys missing from the argument. If the argument is the object
        // returned by getProperties, clearing also empties it, so nothing is copied.
        getInstance().props.clear();
        getInstance().props.putAll(properties);
        getInstance().hasChanged = true;
    }

    public static String getProperty(String key) {
        return getInstance().props.getProperty(key);
    }

    public static String getProperty(String key, String def) {
        return getInstance().props.getProperty(key, def);
    }

    /**
     * Only setProperties sets this flag, and no shown method resets it, including store.
     */
    public boolean isHasChanged() {
        return hasChanged;
    }

}
