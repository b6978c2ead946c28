/*
 * Shared store of address records for invoice recipients, each a map from field name to value,
 * kept under the value of its Namn field. The first getInstance call builds it and reads
 * adress.dat from the home folder through Java serialization; save writes the whole map back to
 * that same file.
 */
package com.rallero.df;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class AdressMap {

    /**
     * Public, so AdressPanel changes it directly; load swaps in a whole new object.
     */
    public HashMap<String, LinkedHashMap<String, String>> map = new HashMap();

    private AdressMap() {

    }

    /**
     * Returns a new Vector of the names in HashMap iteration order, which follows no fixed sort.
     */
    public Vector<String> getKeys() {
        Vector<String> keys = new Vector<String>();
        for (String s : map.keySet()) {
            keys.add(s);
        }
        return keys;
    }

    private static AdressMap instance;

    public static AdressMap getInstance() {
        if (instance == null) {
            instance = new AdressMap();
            instance.load();
        }
        return instance;
    }

    /**
     * Adds the record only when no record has the same Namn; otherwise it keeps the old one and
     * returns false.
     */
    public boolean put(LinkedHashMap<String, String> rows) {
        if (map.get(rows.get("Namn")) == null) {
            map.put(rows.get("Namn"), rows);
            return true;
        } else {
            return false;
        }
    }

    public boolean put(LinkedHashMap<String, String> rows, boolean replace) {
        // With replace set, any existing record is removed first, so the add that follows always
        // succeeds.
        if (replace && map.get(rows.get("Namn")) != null) {
            map.remove(rows.get("Namn"));
        }
        if (map.get(rows.get("Namn")) == null) {
            map.put(rows.get("Namn"), rows);
            return true;
        } else {
            return false;
        }
    }

    public void save() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + "adress.dat"));
            out.writeObject(this.map);
            out.flush();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void load() {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + "adress.dat"));
            // When the file is missing or unreadable, the exception is ignored and map keeps what
            // it held, which is empty on first start.
            map = (HashMap<String, LinkedHashMap<String, String>>) in.readObject();
            in.close();
        } catch (Exception e) {
        }
    }
}
