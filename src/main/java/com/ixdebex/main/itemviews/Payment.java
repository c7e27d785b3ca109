/*
 * Takes a 4-character code, sends it with PaymentRequest and finishes with RESULT_OK when the
 * reply is "1". Typing the fourth character starts the request and locks the field. The request
 * reports back through the ApiListener methods: dialogShow while it works, and apiResult with the
 * reply. Any other reply, or none, clears and unlocks the field for another try.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdebex.main.R;
import com.ixdebex.main.helpers.NetworkHelper;
import com.ixdebex.main.http.PaymentRequest;
import com.ixdebex.main.interfaces.ApiListener;

public class Payment extends Activity implements ApiListener {


	ImageView proceedPayment;
	EditText pinField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Payments");
		// The arrow drawable is tinted white with SRC_ATOP, which keeps its shape and replaces its
		// color.
		Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
		upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(upArrow);
		
		
		
		pinField  = (EditText) findViewById(R.id.TokenPin);
		proceedPayment = (ImageView) findViewById(R.id.prepaid);
		
		proceedPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		 pinField.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void beforeTextChanged(CharSequence s, int start,
		                int count, int after) {
		        }
		 
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
		        	// A complete 4-character code starts the payment request
		        	if ( s.length() == 4 ) {
                        // When offline, the field stays enabled with its 4 characters; deleting
                        // one and typing it again runs this check again.
                        if (NetworkHelper.isOnline(getApplicationContext())) {
							new PaymentRequest(getApplicationContext(), Payment.this, s.toString()).execute();

                            // Input is locked once a request is sent. Only Unlock
                            // re-enables it.
                            pinField.setEnabled(false);
                        }
                        else
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.poket_text_no_internet),Toast.LENGTH_SHORT).show();
                    }
		        }
		 
		        @Override
		        public void afterTextChanged(Editable s) {
		       }
		    });
		 
		 
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Leaving through the toolbar also reports RESULT_OK, the same result code a
				// successful payment gives.
				setResult(RESULT_OK);
                finish();
            }
        });
		
        
        pinField.setFocusableInTouchMode(true);
        pinField.setFocusable(true);
        pinField.requestFocus();
        
    }

	/**
	 * Clearing the text drops its length to 0, so onTextChanged starts no new request, and the
	 * user must type four characters again.
	 */
	private void Unlock()
	{
		pinField.setText(null);
		pinField.setEnabled(true);
		pinField.requestFocus();
	}
	@Override
	public void apiResult(String response) {
		if (response != null)
        {
        	// Only the reply "1", compared without regard to case, counts as success; "0" or any
        	// other text unlocks the field.
        	if (response.equalsIgnoreCase("1")) {
				setResult(RESULT_OK);
				finish();
			}
        	else
        	{
        		Unlock();
        		Toast.makeText(getApplicationContext(), "Check if entered code is valid",Toast.LENGTH_SHORT).show();
        	}
        }
        else
        {
			// A null reply is handled the same way as a rejected code.
			Unlock();
        	Toast.makeText(getApplicationContext(), "Check if entered code is valid",Toast.LENGTH_SHORT).show();
        }
	}
	
	
	@Override
	public void dialogShow() {
		// Shows only a short toast; the disabled field is what stops a second request while this
		// one is pending.
		Toast.makeText(getApplicationContext(), "Processing payment, please wait.",Toast.LENGTH_SHORT).show();
	}

	public static class Constants
	{
		public static final String MERCHANT_NAME = "Awesome Bike Store";
		public static final String CURRENCY_CODE_USD = "USD";


	}

}
