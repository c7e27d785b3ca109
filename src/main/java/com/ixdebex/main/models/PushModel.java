/*
 * Holds one notification as public fields with getters and setters, and prepares display data for
 * it. buildPushModel copies the title, message, date, read flag and local id from another instance
 * into this one and fills the Build_* fields: a sender avatar or logo bitmap, a warning icon when
 * the title matches a template string, and a shortened message from getMESSAGETrim. The UTF
 * helpers and getOnlyHourAndMinute derive text on read without changing the fields.
 */
package com.ixdebex.main.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.ixdebex.main.R;

import java.io.UnsupportedEncodingException;

public class PushModel {
    public Boolean IS_SYNC = false;
    public Integer ALARM_ID;
    public Integer DAILY_ID;
    public Integer MONTHLY_ID;
    public Integer ONDATE_ID;
    public Integer WEEKLY_ID;
    public Integer DRUG_ID;
    public Integer TYPE;
    public Integer LOCAL_ID;
    public String MESSAGE = "";
    public String TITLE = "";
    public String EXTRAS = "";
    public Boolean READ = false;
    public String DATE = "";
    public String USER_NAME ="";
    public String ENTITY ="";
    public String ALARMS_ENTITY_ID ="";
    public String SENDER_USER_ID;
    public Integer REMOTE_ID;
    public String SENDER_USER_LOGIN ="";
    public String SENDER_USER_DEVICE ="";
    public long id;
    /**
     * The Build_* fields are written only by buildPushModel and keep their values across calls on
     * the same instance.
     */
    public String Build_title = "";
    public String Build_content = "";
    public String Build_content_trimmed = "";
    public Bitmap Build_bitmap=null;
    public BitmapDrawable Build_bitmap_temp=null;
    public Boolean getIS_SYNC() {
        return IS_SYNC;
    }

