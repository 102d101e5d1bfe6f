/*
 * Exercises the client-side service layer against a throwaway local HTTP server started by peer(),
 * which records the last request body in received and answers every path with one fixed reply and
 * whatever code status holds at that moment. Tests that need no network call the string, date,
 * JSON, hashing, clustering and storage helpers directly. A test changes status between calls to
 * move the same server from success to failure. stopPeer shuts that server down after each test,
 * so each test that calls peer gets a fresh port.
 */
package com.obvetra.dataaccess;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obvetra.AppTest;
import com.obvetra.DependencyFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.common.DateUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.MapGroupingUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.dataaccess.gateway.IssueGateway;
import com.obvetra.dataaccess.gateway.UserGateway;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.soa.model.entities.IssueRating;
import com.obvetra.soa.model.entities.IssueRatingWcf;
import com.obvetra.soa.model.entities.IssueStatus;
import com.obvetra.soa.model.entities.NewsFlash;
import com.obvetra.soa.model.entities.NewsFlashWcf;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.pubsub.AuthFailedEvent;
import com.obvetra.soa.call.JsonWebService;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules every server call rests on. */
public class DataLayerTest extends AppTest {
    /**
     * Null until a test calls peer; stopPeer checks for that.
     */
    private HttpServer peer;
    /**
     * Set from the server's handler thread and read from the test thread, hence the atomic holder;
     * each request overwrites the previous body.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * Read on every request, so a change made between two calls affects only the later reply.
     */
    private final AtomicInteger status = new AtomicInteger(200);

