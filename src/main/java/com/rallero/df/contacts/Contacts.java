/*
 * Keeps the contact list in a lazily created singleton, stored with Java object serialization in
 * contacts.dat inside a DFact folder under the user's home directory. load replaces the list with
 * the file's contents sorted by name and returns the count; store writes the whole list back.
 * Every static method goes through getInstance, so all callers share one list, and getContacts
 * returns it live.
 */
package com.rallero.df.contacts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;

public class Contacts {

    private ArrayList<Contact> list = new ArrayList<>();
    /**
     * Rebuilt from the list by each getEmailOnlyContacts, so edits, adds and removes count.
     */
    private ArrayList<Contact> emailOnlyList = new ArrayList<>();
    private static Contacts instance = null;
    private File file = new File(System.getProperty("user.home") + File.separatorChar + "DFact" + File.separatorChar + "contacts.dat");

    private Contacts() {

    }

    public static void add(Contact c) {
        getInstance().list.add(c);
    }

    /**
     * Removal matches by Contact.equals, which compares uid, not name.
     */
    public static boolean remove(Contact c) {
        return getInstance().list.remove(c);
    }

    public static ArrayList<Contact> getContacts() {
        return getInstance().list;
    }

    public static ArrayList<Contact> getEmailOnlyContacts() {
        getInstance().emailOnlyList.clear();

        for (Contact c : getInstance().list) {
            if (c.getEmail() != null && c.getEmail().length() > 0) {
                getInstance().emailOnlyList.add(c);
            }
        }
        return getInstance().emailOnlyList;
    }

    public static int size() {
        return getInstance().list.size();
    }

    /**
     * Index 0 holds a fresh placeholder, so the array has one more entry than the list. For
     * example, three contacts give four entries, with the contacts at indexes 1 to 3 in list
     * order.
     */
    public static Contact[] getContactsAsArray() {
        Contact[] names = new Contact[getInstance().list.size() + 1];
        names[0] = new Contact("----- Välj -----");
        int n = 1;
        for (Contact c : getInstance().list) {
            names[n] = c;
            n++;
        }
        return names;
    }

    /**
     * Compares trimmed, lower-cased names and returns the first match, or null if none matches.
     * Every stored contact must have a non-null name.
     */
    public Contact nameExists(String name) {

        for (Contact c : list) {
            if (c.getNamn().toLowerCase().trim().equals(name.trim().toLowerCase())) {
                System.out.println(c.getNamn());
                return c;
            }
        }

        return null;
    }

    public static void store() throws IOException {
        // Overwrites the whole file; the DFact folder must already exist.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getInstance().file))) {
            out.writeObject(getInstance().list);
            out.flush();
        }
    }

    /**
     * Any failure, such as a missing or unreadable file, is swallowed and the previous list is
     * kept. The returned count then reflects that older list.
     */
    public static int load() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getInstance().file))) {
            getInstance().list = (ArrayList<Contact>) in.readObject();

            // sort list
            getInstance().list.sort(new Comparator<Contact>() {

                @Override
                public int compare(Contact o1, Contact o2) {
                    return o1.getNamn().compareTo(o2.getNamn());
                }
            });

            // Refreshes the email-only list; the return value is not needed here.
            getEmailOnlyContacts();
        } catch (Exception e) {
        }

        return getInstance().list.size();
    }

    public static Contacts getInstance() {
        if (instance == null) {
            instance = new Contacts();
        }
        return instance;
    }

    public static void exportMail() throws Exception {
        File file = File.createTempFile("dfact", ".txt");
        file.deleteOnExit();
        Contacts cs = getInstance();
        // Reloads from disk first, so contacts in memory that have not been stored are replaced
        // and left out of the export.
        load();

        StringBuilder sb = new StringBuilder();
        for (Contact c : cs.list) {
            // Requires more than one character, while getEmailOnlyContacts accepts any non-empty
            // email.
            if (c.getEmail() != null && c.getEmail().length() > 1) {
                sb.append(c.getEmail() + ";\n");
            }
        }

        PrintWriter pw = new PrintWriter(new FileOutputStream(file));
        pw.println(sb.toString());
        pw.close();

        // Asks Windows, through rundll32's URL handler, to open the temporary file with its
        // associated program. The file is deleted when the JVM exits.
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file);
    }

    /**
     * Loads the stored contacts and prints each name with its email.
     */
    public static void main(String[] argv) throws Exception {
        Contacts cs = getInstance();
        load();

        for (Contact c : cs.list) {
            System.out.println(c.toString() + " " + c.getEmail());
        }
    }
}
