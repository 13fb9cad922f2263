/*
 * Talks to a school timetable server over JSON-RPC 2.0 by HTTPS POST and turns its answers into
 * the app's model objects. Each call wraps its method and params with buildRequest and posts them
 * through sendRequest, which puts the session id and school name in the URL. login must run first:
 * it authenticates, stores the session id and resolves the element id that getTimetable queries.
 * Names for teachers, subjects, rooms and classes are cached by id in sparse arrays, filled lazily
 * and read by parseLesson. Most failures are caught and recorded in the shared lastError object
 * that getError exposes, instead of being thrown.
 */
package de.brimetia.network.api;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import de.brimetia.network.model.NamedItem;
import de.brimetia.network.model.TimetableEntry;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Logger;
import de.brimetia.network.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUntisApi {
    /**
     * Set by a successful login and sent as a path parameter on every request URL after that,
     * including the logout call.
     */
    private String sessionId;
    /**
     * elementId is -1 until login resolves it. elementType is the kind passed to login; it is
     * reused in timetable and person queries and decides how parseLesson fills the teacher slot.
     */
    private int elementId, elementType;
    private String server, schoolName, username, password;
    /**
     * Id-to-name caches keyed by server ids. Each is null until first loaded and is replaced whole
     * by its load method.
     */
    private SparseArrayCompat<NamedItem> classNames;
    private SparseArrayCompat<NamedItem> teacherNames;
    private SparseArrayCompat<NamedItem> subjectNames;
    private SparseArrayCompat<String> roomNames;
    /**
     * A single mutable error record. logError, logErrorNoCode and checkError update it in place,
     * while login replaces it for not-found cases, so a reference taken earlier from getError does
     * not see a replacement.
     */
    private ConnectivityUtil.ConnectionFinishedEvent lastError = new ConnectivityUtil.ConnectionFinishedEvent();

    /**
     * Reads the stored login parameters for the stored user type. Type 1 gives the class name,
     * type 5 gives first and last name, type 2 gives an empty array and any other type gives null.
     * The array shape matches what login reads for the same element type.
     */
    public static String[] getLoginParams(Context context) {
        String[] ret = null;
        switch (Preferences.getWebuntisUserType(context)) {
            case 1:
                ret = new String[] {
                        Preferences.getPersonClass(context)
                };
                break;
            case 5:
                ret = new String[] {
                        Preferences.getPersonFirst(context),
                        Preferences.getPersonLast(context)
                };
                break;
            case 2:
                ret = new String[0];
                break;
        }
        return ret;
    }

    /**
     * Only stores the settings; nothing goes over the network until login. elementId starts at -1,
     * so getTimetable returns an empty list before a login.
     */
    public WebUntisApi(String server, String schoolName, String username, String password) {
        this.server = server;
        this.schoolName = schoolName;
        this.username = username;
        this.password = password;
        this.elementId = -1;
        lastError = new ConnectivityUtil.ConnectionFinishedEvent();
    }

    /**
     * Codes treated as fatal: the authentication code, -8507, and -1, which is the code logError
     * records for exceptions.
     */
    public static boolean isFatalError(int errorCode) {
        return isAuthError(errorCode) || errorCode == -8507
                || errorCode == -1;
    }

    public static boolean isAuthError(int errorCode) {
        return errorCode == -7004;
    }

    public ConnectivityUtil.ConnectionFinishedEvent getError() {
        return lastError;
    }

    /**
     * Authenticates, then resolves and returns the element id for the given type. Returns -1 when
     * elementType is -1, when server is shorter than five characters or schoolName shorter than
     * three, or when the type is not 1, 2 or 5. Returns the server's error code when
     * authentication is refused. A class or person that is not found leaves the id at zero or
     * below, with code -11 or -10 in lastError. An exception records code -1 and still returns the
     * current elementId.
     */
    public int login(int elementType, String[] params) {
        int ret = -1;
        if (elementType != -1) {
            if (server.length() >= 5 && schoolName.length() >= 3) {
                try {
                    // Stored before any request so that getPersonId can send it as the person
                    // type.
                    this.elementType = elementType;

                    JSONObject credentials = new JSONObject();
                    credentials.put("user", username);
                    credentials.put("password", password);
                    JSONObject request = buildRequest("authenticate", credentials);
                    JSONObject loginResult = new JSONObject(sendRequest(request));
                    if (!checkError(loginResult)) {
                        // The credentials variable is reused to hold the result object that
                        // carries sessionId and personId.
                        credentials = loginResult.getJSONObject("result");
                        sessionId = credentials.getString("sessionId");
                        switch (elementType) {
                            // Type 2 takes its id straight from the authenticate answer. Types 1
                            // and 5 need an extra lookup, which uses the session id set just
                            // above.
                            case 2:
                                elementId = credentials.getInt("personId");
                                break;
                            case 1:
                                elementId = findClassId(params[0]);
                                if (elementId <= 0)
                                {
                                    lastError = new ConnectivityUtil.ConnectionFinishedEvent();
                                    lastError.setCode(-11);
                                    lastError.setMessage("Class not found.");
                                }
                                break;
                            case 5:
                                elementId = getPersonId(params);
                                if (elementId <= 0)
                                {
                                    lastError = new ConnectivityUtil.ConnectionFinishedEvent();
                                    lastError.setCode(-10);
                                    lastError.setMessage("User not found");
                                }
                                break;
                            default:
                                return ret;
                        }
                    } else {
                        // checkError has put the server's code in lastError, so that code is
                        // returned instead of an id.
                        return lastError.getCode();
                    }
                } catch (Exception ex) {
                    logError(ex);
                }
                ret = elementId;
            }
        }
        return ret;
    }

    /**
     * Best effort only: the response is parsed but not inspected, and any failure just records
     * code 0 in lastError.
     */
    public void logout() {
        try {
            JSONObject request = buildRequest("logout", null);
            JSONObject logoutResult = new JSONObject(sendRequest(request));
        } catch (Exception ex) {
            logErrorNoCode(ex);
        }
    }

    /**
     * Looks up a person by first name values[0] and surname values[1], sending dob as 0. Returns
     * the server's integer result, or -1 after an error answer or an exception.
     */
    private int getPersonId(String[] values) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("type", elementType);
            jsonParams.put("fn", values[0]);
            jsonParams.put("sn", values[1]);
            jsonParams.put("dob", 0);
            JSONObject request = buildRequest("getPersonId", jsonParams);
            JSONObject jsonResult = new JSONObject(sendRequest(request));
            if (jsonResult.has("result")) {
                return jsonResult.getInt("result");
            } else {
                checkError(jsonResult);
            }
        } catch (Exception ex) {
            logError(ex);
        }
        return -1;
    }

    /**
     * Builds a JSON-RPC 2.0 envelope. For logout it yields
     * {"jsonrpc":"2.0","method":"logout","id":"ID"}, because a null params is left out. Every
     * request carries the same fixed id.
     */
    private JSONObject buildRequest(String method, JSONObject params)
            throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("jsonrpc", "2.0");
        ret.put("method", method);
        if (params != null)
            ret.put("params", params);
        ret.put("id", "ID");

        return ret;
    }

    private String sendRequest(JSONObject data) throws IOException {
        // The school name is URL-encoded as a query value, so a space in it is sent as a plus
        // sign. The server and session id are inserted without encoding.
        String url = "https://" + server + "/WebUntis/jsonrpc.do;jsessionid="
                + sessionId
                + "?school="
                + URLEncoder.encode(schoolName, "UTF-8");
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url)
                .openConnection();
        // Read timeout of 100 s and connect timeout of 150 s, given in milliseconds.
        urlConnection.setReadTimeout(100000);
        urlConnection.setConnectTimeout(150000);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty(
                URLEncoder.encode("Accept", "UTF-8"),
                URLEncoder.encode("application/json", "UTF-8"));
        urlConnection.setRequestProperty(
                URLEncoder.encode("Content-type", "UTF-8"),
                URLEncoder.encode("application/json", "UTF-8"));
        try {
            // The body has to be written before connect and getResponseCode, which send the
            // request and wait for the status.
            OutputStream os = urlConnection.getOutputStream();
            os.write(data.toString().getBytes("UTF-8"));
            os.close();
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            String result = null;
            // Only 200 and 201 count as success. Any other status, for example 500, becomes an
            // IOException with the message HTTP 500.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line breaks, so a newline is put back after each line,
                        // and a non-empty body ends with one trailing newline.
                        sb.append(line + "\n");
                    }
                    br.close();
                    Logger.debug(WebUntisApi.class.getSimpleName(), sb.toString());
                    result = sb.toString();

                    break;
                default:
                    throw new IOException("HTTP " + responseCode);
            }
            return result;
        } catch (IOException e) {
            // an error or a failed status releases the connection and its socket
            urlConnection.disconnect();
            throw e;
        }
    }

    /**
     * Fetches six consecutive days starting at the given date, one request per day with equal
     * start and end date, and merges all lessons into one list. month is zero-based as in
     * GregorianCalendar, so 0 means January. Unlike the other calls, network and JSON failures
     * here propagate as exceptions.
     */
    public List<TimetableEntry> getTimetable(Context context, int year, int month, int day)
        throws IOException, JSONException
    {
        Logger.logEvent(context, "WebUntisApi.getTimetableList", "Instance Bundle: {" +
                year + ", " +
                month + ", " +
                day + "}");

        List<TimetableEntry> ret;
        if (elementId <= 0) {
            ret = new ArrayList<>();
        } else {
            // A cache is loaded when it is null or empty, so a load that failed earlier is retried
            // here. parseLesson needs all four caches.
            if (teacherNames == null || teacherNames.size() == 0)
                loadTeachers();
            if (subjectNames == null || subjectNames.size() == 0)
                loadSubjects();
            if (roomNames == null || roomNames.size() == 0)
                loadRooms();
            if (classNames == null || classNames.size() == 0)
                loadClasses();

            ret = new ArrayList<>();

            Calendar c = new GregorianCalendar(year, month, day);
            // Six days from a Monday cover Monday to Saturday. Adding to DAY_OF_YEAR also rolls
            // over month and year ends.
            for (int i = 0; i < 6; ++i) {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("id", elementId);
                jsonParams.put("type", elementType);
                jsonParams.put("startDate",
                        CalendarUtils.getDateKeyFormat().format(c.getTime()));
                jsonParams.put("endDate",
                        CalendarUtils.getDateKeyFormat().format(c.getTime()));
                c.add(Calendar.DAY_OF_YEAR, 1);

                JSONObject jsonRequest = buildRequest("getTimetable", jsonParams);
                Logger.debug(WebUntisApi.class.getSimpleName(), jsonRequest.toString());
                Logger.logEvent(context, "WebUntisApi.getTimetableList", "ServerRequest: {" + jsonRequest.toString() + "}");
                JSONObject jsonResult = new JSONObject(sendRequest(jsonRequest));
                Logger.logEvent(context, "WebUntisApi.getTimetableList", "ServerResult: {" + jsonResult.toString() + "}");
                // An error answer for one day is recorded in lastError and adds no lessons for
                // that day; the loop still continues with the next day.
                if (!jsonResult.has("result"))
                {
                    checkError(jsonResult);
                }
                else
                {
                    JSONArray jsonLessons = jsonResult.getJSONArray("result");
                    for (int a = 0; a < jsonLessons.length(); ++a) {
                        JSONObject jsonLesson = jsonLessons.getJSONObject(a);
                        ret.add(parseLesson(jsonLesson));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps one lesson object to a TimetableEntry. Only the first id in each of the ro, te, su and
     * kl arrays is used, and names are resolved from the caches. An id that is missing stays -1
     * and finds no cache entry.
     */
    private TimetableEntry parseLesson(JSONObject jsonLesson) throws JSONException {
        JSONArray jsonRooms = jsonLesson.has("ro") ? jsonLesson
                .getJSONArray("ro") : null;
        JSONArray jsonTeachers = jsonLesson.has("te") ? jsonLesson
                .getJSONArray("te") : null;
        JSONArray jsonSubjects = jsonLesson.has("su") ? jsonLesson
                .getJSONArray("su") : null;
        JSONArray jsonClasses = jsonLesson.has("kl") ? jsonLesson
                .getJSONArray("kl") : null;

        String statusText = null;
        JSONObject jsonObject;

        int teacherId = -1, roomId = -1, classId = -1, subjectId = -1;
        if (jsonTeachers != null && jsonTeachers.length() > 0) {
            jsonObject = jsonTeachers.getJSONObject(0);
            teacherId = jsonObject.getInt("id");
            // Status priority: a teacher with orgid gives changed_teacher, a room with orgid
            // overrides that with changed_room, and a code field overrides both. With none of
            // these the status stays null.
            if (jsonObject.has("orgid"))
                statusText = "changed_teacher";
        }
        if (jsonRooms != null && jsonRooms.length() > 0) {
            jsonObject = jsonRooms.getJSONObject(0);
            roomId = jsonObject.getInt("id");
            if (jsonObject.has("orgid"))
                statusText = "changed_room";
        }
        if (jsonClasses != null && jsonClasses.length() > 0) {
            jsonObject = jsonClasses.getJSONObject(0);
            classId = jsonObject.getInt("id");
        }
        if (jsonSubjects != null && jsonSubjects.length() > 0) {
            jsonObject = jsonSubjects.getJSONObject(0);
            subjectId = jsonObject.getInt("id");
        }
        if (jsonLesson.has("code")) {
            statusText = jsonLesson.getString("code");
        }

        // A subject that is missing, or whose short name is the text null, falls back to lstext
        // for both names, or else to no subject.
        NamedItem subject = subjectNames.get(subjectId);
        if (subject == null || subject.getShortName().equals("null")) {
            if (jsonLesson.has("lstext")) {
                subject = new NamedItem(-1L, jsonLesson.getString("lstext"), jsonLesson.getString("lstext"));
            } else {
                subject = null;
            }
        }

        // Unknown rooms become an empty string, never null.
        String room = roomNames.get(roomId);
        if (room == null || room.equals("null")) {
            room = "";
        }

        NamedItem teacher;
        // For element type 2 the teacher slot holds the lesson's class entry instead of a teacher
        // entry.
        if (elementType == 2) {
            teacher = classNames.get(classId);
        } else {
            teacher = teacherNames.get(teacherId);

        }
        if (teacher == null) {
            teacher = null;
        }

        // id, date, startTime and endTime are required. A lesson missing any of them throws a
        // JSONException, which getTimetable passes on.
        return new TimetableEntry(jsonLesson.getLong("id"),
                jsonLesson.getLong("date"), jsonLesson.getInt("startTime"),
                jsonLesson.getInt("endTime"), subject, teacher, room, statusText);
    }

    /**
     * Replaces the teacher cache with a short and long name per id. A failed request leaves the
     * cache empty. A malformed entry stops the loop but keeps the entries read before it.
     */
    private void loadTeachers() {
        JSONArray jsonTeachers = requestList("getTeachers");
        teacherNames = new SparseArrayCompat<>();

        try {
            for (int i = 0; i < jsonTeachers.length(); ++i) {
                teacherNames.put(jsonTeachers.getJSONObject(i).getInt("id"), new NamedItem(-1L,
                        jsonTeachers.getJSONObject(i).getString("name"),
                        jsonTeachers.getJSONObject(i).getString("longName")));
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
    }

    /**
     * Loads only when the cache is null, not when it is empty. An unknown id falls back to a
     * placeholder item built with null names.
     */
    public String getTeacherName(int id) {
        if (teacherNames == null) {
            loadTeachers();
        }
        return teacherNames.get(id, new NamedItem(-1L, null, null)).getLongName();
    }

    /**
     * Fills the subject cache the same way as loadTeachers, with the same partial-result behaviour
     * on a malformed entry.
     */
    private void loadSubjects() {
        JSONArray jsonSubjects = requestList("getSubjects");
        subjectNames = new SparseArrayCompat<>();
        try {
            for (int i = 0; i < jsonSubjects.length(); ++i) {
                JSONObject json = jsonSubjects.getJSONObject(i);
                subjectNames.put(json.getInt("id"), new NamedItem(-1L, json.getString("name"),
                        json.getString("longName")));
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
    }

    /**
     * longName chooses between the long and short name. Unknown ids use a placeholder item built
     * with null names.
     */
    public String getSubjectName(int id, boolean longName) {
        if (subjectNames == null) {
            loadSubjects();
        }
        return longName ? subjectNames.get(id, new NamedItem(-1L, null, null)).getLongName()
                : subjectNames.get(id, new NamedItem(-1L, null, null)).getShortName();
    }

    /**
     * Rooms keep only their short name, so roomNames stores strings rather than NamedItem.
     */
    private void loadRooms() {
        JSONArray jsonRooms = requestList("getRooms");
        roomNames = new SparseArrayCompat<>();
        try {
            for (int i = 0; i < jsonRooms.length(); ++i) {
                roomNames.put(jsonRooms.getJSONObject(i).getInt("id"), jsonRooms.getJSONObject(i)
                        .getString("name"));
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
    }

    /**
     * Requests classes without a school year, which leaves params out of the request.
     */
    private void loadClasses() {
        JSONArray jsonClasses = fetchClasses(null);
        classNames = new SparseArrayCompat<>();
        try {
            JSONObject json;
            for (int i = 0; i < jsonClasses.length(); ++i) {
                json = jsonClasses.getJSONObject(i);
                classNames.put(json.getInt("id"), new NamedItem(-1L, json.getString("name"),
                        json.getString("longName")));

            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
    }

    /**
     * Returns a new list ordered by ascending id, the order SparseArrayCompat keeps. The list is
     * empty if loading failed.
     */
    public List<NamedItem> getClasses() {
        if (classNames == null || classNames.size() == 0) {
            loadClasses();
        }
        List<NamedItem> list = new ArrayList<NamedItem>();
        for (int i = 0; i < classNames.size(); i++) {
            list.add(classNames.valueAt(i));
        }
        return list;
    }

    /**
     * Requests the class list again instead of using classNames. It matches the trimmed name
     * case-insensitively, so " 5a " finds a class named 5A. The first match wins, and no match
     * gives -1.
     */
    private int findClassId(String className) {
        JSONArray jsonClasses = fetchClasses(null);

        int id = -1;
        JSONObject json;
        for (int i = 0; i < jsonClasses.length() && id == -1; ++i) {
            try {
                json = jsonClasses.getJSONObject(i);
                if (json.getString("name").equalsIgnoreCase(className.trim()))
                    id = json.getInt("id");
            } catch (Exception e) {
                logError(e);
            }
        }

        return id;
    }

    /**
     * This loads through getClasses only when the cache is null, so an empty cache is not reloaded
     * here.
     */
    public String getClassName(int id) {
        if (classNames == null) {
            getClasses();
        }
        return classNames.get(id, new NamedItem(-1L, null, null)).getLongName();
    }

    /**
     * With a school year id, the request carries it as schoolyearId. An error answer or an
     * exception yields an empty array, so only lastError tells a failure apart from an empty list.
     */
    private JSONArray fetchClasses(String schoolYearId) {
        try {
            JSONObject jsonParams = null;
            if (schoolYearId != null) {
                jsonParams = new JSONObject();
                jsonParams.put("schoolyearId", schoolYearId);
            }
            JSONObject jsonRequest = buildRequest("getKlassen", jsonParams);
            JSONObject jsonResult = new JSONObject(sendRequest(jsonRequest));
            if (jsonResult.has("result")) {
                return jsonResult.getJSONArray("result");
            } else {
                checkError(jsonResult);
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
        return new JSONArray();
    }

    /**
     * Returns the result object, or an empty object after an error answer or an exception.
     */
    public JSONObject getStatusData() {
        try {
            JSONObject jsonRequest = buildRequest("getStatusData", null);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            if (result.has("result")) {
                return result.getJSONObject("result");
            } else {
                checkError(result);
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
        return new JSONObject();
    }

    /**
     * Goes through requestList, so a failure gives an empty array and details in lastError.
     */
    public JSONArray getHolidays() {
        return requestList("getHolidays");
    }

    /**
     * The window runs from three months before now to three months after. c moves back three
     * months and is formatted, then moves forward six. With now in June that covers March to
     * September, on the same day of the month.
     */
    public JSONArray getClassRegEvents() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("startDate", CalendarUtils.getDateKeyFormat().format(c.getTime()));
            c.add(Calendar.MONTH, 6);
            jsonParams.put("endDate", CalendarUtils.getDateKeyFormat().format(c.getTime()));

            JSONObject jsonRequest = buildRequest("getClassregEvents", jsonParams);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            if (result.has("result")) {
                return result.getJSONArray("result");
            } else {
                checkError(result);
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
        return new JSONArray();
    }

    /**
     * Uses the same six-month window as getClassRegEvents, with a fixed exam type id sent as a
     * string.
     */
    public JSONArray getExams()
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("examTypeId", "1");
            jsonParams.put("startDate", CalendarUtils.getDateKeyFormat().format(c.getTime()));
            c.add(Calendar.MONTH, 6);
            jsonParams.put("endDate", CalendarUtils.getDateKeyFormat().format(c.getTime()));

            JSONObject jsonRequest = buildRequest("getExams", jsonParams);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            if (result.has("result")) {
                return result.getJSONArray("result");
            } else {
                checkError(result);
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
        return new JSONArray();
    }

    /**
     * Shared path for list calls without parameters. Returns the result array, or an empty array
     * after an error answer or an exception, with details in lastError.
     */
    private JSONArray requestList(String method)
    {
        try {
            JSONObject jsonRequest = buildRequest(method, null);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            if (result.has("result")) {
                return result.getJSONArray("result");
            } else {
                checkError(result);
            }
        } catch (Exception e) {
            logErrorNoCode(e);
        }
        return new JSONArray();
    }

    /**
     * Returns the whole response text without checking for an error member. On an exception it
     * records code 0 and returns the exception message instead.
     */
    public String requestRaw(String method)
    {
        try {
            JSONObject jsonRequest = buildRequest(method, null);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            return result.toString();
        } catch (Exception e) {
            logErrorNoCode(e);
            return e.getMessage();
        }
    }

    /**
     * Sends a timetable request with constant id, type and date range. Returns the raw response
     * text, or null on failure. Unlike the other calls, it only logs and leaves lastError
     * unchanged.
     */
    public String getSampleTimetable()
    {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("id", 17);
            jsonParams.put("type", 3);
            jsonParams.put("startDate", "20150219");
            jsonParams.put("endDate", "20150226");

            JSONObject jsonRequest = buildRequest("getTimetable", jsonParams);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            return result.toString();
        } catch (Exception e) {
            Logger.debug(WebUntisApi.class.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Works like getSampleTimetable but calls getSubstitutions, with department id 0.
     */
    public String getSampleSubstitutions()
    {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("startDate", "20150219");
            jsonParams.put("endDate", "20150226");
            jsonParams.put("departmentId", 0);

            JSONObject jsonRequest = buildRequest("getSubstitutions", jsonParams);
            JSONObject result = new JSONObject(sendRequest(jsonRequest));
            return result.toString();
        } catch (Exception e) {
            Logger.debug(WebUntisApi.class.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Records code -1, which isFatalError treats as fatal. It is used where a failure blocks login
     * or a class or person lookup.
     */
    private void logError(Exception ex) {
        Logger.debug(WebUntisApi.class.getSimpleName(), ex.getMessage());
        lastError.setCode(-1);
        lastError.setMessage(ex.getMessage());
    }

    /**
     * Records code 0, which neither isFatalError nor isAuthError accepts. It is used for failures
     * that leave partial or empty results.
     */
    private void logErrorNoCode(Exception ex) {
        Logger.debug(WebUntisApi.class.getSimpleName(), ex.getMessage());
        lastError.setCode(0);
        lastError.setMessage(ex.getMessage());
    }

    // Returns true if the server answered with an error; code -8509 is ignored.
    private boolean checkError(JSONObject result) throws JSONException {
        boolean ret = false;
        // Every checked answer is logged, whether or not it holds an error.
        Logger.debug(WebUntisApi.class.getSimpleName(), result.toString());
        if (result.has("error")) {
            JSONObject error = result.getJSONObject("error");
            switch (error.getInt("code")) {
                case -8509:
                    break;
                default:
                    // Any other code, for example -7004, is copied with its message into
                    // lastError, and for that code isAuthError then returns true.
                    lastError.setMessage(error.getString("message"));
                    lastError.setCode(error.getInt("code"));
                    ret = true;
                    break;
            }
        }
        return ret;
    }
}
