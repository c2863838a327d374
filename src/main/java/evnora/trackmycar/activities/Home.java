/*
 * Shows the main map screen. The user saves the device's current position as the car's location,
 * and the screen then shows the distance to the car, a GPS status indicator and an arrow that
 * turns toward the car using the orientation sensor. A GoogleApiClient connection drives the
 * start-up: onConnected checks the location permission, then
 * startLocationUpdatesAndCheckForCarLocation waits for the map, sets it up, starts fused location
 * updates and restores any car marker saved in UserPreferences. Each update reaching
 * onLocationChanged refreshes the GPS state and the distance text, and onSensorChanged uses the
 * latest location to rotate the arrow. The client connection is paired with onStart and onStop,
 * location and sensor listening with onResume and onPause, and the floating buttons open dialogs
 * for notes, images, elapsed time, units and other options.
 */
package evnora.trackmycar.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import evnora.trackmycar.R;
import evnora.trackmycar.fragments.dialogfragments.ManageUnits;
import evnora.trackmycar.fragments.dialogfragments.MoreOptionsManager;
import evnora.trackmycar.fragments.dialogfragments.Nearby;
import evnora.trackmycar.fragments.dialogfragments.NoteContainer;
import evnora.trackmycar.fragments.dialogfragments.SetGPS;
import evnora.trackmycar.fragments.dialogfragments.TMCMessageBox;
import evnora.trackmycar.fragments.dialogfragments.TimeElapsed;
import evnora.trackmycar.fragments.dialogfragments.ViewImage;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.ImageProcessing;
import evnora.trackmycar.tools.PermissionHandler;
import evnora.trackmycar.tools.UserPreferences;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;

import static android.hardware.SensorManager.SENSOR_DELAY_FASTEST;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static com.google.android.gms.maps.CameraUpdateFactory.newLatLng;
import static com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom;

/**
 * The activity is its own listener for client connection events, fused location updates,
 * orientation sensor events and the map's info windows, so all of these callbacks land on the
 * methods below and share the fields declared here.
 */
public class Home extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener, SensorEventListener, GoogleMap.InfoWindowAdapter {

    /**
     * The three states updateGPSSignal can show: Off while the GPS provider is disabled, Searching
     * from when GPS is on until the first update is handled, and Receiving once handleGPSFirstFix
     * has run.
     */
    private enum GPS_Statuses {Off, Searching, Receiving}

    /**
     * Zoom used by every camera move that centres on the car or the user; only the fallback world
     * view uses zoom 0 instead.
     */
    private final float ZOOM_LEVEL = 17f;

    private TextView mTxtGPSStatus;
    /**
     * Shows the distance to the car or a status message such as retrieving or not set; tapping it
     * opens the unit chooser.
     */
    private TextView mTxtDistance;
    /**
     * Shows the fix accuracy in feet, coloured by quality, and is hidden whenever no distance is
     * shown.
     */
    private TextView mTxtAccuracy;

    /**
     * Built once in setUpGoogleAPIClient, connected in onStart and disconnected in onStop; most
     * location calls below check isConnected before using it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until the map fragment delivers it through setUpMapIfNeeded; code that uses it directly
     * assumes a map has already arrived.
     */
    private GoogleMap mMap;
    /**
     * The request settings reused by every startLocationUpdates call.
     */
    private LocationRequest mLocationRequest;
    /**
     * Latest fix from onLocationChanged. It is null before the first update and after the car
     * location is cleared, and in both cases onSensorChanged does nothing. onPause saves it to
     * preferences.
     */
    private Location mCurrentLocation;
    /**
     * The one car marker on the map: replaced when the location is loaded or set, and removed when
     * it is cleared.
     */
    private Marker mCarMarker;

    //region Menu.FABs
    private FloatingActionsMenu mFABMenu;
    private FloatingActionButton mFABSetLocation;
    private FloatingActionButton mFABClearLocation;
    private FloatingActionButton mFABAttachNote;
    private FloatingActionButton mFABAttachImage;
    private FloatingActionButton mFABMoreOptions;
    private FloatingActionButton mFABTimeElapsed;
    private FloatingActionButton mFABNearby;
    /**
     * Shown only while a car location is saved, together with the clear button.
     */
    private com.melnykov.fab.FloatingActionButton mFABFindCar;
    private com.melnykov.fab.FloatingActionButton mFABFindMe;
    /**
     * Rotated by animations to point at the car; the angle it currently shows is kept in
     * mCurrentDegree.
     */
    private com.melnykov.fab.FloatingActionButton mNavigationArrow;
    //endregion

    private NoteContainer mNoteContainer;
    private MoreOptionsManager mMoreOptionsManager;

    private AdView mBannerAd;
    /**
     * Loaded at start-up and again after each close, and shown when the Street View screen returns
     * with its ShowAd extra set.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;

    /**
     * Set in onRequestPermissionsResult on a denial, then read and reset in onPostResume, which is
     * where any follow-up dialog is shown.
     */
    private boolean mCameraPermissionDenied;
    private boolean mGPSPermissionDenied;
    /**
     * Becomes true after the camera is first centred on the user when no car is saved, so later
     * updates stop moving the camera.
     */
    private boolean mSetAtStartUp;
    /**
     * True from a successful startLocationUpdates call until stopLocationUpdates while connected;
     * onResume checks it so it does not request updates twice.
     */
    private boolean mIsRequestingLocationUpdates;
    /**
     * Gate for updateDistance, set when a car location is loaded, confirmed or present on resume.
     */
    private boolean mShouldUpdateUser;
    /**
     * True from the first fix after GPS is turned on until GPS stops; the compass and
     * getCurrentLocation need it.
     */
    private boolean mIsGPSFixed;