    /**
     * Port 0 lets the system pick a free port, which is read back for the URL. The context "/"
     * matches any path, so the "/op/" suffix is only what callers append operation names to.
     */
    private String peer(String reply) throws IOException {
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the client sees a complete
            // body even for non-ASCII replies.
            exchange.sendResponseHeaders(status.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        peer.start();
        return "http://127.0.0.1:" + peer.getAddress().getPort() + "/op/";
    }

    /**
     * Runs after every test, including those that never started a server.
     */
    @After
    public void stopPeer() {
        if (peer != null) {
            peer.stop(0);
        }
    }

    @Test
    public void serviceClientPostsTheFieldsWithTheTokenAndReturnsTheReply() throws Exception {
        // The reply body must come back unchanged, since callers parse it themselves.
        String url = peer("{\"Code\":1}");
        ServiceClient client = new ServiceClient(new OkHttpClient(), application());
        // A true flag adds a ServiceToken field next to the caller's fields in the posted JSON
        // object.
        assertEquals("{\"Code\":1}", client.post(url, Collections.singletonMap("GUID", "g-1"), true));
        JSONObject sent = new JSONObject(received.get());
        assertEquals("g-1", sent.getString("GUID"));
        assertEquals("citrep-local-token", sent.getString("ServiceToken"));

        // With false the body carries only the caller's fields.
        client.post(url, Collections.singletonMap("GUID", "g-2"), false);
        assertTrue(!new JSONObject(received.get()).has("ServiceToken"));
    }

    @Test
    public void serviceClientFailuresAreExceptionsAndA401TellsTheScreens() throws Exception {
        // The body "denied" is never parsed; only the status code decides the outcome.
        String url = peer("denied");
        ServiceClient client = new ServiceClient(new OkHttpClient(), application());
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        // Both codes must throw IOException, but only 401 may post an AuthFailedEvent, so the
        // counter ends at 1 rather than 2.
        for (int code : new int[]{500, 401}) {
            status.set(code);
            try {
                client.post(url, "{}");
                fail("HTTP " + code);
            } catch (IOException expected) {
            }
        }
        // Only the 401 was announced; the 500 failed silently on the bus.
        assertEquals(1, screen.refused);

        // With no active network the client fails with its own NoConnectionException rather than a
        // generic IO error.
        ConnectivityManager connectivity = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        try {
            client.get(url);
            fail("offline");
        } catch (NoConnectionException expected) {
        }
    }

    /** Listens as the app's screens do. */
    public static class Screen {
        /**
         * Counts AuthFailedEvent deliveries; the assertion expects exactly one.
         */
        int refused;

        /**
         * greenrobot EventBus finds subscriber methods named onEvent and dispatches to them by
         * parameter type.
         */
        public void onEvent(AuthFailedEvent event) {
            refused++;
        }
    }

    @Test
    public void legacyCallsAnswerWithTheFailureStrings() throws Exception {
        // The older helper returns the raw body on success.
        String url = peer("[\"success\",\"g\"]");
        assertEquals("[\"success\",\"g\"]", JsonWebService.get(application(), url));
        status.set(404);
        // An HTTP failure yields an empty string rather than an exception.
        assertEquals("", JsonWebService.get(application(), url));
        // The .invalid top-level domain never resolves, so this covers a lookup failure, which
        // gives a different string from the HTTP failure above.
        assertEquals("-11", JsonWebService.get(application(), "http://no-such-host.invalid/User.svc/user/"));
    }

    @Test
    public void passwordsGoOutAsTheMd5OfTheirUtf16LeBytesInUpperCaseHex() throws Exception {
        // The expected value is built independently: MD5 over UTF-16LE bytes, then %032X, which
        // pads leading zeros to 32 uppercase hex digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest("pa55word".getBytes(StandardCharsets.UTF_16LE));
        assertEquals(String.format("%032X", new BigInteger(1, digest)), StringUtil.getMd5HashUNICODE("pa55word"));
    }

    @Test
    public void gatewaysSendTheCustomFieldsAndRefuseEveryFailureCode() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Overriding the two-argument post records the JSON each gateway builds and answers every
        // call with Code 0 and a Description.
        ServiceClient refusing = new ServiceClient(new OkHttpClient(), application()) {
            @Override
            public String post(String url, String json) {
                sent.set(json);
                return "{\"Code\":0,\"Description\":\"The link has expired\"}";
            }
        };
        UserGateway users = new UserGateway(refusing, application());
        // Both gateway calls must turn Code 0 into a GatewayException whose message is the
        // server's Description.
        for (Callable<?> call : new Callable<?>[]{() -> users.newpassword("g-1", "0000"), () -> users.getUser("g-1")}) {
            try {
                call.call();
                fail("accepted");
            } catch (GatewayException e) {
                assertEquals("The link has expired", e.getMessage());
            }
        }
        List<CustomFieldData> fields = Collections.singletonList(new CustomFieldData(7, "Blue", "User"));
        // The refusal is expected and ignored here; only the request body recorded in sent
        // matters.
        try {
            users.registeruser("Thandi", "Mokoena", "t@example.org", "0000", fields);
        } catch (GatewayException refused) {
        }
        // Users send custom fields under CustomFields with a FieldId.
        assertEquals(7, new JSONObject(sent.get()).getJSONArray("CustomFields").getJSONObject(0).getInt("FieldId"));
        try {
            new IssueGateway(refusing, application()).updateIssue(1, "g-1", "Pothole", -26.2, 28.0, "", 11, 0, 0, fields);
        } catch (GatewayException refused) {
        }
        // Issues send the same fields under a different key, CustomFieldData, with the value under
        // Value.
        assertEquals("Blue", new JSONObject(sent.get()).getJSONArray("CustomFieldData").getJSONObject(0).getString("Value"));
    }

    @Test
    public void aUserStoredOnTheDeviceSignsInWithTheirPasswordHash() {
        tblAppUser user = new tblAppUser();
        user.setEmail("stored@example.org");
        user.setPasswordHashCurrent(StringUtil.getMd5HashUNICODE("secret"));
        user.setOAuthType(EnumTypes.OAuthType.Jra);
        AppUserDataSource users = new AppUserDataSource(application());
        users.insertAppUser(user);
        // Login matches on e-mail plus the stored hash, so the caller hashes the plain password
        // first, just as it was hashed on insert.
        assertEquals("stored@example.org", users.Login("stored@example.org", StringUtil.getMd5HashUNICODE("secret")).getEmail());
    }

