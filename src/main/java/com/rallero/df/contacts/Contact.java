/*
 * A serializable contact record with name, address, postal address, mobile, email and a list of
 * profile names. Identity is a random UUID set at construction, so equals and hashCode use only
 * uid. Two contacts with the same name are therefore unequal, while a deserialized copy equals the
 * contact it was stored from. getText joins the non-null fields one per line, and set maps three
 * field labels to their setters.
 */
package com.rallero.df.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class Contact implements Serializable {

    private String namn;
    private String adress;
    private String postaddress;
    private String mobil;
    private String email;
    private String uid;
    /**
     * Contacts.store writes contacts with Java serialization, so keeping this value lets
     * previously written files be read back.
     */
    private static final long serialVersionUID = 1L;

    public Contact() {
        this(null);
    }

    public Contact(String namn) {
        this.namn = namn;
        // The id is assigned once here; no setter changes it.
        uid = UUID.randomUUID().toString();
    }

    public String getUid() {
        return uid;
    }

    private ArrayList<String> profiler = new ArrayList<>();

    /**
     * Returns the live list, so additions made through it skip the null and duplicate checks in
     * addProfil.
     */
    public List<String> getProfiler() {
        return profiler;
    }

    public void addProfil(String prof) {
        // Null and already-present profile names are ignored, with matching done by String.equals.
        if (prof != null && !profiler.contains(prof)) {
            profiler.add(prof);
        }
    }

    public boolean hasProfil(String prof) {
        return profiler.contains(prof);
    }

    public void setNamn(String namn) {
        this.namn = namn;
    }

    public String getNamn() {
        return namn;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getPostaddress() {
        return postaddress;
    }

    public void setPostaddress(String postaddress) {
        this.postaddress = postaddress;
    }

    public String getMobil() {
        return mobil;
    }

    public void setMobil(String mobil) {
        this.mobil = mobil;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) obj;
        return c.getUid().equals(this.uid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.uid);
    }

    @Override
    public String toString() {
        return namn;
    }

    public String getText() {
        // Always starts with the name, even when it is null. For example, a contact with only a
        // name and email set gives "name\nemail".
        String str = namn;
        if (getAdress() != null) {
            str += "\n" + getAdress();
        }
        if (getPostaddress() != null) {
            str += "\n" + getPostaddress();
        }

        if (getMobil() != null) {
            str += "\n" + getMobil();
        }

        if (getEmail() != null) {
            str += "\n" + getEmail();
        }

        return str;
    }

    public void set(String key, String value) {
        // Key matching is exact and case-sensitive, and covers only "Namn", "Adress" and
        // "Postadress"; any other key is ignored.
        if (key.equals("Namn")) {
            setNamn(value);
        } else if (key.equals("Adress")) {
            setAdress(value);
        } else if (key.equals("Postadress")) {
            setPostaddress(value);
        }
    }

}