    /**
     * Copy of the previous picture passed to setTempPic, written back to storage if a new capture
     * does not finish.
     */
    private Bitmap mTempPic;
    /**
     * Whether a picture existed before the current capture; it is cleared when a capture starts
     * with no stored picture.
     */
    private boolean mHadOriginalPicture;

    private ImageView mImgGPSStatus;

    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    /**
     * Angle the arrow was last rotated to. The next animation starts from it, so each turn
     * continues from where the arrow stands.
     */
    private float mCurrentDegree = 0f;

    /**
     * Makes handleGPSFirstFix run once per GPS session; handleGPSStopped resets it, so the first
     * update after GPS comes back counts as a first fix again.
     */
    private boolean mFirstGPSFixedHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Views are bound first because handleGPS and setUpAdMob write to them. The client is not
        // connected yet, so handleGPS here only shows Searching or Off.
        setUpViews();
        setUpGoogleAPIClient();
        setUpSensor();
        handleGPS();
        setUpAdMob();

        // From Lollipop on, the layout is drawn behind the status bar, and on KitKat alone the
        // status bar is made translucent, so the map fills the screen on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Builds the client once, with this activity as both connection listeners, then asks for
     * high-accuracy updates every 2000 ms, delivered no more often than every 1000 ms.
     */
    private void setUpGoogleAPIClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void setUpSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // The orientation sensor is kept only if the device has one; if not, mOrientationSensor
        // stays null.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
            mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connecting leads to onConnected, which checks the permission and starts the location
        // flow.
        mGoogleApiClient.connect();

