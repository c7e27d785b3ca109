package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.models.InteractionModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks up the interaction between two drug ids. Returns a model built from the last
 * <DrugInteraction> node, or null when no node is listed. A failed request or an unreadable reply
 * cancels the task, so get() throws and the caller can tell nothing was checked.
 */
public class CheckInteraction extends AsyncTask<String, Void, InteractionModel> {

	String response = null;
	Urls urls;
	SessionManager session;
	String Check;
	NodeList nodelist;
	Context context;
	public CheckInteraction(Context applicationContext, Integer firstId, Integer secondId) {
		urls = new Urls();
		context = applicationContext;
		// String concatenation turns a null id into the text "null" in the query.
		Check = "firstDrugId=" + firstId + "&secondDrugId=" +secondId; 
		
			session = new SessionManager(context);
			urls.Main = session.getApi();
		
	}

	@Override
	protected void onPostExecute(InteractionModel insertAlarmList) {
		super.onPostExecute(insertAlarmList);
		
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected InteractionModel doInBackground(String... params) {
		InteractionModel im = null;
		// Any request exception is logged and cancels the task. response then stays null and null
		// is returned.
		try {
			
				response = CustomHttpClient.executeHttpGet(session.getApi()
						+ urls.check_interaction + Check);
		
		} catch (Exception e) {
			Log.e("CheckInteraction", "Interaction request failed", e);
			cancel(false);
		}
		
		if (response != null) {
			// The whitespace-stripped string is not kept, so the parser gets response unchanged.
			response.toString().replaceAll("\\s+", "");

			XMLParser parser = new XMLParser();
			
			Document doc = parser.getDomElement(response); // getting DOM element
			if (doc == null) {
				cancel(false);
				return null;
			}
	
			nodelist= doc.getElementsByTagName("DrugInteraction");
			if (nodelist != null) {
					
					if(nodelist.getLength() !=0)
				for (int i = 0; i < nodelist.getLength(); i++) 
				{
				
					// A new model is built for every node, so only the fields of the last node
					// reach the caller.
					im = new InteractionModel();
					Element e = (Element) nodelist.item(i);
					im.ActiveSubstance1 = parser.getValue(e, "ActiveSubstance1");
					im.ActiveSubstance2 = parser.getValue(e, "ActiveSubstance2");
					im.DrugFormPackage1Id = parser.getValue(e, "DrugFormPackage1Id");
					im.DrugFormPackage2Id = parser.getValue(e, "DrugFormPackage2Id");
					im.InteractionClass1 = parser.getValue(e, "InteractionClass1");
					im.InteractionClass2 = parser.getValue(e, "InteractionClass2");
					im.SeverityDescription = parser.getValue(e, "SeverityDescription");
					im.SeverityStrenght = parser.getValue(e, "SeverityStrenght");
				}
				}
		}
		return im;
	}
}
