/*
 * Shows one user's details, taken from the local database and the intent's user id. It loads the
 * user and that user's drug list, logs a content view, and fills the list with four rows. All four
 * rows carry the same user and the same drug list and differ only in type. The toolbar title is
 * the user's name and surname, and its back arrow finishes the activity with result 0. The adapter
 * gets this activity as well as the rows, and loadUserAllergies opens AllergiesPicker for the same
 * user id.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.UserInfoAdapter;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.UserInfoListModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;

/**
 * One linked user's details (extra "UserId"): the user, their drugs, their last doses and their
 * allergies, as UserInfoAdapter rows of types 0, 1, 3 and 5.
 */
public class UserDetailsView extends Activity {
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_view);
        // Kept in a field because loadUserAllergies passes the same id on later.
        userId = getIntent().getStringExtra("UserId");
        AlarmDBHelper dbHelper = new AlarmDBHelper(getApplicationContext());
        // The title below reads this user with no null check, so the id must match a stored user.
        LocalUserModel user = dbHelper.getSingleUserDetails(userId);
        new Logger(new ContentViewEvent(), new SessionManager(getApplicationContext()).getUserId(), "userDetails");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(user.getName() + " " + user.getSurname());
        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        // SRC_ATOP paints the colour only where the arrow has pixels, so the arrow's shape stays
        // and it turns white.
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });

        // The database result is copied into one new list, and all four rows below share that same
        // list instance.
        ArrayList<AlarmModel> drugs = new ArrayList<>(dbHelper.getAllDrugsForUserList(userId));
        ArrayList<UserInfoListModel> rows = new ArrayList<>();
        // Each row's id equals its type, so the ids are 0, 1, 3 and 5, the user, drugs, last doses
        // and allergies rows of the class comment.
        for (int type : new int[]{0, 1, 3, 5}) {
            UserInfoListModel row = new UserInfoListModel();
            row.type = type;
            row.id = type;
            row.localUserModel = user;
            row.alarmModels = drugs;
            rows.add(row);
        }
        ((ListView) findViewById(R.id.user_details_list)).setAdapter(new UserInfoAdapter(this, rows, this));
    }

    /** Opens the allergies of this user. */
    public void loadUserAllergies() {
        Intent intent = new Intent(this, AllergiesPicker.class);
        intent.putExtra("UserId", userId);
        startActivity(intent);
    }
}