    @Test
    public void datesToAndFromTheServiceKeepTheirMonthAndOffset() {
        Calendar march = Calendar.getInstance();
        // Calendar months are zero-based, so this checks that the formatter writes MARCH as 03 and
        // not 02.
        march.set(2026, Calendar.MARCH, 5, 9, 30, 0);
        assertEquals("2026-03-05T09:30:00Z", DateUtil.getShortDotNetDate(march.getTime()));
        // The milliseconds before the +0200 offset are taken as the instant as is; the offset does
        // not shift the result.
        assertEquals(1415526657000L, DateUtil.JsonDateStringToDate("/Date(1415526657000+0200)/").getTime());

        IssueStatus earlier = new IssueStatus(), later = new IssueStatus();
        earlier.setCreated(new Date(1000));
        later.setCreated(new Date(2000));
        List<IssueStatus> statuses = new ArrayList<>(Arrays.asList(later, earlier));
        // A bare IssueStatus acts as the comparator and orders by creation time ascending, so
        // later, earlier becomes earlier, later.
        Collections.sort(statuses, new IssueStatus());
        assertEquals(Arrays.asList(earlier, later), statuses);
    }

    @Test
    public void repliesAndAddressesAreReadWhateverTheyCarry() {
        // A parameter without "=" such as flag is skipped without breaking the pairs after it.
        assertEquals("1", StringUtil.splitQueryString("http://localhost/?flag&code=1").get("code"));
        // A URL with no query gives an empty map, not null.
        assertTrue(StringUtil.splitQueryString("http://localhost/").isEmpty());
        // Leading spaces are trimmed and runs of spaces collapse to one before each word is
        // capitalised.
        assertEquals("Hello World", StringUtil.ToTitleCase(" hello   world"));
        JsonUtil json = new JsonUtil();
        // Only access_token is asserted; the other token fields must parse without error.
        assertEquals("ya29", json.StringToGoogleToken("{\"access_token\":\"ya29\",\"token_type\":\"Bearer\","
                + "\"expires_in\":3599,\"id_token\":\"eyJhbGciOi.e30.c2ln\",\"refresh_token\":\"1//0g\"}").getAccessToken());
        IssueRatingWcf rating = json.StringToIssueRatingWcf("{\"Rating\":4,\"Created\":\"/Date(1415526657000+0200)/\"}");
        // The rating's .NET-style Created string becomes the same millisecond instant as the
        // DateUtil case above.
        assertEquals(1415526657000L, new IssueRating().Convert(rating).getCreated().getTime());
        NewsFlashWcf flash = new Gson().fromJson("{\"id\":2,\"Priority\":2}", NewsFlashWcf.class);
        // An integer Priority in the JSON is read back as the double 2.0.
        assertEquals(2.0, new NewsFlash().Convert(flash).getPriority(), 0);
    }

    @Test
    public void pointsCloseTogetherOnTheMapBecomeOne() {
        // The first two points differ by 0.0001 degrees in each axis, while the third is about
        // half a degree away.
        List<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(-26.2041, 28.0473), new LatLng(-26.2042, 28.0474), new LatLng(-25.7, 28.2)));
        // With argument 11 the two near points merge and the distant one stays alone, giving 2
        // groups from 3 points.
        assertEquals(2, MapGroupingUtil.clusterLatLng(points, 11).size());
    }

    @Test
    public void anIssueQueuedOnTheDeviceKeepsTheTimeItWasLogged() throws Exception {
        IssueStorage storage = new IssueStorage(application());
        // The creation time is passed as a "yyyy-MM-dd HH:mm" string and must come back as that
        // Date when read.
        storage.insertIssue(1, "g-1", "Pothole", -26.2, 28.0, "2026-03-05 09:30", 11, 112, 0, "");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 09:30"), storage.getIssues().get(0).getCreatedDate());
    }

    @Test
    public void aGatewayTurnsARefusalIntoItsDescription() throws Exception {
        try {
            // Goes through the app's real dependency graph and server, so the refusal text comes
            // from the server's Description.
            DependencyFactory.getInstance(application()).getUserRepository().loginUser("nobody@example.org", "0000");
            fail("signed in");
        } catch (GatewayException e) {
            assertEquals("Incorrect e-mail address or password", e.getMessage());
        }
    }
}
