/*
 * Runs the registration and profile form that sends a user's details, emergency contacts, alert
 * radius, home location and optional photo to the server, encrypted with AESBase64Wrapper.
 * onCreate reads the device id, loads country rows from a CSV asset and builds the form from
 * shared preferences. It then asks the server for the company list and for any stored profile,
 * which setValuesToForm copies into the fields. register() copies the fields into strings,
 * validate() checks them in a fixed order, checkBox() turns checkboxes into 0/1 ints, and
 * UploadDataToURl posts everything as multipart. On success the values go to preferences, newly
 * added contacts get an SMS through SMSSender, and the screen either opens PressButton or
 * finishes.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.talrolor.panic.button.Connectivity;
import net.talrolor.panic.button.GPSLocationService;
import net.talrolor.panic.button.R;
import net.talrolor.panic.button.SmsDeliveredReceiver;
import net.talrolor.panic.button.SmsSentReceiver;
import net.talrolor.panic.button.beanclass.CompaniesModel;
import net.talrolor.panic.button.image.MultipartUtility;
import net.talrolor.panic.button.interfaces.GetCompaniesList;
import net.talrolor.panic.button.model.CompanyModel;
import net.talrolor.panic.button.utility.AESBase64Wrapper;
import net.talrolor.panic.button.utility.Constants;
import net.talrolor.panic.button.utility.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own map, API-client, focus, click and company-list callback. Fields such as
 * lat_, log_, radius and the selected company are set by listeners at different times and read
 * together only when the upload runs, so any listener may change them until register() is pressed.
 */
@SuppressLint("SimpleDateFormat")
public class Registration extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnFocusChangeListener, View.OnClickListener, GetCompaniesList {
    /**
     * Request code passed when onMapReady asks for fine and coarse location.
     */
    private final int REQUEST_ACCESS_FINE_LOCATION = 200;
    /**
     * Request code used by UploadDataToURl.onPreExecute when it asks for the storage permissions
     * before writing the photo PNG.
     */
    private final int REQUEST_READ_EXTERNAL_STORAGE = 101;
    /**
     * onRequestPermissionsResult acts only on this code, by fetching the user details again.
     */
    private final int REQUEST_READ_PHONE_STATE = 100;
    /**
     * companyListsId, companyListsImg and companyLists are parallel lists filled by
     * getCompanyList. Index i in each describes the same company, and index 0 is the placeholder
     * row, so a company spinner position can be used directly as the index.
     */
    private final List<String> companyListsId;
    private final List<String> companyListsImg;
    private final List<String> companyLists;
    /**
     * Built once in buildGoogleApiClient, connected again in onResume and disconnected in onStop.
     */
    GoogleApiClient mGoogleApiClient;
    private String TAG = Registration.class.getSimpleName();
    /**
     * accuracy, altitude and provider are filled only by isLocationAvailable and only logged,
     * never uploaded.
     */
    private float accuracy;
    private ImageView addImage;
    private ProgressBar addImgProgressBar;
    private double altitude;
    private Button btnRegisterUser;
    private String cemail;
    private EditText cemailET;
    /**
     * Only saved to and restored from the instance state and logged.
     */
    private int chooserType;
    private TextView cancelButton;
    private ArrayList<CompaniesModel> companyDetailList;
    private ArrayList<String> companyList;
    private ArrayList<String> companyNameList;
    private EditText companyNumberET;
    private ArrayList<String> companyNumbersList;
    private Spinner companySpinner;
    /**
     * When non-zero, onResume reselects this position so the spinner keeps its place across pause
     * and resume.
     */
    private int companySpinnerCount;
    private String contact1;
    private AutoCompleteTextView contact1ET;
    private String contact2;
    private AutoCompleteTextView contact2ET;
    private String contact3;
    private AutoCompleteTextView contact3ET;
    private String contact4;
    private AutoCompleteTextView contact4ET;
    private String contact5;
    private AutoCompleteTextView contact5ET;
    private List<String> contactsList;
    private Context context;
    private ArrayList<String> countryAlpha;
    private ArrayList<String> countryList;
    private String countryName;
    private HashMap<String, String> countryNameHashMap;
    private HashMap<String, String> countryNumberHashMap;
    private Spinner countrySpinner;
    private int countrySpinnerCount;
    private TextView okButton;
    private String device_name;
    /**
     * The map dialog built by dialogMap and shown by locationByMarker; its OK and Cancel views are
     * okButton and cancelButton.
     */
    Dialog dialog;
    private SharedPreferences.Editor editor;
    private String email;
    private EditText emailET;
    private String filePath;
    /**
     * Read by no method in this class.
     */
    private boolean flagCompanySpinner;
    private String fname;
    private EditText fnameET;
    private GPSLocationService gpsLocationService;
    private String imei_no;
    /**
     * True only while the dialog from showSelectCountryPopup is on screen.
     */
    private boolean isCountryPopupOpened;
    /**
     * True while Picasso loads the server photo in setValuesToForm; captureImage refuses to open
     * the cropper until a callback clears it.
     */
    private boolean isDownloadingImage;
    private CheckBox isShakeActivated;
    /**
     * Restored from the instance state; when true, onRestoreInstanceState reloads the image from
     * mImageCaptureUri.
     */
    private boolean isActivityResultOver;
    /**
     * Home latitude, set by a GPS fix, a map tap or the server profile. lat_ and log_ both 0.0
     * means no location, which validate rejects.
     */
    private double lat_;
    private TextView linkTextView;
    private String lname;
    private EditText lnameET;
    private LinearLayout locationByGps;
    private LinearLayout locationByMap;
    private ProgressBar locationProgressBar;
    /**
     * Home longitude; see lat_.
     */
    private double log_;
    /**
     * Uri of the last cropped image, kept across recreation through onSaveInstanceState, and it
     * wins over photo_url in onResume.
     */
    private Uri mImageCaptureUri;
    private LocationRequest mLocationRequest;
    /**
     * Cancelled in onDestroy when set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    GoogleMap map;
    private UiSettings mapUiSettings;
    private File mediaStorageDir;
    private String memberName;
    private TextView memberNameET;
    private String mobile;
    private EditText mobileET;
    FragmentManager myFragmentManager;
    SupportMapFragment mySupportMapFragment;
    private String network_provider;
    private CheckBox notifyResponder;
    /**
     * notifyResponderNotificationInt, recieveLocationNotificationInt, sendNotificationInt and
     * shareMyLocationInt are 0 or 1, set by checkBox or setValuesToForm, and sent to the server as
     * strings.
     */
    private int notifyResponderNotificationInt;
    private CheckBox notifyUsersCB;
    private String originalFilePath;
    private EditText otherCompanyName;
    private EditText otherCompanyNo;
    /**
     * Bitmap compressed to a PNG in the cache directory before upload, but only when photoTaken is
     * true.
     */
    private Bitmap photo;
    /**
     * Set by every successful Picasso load into addImage; it decides whether the upload carries a
     * "file" part.
     */
    private boolean photoTaken;
    /**
     * Server photo URL from setValuesToForm, loaded by onResume only when no cropped image Uri is
     * held.
     */
    private String photo_url;
    private SharedPreferences preferences;
    private ProgressBar progressBarOnSubmit;
    private String provider;
    private ArrayList<String> radiusList;
    private CheckBox recieveLocationNotification;
    private int recieveLocationNotificationInt;
    private String registration_date;
    /**
     * Contact numbers saved by the last successful registration; after a new success, only numbers
     * not in this set receive the SMS.
     */
    private Set<String> savedNumbers;
    /**
     * selectedCompany, selectedCompanyNo and selectedCompanyImage come from the company spinner
     * and are empty strings while the placeholder row is chosen.
     */
    private String selectedCompany;
    private String selectedCompanyImage;
    private String selectedCompanyNo;
    private int sendNotificationInt;
    private CheckBox sent_notification;
    private CheckBox shareMyLocation;
    private int shareMyLocationInt;
    private CheckBox sound_notification;
    private Spinner spinnerRange;
    private TextView text_title;
    private String thumbnailFilePath;
    private String thumbnailSmallFilePath;
    private TextView tvCurrentLocation;
    private TextView tvMapLocation;
    private String userID;
    /**
     * Name that setSpinner tries to preselect; setSpinner replaces it with the stored company_name
     * when that is non-empty.
     */
    private String companyName = "One2Many";
    private String companyNumber = "0710000000";
    /**
     * "0" means no radius chosen, and validate blocks the upload until the user picks one of the
     * km values.
     */
    private String radius = "0";
    /**
     * Sent as country_name and saved as countryName after a successful upload.
     */
    private String countrySelected = "South Africa";
    /**
     * Filled by gcm_id just before the upload; sent as device_token only when non-null and
     * non-empty.
     */
    private String regId = "";
    private boolean check_location = false;
    private boolean my_location_check = true;

    /**
     * The three final company lists must be created here, before onCreate, because getCompanyList
     * and the spinner listener use them.
     */
    public Registration() {
        this.isActivityResultOver = false;
        this.companyLists = new ArrayList<>();
        this.companyListsId = new ArrayList<>();
        this.companyListsImg = new ArrayList<>();
    }

