/*
 * Gson reads the list from a "Data" key or, in Yelp search replies, "businesses".
 */
package evnora.trackmycar.networking.results;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;

public class BaseResult<T extends RealmModel>
{
    @SerializedName(value = "Data", alternate = "businesses")
    public RealmList<T> Data;
}
