/*
 * Lets the user change the consumer's monthly billing day and the date it applies from, then sends
 * the change to the server. onCreate loads the ConsumerDTO from Session and preselects the spinner
 * and date label from it. Tapping the label opens DatePickerFragment, which writes the chosen date
 * back into that label. Submit asks for confirmation and starts ChangeBillingDateTask. On success,
 * that task updates the DTO, saves it through ConsumerDAO and stores it back in Session, so other
 * screens read the new values.
 */
package org.torlerel.pakistan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Button btnSubmit;
    private TextView implementDate;
    private FrameLayout progressBarHolder;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    /**
     * Holds the running submit task and is cleared in onPostExecute and onCancelled; nothing here
     * checks it before starting another task.
     */
    private ChangeBillingDateTask billingTask;
    /**
     * Stays at -1 only until onCreate copies the stored billing day; after that the spinner
     * listener overwrites it with each selection.
     */
    private int billingDate = -1;
    private Spinner billing;
    private ConsumerDTO dto;
    private ConsumerDAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolderDate);
        implementDate = (TextView) findViewById(R.id.implement_date);
        implementDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });
        btnSubmit = (Button) findViewById(R.id.btn_submit_date);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither the billing day nor the apply-from text differs from the stored
                // values, no request is sent and only a toast is shown.
                if (billingDate == dto.getBillingDate() && implementDate.getText().equals(dto.getImplementationDate("yyyy/MM/dd"))) {
                    Toast.makeText(getApplicationContext(), "This date is already selected.", Toast.LENGTH_LONG).show();
                } else {
                    String msg = String.format("%s\n%s:%s\n%s:%s", getString(R.string.permission_change_billing_date), getString(R.string.text_billing), billingDate, getString(R.string.text_apply_from), implementDate.getText());
                    new AlertDialog.Builder(view.getContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.permission_title))
                            .setMessage(msg)
                            .setPositiveButton(getString(R.string.action_positive), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both values are read when the user confirms, not when the
                                    // dialog opens, so the request carries whatever the spinner
                                    // and label show at that moment.
                                    billingTask = new ChangeBillingDateTask(billingDate, implementDate.getText().toString());
                                    billingTask.execute((Void) null);
                                }
                            })
                            .setNegativeButton(getString(R.string.action_negative), null)
                            .show();
                }
            }
        });
        dao = new ConsumerDAO(getApplicationContext());
        // Session must already hold a consumer, because the next line dereferences the DTO with no
        // null check.
        dto = Session.getConsumerDTO();
        implementDate.setText(dto.getImplementationDate("yyyy/MM/dd"));
        billing = (Spinner) findViewById(R.id.date_spinner);
        ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter.createFromResource(this, R.array.date_array, R.layout.my_black_spinner);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //set billing date
        billingDate = dto.getBillingDate();
        billing.setAdapter(dateAdapter);
        billing.setSelected(false);
        // Spinner positions start at zero while billing days are stored as day numbers, so a
        // stored day of 5 selects position 4.
        billing.setSelection((billingDate - 1), true);
        // The listener is attached only after the initial selection has been set.
        billing.setOnItemSelectedListener(this);
    }

    /**
     * The dialog opens on the date currently shown in the label. If the text does not parse, the
     * fragment keeps its zero defaults. SimpleDateFormat's numeric fields also accept unpadded
     * numbers, so text written by onDateSet parses back.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Session.getLocaleSettings());
            cal.setTime(df.parse(implementDate.getText().toString()));
            newFragment.setYear(cal.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
            // adjustment is needed.
            newFragment.setMonth(cal.get(Calendar.MONTH));
            newFragment.setDay(cal.get(Calendar.DATE));
        } catch (ParseException ignored) {
        }
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String item = adapterView.getItemAtPosition(position).toString();
        // The entry text becomes the billing day. Integer.valueOf throws NumberFormatException if
        // an entry of the date array is not a plain number.
        billingDate = Integer.valueOf(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Keeps the year, month and day to open the picker on. These must be set before show(), since
     * onCreateDialog reads them once when the dialog is built.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private int year;
        private int month;
        private int day;
        private String date;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, getYear(), getMonth(), getDay());
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            setDay(day);
            setMonth(month);
            setYear(year);
            // The result goes straight into the hosting activity's implement_date view rather than
            // through a callback, so the host layout must contain that id.
            TextView tv = (TextView) getActivity().findViewById(R.id.implement_date);
            // DatePicker months are zero-based, so one is added. The parts are joined with slashes
            // and no zero padding, so month index 2 and day 7 produce "/3/7".
            tv.setText(year + "/" + (month + 1) + "/" + day);
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }

    /**
     * An inner class, so it can read and write the activity's fields and views; onPreExecute and
     * onPostExecute run on the UI thread, doInBackground on a worker thread.
     */
    public class ChangeBillingDateTask extends AsyncTask<Void, Void, Boolean> {
        private boolean _status = true;
        private String errorMsg;
        private int dateValue;
        private String impDate;

        ChangeBillingDateTask(int date, String imp) {
            dateValue = date;
            impDate = imp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fades the progress overlay in over 200 ms while the request runs.
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(200);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // little pause
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupted pause is treated as failure before any request is sent.
                return false;
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("dateValue", String.valueOf(dateValue)));
                nameValuePairs.add(new BasicNameValuePair("InitailBilling", impDate));
                // HTTPRequestImp keeps the outcome of its last call in static state, which the
                // checks below read immediately after this post.
                HTTPRequestImp.post_new("amr/changemonthlybillingdate/", nameValuePairs, false, true);
                // Any HTTP status other than 200 fails at once with the client's error message.
                if (HTTPRequestImp.getStatusCode() != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return false;
                }
                int statusCode = HTTPRequestImp.getRequestStatus();
                // Only request status 1 or -1 counts as a server answer. Status 1 means the change
                // was accepted, -1 means it was refused with a local message, and any other value
                // fails with the server's parsed status text.
                if (statusCode == -1 || statusCode == 1) {
                    if (!HTTPRequestImp.isHasError()) {
                        if (statusCode == 1) {
                            _status = true;
                        } else {
                            _status = false;
                            errorMsg = getString(R.string.error_failed_to_change_date);
                        }
                    } else {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                        return false;
                    }
                } else {
                    errorMsg = HTTPRequestImp.getParsedStatus(getApplicationContext());
                    return false;
                }
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
            } catch (IOException ex) {
                // An IOException is reported as missing connectivity rather than with the
                // exception's own message.
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }
            return _status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(200);
            progressBarHolder.setAnimation(outAnimation);
            // The overlay is hidden before the outcome is shown, whether the request succeeded or
            // failed.
            progressBarHolder.setVisibility(View.GONE);
            if (success) {
                // set the value in DTO and DAO
                dto.setBillingDate(dateValue);
                dto.setImplementationDate(impDate);
                dao.update(dto);
                Session.setConsumerDTO(dto);
                implementDate.setText(impDate);
                // The success toast shows HTTPRequestImp's parsed status, still held from this
                // task's request.
                Toast.makeText(getApplicationContext(), HTTPRequestImp.getParsedStatus(getApplicationContext()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
            billingTask = null;
        }

        @Override
        protected void onCancelled() {
            billingTask = null;
        }
    }
}
