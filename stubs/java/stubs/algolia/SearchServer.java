// Stand-in for the hosted search service's server (not reachable here): a local HTTPS server searching a JSON records file.
package stubs.algolia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves POST /1/indexes/{index}/query with a body {"params": "query=...&hitsPerPage=..."}, the
 * request the client's search makes. Every index name is answered from the same records file. A record matches when each word of the query is the start of some word of the record's
 * string values.
 */
public class SearchServer {
    private static final String PASSWORD = "changeit";
    private static final String PATH_PREFIX = "/1/indexes/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<JsonNode> records = new ArrayList<>();
    private HttpsServer server;

    private SearchServer() {
    }

    /** Starts a server on an ephemeral localhost port serving the records of the given file. */
    public static SearchServer start(File recordsFile) throws Exception {
        SearchServer searchServer = new SearchServer();
        JsonNode all = searchServer.mapper.readTree(recordsFile);
        for (JsonNode record : all) {
            searchServer.records.add(record);
        }

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // Requests are answered without checking any application id or API key header, whereas the
        // hosted service rejects requests that lack valid credentials.
        server.createContext(PATH_PREFIX, searchServer.new QueryHandler());
        server.start();
        searchServer.server = server;
        return searchServer;
    }

    /** "localhost:<port>", as the client's hosts expect it. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        File file = new File(path != null ? path : "stubs/localhost.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        // The first TLS provider is taken: inside Robolectric that is Conscrypt, and the JDK's own
        // TLS engine fails to start once Conscrypt is installed ahead of it.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private class QueryHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/query")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            JsonNode body = mapper.readTree(readAll(exchange.getRequestBody()));
            send(exchange, search(body.path("params").asText()));
        }
    }

    private ObjectNode search(String params) throws IOException {
        Map<String, String> values = parseParams(params);
        String query = values.containsKey("query") ? values.get("query") : "";
        int hitsPerPage = values.containsKey("hitsPerPage") ? Integer.parseInt(values.get("hitsPerPage")) : 20;

        List<String> queryWords = words(query);
        ArrayNode hits = mapper.createArrayNode();
        int nbHits = 0;
        for (JsonNode record : records) {
            if (matches(record, queryWords)) {
                if (nbHits < hitsPerPage) {
                    hits.add(record);
                }
                nbHits++;
            }
        }
        ObjectNode result = mapper.createObjectNode();
        result.set("hits", hits);
        result.put("nbHits", nbHits);
        // The page is always reported as 0 and any page parameter is ignored, while the hosted
        // service honors page and also returns nbPages.
        result.put("page", 0);
        result.put("hitsPerPage", hitsPerPage);
        result.put("query", query);
        result.put("params", params);
        return result;
    }

    /**
     * Every query word is matched as a prefix, with no typo tolerance and no ranking beyond file
     * order; the hosted service by default treats only the last query word as a prefix, tolerates
     * typos and ranks its hits.
     */
    private static boolean matches(JsonNode record, List<String> queryWords) {
        List<String> recordWords = new ArrayList<>();
        collectWords(record, recordWords);
        for (String queryWord : queryWords) {
            boolean found = false;
            for (String recordWord : recordWords) {
                if (recordWord.startsWith(queryWord)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static void collectWords(JsonNode node, List<String> out) {
        if (node.isTextual()) {
            out.addAll(words(node.asText()));
        } else if (node.isContainerNode()) {
            Iterator<JsonNode> children = node.elements();
            while (children.hasNext()) {
                collectWords(children.next(), out);
            }
        }
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                out.add(word);
            }
        }
        return out;
    }

    private static Map<String, String> parseParams(String params) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private void send(HttpExchange exchange, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
