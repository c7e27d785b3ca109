/*
 * Downloads the active alarm list for one user, turns each `UserAlarm` XML element into a
 * `WebUserAlarmModel`, and expands that into `AlarmModel` rows to store locally. `doInBackground`
 * does the GET and all parsing. It hands each child element of a `UserAlarm` to `getAlarmTimes`,
 * `getShift` or `getWeeklyAlarms` to fill the shared model, then collects the expanded rows.
 * `onPostExecute` receives that list and writes the new enabled rows through `AlarmDBHelper`,
 * re-registering alarms around each insert. Some rows also get a `CheckUserAlarmTakens` task.
 * `getStringElementValues` is a standalone helper that reads one child's text with a fallback
 * value.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.AlarmTimeModel;
import com.ixdebex.main.models.WebUserAlarmModel;
import com.ixdebex.main.models.WeeklyAlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The varargs input is never read; the result is the list of rows built in the background, or null
 * when the server returned no body.
 */
public class CheckUserAlarms extends AsyncTask<String, Void, ArrayList<AlarmModel>> {

    /**
     * Holds the raw body of the GET; it stays null if the request threw, and that makes the task
     * return null.
     */
    String response = null;
    Urls urls = new Urls();
    XMLParser parser = new XMLParser();
    AlarmDBHelper dbHelper;
    NodeList nodelist;
    Context context;
    SessionManager session;
    /**
     * Query string appended directly after the endpoint path, e.g. user id 42 gives "userId=42".
     */
    String Check;
    String alarmForUserId;
    ArrayList<NameValuePair> postParameters;

