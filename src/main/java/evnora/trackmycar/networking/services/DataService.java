package evnora.trackmycar.networking.services;

import android.content.Context;

import evnora.trackmycar.networking.exceptions.NotConnectedException;
import evnora.trackmycar.networking.results.BaseResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.net.SocketTimeoutException;

import retrofit2.Response;

public abstract class DataService <T extends RealmObject> extends Service
{
    DataService(Context context)
    {
        super(context);
    }

    /**
     * Each subclass gets its own key from its simple class name, so keys differ per service type.
     */
    String getLastSyncKey()
    {
        return this.getClass().getSimpleName();
    }

    /**
     * Gets a list of data items from the network. Emits an error built from a
     * NotConnectedException if no connection to the network exists.
     *
     * @return Observable containing list of network data items.
     */
    public Observable<RealmList<T>> getNetworkData(int offset)
    {
        try
        {
            // Checked before building the chain, so an offline call never reaches getAllNetwork.
            throwOnNoConnection();
        }
        catch(NotConnectedException e)
        {
            // Offline is a NotConnectedException, not a timeout, so this always ends in an error
            // Observable.
            return onDataRetrieveError(e);
        }

        // Aggressively chain onto the network call to ensure that
        // any errors pass through properly.
        return getAllNetwork(offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(response -> handleResponse(response))
                .retryWhen(this::unauthorizedLoginRetry)
                .map(this::handleDataResponse)
                // Each page is kept in the store by its primary key, for getAllLocal offline and
                // after a timeout.
                .doOnNext(data -> Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(data)))
                .onErrorResumeNext((Throwable throwable) -> onDataRetrieveError(throwable));
    }

    /**
     * Gets a list of items from a response
     * @param result response to extract items from
     * @return list of items
     */
    final RealmList<T> handleDataResponse(Response<BaseResult<T>> result)
    {
        // Throws if the body is null; any error here ends in onDataRetrieveError.
        return result.body().Data;
    }

    /**
     * Gets a list of data items from the network if connected, otherwise from local storage.
     *
     * @return Observable containing list of all data items. Switches over to the main
     *         thread so that RealmList's can be queried directly.
     */
    public Observable<RealmList<T>> getAll(int offset)
    {
        // Offline callers get cached rows, not a NotConnectedException error.
        return isConnectedToNetwork() ? getNetworkData(offset)
                .observeOn(AndroidSchedulers.mainThread()): Observable.just(getAllLocal())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected abstract RealmList<T> getAllLocal();
    protected abstract Observable<Response<BaseResult<T>>> getAllNetwork(int offset);

    /**
     * Observer bubbles data items from onNext if an exception occurs while
     * querying the data provider.
     *
     * @param throwable Throwable passed into this step in the Retrofit call chain.
     * @return Different object depending on success or failure, which can perform an
     *          operation or pass the onus off to the caller to handle the error.
     */
    final Observable<RealmList<T>> onDataRetrieveError(Throwable throwable)
    {
        // Logs and builds the message even when falling back to local data below.
        String errorMessage = handleError(throwable);

        // A timeout falls back to cached entries; all other failures surface as an error holding
        // only the readable message.
        if (throwable instanceof SocketTimeoutException)
            return Observable.just(getAllLocal());
        else
            return Observable.error(new Exception(errorMessage));
    }

    /**
     * Observer bubbles data items from onError if an exception occurs while
     * querying the data provider.
     *
     * @param throwable Throwable passed into this step in the Retrofit call chain.
     * @return Different object depending on success or failure, which can perform an
     *          operation or pass the onus off to the caller to handle the error.
     */
    private Observable<T> onDataUpdateError(Throwable throwable)
    {
        // Wraps the readable message so callers never see the raw exception type.
        String errorMessage = handleError(throwable);
        return Observable.error(new Exception(errorMessage));
    }
}
