/*
 * A login screen fragment with three entry paths: email and password, Google Sign-In, and a guest
 * account keyed on the device's Android ID. The guest and Google paths first register through
 * RegisterUser, whose registerResult callback then starts a LogInUser request, while the email
 * path calls LogInUser directly. Results come back through the listener callbacks: the two dialog
 * methods create pDialog, and apiResult maps the response code to field errors or opens
 * DrawerActivity and finishes the host. Action buttons are disabled while a request runs and
 * re-enabled on the failure paths. The googleSignIn flag and its cached account fields decide
 * which credentials registerResult sends and whether apiResult refreshes the local user row.
 */
package com.ixdebex.main.usercontroller;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.http.LogInUser;
import com.ixdebex.main.http.RegisterUser;
import com.ixdebex.main.http.SendReport;
import com.ixdebex.main.http.UpdateUserDetails;
import com.ixdebex.main.interfaces.ApiListener;
import com.ixdebex.main.interfaces.RegisterListener;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is login fragment
 */


public class Fragment_LogIn extends Fragment implements ApiListener, RegisterListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Bound in onCreateView; the click listeners read editLogin and editPassword only when
     * clicked, which is after these fields are assigned further down that method.
     */
    EditText editLogin, editPassword;
    TextView move_reset, move_signup;
    LinearLayout layoutbottom, withoutAccount;

    private GoogleApiClient mGoogleApiClient;

    SessionManager sm;

    /**
     * uid holds Settings.Secure.ANDROID_ID and serves as the guest username suffix, guest password
     * and device id; MainUrl is chosen by locale before each request and reused by the follow-up
     * login in registerResult.
     */
    String uid, MainUrl;

    /**
     * Created by dialogShow or showDialog and dismissed in apiResult; apiResult dereferences it at
     * once, so one of the dialog callbacks must run before it.
     */
    SweetAlertDialog pDialog;

    private GoogleCloudMessaging gcm;
    private NotificationHub hub;

    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tags the Google sign-in intent so onActivityResult can pick out its result.
     */
    private int RC_SIGN_IN = 100;

    /**
     * Set only after a successful Google sign-in and cleared in onConnectionFailed; the password
     * is a fixed prefix plus the email, and registerResult and apiResult branch on the flag.
     */
    boolean googleSignIn = false;
    String googleSignIn_login = null;
    String googleSignIn_pass = null;
    String googleSignIn_name = null;
    String googleSignIn_photoUrl = null;


    SignInButton gsign = null;

    /**
     * A static single thread shared by every instance, so report tasks from apiResult run one at a
     * time in submission order.
     */
    private static final ExecutorService reportExecutor = Executors.newSingleThreadExecutor();


    /**
     * Inflates the layout, wires the four entry controls, builds the Google client and session
     * manager, then clears focus and hides the keyboard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.final_activity_login, container, false);

        //Device ID
        uid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        //Go to signup
        move_signup = (TextView) rootView.findViewById(R.id.btn_move_to_signup);
        // The cast requires the host to be a LoginViewPager, or a ClassCastException is thrown;
        // the Logger event records the device id along with the action.
        move_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginViewPager) getActivity()).goToSignup();

                new Logger(new CustomEvent("Login"), "login " + uid, "goToSignup");

            }
        });

        //Go to reset
        move_reset = (TextView) rootView.findViewById(R.id.btn_move_to_reset);
        move_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginViewPager) getActivity()).goToReset();

                new Logger(new CustomEvent("Login"), "login " + uid, "goToReset");

            }
        });

        //Login without account
        withoutAccount = (LinearLayout) rootView.findViewById(R.id.withoutAccount);
        withoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    //first lock all buttons and show please wait message
                    setStateForButtons(false);
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.poket_text_please_wait), Toast.LENGTH_LONG).show();
                    new Logger(new CustomEvent("Login without"), "without account " + uid, "Login without");
                    //Login without account and register this user in remote server database as guest register type(1)
                    final Timer timer = new Timer();
                    // The task runs on the Timer's own background thread; Looper.prepare gives
                    // that thread a looper, and get() blocks it rather than the UI thread until
                    // RegisterUser completes.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            Urls urls = new Urls();
                            // Language code pl selects the Polish server base and any other locale
                            // selects the default; the same choice is repeated at each request
                            // site.
                            if (Locale.getDefault().getLanguage().toString().equalsIgnoreCase("pl")) {
                                MainUrl = urls.MainPL;
                            } else {
                                MainUrl = urls.Main;
                            }
                            // On interruption or execution failure only the stack trace is
                            // printed, and the timer is still cancelled afterwards so its thread
                            // ends.
                            try {
                                new RegisterUser(getActivity(), 1, "guest" + uid, uid, "guest" + uid + "@guest.example",
                                        uid, Fragment_LogIn.this, MainUrl).execute().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                            timer.cancel();

                        }
                    }, 600);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.poket_text_no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Regular login by mail and password
        layoutbottom = (LinearLayout) rootView.findViewById(R.id.layoutbottom);
        layoutbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check network
                if (isOnline()) {
                    //first lock all buttons
                    setStateForButtons(false);
                    // Both fields need more than 3 characters, which already covers the != 0 test;
                    // a 3-character login sets an error, re-enables the buttons and raises the
                    // keyboard.
                    if ((editLogin.getText().length() != 0) && (editLogin.getText().length() > 3)) {
                        if ((editPassword.getText().length() != 0) && (editPassword.getText().length() > 3)) {
                            // request authentication with remote server
                            Urls urls = new Urls();
                            if (Locale.getDefault().getLanguage().toString().equalsIgnoreCase("pl")) {
                                MainUrl = urls.MainPL;
                            } else {
                                MainUrl = urls.Main;
                            }
                            // The trimmed values are sent, but the length check above counted
                            // untrimmed text, so "abc " passes with length 4 and is sent as "abc".
                            new LogInUser(getActivity(), editLogin.getText().toString().trim(),
                                    editPassword.getText().toString().trim(), uid, Fragment_LogIn.this, true, MainUrl).execute();

                            new Logger(new CustomEvent("Login"), "login " + uid, "first login");
                            //Disable inputs while logging in
                            editLogin.setEnabled(false);
                            editPassword.setEnabled(false);
                        } else {

                            editPassword.setError(getActivity().getString(R.string.fragment_login_proper_password));
                            setStateForButtons(true);

                            new Logger(new CustomEvent("Login"), "login " + uid, "editPassword error");

                            showKeyboard();

                        }
                    } else {

                        editLogin.setError(getActivity().getString(R.string.fragment_login_proper_name));
                        setStateForButtons(true);

                        new Logger(new CustomEvent("Login"), "login " + uid, "editLogin error");

                        showKeyboard();

                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.poket_text_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        editLogin = (EditText) rootView.findViewById(R.id.log_in_mail);
        editPassword = (EditText) rootView.findViewById(R.id.log_in_pass);

        //Removing spaces from user input mail
        editLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips every space as it is typed or pasted, so "a b@x" becomes "ab@x"; setText
                // fires this watcher again, but that pass finds nothing to change and stops, and
                // the cursor is moved to the end.
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    editLogin.setText(result);
                    editLogin.setSelection(result.length());
                }
            }
        });

        //Configure GoogleSignInOptions for login
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail()
                .build();
        // enableAutoManage ties the client to the host activity's lifecycle and throws
        // IllegalStateException if that activity already holds an auto-managed client; the
        // exception is ignored, and mGoogleApiClient is then not assigned by this call.
        try {
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException e) {
            //already initialized
        }
        gsign = (SignInButton) rootView.findViewById(R.id.googleSignInButton);
        //signIn
        gsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are locked before sign-in; signIn when offline, or a failed result
                // in handleSignInResult, unlocks them again.
                setStateForButtons(false);
                signIn();
            }
        });
        sm = new SessionManager(getActivity().getApplicationContext());
        //Remove focus from inputs
        editLogin.clearFocus();
        editPassword.clearFocus();
        //Hide keyboard if its visible
        hideKeyboard();
        return rootView;
    }

    /**
     * Toggles only the three action controls; the text fields are toggled separately by the email
     * path and by unlockEdit.
     */
    public void setStateForButtons(Boolean state) {
        layoutbottom.setEnabled(state);
        gsign.setEnabled(state);
        withoutAccount.setEnabled(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results tagged RC_SIGN_IN are handled here; getSignInResultFromIntent turns the
        // returned intent into a success or failure result.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void signIn() {
        if (isOnline()) {
            // The result arrives in onActivityResult under RC_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.poket_text_no_internet), Toast.LENGTH_SHORT).show();
            setStateForButtons(true);
        }
    }

    /**
     * Reverses every lock the email path applies, the buttons and both inputs, and forces the
     * keyboard up so the user can correct the input.
     */
    public void unlockEdit() {
        setStateForButtons(true);
        editLogin.setEnabled(true);
        editPassword.setEnabled(true);
        showKeyboard();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success the account's fields are cached for registerResult and apiResult; on failure
        // only the buttons are unlocked.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            String personName = acct.getDisplayName();
            String personPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;
            String email = acct.getEmail();
            googleSignIn = true;
            googleSignIn_login = email;
            googleSignIn_pass = "GooGSGN" + email;
            googleSignIn_name = personName;
            googleSignIn_photoUrl = personPhotoUrl;

            Urls urls = new Urls();
            if (Locale.getDefault().getLanguage().toString().equalsIgnoreCase("pl")) {
                MainUrl = urls.MainPL;
            } else {
                MainUrl = urls.Main;
            }
            String[] parts = email.split("@");
            new RegisterUser(getActivity(), 1, parts[0], "GooGSGN" + email, email,
                    uid, this, MainUrl).execute();
            new Logger(new CustomEvent("Login"), "login", "Logged by Google Sign");
        } else {
            setStateForButtons(true);
        }
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // toggleSoftInput flips visibility, so a keyboard that is already showing gets hidden;
            // SHOW_FORCED keeps a shown keyboard open until it is hidden explicitly.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, and true when one is connected or still
        // connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Maps the response code: 0 unknown user, 1 success, 2 server error, 3 wrong password, and any
     * other value a generic failure. Each failure branch sets an error or toast, files a report
     * when online and calls unlockEdit; the dialog is set to full progress first and dismissed at
     * the end.
     */
    @Override
    public void apiResult(String response) {

        pDialog.getProgressHelper().setProgress(100);
        if (response.equals("0")) {

            editLogin.setError(getActivity().getString(R.string.fragment_login_no_user_in_db));
            if (isOnline()) {
                // Reports carry the typed login and a category and are queued on the single report
                // thread, so they do not block this callback.
                new SendReport(editLogin.getText().toString(), "problem z logowaniem", "Brak uzytkownika w bazie ").executeOnExecutor(reportExecutor);
            }
            ((LoginViewPager) getActivity()).askForRegister();
            unlockEdit();
        } else if (response.equals("1")) {
            if (isOnline()) {
                new SendReport(editLogin.getText().toString(), "uzytkownik sie zalogowal", editLogin.getText().toString().trim()).executeOnExecutor(reportExecutor);
            }
            // For Google logins, the local row matched by email gets the Google display name, the
            // photo is downloaded as userId.jpeg and, when online, the updated details are sent to
            // the server; any exception is swallowed so the navigation below still runs.
            if (googleSignIn) {
                try {
                    AlarmDBHelper dbHelper = new AlarmDBHelper(getActivity());
                    ArrayList<LocalUserModel> lum = dbHelper.getUserDetailsByMail(googleSignIn_login);
                    if (lum != null && lum.size() != 0) {
                        LocalUserModel templum = lum.get(0);
                        templum.Name = googleSignIn_name;
                        dbHelper.updateUserDetails(templum);

                        // A null photo URL makes Uri.parse throw inside downloadFile, whose catch
                        // ignores the exception.
                        downloadFile(googleSignIn_photoUrl, templum.getUserId());


                        if (isOnline()) {
                            new UpdateUserDetails(getActivity(), templum).execute();
                        }
                    }
                } catch (Exception e) {
                }

            }
            // Opens DrawerActivity in a new task with CLEAR_TOP, then finishes the host so back
            // does not return to the login screen.
            layoutbottom.setEnabled(false);
            Intent i = new Intent(getActivity(), DrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);


            getActivity().finish();

        } else if (response.equals("2")) {
            editLogin.setError(getActivity().getString(R.string.fragment_login_server_error));
            if (isOnline()) {
                new SendReport(editLogin.getText().toString(), "problem z logowaniem", "Server error").executeOnExecutor(reportExecutor);
            }
            unlockEdit();
        } else if (response.equals("3")) {
            pDialog.dismiss();
            editPassword.setError(getActivity().getString(R.string.fragment_login_wrong_pass));

            new Logger(new CustomEvent("Login"), "login", "editPassword wrong");
            if (isOnline()) {
                new SendReport(editLogin.getText().toString(), "problem z logowaniem", "bledne haslo").executeOnExecutor(reportExecutor);
            }
            unlockEdit();
        } else {
            // Any unrecognised code, including an empty response, is treated as a server failure.
            unlockEdit();
            Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_login_server_error), Toast.LENGTH_LONG).show();
            if (isOnline()) {
                new SendReport(editLogin.getText().toString(), "problem z logowaniem", "blad ssl").executeOnExecutor(reportExecutor);
            }
        }
        pDialog.dismiss();
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view holds focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Queues the photo with DownloadManager under the public ixdeBex folder as userId.jpeg, over
     * Wi-Fi or mobile but not while roaming; any exception is swallowed, so login continues
     * without the photo.
     */
    public void downloadFile(String uRl, String userId) {
        try {

            // Creates the same folder that the request targets: the external storage root plus
            // /ixdeBex.
            File direct = new File(Environment.getExternalStorageDirectory() + "/ixdeBex");

            if (!direct.exists()) {
                direct.mkdirs();
            }


            DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(uRl);
            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);

            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Updating profile")
                    .setDescription("Please wait")
                    .setDestinationInExternalPublicDir("/ixdeBex", userId + ".jpeg");

            mgr.enqueue(request);

        } catch (Exception e) {


        }

    }

    /**
     * Shows a non-cancelable progress dialog titled for logging in; apiResult later advances and
     * dismisses it through pDialog.
     */
    @Override
    public void dialogShow() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getActivity().getString(R.string.fragment_login_logging));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Any non-null response counts as a successful registration and starts the login: guests with
     * guest plus uid and uid as password, Google users with the cached email and derived password,
     * against the MainUrl set when registration began. Null shows a server error and unlocks
     * input.
     */
    @Override
    public void registerResult(String response) {
        if (response != null) {
            if (!googleSignIn) {
                new LogInUser(getActivity(), "guest" + uid, uid, uid, this, true, MainUrl).execute();
            } else {

                new LogInUser(getActivity(), googleSignIn_login, googleSignIn_pass, uid, this, true, MainUrl).execute();

            }
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_login_server_error), Toast.LENGTH_LONG).show();
            unlockEdit();
        }
    }

    /**
     * Shows the same progress dialog, titled for the guest login; if creating or showing it
     * throws, a toast with that title is shown instead.
     */
    @Override
    public void showDialog() {
        try {
            pDialog = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.PROGRESS_TYPE);

            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getActivity().getString(R.string.fragment_login_without_account));
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.fragment_login_without_account), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the auto-managed Google client cannot connect; it clears every cached Google field
     * so a later guest or email login is not treated as a Google one, then unlocks input.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.poket_text_no_internet), Toast.LENGTH_SHORT).show();
        //reset GoogleSign settings
        googleSignIn = false;
        googleSignIn_pass = null;
        googleSignIn_login = null;
        googleSignIn_name = null;
        googleSignIn_photoUrl = null;
        unlockEdit();

    }
}
