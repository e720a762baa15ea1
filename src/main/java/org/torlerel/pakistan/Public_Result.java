/*
 * Fetches election results from the server and shows them as a list with a heading that depends on
 * the kind of result requested. onCreateView builds the screen, starts the banner and interstitial
 * ads and launches a GetCandidatesTask. The task reads its query from Session, posts either an
 * aggregate or a constituency request and turns the JSON array into CandidateDTO rows. Back on the
 * UI thread it numbers the rows and hands them to populateData, which sets the headings from
 * Session.requestType and binds a ListEventsAdapter. The candidateTask field is non-null only
 * while a fetch is running, and refreshView relies on that to avoid starting a second one.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Public_Result extends Fragment {
    private ListView lsv_events;
    private ListEventsAdapter adapter;
    private LinearLayout ll;
    /**
     * The fetch currently running, or null when none is; the task clears this itself when it
     * finishes or is cancelled.
     */
    private GetCandidatesTask candidateTask;
    private TextView txt_polling_station, txt_vote, txt_name, txt_symbol;
    /**
     * The arguments bundle stays empty, because every query parameter is read from Session rather
     * than from the fragment's arguments.
     */
    public static Fragment newInstance(){
        Fragment fragment = new Public_Result();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private AdView mAdView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_public__result, container, false);
        // The Mobile Ads SDK is initialised with the app id before either ad below is loaded.
        MobileAds.initialize(getActivity(),
                "ca-app-pub-0000000000000000~0000000000");


        txt_polling_station = (TextView) rootView.findViewById(R.id.txt_poling_station_name);
        txt_name = (TextView) rootView.findViewById(R.id.name);
        txt_symbol = (TextView) rootView.findViewById(R.id.symbol);
        txt_vote = (TextView) rootView.findViewById(R.id.vote);
        lsv_events = (ListView) rootView.findViewById(R.id.lsEventsdata);
        ll = (LinearLayout) rootView.findViewById(R.id.progressbar_details_view);
        // With FOCUS_AFTER_DESCENDANTS the list takes focus only if none of its row views wants
        // it.
        lsv_events.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial shows itself as soon as it has loaded, so it can appear while the
        // result list is still being fetched.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mAdView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Passing true makes the task show the progress overlay for the whole fetch and hide it
        // again when it ends.
        candidateTask = new GetCandidatesTask(true);
        candidateTask.execute((Void) null);
        // The task reads this field both for status-message parsing in the background and for its
        // toasts.
        context=getActivity();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task still running would finish on a fragment with no activity.
        if (candidateTask != null)
            candidateTask.cancel(true);
    }

    /**
     * Starts a fetch only when none is in flight. This works because the task sets candidateTask
     * back to null in onPostExecute and in onCancelled.
     */
    private void refreshView() {
        if (candidateTask == null) {
            candidateTask = new GetCandidatesTask(true);
            candidateTask.execute((Void) null);
        }
    }

    /**
     * Sets the title and column labels from Session.requestType, then replaces the list adapter
     * with one over dataSource. For example, KPKSeats gives the title "KPK Assembly Seats" with
     * the columns "Party", "PID" and "Seats", while every vote type labels the last column "Vote".
     * HalqaResult changes only the title, leaving the column labels as they are.
     */
    public void populateData(ArrayList<CandidateDTO> dataSource) {

        switch (Session.requestType) {
            case NAVotes:
                txt_polling_station.setText("National Assembly Votes");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Vote");
                break;
            case PunjabVotes:
                txt_polling_station.setText("Punjab Assembly Votes");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Vote");
                break;
            case SindhVotes:
                txt_polling_station.setText("Sindh Assembly Votes");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Vote");
                break;
            case KPKVotes:
                txt_polling_station.setText("KPK Assembly Votes");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Vote");
                break;
            case BalochistanVotes:
                txt_polling_station.setText("Balochistan Assembly Votes");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Vote");
                break;
            case HalqaResult:
                // The guard keeps get(0) from throwing on an empty list. In that case the title is
                // not changed.
                if(dataSource.size()>0)
                txt_polling_station.setText(dataSource.get(0).constituency_id);
             break;
            case NationalSeats:
                txt_polling_station.setText("National Assembly Seats");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Seats");
                break;
            case PunjabSeats:
                txt_polling_station.setText("Punjab Assembly Seats");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Seats");
                break;
            case SindhSeats:
                txt_polling_station.setText("Sindh Assembly Seats");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Seats");
                break;
            case KPKSeats:
                txt_polling_station.setText("KPK Assembly Seats");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Seats");
                break;
            case BalochistanSeats:
                txt_polling_station.setText("Balochistan Assembly Seats");
                txt_name.setText("Party"); txt_symbol.setText("PID");
                txt_vote.setText("Seats");
                break;

        }
        // A fresh adapter is built on every call instead of updating the old one, so the list
        // always reflects exactly this dataSource.
        adapter = new ListEventsAdapter(getActivity(),dataSource);
        lsv_events.setAdapter(adapter);
      mInterstitialAd.show();

    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no space in the layout.
     */
    private void showProgress(boolean show) {
        ll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private Context context;

    private InterstitialAd mInterstitialAd;

    /**
     * Runs one result fetch. doInBackground fills alist and sets _status and errorMsg, and
     * onPostExecute reads those fields to decide between showing rows and showing a toast.
     */
    public class GetCandidatesTask extends AsyncTask<Void, Void, ArrayList<CandidateDTO>> {

        private String errorMsg;
        private boolean _status = false;
        private boolean _showProgress = false;

        /**
         * Rows are collected in this field and returned. Each task instance therefore serves
         * exactly one fetch.
         */
        ArrayList<CandidateDTO> alist = new ArrayList<CandidateDTO>();


        public GetCandidatesTask(boolean showProgress)
        {
            _showProgress = showProgress;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);
        }

        @Override
        protected ArrayList<CandidateDTO> doInBackground(Void... param) {
            try {
                // There is a 500 ms pause before the request. An interruption during the pause is
                // ignored and the request still goes out.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            try {


                // The capacity of 2 matches the most pairs added, prefix and type.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);



                // An empty constituency in Session means the aggregate result, queried by prefix
                // and type. Otherwise only that constituency's result is requested.
                if(Session.getCandidateHalqa().equals(""))
                {
                    nameValuePairs.add(new BasicNameValuePair("prefix", Session.getPrefix()));
                    nameValuePairs.add(new BasicNameValuePair("type", Session.getType()));
                    // post_new leaves its outcome inside HTTPRequestImp, and the getters called
                    // below read that outcome.
                    HTTPRequestImp.post_new("getagregateresult/", nameValuePairs, true,true);

                }
                else
                {
                    nameValuePairs.add(new BasicNameValuePair("halqa", Session.getCandidateHalqa()));
                    HTTPRequestImp.post_new("gethalqaresult/", nameValuePairs, true,true);

                }



                // Rows are parsed only when all three checks pass: HTTP 200, a request status of
                // -1 or 1, and no error flag. Any other request status becomes a message from
                // getParsedStatus.
                if(HTTPRequestImp.getStatusCode() == 200) {
                    int statusCode = HTTPRequestImp.getRequestStatus();
                    if (statusCode == -1 || statusCode == 1) {
                        if (!HTTPRequestImp.isHasError()) {
                            JSONArray list = HTTPRequestImp.getJarray();
                            // Rows keep the server's order. If a JSONException occurs partway
                            // through, the rows already added stay in alist, but _status is false,
                            // so none of them are shown.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonPart = list.getJSONObject(i);
                                CandidateDTO model = new CandidateDTO(jsonPart);
                                alist.add(model);
                            }
                            _status = true;
                        } else {
                            _status = false;
                            errorMsg = HTTPRequestImp.getErrorMsg();
                        }
                    } else {
                        _status = false;
                        errorMsg = HTTPRequestImp.getParsedStatus(context);
                    }

                }
                else {
                    _status = false;errorMsg = HTTPRequestImp.getErrorMsg();
                }
            }
            catch (JSONException e) {
                _status = false;
                errorMsg = getString(R.string.error_invalid_format);
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
            } catch (IOException e) {
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }


            // The list is returned even on failure. onPostExecute decides what to do from _status,
            // not from the list's contents.
            return alist;
        }

        @Override
        protected void onPostExecute(final ArrayList<CandidateDTO> alist) {

            // On success each row gets a 1-based serial number in list order, so three rows become
            // 1, 2 and 3. A successful but empty result shows the no-record toast, and a failure
            // shows errorMsg.
            if (alist != null && _status) {
                if (alist.size() != 0) {
                    CandidateDTO dto = null;
                    for (int i = 0; i < alist.size(); i++) {
                        dto = alist.get(i);
                        dto.setSerial_number(i + 1);
                    }
                    populateData(alist);
                } else {

                    Toast.makeText(context, getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
            if (_showProgress)
                showProgress(false);
            // Clearing the field lets refreshView start another fetch.
            candidateTask = null;
        }

        @Override
        protected void onCancelled() {
            candidateTask = null;
            if (_showProgress)
                showProgress(false);
        }
    }
}
