/*
 * Collects a crime report on one screen and sends it to the server as an encrypted, multipart
 * POST. The report holds a crime type, a description, actual/suspicious and witnessed flags, a
 * date and time, a location and an optional cropped photo. Listeners write each user choice into
 * activity fields: type, actual_crime_int, witnessed_int, date, time_set, lat_/log_ and photo. The
 * location comes from the device's current fix or from a map dialog with place autocomplete. On
 * submit, validate checks those fields, and the inner UploadDataToURl task reads them, turns them
 * into one encrypted token plus a file part, and reports the server's answer. onCreate must build
 * the preferences, views and connection detector before dialog_map and the pickers use them.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.talrolor.panic.button.AlertDialogManager;
import net.talrolor.panic.button.ConnectionDetector;
import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.GooglePlaceAPI.DownloadLatLongAsync;
import net.talrolor.panic.button.GooglePlaceAPI.GetAddressAsyncTask;
import net.talrolor.panic.button.GooglePlaceAPI.PlacesAutoCompleteAdapter;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.crop.Crop;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own clicks, the activity serves as the radio-group listener, the map-ready callback
 * and the geocode callback for the map dialog's search box, so all of these write into the same
 * shared fields.
 */
public class ReportActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DownloadLatLongAsync.OnGeocodeComplete {
    private SharedPreferences.Editor editor = null;
    /**
     * Bitmap taken from the thumbnail view once Picasso has loaded a photo; onPreExecute
     * compresses it to a cache file for upload.
     */
    private Bitmap photo;
    /**
     * Calendar created with the activity; it seeds the date picker's start date, and onDateSet
     * then overwrites its year, month and day.
     */
    final Calendar c = Calendar.getInstance();
    private ProgressBar progressBarOnSubmit = null;
    private SharedPreferences preferences;
    private AutoCompleteTextView autoCompleteTextView;
    private PlacesAutoCompleteAdapter autoCompleteAdapter;
    private UiSettings mapUiSettings;
    /**
     * Becomes true only after a photo has been loaded into the image view, or when it is restored
     * from saved state; the upload sends a file part only when it is set.
     */
    private boolean photoTaken;
    private DatePickerDialog dpd;
    private TimePickerDialog tpd;
    /**
     * Start values for the pickers: the date parts come from c and the hour and minute from
     * time_current, so both dialogs open at the moment the screen was created.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private Uri mImageCaptureUri;
    private GPSLocationService gpsLocationService;
    TextView date_text, text_details, text_tital, okButton, cancelButton;
    private int chooserType;
    /**
     * Saved and restored with the instance state; when restored as true, populateData reloads the
     * thumbnail from thumbnailFilePath.
     */
    private boolean isActivityResultOver = false;
    private ProgressBar progressBarSmall;
    private ImageView imageViewThumbSmall, imageViewThumbnail;
    private TextView textview_privacy;
    SimpleDateFormat timeformat, timeDateFormat, dateFormat;
    Dialog dialog = null;
    boolean check1 = true;

