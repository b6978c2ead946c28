package com.rallero.df.contacts;

import com.rallero.df.AdressMap;

import java.util.Set;

/**
 * Builds a contact from the Namn, Adress and Postadress of each AdressMap entry, adds it to the
 * stored contacts, then stores them all once at the end.
 */
public class ImportContacts {
	
	public static void main(String[] argv) throws Exception {
		
		AdressMap.getInstance().load();
		Contacts.load();
		
		Set<String> keys = AdressMap.getInstance().map.keySet();
		
		for(String key: keys) {
			String namn = AdressMap.getInstance().map.get(key).get("Namn");
			String adress = AdressMap.getInstance().map.get(key).get("Adress");
			String postadress = AdressMap.getInstance().map.get(key).get("Postadress");
			
			Contact c = new Contact();
			c.setNamn(namn);
			c.setAdress(adress);
			c.setPostaddress(postadress);
			
			Contacts.add(c);
			
		}
		
		Contacts.store();
		
	}

}
