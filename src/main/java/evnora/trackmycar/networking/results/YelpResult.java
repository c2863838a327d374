/*
 * Holds the businesses list of a Yelp search reply as Realm objects.
 */
package evnora.trackmycar.networking.results;

import evnora.trackmycar.entities.YelpEntry;

import io.realm.RealmList;

public class YelpResult
{
    public RealmList<YelpEntry> businesses;
}
