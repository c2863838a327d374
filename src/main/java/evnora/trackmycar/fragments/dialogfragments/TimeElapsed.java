package evnora.trackmycar.fragments.dialogfragments;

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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import evnora.trackmycar.R;
import evnora.trackmycar.tools.UserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/***
 * The TimeElapsed DialogFragment shows the time difference between the saved start time and
 * the device's current time. The Time Elapsed field shares days, hours, minutes, and seconds
 * elapsed.
 *
 * The Time is formatted via a private method and is set to the relevant text used by the view.
 */
public class TimeElapsed extends DialogFragment {
    private Button mBtnOkay; //Responsible for dismissing the dialogfragment.

    private TextView mTxtTimeElapsed, mTxtTimeElapsedInfo;

    private int mInterval = 1000;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_time_elapsed, container, false);

        mBtnOkay = (Button)view.findViewById(R.id.btnOkTimeElapsed);
        mTxtTimeElapsed = (TextView)view.findViewById(R.id.txtMessageTimeElapsed);
        mTxtTimeElapsedInfo = (TextView)view.findViewById(R.id.txtTimeElapsedInfo);

        // This replaces the handler made in onCreate, so removeCallbacks has to use this same
        // instance to cancel pending runs.
        mHandler = new Handler();

        mBtnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the one-second refresh before dismissing so no update lands on a dismissed
                // dialog.
                mHandler.removeCallbacks(mStatusChecker);
                dismiss();
            }
        });
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Time Elapsed"));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes once at once and then every mInterval milliseconds until onStop.
        mStatusChecker.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mStatusChecker);
    }

    /***
     * Set window features for transitions and styling.
     * @param savedInstanceState State from previous saved values to reload.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // When there is no window, super.onActivityCreated is skipped as well.
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);

            super.onActivityCreated(savedInstanceState);

            //For Animations
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
    }
    /***
     * Returned time is given via this Runnable, by running and calling updateStatus.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    /***
     * Updates the view with appropriate Time Elapsed value utilizing formatTime to explicating the
     * Time into the readable representation out to the user through the views.
     *
     * In the case where no start time has been saved, the dialogfragment will display a message
     * to the user instead.
     */
    private void updateStatus(){
        Calendar calendar;
        SimpleDateFormat simpleDateFormat;

        if(UserPreferences.saveTimeStartExists(getActivity())) {
            String dateStart, dateNow;
            dateStart = UserPreferences.getTimeStart(getActivity());
            calendar = Calendar.getInstance();
            // The current time is formatted and parsed again with the same pattern, so both times
            // have the same precision as the saved value.
            simpleDateFormat = new SimpleDateFormat(getString(R.string.DateFormat));
            dateNow = simpleDateFormat.format(calendar.getTime());

            try {
                Date date1 = simpleDateFormat.parse(dateStart);
                Date date2 = simpleDateFormat.parse(dateNow);

                //Milliseconds
                long difference = date2.getTime() - date1.getTime();

                // Breaks the difference into its parts, e.g. 90061000 ms gives 1 day, 1 hour, 1
                // minute, 1 second.
                long seconds = difference / 1000 % 60;
                long minutes = difference / 60000 % 60;
                long hours = difference / 3600000 % 24;
                long days = difference / 86400000;

                mTxtTimeElapsedInfo.setText(getString(R.string.CarHasBeenParkedFor));
                mTxtTimeElapsed.setText(formatTime(days, hours, minutes, seconds));
            } catch (ParseException e){
                //Do Nothing.
            }
        } else { //If there is no Time Start set.
            mTxtTimeElapsedInfo.setText("");
            mTxtTimeElapsed.setText(getString(R.string.TimeElapsedNoCar));
        }
    }

    /***
     * Formats the days, hours, minutes, and seconds elapsed since the saved start time.
     *
     * @param inputDays Parameter encapsulating how many days are attributed to the set passed value.
     * @param inputHours Parameter encapsulating how many hours are attributed to the input passed.
     * @param inputMinutes Parameter encapsulating how many minutes are attributed to the inputted
     *                     sum.
     * @param inputSeconds Parameter encapsulating how many seconds are attributed to the inputted
     *                     sum.
     * @return Returns formatted string consisting of the date-time difference expressed explicitly
     * to the views.
     */
    private String formatTime(long inputDays, long inputHours, long inputMinutes,
                              long inputSeconds) {
        String strMinutesText, strHoursText, strSecondsText, strDays,
                strDaysText;
        String returnedString = "";

        // Zero parts are left out; "and" goes before the last part printed.
        strDaysText = String.valueOf(inputDays);
        strHoursText = String.valueOf(inputHours);
        strMinutesText = String.valueOf(inputMinutes);
        strSecondsText = String.valueOf(inputSeconds);

        if (inputDays >= 1) {
            if (inputDays == 1) {
                strDays = "Day";
            } else{
                strDays = "Days";
            }
            returnedString = returnedString + (strDaysText + " " + strDays + " ");

            // inputDays is at least 1 here, so this check never returns.
            if((inputHours == 0) && (inputDays == 0) && (inputSeconds == 0)){
                return returnedString;
            }
        }

        if (inputHours >= 1) {
            String strHours; //Has to be defined here for proper Pluralization.
            if (inputHours == 1) {
                strHours = "Hour";
            } else {
                strHours = "Hours";
            }

            // Ends on hours only when days were printed and minutes and seconds are zero, e.g. "2
            // Days and 3 Hours ".
            if((inputMinutes == 0) && (inputSeconds == 0) && (inputDays != 0)){
                returnedString = returnedString + "and " + strHoursText + " " + strHours + " ";
                return returnedString;
            } else {
                returnedString = returnedString + strHoursText + " " + strHours + " ";
            }
        }

        if (inputMinutes >= 1) {
            String strMinutes;
            if (inputMinutes == 1) {
                strMinutes = "Minute";
            } else {
                strMinutes = "Minutes";
            }
            //Minutes end the text when there are no seconds and hours were printed.
            if((inputSeconds == 0) && (inputHours != 0)){
                returnedString = returnedString + "and " + strMinutesText + " " + strMinutes + " ";
                return returnedString;
            }
            returnedString = returnedString + (strMinutesText + " " + strMinutes + " ");
        }

        if (inputSeconds >= 1) {
            String strSeconds;
            if (inputSeconds == 1) {
                strSeconds = "Second";
            } else {
                strSeconds = "Seconds";
            }

            // An elapsed time of zero returns an empty string.
            if (inputDays != 0 || inputHours != 0 || inputMinutes != 0) {
                returnedString = returnedString + "and " + strSecondsText + " " + strSeconds + " ";
            } else {
                returnedString = returnedString + (strSecondsText + " " + strSeconds + " ");
            }
        }
        return returnedString;
    }
}
