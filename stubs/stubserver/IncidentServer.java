/*
 * Stand-in for the incident server, which can't be had here. It answers the REST calls of the
 * app's RestClient on a free loopback port: log in against users.json, questions and countries
 * from questions.json and countries.json, and incidents with their media kept in memory for the
 * user who sent them. Every call but login must carry a token that login handed out.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncidentServer {

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int PAGE_SIZE = 5;

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final JsonArray mUsers = readData("users.json");
    private final JsonArray mCategories = readData("questions.json");
    private final JsonArray mCountries = readData("countries.json");
    private final Map<String, String> mCategoryOfQuestion = new HashMap<String, String>();
    private final Map<String, String> mUserOfToken = new HashMap<String, String>();
    private final List<JsonObject> mIncidents = new ArrayList<JsonObject>();
    private final Map<String, byte[]> mMediaFiles = new HashMap<String, byte[]>();
    private long mLastIncidentId = 0;

    public IncidentServer() throws IOException {
        for (JsonElement category : mCategories) {
            String categoryId = category.getAsJsonObject().get("id").getAsString();
            for (JsonElement question : category.getAsJsonObject().getAsJsonArray("arrayOfQuestions")) {
                mCategoryOfQuestion.put(question.getAsJsonObject().get("id").getAsString(), categoryId);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                respond(exchange, 400, failure("Bad request: " + e.getMessage()));
            }
        });
    }

    /**
     * Starts serving and returns the base URL that the app's imc.url setting takes.
     */
    public String start() {
        mServer.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JsonArray readData(String name) {
        InputStream in = IncidentServer.class.getResourceAsStream(name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (mMediaFiles.containsKey(call)) {
            byte[] file = mMediaFiles.get(call);
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
            return;
        }
        if (call.equals("login")) {
            Map<String, String> form = readForm(body);
            respond(exchange, 200, login(form.get("username"), form.get("password")));
            return;
        }

        String username = exchange.getRequestHeaders().getFirst("imc_username");
        String token = exchange.getRequestHeaders().getFirst("imc_token");
        if (username == null || !username.equals(mUserOfToken.get(token))) {
            respond(exchange, 401, failure("Unauthorized"));
            return;
        }

        JsonObject data = new JsonObject();
        data.addProperty("date", now());
        switch (call) {
            case "get-status":
                break;
            case "get-question-format":
                data.add("arrayOfCategories", mCategories);
                break;
            case "get-locations":
                data.add("arrayOfCountries", mCountries);
                break;
            case "add-incident":
                data.addProperty("incidentId", String.valueOf(addIncident(username, readForm(body).get("incidentJSON"))));
                break;
            case "upload-image":
                JsonObject incident = addMedia(username, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (incident == null) {
                    respond(exchange, 404, failure("No such incident"));
                    return;
                }
                data.addProperty("incidentId", incident.get("id").getAsLong());
                break;
            case "get-my-incidents":
                data.add("arrayOfIncidents", getIncidents(username, readForm(body).get("last_incident_id")));
                break;
            default:
                respond(exchange, 404, failure("Unknown call " + call));
                return;
        }
        JsonObject answer = success();
        answer.add("data", data);
        respond(exchange, 200, answer);
    }

    private JsonObject login(String username, String password) {
        for (JsonElement element : mUsers) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(username)
                    && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                mUserOfToken.put(token, username);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("fullName", user.get("fullName").getAsString());
                JsonObject answer = success();
                answer.add("data", data);
                return answer;
            }
        }
        return failure("Wrong username or password");
    }

    /**
     * Keeps the incident for its user under a new id. Each answer gets the id of its question's
     * category, and a checkbox's true or false is kept as 1 or 0.
     */
    private long addIncident(String username, String incidentJson) {
        JsonObject sent = JsonParser.parseString(incidentJson).getAsJsonObject();
        JsonArray answers = new JsonArray();
        for (JsonElement element : sent.getAsJsonArray("arrayOfQuestions")) {
            JsonObject answer = element.getAsJsonObject();
            String questionId = answer.get("id").getAsString();
            JsonElement value = answer.get("answer");
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                value = new JsonPrimitive(value.getAsBoolean() ? 1 : 0);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("id", questionId);
            kept.addProperty("catId", mCategoryOfQuestion.get(questionId));
            kept.add("answer", value);
            answers.add(kept);
        }

        JsonObject incident = new JsonObject();
        incident.addProperty("id", ++mLastIncidentId);
        incident.addProperty("owner", username);
        incident.addProperty("createdDate", sent.has("createdDate") ? sent.get("createdDate").getAsString() : now());
        incident.addProperty("status", "Received");
        incident.add("arrayOfQuestions", answers);
        incident.add("media", new JsonArray());
        mIncidents.add(incident);
        return mLastIncidentId;
    }

    private JsonObject findIncident(String username, String id) {
        for (JsonObject incident : mIncidents) {
            if (incident.get("id").getAsString().equals(id) && incident.get("owner").getAsString().equals(username)) {
                return incident;
            }
        }
        return null;
    }

    /**
     * Reads the multipart upload: the fields incidentId, title and type, and the file part media,
     * which is then served at the media's fullUrl.
     */
    private JsonObject addMedia(String username, String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            throw new IllegalArgumentException("no multipart boundary");
        }
        Map<String, String> fields = new HashMap<String, String>();
        String fileName = null;
        byte[] file = null;
        String content = new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : content.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            Matcher name = namePattern.matcher(part.substring(0, headersEnd));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            if (name.group(3) != null) {
                fileName = name.group(3);
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        JsonObject incident = findIncident(username, fields.get("incidentId"));
        if (incident == null || file == null) {
            return null;
        }
        JsonArray mediaList = incident.getAsJsonArray("media");
        String path = "media/" + fields.get("incidentId") + "/" + (mediaList.size() + 1) + "-" + fileName;
        mMediaFiles.put(path, file);
        JsonObject media = new JsonObject();
        media.addProperty("type", Integer.parseInt(fields.get("type")));
        media.addProperty("title", fields.get("title"));
        media.addProperty("fullUrl", path);
        mediaList.add(media);
        return incident;
    }

    /**
     * The user's incidents, newest first, one page at a time; older than lastId when it is given.
     */
    private JsonArray getIncidents(String username, String lastId) {
        JsonArray page = new JsonArray();
        for (int i = mIncidents.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
            JsonObject incident = mIncidents.get(i);
            if (incident.get("owner").getAsString().equals(username)
                    && (lastId == null || incident.get("id").getAsLong() < Long.parseLong(lastId))) {
                JsonObject shown = incident.deepCopy();
                shown.remove("owner");
                page.add(shown);
            }
        }
        return page;
    }

    private static Map<String, String> readForm(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String now() {
        return new SimpleDateFormat(DATETIME_FORMAT).format(new Date());
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("message", "OK");
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 0);
        answer.addProperty("message", message);
        return answer;
    }

    private void respond(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
