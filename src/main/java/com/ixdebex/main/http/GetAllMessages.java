/*
 * Downloads every message for one user from the API as XML and stores the ones not yet in the
 * local database. doInBackground sends an authorized GET built from the session's API base and
 * reads the whole body through convertStreamToString. It parses the body with XMLParser and walks
 * each UserMessage element, copying its child tags into a fresh PushModel of type 108. A message
 * is written through AlarmDBHelper only when messageExist reports no row for its remote id, and it
 * is marked read before insertion. The raw body, kept in respo, is the task's result, and
 * onPostExecute adds nothing to it.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetAllMessages extends AsyncTask<String, Void, String> {
    String userId;
    AlarmDBHelper dbh;
    NodeList nodelist;
    Context context;
    SessionManager sm;
    /**
     * Holds the raw response body; it stays null if the request throws before the body is read,
     * and becomes "-1" when no response object comes back.
     */
    String respo = null;
    Urls urls = new Urls();

    public GetAllMessages(Context applicationContext, String userId) {
        context = applicationContext;
        dbh = new AlarmDBHelper(context);
        sm = new SessionManager(context);
        this.userId = userId;
        // Points the shared Urls object at the session's API base, although the request below also
        // reads sm.getApi() directly.
        urls.Main = sm.getApi();
    }

    @Override
    protected String doInBackground(String... par) {
        HttpClient client = new DefaultHttpClient();
        // Only the connect phase is limited, to 10000 ms; no read timeout is set on the client.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            // The query pair is appended straight after urls.get_all_messages, so userId 7 ends
            // the URL with userId=7, and any separator before it must come from that path string.
            HttpGet post = new HttpGet(sm.getApi() + urls.get_all_messages + "userId=" + userId);
            post.setHeader(new BasicHeader("Content-Type", "application/xml"));
            post.setHeader("Authorization", SessionManager.getAuth());
            HttpResponse response = client.execute(post);

            if (response == null) {
                respo = "-1";
                // The finally block still shuts the connection manager down after this early
                // return.
                return "-1";
            }

            InputStream in = response.getEntity().getContent(); // Get the data in the entity
            respo = convertStreamToString(in);


            // Each message gets a fresh PushModel, so a field whose tag is missing stays unset
            // instead of keeping the previous message's value.
            PushModel pushModel = new PushModel();
            // stored as user messages (108), the type the Messages list shows
            pushModel.setTYPE(108);
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(respo);

            // Matching is by tag name anywhere in the document, so UserMessage elements at any
            // depth are processed, in document order.
            nodelist = doc.getElementsByTagName("UserMessage");

            for (int i = 0; i < nodelist.getLength(); i++) {
                Element e = (Element) nodelist.item(i);
                pushModel = new PushModel();
                pushModel.setTYPE(108);

                NodeList userAlarmsList = e.getChildNodes();
                for (int x = 0; x < userAlarmsList.getLength(); x++) {
                    // Every child node is examined, including text nodes; only its name decides
                    // which field, if any, is set.
                    Node elementFromWeb = e.getChildNodes().item(x);
                    String nodeName = elementFromWeb.getNodeName();
                    if (nodeName.equalsIgnoreCase("Id") && elementFromWeb.getTextContent() != null) {
                        // A non-numeric Id makes Integer.valueOf throw, and the generic catch
                        // below then ends the whole loop, so later messages are not stored.
                        pushModel.setREMOTE_ID(Integer.valueOf(elementFromWeb.getTextContent()));
                    }

                    if (nodeName.equalsIgnoreCase("AddingUserId") && elementFromWeb.getTextContent() != null) {
                        pushModel.setSENDER_USER_ID(elementFromWeb.getTextContent());
                    }
                    if (nodeName.equalsIgnoreCase("AddingUserId") && elementFromWeb.getTextContent() != null) {
                        pushModel.setSENDER_USER_ID(elementFromWeb.getTextContent());
                    }
                    if (nodeName.equalsIgnoreCase("UserId") && elementFromWeb.getTextContent() != null) {
                    }
                    if (nodeName.equalsIgnoreCase("Message") && elementFromWeb.getTextContent() != null) {
                        pushModel.setMESSAGE(elementFromWeb.getTextContent());
                    }
                    if (nodeName.equalsIgnoreCase("Title") && elementFromWeb.getTextContent() != null) {
                        pushModel.setTITLE(elementFromWeb.getTextContent());
                    }
                    if (nodeName.equalsIgnoreCase("Date") && elementFromWeb.getTextContent() != null) {
                        pushModel.setDATE(elementFromWeb.getTextContent());
                    }

                }

                // Deduplication is by the remote id as a string, so running the task again does
                // not insert messages that are already saved.
                if (!dbh.messageExist(String.valueOf(pushModel.getREMOTE_ID()))){
                    // Messages pulled in this way are saved as already read.
                    pushModel.setREAD(true);
                    dbh.createPushMessage(pushModel);
                }


            }

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            // Any failure, including a parse error, is only logged; respo keeps whatever it held,
            // so the caller may still receive the body.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        // String.valueOf turns a null respo into the text "null", so the result is never a null
        // reference.
        return String.valueOf(respo);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
    }

    String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the single token is the entire
        // stream, and an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
