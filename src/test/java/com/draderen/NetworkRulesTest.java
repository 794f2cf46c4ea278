/*
 * Runs the network layer against a local HTTPS server that takes its key store from the
 * draderen.server.keystore property and its port from draderen.host. The server tells the A and B
 * host names apart by the Host header. It is started once and kept in a static field, while setUp
 * re-inits the controller, clears USE_B_HOST and empties the three recordings before each test.
 * The connect helpers run a client synchronously and return its result code, whereas
 * DraderenRequest runs in the background and is polled by send.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.controller.Constants;
import com.draderen.engine.controller.DraderenController;
import com.draderen.network.DraderenRequest;
import com.draderen.network.FastLoginRequest;
import com.draderen.network.GuestLoginRequest;
import com.draderen.network.NetworkClient;
import com.draderen.network.NetworkClientFactory;
import com.draderen.network.NetworkCode;
import com.draderen.network.NetworkUtil;
import com.draderen.network.Request;
import com.draderen.network.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** NetworkUtil's texts and envelope, NetworkClientOkHttp's retries, DraderenRequest's retry, against a throw-away local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    /** "METHOD host path" of each request, each body and each query ("" if none); /bad answers 200 with no JSON,
     *  guest_login a success that lacks all but user_id, anything else 500. */
    private static final List<String> hits = new CopyOnWriteArrayList<String>();
    /**
     * One entry per request, in the same order as hits; the request body as UTF-8 text.
     */
    private static final List<String> bodies = new CopyOnWriteArrayList<String>();
    /**
     * The raw query of each request, or an empty string when it has none.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<String>();
    /**
     * Static, so it outlives the per-test instances and is built only once.
     */
    private static HttpsServer server;

    @Before
    public void setUp() throws Exception {
        DraderenController.init(DraderenRunConfig.initFromXML(Robolectric.setupActivity(Activity.class)), null);
        // An earlier test may have switched to the B host; starting from false keeps the expected
        // hit lists predictable.
        Constants.USE_B_HOST = false;
        hits.clear();
        bodies.clear();
        queries.clear();
        // Only the first test builds the server; later tests reuse it.
        if (server == null) {
            String host = System.getProperty("draderen.host");
            // The same password opens the key store and its key.
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("draderen.server.keystore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Binds loopback on the port after the colon in draderen.host, so host:8443 gives
            // 8443; a backlog of 0 takes the system default.
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                    Integer.parseInt(host.substring(host.indexOf(':') + 1))), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange e) throws java.io.IOException {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads the whole request body before answering, so that it can be recorded.
                    for (int n; (n = e.getRequestBody().read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                    String path = e.getRequestURI().getPath();
                    // The Host header keeps the name the client asked for, with the port cut off,
                    // so A and B host requests can be told apart although both reach this server.
                    hits.add(e.getRequestMethod() + " " + e.getRequestHeaders().getFirst("Host").split(":")[0] + " " + path);
                    bodies.add(body.toString("UTF-8"));
                    queries.add(e.getRequestURI().getRawQuery() == null ? "" : e.getRequestURI().getRawQuery());
                    boolean guest = path.equals("/api/usercenter/guest_login");
                    // guest_login gets a success whose data holds only user_id; every other path
                    // gets a body that is not JSON.
                    byte[] answer = (guest ? "{\"ret\":0,\"data\":{\"user_id\":\"7\"}}" : "not json").getBytes("UTF-8");
                    // Status 200 for /bad and guest_login and 500 for anything else, which is what
                    // drives the retries under test.
                    e.sendResponseHeaders(path.equals("/bad") || guest ? 200 : 500, answer.length);
                    OutputStream out = e.getResponseBody();
                    out.write(answer);
                    out.close();
                }
            });
            server.start();
        }
    }

    private static int connect(Request request) {
        // Uses a new OkHttp client for each call.
        return connect(request, NetworkClientFactory.newOkHttp());
    }

    private static int connect(Request request, NetworkClient client) {
        // An array cell, so the anonymous Response can store the code; -1 is left if no response
        // arrived.
        final int[] code = {-1};
        request.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                code[0] = result.getCode();
            }
        });
        // Synchronous, so the callback has run before connect returns and code[0] can be read at
        // once.
        client.setAsync(false);
        client.connect(request);
        return code[0];
    }

    private static List<String> times(int n, String hit) {
        return Collections.nCopies(n, hit);
    }

    @Test
    public void errorTextsCarryTheCodeExceptAlreadyBound() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // -104 maps to its own text followed by the code in brackets.
        assertEquals(c.getString(R.string.draderen_network_login_password_incorrect) + " (-104)",
                NetworkUtil.getCommonErrorMessage(-104));
        // -28003 is the one text shown without the code.
        assertEquals(c.getString(R.string.draderen_tp_number_already_bind), NetworkUtil.getCommonErrorMessage(-28003));
        // An unknown code falls back to the generic text and still gets the code.
        assertEquals(c.getString(R.string.draderen_network_unknown_error) + " (-777)", NetworkUtil.getCommonErrorMessage(-777));
    }

    @Test
    public void envelopeDecryptsAsTheServerDoesAndIsSignedWithTheAppKey() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // A space, a slash and an ampersand must survive the URL encoding inside the envelope.
        params.put("username", "a b/c&d");
        String a = NetworkUtil.makeDataString("https://api.draderen.com/x", params);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DraderenNetKey16".getBytes("US-ASCII"), "AES"),
                new IvParameterSpec("DraderenNetIv016".getBytes("US-ASCII")));
        // Decrypts with AES-CBC and the key and IV the server uses; the MIME decoder also accepts
        // line breaks in the Base64.
        JSONObject envelope = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(a)), "UTF-8"));
        String data = envelope.getString("data");
        // The data field is URL-encoded JSON, and decoding it gives back the original username.
        assertEquals("a b/c&d", new JSONObject(URLDecoder.decode(data, "UTF-8")).getString("username"));
        // the shipped appKey, decrypted by EncryptConfig (null before the IV was mended)
        assertEquals("draderen-demo-appkey", DraderenController.getInstance().getAppKey());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((data + "draderen-demo-appkey").getBytes("UTF-8"));
        // sign is the MD5 of data with the app key appended, written as 32 lowercase hex digits;
        // %032x keeps the leading zeros that BigInteger's own text would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), envelope.getString("sign"));
    }

    @Test
    public void failingPostRetriesThreeTimesThenThreeTimesOnTheBHost() {
        // The server answers /fail with 500.
        Request request = new Request().setRequestAddress(NetworkUtil.getHostAddress("") + "/fail").addParam("a", "1");
        assertEquals(NetworkCode.UNKNOWN_SERVER_ERROR, connect(request));
        // Four POSTs on the A host, the first try and three retries, then three on the B host:
        // seven hits in all.
        List<String> expected = new ArrayList<String>(times(4, "POST api.draderen.com /fail"));
        expected.addAll(times(3, "POST apib.draderen.com /fail"));
        assertEquals(expected, hits);
        // The failure sets the shared USE_B_HOST flag, which is why setUp and the next test clear
        // it.
        assertTrue(Constants.USE_B_HOST);
    }

    @Test
    public void openPingbackAndOrderUpdateFallBackToGet() {
        for (String path : new String[]{"/api/pingback/open", "/api/pay/update_order"}) {
            // Reset on each pass, since the first path's failure switches to the B host.
            Constants.USE_B_HOST = false;
            hits.clear();
            connect(new Request().setRequestAddress(NetworkUtil.getHostAddress("") + path).addParam("a", "1"));
            // One POST, then the fallback to GET with four tries on the A host and three on the B
            // host: eight hits for each path.
            List<String> expected = new ArrayList<String>(times(1, "POST api.draderen.com " + path));
            expected.addAll(times(4, "GET api.draderen.com " + path));
            expected.addAll(times(3, "GET apib.draderen.com " + path));
            assertEquals(expected, hits);
        }
    }

    @Test
    public void urlConnectionClientFallsBackToGetWithTheParametersInTheQuery() {
        Request request = new Request().setRequestAddress(NetworkUtil.getHostAddress("") + "/api/pingback/open").addParam("a", "1 2");
        // This client reports NETWORK_TIMED_OUT after one POST and one GET, with no retries and no
        // B host.
        assertEquals(NetworkCode.NETWORK_TIMED_OUT, connect(request, NetworkClientFactory.newUrlConnectionClient()));
        assertEquals(Arrays.asList("POST api.draderen.com /api/pingback/open", "GET api.draderen.com /api/pingback/open"), hits);
        // The POST carries a=1+2 in its body and the GET carries it in the query, with the space
        // form-encoded as +.
        assertEquals(Arrays.asList("a=1+2", ""), bodies);
        assertEquals(Arrays.asList("", "a=1+2"), queries);
    }

    @Test
    public void guestLoginSuccessLackingAFieldReportsAFailure() throws Exception {
        final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        DraderenRequest fast = new FastLoginRequest() {
            @Override
            protected void onFastLoginSuccess(String username, String password, String userId, String displayname,
                                              String logintoken, String userType, String extraData) {
                codes.add(0);
            }

            @Override
            protected void onFastLoginFailed(int errorCode, String errorMsg) {
                codes.add(errorCode);
            }
        };
        DraderenRequest guest = new GuestLoginRequest() {
            @Override
            protected void onLoginSuccess(String username, String password, String userId, String displayname,
                                          String logintoken, String userType) {
                codes.add(0);
            }

            @Override
            protected void onLoginFailed(int errorCode, String errorMsg) {
                codes.add(errorCode);
            }
        };
        // Both requests run in the background with no progress dialog; their failure callbacks add
        // the error code and their success callbacks add 0.
        for (DraderenRequest request : new DraderenRequest[]{fast, guest}) {
            request.enableProgressDialog(false);
            request.connect();
        }
        // Polls up to 100 times at 50 ms, about five seconds, until both callbacks have reported.
        for (int i = 0; i < 100 && codes.size() < 2; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
        }
        // Both report PARSE_JSON_ERROR, and neither reports success.
        assertEquals(Arrays.asList(NetworkCode.PARSE_JSON_ERROR, NetworkCode.PARSE_JSON_ERROR), codes);
    }

    @Test
    public void draderenRequestRetriesOnceOnlyOnDraderenHosts() throws Exception {
        // /bad answers 200 with a body that is not JSON, and the caller sees a single parse error.
        assertEquals(Collections.singletonList(NetworkCode.PARSE_JSON_ERROR), send(NetworkUtil.getHostAddress("") + "/bad"));
        // On the A host the request is retried once, giving two POSTs.
        assertEquals(times(2, "POST api.draderen.com /bad"), hits);
        assertEquals("the retry sends the same encoded body", bodies.get(0), bodies.get(1));

        hits.clear();
        String port = System.getProperty("draderen.host").split(":")[1];
        // localhost reaches the same server under another name, and there the request is sent once
        // with no retry.
        assertEquals(Collections.singletonList(NetworkCode.PARSE_JSON_ERROR), send("https://localhost:" + port + "/bad"));
        assertEquals(times(1, "POST localhost /bad"), hits);
    }

    private static List<Integer> send(String address) throws InterruptedException {
        final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        DraderenRequest request = new DraderenRequest();
        request.setRequestAddress(address);
        request.enableProgressDialog(false);
        request.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                codes.add(result.getCode());
            }
        });
        request.connect();
        // Waits up to five seconds for both a code and a recorded hit.
        for (int i = 0; i < 100 && (codes.isEmpty() || hits.size() < 1); i++) {
            TimeUnit.MILLISECONDS.sleep(50);
        }
        // The extra half second lets a retry that is still running reach hits and codes before
        // they are checked.
        TimeUnit.MILLISECONDS.sleep(500);
        return codes;
    }
}
