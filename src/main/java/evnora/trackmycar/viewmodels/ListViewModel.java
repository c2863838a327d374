/*
 * Passes a DataService's list loads to the UI with progress flags: getData raises loading only for
 * offset 0, getRefreshedData raises refreshing, and each lowers its flag via doFinally when the
 * stream ends, fails or is disposed.
 */
package evnora.trackmycar.viewmodels;

import evnora.trackmycar.networking.services.DataService;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.RealmList;
import io.realm.RealmObject;

public class ListViewModel <T extends RealmObject>
{
    private DataService<T> mService;
    private BehaviorSubject<Boolean> isLoadingSubject = BehaviorSubject.createDefault(false);
    /**
     * No initial value, so subscribers see nothing until the first refresh starts.
     */
    private BehaviorSubject<Boolean> isRefreshingSubject = BehaviorSubject.create();
    private BehaviorSubject<String> isSavingSubject = BehaviorSubject.createDefault("");

    public ListViewModel(DataService<T> service)
    {
        mService = service;
    }

    public Observable<RealmList<T>> getData(int offset)
    {
        // The flag is raised at call time, before any subscription; later pages leave it alone,
        // yet doFinally still emits false for them.
        if (offset == 0) { isLoadingSubject.onNext(true); }
        return mService.getAll(offset)
                .doFinally(() -> isLoadingSubject.onNext(false));

    }

    public Observable<RealmList<T>> getRefreshedData(int offset)
    {
        isRefreshingSubject.onNext(true);
        return mService.getNetworkData(offset)
                .doFinally(() -> isRefreshingSubject.onNext(false));
    }

    public Observable<Boolean> isLoadingObservable()
    {
        return isLoadingSubject.hide();
    }

    public Observable<Boolean> isRefreshingObservable() { return isRefreshingSubject.hide(); }

    public Observable<String> isSavingObservable() { return isSavingSubject.hide(); }
}