    TextView time_text;
    RadioGroup radio_crime_group, radio_witnessed_group;
    String lat_log = "";
    EditText edit_type_detail, searchBarEt;
    Spinner spinner_type_crime;
    CheckBox checkBox_privacy;
    RadioButton radio_button_actual, radio_button_sucpicius, radio_button_witnessed, radio_button_someone;
    ImageView imageView;
    Button submit_data;
    File mediaFile;
    TextView location_text, map_location_text;
    GoogleMap map;
    /**
     * privacy_int mirrors the consent checkbox (1 when checked). witnessed_int is 1 for
     * "witnessed" and 0 for "someone else"; both are set by listeners.
     */
    int privacy_int = 0, witnessed_int = 0;
    /**
     * type holds the spinner's selected label, and validate copies the detail text into
     * description just before the upload reads it.
     */
    String type = "", description = "";
    ConnectionDetector connectionDetector;
    private LinearLayout llByMap, llByGps;
    private int RESULT_LOAD_IMAGE = 1001;
    private double altitude;
    private Context context;
    FragmentManager myFragmentManager;
    SupportMapFragment mySupportMapFragment;
    /**
     * 1 when "actual" is checked and 0 for "suspicious"; sent as the "actual" JSON value.
     */
    int actual_crime_int;
    private String imei_no = null;
    /**
     * Chosen coordinates, written by the GPS fix, map taps, the my-location button or geocoding;
     * validate treats the pair 0,0 as "no location chosen".
     */
    private double lat_ = 0, log_ = 0;
    private SupportMapFragment fragment;
    Connectivity connectivity;
    /**
     * Handler on a background HandlerThread; it runs the delayed place lookups and is null when
     * the dialog was built without a connection.
     */
    Handler mThreadHandler;
    private float accuracy;
    private String provider;
    int REQUEST_CAMERA = 0;
    private String filePath;
    private String originalFilePath;
    private String thumbnailFilePath;
    private String thumbnailSmallFilePath;
    private String photoUrl;
    Handler handler;
    /**
     * time is the creation clock reading as HH:mm, used to bound the time picker; time_set is the
     * HH:mm:ss value that is uploaded; date is dd-MM-yyyy and follows the date picker.
     */
    String time = "";
    String time_set = "";
    String date = "";
    boolean check_location = false;
    public String photo_url;
    GoogleApiClient mGoogleApiClient;
    int SELECT_FILE = 1;
    boolean my_location_boolean = true;
    private File mediaStorageDir;
    HandlerThread mHandlerThread;
    private String TAG = ReportActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen setup inside this block runs only when Constants.APP_SECURITY_ID is
        // non-empty.
        if (!Constants.APP_SECURITY_ID.equals("")) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_activity);
            setContentView(R.layout.report_activity);
            // context must be assigned before getIMEI, which reads the content resolver and
            // telephony service through it.
            context = this;
            imei_no = getIMEI();

            handler = new Handler();
            // Preferences must exist before initializeUi, which restores the consent checkbox from
            // them.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            gpsLocationService = new GPSLocationService(this);
            gpsLocationService.getLocation();
            initializeUi();
            // Created before dialog_map, which checks connectivity to decide whether to attach the
            // place autocomplete.
            connectionDetector = new ConnectionDetector(getApplicationContext());

            // The custom action bar layout supplies ab_title, which initializeUi looked up as
            // text_tital.
            text_tital.setVisibility(View.VISIBLE);
            text_tital.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.header_bar_report));
            text_tital.setText("REPORT ACTIVITY");

            llByGps.setOnClickListener(this);
            llByMap.setOnClickListener(this);
            submit_data.setOnClickListener(this);

            // Builds the map dialog once; location_picker only shows it and rebinds its buttons.
            dialog_map();
            // time_current also creates the HH:mm and HH:mm:ss formats and mHour/mMinute; the time
            // picker built below relies on all of these.
            time_current();
            date_current();
            // Each listener is attached before the default button is checked, so the check fires
            // onCheckedChanged and sets actual_crime_int and witnessed_int to 0.
            radio_crime_group.setOnCheckedChangeListener(this);

            radio_button_sucpicius.setChecked(true);
            radio_witnessed_group.setOnCheckedChangeListener(this);
            radio_button_someone.setChecked(true);

            // Index 0 of this array counts as "nothing chosen"; validate rejects a report while
            // the spinner is still on it.
            final String[] items_type_crimes = getResources().getStringArray(R.array.type_crime_arrays);
            ArrayAdapter<String> type_crime = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_type_crimes);
            spinner_type_crime.setAdapter(type_crime);

            spinner_type_crime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    spinner_type_crime.setSelection(arg2);
                    // Reads the label back from the spinner, so type always equals the visible
                    // entry, including the placeholder at index 0.
                    type = (String) spinner_type_crime.getSelectedItem();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Persists each change under "checkBox_privacy" so the next visit restores it;
            // initializeUi defaults to checked when nothing is stored.
            checkBox_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor = preferences.edit();

                    if (checkBox_privacy.isChecked()) {
                        editor.putBoolean("checkBox_privacy", checkBox_privacy.isChecked());
                        privacy_int = 1;
                    } else {
                        editor.putBoolean("checkBox_privacy", checkBox_privacy.isChecked());
                        privacy_int = 0;
                    }
                    editor.apply();
                }
            });
        }
        // These reads run whether or not the setup block above ran; c still holds the creation
        // time here, so the date picker opens on today.
        mYear = c.get(Calendar.YEAR); // current year
        mMonth = c.get(Calendar.MONTH); // current month
        mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // time picker dialog
        tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            // c collects the picked hour and minute on today's date; c1 is never changed, so
            // dateFormat of c1 always gives the screen's creation day.
            Calendar c = Calendar.getInstance();
            Calendar c1 = Calendar.getInstance();

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                // Only the hour and minute change; c keeps its day, which is enough because the
                // comparison below works on HH:mm text alone.
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);

                // Both strings come from formats that time_current and date_current created, so
                // those methods must run before the dialog can fire.
                String current_time = timeDateFormat.format(c.getTime());
                String current_date = dateFormat.format(c1.getTime());
                Log.e("date compaib", "d1" + current_date + "/ d" + date);
                // The date picker's maximum is today, so a picked date other than the creation
                // day is in the past and takes any time. On that day the picked time must not
                // sort after time, the clock reading from time_current. Zero-padded 24-hour HH:mm
                // makes string order match clock order, e.g. "09:05" sorts before "14:30".
                if (!current_date.equals(date)) {
                    String time_text1 = timeDateFormat.format(c.getTime());
                    time_set = timeformat.format(c.getTime());
                    time_text.setText(time_text1);
                } else if (time.compareTo(current_time) >= 0) {
                    String time_text1 = timeDateFormat.format(c.getTime());
                    time_set = timeformat.format(c.getTime());
                    time_text.setText(time_text1);
                } else {
                    Toast.makeText(ReportActivity.this, "Please select time below current time.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }, mHour, mMinute, false);

        // Picking a date overwrites the activity's c and the date field; the time listener
        // compares date against the creation day to decide whether to bound the time.
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Example: choosing 3 March 2024 gives "03-03-2024", which becomes the "date" text
                // sent with the report through date_text.
                date = dateFormat.format(c.getTime());
                date_text.setText(date);
            }
        }, mYear, mMonth, mDay);

        // The pickers open when the fields gain focus rather than on a click.
        date_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    date_picker(v);
                }
            }
        });

        time_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    time_picker(v);
                }
            }
        });
        // Makes links in the privacy text respond to taps.
        textview_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Looks up every view the screen uses, apart from those inside the map dialog. It must run
     * after setContentView, and after preferences is set because it reads the saved consent state.
     */
    private void initializeUi() {
        progressBarOnSubmit = (ProgressBar)
                this.findViewById(R.id.prog_bar_on_submit);
        text_tital = (TextView) findViewById(R.id.ab_title);
        time_text = (TextView) findViewById(R.id.time_text);
        radio_crime_group = (RadioGroup) findViewById(R.id.radio_group_actual);
        radio_button_actual = (RadioButton) findViewById(R.id.radio_button_actual);
        radio_button_sucpicius = (RadioButton) findViewById(R.id.radio_button_suspicious);
        checkBox_privacy = (CheckBox) findViewById(R.id.check_box_privacy);
        textview_privacy = (TextView) findViewById(R.id.privacy_textview);
        // Defaults to checked when no choice has been stored yet.
        checkBox_privacy.setChecked(preferences.getBoolean("checkBox_privacy", true));
        radio_witnessed_group = (RadioGroup) findViewById(R.id.radio_group_witnessed);
        radio_button_witnessed = (RadioButton) findViewById(R.id.radio_button_witnessed);
        radio_button_someone = (RadioButton) findViewById(R.id.radio_button_someone);
        progressBarSmall = (ProgressBar) findViewById(R.id.progressBarSmall);
        spinner_type_crime = (Spinner) findViewById(R.id.spinner_type_crime);
        edit_type_detail = (EditText) findViewById(R.id.edit_type_detail);
        date_text = (TextView) findViewById(R.id.date_text);
        imageView = (ImageView) findViewById(R.id.image_view);
        location_text = (TextView) findViewById(R.id.location_text);
        map_location_text = (TextView) findViewById(R.id.map_location_text);
        submit_data = (Button) findViewById(R.id.submit_data);
        llByGps = (LinearLayout) findViewById(R.id.ll_location_by_gps);
        llByMap = (LinearLayout) findViewById(R.id.ll_location_by_map);
    }

    /**
     * Takes the current clock into the three time fields and shows it, for example 14:30 gives
     * time "14:30" and time_set "14:30:00".
     */
    public void time_current() {
        Calendar cal = Calendar.getInstance();
        // Capital HH gives a zero-padded 24-hour clock, which the time picker's string comparison
        // depends on.
        timeDateFormat = new SimpleDateFormat("HH:mm");
        timeformat = new SimpleDateFormat("HH:mm:ss");
        time = timeDateFormat.format(cal.getTime());
        time_set = timeformat.format(cal.getTime());

        // These become the time picker's initial hour and minute, because the picker is built
        // after this call.
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMinute = cal.get(Calendar.MINUTE);
        time_text.setText(time);
    }


    /**
     * Creates dateFormat and sets date to today, for example "07-11-2023"; the time listener
     * compares later picks against this format.
     */
    public void date_current() {
        Calendar cal = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        date = dateFormat.format(cal.getTime());
        date_text.setText(dateFormat.format(cal.getTime()));
    }

    /**
     * Checks the form in display order and stops at the first problem, marking that field with an
     * error. It returns true only when the crime type, the description, a location and consent are
     * all present. As a side effect it copies the detail text into description for the upload.
     */
    private boolean validate() {
        description = edit_type_detail.getText().toString();
        // Position 0 is the placeholder entry of type_crime_arrays.
        if (spinner_type_crime.getSelectedItemPosition() == 0) {
            TextView selectedText = (TextView) spinner_type_crime.getSelectedView();
            focusOnView(spinner_type_crime);
            selectedText.setError("Please select crime type.");
            return false;
        }
        if (description.length() == 0) {
            edit_type_detail.setError("Type of crime details required!");
            focusOnView(edit_type_detail);
            return false;
        }
        // Both coordinates at exactly 0 means none was chosen; a single zero coordinate, such as a
        // point on the equator, still passes.
        if (lat_ == 0 && log_ == 0) {
            location_text.setError("Please Select Location");
            focusOnView(findViewById(R.id.locationTV));
            return false;
        }
        // Consent is required, so every report that passes validation is sent with privacy "1".
        if (!checkBox_privacy.isChecked()) {
            checkBox_privacy.setError("Please select the Privacy and Terms of use");
            return false;
        }
        return true;
    }

    /**
     * Builds the location dialog: an autocomplete search box, OK/Cancel buttons and the map
     * fragment. When a connection is available it also starts a background thread, which debounces
     * typed text into place lookups and posts the results back to the UI thread. Searching or
     * picking a suggestion geocodes the text into lat_/log_ through onGeocodeComplete.
     */
    public void dialog_map() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_map_dialog);

        // These views live in the dialog's layout, so they are looked up on the dialog rather than
        // the activity.
        okButton = (TextView) dialog.findViewById(R.id.ok);
        cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        autoCompleteTextView = (AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteTextView);

        // Without a connection neither the adapter nor the thread is created, and the text
        // listeners below then do nothing.
        if (connectionDetector.isConnectingToInternet()) {
            autoCompleteAdapter = new PlacesAutoCompleteAdapter(ReportActivity.this.getApplicationContext(), R.layout.autocomplete_list_item);
            autoCompleteTextView.setAdapter(autoCompleteAdapter);
            // The thread is created only once, even if this method runs again.
            if (mThreadHandler == null) {
                mHandlerThread = new HandlerThread("MainActivity", Process.THREAD_PRIORITY_BACKGROUND);
                mHandlerThread.start();

                // Messages arrive on the background looper; handleMessage hops to the UI thread
                // because adapter notifications must happen there.
                mThreadHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(final Message msg) {
                        ReportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (msg.what) {
                                    case 1: {
                                        // resultList was replaced on the background thread just
                                        // before message 1 was sent; an empty list invalidates the
                                        // dropdown instead of refreshing it.
                                        ArrayList<String> list = autoCompleteAdapter.resultList;
                                        try {
                                            if (list != null && list.size() > 0) {
                                                autoCompleteAdapter.notifyDataSetChanged();
                                            } else {
                                                autoCompleteAdapter.notifyDataSetInvalidated();
                                            }
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                    }
                };
            }
        }

        // Pressing the keyboard's search action geocodes the typed text; the event is consumed
        // whether or not a connection exists.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (connectionDetector.isConnectingToInternet()) {
                        DownloadLatLongAsync downloadLatLongAsync = new DownloadLatLongAsync(ReportActivity.this, map);
                        downloadLatLongAsync.execute(textView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // Choosing a suggestion geocodes that suggestion's text, and the result arrives in
        // onGeocodeComplete.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String str = (String) adapterView.getItemAtPosition(i);
                if (connectionDetector.isConnectingToInternet()) {
                    DownloadLatLongAsync downloadLatLongAsync = new DownloadLatLongAsync(ReportActivity.this, map);
                    downloadLatLongAsync.execute(str);
                }
            }
        });

        // onTextChanged and afterTextChanged both schedule a lookup for the same text, but the
        // second clears the first, so one lookup runs per edit.
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                final String value = charSequence.toString();
                // mThreadHandler is null when the dialog was built offline.
                if (connectionDetector.isConnectingToInternet() && mThreadHandler != null) {
                    // Cancels any lookup not yet run; only text left unchanged for 500 ms reaches
                    // the places service.
                    mThreadHandler.removeCallbacksAndMessages(null);
                    mThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // place lookup runs 500 ms after the last edit
                            autoCompleteAdapter.resultList = autoCompleteAdapter.mPlaceAPI.autocomplete(context, value);
                            // Runs on the background thread, so the network call stays off the UI
                            // thread; message 1 is sent only when results exist.
                            if (autoCompleteAdapter.resultList.size() > 0) {
                                mThreadHandler.sendEmptyMessage(1);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final String value = editable.toString();
                // Same debounce as onTextChanged; this call cancels the lookup that onTextChanged
                // just posted and schedules its own.
                if (connectionDetector.isConnectingToInternet() && mThreadHandler != null) {
                    mThreadHandler.removeCallbacksAndMessages(null);
                    mThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // place lookup runs 500 ms after the last edit
                            autoCompleteAdapter.resultList = autoCompleteAdapter.mPlaceAPI.autocomplete(context, value);
                            if (autoCompleteAdapter.resultList.size() > 0) {
                                mThreadHandler.sendEmptyMessage(1);
                            }
                        }
                    }, 500);
                }
            }
        });

        myFragmentManager = getSupportFragmentManager();
        mySupportMapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.map_id);
        // onMapReady arrives later; map stays null until then.
        mySupportMapFragment.getMapAsync(this);
    }

    /**
     * Reopens the single dialog built in onCreate, which starts at the creation hour and minute.
     */
    public void time_picker(View view) {
        Log.e("time_picker", "-------");
        tpd.show();
    }

    public void date_picker(View view) {
        Log.e("date_picker", "-------");
        Date dt = new Date();
        // The maximum is reset to now on every show, so future dates cannot be picked.
        dpd.getDatePicker().setMaxDate(dt.getTime());
        dpd.show();
    }

    /**
     * Takes a fix from GPSLocationService and stores it as the report location. It needs a
     * connection and an enabled GPS or network provider, and shows a toast when either is missing
     * or no fix exists. On success it shows the coordinates' label and swaps the highlight from
     * the map label to the GPS label.
     */
    private void isLocationAvailable() {
        if (new Connectivity(this).isAvailable()) {
            Location location = gpsLocationService.getLocation();
            if (isGpsEnabled()) {
                // A fix with latitude exactly 0 is handled as no fix.
                if (location != null && location.getLatitude() != 0) {
                    lat_ = location.getLatitude();
                    log_ = location.getLongitude();
                    accuracy = location.getAccuracy();
                    altitude = location.getAltitude();
                    provider = location.getProvider();
                    String info = "Latitude: " + lat_ + "\n"
                            + "Longitude: " + log_ + "\n"
                            + "Altitude: " + altitude + "\n"
                            + "Accuracy: " + accuracy + "\n"
                            + "Provider: " + provider + "\n";
                    Log.d(TAG, "isLocationAvailable:" + info);
                    progressBarSmall.setVisibility(View.GONE);
                    location_text.setVisibility(View.VISIBLE);
                    // The GPS label gets the highlight colour and the map label turns white,
                    // marking which source chose the location.
                    map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                    location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.header_bar_report));


                    Toast.makeText(this, "Location Update !", Toast.LENGTH_SHORT).show();
                } else {
                    progressBarSmall.setVisibility(View.GONE);
                    Toast
                            .makeText(this, "Please try again!", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                progressBarSmall.setVisibility(View.GONE);
                Toast
                        .makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Shows the map dialog centred on the current choice, or tries a GPS fix when nothing is
     * chosen. The OK and Cancel listeners are replaced on each call.
     */
    public void location_picker() {
        dialog.show();
        if (lat_ != 0 && log_ != 0) {
            final LatLng latLng = new LatLng(lat_, log_);
            map.addMarker(new MarkerOptions().position(latLng));
            // Zoom level 4 is a wide view around the chosen point.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 4));
        } else {
            isLocationAvailable();
        }
        // OK keeps whatever the map or search set in lat_/log_ and swaps the highlight to the map
        // label; Cancel only closes and does not undo a tapped location.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.header_bar_report));
                    location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Resolves a media URI to a file path through the DATA column. It returns "" rather than null
     * when there is no cursor or no value.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String filePath = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            try {
                filePath = cursor.getString(column_index);
            } catch (Exception e) {
                filePath = "";
                e.printStackTrace();
            }
        }
        if (filePath == null) {
            filePath = "";
        }
        return filePath;
    }

    /**
     * Opens the cropper on a source the user picks, with a square 1:1 crop; the result returns
     * through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void capture_image(View view) {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                .setAspectRatio(1, 1)
                .start(this);
    }

    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            photoTaken = true;
            mImageCaptureUri = Crop.getOutput(result);

            loadImage(imageView, mImageCaptureUri);
        } else if (resultCode == 404) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles two kinds of result: request 20001 resets the location labels when location is still
     * off, and cropper results load the cropped image into the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20001) {
            if (!isGpsEnabled()) {
                progressBarSmall.setVisibility(View.GONE);
                location_text.setVisibility(View.VISIBLE);

                map_location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
                location_text.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.white));
            }
        }
        // The crop error code has to pass this outer check so the inner branch can show the
        // failure message.
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Log.i(TAG, "OnActivityResult");
            Log.i(TAG, "File Path : " + filePath);
            Log.i(TAG, "Chooser Type: " + chooserType);
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // On success the cropped file URI is kept in mImageCaptureUri, so onResume and
                // saved state can reload it later.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    mImageCaptureUri = result.getUri();
                    loadImage(imageView, mImageCaptureUri);
                    Log.d(TAG, "onActivityResult: Cropping Successful");
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void takePicture() {
    }

    private void chooseImage() {
    }

    private void reinitializeImageChooser() {
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    takePicture();
                } else if (items[item].equals("Choose from Gallery")) {
                    chooseImage();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Saves the photo URI and flag so a recreated activity keeps the photo, plus the chooser and
     * file-path fields read back in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("uri", mImageCaptureUri);
        outState.putBoolean("photoTaken", photoTaken);

        Log.i(TAG, "Saving Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);

        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        outState.putString("orig", originalFilePath);
        outState.putString("thumb", thumbnailFilePath);
        outState.putString("thumbs", thumbnailSmallFilePath);

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the fields saved in onSaveInstanceState; when "activity_result_over" was true it
     * reloads the thumbnail through populateData.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageCaptureUri = savedInstanceState.getParcelable("uri");
        photoTaken = savedInstanceState.getBoolean("photoTaken");

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }
            if (savedInstanceState.containsKey("activity_result_over")) {
                isActivityResultOver = savedInstanceState.getBoolean("activity_result_over");
                originalFilePath = savedInstanceState.getString("orig");
                thumbnailFilePath = savedInstanceState.getString("thumb");
                thumbnailSmallFilePath = savedInstanceState.getString("thumbs");
            }
        }
        Log.i(TAG, "Restoring Stuff");
        Log.i(TAG, "File Path: " + filePath);
        Log.i(TAG, "Chooser Type: " + chooserType);
        Log.i(TAG, "Activity Result Over: " + isActivityResultOver);

        if (isActivityResultOver) {
            populateData();
        }
    }

    private void populateData() {
        Log.i(TAG, "Populating Data");
        loadImage(imageView, Uri.parse(thumbnailFilePath));
    }

    /**
     * Loads the image asynchronously into the preview, scaled to fit and centred, with a
     * placeholder while loading. Only on success are photoTaken and photo set, so a failed load
     * leaves the previous state unchanged.
     */
    private void loadImage(final ImageView imageView, final Uri path) {
        Picasso.with(this)
                .load(path)
                .fit()
                .placeholder(R.drawable.notavailable)
                .centerInside()
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "Picasso Success Loading Thumbnail - " + String.valueOf(path));
                        photoTaken = true;
                        // Reads the bitmap that Picasso just placed in the activity's imageView
                        // field; this is the bitmap the upload compresses.
                        photo = ((BitmapDrawable) ReportActivity.this.imageView.getDrawable()).getBitmap();
                        Log.i(TAG, "Picasso Success Loading Thumbnail - " + String.valueOf(path));
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "Picasso Error Loading Thumbnail Small - " + String.valueOf(path));
                    }
                });
    }

    private Bitmap decodeMyFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            final int REQUIRED_SIZE = 200;
            Matrix matrix = new Matrix();
            int scale = 1;
            while (true) {
                if (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                    if (scale > 8) {
                        break;
                    }
                    continue;
                }
                break;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            ExifInterface exif = new ExifInterface(f.toString());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270f);
                    break;
                default:
                    matrix.postRotate(0f);
            }
            Bitmap unrotatedBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
            return Bitmap.createBitmap(unrotatedBitmap, 0, 0,
                    unrotatedBitmap.getWidth(), unrotatedBitmap.getHeight(), matrix, true);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the preview after returning from the cropper or after recreation, using the URI
        // kept in mImageCaptureUri.
        if (mImageCaptureUri != null) {
            loadImage(imageView, mImageCaptureUri);
        }
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Warns about a missing connection each time the screen becomes visible; nothing is blocked
     * here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        connectivity = new Connectivity(this);
        if (!connectivity.isAvailable()) {
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops any pending place lookup before stopping the background thread, so no lookup runs
     * after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }

    /**
     * Submit validates first and uploads only when a connection exists. The GPS row shows the
     * spinner and hides the label before trying for a fix, and the map row opens the location
     * dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_data:
                if (validate()) {
                    connectivity = new Connectivity(this);
                    if (connectivity.isAvailable()) {
                        new UploadDataToURl().execute();
                    } else {
                        Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.ll_location_by_gps:
                progressBarSmall.setVisibility(View.VISIBLE);
                location_text.setVisibility(View.GONE);
                isLocationAvailable();
                break;
            case R.id.ll_location_by_map:
                location_picker();
                break;
        }
    }

    /**
     * Returns a device identifier for the report, or "" without the phone-state permission. From
     * Android 10 it uses ANDROID_ID; earlier versions use the telephony device ID and fall back to
     * ANDROID_ID when that is null.
     */
    @SuppressLint("HardwareIds")
    private String getIMEI() {
        String imeiVal = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imeiVal = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The device ID is read twice: once to test for null and once to keep it.
            if (telMgr.getDeviceId() != null) {
                imeiVal = telMgr.getDeviceId();
            } else {
                imeiVal = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        return imeiVal;
    }

    /**
     * Sends the report. onPreExecute runs on the UI thread and writes the photo to a cache file.
     * doInBackground posts the encrypted fields and the file and reads the decrypted reply.
     * onPostExecute deletes the file and shows the outcome.
     */
    public class UploadDataToURl extends AsyncTask<Context, Integer, Boolean> {

        /**
         * Captured on the UI thread before the background step, which must not read views.
         */
        String dateText;
        MultipartUtility multipartUtility;
        /**
         * Set only when photoTaken is true; doInBackground and onPostExecute read it only under
         * the same condition.
         */
        private Uri imageToSendUri;
        /**
         * Set from the reply's "error" value when the server answers with success other than 1; it
         * stays null when the request or parsing failed.
         */
        String message;

        @Override
        protected void onPreExecute() {
            progressBarOnSubmit.setVisibility(View.VISIBLE);
            dateText = date_text.getText().toString();
            // The photo is always written to the same name, myBitamp.png, in the cache directory,
            // so each submit overwrites the last one.
            String path = getCacheDir().getAbsolutePath();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path + "/myBitamp.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (photoTaken) {
                // PNG is lossless, so Android ignores the quality value 80 here.
                photo.compress(Bitmap.CompressFormat.PNG, 80, out);
                imageToSendUri = Uri.parse(path + "/myBitamp.png");
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... params) {

            boolean isSuccess = false;
            try {
                // All report fields travel encrypted in one "token" form field; only the photo
                // goes as a separate "file" part.
                multipartUtility = new MultipartUtility(Constants.ADD_CRIMES_URL, "UTF-8");
                if (photoTaken) {
                    try {
                        multipartUtility.addFilePart("file", new File(imageToSendUri.getPath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }

                // Every value is put as a string, for example lat_ 12.5 becomes "12.5".
                JSONObject jsonObjectAddCrime = new JSONObject();
                try {
                    jsonObjectAddCrime.put("actual", "" + actual_crime_int);
                    jsonObjectAddCrime.put("witnessed", "" + witnessed_int);
                    // Read from the checkbox itself; validate has already required it, so this is
                    // always "1" here.
                    jsonObjectAddCrime.put("privacy", checkBox_privacy.isChecked() ? "1" : "0");
                    // time_set is HH:mm:ss, either the creation time or the last accepted picker
                    // choice.
                    jsonObjectAddCrime.put("time", time_set);
                    String isAddAlert = (PressButton.isAddAlert ? "0" : "1");
                    jsonObjectAddCrime.put("is_show_alert", "0");
                    jsonObjectAddCrime.put("type", type);
                    jsonObjectAddCrime.put("description", description);
                    jsonObjectAddCrime.put("imei", imei_no);
                    jsonObjectAddCrime.put("lat", "" + lat_);
                    jsonObjectAddCrime.put("lng", "" + log_);
                    jsonObjectAddCrime.put("date", dateText);
                    // With no stored company name the value is null, and org.json then leaves the
                    // key out instead of storing null.
                    jsonObjectAddCrime.put("security_company_name", preferences.getString("company_name", null));
                    Log.e(TAG, "is_show_alert: " + isAddAlert);
                    Log.e("imei no : ", imei_no);
                    Log.e(TAG, "doInBackground: lat_" + lat_ + " lng_" + log_);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "doInBackground:AddCrime " + jsonObjectAddCrime.toString());
                // The JSON text is encrypted and Base64-encoded, and finish sends the request and
                // returns the reply body.
                String encryptedStr = new AESBase64Wrapper().encryptAndEncode(jsonObjectAddCrime.toString());
                multipartUtility.addFormField("token", encryptedStr);
                String strResponse = multipartUtility.finish();
                Log.e("UPloadTask", "doInBackground: " + strResponse);
                // If decryption throws, strResponse keeps the raw reply and the JSON parse below
                // works on that.
                try {
                    strResponse = new AESBase64Wrapper().decodeAndDecrypt(strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "doInBackground:AddCrime Response " + strResponse);
                try {
                    JSONObject json = new JSONObject(strResponse);
                    JSONObject data = json.getJSONObject("data");
                    // The reply is expected as {"data": {"success": 1}}; any other value counts as
                    // failure, and its "error" text goes into message.
                    if (data.getInt("success") == 1) {
                        isSuccess = true;
                    } else {
                        message = data.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        /**
         * Runs on the UI thread. It deletes the cached PNG, then on success shows a thank-you
         * dialog whose OK closes the screen. On failure it shows a fixed dialog when the server
         * returned an error, and a retry toast otherwise.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressBarOnSubmit.setVisibility(View.INVISIBLE);
            if (photoTaken) {
                new File(imageToSendUri.getPath()).delete();
            }
            if (aBoolean) {
                new AlertDialog.Builder(ReportActivity.this)
                        .setMessage(getString(R.string.thankyou_crime_alert)
                        )
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } else {
                // The dialog shows the user_deleted_text string, not the server's error text held
                // in message.
                if (message != null) {
                    new AlertDialogManager().showAlertDialog(ReportActivity.this, null, getString(R.string.user_deleted_text), false);
                } else {
                    Toast.makeText(ReportActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * One listener serves both radio groups; their button IDs differ, so each case updates only
     * its own flag.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button_actual:
                actual_crime_int = 1;
                break;
            case R.id.radio_button_suspicious:
                actual_crime_int = 0;
                break;
            case R.id.radio_button_witnessed:
                witnessed_int = 1;
                break;
            case R.id.radio_button_someone:
                witnessed_int = 00;
                break;
        }
    }


    /**
     * Called with the coordinates found for the searched text; only lat_/log_ change, and the
     * labels and markers stay as they are.
     */
    @Override
    public void onGeocodeComplete(Double lat, Double longi) {
        Log.e(TAG, "onGeocodeComplete: Latitude: " + lat + " Longitude: " + longi);
        lat_ = lat;
        log_ = longi;
    }

    /**
     * Stores the map, then checks Play services and shows an error dialog, with request code
     * 0x000A, when they are unavailable. Otherwise it enables zoom controls and the my-location
     * button, and turns on the location layer only when a location permission is granted. The
     * click handlers below are attached even when Play services fail.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        int isMapAvailableVar = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (isMapAvailableVar != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, isMapAvailableVar, 0x000A).show();
        } else {
            if (map != null) {
                mapUiSettings = map.getUiSettings();
                mapUiSettings.setZoomControlsEnabled(true);
                mapUiSettings.setCompassEnabled(false);
                mapUiSettings.setMyLocationButtonEnabled(true);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
            }
        }

        if (map != null) {
            // A tap moves the single marker to the tapped point, stores it as the report location
            // and fetches a street address into the search box.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    map.clear();
                    map.addMarker(new MarkerOptions().position(latLng));
                    lat_ = latLng.latitude;
                    log_ = latLng.longitude;
                    Log.e(TAG, "onMapClick: " + lat_ + "-- " + log_);
                    if (connectionDetector.isConnectingToInternet()) {
                        GetAddressAsyncTask getAddressAsyncTask = new GetAddressAsyncTask(ReportActivity.this, autoCompleteTextView);
                        // The request URL is the API_ADDRESS prefix followed by "lat,lng&key=" and
                        // the API key, for example prefix + "12.5,77.1&key=" + key.
                        getAddressAsyncTask.execute(getString(R.string.API_ADDRESS) + lat_ + "," + log_ + "&key=" + getString(R.string.mapApiKey));
                    }
                    map.getMaxZoomLevel();
                }
            });
        }

        if (map != null) {
            // The my-location button takes GPSLocationService's fix instead of the map's own dot;
            // without a fix nothing changes.
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    Location mLocation = gpsLocationService.getLocation();
                    if (mLocation != null) {
                        lat_ = mLocation.getLatitude();
                        log_ = mLocation.getLongitude();
                        map.clear();
                        Log.e(TAG, "onMyLocationButtonClick: " + lat_ + "-- " + log_);
                        map.addMarker(new MarkerOptions().position(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
                        if (connectionDetector.isConnectingToInternet()) {
                            GetAddressAsyncTask getAddressAsyncTask = new GetAddressAsyncTask(ReportActivity.this, autoCompleteTextView);
                            getAddressAsyncTask.execute(getString(R.string.API_ADDRESS) + lat_ + "," + log_ + "&key=" + getString(R.string.mapApiKey));
                        }
                    }
                    // Returning false keeps the map's default behaviour, which moves the camera to
                    // the user's location.
                    return false;
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Counts location as available when either the GPS or the network provider is enabled; a
     * provider that throws counts as disabled.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        boolean networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gpsEnabled || networkEnabled;
    }

    private void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d("onlocation", "yes");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    private final void focusOnView(final View view) {
    }
}
