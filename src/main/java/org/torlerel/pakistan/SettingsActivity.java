/*
 * Settings screen with two rows that open other screens and a spinner that changes the app
 * language. Choosing the other language updates Session, the resource configuration and the saved
 * preferences, then restarts this activity so its text is reloaded. Any spinner value that is not
 * one of the two language labels is treated as a billing day; after a confirmation dialog,
 * ChangeBillingDateTask sends it to the server. On success the task writes the new day into the
 * shared dto, saves it through dao and stores it back in Session.
 */
package org.torlerel.pakistan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    /**
     * Rows that onCreate wires to open PasswordActivity (l3) and DateSettingsActivity (l2).
     */
    private RelativeLayout l3, l2;
    private Spinner sp;
    /**
     * Holds the billing-date request while it runs; the task sets it back to null when it finishes
     * or is cancelled.
     */
    private ChangeBillingDateTask billingTask;
    /**
     * The consumer record taken from Session in onCreate. ChangeBillingDateTask changes its
     * billing date and then persists and republishes it.
     */
    private ConsumerDTO dto;
    private ConsumerDAO dao;
    private FrameLayout progressBarHolder;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dao=new ConsumerDAO(getApplicationContext());
        dto=Session.getConsumerDTO();
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);

        l3 = (RelativeLayout) findViewById(R.id.l3);
        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), PasswordActivity.class);
                startActivity(in);
            }
        });
        l2 = (RelativeLayout) findViewById(R.id.l2);
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), DateSettingsActivity.class);
                startActivity(in);
            }
        });

        sp = (Spinner) findViewById(R.id.language_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.language_array, R.layout.my_black_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        // The starting selection follows the current locale: index 1 for "ar", otherwise 0.
        // onItemSelected skips languages already in use, so this preset never triggers a reload.
        sp.setSelected(false);
        if (Session.getLocaleSettings().getLanguage().equals("ar"))
            sp.setSelection(1, true);
        else
            sp.setSelection(0, true);
        sp.setOnItemSelectedListener(this);


    }

    /**
     * The toolbar's up arrow simply finishes this activity, and every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;

        }
        return b;

    }


    /**
     * Stores the new locale in Session first, then applies it to the app resources and relaunches
     * this activity so every layout is inflated again with the new strings. Because Session
     * already holds the new language, the relaunched spinner preselects the matching index. Saving
     * the preference is left to the caller.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Session.setLocaleSettings(myLocale);
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, SettingsActivity.class);

        startActivity(refresh);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String item = adapterView.getItemAtPosition(i).toString();
        String languageToLoad = "en";
        boolean isLanguageSpinner = false;
        switch (item) {
            case "English (US)":
                languageToLoad = "en";
                isLanguageSpinner=true;
                break;
            case "العربية":
                languageToLoad = "ar";
                isLanguageSpinner=true;
                break;
        }
        if(isLanguageSpinner)
        {
            if(!Session.getLocaleSettings().getLanguage().equals(languageToLoad)) {

                setLocale(languageToLoad);
                Session.savePreferences(getApplicationContext(),languageToLoad);
                Toast.makeText(adapterView.getContext(), item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // A label that is neither language opens a confirmation dialog. Only the positive
            // button acts on it, and the negative button just closes the dialog.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.permission_title))
                    .setMessage(getString(R.string.permission_change_billing_date))
                    .setPositiveButton(getString(R.string.action_positive),  new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The label is read as a day number, so "15" becomes 15. A request is
                            // sent only if that day differs from the date already stored in dto.
                            int dt = Integer.valueOf(item);
                            if(dt!=dto.getBillingDate())
                            {
                                billingTask = new ChangeBillingDateTask(dt);
                                billingTask.execute((Void) null);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "This date is already selected.",Toast.LENGTH_LONG).show();
                            }


                        }
                    })
                    .setNegativeButton(getString(R.string.action_negative), null).show();



        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Sends the chosen billing day in the background and reports the result on the UI thread.
     * _status starts true and each failure path sets it to false together with errorMsg.
     */
    public class ChangeBillingDateTask extends AsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private boolean _status = true;

        private int dateValue;

        ChangeBillingDateTask(int date) {
            dateValue = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The overlay fades in over 200 ms before the request starts.
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(200);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
        }


        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // There is a one-second pause before the request. An interruption returns false
                // before any request is sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            try {


                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("dateValue", String.valueOf(dateValue)));
                // The day is posted as a string field named dateValue.
                HTTPRequestImp.post_new("amr/changemonthlybillingdate/", nameValuePairs, false,true);

                if(HTTPRequestImp.getStatusCode() == 200) {
                    int statusCode = HTTPRequestImp.getRequestStatus();
                    if (statusCode == -1 || statusCode == 1) {
                        if (!HTTPRequestImp.isHasError()) {

                            // Unlike the result fetch, only status 1 counts as success. A status
                            // of -1 with no error flag gives the failed-to-change message.
                            if (statusCode == 1) {
                                _status = true;
                            } else {
                                _status = false;
                                errorMsg = getString(R.string.error_failed_to_change_date);
                            }
                        } else {
                            _status = false;
                            errorMsg = HTTPRequestImp.getErrorMsg();
                        }
                    } else {
                        _status = false;
                        errorMsg = HTTPRequestImp.getParsedStatus(getApplicationContext());
                    }

                }
                else {
                    _status = false;errorMsg = HTTPRequestImp.getErrorMsg();
                }
            }
            catch (ClientProtocolException e) {
                errorMsg= e.getMessage();
                _status=false;
            }
            catch (IOException e) {
                errorMsg=getString(R.string.error_no_internet);
                _status=false;
            }

            return _status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The overlay fades out whatever the outcome.
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(200);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);

            if (success) {

                // The local record changes only after the server confirms. The DAO persists it and
                // Session is updated so other screens read the new date. The toast shows the
                // status message from the last request.
                dto.setBillingDate(dateValue);
                dao.update(dto);
                Session.setConsumerDTO(dto);
                Toast.makeText(getApplicationContext(),HTTPRequestImp.getParsedStatus(getApplicationContext()),Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_LONG).show();
            }
            billingTask = null;

        }

        @Override
        protected void onCancelled() {
            // Only the reference is cleared here.
            billingTask = null;
        }
    }
}
