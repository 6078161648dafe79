/*
 * Stand-in for the Clarifai web API, for the app's concept analysis (the real server can't be had
 * here). It listens on loopback and answers the two calls the Clarifai client makes for a predict:
 * GET /v2/models/{id}/output_info and POST /v2/models/{id}/outputs. The concepts it answers are
 * computed from the posted image: the colour names present in it, each valued by its share of the
 * pixels. Start it with a port: ClarifaiStandIn 8089 (0 picks a free one).
 */
package standin.clarifai;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ClarifaiStandIn implements HttpHandler {
    private final Gson gson = new Gson();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ClarifaiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ClarifaiStandIn start(int port) throws IOException {
        return new ClarifaiStandIn(port);
    }

    /** The base URL to give the client, e.g. http://127.0.0.1:8089 */
    public String baseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ClarifaiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Clarifai stand-in listening at " + standIn.baseURL());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 3 && path[1].equals("images") && images.containsKey(path[2])) {
            send(exchange, 200, "image/png", images.get(path[2]));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any key passes as long as it has the "Key " prefix, whereas the real service rejects
        // keys it does not know.
        if (authorization == null || !authorization.startsWith("Key ")) {
            answer(exchange, 401, status(11009, "Authentication failed"));
            return;
        }
        if (path.length == 5 && path[1].equals("v2") && path[2].equals("models")) {
            if (method.equals("GET") && path[4].equals("output_info")) {
                JsonObject body = status(10000, "Ok");
                body.add("model", model(path[3]));
                answer(exchange, 200, body);
                return;
            }
            if (method.equals("POST") && path[4].equals("outputs")) {
                answer(exchange, 200, predict(path[3], exchange));
                return;
            }
        }
        answer(exchange, 404, status(11101, "Resource not found"));
    }

    private JsonObject predict(String modelID, HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray outputs = new JsonArray();
        for (com.google.gson.JsonElement input : request.getAsJsonArray("inputs")) {
            byte[] bytes = Base64.getMimeDecoder().decode(input.getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("image").get("base64").getAsString());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                JsonObject failure = status(11006, "Failure");
                failure.add("outputs", new JsonArray());
                return failure;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            images.put(id, bytes);
            JsonObject inputData = new JsonObject();
            inputData.add("image", object("url", baseURL() + "/images/" + id));
            JsonObject echoedInput = object("id", id);
            echoedInput.add("data", inputData);

            JsonObject data = new JsonObject();
            data.add("concepts", concepts(image));
            JsonObject output = status(10000, "Ok");
            output.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            output.addProperty("created_at", now());
            output.add("model", model(modelID));
            output.add("input", echoedInput);
            output.add("data", data);
            outputs.add(output);
        }
        JsonObject body = status(10000, "Ok");
        body.add("outputs", outputs);
        return body;
    }

    /** The colour names in the image, each valued by its share of the pixels, largest first. */
    static JsonArray concepts(BufferedImage image) {
        Map<String, Integer> counts = new TreeMap<>();
        float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, hsb);
                String name = colourName(hsb[0] * 360, hsb[1], hsb[2]);
                Integer count = counts.get(name);
                counts.put(name, count == null ? 1 : count + 1);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        float total = image.getWidth() * image.getHeight();
        JsonArray concepts = new JsonArray();
        for (Map.Entry<String, Integer> entry : entries) {
            JsonObject concept = object("id", "colour-" + entry.getKey());
            concept.addProperty("name", entry.getKey());
            concept.addProperty("value", entry.getValue() / total);
            concept.addProperty("app_id", "main");
            concepts.add(concept);
        }
        return concepts;
    }

    static String colourName(float hue, float saturation, float brightness) {
        if (brightness < 0.2f) return "black";
        if (saturation < 0.15f) return brightness > 0.85f ? "white" : "gray";
        if (hue < 15 || hue >= 345) return "red";
        if (hue < 45) return "orange";
        if (hue < 70) return "yellow";
        if (hue < 170) return "green";
        if (hue < 200) return "cyan";
        if (hue < 260) return "blue";
        if (hue < 290) return "purple";
        return "pink";
    }

    private static JsonObject model(String modelID) {
        JsonObject outputInfo = object("type", "concept");
        outputInfo.addProperty("type_ext", "concept");
        JsonObject model = object("id", modelID);
        model.addProperty("name", "general");
        // The creation time given here is the time of the request, whereas the real service
        // reports when the model was made.
        model.addProperty("created_at", now());
        model.addProperty("app_id", "main");
        model.add("output_info", outputInfo);
        return model;
    }

    private static JsonObject status(int code, String description) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("description", description);
        JsonObject body = new JsonObject();
        body.add("status", status);
        return body;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void answer(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
