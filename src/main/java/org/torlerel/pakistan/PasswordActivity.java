/*
 * Lets a signed-in user change their password. The submit button runs local checks on the three
 * fields. Only when they pass does it start a ChangePasswordTask, which converts the old and new
 * passwords with Session.getMD5Hex and posts them to "amr/changepassword/". On success the task
 * writes the new value into the cached consumer record and its database row. The clear button
 * blanks all three fields, and the same clearing runs after a successful change. A fading progress
 * overlay covers the screen while the task runs, and mTask holds that task until it finishes or is
 * cancelled.
 */
package org.torlerel.pakistan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class PasswordActivity extends AppCompatActivity {

    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    private Button mSubmit;
    private Button mClear;
    private FrameLayout progressBarHolder;

    /**
     * Result codes returned by isPasswordValid. They are final ints with constant initializers, so
     * they are compile-time constants, which is what lets them appear as case labels in the switch
     * in attemptChangePassword.
     */
    private final int PASSWORD_VALID = 1;
    private final int PASSWORD_MISMATCHED = 2;
    private final int PASSWORD_SHORT = 3;
    private EditText mNewPassword;
    private EditText mOldPassword;
    private EditText mConfirmPassword;

    private ChangePasswordTask mTask = null;
    /**
     * Request status from the last change attempt, written by the background task after a 200
     * response.
     */
    private int statusCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolderPass);
        mNewPassword = (EditText) findViewById(R.id.txt_new_password);
        mOldPassword = (EditText) findViewById(R.id.txt_old_password);
        mConfirmPassword = (EditText) findViewById(R.id.txt_confirm_password);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attemptChangePassword();
            }
        });
        mClear = (Button) findViewById(R.id.btn_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFields();
            }
        });


    }

    private void clearFields()
    {
        mNewPassword.setText("");
        mOldPassword.setText("");
        mConfirmPassword.setText("");
    }

    /**
     * Every empty field gets its own "required" error, but focus goes to the last empty one in the
     * order new, old, confirm. For example, with new and confirm both empty, both show errors and
     * the confirm field takes focus. Only when all three are filled is isPasswordValid consulted,
     * and only a PASSWORD_VALID result starts the network task.
     */
    private void attemptChangePassword()
    {
        boolean cancel = false;
        View focusView = null;
        String mPass = mNewPassword.getText().toString();
        String oldPass = mOldPassword.getText().toString();
        String mPassConfirm = mConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(mPass)) {
            mNewPassword.setError(getString(R.string.error_field_required));
            focusView = mNewPassword;
            cancel = true;
        }
        if (TextUtils.isEmpty(oldPass)) {
            mOldPassword.setError(getString(R.string.error_field_required));
            focusView = mOldPassword;
            cancel = true;
        }
        if (TextUtils.isEmpty(mPassConfirm)) {
            mConfirmPassword.setError(getString(R.string.error_field_required));
            focusView = mConfirmPassword;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            switch (isPasswordValid(mPass, mPassConfirm)) {
                case PASSWORD_VALID: {

                    mTask = new ChangePasswordTask(oldPass, mPass);
                    mTask.execute((Void) null);
                }
                break;
                case PASSWORD_MISMATCHED: {

                    mConfirmPassword.setError(getString(R.string.error_password_mismatched));
                    mConfirmPassword.requestFocus();
                }
                break;
                case PASSWORD_SHORT: {

                    mNewPassword.setError(getString(R.string.error_invalid_password));
                    mNewPassword.requestFocus();
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Equality is tested before length, so a mismatch is reported even for short input. "ab" with
     * "ab" gives PASSWORD_SHORT, "ab" with "abc" gives PASSWORD_MISMATCHED, and any matching value
     * of three or more characters gives PASSWORD_VALID.
     */
    private int isPasswordValid(String password, String confirmPassword) {

        int result = 0;
        if (password.equals(confirmPassword)) {
            if (password.length() < 3)
                result = PASSWORD_SHORT;
            else
                result = PASSWORD_VALID;

        } else {
            result = PASSWORD_MISMATCHED;
        }
        return result;
    }

    /**
     * The toolbar's up arrow closes this screen and returns to the previous one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private boolean _status = true;
        private String mPassword, mOldPassword;

        /**
         * Hashing happens here, on the calling thread. If the digest algorithm is unavailable, the
         * task is marked failed and doInBackground returns false at once; the exception message is
         * shown later in the toast.
         */
        ChangePasswordTask(String oldPass, String password) {
            try {
                mOldPassword = Session.getMD5Hex(oldPass);
                mPassword = Session.getMD5Hex(password);
            } catch (NoSuchAlgorithmException e) {
                _status = false;
                errorMsg = e.getMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(200);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (!_status)
                return _status;
            try {
                // Waits one second, so the overlay shown in onPreExecute stays visible at least
                // that long before the request. An interrupt during the wait ends the task with
                // false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("OldPassword", mOldPassword));
                nameValuePairs.add(new BasicNameValuePair("NewPassword", mPassword));
                // The result of this post is read back through HTTPRequestImp's static getters, so
                // they must be called after it and in this order. The HTTP status must be 200,
                // then the request status must be -1 or 1, then no error flag may be set. The
                // first failing check supplies errorMsg and returns false.
                HTTPRequestImp.post_new("amr/changepassword/", nameValuePairs, false, true);
                int postResult = HTTPRequestImp.getStatusCode();
                if (postResult != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return false;
                }
                statusCode = HTTPRequestImp.getRequestStatus();
                if (statusCode != -1 && statusCode != 1) {
                    errorMsg = HTTPRequestImp.getParsedStatus(getApplicationContext());
                    return false;
                }
                if (HTTPRequestImp.isHasError()) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return false;
                }
                // _status starts true, so a request status of -1 that passes all checks also
                // counts as success; the value 1 just keeps it true.
                if (statusCode == 1) {
                    _status = true;
                }

            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
                return _status;
            } catch (IOException e) {
                // Any other I/O failure is reported to the user as having no internet connection,
                // not with the exception text.
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
                return _status;
            }

            return _status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(200);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
            if (success) {

                // On success, the session's consumer model receives the hashed new password and
                // the current time as last login. It is then saved through ConsumerDAO.update and
                // put back into Session, so later screens see the changed password.
                ConsumerDTO model = Session.getConsumerDTO();
                ConsumerDAO dao = new ConsumerDAO(getApplicationContext());
                SimpleDateFormat df = new SimpleDateFormat("yyyy/dd/MM HH:mm:ss");
                model.setPassword(mPassword);
                model.setLastLogin(df.format(new Date()));
                dao.update(model);
                Session.setConsumerDTO(model);
                clearFields();
                Toast.makeText(getApplicationContext(),getString(R.string.text_password_changed),Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
            mTask = null;
        }

        @Override
        protected void onCancelled() {
            mTask = null;
        }
    }
}
