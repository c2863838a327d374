/*
 * Persists app state in four SharedPreferences files whose names come from string resources. Car
 * location, start time and note go in UserInfo; unit, map mode and last position go in
 * PreferencesInfo; the car description goes in CarInfo; the first-time flag goes in SystemInfo.
 * Each setter writes one or two keys and calls apply, which updates the in-memory values at once
 * and writes to disk in the background. Each Exists method reads with a sentinel default, -1 or an
 * empty string, and the matching getter returns that same sentinel when the key is absent.
 */
package evnora.trackmycar.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import evnora.trackmycar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserPreferences {

    private UserPreferences() {}

    /**
     * Narrowing to float keeps about seven significant digits, so a latitude near 47 is stored
     * only to within about two millionths of a degree.
     */
    public static void saveCarLocation(Context context, double latitude, double longitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(context.getString(R.string.Latitude), (float)latitude);
        editor.putFloat(context.getString(R.string.Longitude), (float)longitude);
        editor.apply();
    }
    /**
     * Missing keys read back as -1, so a coordinate that is stored as exactly -1.0 also counts as
     * absent.
     */
    public static boolean carLocationExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        float latitude = sharedPreferences.getFloat(context.getString(R.string.Latitude), -1);
        float longitude = sharedPreferences.getFloat(context.getString(R.string.Longitude), -1);
        return ((latitude != -1) && (longitude != -1));
    }
    /**
     * Returns null when either string is missing or empty, when either one fails to parse, or when
     * either one parses to exactly 0. For example, a stored "0.0" latitude gives null. Parsing
     * with Float.valueOf narrows the full-precision text written by setLastLonLat to float.
     */
    public static LatLng getLastLatLng(Context context) {
        LatLng latLng = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        String latitude = sharedPreferences.getString(context.getString(R.string.LastLatitude), "");
        String longitude = sharedPreferences.getString(context.getString(R.string.LastLongitude), "");
        if(!latitude.equals("") && !longitude.equals("")) {
            float lat;
            float lon;
            try {
                lat = Float.valueOf(latitude);
                lon = Float.valueOf(longitude);
                if(lat == 0 || lon == 0) {return latLng;}
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return latLng;
            }
            latLng = new LatLng(lat, lon);
        }
        return latLng;
    }
    /**
     * String.valueOf keeps full double precision, so 47.5 is stored as "47.5". These keys live in
     * PreferencesInfo as strings, apart from the float car location in UserInfo.
     */
    public static void setLastLonLat(Context context, double latitude, double longitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.LastLatitude), String.valueOf(latitude));
        editor.putString(context.getString(R.string.LastLongitude), String.valueOf(longitude));
        editor.apply();
    }
    /**
     * When no location is saved this returns -1. Otherwise it returns the stored float widened to
     * double, with the float's precision.
     */
    public static double getCarLocationLatitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(context.getString(R.string.Latitude), -1);
    }
    public static double getCarLocationLongitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(context.getString(R.string.Longitude), -1);
    }
    /**
     * clear() removes every key in the UserInfo file, so the start time and the attached note are
     * erased along with the coordinates.
     */
    public static void clearCarLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void saveUnit(Context context, int unit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(R.string.Unit), unit);
        editor.apply();
    }
    /**
     * -1 is the stored default, so unitExists and getUnit agree: getUnit returns -1 exactly when
     * unitExists is false.
     */
    public static boolean unitExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        int unit = sharedPreferences.getInt(context.getString(R.string.Unit), -1);
        return (unit != -1);
    }
    public static int getUnit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(context.getString(R.string.Unit), -1);
    }

    public static void saveMapMode(Context context, int mapMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(R.string.MapMode), mapMode);
        editor.apply();
    }
    /**
     * This uses the same -1 sentinel as unitExists; getMapMode returns -1 when this is false.
     */
    public static boolean mapModeExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        int mapMode = sharedPreferences.getInt(context.getString(R.string.MapMode), -1);
        return (mapMode != -1);
    }
    public static int getMapMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.PreferencesInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(context.getString(R.string.MapMode), -1);
    }

    /**
     * The Calendar is stored as text formatted with the DateFormat pattern resource and the
     * default locale at save time. getTimeStart returns that text as it is, without parsing it.
     */
    public static void saveTimeStart(Context context, Calendar timeStart) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                context.getString(R.string.DateFormat), Locale.getDefault());
        String strDate = simpleDateFormat.format(timeStart.getTime());
        editor.putString(context.getString(R.string.TimeStart), strDate);
        editor.apply();
    }
    public static boolean saveTimeStartExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        String timeStart = sharedPreferences.getString(context.getString(R.string.TimeStart), "");
        return !timeStart.equals("");
    }
    public static String getTimeStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.TimeStart), "");
    }

    /**
     * An empty note reads back the same as no note: attachedNoteExists returns false and
     * getAttachedNote returns an empty string.
     */
    public static void saveAttachedNote(Context context, String note) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.AttachedNote), note);
        editor.apply();
    }
    public static boolean attachedNoteExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        String note = sharedPreferences.getString(context.getString(R.string.AttachedNote), "");
        return !note.equals("");
    }
    public static String getAttachedNote(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.AttachedNote), "");
    }
    /**
     * This writes an empty string instead of removing the key, which attachedNoteExists already
     * treats as absent.
     */
    public static void clearAttachedNote(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.UserInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.AttachedNote), "");
        editor.apply();
    }

    /**
     * The CarInfo file is separate from UserInfo, so clearCarLocation leaves the description in
     * place.
     */
    public static void saveCarDescription(Context context, String carDescription) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.CarInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.CarDescription), carDescription);
        editor.apply();
    }
    public static boolean carDescriptionExists(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.CarInfo), Context.MODE_PRIVATE);
        String carDescription = sharedPreferences.getString(context.getString(R.string.CarDescription), "");
        return !carDescription.equals("");
    }
    public static String getCarDescription(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.CarInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.CarDescription), "");
    }

    public static void saveIsFirstTimeUser(Context context, boolean isFirstTimeUser) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.SystemInfo), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.IsFirstTimeUser), isFirstTimeUser);
        editor.apply();
    }
    /**
     * This defaults to true when the flag has never been saved, so only an explicit
     * saveIsFirstTimeUser(false) makes it false.
     */
    public static boolean getIsFirstTimeUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.SystemInfo), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(context.getString(R.string.IsFirstTimeUser), true);
    }
}
