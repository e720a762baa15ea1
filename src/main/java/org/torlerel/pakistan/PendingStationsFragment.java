/*
 * Shows the candidate's name and constituency from Session, with a list of polling stations whose
 * results are still pending. Creating the view starts a GetPendingResultsTask, and the refresh
 * icon starts another. The task posts to "getpendingpollingstations/" and turns each element of
 * the returned JSON array into a PendingResultsDTO. Back on the main thread, it fills the ListView
 * through a new ListPendingResultsAdapter and stamps the last-updated time. pendingResultsTask is
 * non-null only while a task is running, which keeps requests from overlapping.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link PendingStationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PendingStationsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TextView txt_constituency;
    private TextView txt_last_updated;
    private TextView txt_name;
    private ImageView img_refresh;
    private TextView txt_pending_results;
    private ListView lsv_pending;
    private ListPendingResultsAdapter adapter;
    private LinearLayout ll;


    public PendingStationsFragment() {
        // Required empty public constructor
    }


    public static PendingStationsFragment newInstance() {
        PendingStationsFragment fragment = new PendingStationsFragment();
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

    /**
     * Set by refreshView and cleared by the task itself in onPostExecute or onCancelled, so a tap
     * on refresh while a load is in progress does nothing.
     */
    private GetPendingResultsTask pendingResultsTask;

    private void refreshView()
    {
                       if (pendingResultsTask == null) {

                pendingResultsTask = new GetPendingResultsTask(true);
                pendingResultsTask.execute((Void) null);
            }
    }
    private void findViewsByIds(View view) {

        txt_name = (TextView) view.findViewById(R.id.txt_name_ps);
        txt_constituency = (TextView) view.findViewById(R.id.txt_constituency_ps);
        txt_last_updated = (TextView) view.findViewById(R.id.txt_last_updated_ps);
        img_refresh = (ImageView) view.findViewById(R.id.img_refresh_ps);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                refreshView();
            }
        });
        txt_pending_results = (TextView) view.findViewById(R.id.txt_pending_results);
        lsv_pending = (ListView) view.findViewById(R.id.lsPendingResults);
        ll = (LinearLayout) view.findViewById(R.id.progressbar_details_view_ps);

    }
    /**
     * Fills the header only when Session has a user; otherwise the name and constituency keep
     * their layout text.
     */
    private void UpdateView()
    {
        UserInfoDTO model=Session.getUserDTO();
        if (model != null) {

            txt_name.setText(model.getCandidate_name());
            txt_constituency.setText(model.getConstituency_name());

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pending_stations, container, false);

        // The view lookups must come first, because UpdateView and the task started by refreshView
        // write into those fields.
        findViewsByIds(rootView);
        UpdateView();
        refreshView();

        return rootView;
    }

	/**
	 * The Uri argument is not used. The press is forwarded as onWorkCompleted only when the host
	 * activity implements the listener.
	 */
	public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onWorkCompleted();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener leaves mListener null,
        // which onButtonPressed checks for.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A task still running would finish on a fragment with no activity.
        if (pendingResultsTask != null)
            pendingResultsTask.cancel(true);
    }


    public interface OnFragmentInteractionListener {

        public void onWorkCompleted();
    }

    /**
     * A new adapter is created on each call, so every successful load replaces the whole list
     * rather than adding to it.
     */
    public void populateData(ArrayList<PendingResultsDTO> dataSource)
    {
        adapter = new ListPendingResultsAdapter(getContext(), dataSource);
        lsv_pending.setAdapter(adapter);


    }

    public class GetPendingResultsTask extends AsyncTask<Void, Void, ArrayList<PendingResultsDTO>> {

        private boolean _status = false;
        private String errorMsg;
        /**
         * The list is always returned, never null. When a step fails it stays empty or holds only
         * the rows parsed so far, so _status is what tells success from failure.
         */
        ArrayList<PendingResultsDTO> alist = new ArrayList<PendingResultsDTO>();
        private boolean _showProgress;

        public GetPendingResultsTask(boolean showProgress)

        {
            _showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);

        }

        @Override
        protected ArrayList<PendingResultsDTO> doInBackground(Void... arg0) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            try {

                // The outcome is read from HTTPRequestImp's static getters after the post: status
                // 200, then request status -1 or 1, then no error flag. Each failure leaves
                // _status false and sets errorMsg.
                HTTPRequestImp.post_new("getpendingpollingstations/", null, true, true);
                int result = HTTPRequestImp.getStatusCode();

                if (result != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return alist;
                }
                int statusCode = HTTPRequestImp.getRequestStatus();

                if (statusCode != -1 && statusCode != 1) {
                    errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    return alist;
                }
                if (HTTPRequestImp.isHasError()) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return alist;
                }
                JSONArray list = HTTPRequestImp.getJarray();
                for (int i = 0; i < list.length(); i++) {

                    JSONObject jsonPart = list.getJSONObject(i);
                    PendingResultsDTO model = new PendingResultsDTO(jsonPart);
                    // The parsed Id is replaced with the 1-based position in the response, so the
                    // third element gets id 3 whatever the server sent.
                    model.setId(i + 1);
                    alist.add(model);
                }
                _status = true;

            } catch (JSONException ex) {
                // A malformed array element stops parsing and is reported as an invalid format.
                // onPostExecute then discards the partial list because _status stays false.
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
        protected void onPostExecute(final ArrayList<PendingResultsDTO> alist) {

            if (alist != null && _status) {

                // An empty successful result only shows a no-record toast, leaving the previous
                // adapter and last-updated text on screen.
                if (alist.size() != 0) {
                    Date d = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.US);
                    txt_last_updated.setText(df.format(d));
                    populateData(alist);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            // The overlay is hidden only if this task showed it in onPreExecute.
            if (_showProgress) {
                showProgress(false);
            }
            pendingResultsTask = null;
        }

        /**
         * Also resets the running-task field, so refreshView can start a new load after a cancel
         * from onDetach.
         */
        @Override
        protected void onCancelled() {
            pendingResultsTask = null;
            if (_showProgress) {
                showProgress(false);
            }

        }
    }

    private void showProgress(boolean show) {
        ll.setVisibility(show ? View.VISIBLE : View.GONE);

    }
}
