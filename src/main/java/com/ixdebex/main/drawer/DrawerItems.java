/*
 * Builds the navigation drawer entries for the signed-in user from the session's role and
 * interface level. loadItems picks which entries appear and in what order, and each getter makes
 * one entry with a localized title and an icon read through the stored Context. The SessionManager
 * created in the constructor is the shared state: the role decides the list, and the basic
 * interface level adds a secondary line of help text to each screen entry. Every call builds new
 * DrawerItem objects, so callers get a fresh list each time.
 */
package com.ixdebex.main.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdebex.main.R;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;

import java.util.ArrayList;

public class DrawerItems {
    private ArrayList<DrawerItems> userItems = new ArrayList<>();
    private SessionManager sm;
    private Context context;

    public DrawerItems(Context context) {

        this.context = context;
        sm = new SessionManager(context);
    }

    /**
     * Caregivers and doctors get home, caretakers, calendar, drugs, history and messages in that
     * order. Everyone else gets home, then drugs, then caretakers only at the advanced or pro
     * level, then calendar, history and messages. For example, a basic-level patient gets five
     * entries and an advanced one gets six.
     */
    public ArrayList<DrawerItem> loadItems() {
        ArrayList<DrawerItem> drawerItemsList = new ArrayList<>();

        if (sm.isCareGiver() || sm.isDoctor()) {
            drawerItemsList.add(getMainScreen());

            drawerItemsList.add(getCaretakersScreen());
            drawerItemsList.add(getCalendarScreen());

            drawerItemsList.add(getDrugScreen());
            drawerItemsList.add(getHistoryScreen());
            drawerItemsList.add(getMessagesScreen());

            // The login is compared ignoring case, so "TestUser" also matches. A match appends a
            // text-only Debug entry with no icon as the seventh item.
            if (sm.getUserLogin().equalsIgnoreCase("testuser")) {

                drawerItemsList.add(new DrawerItem().setTextPrimary("Debug"));
            }
        } else {
            drawerItemsList.add(getMainScreen());
            drawerItemsList.add(getDrugScreen());

            if (sm.isAdvancedInterface() || sm.isProInterface()) {
                drawerItemsList.add(getCaretakersScreen());
            }

            drawerItemsList.add(getCalendarScreen());
            drawerItemsList.add(getHistoryScreen());
            drawerItemsList.add(getMessagesScreen());
        }

        return drawerItemsList;
    }

    /**
     * The home entry uses the logo drawable instead of a 24dp action icon, and its title is read
     * through getResources().
     */
    public DrawerItem getMainScreen() {
        DrawerItem main_screen = new DrawerItem();

        main_screen.setTextPrimary(context.getResources().getString(R.string.user_menu_home_screen));
        main_screen.setImage(context.getResources().getDrawable(R.drawable.ic_poket_logo));

        // Secondary help text appears only at the basic interface level, and the same check
        // repeats in each getter below. Advanced and pro users see titles only.
        if (sm.isBasicInterface()) {
            main_screen.setTextSecondary(context.getString(R.string.user_menu_home_secondary));
        }

        return main_screen;
    }

    public DrawerItem getAlarmScreen() {
        DrawerItem alarm_screen = new DrawerItem();

        alarm_screen.setTextPrimary(context.getString(R.string.user_menu_alarm_primary));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_alarm_black_24dp);
        alarm_screen.setImage(drawable);

        if (sm.isBasicInterface()) {
            alarm_screen.setTextSecondary(context.getString(R.string.user_menu_alarm_secondary));
        }

        return alarm_screen;
    }

    public DrawerItem getCalendarScreen() {
        DrawerItem calendar_view = new DrawerItem();

        calendar_view.setTextPrimary(context.getResources().getString(R.string.user_menu_calendar));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_event_note_black_24dp);
        calendar_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            calendar_view.setTextSecondary(context.getString(R.string.poket_user_menu_calendar_summary));
        }

        return calendar_view;
    }

    public DrawerItem getCaretakersScreen() {
        DrawerItem caretaker_view = new DrawerItem();

        caretaker_view.setTextPrimary(context.getResources().getString(R.string.user_menu_users));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_supervisor_account_black_24dp);
        caretaker_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            caretaker_view.setTextSecondary(context.getString(R.string.user_menu_users_summary));
        }

        return caretaker_view;
    }

    /**
     * This is the only getter whose help text also depends on role. Caregivers and doctors get one
     * line and all other users another, and neither is shown outside the basic level.
     */
    public DrawerItem getHistoryScreen() {
        DrawerItem history_view = new DrawerItem();

        history_view.setTextPrimary(context.getString(R.string.poket_user_menu_history));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_history_black_24dp);
        history_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            if (sm.isCareGiver() || sm.isDoctor()) {
                history_view.setTextSecondary(context.getString(R.string.user_menu_history_caregiver_secondardy));
            } else {
                history_view.setTextSecondary(context.getString(R.string.user_menu_history_patient_secondardy));
            }
        }

        return history_view;
    }

    public DrawerItem getMessagesScreen() {
        DrawerItem messages_view = new DrawerItem();

        messages_view.setTextPrimary(context.getString(R.string.poket_user_menu_messages));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_chat_bubble_black_24dp);
        messages_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            messages_view.setTextSecondary(context.getString(R.string.poket_user_menu_drugs_summary));
        }

        return messages_view;
    }

    public DrawerItem getDrugScreen() {
        DrawerItem drugs_view = new DrawerItem();

        drugs_view.setTextPrimary(context.getString(R.string.poket_user_menu_drugs));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_assignment_late_black_24dp);
        drugs_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            drugs_view.setTextSecondary(context.getString(R.string.user_menu_drugs_secondary));
        }

        return drugs_view;
    }

    public DrawerItem getAppointments() {
        DrawerItem app_view = new DrawerItem();

        app_view.setTextPrimary(context.getString(R.string.poket_user_menu_app));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_assignment_black_24dp);
        app_view.setImage(drawable);

        if (sm.isBasicInterface()) {
            app_view.setTextSecondary(context.getString(R.string.user_menu_app_secondary));
        }

        return app_view;
    }
}
