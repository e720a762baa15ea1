/*
 * Shows the signed-in user's candidate name and results status from the session, and on demand
 * loads results for constituencies still being counted into a list. Tapping the refresh image
 * starts a GetExecutiveViewDetailsTask, which shows a progress bar and posts to the server off the
 * main thread. It parses the reply into ExecutiveViewResults and, back on the main thread, either
 * fills the list and stamps the update time or shows a toast. The candidateTask field lets only
 * one task run at a time; the task clears it when it finishes or is cancelled, and onDetach
 * cancels a running one.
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

import cz.msebera.android.httpclient.client.ClientProtocolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the overall results of constituencies whose counting is not complete yet.
 * Activities that contain this fragment may implement the
 * {@link ExecutiveFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ExecutiveFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private TextView txt_name;
    private TextView txt_last_updated;
    private ImageView img_profile;
    private ImageView img_refresh;
    private ListView lsv_exView;
    private ExecutiveViewListAdapter adapter;
    private LinearLayout ll;

    public ExecutiveFragment() {
        // Required empty public constructor
    }

    private TextView txt_polling_station;

    /**
     * Arguments are an empty Bundle; onCreate reads nothing from them.
     */
    public static ExecutiveFragment newInstance() {
        ExecutiveFragment fragment = new ExecutiveFragment();
        Bundle args = new Bundle();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_exective, container, false);
        // Views must be looked up before UpdateView writes into them.
        findViewsByIds(rootView);
        UpdateView();
        return rootView;
    }

    private GetExecutiveViewDetailsTask candidateTask;

    /**
     * Does nothing while a task is still pending, so repeated taps start at most one request at a
     * time.
     */
    private void refreshView() {
        if (candidateTask == null) {
            candidateTask = new GetExecutiveViewDetailsTask(true);
            candidateTask.execute((Void) null);
        }
    }

    private void findViewsByIds(View rootView) {

        txt_name = (TextView) rootView.findViewById(R.id.txt_name_ev);
        txt_last_updated = (TextView) rootView.findViewById(R.id.txt_last_updated_ev);
        img_profile = (ImageView) rootView.findViewById(R.id.img_profile_ex);
        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh_ev);

        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        txt_polling_station = (TextView) rootView.findViewById(R.id.txt_poling_station_name);
        lsv_exView = (ListView) rootView.findViewById(R.id.lsExView);
        ll =(LinearLayout) rootView.findViewById(R.id.progressbar_details_view_ev);


    }

    /**
     * With no user in the session, the name and status views keep their layout text.
     */
    private void UpdateView() {
        UserInfoDTO model = Session.getUserDTO();
        if (model != null) {
            txt_name.setText(model.getCandidate_name());
            txt_polling_station.setText(model.getResults_status());
        }
    }

    /**
     * Forwards the uri only when the attached activity implements the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Implemented by activities that want to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each successful refresh builds a new adapter over the fresh list instead of updating the old
     * one.
     */
    public void populateData(ArrayList<ExecutiveViewResults> dataSource) {
        adapter = new ExecutiveViewListAdapter(getContext(),dataSource);
        lsv_exView.setAdapter(adapter);
    }

    private void showProgress(boolean b){
        // Uses GONE rather than INVISIBLE, so the hidden progress bar takes no space in the
        // layout.
        ll.setVisibility(b?View.VISIBLE:View.GONE);
    }

    /**
     * An AsyncTask runs once per instance, and refreshView creates a new one each time, so alist
     * starts empty for every request.
     */
    public class GetExecutiveViewDetailsTask extends AsyncTask<Void, Void, ArrayList<ExecutiveViewResults>> {

        /**
         * _status turns true only after the whole reply has been parsed; onPostExecute treats
         * anything else as a failure and shows errorMsg.
         */
        private boolean _status = false;
        private String errorMsg;
        private boolean _showProgress = false;

        public GetExecutiveViewDetailsTask(boolean showProgressDialog) {
            this._showProgress = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);
        }


        ArrayList<ExecutiveViewResults> alist = new ArrayList<ExecutiveViewResults>();

        @Override
        protected ArrayList<ExecutiveViewResults> doInBackground(Void... params) {
            try {
                // Short pause before the request; an interrupt during it is ignored and the
                // request still goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            try {
                HTTPRequestImp.post_new("getoverallresultuncomplete/", null, true, true);


                if (HTTPRequestImp.getStatusCode() != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                } else {
                    int status = HTTPRequestImp.getRequestStatus();
                    // Request statuses -1 and 1 are both accepted; any other value is turned into
                    // a message by HTTPRequestImp.getParsedStatus.
                    if (status != -1 && status != 1) {
                        errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    } else if (HTTPRequestImp.isHasError()) {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                    } else {
                        JSONArray list = HTTPRequestImp.getJarray();

                        // entries come in pairs: a constituency object followed by its results array
                        for (int i = 0; i < list.length(); i += 2) {

                            // For an array of four entries, i takes 0 and 2, giving two results:
                            // objects 0 and 2 with arrays 1 and 3. An odd-length array makes
                            // getJSONArray(i + 1) throw, which lands in the JSONException handler.
                            JSONObject jsonPart = list.getJSONObject(i);
                            ConstituencyDTO model = new ConstituencyDTO(jsonPart);
                            JSONArray jsonArray = list.getJSONArray(i + 1);
                            ArrayList<ExecutiveViewDTO> lst = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = jsonArray.getJSONObject(j);
                                ExecutiveViewDTO evDto = new ExecutiveViewDTO(object);
                                lst.add(evDto);
                            }
                            alist.add(new ExecutiveViewResults(model,lst));

                        }
                        _status = true;
                    }

                }

            } catch (JSONException e) {
                // Malformed JSON reports an invalid-format message; an IOException is reported as
                // no internet connection.
                _status = false;
                errorMsg = getString(R.string.error_invalid_format);
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
            } catch (IOException e) {
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }
            return alist;
        }

        @Override
        protected void onPostExecute(ArrayList<ExecutiveViewResults> dataSource) {
            if (dataSource != null && _status == true) {

                // A successful but empty reply keeps the previous list and timestamp and only
                // shows a toast.
                if (dataSource.size() == 0)
                    Toast.makeText(getActivity(), getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                else {
                    // The timestamp is the phone's current time when the reply arrived, not a time
                    // from the server.
                    Date d = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.US);
                    txt_last_updated.setText(df.format(d));
                    populateData(dataSource);
                }
            } else {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            if (_showProgress)
                showProgress(false);

            // Clearing the field lets the next refresh tap start a new task.
            candidateTask = null;
        }

        @Override
        protected void onCancelled() {
            // Cleared here too, since onPostExecute does not run after a cancel; without this, a
            // cancelled task would block every later refresh.
            candidateTask = null;
            if (_showProgress)
                showProgress(false);
        }
    }
}
