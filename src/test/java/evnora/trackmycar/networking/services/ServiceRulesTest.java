/*
 * Checks YelpService's error handling against an OkHttp MockWebServer, whose URL goes into the
 * yelp.api system property before the service is built. Each test queues responses in the order
 * the service should request them, then counts and inspects the recorded requests. The result
 * helper subscribes and waits until the Observable terminates, so assertions see its final value
 * or error.
 */
package evnora.trackmycar.networking.services;

import android.content.Context;
import android.net.ConnectivityManager;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.entities.YelpEntry;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.realm.RealmList;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Service's 401, 404, timeout and no-connection rules, and DataService's fallbacks to the stored entries. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest extends AppTestBase {
    /**
     * Message expected for failures the service does not classify any further.
     */
    private static final String UNKNOWN = "An unknown error occurred, please try again at a later time.";
    private MockWebServer mServer;
    private YelpService mService;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.start();
        // Set before YelpService is constructed, so its requests go to this server.
        System.setProperty("yelp.api", mServer.url("/").toString());
        mService = new YelpService(app(), "", 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private static TestObserver<RealmList<YelpEntry>> result(Observable<RealmList<YelpEntry>> data) throws InterruptedException {
        TestObserver<RealmList<YelpEntry>> observer = data.test();
        await(observer::isTerminated);
        return observer;
    }

    @Test
    public void unauthorizedGetsOneTokenWithTheStoredIdAndRetriesOnceThenGivesUp() throws Exception {
        // Queued in request order: the search gets 401, the token call succeeds, and the retried
        // search gets 401 again.
        mServer.enqueue(new MockResponse().setResponseCode(401));
        mServer.enqueue(new MockResponse().setBody("{\"access_token\":\"fresh\",\"token_type\":\"Bearer\",\"expires_in\":100}"));
        mServer.enqueue(new MockResponse().setResponseCode(401));
        result(mService.getNetworkData(0)).assertErrorMessage(UNKNOWN);
        // Exactly three requests means there is no second token fetch and no third search once the
        // retry fails.
        assertEquals(3, mServer.getRequestCount());
        // Skips the first search to reach the token request.
        mServer.takeRequest();
        RecordedRequest token = mServer.takeRequest();
        assertEquals("/oauth2/token", token.getPath());
        assertTrue(token.getBody().readUtf8().contains("client_id=" + app().getString(R.string.YelpClientID)));
        // The retried search must carry the token from the token response.
        assertEquals("Bearer fresh", mServer.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void refusedTokenRequestEndsOnTheErrorPath() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(401));
        mServer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_request\"}"));
        result(mService.getNetworkData(0)).assertErrorMessage(UNKNOWN);
        // A refused token request ends after the search and the token call, with no retry.
        assertEquals(2, mServer.getRequestCount());
    }

    @Test
    public void notFoundIsNotRetried() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(404));
        result(mService.getNetworkData(0)).assertErrorMessage(UNKNOWN);
        // A 404 gets a single request and no retry.
        assertEquals(1, mServer.getRequestCount());
    }

    @Test
    public void timeoutGivesStoredEntriesAndNoConnectionItsMessage() throws Exception {
        // A successful fetch of one entry gives the later fallback something to return.
        mServer.enqueue(new MockResponse().setBody("{\"businesses\":[{\"id\":\"a\",\"name\":\"Stored\"}],\"total\":1}"));
        result(mService.getNetworkData(0)).assertValueCount(1);
        // A timeout maps to the unreachable-server message, while onDataRetrieveError for the same
        // timeout emits the stored entry instead of failing.
        assertEquals("The server cannot be reached at the moment, please try again at a later time.",
                mService.handleError(new SocketTimeoutException()));
        result(mService.onDataRetrieveError(new SocketTimeoutException()))
                .assertValue(entries -> entries.size() == 1 && entries.get(0).getName().equals("Stored"));

        // With no active network the service fails without sending anything, so the request count
        // stays at 1.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        result(mService.getNetworkData(0)).assertErrorMessage(
                "No connection to the internet when one was required. Please connect the device and try again.");
        assertEquals(1, mServer.getRequestCount());
    }
}
