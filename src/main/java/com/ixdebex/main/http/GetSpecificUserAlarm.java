/*
 * Fetches one user alarm by id from the API, turns its XML into AlarmModel entries and inserts the
 * ones the local database lacks. doInBackground walks each UserAlarm element and collects its
 * fields and flags into a WebUserAlarmModel. getAlarmTimes reads the times under a DailyAlarm, and
 * getWeeklyAlarms reads each WeeklyAlarm with its times. WebUserAlarmModel.generateAlarmModelArray
 * then expands the model into AlarmModel entries. onPostExecute runs on the UI thread and, for
 * each entry whose remoteRxId alarmExists does not find, starts a CheckUserAlarmTakens task,
 * inserts the entry and reschedules alarms around the insert.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetSpecificUserAlarm extends AsyncTask<String, Void, ArrayList<AlarmModel>> {
    String response = null;
    String Check;
    Urls url;
    XMLParser parser;
    NodeList nodelist;
    ArrayList<NameValuePair> postParameters;
    Context context;
    AlarmDBHelper dbHelper;
    SessionManager session;
    String alarmId;

    public GetSpecificUserAlarm(Context applicationContext, String alarmId) {
        this.url = new Urls();
        this.parser = new XMLParser();
        this.context = applicationContext;
        this.dbHelper = new AlarmDBHelper(applicationContext.getApplicationContext());
        this.session = new SessionManager(applicationContext.getApplicationContext());
        this.alarmId = alarmId;
        // This is the query pair for the request, so alarmId "15" gives alarmId=15; the same id is
        // later passed on to CheckUserAlarmTakens.
        this.Check = "alarmId=" + alarmId;
        this.url.Main = this.session.getApi();
    }

    @Override
    protected ArrayList<AlarmModel> doInBackground(String... par) {
        try {
            // If the request throws, response stays null and the check below returns an empty
            // list.
            this.response = CustomHttpClient.executeHttpGet(this.session.getApi() + this.url.getSpecificDrug + this.Check);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No response (e.g. network failure): nothing to insert
        if (this.response == null) {
            return new ArrayList<>();
        }
        this.response.toString().replaceAll("\\s+", "");
        XMLParser parser = new XMLParser();
        // Parsing uses the response text as received, whitespace included.
        this.nodelist = parser.getDomElement(this.response).getElementsByTagName("UserAlarm");
        ArrayList<AlarmModel> insertAlarmList = new ArrayList<>();
        Calendar.getInstance();
        // When there is no UserAlarm element there is nothing to insert, so an empty list goes to
        // onPostExecute.
        if (this.nodelist.getLength() == 0) {
            return insertAlarmList;
        }
        Element elementFromWeb;
        String nodeName;
        for (int i = 0; i < this.nodelist.getLength(); i++) {
            Element e = (Element) this.nodelist.item(i);
            // A fresh model for each UserAlarm keeps one alarm's flags and times from carrying
            // over into the next.
            WebUserAlarmModel wuam = new WebUserAlarmModel();
            NodeList userAlarmsList = e.getChildNodes();
            for (int x = 0; x < userAlarmsList.getLength(); x++) {
                // Only element children of UserAlarm are read; text nodes such as whitespace
                // between tags are skipped.
                if (userAlarmsList.item(x).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                elementFromWeb = (Element) userAlarmsList.item(x);
                nodeName = elementFromWeb.getTagName();
                if (nodeName.equalsIgnoreCase("AddingUserId")) {
                    wuam.setAddingUserId(elementFromWeb.getTextContent());
                }
                // Only a DailyAlarm with children marks the alarm daily and has its times read; an
                // empty element leaves the flag unset.
                if (nodeName.equalsIgnoreCase("DailyAlarm")) {
                    elementFromWeb.hasAttributes();
                    if (elementFromWeb.hasChildNodes()) {
                        wuam.setIsDaily(true);
                        getAlarmTimes(elementFromWeb, wuam);
                    }
                }
                // DateAlarm and MonthlyAlarms only set their flags; none of their content is read
                // here.
                if (nodeName.equalsIgnoreCase("DateAlarm")) {
                    elementFromWeb.hasAttributes();
                    if (elementFromWeb.hasChildNodes()) {
                        wuam.setOnDate(true);
                    }
                }
                if (nodeName.equalsIgnoreCase("Description")) {
                    wuam.setDescription(elementFromWeb.getTextContent());
                }
                if (nodeName.equalsIgnoreCase("Id")) {
                    // Integer.valueOf throws on an empty or non-numeric Id, and nothing in this
                    // method catches it.
                    wuam.setId(Integer.valueOf(elementFromWeb.getTextContent()));
                }
                if (nodeName.equalsIgnoreCase("IsActive")) {
                    // parseBoolean gives true only for "true" in any letter case.
                    wuam.setIsActive(Boolean.parseBoolean(elementFromWeb.getTextContent()));
                }
                if (nodeName.equalsIgnoreCase("MonthlyAlarms")) {
                    elementFromWeb.hasAttributes();
                    if (elementFromWeb.hasChildNodes()) {
                        wuam.setIsMonthly(true);
                    }
                }
                if (nodeName.equalsIgnoreCase("Name")) {
                    wuam.setName(elementFromWeb.getTextContent());
                }
                if (nodeName.equalsIgnoreCase("UserDrugId")) {
                    wuam.setUserDrugId(Integer.valueOf(elementFromWeb.getTextContent()));
                }
                // Weekly alarms carry their own times, which getWeeklyAlarms reads together with
                // the day of the week.
                if (nodeName.equalsIgnoreCase("WeeklyAlarms")) {
                    elementFromWeb.hasAttributes();
                    if (elementFromWeb.hasChildNodes()) {
                        wuam.setIsWeekly(true);
                        getWeeklyAlarms(elementFromWeb, wuam);
                    }
                }
            }
            // Entries from every UserAlarm are gathered into one list for onPostExecute.
            ArrayList<AlarmModel> temp = WebUserAlarmModel.generateAlarmModelArray(wuam);
            insertAlarmList.addAll(temp);
        }
        return insertAlarmList;
    }

    /**
     * Returns the value of the first child node of the first descendant named child; any
     * exception, such as no matching element or no child node, returns defaultValue instead.
     */
    public String getStringElementValues(Element el, String child, String defaultValue) {
        try {
            return el.getElementsByTagName(child).item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(ArrayList<AlarmModel> insertAlarmList) {
        super.onPostExecute(insertAlarmList);
        // This runs on the UI thread, so the database inserts and alarm rescheduling below happen
        // there.
        for (int i = 0; i < insertAlarmList.size(); i++) {
            AlarmModel insertModel = new AlarmModel();
            insertModel = insertAlarmList.get(i);
            // Entries whose remoteRxId is already stored are skipped, so fetching the same alarm
            // again adds no duplicates.
            if (!this.dbHelper.alarmExists(insertModel.remoteRxId)) {
                // CheckUserAlarmTakens runs as its own background task, so it may run before or
                // after the insert that follows.
                new CheckUserAlarmTakens(this.context.getApplicationContext(), insertModel.remoteRxId, this.alarmId).execute(new String[0]);
                // Alarms are cancelled before the insert and set again after it, once for each new
                // entry.
                AlarmManagerHelper.cancelAlarms(this.context.getApplicationContext());
                this.dbHelper.createRemoteRx(insertModel);
                AlarmManagerHelper.setAlarms(this.context.getApplicationContext());
            }
        }
    }

    /**
     * Reads WeeklyAlarm elements found anywhere below the given element. Each one holds child
     * elements such as Id and DayOfWeek, plus any child whose own children include AlarmTime
     * elements with Dosage, Id, IsActive, OccurrenceNumber, StopDate and Time. Each WeeklyAlarm
     * becomes one WeeklyAlarmModel, and every AlarmTime found becomes an AlarmTimeModel added
     * straight to webUserAlarmModel.
     */
    private void getWeeklyAlarms(Element alarmTimes, WebUserAlarmModel webUserAlarmModel) {
        NodeList weeklyNode = alarmTimes.getElementsByTagName("WeeklyAlarm");
        for (int start = 0; start < weeklyNode.getLength(); start++) {
            Element n = (Element) weeklyNode.item(start);
            WeeklyAlarmModel weeklyAlarmModel = new WeeklyAlarmModel();
            for (int i = 0; i < n.getChildNodes().getLength(); i++) {
                AlarmTimeModel atm;
                Node n2 = n.getChildNodes().item(i);
                // tempWeekId is never changed, so every AlarmTimeModel built here gets the weekly
                // id "0".
                String tempWeekId = "0";
                // Any child that has children is scanned, including simple fields like Id whose
                // only child is text; those simply contain no AlarmTime.
                if (n2.hasChildNodes()) {
                    int j = 0;
                    while (j < n2.getChildNodes().getLength()) {
                        // An AlarmTime with no children is skipped, so no empty time model is
                        // added.
                        if (n2.getChildNodes().item(j).getNodeName().equalsIgnoreCase("AlarmTime") && n2.getChildNodes().item(j).hasChildNodes()) {
                            atm = new AlarmTimeModel();
                            int at = 0;
                            while (at < n2.getChildNodes().item(j).getChildNodes().getLength()) {
                                String AlarmTimeNode = n2.getChildNodes().item(j).getChildNodes().item(at).getNodeName();
                                if (AlarmTimeNode.equalsIgnoreCase("Dosage")) {
                                    atm.setAT_Dosage(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent());
                                }
                                if (AlarmTimeNode.equalsIgnoreCase("Id")) {
                                    atm.setAT_Id(Integer.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                }
                                if (AlarmTimeNode.equalsIgnoreCase("IsActive")) {
                                    atm.setAT_IsActive(Boolean.parseBoolean(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                }
                                if (AlarmTimeNode.equalsIgnoreCase("OccurrenceNumber")) {
                                    atm.setAT_OccurrenceNumber(Integer.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                }
                                if (AlarmTimeNode.equalsIgnoreCase("StopDate")) {
                                    // StopDate must be a whole number that fits in a long,
                                    // otherwise Long.valueOf throws.
                                    atm.setAT_StopDate(Long.valueOf(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent()));
                                }
                                if (AlarmTimeNode.equalsIgnoreCase("Time")) {
                                    atm.setAT_Time(n2.getChildNodes().item(j).getChildNodes().item(at).getTextContent());
                                }
                                // This is set on every pass over the AlarmTime's children, with
                                // the same value each time.
                                atm.setAT_WeeklyId(tempWeekId);
                                at++;
                            }
                            webUserAlarmModel.addAlarmTime(atm);
                        }
                        j++;
                    }
                }
                // The weekly id goes both to the WeeklyAlarmModel and, through updateAlarmsId, to
                // webUserAlarmModel; children are read in document order, so AlarmTime entries
                // that come after Id are added after this call.
                if (n2.getNodeName().equalsIgnoreCase("Id")) {
                    weeklyAlarmModel.setWAM_Id(n2.getTextContent());
                    webUserAlarmModel.updateAlarmsId(n2.getTextContent());
                }
                if (n2.getNodeName().equalsIgnoreCase("DayOfWeek")) {
                    // Integer.valueOf throws on a non-numeric DayOfWeek.
                    weeklyAlarmModel.setWAM_DayOfWeek(Integer.valueOf(n2.getTextContent()));
                }
                if (n2.getNodeName().equalsIgnoreCase("StartDate")) {
                }
            }
            // The model is added even when no Id or DayOfWeek child was found, leaving those
            // fields unset.
            webUserAlarmModel.addWeeklyAlarmModel(weeklyAlarmModel);
        }
    }

    /**
     * Reads only the first AlarmTimes element below the given DailyAlarm. Each of its children
     * that has child nodes becomes one AlarmTimeModel, so whitespace text nodes are skipped.
     * Unlike the weekly times, no weekly id is set here.
     */
    private void getAlarmTimes(Element alarmTimes, WebUserAlarmModel webUserAlarmModel) {
        Element n = (Element) alarmTimes.getElementsByTagName("AlarmTimes").item(0);
        for (int i = 0; i < n.getChildNodes().getLength(); i++) {
            Node n2 = n.getChildNodes().item(i);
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
                        atm.setAT_StopDate(Long.valueOf(n2.getChildNodes().item(j).getTextContent()));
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
