/*
 * An activity that shows the payment_controller layout under a toolbar titled "Prepaid details",
 * and has a helper that reports an error as a short toast.
 */
package com.ixdebex.main.payments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.ixdebex.main.R;
import com.ixdebex.main.session.SessionManager;

public class PaymentController extends Activity {



    /**
     * The fields are compile-time static finals, so they can be read as
     * PaymentController.Constants.CURRENCY_CODE_USD without any instance.
     */
    public class Constants {

    public static final int WALLET_ENVIRONMENT = 3;
    public static final String CURRENCY_CODE_USD = "USD";
    public static final String MERCHANT_NAME = "ixdeBex HealthPoint";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_controller);
        // findViewById searches the layout inflated by setContentView, so that call has to come
        // first or the lookup finds no toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Prepaid details");

        SessionManager sm=new SessionManager(getApplicationContext());

    }


    private void setErrorMessage(String errorMessage) {
       Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

    }
}
