/*
 * Base for the service and UI tests. serve fills files with path-to-body entries, and a
 * MockWebServer dispatcher answers each request from that map, or with 404 for a path never
 * served. configure points the shared ConfigurationManager at the server's
 * config/configuration.json. load then runs getConfiguration and getAllNewsAppConfigurations in
 * that order, blocking until each completes. source builds data-source entries, and requested lets
 * tests check the paths and queries that were actually sent.
 */
package com.alvefen.news.network.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Serves JSON files by path (queries ignored); loads the app's configuration from them. */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalServerTest {
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, String> files = new HashMap<>();
    protected final MappingManager mappingManager = MappingManager.getInstance();

    @Before
    public void startServer() throws Exception {
        // The dispatcher is set before start, so every request is answered from files rather than
        // from MockWebServer's queue of enqueued responses.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath leaves out the query, so a request for "/local.json?query=3&size=3"
                // is looked up as "/local.json".
                String body = files.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** json: ' for ", @ for this server's URL */
    protected void serve(String path, String json) {
        files.put(path, json.replace('\'', '"').replace("@", url("")));
    }

    protected String url(String path) {
        // server.url("/") ends in a slash. It is stripped, so url("/x") has a single slash and
        // url("") gives the bare origin that serve puts in place of @.
        return server.url("/").toString().replaceAll("/$", "") + path;
    }

    /** Points the app at /config/configuration.json, naming data_sources.json and otherFiles. */
    protected void configure(String dataSources, String otherFiles) {
        serve("/config/configuration.json", "{'data_sources':'data_sources.json'" + otherFiles + "}");
        serve("/config/data_sources.json", "{'dataSource':[" + dataSources + "]}");
        // The base URL ends in a slash and the path does not start with one, so together they name
        // /config/configuration.json. This must be set before load.
        ConfigurationManager.getInstance().setConfigurationBaseUrl(url("/"));
        ConfigurationManager.getInstance().setConfigurationPath("config/configuration.json");
    }

    protected void load() {
        mappingManager.getConfiguration(ConfigurationManager.getInstance()).toBlocking().single();
        mappingManager.getAllNewsAppConfigurations(ConfigurationManager.getInstance()).toList().toBlocking().single();
    }

    /** Path and query of the next request whose path starts with prefix. */
    protected String requested(String prefix) throws InterruptedException {
        RecordedRequest request;
        // takeRequest waits up to one second for each request and returns null when none comes.
        // Requests that don't match are consumed and skipped, so a later call cannot see them.
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            if (request.getPath().startsWith(prefix)) {
                return request.getPath();
            }
        }
        return null;
    }

    protected static String source(String name, String source, String path) {
        // baseUrl '@/' reads the path from the server root. adTag is "/" plus the name, so
        // source("local", ...) gives "/local", the ad tag NewsFeedsTest expects on stories.
        return "{'name':'" + name + "','source':'" + source + "','baseUrl':'@/','path':'" + path + "','adTag':'/" + name + "'}";
    }
}
