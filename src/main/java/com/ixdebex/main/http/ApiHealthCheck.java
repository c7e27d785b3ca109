/*
 * Runs a health-check GET off the main thread and returns the text of the last <int> element in
 * the XML reply. The request goes to the default Urls base plus the check_health path; the
 * session's API base is not applied here. A failed request, a null reply or XML that cannot be
 * parsed all give an empty string, so callers cannot tell these cases apart.
 */
package com.ixdebex.main.http;

import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.xml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApiHealthCheck extends AsyncTask<String, Void, String> {

	String response = null;
	Urls url;
	NodeList nodel;
	
	public ApiHealthCheck() {
		url = new Urls();
	}
	
	@Override
    protected void onPostExecute(String res) {
       super.onPostExecute(res);
       
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
	@Override
	protected String doInBackground(String... params) {
		try {
			response = CustomHttpClient.executeHttpGet(url.Main+url.check_health);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response == null) {
			return "";
		}
		response.toString();
	    XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(response); // getting DOM element
        if (doc == null) {
            return "";
        }
        // Stays empty when the reply has no <int> element.
        String result_remote="";
        nodel = doc.getElementsByTagName("int");
		// the last <int> node holds the result
		for (int i = 0; i < nodel.getLength(); i++) {
			
			Element e = (Element) nodel.item(i);
			result_remote = parser.getElementValue(e);
		}	
					
		return result_remote;
	}
	
	
	
}
