/*
 * Realm-stored category with an alias and a title, readable only through its getters.
 */
package evnora.trackmycar.entities;

import io.realm.RealmObject;

public class YelpCategory  extends RealmObject{
    private String alias;
    private String title;

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }
}