    /**
     * Order matters here: imei_no must exist before the two server requests read it in getParams.
     * radiusList and countryList must exist before eventHandling and setValuesToForm look them up.
     * initializeUi must have found the views before any listener or response touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(this.TAG, "Oncreate");
        setContentView(R.layout.activity_registration);
        this.context = this;
        this.gpsLocationService = new GPSLocationService(this);
        // The returned location is not used here; isLocationAvailable asks the service again when
        // the user taps the GPS row.
        this.gpsLocationService.getLocation();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        setupToolBar();
        // Besides returning the id, getDeviceDetails fills device_name and network_provider for
        // the upload.
        this.imei_no = getDeviceDetails();
        buildGoogleApiClient();
        this.registration_date = getRegistrationDate();
        // Null when no registration has stored the set yet, so an empty set stands in and every
        // contact counts as new.
        this.savedNumbers = this.preferences.getStringSet("numbers", null);
        if (this.savedNumbers == null) {
            this.savedNumbers = new HashSet<>();
        }
        setUpDistanceList();
        // The returned list is ignored; the method's real output is countryList, countryAlpha and
        // the two country maps.
        loadCountryFromCsv(this.context);
        initializeUi();
        // Errors while building or queuing the request are only logged, so the form still opens
        // with no company list.
        try {
            getCompanyList();
        } catch (Exception e) {
            Log.d(this.TAG, "onCreate: " + e.getMessage());
        }
        // The language dialog appears only while no language is stored. Choosing one stores it and
        // recreates the activity, and the second onCreate finds it and skips the dialog.
        String languageName = getSharedPreferences("selectedLanguage", MODE_PRIVATE).getString("language", "");
        if (languageName == null || languageName.length() == 0) {
            showAlertDialog();
        }
        eventHandling();
        dialogMap();
        // Without a connection the popup's OK button finishes the activity, so the form cannot be
        // used offline.
        if (new Connectivity(this).isAvailable()) {
            try {
                getUserDetails();
            } catch (Exception e) {
            }
        } else {
            showInternetErrorPopup();
        }
    }

    private void setupToolBar() {
        // The custom title layout replaces the default title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity);
        this.text_title = (TextView) findViewById(R.id.ab_title);
        this.text_title.setVisibility(View.VISIBLE);
        this.text_title.setText(R.string.activation);
        this.text_title.setTextColor(ContextCompat.getColor(this, R.color.header_bar_registration));
    }

    /**
     * Reads the CSV asset one line at a time and splits each line on commas. Column 0 is the
     * country name, column 1 the alpha code, and the last column the number when there are more
     * than two columns. For the row "Aland,AX,112", "Aland" goes to countryList, "AX" to
     * countryAlpha, AX→Aland to countryNameHashMap and Aland→112 to countryNumberHashMap. A line
     * with fewer than two columns raises an index exception, which the Throwable branch rethrows
     * after closing the reader.
     */
    private List<String[]> loadCountryFromCsv(Context context) {
        this.countryList = new ArrayList<>();
        // The prompt takes index 0, so countryList index i matches countryAlpha index i−1.
        this.countryList.add("Select country from list");
        this.countryAlpha = new ArrayList<>();
        this.countryNameHashMap = new HashMap<>();
        this.countryNumberHashMap = new HashMap<>();
        ArrayList<String[]> countries = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        InputStreamReader csvStreamReader;
        try {
            csvStreamReader = new InputStreamReader(assetManager.open("emergency_number_list_tidied.csv"));
            BufferedReader reader = new BufferedReader(csvStreamReader);
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // A plain split, so a quoted name that holds a comma is cut into extra
                    // columns.
                    String[] row = line.split(",");
                    this.countryList.add(row[0].trim());
                    this.countryAlpha.add(row[1].trim());
                    this.countryNameHashMap.put(row[1].trim(), row[0].trim());
                    if (row.length > 2) {
                        this.countryNumberHashMap.put(row[0].trim(), row[row.length - 1].trim());
                    }
                }
            } catch (IOException e) {
            } catch (Throwable th) {
                // For any non-IO throwable the reader is closed first and the throwable is
                // rethrown to the caller.
                try {
                    csvStreamReader.close();
                } catch (IOException e) {
                }
                throw th;
            }
        } catch (IOException ex) {
            // If the asset cannot be opened, the maps stay empty and only the prompt is in
            // countryList.
            ex.printStackTrace();
            return countries;
        }
        try {
            csvStreamReader.close();
        } catch (IOException e) {
        }
        return countries;
    }

    /**
     * Index 0 is the prompt and maps to radius "0"; the other entries are km values kept as
     * strings. setValuesToForm finds the server radius with indexOf, so "20" selects position 5.
     */
    private void setUpDistanceList() {
        this.radiusList = new ArrayList<>();
        this.radiusList.add("Select Radius (KM)");
        this.radiusList.add("1");
        this.radiusList.add("3");
        this.radiusList.add("5");
        this.radiusList.add("10");
        this.radiusList.add("20");
        this.radiusList.add("50");
        this.radiusList.add("100");
    }

    /**
     * The null check keeps a second onCreate call from building a second client. enableAutoManage
     * ties the client to this activity with the activity as failure listener, and connect is also
     * called directly here.
     */
    private void buildGoogleApiClient() {
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(LocationServices.API).build();
            this.mGoogleApiClient.connect();
        }
    }

    /**
     * Finds the views and sets the checkboxes from preferences, where a missing key uses the
     * default given in each call. It attaches the first set of change listeners, which
     * eventHandling later replaces with the same behaviour.
     */
    private void initializeUi() {
        this.notifyUsersCB = (CheckBox) findViewById(R.id.notify_contact);
        this.sent_notification = (CheckBox) findViewById(R.id.send_notification);
        this.sound_notification = (CheckBox) findViewById(R.id.sound_notification);
        this.isShakeActivated = (CheckBox) findViewById(R.id.isShakeActivated);
        this.shareMyLocation = (CheckBox) findViewById(R.id.share_my_location);
        this.notifyResponder = (CheckBox) findViewById(R.id.send_responder_notification);
        this.recieveLocationNotification = (CheckBox) findViewById(R.id.recieve_panic_notification);
        // Defaults: notify_contact and send_notification start checked, the rest start unchecked.
        this.notifyUsersCB.setChecked(this.preferences.getBoolean("notify_contact", true));
        this.sent_notification.setChecked(this.preferences.getBoolean("send_notification", true));
        this.notifyResponder.setChecked(this.preferences.getBoolean("notify_responder", false));
        this.sound_notification.setChecked(this.preferences.getBoolean("muteAlerts", false));
        this.isShakeActivated.setChecked(this.preferences.getBoolean("isShakeActivated", false));
        this.sound_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("muteAlerts", isChecked).apply();
            }
        });
        this.isShakeActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("isShakeActivated", isChecked).apply();
            }
        });
        this.shareMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The consent dialog opens only when the box is turned on and shareMyLocation is
                // not yet stored as true. Once checkBox has stored true after a registration,
                // checking it again does not prompt.
                if (isChecked && !Registration.this.preferences.getBoolean("shareMyLocation", false)) {
                    Registration.this.showShareLocationConfirmationDialog();
                }
            }
        });
        this.notifyResponder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("notify_responder", isChecked).apply();
            }
        });
        this.tvCurrentLocation = (TextView) findViewById(R.id.tv_current_location);
        this.tvMapLocation = (TextView) findViewById(R.id.tv_map_location);
        this.locationByGps = (LinearLayout) findViewById(R.id.ll_location_bygps);
        this.locationByMap = (LinearLayout) findViewById(R.id.ll_location_bymap);
        this.locationProgressBar = (ProgressBar) findViewById(R.id.progress_bar_small);
        // The highlighted label shows which source gave the home location last: map_text after the
        // map dialog's OK, current_text after a GPS fix.
        if (this.preferences.getBoolean("map_text", false)) {
            this.tvMapLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
        }
        if (this.preferences.getBoolean("current_text", false)) {
            this.tvCurrentLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
        }
        this.contact1ET = (AutoCompleteTextView) findViewById(R.id.contact1);
        this.contact2ET = (AutoCompleteTextView) findViewById(R.id.contact2);
        this.contact3ET = (AutoCompleteTextView) findViewById(R.id.contact3);
        this.contact4ET = (AutoCompleteTextView) findViewById(R.id.contact4);
        this.contact5ET = (AutoCompleteTextView) findViewById(R.id.contact5);
        this.fnameET = (EditText) findViewById(R.id.firstName);
        this.lnameET = (EditText) findViewById(R.id.lastName);
        this.memberNameET = (TextView) findViewById(R.id.member_name);
        this.emailET = (EditText) findViewById(R.id.email);
        this.cemailET = (EditText) findViewById(R.id.confirm_email);
        this.mobileET = (EditText) findViewById(R.id.mobile);
        this.companyNumberET = (EditText) findViewById(R.id.emergency_number);
        this.btnRegisterUser = (Button) findViewById(R.id.register_user_btn);
        this.addImage = (ImageView) findViewById(R.id.thumbnail);
        this.addImgProgressBar = (ProgressBar) findViewById(R.id.progbar_add_image);
        this.progressBarOnSubmit = (ProgressBar) findViewById(R.id.probar_onsubmit);
        this.companySpinner = (Spinner) findViewById(R.id.spinner);
        this.countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        this.spinnerRange = (Spinner) findViewById(R.id.spinnerRange);
        // The position indexes the parallel company lists directly. Picking position 2 puts
        // companyListsId.get(2) into the emergency number field and remembers that company's name
        // and image. Position 0, the placeholder, clears all three values and the field.
        this.companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    Registration.this.selectedCompanyNo = Registration.this.companyListsId.get(position);
                    Registration.this.companyNumberET.setText(Registration.this.companyListsId.get(position));
                    Registration.this.selectedCompany = parent.getSelectedItem().toString();
                    Registration.this.selectedCompanyImage = Registration.this.companyListsImg.get(position);
                    return;
                }
                Registration.this.selectedCompanyNo = "";
                Registration.this.companyNumberET.setText("");
                Registration.this.selectedCompany = "";
                Registration.this.selectedCompanyImage = "";
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The preselected row comes from the stored code: "fr" gives 1, anything else gives 0. Picking
     * a row stores "en" or "fr", applies it to the resources on API 17 and newer, then recreates
     * the activity so every string reloads in the new language.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Language...");
        int checkItem = 0;
        String[] multiChoiceItems = {"ENGLISH", "FRENCH"};
        SharedPreferences shared = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String secLang = shared.getString("language", "");
        Log.d(this.TAG, "showAlertDialog: " + secLang);
        if (secLang != null) {
            if (secLang.equals("en")) {
                checkItem = 0;
            } else if (secLang.equals("fr")) {
                checkItem = 1;
            }
        }
        builder.setSingleChoiceItems(multiChoiceItems, checkItem, new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        SharedPreferences.Editor editor = Registration.this.getSharedPreferences("selectedLanguage", MODE_PRIVATE).edit();
                        editor.putString("language", "en");
                        editor.apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Registration.this.updateRes("en");
                            Registration.this.recreate();
                        }
                        dialog.dismiss();
                        return;
                    case 1:
                        SharedPreferences.Editor editor2 = Registration.this.getSharedPreferences("selectedLanguage", MODE_PRIVATE).edit();
                        editor2.putString("language", "fr");
                        editor2.apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Registration.this.updateRes("fr");
                            Registration.this.recreate();
                        }
                        dialog.dismiss();
                        return;
                    default:
                        return;
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sets the locale on the current configuration and pushes it back into Resources. The code is
     * lower-cased first, so "FR" and "fr" give the same locale.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateRes(String code) {
        Resources mTempResources = getResources();
        DisplayMetrics metrics = mTempResources.getDisplayMetrics();
        Configuration conf = mTempResources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(code.toLowerCase()));
        }
        mTempResources.updateConfiguration(conf, metrics);
    }

    /**
     * Called once the company list has arrived. It binds companyLists to the spinner and
     * preselects the stored company_name when set, otherwise the default companyName. getPosition
     * finds the name by equals, so it must match the list entry exactly.
     */
    private void setSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.companyLists);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.companySpinner.setAdapter(adapter);
        if (this.preferences.contains("company_name") && this.preferences.getString("company_name", "") != null && this.preferences.getString("company_name", "").length() > 0) {
            this.companyName = this.preferences.getString("company_name", "");
        }
        if (this.companyName != null) {
            this.companySpinner.setSelection(adapter.getPosition(this.companyName));
        }
    }

    /**
     * Wires the GPS and map rows to onClick, binds radiusList to the range spinner, and sets the
     * register button. setOnCheckedChangeListener keeps one listener per box, so the checkbox
     * listeners here replace those from initializeUi.
     */
    private void eventHandling() {
        this.locationByGps.setOnClickListener(this);
        this.locationByMap.setOnClickListener(this);
        ArrayAdapter<String> dist_adp = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.radiusList);
        this.spinnerRange.setAdapter(dist_adp);
        this.spinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt row maps to "0", which validate turns into the "Please Select
                // Distance." toast.
                if (position == 0) {
                    Registration.this.radius = "0";
                } else {
                    Registration.this.radius = Registration.this.spinnerRange.getSelectedItem().toString();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        this.sound_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("muteAlerts", isChecked).apply();
            }
        });
        this.isShakeActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("isShakeActivated", isChecked).apply();
            }
        });
        this.shareMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !Registration.this.preferences.getBoolean("shareMyLocation", false)) {
                    Registration.this.showShareLocationConfirmationDialog();
                }
            }
        });
        this.notifyResponder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Registration.this.preferences.edit().putBoolean("notify_responder", isChecked).apply();
            }
        });
        this.sound_notification.setChecked(this.preferences.getBoolean("muteAlerts", false));
        this.isShakeActivated.setChecked(this.preferences.getBoolean("isShakeActivated", false));
        this.btnRegisterUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Registration.this.register();
            }
        });
    }

    /**
     * Blanks contact 4 when it equals one of two fixed resource numbers and contact 5 when it
     * equals one of five others. Each check is an exact string match against getString.
     */
    private void clearContact() {
        String mcp1 = getString(R.string.sms_number_mcp_1);
        String mcp2 = getString(R.string.sms_number_mcp_2);
        String mobwatch2 = getString(R.string.sms_number_mobwatch_2);
        if (this.contact4ET.getText().toString().equals(getString(R.string.sms_number_plett_1)) || this.contact4ET.getText().toString().equals(mcp1)) {
            this.contact4ET.setText("");
        }
        if (this.contact5ET.getText().toString().equals(getString(R.string.sms_number_sacan)) || this.contact5ET.getText().toString().equals(getString(R.string.sms_number_plett_2)) || this.contact5ET.getText().toString().equals(getString(R.string.sms_number_ess_1)) || this.contact5ET.getText().toString().equals(mcp2) || this.contact5ET.getText().toString().equals(mobwatch2)) {
            this.contact5ET.setText("");
        }
    }

    /**
     * Posts to the company URL, decrypts the reply and parses it with Gson into CompanyModel. When
     * data.status is 200 and the response list is non-empty, the name, number and image of each
     * company are appended in order. A placeholder is then put in front and setSpinner is called.
     * The progress bar is hidden in both the success and the error listener.
     */
    private void getCompanyList() {
        // The encrypted JSON goes in the "token" form field built in getParams.
        StringRequest getDetailsReq = new StringRequest(Request.Method.POST, Constants.GET_COMPANY_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d(Registration.this.TAG, "EncryptedResponse: " + response);
                String decryptedResponse = null;
                try {
                    // If decrypting fails, decryptedResponse stays null; Gson returns null for a
                    // null string, so companyModel is null and nothing changes.
                    decryptedResponse = new AESBase64Wrapper().decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(Registration.this.TAG, "GETDetails:onResponse: " + decryptedResponse);
                CompanyModel companyModel = new Gson().fromJson(decryptedResponse, CompanyModel.class);
                if (companyModel != null) {
                    if (companyModel.getData() != null && companyModel.getData().getStatus() == 200) {
                        if (!(companyModel.getData().getResponse() == null || companyModel.getData().getResponse().size() <= 0)) {
                            if (Registration.this.companyLists != null)
                                Registration.this.companyLists.clear();
                            if (Registration.this.companyListsId != null)
                                Registration.this.companyListsId.clear();
                            for (int i = 0; i < companyModel.getData().getResponse().size(); i++) {
                                Registration.this.companyLists.add(companyModel.getData().getResponse().get(i).getCompany_name());
                                Registration.this.companyListsId.add(companyModel.getData().getResponse().get(i).getSecurity_number());
                                Registration.this.companyListsImg.add(companyModel.getData().getResponse().get(i).getCompany_image());
                            }
                        }
                        // Added after the loop at index 0, so companies shift up by one and
                        // spinner position equals list index.
                        Registration.this.companyLists.add(0, "Select Company");
                        Registration.this.companyListsId.add(0, "0");
                        Registration.this.companyListsImg.add(0, "");
                        Registration.this.setSpinner();
                    }
                }
                Registration.this.progressBarOnSubmit.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        // An error body is read as JSON with a "Message" key. If there is no
                        // network response, such as on a timeout, only the progress bar is hidden.
                        Toast.makeText(Registration.this, new JSONObject(new String(networkResponse.data)).getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Registration.this.progressBarOnSubmit.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("imei", Registration.this.imei_no);
                    jsonRequest.put("app_name", "One2Many");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedRequest = new AESBase64Wrapper().encryptAndEncode(jsonRequest.toString());
                params.put("token", encryptedRequest);
                Log.d(Registration.this.TAG, "getUserDetails:JSON      " + jsonRequest.toString());
                Log.d(Registration.this.TAG, "getUserDetails:Encypted JSON     " + encryptedRequest);
                Log.d(Registration.this.TAG, "getUserDetails:Request      " + params.toString());
                // getParams runs on the request thread; views change only on the UI thread.
                Registration.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Registration.this.progressBarOnSubmit.setVisibility(View.VISIBLE);
                    }
                });
                return params;
            }
        };
        // Volley's policy: 30 000 ms timeout, up to 5 retries, and a backoff multiplier of 1.0
        // that doubles the timeout each retry, giving 30 s, 60 s, 120 s and so on.
        getDetailsReq.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        MyVolley.getInstance(this).addToRequestQueue(getDetailsReq);
    }

    /**
     * secName is chosen once, when this method runs: the stored company_name if non-empty, else
     * the default literal. getParams captures it. A reply whose data.success is "1" fills the form
     * through setValuesToForm; any other value shows the information popup asking the user to
     * enter details.
     */
    private void getUserDetails() {
        String secName = this.preferences.contains("company_name") && this.preferences.getString("company_name", "") != null && this.preferences.getString("company_name", "").length() > 0 ? this.preferences.getString("company_name", "") : "One2Many";
        StringRequest getDetailsReq = new StringRequest(Request.Method.POST, Constants.GET_USER_DETAILS_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d(Registration.this.TAG, "EncryptedResponse: " + response);
                String decryptedResponse = null;
                try {
                    decryptedResponse = new AESBase64Wrapper().decodeAndDecrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(Registration.this.TAG, "GETDetails:onResponse: " + decryptedResponse);
                try {
                    // When decrypting failed, decryptedResponse is null and this throws; the
                    // general Exception catch below logs it and the progress bar is still hidden.
                    JSONObject jsonObject = new JSONObject(decryptedResponse).getJSONObject("data");
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        Registration.this.setValuesToForm(jsonObject);
                    } else {
                        Registration.this.showInformationPopup();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Registration.this.progressBarOnSubmit.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Toast.makeText(Registration.this, new JSONObject(new String(networkResponse.data)).getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Registration.this.progressBarOnSubmit.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("imei", Registration.this.imei_no);
                    jsonRequest.put("security_company_name", secName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedRequest = new AESBase64Wrapper().encryptAndEncode(jsonRequest.toString());
                params.put("token", encryptedRequest);
                Log.d(Registration.this.TAG, "getUserDetails:JSON      " + jsonRequest.toString());
                Log.d(Registration.this.TAG, "getUserDetails:Encypted JSON     " + encryptedRequest);
                Log.d(Registration.this.TAG, "getUserDetails:Request      " + params.toString());
                // getParams runs on the request thread; views change only on the UI thread.
                Registration.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Registration.this.progressBarOnSubmit.setVisibility(View.VISIBLE);
                    }
                });
                return params;
            }
        };
        getDetailsReq.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        MyVolley.getInstance(this).addToRequestQueue(getDetailsReq);
    }

    /**
     * Day-month-year text of the moment onCreate ran; the upload sends its own timestamp in
     * another format.
     */
    private String getRegistrationDate() {
        Calendar cal = Calendar.getInstance();
        return new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());
    }

    /**
     * SIM operator name, read only when READ_PHONE_STATE is granted and sent as network_provider.
     */
    private String getNetwork() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    private String getCountryAlpha() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }

    /**
     * Upper-cases the first letter of the manufacturer and appends the model, so "acme" and "X1"
     * give "Acme X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1) + " " + model;
    }

    /**
     * On Android Q and newer the id is the ANDROID_ID setting. Below that, the telephony device id
     * is used, falling back to ANDROID_ID when it returns null.
     */
    @SuppressLint({"HardwareIds"})
    private String getDeviceDetails() {
        String deviceuuid;
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        // Without READ_PHONE_STATE this returns "", and device_name and network_provider stay null
        // for the upload.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceuuid = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (mTelephonyMgr.getDeviceId() != null) {
            deviceuuid = mTelephonyMgr.getDeviceId();
        } else {
            deviceuuid = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        this.device_name = getDeviceName();
        this.network_provider = getNetwork();
        Log.d(this.TAG, "getDeviceDetails: " + deviceuuid);
        return deviceuuid;
    }

    private void requestPermission() {
        // Request code 6 is the overlay prompt's own; the contact pickers use 1 to 4. The prompt
        // is skipped once overlay_permission_granted is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !this.preferences.getBoolean("overlay_permission_granted", false)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 6);
        }
    }

    /**
     * Copies every field, trimmed, into the String fields first, because validate and the upload
     * task read those copies, not the views. After validation, checkBox fixes the 0/1 flags and
     * gcm_id refreshes regId before the task starts.
     */
    public void register() {
        this.fname = this.fnameET.getText().toString().trim();
        this.lname = this.lnameET.getText().toString().trim();
        this.email = this.emailET.getText().toString().trim();
        this.cemail = this.cemailET.getText().toString().trim();
        this.mobile = this.mobileET.getText().toString().trim();
        this.memberName = this.memberNameET.getText().toString().trim();
        this.contact1 = this.contact1ET.getText().toString().trim();
        this.contact2 = this.contact2ET.getText().toString().trim();
        this.contact3 = this.contact3ET.getText().toString().trim();
        this.contact4 = this.contact4ET.getText().toString().trim();
        this.contact5 = this.contact5ET.getText().toString().trim();
        if (validate()) {
            checkBox();
            gcm_id();
            Log.d(this.TAG, this.lat_ + ":" + this.log_ + " regid:" + this.regId);
            if (new Connectivity(this).isAvailable()) {
                // A new task each time, so two quick presses start two uploads.
                new UploadDataToURl().execute();
            } else {
                showInternetErrorPopup();
            }
        }
    }

    /**
     * Moves focus to the view and scrolls its content to the view's top offset so the error is in
     * sight.
     */
    private void focusOnView(final View view) {
        view.requestFocus();
        view.scrollTo(0, view.getTop());
    }

    /**
     * The first failing check sets its error and returns false, so only one field is flagged per
     * press. Contact 1 is required, while contacts 2 to 5 may be empty but not all zeros. The
     * location check passes when either coordinate is non-zero, so lat 0.0 with log 18.4 is
     * accepted.
     */
    private boolean validate() {
        if (this.fname.length() == 0) {
            this.fnameET.setError("First name required!");
            focusOnView(this.fnameET);
            return false;
        } else if (this.lname.length() == 0) {
            this.lnameET.setError("Surname required!");
            focusOnView(this.lnameET);
            return false;
        } else if (this.memberName.length() == 0) {
            this.memberNameET.setError("Member Name required!");
            focusOnView(this.memberNameET);
            return false;
        } else if (this.email.length() == 0) {
            this.emailET.setError("Email required!");
            focusOnView(this.emailET);
            return false;
        } else if (!validEmail(this.email)) {
            this.emailET.setError("Email not vaild!");
            focusOnView(this.emailET);
            return false;
        } else if (this.cemail.length() == 0) {
            this.cemailET.setError("Confirm email!");
            focusOnView(this.cemailET);
            return false;
        } else if (!validEmail(this.cemail)) {
            this.cemailET.setError("Email not vaild!");
            focusOnView(this.cemailET);
            return false;
        } else if (!this.cemail.equals(this.email)) {
            this.cemailET.setError("Confirm email not matched!");
            return false;
        } else if (this.mobile.length() == 0) {
            this.mobileET.setError("Mobile number required!");
            focusOnView(this.mobileET);
            return false;
        } else if (!validPhoneNumber(this.mobile)) {
            this.mobileET.setError("Please enter correct Mobile number required!");
            focusOnView(this.mobileET);
            return false;
        } else if (this.contact1.length() == 0) {
            this.contact1ET.setError("Required!");
            focusOnView(this.contact1ET);
            return false;
        } else if (!validPhoneNumber(this.contact2)) {
            this.contact2ET.setError("Please enter correct contact number!");
            focusOnView(this.contact2ET);
            return false;
        } else if (!validPhoneNumber(this.contact3)) {
            this.contact3ET.setError("Please enter correct contact number!");
            focusOnView(this.contact3ET);
            return false;
        } else if (!validPhoneNumber(this.contact4)) {
            this.contact4ET.setError("Please enter correct contact number!");
            focusOnView(this.contact4ET);
            return false;
        } else if (!validPhoneNumber(this.contact5)) {
            this.contact5ET.setError("Please enter correct contact number!");
            focusOnView(this.contact5ET);
            return false;
        } else if (this.radius.equalsIgnoreCase("0")) {
            Toast.makeText(this.context, "Please Select Distance.", Toast.LENGTH_LONG).show();
            return false;
        } else if (this.lat_ != 0.0d || this.log_ != 0.0d) {
            return true;
        } else {
            this.tvCurrentLocation.setError("Please Select Location");
            focusOnView(this.tvCurrentLocation);
            return false;
        }
    }

    // An empty number is accepted; a number made up only of zeros is rejected.
    public boolean validPhoneNumber(String phoneNumber) {
        // Traces: "" → true at once; "000" → every char is '0', so false; "0821" → index 1 is '8',
        // so true; "+27" → '+' is not '0', so true.
        if (phoneNumber.length() == 0) {
            return true;
        }
        boolean valid = true;
        int i = 0;
        while (true) {
            if (i >= phoneNumber.length()) {
                break;
            } else if (phoneNumber.charAt(i) != '0') {
                valid = true;
                break;
            } else {
                valid = false;
                i++;
            }
        }
        return valid;
    }

    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Each add button opens ContactList with request code 1 to 4, and onActivityResult uses that
     * code to decide which contact field gets the number.
     */
    public void openContactList(View v) {
        switch (v.getId()) {
            case R.id.add_cont1:
                startActivityForResult(new Intent(this, ContactList.class), 1);
                return;
            case R.id.add_cont2:
                startActivityForResult(new Intent(this, ContactList.class), 2);
                return;
            case R.id.add_cont3:
                startActivityForResult(new Intent(this, ContactList.class), 3);
                return;
            case R.id.add_cont4:
                startActivityForResult(new Intent(this, ContactList.class), 4);
                return;
            default:
                return;
        }
    }

    /**
     * Handles, in turn, the overlay prompt (6), the location-settings return (20001), contact
     * picks (1 to 5) and the cropper result. mNumber stays "" when no intent comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(this.TAG, "OnActivityResult");
        String mNumber = "";
        if (data != null) {
            mNumber = data.getStringExtra("number");
        }
        // While overlays are still refused, the prompt is opened again, so the user keeps
        // returning to settings until it is granted.
        if (requestCode == 6 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(this.context)) {
                requestPermission();
            } else {
                this.preferences.edit().putBoolean("overlay_permission_granted", true).apply();
            }
        }
        // Returning from location settings with both providers still off hides the spinner and
        // turns both location labels white.
        if (requestCode == 20001 && !isGpsEnabled()) {
            this.locationProgressBar.setVisibility(View.GONE);
            this.locationByGps.setVisibility(View.VISIBLE);
            this.tvMapLocation.setTextColor(getResources().getColor(R.color.white));
            this.tvCurrentLocation.setTextColor(getResources().getColor(R.color.white));
        }
        switch (requestCode) {
            case 1:
                // A cancelled pick leaves the field as it was.
                if (resultCode == RESULT_OK) {
                    this.contact1ET.setText(mNumber);
                    this.contact1ET.requestFocus();
                    this.contact1ET.setSelection(this.contact1ET.getText().length());
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    this.contact2ET.setText(mNumber);
                    this.contact2ET.requestFocus();
                    this.contact2ET.setSelection(this.contact2ET.getText().length());
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    this.contact3ET.setText(mNumber);
                    this.contact3ET.requestFocus();
                    this.contact3ET.setSelection(this.contact3ET.getText().length());
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    this.contact4ET.setText(mNumber);
                    this.contact4ET.requestFocus();
                    this.contact4ET.setSelection(this.contact4ET.getText().length());
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    this.contact5ET.setText(mNumber);
                    this.contact5ET.requestFocus();
                    this.contact5ET.setSelection(this.contact5ET.getText().length());
                }
                break;
            default:
                break;
        }
        Log.i(this.TAG, "File Path : " + this.filePath);
        Log.i(this.TAG, "Chooser Type: " + this.chooserType);
        // On success the cropped Uri is kept for onResume and the instance state, and loadImage
        // sets photoTaken once Picasso has shown it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                this.mImageCaptureUri = result.getUri();
                loadImage(this.addImage, this.mImageCaptureUri, this.addImgProgressBar);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Cases 2 to 4 fall through, each adding one more "loss focus" toast.
        switch (v.getId()) {
            case R.id.contact1:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.contact2:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();
                }
                // falls through
            case R.id.contact3:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();
                }
                // falls through
            case R.id.contact4:
                if (!hasFocus) {
                    Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();
                }
                // falls through
            case R.id.contact5:
                break;
            default:
                return;
        }
        // Counting toasts: losing focus on contact2 shows four "loss focus" toasts, on contact4
        // two, and on contact1 or contact5 one.
        if (hasFocus) {
            Toast.makeText(this, "hasFocus", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "loss focus", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a network connection and at least one enabled location provider. A null location or a
     * latitude of exactly 0.0 counts as no fix and shows "Please try again!". A fix sets lat_ and
     * log_, marks current_text in preferences and highlights the GPS label.
     */
    private boolean isLocationAvailable() {
        if (new Connectivity(this).isAvailable()) {
            Location location = this.gpsLocationService.getLocation();
            if (isGpsEnabled()) {
                if (location == null || location.getLatitude() == 0.0d) {
                    this.locationProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Please try again!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                this.lat_ = location.getLatitude();
                this.log_ = location.getLongitude();
                this.accuracy = location.getAccuracy();
                this.altitude = location.getAltitude();
                this.provider = location.getProvider();
                String locDetail = "Latitude: " + this.lat_ + "\nLongitude: " + this.log_ + "\nAltitude: " + this.altitude + "\nAccuracy: " + this.accuracy + "\nProvider: " + this.provider + "\n";
                Log.d(this.TAG, "isLocationAvailable:" + locDetail);
                this.locationProgressBar.setVisibility(View.GONE);
                this.locationByGps.setVisibility(View.VISIBLE);
                this.editor = this.preferences.edit();
                this.editor.putBoolean("current_text", true);
                this.editor.putBoolean("map_text", false);
                this.editor.apply();
                this.tvMapLocation.setTextColor(getResources().getColor(R.color.white));
                this.tvCurrentLocation.setTextColor(getResources().getColor(R.color.header_bar_registration));
                Toast.makeText(this, "Location Update !", Toast.LENGTH_SHORT).show();
                return true;
            }
            this.locationProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Please check location setting.Location Not Available!", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(this, "Internet connection not available", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Shows the map dialog and, when both coordinates are non-zero, marks them at zoom 4. The
     * coordinates themselves come from the map click listener in onMapReady. OK only records that
     * the map was the source, and Cancel only closes the dialog, so a tap made before Cancel stays
     * in lat_ and log_.
     */
    private void locationByMarker() {
        this.dialog.show();
        if (this.lat_ != 0.0d && this.log_ != 0.0d) {
            LatLng latLng = null;
            try {
                latLng = new LatLng(this.lat_, this.log_);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (latLng != null) {
                this.map.addMarker(new MarkerOptions().position(latLng));
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 4.0f));
            }
        }
        // Both click listeners are set again on each opening; a view keeps only the last one.
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (Registration.this.dialog.isShowing()) {
                    Registration.this.editor = Registration.this.preferences.edit();
                    Registration.this.editor.putBoolean("map_text", true);
                    Registration.this.editor.putBoolean("current_text", false);
                    Registration.this.editor.apply();
                    Registration.this.tvMapLocation.setTextColor(Registration.this.getResources().getColor(R.color.header_bar_registration));
                    Registration.this.tvCurrentLocation.setTextColor(Registration.this.getResources().getColor(R.color.white));
                    Registration.this.dialog.dismiss();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Registration.this.dialog.isShowing()) {
                    Registration.this.dialog.dismiss();
                }
            }
        });
    }

    /**
     * getMapAsync later calls onMapReady, which is the only place map is set. locationByMarker
     * relies on map being non-null when coordinates exist.
     */
    public void dialogMap() {
        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.map_dialog);
        this.okButton = (TextView) this.dialog.findViewById(R.id.ok);
        this.cancelButton = (TextView) this.dialog.findViewById(R.id.cancel);
        this.myFragmentManager = getSupportFragmentManager();
        this.mySupportMapFragment = (SupportMapFragment) this.myFragmentManager.findFragmentById(R.id.map_id);
        this.mySupportMapFragment.getMapAsync(this);
    }

    /**
     * True when either the GPS or the network provider is on. An exception from either query
     * counts as that provider being off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        if (gps_enabled || network_enabled) {
            return true;
        }
        return false;
    }

    /**
     * Turns each checkbox into the 0/1 int the upload sends and stores the states under their
     * preference keys. It runs just before the upload so the values match what is on screen.
     */
    private void checkBox() {
        this.editor = this.preferences.edit();
        this.sendNotificationInt = this.sent_notification.isChecked() ? 1 : 0;
        this.shareMyLocationInt = this.shareMyLocation.isChecked() ? 1 : 0;
        this.recieveLocationNotificationInt = this.recieveLocationNotification.isChecked() ? 1 : 0;
        this.notifyResponderNotificationInt = this.notifyResponder.isChecked() ? 1 : 0;
        Log.d(this.TAG, "checkBox: sendNotificationInt:" + this.sendNotificationInt + "-shareMyLocationInt:" + this.shareMyLocationInt + "-recieveLocationNotificationInt:" + this.recieveLocationNotificationInt + ":");
        this.editor.putBoolean("send_notification", this.sent_notification.isChecked());
        this.editor.putBoolean("muteAlert", this.sound_notification.isChecked());
        this.editor.putBoolean("isShakeActivated", this.isShakeActivated.isChecked());
        this.editor.putBoolean("notify_contact", this.notifyUsersCB.isChecked());
        this.editor.putBoolean("shareMyLocation", this.shareMyLocation.isChecked());
        this.editor.putBoolean("recieveLocationNotification", this.recieveLocationNotification.isChecked());
        this.editor.putBoolean("notifyResponder", this.notifyResponder.isChecked());
        this.editor.apply();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item is reported as handled; only the exit item finishes the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exit) {
            finish();
        }
        return true;
    }

    public void onConnected(@Nullable Bundle bundle) {
    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * GPS row: shows the spinner, tries a fix, and turns the label white when none is found. Map
     * row: opens the map dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location_bygps:
                this.locationProgressBar.setVisibility(View.VISIBLE);
                if (!isLocationAvailable()) {
                    this.tvCurrentLocation.setTextColor(getResources().getColor(R.color.white));
                }
                return;
            case R.id.ll_location_bymap:
                locationByMarker();
                return;
            default:
                return;
        }
    }

    /**
     * Reconnects the API client, reopens the overlay prompt when needed and marks the screen as in
     * front. It restores spinner positions and shows the photo from the first source available:
     * cropped Uri, then server URL, then the placeholder drawable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPermission();
        Log.d("Registration", "OnResume");
        this.preferences.edit().putBoolean("in_front", true).apply();
        AppEventsLogger.activateApp(this);
        if (this.countrySpinnerCount != 0) {
            this.countrySpinner.setSelection(this.countrySpinnerCount);
        }
        if (this.companySpinnerCount != 0) {
            this.companySpinner.setSelection(this.companySpinnerCount);
        }
        if (this.mImageCaptureUri != null) {
            Log.d(this.TAG, "onResume: " + this.mImageCaptureUri.getPath());
            // decodeMyFile gives a quick, downsampled and rotated preview; loadImage then replaces
            // it with Picasso's fitted image.
            this.photo = decodeMyFile(new File(this.mImageCaptureUri.getPath()));
            this.addImage.setImageBitmap(this.photo);
            loadImage(this.addImage, this.mImageCaptureUri, this.addImgProgressBar);
        } else if (this.photo_url != null) {
            Log.d(this.TAG, "onResume: " + this.photo_url);
            this.addImgProgressBar.setVisibility(View.VISIBLE);
            Picasso.with(this).load(this.photo_url).fit().placeholder(R.drawable.notavailable).centerInside().into(this.addImage, new com.squareup.picasso.Callback() {
                public void onSuccess() {
                    Registration.this.addImgProgressBar.setVisibility(View.GONE);
                    Registration.this.photoTaken = true;
                    Registration.this.photo = ((BitmapDrawable) Registration.this.addImage.getDrawable()).getBitmap();
                    Log.i(Registration.this.TAG, "Picasso Success Loading Thumbnail - 16842794");
                }

                public void onError() {
                    Registration.this.addImgProgressBar.setVisibility(View.GONE);
                    Log.i(Registration.this.TAG, "Picasso Error Loading Thumbnail Small - 16842794");
                }
            });
        } else {
            this.addImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.notavailable));
        }
    }

    /**
     * Writes a fixed value into Constants.APP_SECURITY_ID before the base pause, then clears
     * in_front, which onResume sets again.
     */
    @Override
    protected void onPause() {
        Constants.APP_SECURITY_ID = "2131755067";
        super.onPause();
        this.preferences.edit().putBoolean("in_front", false).apply();
    }

    /**
     * Exceptions from disconnect are ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            this.mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the stored task, when present, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (this.mRegisterTask != null) {
            this.mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reads key from this screen's default preferences, with "" when it is absent; the context
     * argument is not read.
     */
    public String getCompanyName(Context context, String key) {
        return this.preferences.getString(key, "");
    }

    public void setCompanyName(Context context, String key, String item) {
        this.preferences.edit().putString(key, item).apply();
    }

    /**
     * Null when the "successive_firebase" preferences hold no regId.
     */
    private void gcm_id() {
        this.regId = getApplicationContext().getSharedPreferences("successive_firebase", MODE_PRIVATE).getString("regId", null);
    }

    /**
     * Copies the server's user_info into the form. getString throws on a missing key, so a missing
     * required key stops filling there, leaving earlier fields set and later ones unchanged.
     * member_name and the three flag keys are optional. An unknown radius falls back to the prompt
     * row, which the spinner listener turns into "0".
     */
    public void setValuesToForm(JSONObject data) {
        if (data != null) {
            try {
                JSONObject userData = data.getJSONObject("user_info");
                int countryIndex = this.countryList.indexOf(userData.getString("country_name").trim());
                // The server radius must match a list entry exactly: "10" finds index 4, while
                // "10.0" finds nothing.
                int radiusIndex = this.radiusList.indexOf(userData.getString("radius").trim());
                Log.d("Index", "" + countryIndex);
                if (radiusIndex != -1) {
                    this.spinnerRange.setSelection(radiusIndex);
                } else {
                    this.spinnerRange.setSelection(0);
                }
                this.fnameET.setText(userData.getString("user_fname"));
                this.lnameET.setText(userData.getString("user_lname"));
                this.emailET.setText(userData.getString("user_email"));
                this.memberNameET.setText(userData.has("member_name") ? userData.getString("member_name") : "");
                this.cemailET.setText(userData.getString("user_email"));
                this.mobileET.setText(userData.getString("user_mobile_no"));
                this.contact1ET.setText(userData.getString("first_contact"));
                this.contact2ET.setText(userData.getString("second_contact"));
                this.contact3ET.setText(userData.getString("third_contact"));
                this.contact4ET.setText(userData.getString("fourth_contact"));
                this.contact5ET.setText(userData.getString("fifth_contact"));
                if (userData.has("share_my_location")) {
                    // Any value other than the string "0" turns sharing on, so "1" and "2" both
                    // check the box.
                    this.preferences.edit().putBoolean("shareMyLocation", !userData.getString("share_my_location").equals("0")).apply();
                    this.shareMyLocation.setChecked(!userData.getString("share_my_location").equals("0"));
                }
                if (userData.has("receive_ppp_notification")) {
                    // A non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not take; it reaches the caller's general catch.
                    this.recieveLocationNotificationInt = Integer.parseInt(userData.getString("receive_ppp_notification"));
                    this.preferences.edit().putBoolean("recieveLocationNotification", this.recieveLocationNotificationInt != 0).apply();
                    this.recieveLocationNotification.setChecked(this.recieveLocationNotificationInt != 0);
                }
                if (userData.has("notify_responder")) {
                    this.notifyResponderNotificationInt = Integer.parseInt(userData.getString("notify_responder"));
                    this.preferences.edit().putBoolean("notify_responder", this.notifyResponderNotificationInt != 0).apply();
                    this.notifyResponder.setChecked(this.notifyResponderNotificationInt != 0);
                }
                // An empty string for either coordinate clears both, so validate will ask for a
                // location.
                if (userData.getString("home_latitude").equals("") || userData.getString("home_longitude").equals("")) {
                    this.lat_ = 0.0d;
                    this.log_ = 0.0d;
                } else {
                    this.lat_ = Double.parseDouble(userData.getString("home_latitude"));
                    this.log_ = Double.parseDouble(userData.getString("home_longitude"));
                }
                // While Picasso downloads, isDownloadingImage blocks the cropper. The early return
                // keeps the progress bar visible until a callback hides it.
                if (userData.has("user_photo")) {
                    this.photo_url = userData.getString("user_photo");
                    this.addImgProgressBar.setVisibility(View.VISIBLE);
                    this.isDownloadingImage = true;
                    Picasso.with(this).load(this.photo_url).fit().placeholder(R.drawable.notavailable).centerInside().into(this.addImage, new com.squareup.picasso.Callback() {
                        public void onSuccess() {
                            Registration.this.isDownloadingImage = false;
                            Registration.this.addImgProgressBar.setVisibility(View.GONE);
                            Registration.this.photoTaken = true;
                            Registration.this.photo = ((BitmapDrawable) Registration.this.addImage.getDrawable()).getBitmap();
                            Log.i(Registration.this.TAG, "Picasso Success Loading Thumbnail - 16842794");
                        }

                        public void onError() {
                            Registration.this.isDownloadingImage = false;
                            Registration.this.addImgProgressBar.setVisibility(View.GONE);
                            Log.i(Registration.this.TAG, "Picasso Error Loading Thumbnail Small - 16842794");
                        }
                    });
                    return;
                }
                this.addImgProgressBar.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not cancelable; OK finishes the activity.
     */
    private void showInternetErrorPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Check your internet connection!");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Registration.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Declining unchecks the box. That does not reopen the dialog, because the share listener acts
     * only when the box is checked.
     */
    private void showShareLocationConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.shareLocationConfirm));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.i_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.not_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Registration.this.shareMyLocation.setChecked(false);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns the first index whose name contains companyName as a substring, else 0. For ["Select
     * Company", "Alpha Guard"] and companyName "Alpha" it returns 1.
     */
    private int getCompanyIndex() {
        for (int i = 0; i < this.companyNameList.size(); i++) {
            if (this.companyNameList.get(i).contains(this.companyName)) {
                return i;
            }
        }
        return 0;
    }

    private void showInformationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please add your details and the details of your emergency contacts to activate your panic button. We keep your information private and we do not spam.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * isCountryPopupOpened is true from here until OK is pressed.
     */
    protected void showSelectCountryPopup() {
        this.isCountryPopupOpened = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You must select your country so we can provide emergency numbers in your country.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Registration.this.isCountryPopupOpened = false;
            }
        });
        builder.create().show();
    }

    /**
     * Splits the message into SMS-sized parts and sends them with the same sent and delivered
     * intents for every part. It then writes a copy to the sent-SMS provider. Any exception, such
     * as a refused provider insert, is only logged.
     */
    private void sendSMS(String phoneNumber, String message) {
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, SmsSentReceiver.class), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(this, SmsDeliveredReceiver.class), 0);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                sentIntents.add(i, pi);
                deliveryIntents.add(i, deliveredPI);
            }
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", message);
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty callback from GetCompaniesList; the company list comes from getCompanyList instead.
     */
    public void processCompaniesList(ArrayList<CompaniesModel> items) {
    }

    /**
     * Stores the map and, when Play Services is ready, turns on zoom, compass and my-location
     * controls. The my-location layer is enabled only once fine location is already granted. Each
     * map tap replaces the marker and overwrites lat_ and log_ with the tapped point.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext());
        // Any other status shows Play Services' own resolution dialog with request code 10.
        if (status == ConnectionResult.SUCCESS) {
            if (this.map != null) {
                this.mapUiSettings = this.map.getUiSettings();
                this.mapUiSettings.setZoomControlsEnabled(true);
                this.mapUiSettings.setCompassEnabled(true);
                this.mapUiSettings.setMyLocationButtonEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissionsRequired = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    if (checkSelfPermission(permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        this.map.setMyLocationEnabled(true);
                    }
                } else {
                    this.map.setMyLocationEnabled(true);
                }
                this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    public void onMapClick(LatLng point) {
                        Registration.this.map.clear();
                        Registration.this.map.addMarker(new MarkerOptions().position(point));
                        // Printing and reparsing a double gives back the same value, so these
                        // equal point.latitude and point.longitude.
                        Registration.this.lat_ = Double.parseDouble("" + point.latitude);
                        Registration.this.log_ = Double.parseDouble("" + point.longitude);
                        Registration.this.map.getMaxZoomLevel();
                    }
                });
            }
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10).show();
        }
    }

    /**
     * Empty callback from GetCompaniesList.
     */
    public void processList(ArrayList<String> data) {
    }

    /**
     * Opens the cropper locked to a square 1:1 frame; its result comes back to onActivityResult
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void captureImage(View v) {
        if (!this.isDownloadingImage) {
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON_TOUCH).setAspectRatio(1, 1).start(this);
            return;
        }
        Toast.makeText(this, "Please wait!Image downloading in progress.", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the first grant result is checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once READ_PHONE_STATE is granted, the user details are fetched again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_READ_PHONE_STATE) {
            Log.v(this.TAG, "RC_PERMISSION_WRITE_EXTERNAL_STORAGE: " + permissions[0] + "was " + grantResults[0]);
            if (new Connectivity(this).isAvailable()) {
                getUserDetails();
            } else {
                showInternetErrorPopup();
            }
        }
    }

    /**
     * First reads only the image bounds, then doubles the sample size while both halves at the
     * current scale are still at least 300 px. The loop stops once scale passes 8, so it is at
     * most 16. A 2000×1500 image gives scale 4 (1000×750, then 500×375, then 250 < 300). A
     * 10000×10000 image reaches 16. The sampled bitmap is then rotated by the EXIF angle. A file
     * that cannot be opened returns null.
     */
    private Bitmap decodeMyFile(File f) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            Matrix matrix = new Matrix();
            int scale = 1;
            while (true) {
                if (options.outWidth / scale / 2 >= 300 && options.outHeight / scale / 2 >= 300) {
                    scale *= 2;
                    if (scale > 8) {
                        break;
                    }
                } else {
                    break;
                }
            }
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            // The EXIF orientation picks the rotation; any other value gets a 0° pass through
            // createBitmap.
            int orientation = new ExifInterface(f.toString()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
                Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, sampleOptions);
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
                Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, sampleOptions);
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } else if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(0.0f);
                Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, sampleOptions);
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } else {
                matrix.postRotate(270.0f);
                Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, sampleOptions);
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the cropped Uri, the photo flag and the path fields under fixed keys that
     * onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("uri", this.mImageCaptureUri);
        outState.putBoolean("photoTaken", this.photoTaken);
        Log.i(this.TAG, "Saving Stuff");
        Log.i(this.TAG, "File Path: " + this.filePath);
        Log.i(this.TAG, "Chooser Type: " + this.chooserType);
        outState.putBoolean("activity_result_over", this.isActivityResultOver);
        outState.putInt("chooser_type", this.chooserType);
        outState.putString("media_path", this.filePath);
        outState.putString("orig", this.originalFilePath);
        outState.putString("thumb", this.thumbnailFilePath);
        outState.putString("thumbs", this.thumbnailSmallFilePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the values onSaveInstanceState wrote. The three path fields are restored only when
     * activity_result_over was saved, and the image is reloaded only when that flag is true.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mImageCaptureUri = savedInstanceState.getParcelable("uri");
        this.photoTaken = savedInstanceState.getBoolean("photoTaken");
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                this.chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                this.filePath = savedInstanceState.getString("media_path");
            }
            if (savedInstanceState.containsKey("activity_result_over")) {
                this.isActivityResultOver = savedInstanceState.getBoolean("activity_result_over");
                this.originalFilePath = savedInstanceState.getString("orig");
                this.thumbnailFilePath = savedInstanceState.getString("thumb");
                this.thumbnailSmallFilePath = savedInstanceState.getString("thumbs");
            }
        }
        Log.i(this.TAG, "Restoring Stuff");
        Log.i(this.TAG, "File Path: " + this.filePath);
        Log.i(this.TAG, "Chooser Type: " + this.chooserType);
        Log.i(this.TAG, "Activity Result Over: " + this.isActivityResultOver);
        if (this.isActivityResultOver) {
            loadImage(this.addImage, this.mImageCaptureUri, this.addImgProgressBar);
        }
    }

    /**
     * The bitmap is read from addImage, not from imageView, so the two must be the same view;
     * every call in this class passes addImage. addImgProgressBar is shown at the start and
     * progressBar hidden at the end.
     */
    private void loadImage(ImageView imageView, final Uri filePath, final ProgressBar progressBar) {
        this.addImgProgressBar.setVisibility(View.VISIBLE);
        Picasso.with(this).load(filePath).fit().placeholder(R.drawable.notavailable).centerInside().into(imageView, new com.squareup.picasso.Callback() {
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                Registration.this.photoTaken = true;
                Registration.this.photo = ((BitmapDrawable) Registration.this.addImage.getDrawable()).getBitmap();
                Log.i(Registration.this.TAG, "Picasso Success Loading Thumbnail - 16842794");
            }

            public void onError() {
                progressBar.setVisibility(View.GONE);
                Log.i(Registration.this.TAG, "Picasso Error Loading Thumbnail Small - 16842794");
            }
        });
    }

    /**
     * Sends the message to each contact in turn and waits 30 s after each, so three contacts keep
     * the thread alive about 90 s. Any exception, including an interrupt, ends the loop silently,
     * and the remaining contacts get nothing.
     */
    class SMSSender extends Thread {
        Context context = null;
        String message = null;
        List<String> contacts = null;

        public SMSSender(Context context, String message, List<String> contacts) {
            this.context = context;
            this.message = message;
            this.contacts = contacts;
        }

        public void run() {
            try {
                for (int i = 0; i < this.contacts.size(); i++) {
                    Registration.this.sendSMS(this.contacts.get(i).toString().trim(), this.message);
                    Thread.sleep(30000);
                    System.out.println(this.contacts.get(i));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread and writes the photo as a PNG in the cache directory.
     * doInBackground builds and posts the multipart request, decrypts the reply and saves the
     * profile. onPostExecute deletes the PNG, sends the SMS and moves on.
     */
    public class UploadDataToURl extends AsyncTask<Context, Integer, Boolean> {
        Uri imageToSendUri;
        MultipartUtility multipartUtility;

        public UploadDataToURl() {
        }

        @Override
        @SuppressLint({"WrongThread"})
        protected void onPreExecute() {
            Registration.this.progressBarOnSubmit.setVisibility(View.VISIBLE);
            // This local filePath is the cache directory path and is separate from the field of
            // the same name.
            String filePath = Registration.this.getCacheDir().getAbsolutePath();
            FileOutputStream mFileOutputStream = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissionsRequired = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (Registration.this.checkSelfPermission(permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Registration.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    // The cache directory is the app's own, so it is written with or without
                    // the storage permission.
                    mFileOutputStream = new FileOutputStream(filePath + "/myBitamp.png");
                } else {
                    mFileOutputStream = new FileOutputStream(filePath + "/myBitamp.png");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (Registration.this.photoTaken) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                Registration.this.photo.compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
                // A plain path parsed as a Uri; getPath in doInBackground gives the same path
                // back.
                this.imageToSendUri = Uri.parse(filePath + "/myBitamp.png");
            }
            try {
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Context... arg0) {
            try {
                this.multipartUtility = new MultipartUtility(Constants.REGISTRATION_URL, "UTF-8");
                if (Registration.this.photoTaken) {
                    Log.d("Photo found----", "yes");
                    try {
                        // If the file cannot be added, the error is only logged and the form is
                        // still sent without a photo.
                        this.multipartUtility.addFilePart("file", new File(this.imageToSendUri.getPath()));
                        Log.d("imageToSendUri", "" + this.imageToSendUri.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
                JSONObject details = new JSONObject();
                Log.e(Registration.this.TAG, "doInBackground: IMEI " + Registration.this.imei_no);
                details.put("imei", Registration.this.imei_no);
                details.put("device_name", Registration.this.device_name);
                details.put("network_provider", Registration.this.network_provider);
                // The server timestamp is the upload moment as yyyy-MM-dd HH:mm:ss, not
                // registration_date from onCreate.
                details.put("registration_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                details.put("user_fname", Registration.this.fname);
                details.put("user_lname", Registration.this.lname);
                details.put("user_mobile_no", Registration.this.mobile);
                details.put("user_email", Registration.this.email);
                details.put("user_street", "");
                details.put("user_city", "");
                details.put("emergency_no", Registration.this.selectedCompanyNo);
                details.put("member_name", Registration.this.memberName);
                details.put("first_contact", Registration.this.contact1);
                details.put("second_contact", Registration.this.contact2);
                details.put("third_contact", Registration.this.contact3);
                details.put("fourth_contact", Registration.this.contact4);
                details.put("fifth_contact", Registration.this.contact5);
                details.put("country_name", Registration.this.countrySelected);
                details.put("home_latitude", "" + Registration.this.lat_);
                details.put("home_longitude", "" + Registration.this.log_);
                // crime_notification has no checkbox and is always sent as "0"; the other flags
                // come from checkBox().
                details.put("crime_notification", "0");
                details.put("share_my_location", "" + Registration.this.shareMyLocationInt);
                details.put("receive_ppp_notification", "" + Registration.this.recieveLocationNotificationInt);
                details.put("notify_responder", "" + Registration.this.notifyResponderNotificationInt);
                // device_token is left out of the JSON when regId is null or empty.
                if (!(Registration.this.regId == null || Registration.this.regId.equals(""))) {
                    details.put("device_token", Registration.this.regId);
                }
                details.put("radius", Registration.this.radius);
                // While the placeholder company is chosen, selectedCompany is "", and that empty
                // name is still sent.
                if (Registration.this.selectedCompany != null) {
                    details.put("security_company_name", Registration.this.selectedCompany.trim());
                    Log.d("security_company_name", Registration.this.selectedCompany);
                }
                Log.d(Registration.this.TAG, "doInBackground: " + details.toString());
                String encriptedData = new AESBase64Wrapper().encryptAndEncode(details.toString());
                this.multipartUtility.addFormField("token", encriptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each stage catches its own errors, so a failure passes null on: no response gives a
            // null decrypt, the JSON parse then throws, and success stays null, which leads to the
            // generic error dialog.
            String success = null;
            String responseString = null;
            try {
                responseString = this.multipartUtility.finish();
                Log.d(Registration.this.TAG, "response::>> " + responseString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                responseString = new AESBase64Wrapper().decodeAndDecrypt(responseString);
                Log.d(Registration.this.TAG, "response::>> " + responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject result = null;
            try {
                result = new JSONObject(responseString);
                // With no "data" object, the IMEI toast is posted. success stays null, so the
                // generic error dialog also appears.
                if (!result.isNull("data")) {
                    success = result.getJSONObject("data").getString("success");
                    if (Integer.parseInt(success) == 1) {
                        Registration.this.userID = result.getJSONObject("data").getString("user_id");
                    }
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Registration.this.context, Registration.this.getString(R.string.iemi_not_found), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only success "1" saves the profile and returns true. Any other value shows the
            // server's message and returns false.
            if (success != null) {
                if (success.equalsIgnoreCase("1")) {
                    Registration.this.editor = Registration.this.preferences.edit();
                    Registration.this.editor.putBoolean("valid_user", true);
                    Registration.this.editor.putString("company_number", Registration.this.selectedCompanyNo);
                    Registration.this.editor.putString("company_name", Registration.this.selectedCompany);
                    Registration.this.editor.putString("company_image", Registration.this.selectedCompanyImage);
                    Registration.this.editor.putString("countryName", Registration.this.countrySelected);
                    Registration.this.setCompanyName(Registration.this.context, "company_name", Registration.this.selectedCompany);
                    Registration.this.editor.putString("contact1", Registration.this.contact1);
                    Registration.this.editor.putString("contact2", Registration.this.contact2);
                    Registration.this.editor.putString("contact3", Registration.this.contact3);
                    Registration.this.editor.putString("contact4", Registration.this.contact4);
                    Registration.this.editor.putString("contact5", Registration.this.contact5);
                    Registration.this.editor.putString("member_name", Registration.this.memberName);
                    Registration.this.editor.putString("fname", Registration.this.fname);
                    Registration.this.editor.putString("lname", Registration.this.lname);
                    Registration.this.editor.putString("lat", String.valueOf(Registration.this.lat_));
                    Registration.this.editor.putString("log", String.valueOf(Registration.this.log_));
                    // A HashSet drops empty entries and duplicates, so contact1 and contact3
                    // holding the same number give one entry.
                    Set<String> numbers = new HashSet<>();
                    if (!Registration.this.contact1.equalsIgnoreCase("")) {
                        numbers.add(Registration.this.contact1);
                    }
                    if (!Registration.this.contact2.equalsIgnoreCase("")) {
                        numbers.add(Registration.this.contact2);
                    }
                    if (!Registration.this.contact3.equalsIgnoreCase("")) {
                        numbers.add(Registration.this.contact3);
                    }
                    if (!Registration.this.contact4.equalsIgnoreCase("")) {
                        numbers.add(Registration.this.contact4);
                    }
                    if (!Registration.this.contact5.equalsIgnoreCase("")) {
                        numbers.add(Registration.this.contact5);
                    }
                    Registration.this.editor.putStringSet("numbers", numbers);
                    Registration.this.editor.putString("user_id", Registration.this.userID);
                    Log.d(Registration.this.TAG, "doInBackground: userID:" + Registration.this.userID);
                    Registration.this.editor.apply();
                    // Only numbers absent from the previous set receive the SMS: saved {A, B} and
                    // now {A, C} message only C.
                    Registration.this.contactsList = new ArrayList<>();
                    for (String number : numbers) {
                        if (!Registration.this.savedNumbers.contains(number)) {
                            Registration.this.contactsList.add(number);
                        }
                    }
                    return true;
                }
                try {
                    // Called from the background thread; showErrorDialog moves the showing to the
                    // UI thread.
                    Registration.this.showErrorDialog(result.getJSONObject("data").getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
            Registration.this.showErrorDialog(Registration.this.getString(R.string.something_wrong_txt));
            return false;
        }

        /**
         * The SMS text is chosen by an exact company-name match. On success it removes the
         * temporary PNG, logs the registration event and starts SMSSender if notify_contact is on.
         * The first success, while check_load is false, opens PressButton with FROM_REGISTRATION
         * and sets check_load; later successes only finish. On failure only the progress bar is
         * hidden, because the dialog was already shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            String message;
            try {
                Registration.this.progressBarOnSubmit.setVisibility(View.INVISIBLE);
                if ("RangerSecurity".equals(Registration.this.selectedCompany)) {
                    message = Registration.this.getString(R.string.contact_mentioned_message_part1);
                } else {
                    message = Registration.this.getString(R.string.contact_mentioned_message_part2);
                }
                if (result) {
                    if (Registration.this.photoTaken && this.imageToSendUri != null) {
                        new File(this.imageToSendUri.getPath()).delete();
                    }
                    AppEventsLogger.newLogger(Registration.this).logEvent("fb_mobile_complete_registration");
                    if (Registration.this.preferences.getBoolean("notify_contact", true)) {
                        new SMSSender(Registration.this, message, Registration.this.contactsList).start();
                    }
                    if (!Registration.this.preferences.getBoolean("check_load", false)) {
                        Registration.this.editor = Registration.this.preferences.edit();
                        Intent intent = new Intent(Registration.this, PressButton.class);
                        intent.putExtra("FROM_REGISTRATION", true);
                        Registration.this.startActivity(intent);
                        Registration.this.editor.putBoolean("check_load", true).apply();
                        Registration.this.finish();
                    } else {
                        Registration.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Callable from any thread: the builder is made on the caller's thread and shown on the UI
     * thread. OK moves focus to the surname field.
     */
    private void showErrorDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Registration.this.focusOnView(Registration.this.lnameET);
            }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                builder.create().show();
            }
        });
    }
}
