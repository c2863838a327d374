package evnora.trackmycar.fragments.dialogfragments;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evnora.trackmycar.R;
import evnora.trackmycar.activities.Home;

import java.math.BigDecimal;

/**
 * The SetGPS DialogFragment displays information relevant to the current accuracy of the
 * device's GPS location. The confirmed GPS location is reported back through the
 * OnSetGPSListener for further processing and setting.
 */
public class SetGPS extends DialogFragment {
    private Button mBtnConfirmGPS, mBtnCancel;
    private TextView mTxtAccuracy, mTxtSetGPSMessage;
    private Location mCurrentLocation;

    private Handler mHandler;
    /**
     * Delay in milliseconds between accuracy refreshes, so the readout updates four times a
     * second.
     */
    private int mInterval = 250; //Update Interval p/250ms

    private boolean mDoesLocationExist;

    private OnSetGPSListener mListener;

    /**
     * The location flag goes in the arguments, so a fragment recreated by the system after a
     * configuration change still has it. The listener cannot go there and is not kept.
     */
    public static SetGPS CreateInstance(boolean doesLocationExist){
        SetGPS instance = new SetGPS();
        Bundle arguments = new Bundle();
        arguments.putBoolean("DoesLocationExist", doesLocationExist);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDoesLocationExist = getArguments().getBoolean("DoesLocationExist");
        // Created here so the updater can post to the main thread's looper before any view exists.
        mHandler = new Handler();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_set_gps, container, false);

        mBtnConfirmGPS = (Button)view.findViewById(R.id.btnConfirmGPS);
        mBtnCancel = (Button)view.findViewById(R.id.btnCancelGPS);
        mTxtAccuracy = (TextView)view.findViewById(R.id.txtAccuracy);
        mTxtSetGPSMessage = (TextView)view.findViewById(R.id.txtSetGPSMessage);

        if(mDoesLocationExist){
            mTxtSetGPSMessage.setText(getString(R.string.ExistingCarLocation));
        } else {
            mTxtSetGPSMessage.setText(getString(R.string.SetCarLocationHere));
        }

        mBtnConfirmGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until the updater has read a location at least once and a
                // listener is attached, so the dialog stays open.
                if((mListener != null) && (mCurrentLocation != null)){
                    mListener.Confirm(mCurrentLocation);
                    dismiss();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.Cancel();
                }
                // Cancel always dismisses, even with no listener attached.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once at once and then reschedules itself every interval until onStop removes the
        // pending callback.
        mAccuracyUpdater.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mAccuracyUpdater);
    }

    /***
     * Sets up proper styling once DialogFragment has been created.
     * @param savedInstanceState Instance of Bundle; contains Data from the last state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onActivityCreated sets the dialog's
        // content view, or the window throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        //For Animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }

    /***
     * An instance of Runnable implementing a handler utilized for periodic checks of user's
     * location accuracy.
     */
    private Runnable mAccuracyUpdater = new Runnable() {
        @Override
        public void run() {
            updateAccuracy();
            // Each run posts the next one, so removing the callback in onStop ends the loop.
            mHandler.postDelayed(mAccuracyUpdater, mInterval);
        }
    };

    /***
     * Reports the current location accuracy out to the views for user. Depending on the value as
     * determined by the performed work on the value given, will change color to reflect a better
     * or worse zone of accuracy. The accuracy will be reported in feet.
     */
    private void updateAccuracy(){
        // Assumes the hosting activity is Home; any other host fails this cast.
        mCurrentLocation = ((Home) getActivity()).getCurrentLocation();
        String accuracyText;
        float currentAccuracy;
        int accuracyColor;
        if(mCurrentLocation != null) {
            currentAccuracy = mCurrentLocation.getAccuracy();
            // Accuracy is in meters here: 21 or more is bad, 11 up to 21 is okay, below 11 is
            // good. The bands are chosen before converting to feet.
            if (currentAccuracy >= 21) {
                accuracyText = "Bad Accuracy";
                accuracyColor = R.color.ErrorRed;
            } else if (currentAccuracy < 21 && currentAccuracy >= 11) {
                accuracyText = "Okay Accuracy";
                accuracyColor = R.color.Yellow;
            } else {
                accuracyText = "Good Accuracy";
                accuracyColor = R.color.DarkerGreen;
            }

            currentAccuracy = currentAccuracy * 3.28084f; //Convert accuracy from meters to feet.
            // Going through the decimal string of the float avoids the binary rounding error that
            // new BigDecimal(float) would carry.
            String accuracyInFeetText = Double.toString(currentAccuracy);
            BigDecimal bd = new BigDecimal(accuracyInFeetText);

            //Work for formatting purposes to round output accuracy of 25.25252525
            //into 25
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            // floatValue keeps a trailing ".0", so 8.5 m becomes 27.887 ft and shows as "27.0
            // Feet".
            accuracyText = accuracyText + " : " + String.valueOf(bd.floatValue()) + " Feet";

            mTxtAccuracy.setText(accuracyText);
            int color = getResources().getColor(accuracyColor);
            // Copying only red, green and blue forces the alpha to fully opaque whatever the color
            // resource holds.
            mTxtAccuracy.setTextColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        }  else {
            mTxtAccuracy.setText(getString(R.string.GPSLocationNotSet));
        }
    }

    /***
     * Interface utilized by the parent class to listen for specific updates on user-driven actions
     * taken against the DialogFragment Set of Actions available.
     */
    public interface OnSetGPSListener{
        void Confirm(Location currentLocation);
        void Cancel();
    }

    /***
     * Sets the OnSetGPSListener reference with the passed reference.
     * @param listener Instance of OnSetGPSLister; contains actionable events from the DialogFragment
     *                 as set by the interface.
     */
    public void setGPSListener(OnSetGPSListener listener){
        mListener = listener;
    }
}
