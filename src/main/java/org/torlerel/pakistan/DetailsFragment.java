/*
 * Shows the signed-in user's candidate details and loads the candidate list for the user's polling
 * station into a list. It lets the user photograph the result, then posts the list and the photo
 * back to the server. onCreateView fills the labels from Session and starts GetCandidatesTask,
 * whose result reaches populateData and becomes the adapter that doSave later reads. The upload
 * button checks permissions and launches the camera; onActivityResult compresses the photo, keeps
 * what compression returns in the button's tag and sets imageUploaded. The save button asks for
 * confirmation, then doSave encodes that photo and runs UploadDetailsTask, which opens
 * ViewFragment on success.
 */
package org.torlerel.pakistan;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment  {
    //region Variables
    //region View Variables
    private TextView txt_name;
    private TextView txt_constituency;
    private TextView txt_polling_station;
    private Button btn_save;
    private Button btn_upload;
    private ListView lsv_events;
    /**
     * The running load task; its onCancelled clears this field and onDetach cancels it.
     */
    private GetCandidatesTask candidateTask;
    /**
     * Non-null while an upload is in flight, which makes the save button ignore taps; both
     * completion paths of UploadDetailsTask reset it to null.
     */
    private UploadDetailsTask uploadTask;
    /**
     * Set by populateData once candidates load; doSave reads the list to upload from it.
     */
    private ListEventsAdapter adapter;
    /**
     * Progress overlay that showProgress shows and hides around each task.
     */
    private LinearLayout ll;
    /**
     * The file the camera app writes to. captureImage chooses it before launch and
     * onActivityResult reads it back from this field.
     */
    private File output = null;
    //endregion

    //region Generic Variables
    private Context context;
    private OnFragmentInteractionListener mListener;
    /**
     * Used as the request code for the camera intent and for both permission requests;
     * onActivityResult matches on it.
     */
    private final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private final int External_Storage_REQUEST_CODE = 110;
    /**
     * True once a captured photo has been compressed; together with the Candidate role check, it
     * gates the save button.
     */
    private boolean imageUploaded;
    private Uri fileUri;
    /**
     * FileProvider authority built in onCreateView; FileProvider.getUriForFile throws
     * IllegalArgumentException if no provider is declared with this authority.
     */
    private String authority;

    //endregion
    //endregion

    //region Constructor and Initializer
    public DetailsFragment() {
        // Required empty public constructor
    }

    public static DetailsFragment newInstance() {
        // Attaches an empty argument bundle, so getArguments in onCreate is non-null but carries
        // no values.
        DetailsFragment fragment = new DetailsFragment();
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

    //endregion

    //region Event Handlers
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        authority = getContext().getApplicationContext().getPackageName() + ".my.package.name.provider";
        // Views must be bound before UpdateView writes into them and before the task's
        // onPreExecute shows the progress layout.
        findViewsByIds(rootView);
        UpdateView();
        // Each newly created view starts with no captured photo, so saving needs a fresh capture.
        imageUploaded = false;
        // The true flag makes the task show the progress layout before the load and hide it
        // afterwards.
        candidateTask = new GetCandidatesTask(true);
        candidateTask.execute((Void) null);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled; results with other request codes are ignored.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // successfully captured the image
                Toast.makeText(getContext(), "Successfully captured the image", Toast.LENGTH_SHORT).show();

                // output was set by captureImage before the camera launched, and is wrapped
                // through the same authority that the capture intent used.
                fileUri = FileProvider.getUriForFile(getContext(), authority, output);
                btn_upload.setText("Image Captured");
                btn_upload.setTextColor(getResources().getColor(R.color.colorDarkGreen));
                try {
                    // The tag holds what Session.compressImage returns, which doSave later reads
                    // back as a file path; imageUploaded becomes true only if compression returns
                    // without throwing.
                    btn_upload.setTag(Session.compressImage(fileUri, getActivity()));
                    imageUploaded = true;
                } catch (FileNotFoundException e) {
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getContext(), "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    //endregion

    //region Set UI
    private void findViewsByIds(View rootView) {
        txt_name = (TextView) rootView.findViewById(R.id.txt_name);
        txt_constituency = (TextView) rootView.findViewById(R.id.txt_constituency);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        btn_upload = (Button) rootView.findViewById(R.id.btn_upload);
        txt_polling_station = (TextView) rootView.findViewById(R.id.txt_poling_station_name);
        lsv_events = (ListView) rootView.findViewById(R.id.lsEventsdata);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks may open system permission dialogs that answer asynchronously. The
                // self-checks below therefore see the state at click time: on a first click
                // without grants this shows Permissions Denied, and a later click opens the
                // camera.
                checkCameraPermissions();
                checkExternalStoragePermissions();
                int CameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                int StoragePermissions = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (CameraPermission == PackageManager.PERMISSION_GRANTED && StoragePermissions == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    Toast.makeText(getContext(), "Permissions Denied.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is allowed after a capture, or without one when the user's role code equals
                // Candidate's zero-based position in UserRoles plus one, e.g. role 1 if Candidate
                // is the first constant.
                if ((imageUploaded || Session.getUserDTO().getUser_role() == UserRoles.Candidate.ordinal() + 1)) {
                    // A non-null uploadTask means an upload is in flight, so taps are ignored
                    // until it ends.
                    if (uploadTask == null) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.permission_saving_title))
                                .setMessage(getString(R.string.permission_saving))
                                .setPositiveButton(getString(R.string.action_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // doSave runs only after the user confirms the dialog; the
                                        // negative button just dismisses it.
                                        doSave();
                                    }

                                }).setNegativeButton(getString(R.string.action_negative), null).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Capture Result Image", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Bound last, but before any task runs, because showProgress dereferences it.
        ll = (LinearLayout) rootView.findViewById(R.id.progressbar_details_view);
    }

    /**
     * Requests the camera permission when it is missing. When the system says a rationale should
     * be shown, it only shows a toast and does not request. The grant result goes to the host
     * activity, because the request is made through it.
     */
    public void checkCameraPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                Toast.makeText(getContext(), "Camera Permission Required to Capture Result Picture", Toast.LENGTH_LONG).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * Same pattern as checkCameraPermissions, applied to write access to external storage for the
     * public DCIM file that captureImage uses.
     */
    public void checkExternalStoragePermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "Camera Permission Required to Capture Result Picture", Toast.LENGTH_LONG).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * With no user in Session the labels keep their layout text. The third label shows the results
     * status until populateData replaces it with the first candidate's polling state.
     */
    private void UpdateView() {
        UserInfoDTO dto = Session.getUserDTO();
        if (dto != null) {
            txt_name.setText(dto.getCandidate_name());
            txt_constituency.setText(dto.getConstituency_name());
            txt_polling_station.setText(dto.getResults_status());
        }
    }
    //endregion

    //region Helper Methods
    private void doSave() {
        // adapter is assigned once GetCandidatesTask delivers rows through populateData.
        ArrayList<CandidateDTO> list = adapter.getList();
        // An empty string is posted as the image when there was no capture.
        String base64 = "";
        if (imageUploaded) {
                // The tag was set in onActivityResult in the same step that set imageUploaded.
                String path = btn_upload.getTag().toString();
                Uri uri = Uri.fromFile(new File(path));
                try {
                    base64 = Session.ConvertImageToBase64(uri, getActivity());
                } catch (IOException e) {
                    // The upload is not started, so uploadTask stays null and save can be tapped
                    // again.
                    Toast.makeText(getContext(), "Capture Result Image", Toast.LENGTH_LONG).show();
                    return;
                }

        }
        uploadTask = new UploadDetailsTask(true, list, base64);
        uploadTask.execute((Void) null);
    }

    private File getCameraCapturedMediaFile(){
        // Builds a timestamped JPEG path in the public DCIM/Camera folder and creates the folder
        // if needed; returns null when the folder cannot be made. The file itself is not created
        // here.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/Camera/");

        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    private void captureImage() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        output = getCameraCapturedMediaFile();
        // A null path means the folder could not be created, so the camera is never launched.
        if (output == null) {
            Toast.makeText(getContext(), "failed to capture", Toast.LENGTH_LONG).show();
            return;
        }
        Uri outputUri = FileProvider.getUriForFile(getContext(), authority, output);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // From Lollipop the framework copies EXTRA_OUTPUT of an image capture intent into
        // ClipData, so this flag alone grants the camera app write access to the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //Use ClipData and additional flags
            ClipData clip = ClipData.newUri(
                    getActivity().getContentResolver(),
                    "A photo",
                    outputUri);
            // Before Lollipop the URI must be put in ClipData explicitly for the grant flags to
            // apply to it.
            i.setClipData(clip);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // grant write access to every camera app that can handle the intent
            List<ResolveInfo> resInfoList =
                    getActivity().getPackageManager()
                            .queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

            // Below Jelly Bean Intent has no ClipData, so each app that resolves the intent is
            // granted write access to the URI directly.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        }
        try {
            // ActivityNotFoundException here means no installed app handles image capture.
            startActivityForResult(i, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "failed to capture", Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Inherited Methods
    public void onButtonPressed(Uri uri) {
        // The uri argument is not passed on, and nothing happens when the host did not implement
        // the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is accepted and leaves mListener null.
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
        if (uploadTask != null)
            uploadTask.cancel(true);
    }
    //endregion

    //region Public Methods
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction();
    }

    public void populateData(ArrayList<CandidateDTO> dataSource) {
        // An empty list still gets an adapter but leaves the polling station label unchanged; each
        // call replaces the adapter with a new one.
        if (dataSource.size() > 0) {
            txt_polling_station.setText(dataSource.get(0).polling_state);
        }
        adapter = new ListEventsAdapter(getContext(), dataSource);
        lsv_events.setAdapter(adapter);
    }
    //endregion

    //region Navigation
    private void Navigate() {
    }

    private void showProgress(final boolean show) {
        // ll is bound in findViewsByIds, so this must not run before onCreateView.
        ll.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Inner Classes
    public class GetCandidatesTask extends AsyncTask<Void, Void, ArrayList<CandidateDTO>> {
        private String errorMsg;
        private boolean _status = false;
        ArrayList<CandidateDTO> alist = new ArrayList<CandidateDTO>();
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
                // A half-second pause before the request; an interrupt, such as one from
                // cancel(true), just ends the pause early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("pollingStation", Integer.toString(Session.getUserDTO().getPolling_station_no())));
                // The outcome is read back through HTTPRequestImp's getters after post_new
                // returns, not from a return value.
                HTTPRequestImp.post_new("getcandidates/", nameValuePairs, true, true);

                int httpStatusCode = HTTPRequestImp.getStatusCode();
                if (httpStatusCode != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return alist;
                }

                // A request status of -1 or 1 counts as accepted; any other value becomes a
                // message from getParsedStatus.
                int statusCode = HTTPRequestImp.getRequestStatus();
                //-----------------------
                if ((statusCode == -1) || (statusCode == 1)) {
                    if (HTTPRequestImp.isHasError()) {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                        return alist;
                    } else {
                        // Each array element becomes one CandidateDTO, kept in server order.
                        JSONArray list = HTTPRequestImp.getJarray();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jsonPart = list.getJSONObject(i);
                            CandidateDTO model = new CandidateDTO(jsonPart);
                            alist.add(model);
                        }
                        // Set only after every element has parsed, so a JSONException partway
                        // through leaves it false even though alist holds the rows read so far.
                        _status = true;
                    }
                } else //-----------------------
                {
                    errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    return alist;
                }
            } catch (JSONException e) {
                // Each failure maps to a user-facing message that onPostExecute shows in a toast.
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
        protected void onPostExecute(ArrayList<CandidateDTO> alist) {


            // doInBackground always returns the initialized field, never null, so _status decides.
            // On failure both buttons are disabled.
            if (alist == null || !_status) {
                btn_save.setEnabled(false);
                btn_upload.setEnabled(false);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                if (alist.size() != 0) {
                    // Serial numbers start at 1 in list order, e.g. three candidates become 1, 2
                    // and 3.
                    ArrayList<CandidateDTO> temp = new ArrayList<CandidateDTO>();
                    for (int i = 0; i < alist.size(); i++) {
                        CandidateDTO dto = alist.get(i);
                        dto.setSerial_number(i + 1);
                        temp.add(dto);
                    }
                    populateData(temp);
                } else {
                    // A successful but empty load also disables both buttons.
                    btn_save.setEnabled(false);
                    btn_upload.setEnabled(false);
                    Toast.makeText(getActivity(), getString(R.string.error_no_record), Toast.LENGTH_SHORT).show();
                }

            }
            if (_showProgress)
                showProgress(false);
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so the field is cleared
            // and the progress hidden here.
            candidateTask = null;
            if (_showProgress) {
                showProgress(false);
            }

        }
    }

    /**
     * Posts the candidate list as JSON, the image and the user's polling station. The Boolean
     * result drives navigation or the error toast.
     */
    public class UploadDetailsTask extends AsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private boolean _status = false;
        private ArrayList<CandidateDTO> alist;
        private boolean _showProgress;
        private String imageBase64;

        public UploadDetailsTask(boolean showProgress, ArrayList<CandidateDTO> data, String image) {
            _showProgress = showProgress;
            alist = data;
            imageBase64 = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(_showProgress);
        }

        /**
         * Serializes with Gson using a TypeToken so the generic list type is kept, then
         * round-trips the text through JSONArray; any exception yields an empty string.
         */
        private String toJarry(ArrayList<CandidateDTO> data) {
            String toReturn = "";
            try {

                Gson gson = new Gson();
                String element = gson.toJson(data, new TypeToken<ArrayList<CandidateDTO>>() {
                }.getType());
                JSONArray array = new JSONArray(element);
                toReturn = array.toString();
            } catch (Exception ex) {

            }

            return toReturn;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            try {
                String jarry = toJarry(alist);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("result", jarry));
                nameValuePairs.add(new BasicNameValuePair("resultImage", imageBase64));
                nameValuePairs.add(new BasicNameValuePair("pollingstation", Integer.toString(Session.getUserDTO().getPolling_station_no())));
                HTTPRequestImp.post_new("updateresult/", nameValuePairs, false, true);
                int httpStatusCode = HTTPRequestImp.getStatusCode();
                if (httpStatusCode != 200) {
                    errorMsg = HTTPRequestImp.getErrorMsg();
                    return false;
                }

                // Same acceptance rule as the load: a status of -1 or 1 passes unless
                // HTTPRequestImp reports an error.
                int statusCode = HTTPRequestImp.getRequestStatus();
                //-----------------------
                if ((statusCode == -1) || (statusCode == 1)) {
                    if (HTTPRequestImp.isHasError()) {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                        return false;
                    }
                } else //-----------------------
                {
                    errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    return false;

                }
                statusCode = HTTPRequestImp.getRequestStatus();
                //-----------------------
                if ((statusCode == -1) || (statusCode == 1)) {
                    if (HTTPRequestImp.isHasError()) {
                        errorMsg = HTTPRequestImp.getErrorMsg();
                        return false;
                    }
                } else //-----------------------
                {
                    errorMsg = HTTPRequestImp.getParsedStatus(getContext());
                    return false;

                }
                if (statusCode == 1) {
                    _status = true;
                }
                // Reaching here means HTTP 200 and an accepted status without an error, so both -1
                // and 1 count as success.
                _status = true;
            } catch (ClientProtocolException e) {
                errorMsg = e.getMessage();
                _status = false;
            } catch (IOException e) {
                errorMsg = getString(R.string.error_no_internet);
                _status = false;
            }
            return _status;

        }

        @Override
        protected void onPostExecute(final Boolean o) {
            // On success the details screen is replaced by ViewFragment in flContent;
            // addToBackStack lets Back return to this screen.
            if (o) {
                Toast.makeText(getActivity(), getString(R.string.text_successfully_uploaded), Toast.LENGTH_SHORT).show();
                ViewFragment fragment2 = new ViewFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.flContent, fragment2);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                // After a failed upload both buttons stay disabled until the view is created
                // again.
                btn_save.setEnabled(false);
                btn_upload.setEnabled(false);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            // Cleared on both outcomes, so the save check no longer sees an upload in flight.
            uploadTask = null;
            if (_showProgress)
                showProgress(false);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, which onDetach triggers, so the field is
            // cleared and the progress hidden here.
            uploadTask = null;
            if (_showProgress) {
                showProgress(false);
            }

        }
    }

    //endregion
}
