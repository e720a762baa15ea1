/*
 * Runs sign-in and the menu-driven navigation. A click validates the two fields and starts
 * SignInTask, which hashes the password and posts it off the main thread; its onPostExecute hands
 * the answer to signedIn, which fills Session, inserts or updates the local consumer row and swaps
 * the role's screen into flContent. The options menu appears only while the login form is hidden,
 * and logout empties the back stack and shows the form again.
 */
package org.torlerel.pakistan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The start: signs the user in, fills Session, remembers the consumer locally, then shows the
 * screen of the user's role in flContent; the options menu opens every other screen.
 */
public class MainActivity extends AppCompatActivity {

    /** Item ids of the public results submenu: this plus the RequestType's ordinal. */
    static final int PUBLIC_RESULT_ITEM = Menu.FIRST + 100;

    private View loginForm;
    private EditText mUserName;
    private EditText mPassword;
    /**
     * Non-null while a sign-in request runs; attemptSignIn starts nothing new until onPostExecute
     * or onCancelled clears it.
     */
    private SignInTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any screen is built, so Session's locale already holds the saved language
        // when later code formats dates through it.
        Session.loadPreferences(getApplicationContext());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loginForm = findViewById(R.id.login_form);
        mUserName = (EditText) findViewById(R.id.txt_user_name);
        mPassword = (EditText) findViewById(R.id.txt_password);
        Button signIn = (Button) findViewById(R.id.btn_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });
    }

    private void attemptSignIn() {
        String userName = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        View focusView = null;
        // The password is checked before the user name, so when both are empty the later
        // assignment wins and focus lands on the user name field.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.error_field_required));
            focusView = mPassword;
        }
        if (TextUtils.isEmpty(userName)) {
            mUserName.setError(getString(R.string.error_field_required));
            focusView = mUserName;
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else if (mTask == null) {
            mTask = new SignInTask(userName, password);
            mTask.execute((Void) null);
        }
    }

    private void signedIn(JSONObject json, String userName, String password) {
        // The same JSON feeds both the user record, whose user_role picks the screen below, and
        // the consumer record.
        Session.setUserDTO(new UserInfoDTO(json));
        ConsumerDTO consumer = new ConsumerDTO(json);
        consumer.setUserName(userName);
        consumer.setPassword(password);
        consumer.setRememberMe(1);
        // Locale.US keeps the timestamp in ASCII digits whatever language the session uses.
        consumer.setLastLogin(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        ConsumerDAO dao = new ConsumerDAO(getApplicationContext());
        // A consumer already stored is updated rather than added a second time.
        if (dao.isConsumerExist(consumer)) {
            dao.update(consumer);
        } else {
            dao.save(consumer);
        }
        // Set only after the row is saved, so Session holds the same values as the table.
        Session.setConsumerDTO(consumer);

        loginForm.setVisibility(View.GONE);
        int role = Session.getUserDTO().getUser_role();
        Fragment screen;
        // user_role counts from 1 and ordinals count from 0: if Polling_Agent were the first
        // constant, with ordinal 0, role 1 would pick it. A role matching neither branch, unknown
        // values included, gets ViewFragment.
        if (role == UserRoles.Polling_Agent.ordinal() + 1) {
            screen = DetailsFragment.newInstance();
        } else if (role == UserRoles.Executive.ordinal() + 1) {
            screen = ExecutiveFragment.newInstance();
        } else {
            screen = ViewFragment.newInstance();
        }
        // There is no addToBackStack here, so Back from the role screen does not return to an
        // empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, screen).commit();
        // Makes the activity run onPrepareOptionsMenu again, which now finds the form hidden and
        // shows the menu.
        invalidateOptionsMenu();
    }

    /**
     * Shows a screen of the menu; Back returns to the one before.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment)
                .addToBackStack(null).commit();
    }

    private void logout() {
        new ConsumerDAO(getApplicationContext()).logout(Session.getConsumerDTO());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every screen opened through show. The role screen was added without a back stack
        // entry, so the pop leaves it in place and it is removed below.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = fragmentManager.findFragmentById(R.id.flContent);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        // Only the password is cleared, so the user name stays filled for the next sign-in.
        mPassword.setText("");
        loginForm.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SubMenu publicResults = menu.findItem(R.id.menu_public).getSubMenu();
        for (RequestType type : RequestType.values()) {
            // The id, order and title all come from the constant: with Menu.FIRST being 1, the
            // third RequestType gets id 1 + 100 + 2 = 103 and sits third in the submenu.
            publicResults.add(Menu.NONE, PUBLIC_RESULT_ITEM + type.ordinal(), type.ordinal(), type.name());
        }
        return true;
    }

    /**
     * The menu shows only while a user is signed in, that is while the form is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return loginForm.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reverses the ids made in onCreateOptionsMenu, so id 103 gives index 2. The range test
        // keeps ids from the menu resource out of the array lookup.
        if (id >= PUBLIC_RESULT_ITEM && id < PUBLIC_RESULT_ITEM + RequestType.values().length) {
            // Set before Public_Result is made, because Session's prefix, type and halqa helpers
            // read this field.
            Session.requestType = RequestType.values()[id - PUBLIC_RESULT_ITEM];
            show(Public_Result.newInstance());
            return true;
        }
        switch (id) {
            case R.id.menu_result:
                show(ViewFragment.newInstance());
                return true;
            case R.id.menu_pending:
                show(PendingStationsFragment.newInstance());
                return true;
            case R.id.menu_declared:
                show(DeclaredStationsFragment.newInstance());
                return true;
            case R.id.menu_customer:
                // Customer info and settings are separate activities, not fragments in flContent,
                // so opening them leaves the back stack alone.
                startActivity(new Intent(this, CustomerInfoActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Signs in with the user name and the password's MD5 hex; HTTPRequestImp keeps the token
     * cookies for the calls that follow.
     */
    public class SignInTask extends AsyncTask<Void, Void, Boolean> {

        private final String userName;
        private final String password;
        private String mPasswordHex;
        private String errorMsg;
        private JSONObject json;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The hash is computed here, off the main thread, and this hex, not the typed
                // text, goes to the server and later into the local row.
                mPasswordHex = Session.getMD5Hex(password);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("UserName", userName));
                nameValuePairs.add(new BasicNameValuePair("Password", mPasswordHex));
                // The answer is read back through static getters after post returns, so these
                // reads must follow the post on this same thread.
                HTTPRequestImp.post("login/", nameValuePairs, false, false);
                if (HTTPRequestImp.isHasError()) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return false;
                }
                json = HTTPRequestImp.getJson();
                return true;
            } catch (NoSuchAlgorithmException e) {
                errorMsg = e.getMessage();
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
            } catch (IOException e) {
                errorMsg = getString(R.string.error_no_internet);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that a failed attempt can be retried at once.
            mTask = null;
            if (success) {
                // onPostExecute runs on the main thread, so signedIn can touch views and the
                // fragment manager.
                signedIn(json, userName, mPasswordHex);
            } else {
                mPassword.setError(errorMsg);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
        }
    }
}
