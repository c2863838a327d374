/*
 * Get and set contract for stored latitude and longitude, both as doubles.
 */
package io.realm;

public interface YelpCoordinatesRealmProxyInterface {
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
}
