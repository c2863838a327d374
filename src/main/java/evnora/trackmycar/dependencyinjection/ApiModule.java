package evnora.trackmycar.dependencyinjection;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import evnora.trackmycar.Utilities;
import evnora.trackmycar.networking.YelpAPIClient;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the Retrofit Yelp client. The base URL comes from the yelp.api setting, and every
 * request carries the token saved at that moment, so a token saved after a 401 is used on the
 * retry.
 */
@Module
public class ApiModule {

    private Context mContext;

    public ApiModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    YelpAPIClient provideYelpApiClient() {
        // The token is read inside the interceptor on every request, not once here, because the
        // client is kept as a singleton.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + Utilities.getYelpToken(mContext))
                        .build()))
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("yelp.api", "https://api.yelp.com/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(YelpAPIClient.class);
    }
}