    public CheckUserAlarms(Context applicationContext, String alarmForUserId) {
        this.context = applicationContext;
        // The helpers are built from the application context rather than the context passed in.
        this.dbHelper = new AlarmDBHelper(applicationContext.getApplicationContext());
        this.session = new SessionManager(applicationContext.getApplicationContext());
        this.alarmForUserId = alarmForUserId;
        Check = "userId=" + alarmForUserId;
        // The request URL in `doInBackground` is built from `session.getApi()` directly, so this
        // field is only kept in step with it.
        urls.Main = session.getApi();


    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected ArrayList<AlarmModel> doInBackground(String... par) {

        try {


            // Any exception here is printed and swallowed, leaving `response` null.
            response = CustomHttpClient.executeHttpGet(session.getApi() + urls.get_active_user_alarm_list + Check);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty-list and null results differ: a body that does not parse or has no `UserAlarm`
        // gives an empty list, while a null or blank body gives null.
        ArrayList<AlarmModel> insertAlarmList = new ArrayList<AlarmModel>();
        if (response != null && !response.equalsIgnoreCase("")) {


            String res = response;
            res.replaceAll("\\s+", "");


            XMLParser parser = new XMLParser();
            // Parsing uses the raw, unmodified response.
            Document doc = parser.getDomElement(response); // getting DOM element
            if (doc != null) {


                // getElementsByTagName matches `UserAlarm` elements at any depth, in document
                // order.
                nodelist = doc.getElementsByTagName("UserAlarm");
                Calendar todayCal = Calendar.getInstance();
                if (nodelist.getLength() != 0) {

                    for (int i = 0; i < nodelist.getLength(); i++) {
                        Element e = (Element) nodelist.item(i);
                        // One model per `UserAlarm`; every tag handler below writes into this same
                        // object.
                        WebUserAlarmModel webUserAlarmModel = new WebUserAlarmModel();
                        NodeList userAlarmsList = e.getChildNodes();


                        // Each element child of a UserAlarm is dispatched on its tag name, ignoring
                        // case.
                        for (int x = 0; x < userAlarmsList.getLength(); x++) {
                            // Skips whitespace text and other non-element children, so the cast on
                            // the next line only ever sees elements.
                            if (userAlarmsList.item(x).getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            Element elementFromWeb = (Element) userAlarmsList.item(x);
                            String nodeName = elementFromWeb.getTagName();
                            // Set again for each element child; the value is always the user id
                            // given to the constructor.
                            webUserAlarmModel.ForUserId = alarmForUserId;

                            if (nodeName.equalsIgnoreCase("AddingUserId")) {
                                webUserAlarmModel.setAddingUserId(elementFromWeb.getTextContent());
                            }

                            if (nodeName.equalsIgnoreCase("DailyAlarm")) {

                                if (elementFromWeb.hasAttributes()) {

                                }
                               // Only a `DailyAlarm` with at least one child counts as daily; its
                               // times come from its first `AlarmTimes` descendant.
                               if (elementFromWeb.hasChildNodes()) {
                                    webUserAlarmModel.setIsDaily(true);
                                    getAlarmTimes(elementFromWeb, webUserAlarmModel);
                                }

                            }
                            if (nodeName.equalsIgnoreCase("DateAlarm")) {

                                if (elementFromWeb.hasAttributes()) {

                                }
                                if (elementFromWeb.hasChildNodes()) {
                                    // A date alarm reads both its alarm times and its `AlarmShift`
                                    // data into the same model.
                                    webUserAlarmModel.setOnDate(true);
                                    getAlarmTimes(elementFromWeb, webUserAlarmModel);
                                    getShift(elementFromWeb, webUserAlarmModel);

                                }

                            }
                            if (nodeName.equalsIgnoreCase("Description")) {
                                webUserAlarmModel.setDescription(elementFromWeb.getTextContent());
                            }
                            if (nodeName.equalsIgnoreCase("Id")) {
                                // Integer.valueOf throws NumberFormatException on blank or
                                // non-numeric text, and nothing in this method catches it.
                                webUserAlarmModel.setId(Integer.valueOf(elementFromWeb.getTextContent()));
                            }
                            if (nodeName.equalsIgnoreCase("IsActive")) {
                                // parseBoolean yields true only for "true" in any case; any other
                                // text, e.g. "1", gives false.
                                webUserAlarmModel.setIsActive(Boolean.parseBoolean(elementFromWeb.getTextContent()));
                            }
                            if (nodeName.equalsIgnoreCase("MonthlyAlarms")) {

                                if (elementFromWeb.hasAttributes()) {

                                }
                                if (elementFromWeb.hasChildNodes()) {
                                    // Monthly alarms only get the flag here; no times or days are
                                    // read from them.
                                    webUserAlarmModel.setIsMonthly(true);
                                }
                            }
                            if (nodeName.equalsIgnoreCase("Name")) {
                                webUserAlarmModel.setName(elementFromWeb.getTextContent());
                            }
                            if (nodeName.equalsIgnoreCase("DrugPackageId")) {
                                webUserAlarmModel.setUserDrugId(Integer.valueOf(elementFromWeb.getTextContent()));
                            }
                            if (nodeName.equalsIgnoreCase("WeeklyAlarms")) {

                                if (elementFromWeb.hasAttributes()) {

                                }
                                if (elementFromWeb.hasChildNodes()) {
                                    webUserAlarmModel.setIsWeekly(true);
                                    getWeeklyAlarms(elementFromWeb, webUserAlarmModel);
                                }
                            }

                        }


                        // Expands one web alarm into zero or more local rows; a null result adds
                        // nothing.
                        ArrayList<AlarmModel> temp = WebUserAlarmModel.generateAlarmModelArray(webUserAlarmModel);

                        if (temp != null)
                            insertAlarmList.addAll(temp);


                    }
                }
            }

        } else {

            // With null, onPostExecute skips all database work.
            insertAlarmList = null;
        }
        return insertAlarmList;

    }


    /**
     * Returns the value of the first text child of the first `child` descendant of `el`, or
     * `defaultValue` when there is none.
     */
    public String getStringElementValues(Element el, String child, String defaultValue) {
        String nodeValue;

        try {
            // A missing tag or an empty element such as `<Name/>` makes `item(0)` return null. The
            // next call then throws, and the catch turns that into `defaultValue`.
            nodeValue = el.getElementsByTagName(child).item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            nodeValue = defaultValue;
        }
        return nodeValue;
    }


    @Override
    protected void onPostExecute(ArrayList<AlarmModel> insertAlarmList) {
        super.onPostExecute(insertAlarmList);

        // Runs on the UI thread, so the database writes below happen there.
        if (insertAlarmList != null) {
        for (int i = 0; i < insertAlarmList.size(); i++) {
            AlarmModel alarmModel = new AlarmModel();
            alarmModel = insertAlarmList.get(i);
            // Rows whose `remoteRxId` is already stored are skipped entirely, and so are disabled
            // rows.
            if (!dbHelper.alarmExists(alarmModel.remoteRxId)) {
                if (alarmModel.isEnabled == true) {
                    // Alarms are cancelled before the row is written and set again after, so the
                    // registration is rebuilt once per new enabled row.
                    AlarmManagerHelper.cancelAlarms(context.getApplicationContext());

                    if (alarmModel.isDaily) {
                        // Daily and weekly alarms also start an asynchronous fetch of their taken
                        // history for this user, once the row is inserted.
                        dbHelper.createRemoteRx(alarmModel);
                        // The takens fetch is keyed by this row's `remoteRxId` and the user the
                        // alarms were fetched for.
                        CheckUserAlarmTakens userAlarm = new CheckUserAlarmTakens(context.getApplicationContext(), alarmModel.remoteRxId , alarmForUserId);
                        userAlarm.execute();
                    } else if (alarmModel.repeatWeekly) {
                        // A weekly row is inserted only if no matching weekly entry exists. Its
                        // takens fetch starts even when the row was already there.
                        if (!dbHelper.weeklyExists(alarmModel)) {
                            dbHelper.createRemoteRx(alarmModel);

                        }
                        CheckUserAlarmTakens userAlarm = new CheckUserAlarmTakens(context.getApplicationContext(), alarmModel.remoteRxId, alarmForUserId);
                        userAlarm.execute();

                    } else if (alarmModel.isShift) {
                        // Shift rows are checked for duplicates the same way but start no takens
                        // fetch.
                        if (!dbHelper.shiftExists(alarmModel)) {
                            dbHelper.createRemoteRx(alarmModel);
                        }

                    } else if (alarmModel.repeatMonthly) {
                    }

                    // This also runs for an enabled row that matched none of the types, even
                    // though nothing was inserted for it.
                    AlarmManagerHelper.setAlarms(context.getApplicationContext());



                }

            }

        }


    }
    }


    /**
     * Reads every `WeeklyAlarm` under the element into a `WeeklyAlarmModel`. Any `AlarmTime` found
     * one level below a `WeeklyAlarm` child is added to the web model's list of times.
     */
    private void getWeeklyAlarms(Element alarmTimes, WebUserAlarmModel webUserAlarmModel) {


        // Matches `WeeklyAlarm` elements at any depth below `alarmTimes`.
        NodeList weeklyNode = alarmTimes.getElementsByTagName("WeeklyAlarm");

        if (weeklyNode != null) {


            for (int start = 0; start < weeklyNode.getLength(); start++) {
                Element n = (Element) weeklyNode.item(start);
                WeeklyAlarmModel weeklyAlarmModel = new WeeklyAlarmModel();

                // Walks every child node of one `WeeklyAlarm`; text nodes have no children and no
                // matching name, so they fall through.
                for (int i = 0; i < n.getChildNodes().getLength(); i++) {
                    Node n2 = n.getChildNodes().item(i);
                    String tempWeekId = "0";

                    if (n2.hasChildNodes()) {

                        for (int j = 0; j < n2.getChildNodes().getLength(); j++) {
                            // Only `AlarmTime` grandchildren that have content become time models;
                            // an empty `<AlarmTime/>` is skipped.
                            if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("AlarmTime") && n2.getChildNodes().item(j).hasChildNodes()) {
                                AlarmTimeModel alarmTimeModel = new AlarmTimeModel();
                                for (int at = 0; at < n2.getChildNodes().item(j).getChildNodes().getLength(); at++) {

                                    String AlarmTimeNode = n2.getChildNodes().item(j).getChildNodes().item(at).getNodeName();
                                    if (AlarmTimeNode.equalsIgnoreCase("Dosage")) {
                                        alarmTimeModel.setAT_Dosage(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent());
                                    }
                                    if (AlarmTimeNode.equalsIgnoreCase("Id")) {
                                        alarmTimeModel.setAT_Id(Integer.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                    }
                                    if (AlarmTimeNode.equalsIgnoreCase("IsActive")) {
                                        alarmTimeModel.setAT_IsActive(Boolean.parseBoolean(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                    }
                                    if (AlarmTimeNode.equalsIgnoreCase("OccurrenceNumber")) {
                                        alarmTimeModel.setAT_OccurrenceNumber(Integer.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                    }
                                    if (AlarmTimeNode.equalsIgnoreCase("StopDate")) {
                                        // Unlike `getAlarmTimes`, the text is parsed as it stands:
                                        // "-1" becomes -1L, and non-numeric text throws without
                                        // being caught here.
                                        alarmTimeModel.setAT_StopDate( Long.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                    }
                                    if (AlarmTimeNode.equalsIgnoreCase("Time")) {
                                        alarmTimeModel.setAT_Time(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent());
                                    }
                                        alarmTimeModel.setAT_WeeklyId(tempWeekId);
                                }
                                webUserAlarmModel.addAlarmTime(alarmTimeModel);

                            }
                        }


                    }

                    if (n2.getNodeName().equalsIgnoreCase("Id")) {
                        weeklyAlarmModel.setWAM_Id(n2.getTextContent());
                        // The weekly `Id` is also handed to the web model through
                        // `updateAlarmsId`.
                        webUserAlarmModel.updateAlarmsId(n2.getTextContent());
                    }
                    if (n2.getNodeName().equalsIgnoreCase("DayOfWeek")) {
                        // The `DayOfWeek` text must be an integer, or NumberFormatException
                        // escapes.
                        weeklyAlarmModel.setWAM_DayOfWeek(Integer.valueOf(n2.getTextContent()));
                    }
                    if (n2.getNodeName().equalsIgnoreCase("StartDate")) {
                    }

                }
                // Added once per `WeeklyAlarm`, even if it had no `Id` or `DayOfWeek` child.
                webUserAlarmModel.addWeeklyAlarmModel(weeklyAlarmModel);
            }
        }
    }

    /**
     * Reads the shift type and value from the first `AlarmShift` descendant into the web model and
     * marks the model as a shift alarm.
     */
    private void getShift(Element shiftTimes, WebUserAlarmModel webUserAlarmModel) {

        // item(0) is null when no `AlarmShift` exists; casting null is allowed, and the null check
        // then skips the read.
        Element n = (Element) shiftTimes.getElementsByTagName("AlarmShift").item(0);

        if (n != null) {


            for (int i = 0; i < n.getChildNodes().getLength(); i++) {

                Node n2 = n.getChildNodes().item(i);
                if (n2.getNodeName().equalsIgnoreCase("ShiftType") && n2.getTextContent() != null) {
                    webUserAlarmModel.setShift_type(Integer.valueOf(n2.getTextContent()));
                }
                if (n2.getNodeName().equalsIgnoreCase("ShiftValue") && n2.getTextContent() != null) {
                    webUserAlarmModel.setShift_value(Integer.valueOf(n2.getTextContent()));
                }
                // Runs once per child node, whitespace text included, so any `AlarmShift` with a
                // child marks the model as a shift even without `ShiftType` or `ShiftValue`.
                webUserAlarmModel.setIsShift(true);

            }
        }


    }

    /**
     * Builds one `AlarmTimeModel` from each child of the first `AlarmTimes` descendant that has
     * content, and appends it to the web model's times.
     */
    private void getAlarmTimes(Element alarmTimes, WebUserAlarmModel webUserAlarmModel) {

        // Only the first `AlarmTimes` in document order is read; any later ones are ignored.
        Element n = (Element) alarmTimes.getElementsByTagName("AlarmTimes").item(0);
        if (n != null) {


            for (int i = 0; i < n.getChildNodes().getLength(); i++) {
                Node n2 = n.getChildNodes().item(i);
                // Text nodes have no children, so whitespace between entries is skipped here.
                if (n2.hasChildNodes()) {
                    AlarmTimeModel atm = new AlarmTimeModel();
                    for (int j = 0; j < n2.getChildNodes().getLength(); j++) {

                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("Dosage")) {
                            atm.setAT_Dosage(n2.getChildNodes().item(j).getTextContent());
                        }
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("Id")) {
                            atm.setAT_Id(Integer.valueOf(n2.getChildNodes().item(j).getTextContent()));
                        }
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("IsActive")) {
                            atm.setAT_IsActive(Boolean.parseBoolean(n2.getChildNodes().item(j).getTextContent()));
                        }
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("OccurrenceNumber")) {
                            atm.setAT_OccurrenceNumber(Integer.valueOf(n2.getChildNodes().item(j).getTextContent()));
                        }
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("StopDate")) {
                            // `StopDate` rules: "-1" gives 0, unparsable text such as "x" gives 0
                            // through the catch, and "1700" gives 1700L.
                            if(!n2.getChildNodes().item(j).getTextContent().equalsIgnoreCase("-1")) {
                                try {
                                    atm.setAT_StopDate(Long.valueOf(n2.getChildNodes().item(j).getTextContent()));
                                } catch (NumberFormatException e) {
                                    atm.setAT_StopDate(0L);
                                }
                            }else{
                                atm.setAT_StopDate(0L);
                            }


                        }
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("Time")) {
                            atm.setAT_Time(n2.getChildNodes().item(j).getTextContent());
                        }
                    }
                    webUserAlarmModel.addAlarmTime(atm);
                }
            }
        }
    }



}
