/*
 * Realm-stored business entry with its name, review count, rating, distance, categories,
 * coordinates and links, exposed through getters only; the list fragment shows records like this
 * one.
 */
package evnora.trackmycar.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class YelpEntry extends RealmObject{
    /**
     * Realm treats id as the primary key, so objects sharing an id map to one stored row.
     */
    @PrimaryKey
    private String id;
    private String name;
    private int review_count;
    private RealmList<YelpCategory> categories;
    private double rating;
    private YelpCoordinates coordinates;
    private boolean is_closed;
    private String image_url;
    private String url;

    private double distance;

    public String getName() {
        return name;
    }

    public int getReviewCount() {
        return review_count;
    }

    public RealmList<YelpCategory> getCategories() {
        return categories;
    }

    public double getRating() {
        return rating;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Inverts the stored flag: an is_closed of false, which is also the field's default, reports
     * the entry as open.
     */
    public boolean isOpen() {
        return !is_closed;
    }

    public YelpCoordinates getCoordinates() {
        return coordinates;
    }

    public String getImageURL() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }
}