    public void setIS_SYNC(Boolean IS_SYNC) {
        this.IS_SYNC = IS_SYNC;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getENTITY() {
        return ENTITY;
    }

    public void setENTITY(String ENTITY) {
        this.ENTITY = ENTITY;
    }

    public String getALARMS_ENTITY_ID() {
        return ALARMS_ENTITY_ID;
    }

    public void setALARMS_ENTITY_ID(String ALARMS_ENTITY_ID) {
        this.ALARMS_ENTITY_ID = ALARMS_ENTITY_ID;
    }

    public PushModel(){

    }

    /**
     * Results go into this instance, which is returned; pm is only read. TYPE, REMOTE_ID, the
     * alarm and drug ids and the sender fields are not copied. A null TITLE on pm throws at the
     * warning check.
     */
    public PushModel buildPushModel(Context mContext,PushModel pm){

        // A non-empty sender id picks the avatar through AlarmModel; a null or empty id loads the
        // app logo into Build_bitmap_temp instead.
        if(pm.getSENDER_USER_ID()!=null){
                if(!pm.getSENDER_USER_ID().equalsIgnoreCase("")){
                    AlarmModel am = new AlarmModel();
                    Build_bitmap =am.getUserPhotoDrawableGray(mContext,pm.getSENDER_USER_ID());
                }else {
                    Build_bitmap_temp = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.poket_logo_icon_72);
                }
        }else {

                    Build_bitmap_temp = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.poket_logo_icon_72);
                }
            // Build_bitmap is only filled here while still null, so on a reused instance an
            // earlier bitmap stays unless the sender or warning branch replaces it. If the sender
            // branch left it null and no logo was ever loaded, Build_bitmap_temp is null and this
            // line throws.
            if(Build_bitmap==null){
                Build_bitmap = Build_bitmap_temp.getBitmap();
            }
        // Case-insensitive substring match against the warning template resource; a match replaces
        // any avatar with the red warning icon.
        if(pm.getTITLE().toLowerCase().contains(mContext.getString(R.string.poket_template_warning).toLowerCase())){
            Build_bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_warning_red_24dp)).getBitmap();
        }

        setLOCAL_ID(pm.getLOCAL_ID());
        Build_title =pm.getTITLE();
        READ=pm.isREAD();
        setTITLE(pm.getTITLE());
        setMESSAGE(pm.getMESSAGE());
        setDATE(pm.getDATE());
        // Build_content gets the shortened preview, while MESSAGE keeps the full text.
        Build_content=pm.getMESSAGETrim();

        return this;
    }

    public Integer getTYPE() {
        return TYPE;
    }
    /**
     * Reads TITLE's UTF-8 bytes back as ISO-8859-1 characters, so each non-ASCII character becomes
     * two or more; a null TITLE returns null.
     */
    public String getTitleUTF(){
        String rDescription=null;
        if(TITLE!=null){
            try {
                rDescription = new String(TITLE.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                Log.e("utf8", "conversion", e);
            }
        }else{
            rDescription=TITLE;
        }
        return rDescription;
    }
    /**
     * Same reinterpretation as getTitleUTF, applied to MESSAGE.
     */
    public String getMessageUTF(){
        String rDescription=null;
        if(MESSAGE!=null){
            try {
                rDescription = new String(MESSAGE.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                Log.e("utf8", "conversion", e);
            }
        }else{
            rDescription=MESSAGE;
        }
        return rDescription;
    }
    public void setTYPE(Integer TYPE) {
        this.TYPE = TYPE;
    }

    public void setLOCAL_ID(Integer LOCAL_ID) {
        this.LOCAL_ID = LOCAL_ID;
    }

    public void setREMOTE_ID(Integer REMOTE_ID) {
        this.REMOTE_ID = REMOTE_ID;
    }
    public void setMESSAGE(String MESSAGE){ this.MESSAGE = MESSAGE;}
    public void setTITLE(String TITLE){ this.TITLE = TITLE;}
    public void setDRUG_ID(Integer DRUG_ID){this.DRUG_ID = DRUG_ID;}
    public void setALARM_ID(Integer ALARM_ID){this.ALARM_ID = ALARM_ID;}
    public void setDAILY_ID(Integer DAILY_ID){this.DAILY_ID = DAILY_ID;}
    public void setWEEKLY_ID(Integer WEEKLY_ID){this.WEEKLY_ID = WEEKLY_ID;}
    public void setMONTHLY_ID(Integer MONTHLY_ID){this.MONTHLY_ID = MONTHLY_ID;}
    public void setONDATE_ID(Integer ONDATE_ID){this.ONDATE_ID = ONDATE_ID;}
    public void setEXTRAS(String EXTRAS){this.EXTRAS = EXTRAS;}
    public void setDATE(String DATE){this.DATE=DATE;}
    public void setSENDER_USER_ID(String SENDER_USER_ID){this.SENDER_USER_ID=SENDER_USER_ID;}
    public void setSENDER_USER_LOGIN(String SENDER_USER_LOGIN){this.SENDER_USER_LOGIN=SENDER_USER_LOGIN;}
    public void setSENDER_USER_DEVICE(String SENDER_USER_DEVICE){this.SENDER_USER_DEVICE=SENDER_USER_DEVICE;}
    public void setREAD(Boolean READ){this.READ=READ;}
    /**
     * Returns the second space-separated token; for "<date> 10:30" that is "10:30". A DATE without
     * a space gives "".
     */
    public String getOnlyHourAndMinute(){
        String temp = null;
        if(this.DATE!=null){
            // A DATE whose only space is at the end splits into one token, so index 1 throws
            // ArrayIndexOutOfBoundsException; a null DATE returns null.
            temp = this.DATE.contains(" ") ? this.DATE.split(" ")[1] : "";
        }

    return  temp;
    }

    public String getDATE(){return DATE;}
    public Integer getREMOTE_ID(){return REMOTE_ID;}
    public Integer getLOCAL_ID(){return LOCAL_ID;}
    public String getMESSAGE(){return MESSAGE;}
    /**
     * Returns null for a null or empty message. Otherwise the text is cut after the marker when
     * present, then anything longer than 35 characters becomes its first 35 plus "...": a
     * 50-character message yields 38 characters, while one of exactly 35 stays unchanged.
     */
    public String getMESSAGETrim(){
        Integer length = 35;
         String temp  = this.getMESSAGE();
         String output =null;
        if(temp!=null&&!temp.equalsIgnoreCase("")){
            // Keeps only the text between the first and second marker. If the marker ends the
            // message, the result is an empty string.
            if(temp.contains("o treści:")){
                output =  temp.split("o treści:", -1)[1];
            }else{
                output = temp;
            }
        }

        if(output!=null){
            if(output.length()>length){
                output =output.substring(0, length)+"...";
            }
        }
        return output;
    }
    public String getTITLE(){return TITLE;}
    public Integer getDRUG_ID(){return DRUG_ID;}
    public Integer getALARM_ID(){return ALARM_ID;}
    public Integer getDAILY_ID(){return DAILY_ID;}
    public Integer getWEEKLY_ID(){return WEEKLY_ID;}
    public Integer getMONTHLY_ID(){return MONTHLY_ID;}
    public Integer getONDATE_ID(){return ONDATE_ID;}
    public String getEXTRAS(){return EXTRAS;}
    public String getSENDER_USER_ID(){return SENDER_USER_ID;}
    public String getSENDER_USER_LOGIN(){return SENDER_USER_LOGIN;}
    public String getSENDER_USER_DEVICE(){return SENDER_USER_DEVICE;}
    public Boolean isREAD(){return READ;}
}
