/*
 * Stand-in for the captain app's backend, which can't be had here: a small working replacement.
 * It serves every path of the app's Network/Services.kt under /api/, Google's directions path
 * (maps/api/directions/json) and a socket.io server (netty-socketio) for the app's socket client.
 * Its state (captain, cars, orders, notifications, conversations, terms, invite data, charge
 * cards) is loaded from data.json beside this file, and every answer is computed from the request
 * and that state. The images that the data names are all served from placeholder.png beside it.
 * It listens on 127.0.0.1 only.
 *
 * Run: java backend.BackendServer [httpPort] [socketPort] [data.json]
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final SocketIOServer socket;
    private final Random random = new Random();

    private final Path data;
    // state, loaded from the data file
    JsonObject captain;
    List<JsonObject> cars;
    Map<Integer, JsonObject> orders;
    List<JsonObject> notifications;
    Set<Integer> seenNotifications;
    Map<Integer, JsonObject> conversations;
    Set<String> images;
    JsonObject terms;
    JsonObject invite;
    Map<String, Integer> cards;
    Set<String> usedCards;
    Set<String> sessions;
    Set<String> failing;
    Map<Integer, Float> ratings;
    String resetToken;
    String resetCode;
    int currentOrderId;
    int chosenCarId;
    double lat, lng;

    public BackendServer(int httpPort, int socketPort, Path data) throws IOException {
        this.data = data;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        // long-polling only: when the app's client upgrades to a websocket, a long poll that is
        // still open can hold what it sends meanwhile until the next ping, 25 s later
        config.setTransports(Transport.POLLING);
        socket = new SocketIOServer(config);
        addSocketEvents();
    }

    /** Forgets every change and loads the state from the data file again. */
    public synchronized void reset() throws IOException {
        load(data);
    }

    /** Replaces the whole state with the one in the given data file. */
    public synchronized void load(Path file) throws IOException {
        JsonObject state = new JsonParser().parse(Files.readString(file)).getAsJsonObject();
        cars = new ArrayList<>();
        orders = new LinkedHashMap<>();
        notifications = new ArrayList<>();
        seenNotifications = new HashSet<>();
        cards = new HashMap<>();
        usedCards = new HashSet<>();
        sessions = new HashSet<>();
        failing = new HashSet<>();
        ratings = new HashMap<>();
        resetToken = resetCode = null;
        currentOrderId = chosenCarId = 0;
        socketLog.clear();
        captain = state.getAsJsonObject("captain");
        lat = captain.get("lat").getAsDouble();
        lng = captain.get("lng").getAsDouble();
        state.getAsJsonArray("cars").forEach(c -> cars.add(c.getAsJsonObject()));
        for (JsonElement o : state.getAsJsonArray("orders")) {
            JsonObject order = o.getAsJsonObject();
            order.addProperty("status", "pending");
            orders.put(order.get("id").getAsInt(), order);
        }
        state.getAsJsonArray("notifications").forEach(n -> notifications.add(n.getAsJsonObject()));
        conversations = new HashMap<>();
        state.getAsJsonArray("conversations").forEach(c ->
                conversations.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject()));
        images = new HashSet<>();
        collectImages(state, images);
        terms = state.getAsJsonObject("terms");
        invite = state.getAsJsonObject("invite");
        state.getAsJsonArray("cards").forEach(c ->
                cards.put(c.getAsJsonObject().get("code").getAsString(), c.getAsJsonObject().get("amount").getAsInt()));
    }

    /** Makes the path (as "api/terms") answer 500, as a failing server does, until the next load. */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    /** Every text of the data that names an image under img/. */
    private static void collectImages(JsonElement element, Set<String> into) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(e -> collectImages(e.getValue(), into));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> collectImages(e, into));
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("img/")) {
            into.add(element.getAsString());
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 4457;
        Path data = Paths.get(args.length > 2 ? args[2] : "stubs/server/backend/data.json");
        BackendServer server = new BackendServer(httpPort, socketPort, data);
        server.start();
        System.out.println("backend stand-in: " + server.baseUrl() + " socket " + server.socketUrl());
    }

    /** Starts both servers on free loopback ports and points the app's Urls at them. */
    public static BackendServer startForApp() throws IOException {
        BackendServer server = new BackendServer(freePort(), freePort(), Paths.get("stubs/server/backend/data.json"));
        server.start();
        System.setProperty("captain.base_url", server.baseUrl());
        System.setProperty("captain.socket_url", server.socketUrl());
        System.setProperty("captain.map_url", server.mapUrl());
        return server;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public void start() {
        http.start();
        socket.start();
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    public String mapUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String baseUrl() {
        return mapUrl() + "api/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort() + "/";
    }

    // ------------------------------------------------------------------ socket.io

    final List<JsonObject> socketLog = new ArrayList<>();

    private void addSocketEvents() {
        socket.addEventListener("captainjoin", Object.class, (client, data, ack) ->
                logSocket("captainjoin", Map.of("captain_id", data)));
        socket.addEventListener("updatelocation", Map.class, (client, data, ack) -> {
            synchronized (this) {
                // the app sends each value as JSON text, e.g. "24.7"
                lat = Double.parseDouble(unquote(data.get("lat")));
                lng = Double.parseDouble(unquote(data.get("lng")));
            }
            logSocket("updatelocation", data);
        });
        socket.addEventListener("adduser", Map.class, (client, data, ack) -> {
            client.joinRoom("conversation-" + data.get("conversation"));
            logSocket("adduser", data);
        });
        socket.addEventListener("sendmessage", Map.class, (client, data, ack) -> {
            String room = "conversation-" + data.get("conversation_id");
            int senderId = Integer.parseInt(String.valueOf(data.get("sender_id")));
            synchronized (this) {
                JsonObject conversation = conversations.get(Request.toInt(data.get("conversation_id")));
                if (conversation != null) {
                    JsonObject message = new JsonObject();
                    message.addProperty("sender_id", senderId);
                    message.addProperty("content", String.valueOf(data.get("content")));
                    message.addProperty("type", String.valueOf(data.get("type")));
                    message.addProperty("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                    conversation.getAsJsonArray("messages").add(message);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("conversation_id", data.get("conversation_id"));
            out.put("sender_id", String.valueOf(senderId));
            out.put("content", data.get("content"));
            out.put("type", data.get("type"));
            for (SocketIOClient other : socket.getRoomOperations(room).getClients()) {
                if (!other.getSessionId().equals(client.getSessionId())) other.sendEvent("message", out);
            }
            logSocket("sendmessage", data);
        });
        socket.addEventListener("exitChat", Object.class, (client, data, ack) -> {
            for (String room : new ArrayList<>(client.getAllRooms())) {
                if (room.startsWith("conversation-")) client.leaveRoom(room);
            }
            logSocket("exitChat", Map.of());
        });
    }

    private synchronized void logSocket(String event, Map<?, ?> data) {
        JsonObject entry = GSON.toJsonTree(data).getAsJsonObject();
        entry.addProperty("event", event);
        socketLog.add(entry);
    }

    /** The socket events received so far, oldest first. */
    public synchronized List<JsonObject> socketEvents() {
        return new ArrayList<>(socketLog);
    }

    private static String unquote(Object value) {
        return String.valueOf(value).replace("\"", "");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Request request = new Request(params, exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("lang"));
        Object answer;
        int status = 200;
        synchronized (this) {
            if (failing.contains(path.substring(1))) {
                answer = null;
                status = 500;
            } else if (path.equals("/maps/api/directions/json")) {
                answer = directions(params.get("origin"), params.get("destination"));
            } else if (path.startsWith("/api/")) {
                answer = api(path.substring(5), request);
                if (answer == null) status = 404;
            } else if (images.contains(path.substring(1))) {
                answer = Files.readAllBytes(data.resolveSibling("placeholder.png"));
            } else {
                answer = null;
                status = 404;
            }
        }
        boolean image = answer instanceof byte[];
        byte[] body = image ? (byte[]) answer
                : answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static final class Request {
        final Map<String, String> params;
        final String token;
        final boolean arabic;

        Request(Map<String, String> params, String authorization, String lang) {
            this.params = params;
            this.token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            this.arabic = !"en".equals(lang);
        }

        String text(String en, String ar) {
            return arabic ? ar : en;
        }

        int integer(String name) {
            return toInt(params.get(name));
        }

        static int toInt(Object value) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (RuntimeException e) {
                return -1;
            }
        }

        double number(String name) {
            try {
                return Double.parseDouble(params.get(name));
            } catch (RuntimeException e) {
                return Double.NaN;
            }
        }
    }

    private Object api(String name, Request r) {
        switch (name) {
            case "captainSignIn": return signIn(r);
            case "forgetPassword": return forgetPassword(r);
            case "resetPassword": return resetPassword(r);
            case "terms": return stringAnswer(true, null, Map.of("terms", terms.get(r.arabic ? "ar" : "en").getAsString()));
            default:
        }
        if (r.token == null || !sessions.contains(r.token)) {
            Map<String, Object> refused = answer(false, r.text("Please sign in again", "يرجى تسجيل الدخول مرة أخرى"), null);
            refused.put("code", 419);
            return name.equals("get_notifications") || name.equals("deleteNotification") || name.equals("inviteClientBalance")
                    ? stringAnswer(false, (String) refused.get("msg"), null) : refused;
        }
        switch (name) {
            case "myProfile": return answer(true, null, user(r.token));
            case "logout":
                sessions.remove(r.token);
                return answer(true, r.text("Signed out", "تم تسجيل الخروج"), null);
            case "updateUserlocale": return updateLocale(r);
            case "captainCars": return answer(true, null, Map.of("cars", cars));
            case "chooseCaptainCar": return chooseCar(r);
            case "CaptainNearOrders": return nearOrders(r);
            case "orderDetails": return orderDetails(r);
            case "CaptainAcceptOrder": return step(r, "pending", "captain_accept", r.text("Order accepted", "تم قبول الطلب"));
            case "CaptainInWayToOrderClient": return step(r, "captain_accept", "captain_in_road", r.text("On the way to the client", "في الطريق إلى العميل"));
            case "CaptainArrivedToOrderClient": return step(r, "captain_in_road", "captain_arrived", r.text("Arrival confirmed", "تم تأكيد الوصول"));
            case "CaptainStartJourney": return step(r, "captain_arrived", "start_journey", r.text("Journey started", "بدأت الرحلة"));
            case "CaptainFinishSimpleOrder": return finish(r, false);
            case "CaptainFinishOrder": return finish(r, true);
            case "CaptainConfirmFinishSimpleOrder": return confirmFinish(r);
            case "CaptainWithdrawOrder": return withdraw(r);
            case "ratingUser": return rate(r);
            case "addChargeCard": return addCard(r);
            case "changeAvailable": return changeAvailable(r);
            case "conversation": return conversation(r);
            case "get_notifications": return notificationsPage(r);
            case "deleteNotification": return deleteNotification(r);
            case "inviteClientBalance": return stringAnswer(true, null, invite);
            default: return null;
        }
    }

    /** The envelope of the BaseResponse models: value is a boolean. */
    static Map<String, Object> answer(boolean value, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("value", value);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    /** The envelope of the models that read value as text: "1" for success. */
    static Map<String, Object> stringAnswer(boolean ok, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("value", ok ? "1" : "0");
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    private JsonObject user(String token) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "name", "pin_code", "plan", "balance", "time_zone", "googlekey", "available"}) {
            user.add(key, captain.get(key));
        }
        user.addProperty("avatar", mapUrl() + captain.get("avatar").getAsString());
        user.addProperty("token", token);
        return user;
    }

    private Object signIn(Request r) {
        if (!captain.get("phone").getAsString().equals(r.params.get("phone"))
                || !captain.get("password").getAsString().equals(r.params.get("password"))) {
            return answer(false, r.text("Wrong phone or password", "رقم الجوال أو كلمة المرور غير صحيحة"), null);
        }
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        return answer(true, r.text("Welcome", "أهلا بك"), user(token));
    }

    private Object forgetPassword(Request r) {
        if (!captain.get("phone").getAsString().equals(r.params.get("phone"))) {
            return answer(false, r.text("This phone is not registered", "رقم الجوال غير مسجل"), null);
        }
        resetToken = UUID.randomUUID().toString();
        resetCode = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        // stands in for the SMS that carries the code
        System.out.println("backend stand-in: reset code for " + r.params.get("phone") + " is " + resetCode);
        return answer(true, r.text("A code was sent to your phone", "تم إرسال الرمز إلى جوالك"), user(resetToken));
    }

    /** The reset code that forgetPassword sent, as the captain reads it from the SMS. */
    public synchronized String lastResetCode() {
        return resetCode;
    }

    private Object resetPassword(Request r) {
        if (resetToken == null || !resetToken.equals(r.token) || !resetCode.equals(r.params.get("code"))) {
            return answer(false, r.text("Wrong code", "الرمز غير صحيح"), null);
        }
        captain.addProperty("password", r.params.get("password"));
        resetToken = null;
        resetCode = null;
        return answer(true, r.text("Password changed", "تم تغيير كلمة المرور"), user(null));
    }

    private Object updateLocale(Request r) {
        lat = r.number("lat");
        lng = r.number("long");
        return answer(true, null, Map.of("available", captain.get("available").getAsString()));
    }

    private Object chooseCar(Request r) {
        for (JsonObject car : cars) {
            if (car.get("id").getAsInt() == r.integer("car_id")) {
                chosenCarId = car.get("id").getAsInt();
                return answer(true, r.text("Car chosen", "تم اختيار السيارة"), null);
            }
        }
        return answer(false, r.text("This car is not yours", "هذه السيارة ليست لك"), null);
    }

    private Object changeAvailable(Request r) {
        String now = "true".equals(captain.get("available").getAsString()) ? "false" : "true";
        captain.addProperty("available", now);
        return answer(true, null, Map.of("available", now));
    }

    private Object nearOrders(Request r) {
        lat = r.number("lat");
        lng = r.number("long");
        JsonObject current = orders.get(currentOrderId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", captain.get("balance").getAsString());
        data.put("captain_have_order", current != null);
        data.put("captain_status", current == null ? "pending" : current.get("status").getAsString());
        data.put("current_order_id", String.valueOf(current == null ? 0 : currentOrderId));
        data.put("rush_hour", false);
        data.put("rush_hour_percentage", "0");
        data.put("num_notifications", (int) notifications.stream().filter(n -> !seenNotifications.contains(n.get("id").getAsInt())).count());
        return answer(true, null, data);
    }

    private Object orderDetails(Request r) {
        JsonObject order = orders.get(r.integer("order_id"));
        if (order == null) return answer(false, r.text("No such order", "الطلب غير موجود"), null);
        return answer(true, null, details(order, r.number("lat"), r.number("long")));
    }

    /** The order in the shape of the app's OrderDetailsModel, distances from the given point. */
    private Map<String, Object> details(JsonObject order, double fromLat, double fromLng) {
        double sLat = order.get("start_lat").getAsDouble(), sLng = order.get("start_long").getAsDouble();
        double eLat = order.get("end_lat").getAsDouble(), eLng = order.get("end_long").getAsDouble();
        double toClient = Double.isNaN(fromLat) ? 0 : km(fromLat, fromLng, sLat, sLng);
        double trip = km(sLat, sLng, eLat, eLng);
        double price = price(trip);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", order.get("id").getAsInt());
        d.put("status", order.get("status").getAsString());
        d.put("captain_status", order.get("status").getAsString());
        d.put("order_type", order.get("order_type").getAsString());
        d.put("order_src", order.get("order_src").getAsString());
        d.put("payment_type", order.get("payment_type").getAsString());
        d.put("later", order.get("later").getAsBoolean());
        d.put("later_order_date", text(order, "later_order_date"));
        d.put("later_order_time", text(order, "later_order_time"));
        for (String key : new String[]{"start_address", "end_address", "notes", "cartype"}) d.put(key, text(order, key));
        d.put("start_lat", String.valueOf(sLat));
        d.put("start_long", String.valueOf(sLng));
        d.put("end_lat", String.valueOf(eLat));
        d.put("end_long", String.valueOf(eLng));
        d.put("current_distance", fmt(toClient));
        d.put("distance", fmt(trip));
        d.put("captain_inway_expected_period", minutes(toClient) + " min");
        d.put("expected_period", minutes(trip) + " min");
        d.put("period", minutes(trip) + " min");
        d.put("journey_time", minutes(trip) + " min");
        d.put("price", fmt(price));
        d.put("expected_price", fmt(price));
        d.put("required_price", fmt(price));
        d.put("app_percentage", fmt(price * 0.15));
        d.put("captain_percentage", fmt(price * 0.85));
        d.put("rush_hour_percentage", "0%");
        d.put("currency", "SAR");
        d.put("disturb", order.get("disturb").getAsBoolean());
        d.put("conversation_id", order.get("conversation_id").getAsInt());
        d.put("place_name", text(order, "place_name"));
        d.put("icon", order.has("icon") ? mapUrl() + order.get("icon").getAsString() : mapUrl() + "img/none.png");
        d.put("package_type", text(order, "package_type"));
        d.put("user_name", text(order, "user_name"));
        d.put("user_phone", text(order, "user_phone"));
        List<Map<String, Object>> clients = new ArrayList<>();
        String clientPhone = "";
        if (order.has("client")) {
            JsonObject c = order.getAsJsonObject("client");
            Map<String, Object> client = new LinkedHashMap<>();
            client.put("id", c.get("id").getAsInt());
            client.put("client_id", c.get("id").getAsInt());
            client.put("order_id", order.get("id").getAsInt());
            client.put("name", c.get("name").getAsString());
            client.put("phone", c.get("phone").getAsString());
            client.put("rate", c.get("rate").getAsFloat());
            client.put("avatar", "");
            clients.add(client);
            clientPhone = c.get("phone").getAsString();
            if (!order.has("user_name")) d.put("user_name", c.get("name").getAsString());
        }
        d.put("clients", clients);
        d.put("client_phone", clientPhone);
        d.put("client_avatar", "");
        return d;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** 10 SAR to start, 2.5 SAR a km. */
    static double price(double km) {
        return Math.round((10 + 2.5 * km) * 100) / 100.0;
    }

    private static long minutes(double km) {
        return Math.max(1, Math.round(km / 40 * 60));
    }

    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private Object step(Request r, String from, String to, String done) {
        JsonObject order = orders.get(r.integer("order_id"));
        if (order == null) return answer(false, r.text("No such order", "الطلب غير موجود"), null);
        if (!from.equals(order.get("status").getAsString())) {
            return answer(false, r.text("This order is " + order.get("status").getAsString(), "حالة الطلب لا تسمح بذلك"), null);
        }
        // a scheduled order is booked for later: it becomes neither current nor keeps the captain busy
        if (from.equals("pending") && !order.get("later").getAsBoolean()) {
            if (currentOrderId != 0) return answer(false, r.text("Finish your current order first", "أنهِ طلبك الحالي أولا"), null);
            currentOrderId = order.get("id").getAsInt();
            captain.addProperty("available", "false");
        }
        order.addProperty("status", to);
        return answer(true, done, details(order, lat, lng));
    }

    private Object finish(Request r, boolean external) {
        JsonObject order = orders.get(r.integer("order_id"));
        if (order == null || !"start_journey".equals(order.get("status").getAsString())
                || external != "external".equals(order.get("order_src").getAsString())) {
            return answer(false, r.text("This order can't be finished now", "لا يمكن إنهاء الطلب الآن"), null);
        }
        // the price runs from the start to where the captain ends the trip
        double sLat = order.get("start_lat").getAsDouble(), sLng = order.get("start_long").getAsDouble();
        double eLat = r.number("lat"), eLng = r.number("long");
        double trip = km(sLat, sLng, eLat, eLng);
        double price = price(trip);
        order.addProperty("final_price", price);
        // only a cash order waits for the captain to confirm the amount collected
        boolean ends = external || !"cash".equals(order.get("payment_type").getAsString());
        order.addProperty("status", ends ? "finished" : "captain_finished_no_payment");
        if (ends) endOrder(order);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_id", order.get("id").getAsInt());
        d.put("client_id", order.has("client") ? order.getAsJsonObject("client").get("id").getAsInt() : 0);
        d.put("name", order.has("client") ? order.getAsJsonObject("client").get("name").getAsString() : text(order, "user_name"));
        d.put("avatar", "");
        d.put("payment_type", order.get("payment_type").getAsString());
        d.put("distance", fmt(trip));
        d.put("period", minutes(trip) + " min");
        d.put("price", fmt(price));
        d.put("required_price", fmt(price));
        d.put("app_percentage", fmt(price * 0.15));
        d.put("captain_percentage", fmt(price * 0.85));
        for (String key : new String[]{"start_address", "end_address"}) d.put(key, text(order, key));
        d.put("start_lat", String.valueOf(sLat));
        d.put("start_long", String.valueOf(sLng));
        d.put("end_lat", String.valueOf(eLat));
        d.put("end_long", String.valueOf(eLng));
        return answer(true, r.text("Order finished", "تم إنهاء الطلب"), d);
    }

    private void endOrder(JsonObject order) {
        double price = order.get("final_price").getAsDouble();
        double balance = Double.parseDouble(captain.get("balance").getAsString());
        captain.addProperty("balance", fmt(balance + price * 0.85));
        captain.addProperty("available", "true");
        currentOrderId = 0;
    }

    private Object confirmFinish(Request r) {
        JsonObject order = orders.get(r.integer("order_id"));
        if (order == null || !"captain_finished_no_payment".equals(order.get("status").getAsString())) {
            return answer(false, r.text("This order is not waiting for payment", "الطلب لا ينتظر الدفع"), null);
        }
        double amount = r.number("amount");
        if (Double.isNaN(amount) || amount < order.get("final_price").getAsDouble()) {
            return answer(false, r.text("The amount is less than the required price", "المبلغ أقل من المطلوب"), null);
        }
        order.addProperty("status", "finished");
        endOrder(order);
        return answer(true, r.text("Payment confirmed", "تم تأكيد الدفع"), details(order, lat, lng));
    }

    private Object withdraw(Request r) {
        JsonObject order = orders.get(r.integer("order_id"));
        if (order == null || "finished".equals(order.get("status").getAsString())) {
            return answer(false, r.text("This order can't be refused", "لا يمكن رفض هذا الطلب"), null);
        }
        order.addProperty("status", "pending");
        if (currentOrderId == order.get("id").getAsInt()) currentOrderId = 0;
        captain.addProperty("available", "true");
        return answer(true, r.text("Order refused", "تم رفض الطلب"), details(order, lat, lng));
    }

    private Object rate(Request r) {
        float rating = (float) r.number("rating");
        if (r.integer("user_id") <= 0 || Float.isNaN(rating) || rating < 0 || rating > 5) {
            return answer(false, r.text("Invalid rating", "تقييم غير صالح"), null);
        }
        ratings.put(r.integer("user_id"), rating);
        return answer(true, r.text("Thank you for rating", "شكرا لتقييمك"), null);
    }

    /** The rating given to each user id. */
    public synchronized Map<Integer, Float> ratings() {
        return new HashMap<>(ratings);
    }

    private Object addCard(Request r) {
        String code = r.params.get("code");
        if (code == null || !cards.containsKey(code)) return answer(false, r.text("Unknown card", "البطاقة غير صحيحة"), null);
        if (!usedCards.add(code)) return answer(false, r.text("This card was already used", "تم استخدام البطاقة من قبل"), null);
        double balance = Double.parseDouble(captain.get("balance").getAsString()) + cards.get(code);
        captain.addProperty("balance", fmt(balance));
        return answer(true, r.text("Added " + cards.get(code) + " SAR, balance " + fmt(balance),
                "تمت إضافة " + cards.get(code) + " ريال، الرصيد " + fmt(balance)), null);
    }

    public synchronized String balance() {
        return captain.get("balance").getAsString();
    }

    public synchronized String orderStatus(int id) {
        return orders.get(id).get("status").getAsString();
    }

    public synchronized String password() {
        return captain.get("password").getAsString();
    }

    private Object conversation(Request r) {
        JsonObject conversation = conversations.get(r.integer("conversation_id"));
        if (conversation == null) {
            return answer(false, r.text("No such conversation", "المحادثة غير موجودة"), null);
        }
        JsonObject other = conversation.getAsJsonObject("other");
        int me = captain.get("id").getAsInt();
        List<Map<String, Object>> messages = new ArrayList<>();
        for (JsonElement e : conversation.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean mine = m.get("sender_id").getAsInt() == me;
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("avatar", mine ? null : mapUrl() + other.get("avatar").getAsString());
            message.put("content", m.get("content").getAsString());
            message.put("date", m.get("date").getAsString());
            message.put("seen", "true");
            message.put("sender", mine ? "you" : "seconduser");
            message.put("type", m.get("type").getAsString());
            message.put("user_id", m.get("sender_id").getAsInt());
            message.put("username", mine ? captain.get("name").getAsString() : other.get("name").getAsString());
            messages.add(message);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messages", messages);
        data.put("seconduser", Map.of("id", other.get("id").getAsInt(), "name", other.get("name").getAsString(),
                "avatar", mapUrl() + other.get("avatar").getAsString()));
        data.put("yourinfo", Map.of("id", me, "name", captain.get("name").getAsString()));
        return answer(true, null, data);
    }

    /** The stored messages of the conversation, oldest first. */
    public synchronized JsonArray messages(int conversationId) {
        return conversations.get(conversationId).getAsJsonArray("messages").deepCopy();
    }

    private Object notificationsPage(Request r) {
        int page = Math.max(1, r.integer("page"));
        List<JsonObject> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(notifications.size(), page * PAGE_SIZE); i++) {
            items.add(notifications.get(i));
            seenNotifications.add(notifications.get(i).get("id").getAsInt());
        }
        return stringAnswer(true, null, items);
    }

    private Object deleteNotification(Request r) {
        int id = r.integer("id");
        boolean removed = notifications.removeIf(n -> n.get("id").getAsInt() == id);
        return removed ? stringAnswer(true, r.text("Deleted", "تم الحذف"), null)
                : stringAnswer(false, r.text("No such notification", "الإشعار غير موجود"), null);
    }

    public synchronized int notificationCount() {
        return notifications.size();
    }

    /** A driving route as Google's directions answer: one leg, one step, a straight encoded line. */
    private Object directions(String origin, String destination) {
        double[] from = point(origin), to = point(destination);
        // Only the first two comma-separated numbers of origin and destination are read, and a
        // missing parameter or one whose parts are not numbers gives INVALID_REQUEST; Google's
        // service also geocodes addresses and place IDs and refuses a request without a valid key
        // with REQUEST_DENIED, whereas here no address is looked up and any key parameter is
        // ignored.
        if (from == null || to == null) return Map.of("status", "INVALID_REQUEST", "routes", List.of());
        List<double[]> line = new ArrayList<>();
        int n = 5;
        // Google's route follows roads, but here it is a straight line in degrees cut into n = 5
        // equal steps, which gives six points counting both ends; from 24.0,46.0 to 24.5,46.5 the
        // points are 24.0,46.0 then 24.1,46.1 and so on up to 24.5,46.5, and encode later rounds
        // each to 1e-5 degrees.
        for (int i = 0; i <= n; i++) {
            line.add(new double[]{from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n});
        }
        Map<String, Object> step = Map.of("polyline", Map.of("points", encode(line)));
        // distance.value is the great-circle distance from km turned into whole metres, so 1.2 km
        // gives 1200; Google reports the distance along the roads, and its legs also carry
        // distance text, duration, start and end addresses and locations, none of which this leg
        // has.
        Map<String, Object> leg = Map.of("steps", List.of(step),
                "distance", Map.of("value", Math.round(km(from[0], from[1], to[0], to[1]) * 1000)));
        // A Google answer's routes also hold overview_polyline, bounds and summary, with
        // geocoded_waypoints beside them; this answer holds a single route with a single leg and
        // nothing else.
        return Map.of("status", "OK", "routes", List.of(Map.of("legs", List.of(leg))));
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Google's encoded polyline format: deltas of 1e-5 degrees, zig-zag signed, 5-bit chunks + 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long latE5 = Math.round(p[0] * 1e5), lngE5 = Math.round(p[1] * 1e5);
            encodeValue(latE5 - lastLat, out);
            encodeValue(lngE5 - lastLng, out);
            lastLat = latE5;
            lastLng = lngE5;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
