/*
 * Get and set contract for a stored business entry: id, name, URLs, closed flag, rating, review
 * count and distance as plain values, plus a linked category list and coordinates object.
 */
package io.realm;

import evnora.trackmycar.entities.YelpCategory;
import evnora.trackmycar.entities.YelpCoordinates;

public interface YelpEntryRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$is_closed();
    public void realmSet$is_closed(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$image_url();
    public void realmSet$image_url(String value);
    /**
     * Rating and distance are doubles, so half-star ratings fit; review count is an int.
     */
    public double realmGet$rating();
    public void realmSet$rating(double value);
    public int realmGet$review_count();
    public void realmSet$review_count(int value);
    public double realmGet$distance();
    public void realmSet$distance(double value);
    public RealmList<YelpCategory> realmGet$categories();
    public void realmSet$categories(RealmList<YelpCategory> value);
    public YelpCoordinates realmGet$coordinates();
    public void realmSet$coordinates(YelpCoordinates value);
}
