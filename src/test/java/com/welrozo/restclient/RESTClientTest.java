package com.welrozo.restclient;

import static com.welrozo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(UrcTestRunner.class)
public class RESTClientTest {
    private Application app;
    private HttpServer server;
    private String base;
    /** The last request the server received. */
    private volatile Map<String, String> last;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.serve(ex -> {
            Map<String, String> r = new HashMap<>();
            r.put("method", ex.getRequestMethod());
            r.put("path", ex.getRequestURI().getPath());
            r.put("query", ex.getRequestURI().getRawQuery());
            r.put("authorization", ex.getRequestHeaders().getFirst("Authorization"));
            r.put("content-type", ex.getRequestHeaders().getFirst("Content-Type"));
            r.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            last = r;
            if (r.get("path").equals("/bare")) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            TestSupport.reply(ex, 200, "text/plain; charset=utf-8", "done".getBytes(StandardCharsets.UTF_8));
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getCarriesParametersAsTheQueryAndPostAsAForm() throws Exception {
        RESTClient get = new RESTClient(app);
        get.addParameter("a", "1");
        assertEquals("done", get.request(base + "/items?b=x%20y"));
        assertEquals("GET", last.get("method"));
        assertEquals("a=1&b=x%20y", last.get("query"));
        assertEquals(base + "/items", get.getUrl());

        RESTClient post = new RESTClient(app);
        post.setHttpMethod(RESTClient.HTTPPOST);
        post.addParameter("name", "张 三");
        post.addParameter("n", 7);
        post.addParameter("password", "pw-1234");
        post.request(base + "/form");
        assertEquals("POST", last.get("method"));
        assertTrue(last.get("content-type").startsWith(HttpTransport.CONTENT_TYPE_URLENCODED));
        assertEquals("name=" + URLEncoder.encode("张 三", "UTF-8").replace("+", "%20") + "&n=7&password=pw-1234",
                last.get("body"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pw-1234"));
        }
    }

    @Test
    public void theReplyMediaTypeReachesTheClientAndHeadSendsNoBody() throws Exception {
        RESTClient typed = new RESTClient(app) {
            @Override
            public Object handleApplicationData(String data, String type) {
                return data + " as " + type;
            }
        };
        assertEquals("done as text/plain", typed.request(base + "/typed"));
        assertEquals(" as null", typed.request(base + "/bare"));

        typed.setHttpMethod(RESTClient.HTTPHEAD);
        assertEquals("null as text/plain", typed.request(base + "/head"));
        assertEquals("HEAD", last.get("method"));
    }

    @Test
    public void filesForceAMultipartPost() throws Exception {
        File doc = File.createTempFile("report", ".txt");
        Files.write(doc.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        RESTClient client = new RESTClient(app);
        client.addParameter("title", "two files");
        client.addFile("doc", doc);
        client.addFile("blob", new byte[] {1, 2, 3});
        client.request(base + "/upload");

        assertEquals("POST", last.get("method"));
        assertTrue(last.get("content-type").startsWith("multipart/form-data"));
        String body = last.get("body");
        assertTrue(body.contains("name=\"title\"") && body.contains("two files"));
        assertTrue(body.contains("name=\"doc\"; filename=\"" + doc.getName() + "\"\r\nContent-Type: application/octet-stream"));
        assertTrue(body.contains("file content"));
        assertTrue(body.contains("name=\"blob\"; filename=\"unkown\""));
        assertTrue(body.contains("\u0001\u0002\u0003"));
    }

    @Test
    public void theReplyDateSetsTheServerClock() throws Exception {
        long serverTime = System.currentTimeMillis() - 3600 * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try (ServerSocket raw = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try (Socket s = raw.accept()) {
                    InputStream in = s.getInputStream();
                    String head = "";
                    while (!head.endsWith("\r\n\r\n")) {
                        head += (char) in.read();
                    }
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + format.format(new Date(serverTime))
                            + "\r\nContent-Type: text/plain\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok")
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            t.start();
            RESTClient client = new RESTClient(app);
            client.request("http://127.0.0.1:" + raw.getLocalPort() + "/");
            t.join();
            assertEquals(serverTime, client.secureTimeMillis(), 3000);
        }
    }

    @Test
    public void basicAuthorizationCarriesUserAndPassword() throws Exception {
        BasicToken token = AuthToken.load(BasicToken.class, app, "basic");
        token.put("username", "alice");
        String password = "s3cret:x and a passphrase long enough to pass one line of base64";
        token.put("password", password);
        RESTClient client = new RESTClient(app);
        client.setAuthorizer(new BasicAuthorizer(token));
        client.request(base + "/private");

        String header = last.get("authorization");
        assertTrue(header.startsWith("Basic "));
        assertEquals("alice:" + password, new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8));
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** The server's side of OAuth 1.0: the signature recomputed from the request as received. */
    private void assertSignatureMatches(String url, Map<String, String> params, String signature) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("oauth_signature");
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        String baseString = last.get("method") + "&" + encode(url) + "&" + encode(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode("consumer secret") + "&" + encode("token secret")).getBytes(), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes())), signature);
    }

    private static Map<String, String> parse(String query, String separator) throws Exception {
        Map<String, String> result = new HashMap<>();
        for (String pair : query.split(separator)) {
            String[] kv = pair.split("=", 2);
            result.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
        }
        return result;
    }

