/*
 * Declares the two Retrofit calls made to Yelp: a form-encoded OAuth2 token request that completes
 * once, and a paged business search. Both wrap their body in a Response, so HTTP error codes
 * arrive as values for Service to inspect rather than as errors.
 */
package evnora.trackmycar.networking;

import evnora.trackmycar.entities.YelpEntry;
import evnora.trackmycar.entities.YelpToken;
import evnora.trackmycar.networking.results.BaseResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface YelpAPIClient
{
    /**
     * The three fields go in a form-encoded body; Service sends grant_type as client_credentials
     * with the stored client id and secret.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    Single<Response<YelpToken>> getYelpToken(@Field("grant_type") String grantType,
                                @Field("client_id") String clientID,
                                @Field("client_secret") String clientSecret);

    /**
     * Coordinates are sent as strings. YelpService always passes a radius of 5000 and a limit of
     * 50, so offset walks the pages.
     */
    @GET("v3/businesses/search")
    Observable<Response<BaseResult<YelpEntry>>> getYelpLocations(
                      @Query("term") String term,
                      @Query("latitude") String latitude,
                      @Query("longitude") String longitude,
                      @Query("radius") int radius,
                      @Query("limit") int limit,
                      @Query("offset") int offset);
}
