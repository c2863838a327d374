/*
 * Stand-in for the Yelp API server, for runs and tests on this machine.
 * Serves POST oauth2/token and GET v3/businesses/search on 127.0.0.1 from the made-up
 * businesses in businesses.json, placed around latitude 37.7749, longitude -122.4194.
 */
package yelpapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class YelpApiServer
{
    /** Centre of the businesses in businesses.json. */
    public static final double CENTER_LATITUDE = 37.7749;
    public static final double CENTER_LONGITUDE = -122.4194;

    private static final double EARTH_RADIUS = 6371000;

    private final HttpServer mServer;
    private final String mClientId, mClientSecret;
    private final JsonArray mBusinesses;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    private YelpApiServer(String clientId, String clientSecret) throws IOException
    {
        mClientId = clientId;
        mClientSecret = clientSecret;
        try (InputStream in = YelpApiServer.class.getResourceAsStream("businesses.json"))
        {
            mBusinesses = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server on a free port that accepts only the given credentials. */
    public static YelpApiServer start(String clientId, String clientSecret) throws IOException
    {
        return new YelpApiServer(clientId, clientSecret);
    }

    /** Base URL ending in "/", e.g. "http://127.0.0.1:PORT/". */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop()
    {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try
        {
            if(method.equals("POST") && path.equals("/oauth2/token"))
                token(exchange);
            else if(method.equals("GET") && path.equals("/v3/businesses/search"))
                search(exchange);
            else
                send(exchange, 404, error("NOT_FOUND", "Resource could not be found."));
        }
        catch(RuntimeException e)
        {
            send(exchange, 400, error("VALIDATION_ERROR", String.valueOf(e.getMessage())));
        }
    }

    private void token(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for(int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        Map<String, String> form = parse(new String(body.toByteArray(), StandardCharsets.UTF_8));

        if(!"client_credentials".equals(form.get("grant_type")))
        {
            JsonObject result = new JsonObject();
            result.addProperty("error", "unsupported_grant_type");
            send(exchange, 400, result);
            return;
        }
        if(!mClientId.equals(form.get("client_id")) || !mClientSecret.equals(form.get("client_secret")))
        {
            send(exchange, 401, error("UNAUTHORIZED", "Invalid client credentials."));
            return;
        }
        // Each issued token stays valid for as long as this server runs, whatever expires_in
        // reports, whereas Yelp's tokens expire.
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        result.addProperty("token_type", "Bearer");
        result.addProperty("expires_in", 86400);
        send(exchange, 200, result);
    }

    private void search(HttpExchange exchange) throws IOException
    {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if(auth == null || !auth.startsWith("Bearer ") || !mTokens.contains(auth.substring(7)))
        {
            send(exchange, 401, error("TOKEN_INVALID", "Invalid access token or authorization header."));
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String term = query.getOrDefault("term", "").toLowerCase(Locale.ROOT);
        // Only latitude and longitude place the search, while Yelp also accepts a location text.
        // Without latitude, parseDouble(null) throws a NullPointerException, which handle answers
        // with 400 VALIDATION_ERROR.
        double lat = Double.parseDouble(query.get("latitude"));
        double lon = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.getOrDefault("radius", "40000"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));

        List<JsonObject> matches = new ArrayList<>();
        for(JsonElement element : mBusinesses)
        {
            JsonObject business = element.getAsJsonObject().deepCopy();
            JsonObject coordinates = business.getAsJsonObject("coordinates");
            double distance = distance(lat, lon, coordinates.get("latitude").getAsDouble(),
                    coordinates.get("longitude").getAsDouble());
            if(distance <= radius && matches(business, term))
            {
                business.addProperty("distance", distance);
                matches.add(business);
            }
        }
        // Results are always ordered by nearest first, because sort_by is never read, whereas Yelp
        // orders by best match unless asked otherwise.
        matches.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));

        JsonArray page = new JsonArray();
        for(int i = offset; i < matches.size() && i < offset + limit; i++)
            page.add(matches.get(i));
        JsonObject result = new JsonObject();
        result.add("businesses", page);
        result.addProperty("total", matches.size());
        send(exchange, 200, result);
    }

    /** True if term is empty or found in the name or in any category's alias or title. */
    private static boolean matches(JsonObject business, String term)
    {
        if(term.isEmpty() || business.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term))
            return true;
        for(JsonElement category : business.getAsJsonArray("categories"))
        {
            JsonObject c = category.getAsJsonObject();
            if(c.get("alias").getAsString().toLowerCase(Locale.ROOT).contains(term)
                    || c.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term))
                return true;
        }
        return false;
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** Parses a form-urlencoded string (body or query); null gives an empty map. */
    private static Map<String, String> parse(String text) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        if(text == null)
            return fields;
        for(String pair : text.split("&"))
        {
            if(pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static JsonObject error(String code, String description)
    {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("description", description);
        JsonObject result = new JsonObject();
        result.add("error", detail);
        return result;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException
    {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