    private RESTClient oauthClient(Authorizer.AuthInsertionType type) {
        OAuthToken token = AuthToken.load(OAuthToken.class, app, "oauth1");
        token.setAccessToken("the token");
        token.setAccessSecret("token secret");
        OAuthAuthorizer authorizer = new OAuthAuthorizer(token);
        authorizer.setConsumerKey("consumer");
        authorizer.setConsumerSecret("consumer secret");
        authorizer.setInsertionType(type);
        RESTClient client = new RESTClient(app);
        client.addParameter("q", "tv guide");
        client.setAuthorizer(authorizer);
        return client;
    }

    @Test
    public void oauthSignsInTheHeaderOrInTheQuery() throws Exception {
        oauthClient(Authorizer.AuthInsertionType.HEADER).request(base + "/Signed/Path?page=2");
        String header = last.get("authorization");
        assertTrue(header.startsWith("OAuth "));
        Map<String, String> oauth = parse(header.substring(6), ", ");
        assertEquals("the token", oauth.get("oauth_token"));
        assertEquals("HMAC-SHA1", oauth.get("oauth_signature_method"));
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(oauth.get("oauth_timestamp")), 60);
        Map<String, String> all = parse(last.get("query"), "&");
        assertFalse(all.containsKey("oauth_signature"));
        all.putAll(oauth);
        assertSignatureMatches(base + "/Signed/Path", all, oauth.get("oauth_signature"));

        oauthClient(Authorizer.AuthInsertionType.QUERY).request(base + "/signed");
        assertNull(last.get("authorization"));
        Map<String, String> query = parse(last.get("query"), "&");
        assertEquals("consumer", query.get("oauth_consumer_key"));
        assertSignatureMatches(base + "/signed", query, query.get("oauth_signature"));
    }

    @Test
    public void oauth2SendsItsThreeParameters() throws Exception {
        OAuthV2Token token = AuthToken.load(OAuthV2Token.class, app, "oauth2");
        token.setAccessToken("access-2");
        OAuthV2Authorizer authorizer = new OAuthV2Authorizer(token);
        authorizer.setClientId("client-9");
        RESTClient client = new RESTClient(app);
        client.setAuthorizer(authorizer);
        client.request(base + "/v2");

        assertEquals("oauth_version=2.a&oauth_consumer_key=client-9&access_token=access-2", last.get("query"));
    }

    @Test
    public void tokensPersistLoadReloadAndInvalidate() {
        OAuthToken token = AuthToken.load(OAuthToken.class, app, "kept");
        assertFalse(token.isValid());
        token.setAccessToken("abc");
        token.put("count", 3);
        token.persist();

        OAuthToken loaded = AuthToken.load(OAuthToken.class, app, "kept");
        assertEquals("abc", loaded.getAccessToken());
        assertEquals(3, loaded.get("count"));
        assertTrue(loaded.isValid());
        assertNull(AuthToken.load(OAuthToken.class, app, "other").getAccessToken());

        loaded.setAccessToken("changed");
        loaded.reload();
        assertEquals("abc", loaded.getAccessToken());
        loaded.invalidate();
        assertNull(AuthToken.load(OAuthToken.class, app, "kept").getAccessToken());
    }

    @Test
    public void oauth2TokenValidity() {
        long now = System.currentTimeMillis();
        OAuthV2Token fresh = AuthToken.load(OAuthV2Token.class, app, "v2");
        fresh.setAccessToken("a");
        assertTrue(fresh.isValid());
        fresh.setExpireDate(new Date(now + 60000));
        assertTrue(fresh.isValid());

        OAuthV2Token refreshable = AuthToken.load(OAuthV2Token.class, app, "v2");
        refreshable.setAccessToken("a");
        refreshable.setExpireDate(new Date(now - 60000));
        refreshable.setRefreshToken("r");
        refreshable.setRefreshTokenExpireDate(new Date(now + 60000));
        assertTrue(refreshable.isValid());

        refreshable.setRefreshTokenExpireDate(new Date(now - 1000));
        assertFalse(refreshable.isValid());
        refreshable.setRefreshToken(null);
        assertFalse(refreshable.isValid());
    }

    @Test
    public void asyncExecuteAnswersOnTheHandlerUntilCancelled() throws Exception {
        AsyncRESTClient client = new AsyncRESTClient(app, new Handler(Looper.getMainLooper()));
        List<Object> answers = new ArrayList<>();
        AsyncRESTClient.OnResponseListener onResponse = r -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            answers.add(r);
        };
        AsyncRESTClient.OnErrorListener onError = e -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            answers.add(e.getErrorCode());
        };
        client.asyncExecute(() -> "result", onResponse, onError);
        waitFor(() -> answers.size() == 1);
        client.asyncExecute(() -> {
            throw new RESTException(RESTException.ERRCODE_HTTP);
        }, onResponse, onError);
        waitFor(() -> answers.size() == 2);
        assertEquals("result", answers.get(0));
        assertEquals(RESTException.ERRCODE_HTTP, answers.get(1));

        AtomicInteger ran = new AtomicInteger();
        client.cancel();
        client.asyncExecute(() -> ran.incrementAndGet(), onResponse, onError);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2, answers.size());
        assertEquals(0, ran.get());
    }

    @Test
    public void restCacheStoresLoadsAndInvalidates() throws Exception {
        RESTCache cache = new RESTCache(app);
        assertFalse(cache.exits("k"));
        assertNull(cache.load("k"));
        cache.store("k", new byte[] {4, 5, 6});
        assertTrue(cache.exits("k"));
        assertArrayEquals(new byte[] {4, 5, 6}, cache.load("k"));
        cache.invalidate("k");
        assertFalse(cache.exits("k"));
    }
}
