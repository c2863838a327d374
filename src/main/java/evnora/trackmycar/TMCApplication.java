package evnora.trackmycar;

import android.app.Application;

import io.realm.Realm;

/**
 * Starts the local store and keeps the Yelp client id and secret, encrypted, for the token
 * request.
 */
public class TMCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Realm has to be initialised before anything opens a Realm, so this runs ahead of the
        // rest of onCreate.
        Realm.init(this);

        Utilities.saveID(this, getString(R.string.YelpClientID));
        Utilities.saveSecret(this, getString(R.string.YelpClientSecret));
    }
}