        // The welcome prompt appears only on the first run. The flag is cleared right after the
        // prompt is shown, so it will not return whichever answer is given, and the prompt cannot
        // be dismissed without an answer.
        if (UserPreferences.getIsFirstTimeUser(this)) {
            final TMCMessageBox messageBox = TMCMessageBox.CreateInstance("Welcome to Track My Car! ", "Keeping track of your cars location is easier than ever with Track My Car. Take the tour now?", TMCMessageBox.MessageBoxType.YesNo, "");
            messageBox.setOnSelectionMadeListener(new TMCMessageBox.OnSelectionMadeListener() {
                @Override
                public void Confirm() {
                    messageBox.dismiss();

                    Intent tourIntent = new Intent(getApplicationContext(), Tour.class);
                    startActivity(tourIntent);

                    // The tour choice is logged as a custom analytics event with a Yes or No
                    // attribute.
                    Answers.getInstance().logCustom(new CustomEvent(getString(R.string.Tour)).putCustomAttribute("Took Tour", "Yes"));
                }

                @Override
                public void No() {
                    Answers.getInstance().logCustom(new CustomEvent(getString(R.string.Tour)).putCustomAttribute("Took Tour", "No"));
                }
            });

            messageBox.setCancelable(false);
            messageBox.show(getSupportFragmentManager(), "WelcomePrompt");

            UserPreferences.saveIsFirstTimeUser(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping updates also runs handleGPSStopped, so the screen sits in the Off state until
        // onResume restarts updates and redraws it.
        stopLocationUpdates();
        // The compass stops while the screen is paused; onResume or a later car load registers it
        // again.
        mSensorManager.unregisterListener(this);

        // The last position is saved so that, when no car is set, the next start can centre the
        // map on it.
        if (mCurrentLocation != null) {
            UserPreferences.setLastLonLat(this, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    @Override
    protected void onStop() {
        // The client is disconnected before super.onStop; onStart reconnects it.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates resume here only if the client is already connected; on a fresh start the client
        // connects later and onConnected starts them instead. The flag prevents a second request.
        if (mGoogleApiClient.isConnected() && !mIsRequestingLocationUpdates) {
            startLocationUpdates();

            // With a saved car, distance updates and the compass resume, and the distance text
            // shows retrieving until the next fix.
            if (UserPreferences.carLocationExists(this)) {
                mShouldUpdateUser = true;
                mTxtDistance.setText(getString(R.string.RetrievingInfo));
                mSensorManager.registerListener(this, mOrientationSensor, SENSOR_DELAY_FASTEST);
            }

            // Puts the indicator back to Searching or Off after onPause left it Off.
            handleGPS();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // REQUEST_TAKE_PHOTO is the camera capture started in takePicture. Request 5 is the
            // Street View screen opened from the info window.
            if (requestCode == ImageProcessing.REQUEST_TAKE_PHOTO) {
                ViewImage viewImage = new ViewImage();
                viewImage.show(getSupportFragmentManager(), "ViewImage");

                mFABAttachImage.setTitle("View Image");
            } else if (requestCode == 5) {
                // The Street View screen sets ShowAd in its result. The interstitial is shown only
                // if it has finished loading, and otherwise nothing happens.
                boolean shouldShowAd = data.getBooleanExtra("ShowAd", false);

                if (shouldShowAd) {
                    if (mPublisherInterstitialAd.isLoaded()) {
                        mPublisherInterstitialAd.show();
                    }
                }
            }
        } else {
            // The earlier picture is written back only when one existed and a copy was handed over
            // through setTempPic; a capture started with no picture has mHadOriginalPicture false,
            // so nothing is restored.
            if (mHadOriginalPicture) {
                if (mTempPic != null) {
                    //Capture did not complete, restore the previously attached picture
                    ImageProcessing.createExternalStoragePrivateFile(this, mTempPic);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: an expanded menu first, then an open info window, and only
        // after that the activity.
        if (mFABMenu.isExpanded()) {
            mFABMenu.collapse();
        } else {
            if (mCarMarker != null) {
                if (mCarMarker.isInfoWindowShown()) {
                    mCarMarker.hideInfoWindow();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Denials recorded by onRequestPermissionsResult are handled here, once the activity has
        // resumed. GPS comes first, and a camera denial waits for a later resume if both flags are
        // set.
        if (mGPSPermissionDenied) {
            // A false rationale after a denial means the system will not show the request again,
            // so the dialog offers the app's settings page. Declining closes the activity, because
            // the screen cannot work without location.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (!showRationale) {
                final TMCMessageBox messageBox = TMCMessageBox.CreateInstance(getString(R.string.PermissionNeeded), getString(R.string.GPSPermissionNotGranted), TMCMessageBox.MessageBoxType.YesNo, "");
                messageBox.setCancelable(false);
                messageBox.setOnSelectionMadeListener(new TMCMessageBox.OnSelectionMadeListener() {
                    @Override
                    public void Confirm() {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);

                        startActivity(intent);
                    }

                    @Override
                    public void No() {
                        Home.this.finish();
                    }
                });

                messageBox.show(getSupportFragmentManager(), "");
            } else {
                // While a rationale can still be shown, the GPS permission is requested again
                // through PermissionHandler with the rationale text.
                PermissionHandler.checkForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.GPSPermissionRationale), getResources().getInteger(R.integer.request_permission_gps), true);
            }

            // Reset so the dialog appears once for each denial.
            mGPSPermissionDenied = false;
        } else if (mCameraPermissionDenied) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            // For the camera, only the settings dialog is offered. When a rationale can still be
            // shown nothing happens here, and the next tap on the image button asks again.
            if (!showRationale) {
                final TMCMessageBox messageBox = TMCMessageBox.CreateInstance(getString(R.string.PermissionNeeded), getString(R.string.CameraPermissionNotGranted), TMCMessageBox.MessageBoxType.YesNo, "");
                messageBox.setCancelable(false);
                messageBox.setOnSelectionMadeListener(new TMCMessageBox.OnSelectionMadeListener() {
                    @Override
                    public void Confirm() {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);

                        startActivity(intent);
                    }

                    @Override
                    public void No() {
                    }
                });

                messageBox.show(getSupportFragmentManager(), "");
            }

            mCameraPermissionDenied = false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The request codes come from integer resources and must match the codes passed to
        // PermissionHandler.checkForPermission.
        int gpsPermissionCode = getResources().getInteger(R.integer.request_permission_gps);
        int cameraPermissionRequestCode = getResources().getInteger(R.integer.request_permission_camera);

        if (requestCode == gpsPermissionCode) {
            // An empty result array, as on an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdatesAndCheckForCarLocation();
            } else {
                mGPSPermissionDenied = true;
            }
        } else if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The capture goes ahead at once after the camera permission is granted.
                takePicture();
            } else {
                mCameraPermissionDenied = true;
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With the permission already granted the location flow starts now; if not, a grant
        // reported to onRequestPermissionsResult starts it later.
        if (PermissionHandler.checkForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.GPSPermissionRationale), getResources().getInteger(R.integer.request_permission_gps), true)) {
            startLocationUpdatesAndCheckForCarLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are ignored while the GPS provider is off, and the screen is put back into the
        // Off state instead.
        if (!isGPSEnabled()) {
            handleGPSStopped();
        } else {
            // The first update after GPS is enabled ends the Searching state and zooms to the
            // user.
            if (!mFirstGPSFixedHandled) {
                handleGPSFirstFix();
            }

            mCurrentLocation = location;

            // With no saved car, the first fix centres the camera on the user once, keeping the
            // current zoom. With a car saved, checkForExistingCarLocation has already centred on
            // the car and this step is skipped.
            if (!mSetAtStartUp) {
                if (!UserPreferences.carLocationExists(this)) {
                    mMap.moveCamera(newLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
                    mSetAtStartUp = true;
                }
            }

            // updateDistance reads mCurrentLocation, so it must run after the field is assigned
            // above.
            updateDistance();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading is used only when it is not unreliable, a location is known, the event comes
        // from the orientation sensor and a fix has been handled, because the bearing needs the
        // user's position.
        if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
            if (mCurrentLocation != null) {
                if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    if (mIsGPSFixed) {
                        //GPS is fixed, update the compass
                        float[] orientations = event.values.clone();
                        // For the orientation sensor, values[0] is the azimuth: the device's
                        // heading in degrees from magnetic north.
                        double heading = orientations[0];

                        // A field model at the current position and time supplies the declination
                        // used below.
                        GeomagneticField field = new GeomagneticField(
                                (float) mCurrentLocation.getLatitude(),
                                (float) mCurrentLocation.getLongitude(),
                                (float) mCurrentLocation.getAltitude(),
                                System.currentTimeMillis());

                        double carLatitude = UserPreferences.getCarLocationLatitude(this);
                        double carLongitude = UserPreferences.getCarLocationLongitude(this);

                        // Example: the user faces east (heading 90) and the car lies due north
                        // (bearing 0). getDegrees returns 0 - 90 = -90, and with a declination of
                        // 0 the arrow turns 90 degrees anticlockwise, which points it north on
                        // screen.
                        double currentDegrees = getDegrees(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), carLatitude, carLongitude, heading);
                        currentDegrees -= field.getDeclination(); // converts magnetic north into true north

                        // The angle is the car's direction clockwise from where the device points,
                        // and RotateAnimation turns clockwise for positive angles.
                        float newDegrees = (float) currentDegrees;

                        RotateAnimation ra = new RotateAnimation(
                                mCurrentDegree,
                                newDegrees,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        // A 10 ms animation with fill-after makes each reading snap the arrow to
                        // its new angle and hold it after the animation ends.
                        ra.setDuration(10);
                        ra.setFillAfter(true);

                        mNavigationArrow.startAnimation(ra);

                        // The next animation starts from this angle.
                        mCurrentDegree = newDegrees;
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs the map-dependent start-up once a map exists: it sets up the map, starts location
     * updates, refreshes the GPS indicator and restores the saved car. If the client is not
     * connected it reconnects instead, and onConnected comes back here.
     */
    private void startLocationUpdatesAndCheckForCarLocation() {
        if (mGoogleApiClient.isConnected()) {
            setUpMapIfNeeded(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setUpMap();

                    startLocationUpdates();
                    handleGPS();

                    checkForExistingCarLocation();
                }
            });
        } else {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Picks the indicator state from whether the GPS provider is enabled at this moment.
     */
    private void handleGPS() {
        if (isGPSEnabled()) {
            handleGPSStarted();
        } else {
            handleGPSStopped();
        }
    }

    /**
     * Searching stays on screen until onLocationChanged handles the first fix.
     */
    private void handleGPSStarted() {
        updateGPSSignal(GPS_Statuses.Searching);

        if (UserPreferences.carLocationExists(this)) {
            mTxtDistance.setText(getString(R.string.RetrievingInfo));
        }
    }

    /**
     * Resets everything tied to a live fix: the indicator goes Off, the not-set message replaces
     * the distance, accuracy is hidden, the arrow turns back to 0 and both fix flags are cleared,
     * so the next update counts as a first fix.
     */
    private void handleGPSStopped() {
        updateGPSSignal(GPS_Statuses.Off);
        mTxtDistance.setText(getString(R.string.CarLocationNotSet));
        mTxtAccuracy.setVisibility(View.INVISIBLE);

        RotateAnimation rotateAnimation = new RotateAnimation(
                mCurrentDegree,
                0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(10);
        rotateAnimation.setFillAfter(true);

        mNavigationArrow.startAnimation(rotateAnimation);

        mCurrentDegree = 0f;
        mIsGPSFixed = false;
        mFirstGPSFixedHandled = false;
    }

    /**
     * Marks the fix, zooms to the fused provider's last known position if there is one, then shows
     * Receiving. A SecurityException from getLastLocation is only printed, and the camera then
     * stays put.
     */
    private void handleGPSFirstFix() {
        mFirstGPSFixedHandled = true;
        mIsGPSFixed = true;

        if (mGoogleApiClient.isConnected()) {
            Location location = null;

            try {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException se) {
                se.printStackTrace();
            }

            if (location != null) {
                mMap.animateCamera(newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), ZOOM_LEVEL));
            }
        }

        updateGPSSignal(GPS_Statuses.Receiving);
    }

    /**
     * Only the GPS provider is checked, so a network-only location setting counts as off.
     */
    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void setUpViews() {
        mNavigationArrow = (com.melnykov.fab.FloatingActionButton) findViewById(R.id.fabNavigationArrow);
        mFABFindCar = (com.melnykov.fab.FloatingActionButton) findViewById(R.id.fabFindCar);
        mFABFindMe = (com.melnykov.fab.FloatingActionButton) findViewById(R.id.fabFindMe);
        mFABMenu = (FloatingActionsMenu) findViewById(R.id.fabMenu);

        mFABSetLocation = (FloatingActionButton) findViewById(R.id.fabSetLocation);
        mFABClearLocation = (FloatingActionButton) findViewById(R.id.fabClearLocation);
        mFABAttachNote = (FloatingActionButton) findViewById(R.id.fabAttachNote);
        mFABAttachImage = (FloatingActionButton) findViewById(R.id.fabAttachImage);
        mFABMoreOptions = (FloatingActionButton) findViewById(R.id.fabMoreOptions);
        mFABTimeElapsed = (FloatingActionButton) findViewById(R.id.fabTimeElapsed);
        mFABNearby = (FloatingActionButton) findViewById(R.id.fabNearby);

        mBannerAd = (AdView) findViewById(R.id.bannerAd);

        mImgGPSStatus = (ImageView) findViewById(R.id.imgGPSStatus);
        mTxtGPSStatus = (TextView) findViewById(R.id.txtGPSStatus);
        mTxtDistance = (TextView) findViewById(R.id.txtDistance);
        mTxtAccuracy = (TextView) findViewById(R.id.txtAccuracy);

        // Both buttons start hidden; updateClearLocationButtonVisibility shows them once a car
        // location is saved.
        mFABFindCar.setVisibility(View.GONE);
        mFABClearLocation.setVisibility(View.GONE);

        mFABFindCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are read at tap time, so the camera always flies to the latest
                // saved spot.
                double latitude = UserPreferences.getCarLocationLatitude(getApplicationContext());
                double longitude = UserPreferences.getCarLocationLongitude(getApplicationContext());

                mMap.animateCamera(newLatLngZoom(new LatLng(latitude, longitude), ZOOM_LEVEL));
            }
        });

        mFABFindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres on the fused provider's last known position; if there is none, or the
                // call throws, the tap does nothing.
                Location location = null;

                try {
                    location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                } catch (SecurityException se) {
                    se.printStackTrace();
                }

                if (location != null) {
                    CameraUpdate cameraUpdate = newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), ZOOM_LEVEL);

                    mMap.animateCamera(cameraUpdate);
                }
            }
        });

        mFABSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();
                // addCarLocation opens the SetGPS dialog only while the client is connected, so a
                // tap before connecting does nothing.
                addCarLocation();
            }
        });

        mFABClearLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();

                // Clearing asks for confirmation first. Confirm removes the saved location and
                // image, hides the buttons, stops the compass and resets the distance text and the
                // arrow.
                final TMCMessageBox messageBox = TMCMessageBox.CreateInstance(getString(R.string.ClearCarLocation), getString(R.string.ClearCarLocationPrompt), TMCMessageBox.MessageBoxType.YesNo, "");

                messageBox.setOnSelectionMadeListener(new TMCMessageBox.OnSelectionMadeListener() {
                    @Override
                    public void Confirm() {
                        messageBox.dismiss();
                        UserPreferences.clearCarLocation(getApplicationContext());
                        ImageProcessing.deleteExternalStoragePrivateFile(getApplicationContext());
                        mCarMarker.remove();
                        updateClearLocationButtonVisibility();
                        mSensorManager.unregisterListener(Home.this);
                        checkForExistingNote();
                        ImageProcessing.deleteExternalStoragePrivateFile(getApplicationContext());
                        checkForExistingImage();
                        mTxtDistance.setText(getString(R.string.CarLocationNotSet));
                        mTxtAccuracy.setVisibility(View.INVISIBLE);
                        // Nulling the location makes onSensorChanged skip readings until the next
                        // update sets it again; updateDistance then shows the not-set message,
                        // because no car is saved.
                        mCurrentLocation = null;

                        RotateAnimation rotateAnimation = new RotateAnimation(
                                mCurrentDegree,
                                0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        rotateAnimation.setDuration(10);
                        rotateAnimation.setFillAfter(true);

                        mNavigationArrow.startAnimation(rotateAnimation);

                        mCurrentDegree = 0f;
                    }

                    @Override
                    public void No() {

                    }
                });

                messageBox.show(getSupportFragmentManager(), "ClearCarLocation");
            }
        });

        mFABAttachNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();
                // A new note dialog is made on every tap, and the field keeps the latest one.
                mNoteContainer = new NoteContainer();
                mNoteContainer.show(getSupportFragmentManager(), "NoteContainer");
            }
        });

        mFABAttachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();
                // With a stored picture the button opens it; otherwise it starts a capture and
                // asks for the camera permission first. If the permission is still missing,
                // takePicture runs later from onRequestPermissionsResult.
                if (ImageProcessing.hasExternalStoragePrivateFile(getApplicationContext())) {
                    //A recently taken picture is stored, view it
                    ViewImage viewImage = new ViewImage();
                    viewImage.show(getSupportFragmentManager(), "ViewImage");
                } else {
                    // No earlier picture exists on this path, so a capture that does not finish
                    // restores nothing.
                    mHadOriginalPicture = false;
                    if (PermissionHandler.checkForPermission(Home.this, Manifest.permission.CAMERA, getString(R.string.CameraPermissionRationale), getResources().getInteger(R.integer.request_permission_camera), false)) {
                        takePicture();
                    }
                }
            }
        });

        mFABMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();

                mMoreOptionsManager = new MoreOptionsManager();
                mMoreOptionsManager.show(getSupportFragmentManager(), "MoreOptionsManager");
            }
        });

        mFABTimeElapsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFABMenu.collapse();
                TimeElapsed timeElapsed = new TimeElapsed();
                timeElapsed.show(getSupportFragmentManager(), "TimeElapsed");
            }
        });

        mFABNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, YelpBusinesses.class);
                startActivity(intent);
            }
        });

        // Tapping the GPS icon opens the system location settings; the state is checked again on
        // resume.
        mImgGPSStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsIntent);
            }
        });

        mTxtDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageUnits manageUnits = new ManageUnits();
                manageUnits.show(getSupportFragmentManager(), "ManageUnits");
            }
        });

        // The note button title reflects any saved note from the start, while the image title
        // waits until setUpMap runs.
        checkForExistingNote();
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app writes the full-size photo straight to the file from
        // ImageProcessing.getFile, shared through a FileProvider whose authority is the package
        // name followed by .provider.
        Uri photoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", ImageProcessing.getFile(this));

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // The result arrives in onActivityResult under REQUEST_TAKE_PHOTO, which opens the image
        // viewer on success.
        startActivityForResult(takePictureIntent, ImageProcessing.REQUEST_TAKE_PHOTO);

        Answers.getInstance()
                .logCustom(new CustomEvent(getString(R.string.PictureEvent))
                        .putCustomAttribute("Action", "Take"));
    }

    private void setUpAdMob() {
        // The banner loads once, and both ad requests mark the device id from resources as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.AdDeviceID)).build();
        mBannerAd.loadAd(adRequest);

        //Set up interstitial ad
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The interstitial is requested right away and again after each close, so a loaded one can
        // be ready for the next return from Street View.
        requestNewInterstitial();

        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }

    /**
     * With a saved car it draws the marker, shows the find and clear buttons, starts the compass
     * and jumps to the car at ZOOM_LEVEL. Without one it animates to the last saved position, or
     * to a zoomed-out view centred at (0, -80) when none is stored.
     */
    private void checkForExistingCarLocation() {
        if (UserPreferences.carLocationExists(this)) {
            mTxtDistance.setText(getString(R.string.RetrievingInfo));

            double latitude = UserPreferences.getCarLocationLatitude(this);
            double longitude = UserPreferences.getCarLocationLongitude(this);

            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(latitude, longitude));

            // Each reconnect runs this again, so the marker already on the map is removed first.
            // This keeps a single car marker.
            if (mCarMarker != null) {
                mCarMarker.remove();
            }
            mCarMarker = mMap.addMarker(options);
            mCarMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_action_car_red));

            // Distance updates resume with the next location update.
            mShouldUpdateUser = true;
            updateClearLocationButtonVisibility();
            mSensorManager.registerListener(this, mOrientationSensor, SENSOR_DELAY_FASTEST);

            mMap.moveCamera(newLatLngZoom(new LatLng(latitude, longitude), ZOOM_LEVEL));
        } else {
            //Attempt to focus on last spot person was at
            try {
                if (mMap != null) {
                    LatLng latLng = UserPreferences.getLastLatLng(this);

                    // A stored latitude or longitude of exactly 0 is treated as no saved position.
                    if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                        mMap.animateCamera(newLatLngZoom(latLng, ZOOM_LEVEL));
                    } else {
                        mMap.animateCamera(newLatLngZoom(new LatLng(0, -80), 0f));
                    }
                }
            } catch (SecurityException se) {
                // Only the SecurityException is logged; the camera then stays where it was.
                Crashlytics.logException(se);
            }
        }
    }

    public void checkForExistingNote() {
        // The note button title follows whether a note is saved.
        if (UserPreferences.attachedNoteExists(this)) {
            mFABAttachNote.setTitle("View Note");
        } else {
            mFABAttachNote.setTitle("Attach Note");
        }
    }

    private void checkForExistingUnit() {
        // A saved unit is passed to Globals.mUnit through setValue, and updateDistance reads that
        // value; with nothing saved, the current value stays.
        if (UserPreferences.unitExists(this)) {
            Globals.mUnit.setValue(UserPreferences.getUnit(this));
        }
    }

    public void checkForExistingMapMode() {
        // Applies a saved map mode to the map type; any mode other than RoadMap, Hybrid or
        // Satellite gives terrain. It needs mMap, so it runs from setUpMap.
        if (UserPreferences.mapModeExists(this)) {
            Globals.mMapMode.setValue(UserPreferences.getMapMode(this));

            if (Globals.mMapMode == Globals.MapModes.RoadMap) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (Globals.mMapMode == Globals.MapModes.Hybrid) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (Globals.mMapMode == Globals.MapModes.Satellite) {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
    }

    public void checkForExistingImage() {
        // The image button title follows whether a picture file is stored.
        if (ImageProcessing.hasExternalStoragePrivateFile(this)) {
            mFABAttachImage.setTitle("View Image");
        } else {
            mFABAttachImage.setTitle("Attach Image");
        }
    }

    private void updateGPSSignal(GPS_Statuses status) {
        // Any status other than Off or Searching shows Receiving.
        if (status == GPS_Statuses.Off) {
            mImgGPSStatus.setImageResource(R.mipmap.ic_action_gps_disconnected);
            mTxtGPSStatus.setText(getString(R.string.Off));
        } else if (status == GPS_Statuses.Searching) {
            mImgGPSStatus.setImageResource(R.mipmap.ic_action_gps_searching);
            mTxtGPSStatus.setText(getString(R.string.Searching));
        } else {
            mImgGPSStatus.setImageResource(R.mipmap.ic_action_gps_receiving);
            mTxtGPSStatus.setText(getString(R.string.Receiving));
        }
    }

    private void updateClearLocationButtonVisibility() {
        // The find and clear buttons share one visibility, driven by whether a car location is
        // saved.
        if (UserPreferences.carLocationExists(this)) {
            mFABClearLocation.setVisibility(View.VISIBLE);
            mFABFindCar.setVisibility(View.VISIBLE);
        } else {
            mFABClearLocation.setVisibility(View.GONE);
            mFABFindCar.setVisibility(View.GONE);
        }
    }

    // Bearing from the first point to the second, relative to the given heading
    public double getDegrees(double lat1, double long1, double lat2, double long2, double heading) {
        // Initial great-circle bearing: atan2 of y = sin(dLon)·cos(lat2) and x =
        // cos(lat1)·sin(lat2) − sin(lat1)·cos(lat2)·cos(dLon), in degrees from -180 to 180.
        double dLon = Math.toRadians(long2 - long1);
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);

        double y = Math.sin(dLon) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad)
                * Math.cos(lat2Rad) * Math.cos(dLon);

        double brng = Math.toDegrees(Math.atan2(y, x));
        //Move negative bearings into the 0-360 range
        if (brng < 0) {
            // Example: a bearing of -30 becomes 330.
            brng = 360 - Math.abs(brng);
        }

        // The result is not wrapped, so it lies between -360 and 360. For example, bearing 10 with
        // heading 350 gives -340, which on screen is the same as 20 degrees clockwise.
        return brng - heading;
    }

    private void updateDistance() {
        // With no car saved, the not-set message replaces any distance.
        if (UserPreferences.carLocationExists(this)) {
            // Set when a car location is loaded, confirmed, or the activity resumes with one set.
            if (mShouldUpdateUser) {
                double carLatitude = UserPreferences.getCarLocationLatitude(this);
                double carLongitude = UserPreferences.getCarLocationLongitude(this);

                float[] results = new float[3];
                // distanceBetween puts the distance in meters in results[0]; the other two slots
                // receive bearings, which are not used here.
                Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), carLatitude, carLongitude, results);

                double roundedNumber;
                int numberOfDecimalPlaces;
                String unit;
                int newAccuracy;

                float accuracy = mCurrentLocation.getAccuracy();
                // 3.28084 is the number of feet in a meter.
                float accuracyInFeet = 3.28084f * accuracy;

                // Accuracy is a radius in meters and sets the colour: 21 m or more is red, 11 m up
                // to 21 m is yellow and under 11 m is green. For example, 15 m is yellow and shows
                // as 49ft.
                if (accuracy >= 21) {
                    newAccuracy = R.color.ErrorRed;
                } else if (accuracy < 21 && accuracy >= 11) {
                    newAccuracy = R.color.Yellow;
                } else {
                    newAccuracy = R.color.DarkerGreen;
                }

                float distanceInMeters = results[0];

                // Automatic chooses the unit by distance: miles from 800 m up, meters above 100 m
                // and below 800 m, and feet for 100 m or less. For example, 1500 m gives 0.93
                // Mile, 250 m gives 250.0 Meters and 50 m gives 164.0 Feet.
                if (Globals.mUnit == Globals.Unit.Automatic) {
                    if (distanceInMeters >= 800) {
                        //Use miles for units
                        roundedNumber = 0.000621371f * distanceInMeters;
                        numberOfDecimalPlaces = 2;

                        // The singular is used up to and including 1, so exactly 1.0 shows as
                        // Mile.
                        if (roundedNumber > 1) {
                            unit = "Miles";
                        } else {
                            unit = "Mile";
                        }
                    } else if (distanceInMeters > 100 && distanceInMeters < 800) {
                        //Use meters for units
                        roundedNumber = distanceInMeters;
                        numberOfDecimalPlaces = 1;

                        if (roundedNumber > 1) {
                            unit = "Meters";
                        } else {
                            unit = "Meter";
                        }
                    } else {
                        //Use feet
                        roundedNumber = 3.28084f * distanceInMeters;
                        numberOfDecimalPlaces = 1;
                        unit = "Feet";
                    }
                } else if (Globals.mUnit == Globals.Unit.Feet) {
                    roundedNumber = 3.28084f * distanceInMeters;
                    numberOfDecimalPlaces = 1;
                    unit = "Feet";
                } else if (Globals.mUnit == Globals.Unit.Kilometers) {
                    roundedNumber = 0.001f * distanceInMeters;
                    numberOfDecimalPlaces = 2;

                    if (roundedNumber > 1) {
                        unit = "Kilometers";
                    } else {
                        unit = "Kilometer";
                    }
                } else if (Globals.mUnit == Globals.Unit.Miles) {
                    roundedNumber = 0.000621371f * distanceInMeters;
                    numberOfDecimalPlaces = 2;

                    if (roundedNumber > 1) {
                        unit = "Miles";
                    } else {
                        unit = "Mile";
                    }
                } else if (Globals.mUnit == Globals.Unit.Meters) {
                    roundedNumber = distanceInMeters;
                    numberOfDecimalPlaces = 1;

                    if (roundedNumber > 1) {
                        unit = "Meters";
                    } else {
                        unit = "Meter";
                    }
                } else {
                    // Any other unit value is shown in meters.
                    roundedNumber = distanceInMeters;
                    numberOfDecimalPlaces = 1;

                    if (roundedNumber > 1) {
                        unit = "Meters";
                    } else {
                        unit = "Meter";
                    }
                }

                String accuracyText = "Accuracy: " + String.valueOf(Math.round(accuracyInFeet)) + "ft";
                mTxtAccuracy.setText(accuracyText);
                int color = ContextCompat.getColor(this, newAccuracy);
                // Rebuilding the colour from its RGB parts forces full opacity.
                mTxtAccuracy.setTextColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));

                // BigDecimal built from the decimal string rounds half up to the chosen number of
                // places, for example 0.93206 to 0.93. Converting back to double drops trailing
                // zeros, so 1.50 prints as 1.5 and a whole value as 250.0.
                BigDecimal bd_distance = new BigDecimal(Double.toString(roundedNumber));
                bd_distance = bd_distance.setScale(numberOfDecimalPlaces, BigDecimal.ROUND_HALF_UP);
                mTxtDistance.setText(String.valueOf(bd_distance.doubleValue()) + " " + unit);
                mTxtAccuracy.setVisibility(View.VISIBLE);
            }
        } else {
            mTxtDistance.setText(getString(R.string.CarLocationNotSet));
            mTxtAccuracy.setVisibility(View.INVISIBLE);
        }
    }

    private void setUpMapIfNeeded(final OnMapReadyCallback onMapReadyCallback) {
        // The first call fetches the map asynchronously from the fragment with id map; later calls
        // run the callback at once with the stored map, so start-up works the same after a
        // reconnect.
        if (mMap == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(onMapReadyCallback);
        } else {
            onMapReadyCallback.onMapReady(mMap);
        }
    }

    private void setUpMap() {
        // Saved unit, map mode and image state are loaded before the map is used, because the
        // distance text and the map type depend on them.
        checkForExistingUnit();
        checkForExistingMapMode();
        checkForExistingImage();

        try {
            // Turns on the my-location layer without its own button, since the find-me button does
            // that job; the SecurityException thrown without permission is logged.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Hides the map toolbar
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // Info windows are built by getInfoWindow below, and tapping one opens Street View.
            mMap.setInfoWindowAdapter(this);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Intent streetViewIntent = new Intent(getApplicationContext(), StreetView.class);
                    // Request code 5 is the code matched in onActivityResult for the ad check.
                    startActivityForResult(streetViewIntent, 5);

                    Answers.getInstance()
                            .logCustom(new CustomEvent(getString(R.string.ScreenView))
                                    .putCustomAttribute("Screen Name", "Street View"));
                }
            });
        } catch (SecurityException se) {
            Crashlytics.logException(se);
        }
    }

    public Location getCurrentLocation() {
        Location location = null;

        // Returns the fused last location only while connected and after a fix; at any other time,
        // or if the call throws, callers get null.
        if (mGoogleApiClient.isConnected() && mIsGPSFixed) {
            try {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException se) {
                Crashlytics.logException(se);
            }
        }

        return location;
    }

    private void startLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            try {
                // Updates reach onLocationChanged at the intervals set in mLocationRequest.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException se) {
                Crashlytics.logException(se);
            }

            mIsRequestingLocationUpdates = true;
        }
    }

    /**
     * The screen is also reset through handleGPSStopped, even when the client was already
     * disconnected.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

            mIsRequestingLocationUpdates = false;
        }

        handleGPSStopped();
    }

    private void addCarLocation() {
        if (mGoogleApiClient.isConnected()) {
            // SetGPS is told whether a location already exists, and its Confirm callback hands
            // back the position to save.
            boolean doesLocationExist = UserPreferences.carLocationExists(this);
            final SetGPS setGPS = SetGPS.CreateInstance(doesLocationExist);

            setGPS.setGPSListener(new SetGPS.OnSetGPSListener() {
                @Override
                public void Confirm(Location currentLocation) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    // clear() removes every marker and shape from the map before the new car
                    // marker is added.
                    mMap.clear();
                    mCarMarker = mMap.addMarker(options);
                    mCarMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_action_car_red));

                    // The start time is saved alongside the coordinates.
                    UserPreferences.saveCarLocation(getApplicationContext(), currentLocation.getLatitude(), currentLocation.getLongitude());

                    Calendar calendar = Calendar.getInstance();
                    UserPreferences.saveTimeStart(getApplicationContext(), calendar);

                    updateClearLocationButtonVisibility();
                    // This message stays until the next location update replaces it with the
                    // distance.
                    mTxtDistance.setText(getString(R.string.CarLocationSaved));
                    mShouldUpdateUser = true;
                    // Starting the compass here means the arrow turns as soon as the car is set,
                    // without waiting for a resume.
                    mSensorManager.registerListener(Home.this, mOrientationSensor, SENSOR_DELAY_FASTEST);

                    // A Nearby dialog opens for the new coordinates, with an empty first argument.
                    Nearby nearby = Nearby.createInstance("", currentLocation.getLatitude(), currentLocation.getLongitude());
                    nearby.show(getSupportFragmentManager(), "");

                    Answers.getInstance()
                            .logCustom(new CustomEvent(getString(R.string.CarLocationSet)));
                }

                @Override
                public void Cancel() {

                }
            });

            setGPS.show(getSupportFragmentManager(), "SetGPS");
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map uses the view from getInfoWindow for the whole window and consults this method
        // only when that returns null; null here leaves the default window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view;

        // A fresh view is built each time the window opens, and the layout with an image row is
        // chosen only when a picture is stored. Both layouts show the car description, or a
        // default, and hide the note line when no note exists.
        if (ImageProcessing.hasExternalStoragePrivateFile(this)) {
            view = getLayoutInflater().inflate(R.layout.google_map_info_window_with_image, null, false);

            ImageView attachedImage = (ImageView) view.findViewById(R.id.imgInfoWindow);
            TextView txtCarDescription = (TextView) view.findViewById(R.id.txtCarDescriptionInfoWindow);
            TextView txtAttachedNote = (TextView) view.findViewById(R.id.txtAttachedNoteInfoWindow);

            if (UserPreferences.carDescriptionExists(this)) {
                txtCarDescription.setText(UserPreferences.getCarDescription(this));
            } else {
                txtCarDescription.setText(getString(R.string.MyAwesomeCar));
            }

            if (UserPreferences.attachedNoteExists(this)) {
                txtAttachedNote.setText(UserPreferences.getAttachedNote(this));
            } else {
                txtAttachedNote.setVisibility(View.GONE);
            }

            if (ImageProcessing.hasExternalStoragePrivateFile(this)) {

                String imagePath = ImageProcessing.getFilePath(this);
                Bitmap image = BitmapFactory.decodeFile(imagePath);

                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    // Only ORIENTATION_ROTATE_90 is rotated; any other EXIF value, including a
                    // missing tag, leaves the image as decoded.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotation = 0;

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        //portrait
                        rotation = 90;
                    }

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // The matrix produces a rotated copy with filtering; with a rotation of 0 the
                    // copy has the same pixels as the decoded image.
                    Bitmap finalImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    attachedImage.setImageBitmap(finalImage);
                } catch (IOException ioe) {
                    //Orientation could not be read, show the image unrotated
                    attachedImage.setImageBitmap(image);
                }
            } else {
                attachedImage.setVisibility(View.GONE);
            }
        } else {
            view = getLayoutInflater().inflate(R.layout.google_maps_info_window_without_image, null, false);
            TextView txtCarDescription = (TextView) view.findViewById(R.id.txtCarDescriptionInfoWindow);
            TextView txtAttachedNote = (TextView) view.findViewById(R.id.txtAttachedNoteInfoWindow);

            if (UserPreferences.carDescriptionExists(this)) {
                txtCarDescription.setText(UserPreferences.getCarDescription(this));
            } else {
                txtCarDescription.setText(getString(R.string.MyAwesomeCar));
            }

            if (UserPreferences.attachedNoteExists(this)) {
                txtAttachedNote.setText(UserPreferences.getAttachedNote(this));
            } else {
                txtAttachedNote.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void setTempPic(Bitmap tempPic) {
        // Holds the picture that onActivityResult writes back when a capture does not finish and
        // mHadOriginalPicture is true.
        mTempPic = tempPic;
    }

    public void setHadOriginalPicture(boolean hadOriginalPicture) {
        // When false, onActivityResult writes nothing back after a capture that did not finish.
        mHadOriginalPicture = hadOriginalPicture;
    }

    private void requestNewInterstitial() {
        // Each call starts a new load, so a closed interstitial is replaced before it can be shown
        // again.
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().addTestDevice(getString(R.string.AdDeviceID)).build();
        mPublisherInterstitialAd.loadAd(publisherAdRequest);
    }
}
