/*
 * Stand-in for a WebUntis school server: the JSON-RPC 2.0 interface over HTTPS that
 * api/WebUntisApi talks to (POST https://<host:port>/WebUntis/jsonrpc.do;jsessionid=<id>?school=<school>).
 * No such server is reachable here, so this one runs on this machine (the JDK's HttpsServer) with a
 * certificate made at start by keytool, and answers every method the app calls from the data of a
 * small school it holds: classes, teachers, subjects, rooms, a weekly plan of lessons with a
 * cancellation, a room change, a substitution and an irregular lesson, holidays, exams, status
 * colours. Errors come as the protocol gives them: {"error":{"code":..,"message":..}} with -8500 for
 * an unknown school, -8504 for a wrong user or password, -8998 for a blocked user, -8520 without a
 * session, -32601 for an unknown method.
 *
 * Point the app at it with the server setting webuntis_user_schoolUrl = getAddress() (host:port)
 * and the school SCHOOL. A caller in the same JVM trusts the certificate with trustInThisJvm();
 * main() starts it on its own and writes a trust store for -Djavax.net.ssl.trustStore.
 */
package webuntis.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUntisStubServer {

    public static final String SCHOOL = "stub-school";
    public static final String PASSWORD = "secret";

    private static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("yyyyMMdd");

    // id, short name, long name
    private static final Object[][] CLASSES = {{1, "1a", "Class 1a"}, {2, "2b", "Class 2b"}};
    private static final Object[][] TEACHERS = {{11, "SMI", "Smith"}, {12, "JON", "Jones"}, {13, "BRO", "Brown"}};
    private static final Object[][] SUBJECTS = {{21, "MA", "Mathematics"}, {22, "EN", "English"},
            {23, "BIO", "Biology"}, {24, "HI", "History"}, {25, "PE", "Physical Education"}};
    private static final Object[][] ROOMS = {{31, "R101"}, {32, "R102"}, {33, "LAB"}, {34, "GYM"}};
    // id, fore name, surname, class
    private static final Object[][] STUDENTS = {{101, "Anna", "Berg", 1}, {102, "Ben", "Kraus", 2}};
    // user, person type (2 teacher, 5 student), person id, blocked
    private static final Object[][] USERS = {{"teacher", 2, 11, false}, {"student", 5, 101, false},
            {"locked", 5, 102, true}};
    private static final int[][] PERIODS = {{800, 845}, {850, 935}, {955, 1040}, {1045, 1130}};

    /**
     * The weekly plan: weekday (1 = Monday), period, class, subject (0 = none), teacher, room,
     * then the change of the lesson: code, original teacher, original room, lesson text.
     */
    private static final Object[][] LESSONS = {
            {1, 0, 1, 21, 11, 31, null, 0, 0, null},
            {1, 1, 1, 22, 12, 31, null, 0, 0, null},
            {1, 2, 1, 23, 13, 33, null, 0, 0, null},
            {1, 0, 2, 22, 12, 32, null, 0, 0, null},
            {2, 0, 1, 24, 12, 31, null, 0, 0, null},
            {2, 1, 1, 21, 11, 31, "cancelled", 0, 0, null},
            {2, 2, 1, 25, 13, 34, null, 0, 0, null},
            {3, 0, 1, 22, 12, 31, null, 0, 0, null},
            {3, 1, 1, 21, 11, 32, null, 0, 31, null},
            {4, 0, 1, 23, 11, 33, null, 13, 0, null},
            {4, 1, 1, 24, 12, 31, null, 0, 0, null},
            {5, 0, 1, 21, 11, 31, null, 0, 0, null},
            {5, 1, 1, 0, 12, 31, "irregular", 0, 0, "Museum visit"},
            {5, 2, 2, 21, 11, 32, null, 0, 0, null},
    };

    private final int port;
    private final Map<String, Object[]> sessions = new HashMap<>();
    private final long startTime = System.currentTimeMillis();
    private HttpsServer server;
    private SSLContext clientContext;
    private KeyStore trustStore;

    /**
     * @param port the port to listen on; 0 takes a free one
     */
    public WebUntisStubServer(int port) {
        this.port = port;
    }

    public WebUntisStubServer start() throws Exception {
        char[] password = "stubpass".toCharArray();
        File dir = Files.createTempDirectory("webuntis-stub").toFile();
        File keyFile = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);

        trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trustStore);
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/WebUntis/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * @return host:port, the value for the app's server setting
     */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Lets HTTPS connections of this JVM (the app's HttpsURLConnection) trust this server's
     * certificate.
     */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String sessionId = null;
            // The session is found only through the ;jsessionid= path parameter; no JSESSIONID
            // cookie is read, and authenticate sets none, unlike a WebUntis server.
            int sessionStart = path.indexOf(";jsessionid=");
            if (sessionStart >= 0) {
                sessionId = path.substring(sessionStart + ";jsessionid=".length());
                path = path.substring(0, sessionStart);
            }
            String school = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("school=")) {
                    school = URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("jsonrpc", "2.0");
            int status = 200;
            if (!"POST".equals(exchange.getRequestMethod()) || !"/WebUntis/jsonrpc.do".equals(path)) {
                status = 404;
            } else {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                reply.put("id", request.opt("id"));
                try {
                    reply.put("result", call(school, sessionId, request.getString("method"),
                            request.optJSONObject("params")));
                } catch (RpcError e) {
                    reply.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
                }
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private Object call(String school, String sessionId, String method, JSONObject params)
            throws RpcError, JSONException {
        if (!SCHOOL.equalsIgnoreCase(school)) {
            throw new RpcError(-8500, "invalid schoolname");
        }
        if (method.equals("authenticate")) {
            return authenticate(params);
        }
        Object[] user;
        synchronized (sessions) {
            user = sessionId == null ? null : sessions.get(sessionId);
            if (user != null && method.equals("logout")) {
                sessions.remove(sessionId);
            }
        }
        if (user == null) {
            throw new RpcError(-8520, "not authenticated");
        }
        if (params == null) {
            params = new JSONObject();
        }
        LocalDate today = LocalDate.now();
        switch (method) {
            case "logout":
                return JSONObject.NULL;
            case "getKlassen":
                return list(CLASSES);
            case "getTeachers":
                return list(TEACHERS);
            case "getSubjects":
                return list(SUBJECTS);
            case "getRooms":
                return list(ROOMS);
            case "getDepartments":
                return new JSONArray().put(new JSONObject().put("id", 1).put("name", "MAIN").put("longName", "Main building"));
            case "getPersonId":
                for (Object[] student : STUDENTS) {
                    // Only students (type 5) are looked up, so a teacher lookup (type 2), which
                    // WebUntis answers, always gives 0 here.
                    if (params.optInt("type") == 5 && params.optString("fn").equalsIgnoreCase((String) student[1])
                            && params.optString("sn").equalsIgnoreCase((String) student[2])) {
                        return student[0];
                    }
                }
                return 0;
            case "getTimetable":
                return timetable(params.getInt("type"), params.getInt("id"),
                        date(params, "startDate"), date(params, "endDate"), false);
            case "getSubstitutions":
                // A departmentId in the request is not read; changes of every class come back, as
                // WebUntis gives them for department 0.
                return timetable(0, 0, date(params, "startDate"), date(params, "endDate"), true);
            case "getStatusData":
                return new JSONObject()
                        .put("lstypes", new JSONArray()
                                .put(new JSONObject().put("ls", colors("000000", "f49f25")))
                                .put(new JSONObject().put("oh", colors("000000", "250eb0")))
                                .put(new JSONObject().put("ex", colors("000000", "a0b0c0"))))
                        .put("codes", new JSONArray()
                                .put(new JSONObject().put("cancelled", colors("ffffff", "b1b3b4")))
                                .put(new JSONObject().put("irregular", colors("ffffff", "a781b5"))));
            case "getHolidays":
                return new JSONArray()
                        .put(holiday(1, "FD", "Founders' Day", today.plusDays(14), today.plusDays(14)))
                        .put(holiday(2, "AB", "Autumn break", today.plusDays(30), today.plusDays(39)));
            case "getExams":
                LocalDate from = date(params, "startDate"), to = date(params, "endDate");
                JSONArray exams = new JSONArray();
                // An examTypeId in the request is not read; both exams come back for any type,
                // whenever their day lies in the range.
                addExam(exams, from, to, 1, today.plusDays(7), 1, 11, 21, PERIODS[0]);
                addExam(exams, from, to, 2, today.plusDays(10), 2, 12, 22, PERIODS[1]);
                return exams;
            case "getClassregEvents":
                JSONArray events = new JSONArray();
                LocalDate eventDay = today.minusDays(3);
                if (!eventDay.isBefore(date(params, "startDate")) && !eventDay.isAfter(date(params, "endDate"))) {
                    events.put(new JSONObject().put("studentid", 101).put("surname", "Berg").put("forname", "Anna")
                            .put("date", key(eventDay)).put("subject", "MA").put("reason", "Late").put("text", "10 minutes"));
                }
                return events;
            case "getTimegridUnits":
                JSONArray days = new JSONArray();
                for (int day = 2; day <= 6; day++) {
                    JSONArray units = new JSONArray();
                    for (int[] period : PERIODS) {
                        units.put(new JSONObject().put("startTime", period[0]).put("endTime", period[1]));
                    }
                    days.put(new JSONObject().put("day", day).put("timeUnits", units));
                }
                return days;
            case "getCurrentSchoolyear":
                return schoolYear(today);
            case "getSchoolyears":
                return new JSONArray().put(schoolYear(today.minusYears(1))).put(schoolYear(today));
            case "getLatestImportTime":
                // The import time stays the moment this object was built for the server's whole
                // life, because its data never changes.
                return startTime;
            default:
                throw new RpcError(-32601, "Method not found");
        }
    }

    private Object authenticate(JSONObject params) throws RpcError, JSONException {
        String name = params == null ? "" : params.optString("user");
        String password = params == null ? "" : params.optString("password");
        for (Object[] user : USERS) {
            if (((String) user[0]).equalsIgnoreCase(name)) {
                if ((Boolean) user[3]) {
                    throw new RpcError(-8998, "user is blocked");
                }
                if (!PASSWORD.equals(password)) {
                    break;
                }
                String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                synchronized (sessions) {
                    sessions.put(sessionId, user);
                }
                JSONObject result = new JSONObject().put("sessionId", sessionId)
                        .put("personType", user[1]).put("personId", user[2]);
                if ((Integer) user[1] == 5) {
                    result.put("klasseId", STUDENTS[((Integer) user[2]) - 101][3]);
                }
                return result;
            }
        }
        throw new RpcError(-8504, "bad credentials");
    }

    /**
     * Lessons between two days for an element (1 class, 2 teacher, 3 subject, 4 room, 5 student),
     * or only the changed lessons of every class for the substitutions.
     */
    private JSONArray timetable(int type, int id, LocalDate from, LocalDate to, boolean changesOnly) throws JSONException {
        JSONArray result = new JSONArray();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            DayOfWeek weekday = day.getDayOfWeek();
            for (int i = 0; i < LESSONS.length; i++) {
                Object[] lesson = LESSONS[i];
                if ((Integer) lesson[0] != weekday.getValue()) {
                    continue;
                }
                boolean changed = lesson[6] != null || (Integer) lesson[7] != 0 || (Integer) lesson[8] != 0;
                boolean matches;
                switch (type) {
                    case 1: matches = lesson[2].equals(id); break;
                    case 2: matches = lesson[4].equals(id) || lesson[7].equals(id); break;
                    case 3: matches = lesson[3].equals(id); break;
                    case 4: matches = lesson[5].equals(id) || lesson[8].equals(id); break;
                    case 5: matches = id >= 101 && id - 101 < STUDENTS.length && lesson[2].equals(STUDENTS[id - 101][3]); break;
                    default: matches = changesOnly && changed;
                }
                if (!matches) {
                    continue;
                }
                int[] period = PERIODS[(Integer) lesson[1]];
                JSONObject json = new JSONObject()
                        .put("id", Long.parseLong(key(day)) * 100 + i)
                        .put("date", Integer.parseInt(key(day)))
                        .put("startTime", period[0])
                        .put("endTime", period[1])
                        .put("kl", new JSONArray().put(new JSONObject().put("id", lesson[2])))
                        .put("te", new JSONArray().put(element(lesson[4], lesson[7])))
                        .put("su", (Integer) lesson[3] == 0 ? new JSONArray()
                                : new JSONArray().put(new JSONObject().put("id", lesson[3])))
                        .put("ro", new JSONArray().put(element(lesson[5], lesson[8])));
                if (lesson[6] != null) {
                    json.put("code", lesson[6]);
                }
                if (lesson[9] != null) {
                    json.put("lstext", lesson[9]);
                }
                if (changesOnly) {
                    json.put("type", "cancelled".equals(lesson[6]) ? "cancel"
                            : (Integer) lesson[8] != 0 ? "rmchg" : (Integer) lesson[7] != 0 ? "subst" : "add");
                }
                result.put(json);
            }
        }
        return result;
    }

    private static JSONObject element(Object id, Object originalId) throws JSONException {
        JSONObject json = new JSONObject().put("id", id);
        if ((Integer) originalId != 0) {
            json.put("orgid", originalId);
        }
        return json;
    }

    private static JSONArray list(Object[][] rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object[] row : rows) {
            JSONObject json = new JSONObject().put("id", row[0]).put("name", row[1]);
            json.put("longName", row.length > 2 ? row[2] : row[1]);
            array.put(json.put("active", true));
        }
        return array;
    }

    private static JSONObject colors(String fore, String back) throws JSONException {
        return new JSONObject().put("foreColor", fore).put("backColor", back);
    }

    private static JSONObject holiday(int id, String name, String longName, LocalDate start, LocalDate end)
            throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("longName", longName)
                .put("startDate", Integer.parseInt(key(start))).put("endDate", Integer.parseInt(key(end)));
    }

    private static void addExam(JSONArray exams, LocalDate from, LocalDate to, int id, LocalDate day,
                                int classId, int teacherId, int subjectId, int[] period) throws JSONException {
        if (!day.isBefore(from) && !day.isAfter(to)) {
            exams.put(new JSONObject().put("id", id).put("date", Integer.parseInt(key(day)))
                    .put("startTime", period[0]).put("endTime", period[1])
                    .put("classes", new JSONArray().put(classId))
                    .put("teachers", new JSONArray().put(teacherId))
                    .put("subject", new JSONArray().put(subjectId)));
        }
    }

    private static JSONObject schoolYear(LocalDate day) throws JSONException {
        int year = day.getMonthValue() >= 8 ? day.getYear() : day.getYear() - 1;
        return new JSONObject().put("id", year).put("name", year + "/" + (year + 1))
                .put("startDate", year * 10000 + 801).put("endDate", (year + 1) * 10000 + 731);
    }

    private static LocalDate date(JSONObject params, String name) throws JSONException {
        return LocalDate.parse(String.valueOf(params.get(name)), KEY);
    }

    private static String key(LocalDate day) {
        return day.format(KEY);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Runs the server on its own: args [port [trust store file]]. Prints the server setting for the
     * app and writes the certificate into a trust store (password "stubpass").
     */
    public static void main(String[] args) throws Exception {
        WebUntisStubServer stub = new WebUntisStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        File trustFile = new File(args.length > 1 ? args[1] : "webuntis-stub-trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            stub.trustStore.store(out, "stubpass".toCharArray());
        }
        System.out.println("webuntis_user_schoolUrl=" + stub.getAddress() + " school=" + SCHOOL
                + " users=teacher,student (password " + PASSWORD + "), locked");
        System.out.println("trust: -Djavax.net.ssl.trustStore=" + trustFile.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=stubpass -Djavax.net.ssl.trustStoreType=PKCS12");
    }
}
