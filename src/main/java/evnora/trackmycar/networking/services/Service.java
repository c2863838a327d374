package evnora.trackmycar.networking.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;

import evnora.trackmycar.Utilities;
import evnora.trackmycar.dependencyinjection.ApiComponent;
import evnora.trackmycar.dependencyinjection.ApiModule;
import evnora.trackmycar.dependencyinjection.DaggerApiComponent;
import evnora.trackmycar.entities.YelpToken;
import evnora.trackmycar.networking.YelpAPIClient;
import evnora.trackmycar.networking.exceptions.NotConnectedException;
import evnora.trackmycar.networking.exceptions.URLNotFoundException;
import evnora.trackmycar.networking.exceptions.UnauthorizedException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import javax.inject.Inject;

import retrofit2.HttpException;
import retrofit2.Response;

public class Service
{
    private static final String CredentialsKey = "Credentials";
    private static final String PasswordKey = "Password";
    private static final String UserNameKey = "UserName";

    @Inject YelpAPIClient mYelpApiClient;

    private Context mContext;
    /**
     * Set once and never reset, so a Service instance refreshes its token on 401 at most once.
     */
    private boolean mHasRetriedLogin;

    public Service(Context context)
    {
        mContext = context;

        // Builds the graph per instance and injects mYelpApiClient; getApiClient returns null
        // before this runs.
        ApiComponent apiComponent = DaggerApiComponent.builder()
                .apiModule(new ApiModule(getContext()))
                .build();

        apiComponent.inject(this);
    }

    protected YelpAPIClient getApiClient() { return mYelpApiClient; }
    Context getContext() { return mContext; }

    /**
    * Translates an exception into a cleaner message describing the issue to the
    * user.
    *
    * @param throwable Source exception
    * @return Clean message describing the exception
    */
    String handleError(Throwable throwable)
    {
        // Every failure is reported, including expected ones like timeouts and no connection.
        Crashlytics.logException(throwable);

        // Only NotConnectedException keeps its own message; other types besides timeouts get the
        // generic text.
        return (throwable instanceof SocketTimeoutException) ?
                "The server cannot be reached at the moment, please try again at a later time." :
                (throwable instanceof NotConnectedException ? throwable.getMessage() :
                        "An unknown error occurred, please try again at a later time.");
    }


    /**
    * Throws a NotConnectedException if there is no connection to the internet.
    *
    * @throws NotConnectedException Thrown if there is no connection to the internet.
    */
    void throwOnNoConnection() throws NotConnectedException
    {
        if(!isConnectedToNetwork())
            throw new NotConnectedException("No connection to the internet when one was required. Please connect the device and try again.");
    }

    /**
    * Checks if there is an active internet connection.
    *
    * @return true if there is an active internet connection.
    */
    boolean isConnectedToNetwork()
    {
        ConnectivityManager manager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Counts a connecting network as connected, so a request may still time out.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
    * Throws an exception for unauthorized and not found response codes.
    * @param response response to inspect for errors
    * @throws HttpException if a Http error occurs
    */
    void handleResponse(Response response) throws HttpException
    {
        // Turning these codes into exceptions sends them to retryWhen and then to the error path.
        if(response.code() == 401)
            throw new UnauthorizedException(response);
        if(response.code() == 404)
            throw new URLNotFoundException(response);
    }


    public Single<Response<YelpToken>> getYelpToken()
    {
        // An OAuth2 client-credentials request: grant_type=client_credentials with the client's id
        // and secret.
        return getApiClient().getYelpToken(
                "client_credentials",
                Utilities.getYelpClientID(getContext()),
                Utilities.getYelpClientSecret(getContext()))
            .doOnSuccess(tokenResponse -> saveToken(tokenResponse));
    }

    final void saveToken(Response<YelpToken> tokenResponse)
    {
        // Throws if the token reply has no body; runs before the success is passed on, so the
        // retried call carries the new token.
        Utilities.saveYelpToken(getContext(), tokenResponse.body().getAccessToken());
    }

    /**
     * Emitting from the returned Observable resubscribes upstream; an error ends the retries.
     */
    Observable<?> unauthorizedLoginRetry(Observable<? extends Throwable> attempts)
    {
        return attempts
                .flatMap(new Function<Throwable, ObservableSource<?>>()
                {
                    @Override
                    public Observable<?> apply(Throwable throwable)
                    {
                        if(throwable instanceof HttpException)
                        {
                            HttpException httpException = (HttpException) throwable;
                            // One token refresh per instance; later 401s, and any non-HTTP error,
                            // pass through as errors.
                            if(httpException.code() == 401 && !mHasRetriedLogin)
                            {
                                mHasRetriedLogin = true;
                                // The new token's emission triggers one resubscribe to the
                                // original network call.
                                return getYelpToken().toObservable()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io());
                            }
                        }
                        return Observable.error(throwable);
                    }
                });
    }
}
