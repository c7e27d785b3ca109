/*
 * Keeps app-wide data in four static lists shared by every instance, and only the contact list is
 * filled here. initall runs getAllContacts on the context's content resolver. That call clears and
 * refills the same static list in place, so references obtained earlier from
 * getLoadedContactPhoneModel see the new contents.
 */
package com.ixdebex.main.splashscreen;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.ContactsPhoneModel;
import com.ixdebex.main.models.DatabaseDrugModel;

import java.util.ArrayList;

public class Loader {

	private static ArrayList<AlarmModel> loadedAlarmModel = new ArrayList<AlarmModel>();
	private static ArrayList<ContactsPhoneModel> loadedContactPhoneModel = new ArrayList<ContactsPhoneModel>();	
	private static ArrayList<DatabaseDrugModel> popularDrugsModel = new ArrayList<DatabaseDrugModel>();
	private static ArrayList<DatabaseDrugModel> loadedDatabaseDrugModel = new ArrayList<DatabaseDrugModel>();
	DrugDatabase db;

	Context context;
	/**
	 * @return the loadedpopulardrugmodel
	 */
	public static ArrayList<DatabaseDrugModel> getPopularDrugsModel() {
		// Returns the shared static list itself, so a caller's changes reach every other reader.
		return popularDrugsModel;
	}
	/**
	 * @return the loadedDatabaseDrugModel
	 */
	public static ArrayList<DatabaseDrugModel> getLoadedDatabaseDrugModel() {
		return loadedDatabaseDrugModel;
	}
	public Loader(Context context){
		this.context = context;
	}
	
	/**
	 * @return the contactphone modelstring
	 */
	public ArrayList<ContactsPhoneModel> getLoadedContactPhoneModel() {
		return loadedContactPhoneModel;
	}


	public void initall(){
		loadedContactPhoneModel = getAllContacts(context.getContentResolver());
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings({ "deprecation", "unused" })
	public ArrayList<ContactsPhoneModel> getAllContacts(ContentResolver cr) {
		loadedContactPhoneModel.clear();		
		// Phone rows come sorted by display name, so the rows of one contact sit next to each
		// other unless another contact shares the name.
		Cursor phones = cr.query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME + " ASC");
		try {
		Long temp_id = (long) 1;
		while (phones.moveToNext()) 
		{
			ContactsPhoneModel contactsPhoneModel = new ContactsPhoneModel();
			contactsPhoneModel.id =  phones.getInt(phones.getColumnIndex(Phone.CONTACT_ID));
			contactsPhoneModel.DisplayName = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
			// Names starting with a dot are dropped. temp_id holds the last added contact id, so
			// further phone rows for that contact that come directly after it are skipped.
			if(!loadedContactPhoneModel.contains(contactsPhoneModel.id) && !contactsPhoneModel.DisplayName.startsWith(".") && !temp_id.equals(contactsPhoneModel.id)){
				loadedContactPhoneModel.add(contactsPhoneModel);
				temp_id = contactsPhoneModel.id;
			}			
		}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			phones.close();
		}
		return loadedContactPhoneModel;
	}

}
