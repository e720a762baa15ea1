/*
 * Shows the signed-in candidate's name and constituency from Session and lists declared polling
 * stations fetched from the server. onCreateView binds the views, fills the header and calls
 * refreshView; the refresh icon calls it again. refreshView asks for external storage permission
 * and starts GetPendingResultsTask only once that permission is granted and no task is running.
 * The task parses the JSON reply into PendingResultsDTO items, then onPostExecute stamps the
 * update time and installs a new list adapter. The pendingResultsTask field guards against a
 * second load and is cleared when the task ends or is cancelled.
 */
package org.torlerel.pakistan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
 * A simple {@link Fragment} subclass listing the declared polling stations.
 * Use the {@link DeclaredStationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeclaredStationsFragment extends Fragment {

    private TextView txt_name, txt_constituency, txt_last_updated, txt_pending_results;
    private LinearLayout ll;
    private ImageView img_refresh;
    private OnFragmentInteractionListener mListener;
    private ListPendingResultsAdapter adapter;
    /**
     * Non-null exactly while a load is in progress, so refreshView skips starting a second task.
     */
    private GetPendingResultsTask pendingResultsTask;
    private ListView lsv_pending;

    /**
     * The arguments bundle is empty; the fragment reads its data from Session instead.
     */
    public static DeclaredStationsFragment newInstance() {
        DeclaredStationsFragment fragment = new DeclaredStationsFragment();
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

    private void refreshView() {
        checkExternalStoragePermissions();
        // requestPermissions returns before the user answers, so this check reflects the state
        // before any answer. After granting, the list loads on the next refresh tap.
        int StoragePermissions = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (pendingResultsTask == null && StoragePermissions == PackageManager.PERMISSION_GRANTED) {
            pendingResultsTask = new GetPendingResultsTask(true);
            pendingResultsTask.execute((Void) null);
        }
    }

    private void findViewsByIds(View rootView) {
        txt_name = (TextView) rootView.findViewById(R.id.txt_name_ps);
        txt_constituency = (TextView) rootView.findViewById(R.id.txt_constituency_ps);
        txt_last_updated = (TextView) rootView.findViewById(R.id.txt_last_updated_ps);
        // The refresh icon re-runs the same permission check and guarded task start as the first
        // load.
        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh_ps);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshView();
            }
        });
        txt_pending_results = (TextView) rootView.findViewById(R.id.txt_pending_results);
        lsv_pending = (ListView) rootView.findViewById(R.id.lsPendingResults);
        ll = (LinearLayout) rootView.findViewById(R.id.progressbar_details_view_ps);
    }

    private void UpdateView() {
        UserInfoDTO dto = Session.getUserDTO();
        // With no user in Session, the name and constituency keep their layout text.
        if (dto != null) {
            txt_name.setText(dto.getCandidate_name());
            txt_constituency.setText(dto.getConstituency_name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_declared_stations, container, false);
        findViewsByIds(rootView);
        UpdateView();
        refreshView();
        return rootView;
    }

    public void checkExternalStoragePermissions() {
        // Asks only while the permission is missing. When Android says a rationale should be
        // shown, only a toast appears and no request is made on that call.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user
                Toast.makeText(getContext(), "Camera Permission Required to Capture Result Picture", Toast.LENGTH_LONG).show();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // Listener calls are skipped when the host does not implement
        // OnFragmentInteractionListener.
        if (mListener != null) {
            mListener.onWorkCompleted();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host activity implements the interface, otherwise it
        // stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The task is cancelled with interruption, which also cuts short its initial sleep;
        // cancellation leads to onCancelled, which clears the guard field.
        mListener = null;
        // A task still running would finish on a fragment with no activity.
        if (pendingResultsTask != null)
            pendingResultsTask.cancel(true);
    }

    /**
     * Lets the containing activity be notified of interaction events
     * in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onWorkCompleted();
    }

    public void populateData(ArrayList<PendingResultsDTO> dataSource) {
        // A fresh adapter replaces the old one on every successful load, so the list shows only
        // the latest response.
        adapter = new ListPendingResultsAdapter(getContext(), dataSource);
        lsv_pending.setAdapter(adapter);
    }
    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // The progress layout is removed from layout when hidden, not just made invisible.
        ll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public class GetPendingResultsTask extends AsyncTask<Void, Void, ArrayList<PendingResultsDTO>> {
        private boolean _status = false;
        private String errorMsg;
        private boolean _showProgress;
        /**
         * Always returned, even on failure, so onPostExecute decides success from _status rather
         * than from a null list.
         */
        ArrayList<PendingResultsDTO> alist = new ArrayList<>();

        public GetPendingResultsTask(boolean showProgress) {
            this._showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);
        }

        @Override
        protected ArrayList<PendingResultsDTO> doInBackground(Void... params) {
            // little pause
            try {
                // An interrupted pause is ignored and the request still goes out.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            try {
                HTTPRequestImp.post_new("getdeclaredgpollingstations/", null, true, true);
                if (HTTPRequestImp.getStatusCode() != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return alist;
                }
                int statusCode = HTTPRequestImp.getRequestStatus();
                // Only request status 1 or -1 with no client error yields data. Any other status
                // becomes the server's parsed status text, and a client error becomes its error
                // message.
                if (statusCode == -1 || statusCode == 1) {
                    if (!HTTPRequestImp.isHasError()) {
                        JSONArray list = HTTPRequestImp.getJarray();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jsonPart = list.getJSONObject(i);
                            PendingResultsDTO model = new PendingResultsDTO(jsonPart);
                            // Ids are numbered from 1 in response order, so the third JSON object
                            // gets id 3.
                            model.setId(i + 1);
                            alist.add(model);
                        }
                        _status = true;

                    } else {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                        return alist;
                    }
                } else {
                    errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    return alist;
                }
            } catch (JSONException ex) {
                _status = false;
                // A malformed element makes the whole load fail, even if earlier elements were
                // parsed.
                errorMsg = getString(R.string.error_invalid_format);
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
            } catch (IOException ex) {
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }
            return alist;
        }

        @Override
        protected void onPostExecute(final ArrayList<PendingResultsDTO> alist) {
            // There are three outcomes: items were received and shown, the request succeeded with
            // no items and a no-record toast appears, or it failed and the error text appears.
            if (alist != null && _status) {
                if (alist.size() != 0) {
                    //insert date and time
                    Date d = new Date();
                    // Locale.US fixes the month abbreviation to English whatever the device
                    // language, giving a time like 05-Mar-24 14:02:09.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.US);
                    txt_last_updated.setText(df.format(d));
                    populateData(alist);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            if (_showProgress) {
                showProgress(false);
            }
            // Clearing the guard here lets the next refresh start a new task.
            pendingResultsTask = null;
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the guard and hides the progress layout, so a later refresh
            // can start again.
            pendingResultsTask = null;
            if (_showProgress) {
                showProgress(false);
            }
        }
    }
}
