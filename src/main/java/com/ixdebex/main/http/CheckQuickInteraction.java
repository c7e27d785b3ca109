/*
 * Fetches the quick interaction warnings for one drug package and user, joins the <string> values
 * into one comma-separated text and passes it to the InteractionCheck callback on the UI thread.
 * The query string is built once in the constructor and appended to the session API base and the
 * quick-interaction path at run time. A failed request, a null reply or XML that cannot be parsed
 * give the callback an empty string.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.createdrugwizard.model.InteractionCheck;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckQuickInteraction extends AsyncTask<String, Void, String> {

	String response = null;
	Urls url;
	String getUrl;
	SessionManager sm;
	NodeList nodel;
	InteractionCheck interactionCheck;
	public CheckQuickInteraction(Context applicationContext,String userId, Integer DrugPackageId, InteractionCheck interactionCheck) {
		 // Example: DrugPackageId 12 and userId u7 give drugPackageId=12&userId=u7.
		 String drugFormPack = "drugPackageId="+DrugPackageId;
		 String userIdt = "&userId="+userId;
		
		getUrl = drugFormPack + userIdt;
		url = new Urls();
		this.interactionCheck = interactionCheck;
		sm = new SessionManager(applicationContext);

	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		interactionCheck.onResponse(res);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			response = CustomHttpClient.executeHttpGet(sm.getApi() + url.getQuickInteraction + getUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		String result_remote ="";
		if (response != null) {
			response.toString();
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(response); // getting DOM element
			if(doc != null){
			nodel = doc.getElementsByTagName("string");
			if(nodel !=null){
			// join all <string> values with ", "
			for (int i = 0; i < nodel.getLength(); i++) {
				Element e = (Element) nodel.item(i);
				
				// Only the first value goes in without a separator, so values A and B give "A, B".
				if(i ==0){
					result_remote += parser.getElementValue(e);
				}else {
					result_remote += ", "+parser.getElementValue(e);
				}
				
			}
			}
			}
		}
		
		return result_remote;
	}

	
}
