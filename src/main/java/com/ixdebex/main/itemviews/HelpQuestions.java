/*
 * An activity that shows nine FAQ questions and returns the chosen topic to its caller. Tapping a
 * row sets RESULT_OK with a single boolean extra named for that topic and then finishes. The
 * contact link instead opens MessagePanel in support mode and finishes without setting a result,
 * so the caller gets the default RESULT_CANCELED. The toolbar's up arrow simply finishes.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.FaqAdapter;
import com.ixdebex.main.communication.Analytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HelpQuestions extends Activity {
    private Tracker mTracker;
    ListView listView;
    TextView btn_contact;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_view);

        // Initialize toolbar


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poket_text_help_faq));

        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        // SRC_ATOP tints only the arrow's opaque pixels white and keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Analytics application = (Analytics) getApplication();
        mTracker = application.getDefaultTracker();
        // The localized FAQ title is used both as the screen name and as the event category, so
        // both follow the device language.
        mTracker.setScreenName(getString(R.string.poket_text_help_faq));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        btn_contact = (TextView) findViewById(R.id.txt_contact_us);
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start MessagePanel
                Intent message_poket = new Intent(HelpQuestions.this, MessagePanel.class);

                // MessagePanel reads this flag to switch to support mode, where the report goes
                // through SendReport and nothing is saved locally.
                message_poket.putExtra("CONTACT_SUPPORT", true);
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.poket_text_help_faq)).setAction("btn Contact").build());
                startActivity(message_poket);
                // The help screen closes once the message screen is started.
                finish();
            }
        });


        listView = (ListView) findViewById(R.id.faq_list);
        // FAQ questions
        final String Lista[] = {
                getString(R.string.poket_faq_question_1),
                getString(R.string.poket_faq_question_2),
                getString(R.string.poket_faq_question_3),
                getString(R.string.poket_faq_question_4),
                getString(R.string.poket_faq_question_5),
                getString(R.string.poket_faq_question_6),
                getString(R.string.poket_faq_question_7),
                getString(R.string.poket_faq_question_8),
                getString(R.string.poket_faq_question_9),
        };


        // making the Adapter use the questions array
        FaqAdapter faqAdapter = new FaqAdapter(this, Lista);
        // The adapter shows the questions in array order, so a row's position equals its index in
        // Lista, from 0 to 8.
        listView.setAdapter(faqAdapter);
        // Action for item click: return the selected help topic
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position maps to exactly one topic flag, and only one branch can match
                // because position has a single value. For example, tapping the third row
                // (position 2) returns HELPER_EDIT_DRUG set to true with RESULT_OK. The nine
                // checks cover every row in the nine-item list.
                if (position == 0) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_NEW_DRUG", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 1) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_NEW_USER", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 2) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_EDIT_DRUG", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 3) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_SEARCH_DRUG", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 4) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_PREGNANCY", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 5) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_INTERACTION", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 6) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_MESSAGE", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 7) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_HISTORY", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
                if (position == 8) {
                    Intent output = new Intent();
                    output.putExtra("HELPER_ALLERGY", true);
                    setResult(RESULT_OK, output);
                    finish();
                }
            }
        });


    }

}
