/*
 * Shows election results for the session user in a list, with a header for name, constituency and
 * last update time. Creating the view binds the widgets, fills the header from Session and starts
 * a GetCandidatesTask. That task posts the polling station number to "public_result/" off the UI
 * thread and parses the returned JSON array into CandidateDTO rows. Back on the UI thread it
 * numbers the rows and hands them to a new ListEventsAdapter. The candidateTask field is set while
 * a load runs and cleared when it ends, and refreshView starts a load only when it is null.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView lsv_events;
    private ListEventsAdapter adapter;
    private TextView txt_name;
    private TextView txt_constituency;
    private TextView txt_last_updated;
    private TextView txt_candidate_id;
    private LinearLayout ll;
    private GetCandidatesTask candidateTask;
    private ImageView img_refresh;
    private TextView txt_polling_station;
    /**
     * Candidate.ordinal() is 0, so a user with role number 1 has the shared session's polling
     * station number set to 0. This runs on every construction, including through newInstance, and
     * changes the session DTO itself, not a copy held by this fragment.
     */
    public ViewFragment() {
        
        if (Session.getUserDTO().getUser_role() == UserRoles.Candidate.ordinal() + 1)
        {
            Session.getUserDTO().setPolling_station_no(0);            
        }        
    }


    public static ViewFragment newInstance() {
        ViewFragment fragment = new ViewFragment();
        Bundle args = new Bundle();
        // The bundle is empty, because the fragment takes all its data from Session.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_result, container, false);
        findViewsByIds(rootView);
        // Must run before the task starts, because doInBackground reads the polling station number
        // back from txt_candidate_id.
        UpdateView();        
        // The list takes focus only when no view inside its rows wants it, so focusable row
        // contents are served first.
        lsv_events.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);        
        // Starts a load on every view creation without checking candidateTask, and replaces any
        // reference that field held.
        candidateTask = new GetCandidatesTask(true);
        candidateTask.execute((Void) null);
        return rootView;
    }

    /**
     * A tap while a load is running is ignored. onPostExecute or onCancelled resets candidateTask
     * to null, and only then can a new load start.
     */
    private void refreshView()
    {
        if (candidateTask == null)
        {
            candidateTask = new GetCandidatesTask(true);
            candidateTask.execute((Void)null);
        }
    }

    private void findViewsByIds(View rootView) {
        txt_name = (TextView) rootView.findViewById(R.id.txt_name);
        txt_constituency = (TextView) rootView.findViewById(R.id.txt_constituency);
        txt_last_updated = (TextView) rootView.findViewById(R.id.txt_last_updated);
        txt_candidate_id = (TextView) rootView.findViewById(R.id.txt_candidate_id);
        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View view) {

                refreshView();
            }
        });
        txt_polling_station = (TextView) rootView.findViewById(R.id.txt_poling_station_name);
        lsv_events = (ListView) rootView.findViewById(R.id.lsEventsdata);
        // Container for the progress indicator that showProgress shows and hides.
        ll = (LinearLayout) rootView.findViewById(R.id.progressbar_details_view);
    }


    /**
     * Fills the header from the session user. txt_candidate_id holds the polling station number
     * that the request sends: 0 for a candidate, whose whole constituency is shown.
     */
    private void UpdateView()
    {
        UserInfoDTO dto = Session.getUserDTO();
        if (dto != null) {
            txt_name.setText(dto.getCandidate_name());
            txt_constituency.setText(dto.getConstituency_name());
            txt_candidate_id.setText(String.valueOf(dto.getPolling_station_no()));
        }
    }
    /**
     * The uri is not passed on; the call only reaches the activity when it implements the listener
     * interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface leaves mListener null, so
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A task still running would finish on a fragment with no activity.
        if (candidateTask != null)
            candidateTask.cancel(true);
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction();
    }

    /**
     * The header's polling station name comes from the first row's polling_state. An empty list
     * leaves the previous text, and every call builds a fresh adapter instead of updating the old
     * one.
     */
    public void populateData(ArrayList<CandidateDTO> dataSource) {
        if (dataSource.size() > 0)
        {
            txt_polling_station.setText(dataSource.get(0).polling_state);
        }
        adapter = new ListEventsAdapter(getContext(), dataSource);        
        lsv_events.setAdapter(adapter);
    }
    
    private void showProgress(final boolean show) {
        ll.setVisibility(show ? View.VISIBLE : View.GONE);        
    } 
    
    /**
     * _status becomes true only when every element of the array parsed, and errorMsg is set on
     * each failure path. If parsing fails partway, alist keeps the rows read so far, but _status
     * stays false, so a toast is shown instead.
     */
    public class GetCandidatesTask extends AsyncTask<Void, Void, ArrayList<CandidateDTO>> {

        private String errorMsg;
        private boolean _status = false;
        ArrayList<CandidateDTO> alist = new ArrayList<>();
        private boolean _showProgress;
        public GetCandidatesTask(boolean showProgress) {
            _showProgress = showProgress;            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);

        }
        @Override
        protected ArrayList<CandidateDTO> doInBackground(Void... params) {
            try {
                // The request waits 500 ms first. An interrupt, such as one from cancel(true), is
                // swallowed here, and the request still goes out.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("candidateid", txt_candidate_id.getText().toString()));
                String method = "public_result/";                
                // The results are read back through static getters, so status code, request
                // status, error and array all describe this last post_new call.
                HTTPRequestImp.post_new(method, nameValuePairs, true, true);
                if (HTTPRequestImp.getStatusCode() != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                } else {
                    int status_request = HTTPRequestImp.getRequestStatus();
                    // Only request status -1 or 1 can lead to parsed rows. Any other value is
                    // turned into a message by getParsedStatus.
                    if (status_request == -1 || status_request == 1) {
                        if (HTTPRequestImp.isHasError()) {
                            errorMsg = HTTPRequestImp.getErrorMsg();
                        }
                        else
                        {
                            JSONArray list = HTTPRequestImp.getJarray();

                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonPart = list.getJSONObject(i);
                                CandidateDTO model = new CandidateDTO(jsonPart);
                                alist.add(model);
                            }
                            _status = true;
                        }
                    } else {
                        errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    }

                }
            } catch (JSONException e) {
                _status = false;
                errorMsg = getString(R.string.error_invalid_format);
            } catch (ClientProtocolException cpe) {
                errorMsg = cpe.getMessage();
                _status = false;
            } catch (IOException e) {
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }
            // The method always returns the list, never null, so onPostExecute learns of failure
            // from _status alone.
            return alist;
        }
        @Override
        protected void onPostExecute(ArrayList<CandidateDTO> alist) {
            if (alist == null || !_status) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                if (alist.size() != 0) {
                    Date d = new Date();
                    // Prints day, abbreviated English month, two-digit year and 24-hour time,
                    // whatever the device locale.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.US);

                    txt_last_updated.setText(df.format(d));
                    // Serial numbers are 1-based: three rows are numbered 1, 2 and 3 in server
                    // order.
                    for (int i = 0; i < alist.size(); i++) {
                        CandidateDTO dto = alist.get(i);
                        dto.setSerial_number(i + 1);
                    }
                    populateData(alist);   
                } else {
                    // A successful but empty result only shows a toast and keeps the list and time
                    // already on screen.
                    Toast.makeText(getActivity(),  getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                }
            }

            if(_showProgress)
                showProgress(false);
            // Clearing the field is what lets refreshView start the next load.
            candidateTask = null;
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so the same cleanup is
            // repeated here.
            candidateTask = null;
            if (_showProgress)
                showProgress(false);
        }
    }
}
