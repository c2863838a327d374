/*
 * Realm-stored latitude and longitude pair as doubles, readable only through getters with no
 * setters.
 */
package evnora.trackmycar.entities;

import io.realm.RealmObject;

public class YelpCoordinates extends RealmObject{
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
