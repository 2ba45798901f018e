/*
 * Answers every request from one JSON tree read at start, whose relative times are turned into
 * clock times once in the constructor, so windows, deadlines and lecture times sit around the
 * moment this server started. An accept thread gives each connection its own daemon thread, yet
 * route and every handler run under one lock on this object, so the in-memory changes made by
 * posts never interleave. Each connection answers at most one request and then closes, and a
 * CONNECT tunnel also carries only one, unlike a relaying proxy.
 */
package standin;

import com.google.gson.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the university's campus servers that the app calls: the campus portals
 * (portal-*.example, campus1..7.example and cms.university.example: login, courses, attendance,
 * marks, quizzes, boards, GDBs, assignments, resources, videos, QR attendance), the campus content
 * host (portal-eight.example: each campus's JSON files, app_version.txt), the news, events and
 * notifications hosts, the helpline file, and the images the content names.
 *
 * One loopback socket is the HTTP proxy the JVM is pointed at (http/https.proxyHost and Port):
 * absolute-URL requests are answered directly; CONNECT tunnels are answered over TLS with the key
 * store made at build time. Every answer is computed from the data file (campus-data.json) and the
 * request; what the app posts (logins, quiz answers, board messages, GDB answers, uploads, QR
 * attendance) is kept in memory for the rest of this server's run.
 */
public final class CampusServer implements Closeable {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");
    private static final Pattern PORTAL = Pattern.compile("/+api/(ISB|LHR|ATK|SWL|VHR|WAH|ATD)(/.*)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CAMPUS_FILE = Pattern.compile("/([A-Za-z]+)/([A-Za-z_]+\\.json)");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] MARK_KINDS = {"QuizMarks", "AssignMarks", "Sessional1Marks", "Sessional2Marks", "LabAssignMarks",
            "LabSessional1Marks", "LabSessional2Marks", "LabFinalMarks", "Quiz_Assignment", "MidTerm", "FinalMarks"};

    private final JsonObject data;
    private final ServerSocket server;
    private final Set<String> imagePaths = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();      // UserToken -> regNumber
    private final Map<String, byte[]> uploads = new HashMap<>();     // "assignment id|regNumber" -> the file
    private SSLContext tls;
    private int nextMessageId = 1;

    private CampusServer(JsonObject data) throws IOException {
        this.data = data;
        collect(data);
        for (JsonObject c : courses())
            for (JsonObject b : objs(c, "boards"))
                for (JsonObject m : objs(b, "messages")) nextMessageId = Math.max(nextMessageId, num(m, "id") + 1);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop);
    }

    /** Loads the data file afresh, listens on a free loopback port and points the JVM's proxy setting at it. */
    public static CampusServer start() throws IOException {
        JsonObject data;
        try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("standin.data", "stubs/server/campus-data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        CampusServer s = new CampusServer(data);
        String host = InetAddress.getLoopbackAddress().getHostAddress(), port = Integer.toString(s.port());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", port);
        }
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- transport

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "campus-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                daemon(() -> serve(s));
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Map<String, String> headers = readHeaders(in);
            if (!line.startsWith("CONNECT ")) {
                exchange(line, headers, in, s.getOutputStream());
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            // TLS ends here with the key from tls(), not the target host's own certificate, so the
            // client gets an answer only if it trusts that key; a failed handshake is swallowed
            // below and the socket just closes.
            try (SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true)) {
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                line = readLine(ssl.getInputStream());
                if (line != null && !line.isEmpty()) exchange(line, readHeaders(ssl.getInputStream()), ssl.getInputStream(), ssl.getOutputStream());
            }
        } catch (Exception ignored) {
            // the client went away or refused the certificate: nothing to answer
        }
    }

    /**
     * Built on the first CONNECT and reused; the key store file and its password come from the
     * standin.keystore and standin.password properties when set. If loading throws, serve swallows
     * it, so HTTPS requests get no answer while plain HTTP ones still work.
     */
    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pw = System.getProperty("standin.password", "stand-in").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stand-in.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    private void exchange(String requestLine, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        String method = parts[0].toUpperCase(Locale.ROOT), target = parts.length > 1 ? parts[1] : "/", host = headers.getOrDefault("host", "");
        int scheme = target.indexOf("://");
        if (scheme > 0) {                                  // absolute URL: a request to the proxy
            int slash = target.indexOf('/', scheme + 3);
            host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        // Plus signs are escaped first so URLDecoder keeps them rather than turning them into
        // spaces; the query string is dropped, so no endpoint reads query parameters.
        String path = URLDecoder.decode(target.split("\\?", 2)[0].replace("+", "%2B"), "UTF-8");
        String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
        Reply reply;
        try {
            synchronized (this) {
                reply = route(method, host, path, headers, body);
            }
        } catch (RuntimeException e) {                     // a body or path that is not what the endpoint takes
            reply = error(400, "Bad Request", "Bad request: " + e);
        }
        out.write(("HTTP/1.1 " + reply.status + " " + reply.reason + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
                + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if (h.containsKey("content-length")) return in.readNBytes(Integer.parseInt(h.get("content-length")));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(size));
            while (!readLine(in).isEmpty()) ;              // trailers
        }
        return b.toByteArray();
    }

    private record Reply(int status, String reason, String type, byte[] body) {
    }

    private static Reply ok(JsonElement e) {
        return new Reply(200, "OK", "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** The reason phrase is what OkHttp's Response.message() gives the app. */
    private static Reply error(int status, String reason, String message) {
        return new Reply(status, reason, "application/json; charset=utf-8", GSON.toJson(json("ErrorMessage", message)).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String method, String host, String path, Map<String, String> headers, String body) {
        Matcher portal = PORTAL.matcher(path);
        if (portal.matches())
            return portal(method, portal.group(1).toUpperCase(Locale.ROOT), portal.group(2) == null ? "" : portal.group(2), body);
        if (!method.equals("GET") && !method.equals("HEAD")) return error(405, "Method Not Allowed", "Use GET.");
        // Each image URL the data names is answered with a picture made by png from the path's
        // hash instead of a real file; .jpg paths get PNG bytes too.
        if (imagePaths.contains(path)) return new Reply(200, "OK", "image/png", png(path.hashCode()));
        switch (path) {
            case "/api/MobileNotifications": return tagged(headers, "MobileNotifications", data.get("notifications"));
            case "/JSON/News.json": return tagged(headers, "News.json", data.get("news"));
            case "/JSON/Events.json": return tagged(headers, "Events.json", data.get("events"));
            case "/directory/helpline.txt": return ok(data.get("helpline"));
            case "/app_version.txt": return tagged(headers, "app_version.txt", data.get("appVersion"));
            default: break;
        }
        Matcher f = CAMPUS_FILE.matcher(path);
        JsonObject campus = f.matches() ? data.getAsJsonObject("campuses").getAsJsonObject(f.group(1)) : null;
        if (campus != null && campus.has(f.group(2))) return tagged(headers, f.group(2), campus.get(f.group(2)));
        return error(404, "Not Found", "No such file: " + host + path);
    }

    /** The app names the file it asks for in an Authorization header; a tag naming another file is refused. */
    private Reply tagged(Map<String, String> headers, String file, JsonElement content) {
        String tag = headers.get("authorization"), expected = str(data.getAsJsonObject("fileTags"), file);
        return tag == null || tag.equals(expected) ? ok(content) : error(401, "Unauthorized", "Authorization " + tag + " does not open " + file);
    }

    /** A campus portal endpoint: what follows /api/<campus code>. Path arguments that hold a RegNo take the rest of the path. */
    private Reply portal(String method, String campusCode, String rest, String body) {
        List<String> seg = new ArrayList<>();
        for (String s : rest.split("/")) if (!s.isEmpty()) seg.add(s);
        if (seg.size() < 2) return error(404, "Not Found", "No such endpoint: " + rest);
        List<String> a = seg.subList(2, seg.size());
        JsonObject req = method.equals("POST") && !body.isBlank() ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        return switch (method + " " + (seg.get(0) + "/" + seg.get(1)).toLowerCase(Locale.ROOT)) {
            case "GET login/getsessionlist" -> ok(data.get("sessions"));
            case "GET login/getprogramslist" -> ok(data.get("programs"));
            case "POST login/studentlogin" -> login(campusCode, req);
            case "POST marks/getstudentsemesterresults" -> semesterResults(req);
            case "POST marks/getstudentmarks" -> courseMarks(req);
            case "POST courses/qrattendance" -> a.equals(List.of("MarkAttendance")) ? markAttendance(req) : error(404, "Not Found", rest);
            case "GET courses/getallregisteredcoursedetailed" -> coursesDetailed(String.join("/", a));
            case "GET student/getcoursenotifycounts" -> notifyCounts(a.get(0));
            case "GET courseinformation/getcourseinformation" -> courseInformation(a.get(0), a.get(1));
            case "POST announcement/getannouncement" -> announcements(req);
            case "GET videos/getvideolessons" -> videos(String.join("/", a));
            case "GET student/getcoursehelpingmaterialsforstudent" -> resources(a.get(0), a.get(1), String.join("/", a.subList(2, a.size())));
            case "GET student/getallassignmentsforstudent" -> assignments(a.get(0), String.join("/", a.subList(1, a.size())));
            case "POST student/downloadresource" -> download(req);
            case "POST student/uploadassignmentfile" -> upload(req);
            case "POST quizzes/getquizzesbyofferedcourseid" -> quizList(req);
            case "POST quizzes/getstudentquizquestion" -> quizQuestions(req);
            case "POST quizzes/savequizanswer" -> saveQuizAnswer(req);
            case "POST mdb/getmdbbyofferedcourseid" -> boards(req);
            case "POST mdb/loadmdbmessages" -> boardMessages(req);
            case "POST mdb/mdbmessagereply" -> postMessage(req);
            case "POST gdb/getgdbbyofferedcourseid" -> gdbList(req);
            case "POST gdb/submittedgdbbyid" -> gdbAnswer(req);
            case "POST gdb/savegdbanswer" -> saveGdbAnswer(req);
            default -> error(404, "Not Found", "No such endpoint: " + method + " " + rest);
        };
    }

    // ---------------------------------------------------------------- login, results, marks, QR attendance

    private Reply login(String campusCode, JsonObject req) {
        String reg = str(req, "regNumber");
        JsonObject st = student(reg);
        if (st == null || !str(st, "password").equals(str(req, "password")) || !reg.trim().toUpperCase(Locale.ROOT).endsWith("/" + campusCode))
            return ok(json("ErrorMessage", "Invalid registration number or password."));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(st, "regNumber"));
        JsonArray registered = new JsonArray(), details = new JsonArray();
        for (JsonObject c : coursesOf(st)) {
            JsonObject r = json("Title", str(c, "title") + "(" + num(c, "credits") + ")", "Course_No", str(c, "no"), "StudentClass", str(c, "class"),
                    "Name", str(c, "teacher"), "course_marks_scheme_id", num(c, "scheme"), "offered_course_id", num(c, "ocid"),
                    "merger_id", num(c, "merger"), "isVirtualCourse", c.get("virtual").getAsBoolean());
            registered.add(r);
            List<JsonObject> lectures = lecturesFor(c, str(st, "regNumber"));
            long presents = lectures.stream().filter(l -> present(l, str(st, "regNumber"))).count();
            JsonObject d = r.deepCopy();
            d.addProperty("Lectures", lectures.size());
            d.addProperty("Presents", presents);
            d.addProperty("Absents", lectures.size() - presents);
            details.add(d);
        }
        JsonObject profile = json("studentName", str(st, "studentName"), "cellNo", str(st, "cellNo"), "regNumber", str(st, "regNumber"),
                "currentRegisteredCourses", registered.size());
        return ok(json("UserToken", token, "StudentProfile", profile, "RegisteredCourseDetails", registered, "lstCourseDetails", details));
    }

    /** Whether the request's UserToken was issued by a login of the student its regNumber names. */
    private boolean tokenValid(JsonObject req) {
        String reg = tokens.get(str(req, "UserToken"));
        return reg != null && reg.equalsIgnoreCase(str(req, "regNumber").trim());
    }

    /** Letter grade and grade points of a mark, on the university's scale. */
    private static Object[] grade(double marks) {
        // Walks the thresholds from the top until the mark reaches one: 72.5 is below 85, 80 and
        // 75 but not 71, so it gets B and 3.0.
        double[] min = {85, 80, 75, 71, 68, 64, 61, 58, 54, 50, 0}, gp = {4.0, 3.66, 3.33, 3.0, 2.66, 2.33, 2.0, 1.66, 1.3, 1.0, 0.0};
        String[] lg = {"A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D+", "D", "F"};
        int i = 0;
        while (marks < min[i]) i++;
        return new Object[]{lg[i], gp[i]};
    }

    /** Each semester with its courses, grades from the marks and the CGPA up to that semester. */
    private Reply semesterResults(JsonObject req) {
        if (!tokenValid(req))                              // Results shows its "no results" message
            return ok(json("StudentSemestersResult", new JsonArray(), "ErrorMessage", "Invalid or expired token. Please log in again."));
        JsonArray semesters = new JsonArray();
        double points = 0, credits = 0;
        for (JsonObject sem : objs(student(str(req, "regNumber")), "results")) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr(sem, "courses")) {
                JsonArray c = e.getAsJsonArray();
                Object[] g = grade(c.get(3).getAsDouble());
                points += (double) g[1] * c.get(2).getAsInt();
                credits += c.get(2).getAsInt();
                rows.add(json("Course_No", c.get(0), "Title", c.get(1), "Credits", c.get(2), "Marks", c.get(3), "LG", g[0],
                        "GP", String.format(Locale.ROOT, "%.2f", (double) g[1])));
            }
            // Points and credits carry over from earlier semesters, so this is the running CGPA: 3
            // credits at 4.0, then 3 at 2.0, give 4.00 and then 3.00.
            double cgpa = credits == 0 ? 0 : points / credits;
            semesters.add(json("SessionName", str(sem, "session"), "CGPA", String.format(Locale.ROOT, "%.2f", cgpa),
                    "ScholisticStatus", cgpa >= 2.0 ? "Good Standing" : "Probation", "StudentCoursesResult", rows));
        }
        return ok(json("StudentSemestersResult", semesters));
    }

    /** Both readers: MarksSummary (Gson: ID, Marks) and Result_Detailed (org.json: id, marks). */
    private Reply courseMarks(JsonObject req) {
        if (!tokenValid(req)) return error(401, "Unauthorized", "Invalid or expired token. Please log in again.");
        JsonObject st = student(str(req, "regNumber")), c = registeredCourse(st, "merger", num(req, "selectedOCID"));
        JsonObject reply = json("BlockReasonMessage", "");
        for (String k : MARK_KINDS) reply.add(k, new JsonArray());
        int id = 1;
        for (JsonElement e : c == null ? new JsonArray() : arr(c.getAsJsonObject("marks"), str(st, "regNumber"))) {
            JsonArray m = e.getAsJsonArray();
            // Each mark row reads as [kind, topic, total, obtained, date], and its kind names the
            // list it joins; IDs run from 1 across all kinds.
            reply.getAsJsonArray(m.get(0).getAsString()).add(json("ID", id, "id", id++, "Marks", m.get(3), "marks", m.get(3),
                    "Total_Marks", m.get(2), "Date_Time", m.get(4), "Q_A_Topic", m.get(1)));
        }
        reply.addProperty("courseMarksScheme", c == null ? num(req, "courseMarksScheme") : num(c, "scheme"));
        return ok(reply);
    }

    /** Marks the student present when the code is that of a lecture in progress of one of his courses. */
    private Reply markAttendance(JsonObject req) {
        JsonObject st = student(str(req, "RegNo")), course = null, lecture = null;
        String code = str(req, "QRCode").trim(), why = null;
        for (JsonObject c : courses())
            for (JsonObject l : objs(c, "lectures"))
                if (!code.isEmpty() && code.equals(str(l, "qr"))) {
                    course = c;
                    lecture = l;
                }
        if (st == null) why = "Unknown student.";
        else if (lecture == null) why = "This QR code is not the code of any lecture.";
        else if (!coursesOf(st).contains(course)) why = "You are not registered in " + str(course, "title") + ".";
        else if (!open(lecture)) why = "The lecture of " + str(course, "title") + " is not in progress (" + str(lecture, "start").replace('T', ' ')
                + " to " + str(lecture, "end").replace('T', ' ') + ").";
        if (why != null) return ok(json("message", "<h3>Attendance not marked</h3><p>" + why + "</p>"));
        String what = str(course, "title") + " (" + str(course, "no") + "), lecture: " + str(lecture, "topic");
        if (present(lecture, str(st, "regNumber"))) return ok(json("message", "<h3>Attendance already marked</h3><p>" + what + "</p>"));
        lecture.getAsJsonArray("present").add(str(st, "regNumber"));
        return ok(json("message", "<h3>Attendance marked</h3><p>" + str(st, "studentName") + " is present in " + what + ".</p>"));
    }

    // ---------------------------------------------------------------- course home, info, announcements, videos

    private Reply coursesDetailed(String reg) {
        JsonArray out = new JsonArray();
        JsonObject st = student(reg);
        for (JsonObject c : coursesOf(st)) {
            JsonArray rows = new JsonArray();
            for (JsonObject l : lecturesFor(c, str(st, "regNumber"))) {
                boolean p = present(l, str(st, "regNumber"));
                rows.add(json("Offered_Course_ID", num(c, "ocid"), "LectureTopics", str(l, "topic"), "AttendanceStatusDesc", p ? "Present" : "Absent",
                        "AttendanceStatus", p, "Topics_delivery_Time", str(l, "start"), "Topics_End_At", str(l, "end")));
            }
            out.add(json("RegNo", str(st, "regNumber"), "OCID", num(c, "ocid"), "MergerID", num(c, "merger"), "CourseMarksScheme", num(c, "scheme"),
                    "CourseNo", str(c, "no"), "CourseName", str(c, "title"), "Credits", num(c, "credits"), "Teacher", str(c, "teacher"),
                    "StudentAttendance", rows));
        }
        return ok(out);
    }

    /** What is open now in the course, and the resources put up in the last seven days. */
    private Reply notifyCounts(String ocid) {
        JsonObject c = course("ocid", ocid);
        if (c == null) return error(404, "Not Found", "No course " + ocid);
        int common = 0, faculty = 0, assignments = 0;
        for (JsonObject r : objs(c, "resources"))
            if (recent(str(r, "uploaded"))) {
                if (str(r, "material").equals("Common")) common++;
                else faculty++;
            }
        for (JsonObject a : objs(c, "assignments")) if (canSubmit(a)) assignments++;
        return ok(json("QuizNotifyCount", countOpen(c, "quizzes"), "GDBNotifyCount", countOpen(c, "gdbs"), "MDBNotifyCount", countOpen(c, "boards"),
                "AnnouncementNotifyCount", countOpen(c, "announcements"), "AssignmentNotifyCount", assignments,
                "CommonResourcesNotifyCount", common, "FacultyResourcesNotifyCount", faculty));
    }

    private Reply courseInformation(String courseNo, String merger) {
        JsonObject c = course("merger", merger);
        JsonArray books = new JsonArray(), pages = new JsonArray();
        if (c != null && str(c, "no").equalsIgnoreCase(courseNo.trim())) {
            for (JsonObject b : objs(c.getAsJsonObject("info"), "books"))
                books.add(json("OfferedCourseID", num(c, "merger"), "CourseID", num(c, "ocid"), "CourseNo", str(c, "no"), "Title", str(b, "title"),
                        "Subject", str(c, "title"), "Language", "English", "ClassificationNo", "", "EditionNo", str(b, "edition"),
                        "Publisher", str(b, "publisher"), "BookUrl", "", "AuthorName", str(b, "author"), "IsTextBook", b.get("textBook")));
            for (JsonObject p : objs(c.getAsJsonObject("info"), "pages"))
                pages.add(json("ContentType", "text/html", "CourseNo", str(c, "no"), "Description", str(p, "description"),
                        "OfferedCourseID", num(c, "merger"), "Title", str(p, "title")));
        }
        return ok(json("CourseBooks", books, "CourseInformations", pages));
    }

    /** The course's announcements shown now (OfferedCourseId is the offered course id here, not the merger id). */
    private Reply announcements(JsonObject req) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(str(req, "RegNo")), "ocid", num(req, "OfferedCourseId"));
        for (JsonObject a : objs(c, "announcements"))
            if (open(a))
                out.add(json("IsNewAnnouncment", recent(str(a, "start")), "Heading", str(a, "heading"), "Detail", str(a, "detail"),
                        "DisplayStartDate", str(a, "start"), "DisplayEndDate", str(a, "end"), "IsActive", true, "ToStudent", str(c, "class"),
                        "Sentby", str(a, "by")));
        return ok(json("AnnouncementDetail", out));
    }

    private Reply videos(String courseNo) {
        JsonArray out = new JsonArray();
        for (JsonObject v : objs(course("no", courseNo), "videos"))
            out.add(json("ID", num(v, "id"), "Thumbnail", str(v, "thumbnail"), "Name", str(v, "name"), "URL", str(v, "url"),
                    "HTMLURL", str(v, "html"), "YoutubeURL", str(v, "youtube")));
        return ok(json("ListVideoLesson", out));
    }

    // ---------------------------------------------------------------- resources and assignments

    private Reply resources(String merger, String courseNo, String reg) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(reg), "merger", merger);
        if (c != null && str(c, "no").equalsIgnoreCase(courseNo.trim()))
            for (JsonObject r : objs(c, "resources")) {
                JsonObject f = file(num(r, "file"));
                out.add(json("ID", num(r, "file"), "Course_Id", num(c, "ocid"), "MergerId", num(c, "merger"), "ResourceTitle", str(r, "title"),
                        "Link", "", "TypeId", 1, "FileType", str(f, "name").replaceFirst(".*\\.", ""), "MaterialType", str(r, "material"),
                        "FileSizeInMB", fileBytes(f).length / 1048576.0, "ContentType", str(f, "type"), "Title", str(f, "name"),
                        "Description", str(r, "description"), "PortalFileTypeID", str(r, "material").equals("Common") ? 2 : 1,
                        "UploadedBy", num(r, "by"), "UploadedAt", str(r, "uploaded"), "SessionID", 0, "ResourceId", num(r, "file"),
                        "GroupId", 0, "SharedType", str(r, "material"), "StudentRegNo", reg, "CourseTitle", str(c, "title")));
            }
        return ok(out);
    }

    private Reply assignments(String merger, String reg) {
        JsonArray out = new JsonArray();
        JsonObject st = student(reg), c = registeredCourse(st, "merger", merger);
        for (JsonObject a : objs(c, "assignments")) {
            JsonObject f = file(num(a, "file"));
            out.add(json("ID", num(a, "id"), "AssignmentID", num(a, "id"), "Course_Id", num(c, "ocid"), "MergerId", num(c, "merger"),
                    "ResourceId", num(a, "file"), "ResourceTitle", str(f, "name"), "TypeId", 1, "FileSizeInMB", fileBytes(f).length / 1048576.0,
                    "ContentType", str(f, "type"), "Link", "", "AssignmentTitle", str(a, "title"), "Description", str(a, "description"),
                    "DisplayStartDate", str(a, "start"), "DisplayEndDate", str(a, "end"), "SubmitDeadLine", str(a, "deadline"),
                    "ExtendedDays", num(a, "extendedDays"), "IsSubmitted", a.getAsJsonObject("submitted").has(str(st, "regNumber")) ? 1 : 0,
                    "AssignmentStatus", canSubmit(a) ? 1 : 0, "CourseTitle", str(c, "title")));
        }
        return ok(out);
    }

    private static boolean canSubmit(JsonObject a) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(date(str(a, "start"))) && !now.isAfter(date(str(a, "deadline")).plusDays(num(a, "extendedDays")));
    }

    /** The file of an assignment or a resource of a course the student is registered in, kept at his campus (CampusCode). */
    private Reply download(JsonObject req) {
        int id = num(req, "ResourceId");
        boolean hisCampus = str(req, "RegNo").toUpperCase(Locale.ROOT).endsWith("/" + str(req, "CampusCode").toUpperCase(Locale.ROOT));
        for (JsonObject c : hisCampus ? coursesOf(student(str(req, "RegNo"))) : List.<JsonObject>of())
            for (String list : new String[]{"assignments", "resources"})
                for (JsonObject item : objs(c, list))
                    if (num(item, "file") == id)
                        return ok(json("FileData", Base64.getEncoder().encodeToString(fileBytes(file(id))), "FileName", str(file(id), "name")));
        return error(404, "Not Found", "No file " + id + " in your courses.");
    }

    /** Keeps the file; the assignment then lists as submitted. The app looks for "successfully" in the text. */
    private Reply upload(JsonObject req) {
        JsonObject st = student(str(req, "Student_ID"));
        JsonObject a = byId(objs(registeredCourse(st, "merger", num(req, "OfferedCourse_ID")), "assignments"), num(req, "AssignmentID"));
        if (a == null) return error(404, "No such assignment in your courses", "No such assignment in your courses.");
        if (!canSubmit(a)) return error(403, "The submission deadline has passed", "The submission deadline has passed.");
        byte[] file = Base64.getMimeDecoder().decode(str(req, "FileData"));
        if (file.length == 0 || str(req, "FileName").isEmpty()) return error(400, "No file sent", "No file sent.");
        uploads.put(num(a, "id") + "|" + str(st, "regNumber"), file);
        a.getAsJsonObject("submitted").addProperty(str(st, "regNumber"), str(req, "FileName"));
        String text = "File " + str(req, "FileName") + " (" + file.length + " bytes) uploaded successfully for " + str(a, "title") + ".";
        return new Reply(200, "OK", "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- quizzes

    private Reply quizList(JsonObject req) {
        JsonObject st = student(str(req, "RegNo")), c = registeredCourse(st, "merger", num(req, "OfferedCourseId"));
        JsonArray out = new JsonArray();
        for (JsonObject q : objs(c, "quizzes")) {
            JsonObject at = attempt(q, st);
            boolean done = completed(q, at);
            out.add(json("QuizId", num(q, "id"), "StudentQuizId", at == null ? 0 : studentQuizId(q, st), "QuizTitle", str(q, "title"),
                    "TotalMarks", num(q, "marks"), "QuizDurationInMinutes", num(q, "minutes"), "TotalQuestionsAllowed", arr(q, "questions").size(),
                    "DisplayStartDate", str(q, "start"), "DisplayEndDate", str(q, "end"), "DisplayStartTime", str(q, "start").substring(11),
                    "DisplayEndTime", str(q, "end").substring(11), "OnCourseTitleId", num(c, "ocid"),
                    "IsExpired", LocalDateTime.now().isAfter(date(str(q, "end"))), "ObtainedMarks", done ? score(q, at) : -1.0,
                    "ElapsedTime", at == null ? 0.0 : elapsed(at), "IsAttemptedByStudent", at != null, "IsCompleted", done));
        }
        return ok(json("RegNo", st == null ? str(req, "RegNo") : str(st, "regNumber"), "OfferedCourseId", num(req, "OfferedCourseId"),
                "ListOfferedCourseIdQuiz", out, "ErrorMessage", c == null ? "You are not registered in this course." : ""));
    }

    private static JsonObject attempt(JsonObject quiz, JsonObject st) {
        return st == null ? null : quiz.getAsJsonObject("attempts").getAsJsonObject(str(st, "regNumber"));
    }

    private static boolean completed(JsonObject quiz, JsonObject attempt) {
        return attempt != null && attempt.getAsJsonObject("answers").size() == arr(quiz, "questions").size();
    }

    /** The attempt's id: quiz id * 100 + the student's place in the data (1-based). */
    private int studentQuizId(JsonObject quiz, JsonObject st) {
        return num(quiz, "id") * 100 + objs(data, "students").indexOf(st) + 1;
    }

    private static double elapsed(JsonObject attempt) {
        return Duration.between(date(str(attempt, "started")), LocalDateTime.now()).getSeconds();
    }

    /** The quiz's marks shared out over its questions, for the questions answered with the correct choice. */
    private static double score(JsonObject quiz, JsonObject attempt) {
        int right = 0;
        for (JsonObject q : objs(quiz, "questions"))
            if (num(attempt.getAsJsonObject("answers"), String.valueOf(num(q, "id"))) == num(q, "correct")) right++;
        // Rounded to two places: 10 marks, 3 questions and 2 right give round(666.67) = 667, so
        // 6.67.
        return Math.round(100.0 * num(quiz, "marks") * right / arr(quiz, "questions").size()) / 100.0;
    }

    /** Whether the attempt may still answer: the quiz is open and its time is not over (one minute of grace). */
    private static boolean inTime(JsonObject quiz, JsonObject attempt) {
        return open(quiz) && elapsed(attempt) <= num(quiz, "minutes") * 60 + 60;
    }

    /** Opens the student's attempt, or resumes it, and gives the questions not answered yet; unused choices are "". */
    private Reply quizQuestions(JsonObject req) {
        JsonObject st = student(str(req, "StudentID"));
        JsonObject quiz = byId(objs(registeredCourse(st, "merger", num(req, "OfferedCourseId")), "quizzes"), num(req, "QuizID"));
        JsonArray list = new JsonArray();
        if (quiz == null || !open(quiz))
            return ok(json("QuizID", num(req, "QuizID"), "StudentQuizId", 0, "StartTime", fmt(LocalDateTime.now()), "ElapsedTime", 0.0, "ListQuizQuestions", list));
        JsonObject at = attempt(quiz, st);
        // The attempt and its clock start on the first request for the questions; later requests
        // resume it, and once inTime fails the list comes back empty while the attempt is kept.
        if (at == null) quiz.getAsJsonObject("attempts").add(str(st, "regNumber"), at = json("started", fmt(LocalDateTime.now()), "answers", new JsonObject()));
        int sqid = studentQuizId(quiz, st);
        for (JsonObject q : inTime(quiz, at) ? objs(quiz, "questions") : List.<JsonObject>of()) {
            if (at.getAsJsonObject("answers").has(String.valueOf(num(q, "id")))) continue;
            JsonObject out = json("StudentQuizId", sqid, "StartTime", str(at, "started"), "ElapsedTime", elapsed(at),
                    "QuizQuestionID", num(q, "id"), "QuestionText", str(q, "text"));
            JsonArray choices = arr(q, "choices");
            for (int i = 0; i < 5; i++) {
                out.addProperty("ID" + (i + 1), i < choices.size() ? choices.get(i).getAsJsonArray().get(0).getAsInt() : 0);
                out.addProperty("AnswerText" + (i + 1), i < choices.size() ? choices.get(i).getAsJsonArray().get(1).getAsString() : "");
            }
            list.add(out);
        }
        return ok(json("QuizID", num(quiz, "id"), "StudentQuizId", sqid, "StartTime", str(at, "started"), "ElapsedTime", elapsed(at), "ListQuizQuestions", list));
    }

    /** Records the choice once; a second answer to the same question is IsAlreadySubmit. */
    private Reply saveQuizAnswer(JsonObject req) {
        int sqid = num(req, "StudentQuizId");
        List<JsonObject> students = objs(data, "students");
        // Undoes studentQuizId: 1203 is quiz 12 and the third student in the data. The quiz is
        // searched for in every course, not only the student's.
        JsonObject st = sqid % 100 >= 1 && sqid % 100 <= students.size() ? students.get(sqid % 100 - 1) : null, quiz = null;
        for (JsonObject c : courses()) if (byId(objs(c, "quizzes"), sqid / 100) != null) quiz = byId(objs(c, "quizzes"), sqid / 100);
        JsonObject at = quiz == null ? null : attempt(quiz, st), question = quiz == null ? null : byId(objs(quiz, "questions"), num(req, "QuestionId"));
        String qid = String.valueOf(num(req, "QuestionId")), why = null;
        boolean choiceOk = false;
        for (JsonElement ch : arr(question, "choices")) choiceOk |= ch.getAsJsonArray().get(0).getAsInt() == num(req, "ChoiceId");
        if (at == null || (req.has("RegNo") && !str(st, "regNumber").equalsIgnoreCase(str(req, "RegNo")))) why = "No such attempt of this student.";
        else if (question == null) why = "No such question in this quiz.";
        else if (!choiceOk) why = "No such choice for this question.";
        // A repeated answer gives IsSaved true with IsAlreadySubmit true, and the first choice
        // stays.
        boolean already = why == null && at.getAsJsonObject("answers").has(qid);
        if (why == null && !already && !inTime(quiz, at)) why = "The time for this quiz is over.";
        if (why == null && !already) at.getAsJsonObject("answers").addProperty(qid, num(req, "ChoiceId"));
        return ok(json("IsSaved", why == null, "IsCompleted", quiz != null && completed(quiz, at), "IsAlreadySubmit", already,
                "ElapsedTime", at == null ? 0.0 : elapsed(at), "ErrorMessage", why != null ? why : already ? "This question has already been answered." : ""));
    }

    // ---------------------------------------------------------------- moderated discussion boards

    private Reply boards(JsonObject req) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(str(req, "RegNo")), "merger", num(req, "OfferedCourseId"));
        for (JsonObject b : objs(c, "boards"))
            out.add(json("ID", num(b, "id"), "OfferedCourseId", num(c, "merger"), "Topic", str(b, "topic"), "DisplayStartDate", str(b, "start"),
                    "DisplayEndDate", str(b, "end"), "Graded", str(b, "graded"), "Status", open(b) ? "OPEN" : "CLOSED"));
        return ok(json("MDBDetail", out));
    }

    /** The student's course and board with that id, or null when it is not in his courses. */
    private JsonObject[] board(JsonObject st, int id) {
        for (JsonObject c : coursesOf(st)) if (byId(objs(c, "boards"), id) != null) return new JsonObject[]{c, byId(objs(c, "boards"), id)};
        return null;
    }

    private Reply boardMessages(JsonObject req) {
        JsonObject[] cb = board(student(str(req, "RegNo")), num(req, "MDBID"));
        JsonArray out = new JsonArray();
        for (JsonObject m : cb == null ? List.<JsonObject>of() : objs(cb[1], "messages"))
            out.add(json("MessageLevel", num(m, "replyTo") == 0 ? 0 : 1, "MessageId", num(m, "id"), "ReplyToId", num(m, "replyTo"),
                    "ModeratedBoardId", num(cb[1], "id"), "MessageText", str(m, "text"), "MessageDate", str(m, "date"),
                    "MessageByDisplayText", str(m, "by"), "IsFacultyReply", m.get("faculty")));
        return ok(json("MDBID", num(req, "MDBID"), "OfferedCourseId", cb == null ? num(req, "OfferedCourseId") : num(cb[0], "merger"), "MDBMessages", out));
    }

    /** A new message (ReplyToId 0) goes to the end, a reply to the end of its thread; the answer is exactly true or false. */
    private Reply postMessage(JsonObject req) {
        JsonObject[] cb = board(student(str(req, "MessageBy")), num(req, "MDBID"));
        String text = str(req, "MessageText").trim();
        if (cb == null || !open(cb[1]) || text.isEmpty()) return ok(new JsonPrimitive(false));
        List<JsonObject> messages = objs(cb[1], "messages");
        JsonObject target = byId(messages, num(req, "ReplyToId"));
        if (num(req, "ReplyToId") != 0 && target == null) return ok(new JsonPrimitive(false));
        // Replies are kept one level deep, so a reply to a reply joins its root's thread. With
        // messages 1, 2 (a reply to 1) and 3, a reply to 2 gets replyTo 1 and goes in at index 2,
        // after the last message of that thread.
        int root = target == null ? 0 : num(target, "replyTo") == 0 ? num(target, "id") : num(target, "replyTo"), at = messages.size();
        if (root != 0) for (int i = 0; i < messages.size(); i++) if (num(messages.get(i), "id") == root || num(messages.get(i), "replyTo") == root) at = i + 1;
        String by = str(req, "MessageByDisplayText").isEmpty() ? str(req, "MessageBy") : str(req, "MessageByDisplayText");
        messages.add(at, json("id", nextMessageId++, "replyTo", root, "text", text, "date", fmt(LocalDateTime.now()), "by", by, "faculty", false));
        // objs gives a new list over the elements, so the insertion only reaches the data by
        // replacing the messages array.
        JsonArray updated = new JsonArray();
        messages.forEach(updated::add);
        cb[1].add("messages", updated);
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- graded discussion boards

    /** The student's course and GDB with that id, or null when it is not in his courses. */
    private JsonObject[] gdb(JsonObject st, int id) {
        for (JsonObject c : coursesOf(st)) if (byId(objs(c, "gdbs"), id) != null) return new JsonObject[]{c, byId(objs(c, "gdbs"), id)};
        return null;
    }

    private Reply gdbList(JsonObject req) {
        JsonObject st = student(str(req, "RegNo")), c = registeredCourse(st, "merger", num(req, "OfferedCourseId"));
        JsonArray out = new JsonArray();
        for (JsonObject g : objs(c, "gdbs")) {
            JsonObject answer = g.getAsJsonObject("answers").getAsJsonObject(str(st, "regNumber"));
            out.add(json("ID", num(g, "id"), "OfferedCourseId", num(c, "merger"), "GDBTitle", str(g, "title"), "Topic", str(g, "topic"),
                    "TotalMarks", num(g, "marks"), "DisplayStartDate", str(g, "start"), "DisplayEndDate", str(g, "end"), "PostedOnDate", str(g, "posted"),
                    "ObtainedMarks", answer != null && answer.has("marks") ? num(answer, "marks") : -1, "IsSubmittedByStudent", answer != null,
                    "Status", open(g) ? "OPEN" : "CLOSED"));
        }
        return ok(json("GDBDetail", out));
    }

    private Reply gdbAnswer(JsonObject req) {
        JsonObject st = student(str(req, "RegNo"));
        JsonObject[] cg = gdb(st, num(req, "GDBID"));
        JsonObject answer = cg == null ? null : cg[1].getAsJsonObject("answers").getAsJsonObject(str(st, "regNumber"));
        return ok(json("Answer", answer == null ? "" : str(answer, "text"), "Status", cg != null && open(cg[1]) ? "OPEN" : "CLOSED"));
    }

    private Reply saveGdbAnswer(JsonObject req) {
        JsonObject st = student(str(req, "RegNo"));
        JsonObject[] cg = gdb(st, num(req, "GDBID"));
        String text = str(req, "GDBAnswer").trim(), why = null;
        if (cg == null) why = "No such GDB in your courses.";
        else if (!open(cg[1])) why = "This GDB is closed.";
        else if (cg[1].getAsJsonObject("answers").has(str(st, "regNumber"))) why = "An answer has already been submitted.";
        else if (text.isEmpty()) why = "The answer is empty.";
        if (why == null) cg[1].getAsJsonObject("answers").add(str(st, "regNumber"), json("text", text));
        return ok(json("isSaved", why == null, "ErrorMessage", why == null ? "" : why));
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> courses() {
        return objs(data, "courses");
    }

    private JsonObject student(String reg) {
        for (JsonObject s : objs(data, "students")) if (reg != null && str(s, "regNumber").equalsIgnoreCase(reg.trim())) return s;
        return null;
    }

    private List<JsonObject> coursesOf(JsonObject st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : arr(st, "courses")) if (course("ocid", id.getAsString()) != null) out.add(course("ocid", id.getAsString()));
        return out;
    }

    /** The course whose key (ocid, merger or no) has that value. */
    private JsonObject course(String key, Object value) {
        for (JsonObject c : courses()) if (str(c, key).equalsIgnoreCase(String.valueOf(value).trim())) return c;
        return null;
    }

    /** The student's course whose key has that value, or null when he is not registered in it. */
    private JsonObject registeredCourse(JsonObject st, String key, Object value) {
        JsonObject c = course(key, value);
        return c != null && coursesOf(st).contains(c) ? c : null;
    }

    /** The lectures that count for the student: those held (ended), and those he was marked present in. */
    private static List<JsonObject> lecturesFor(JsonObject course, String reg) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : objs(course, "lectures")) if (LocalDateTime.now().isAfter(date(str(l, "end"))) || present(l, reg)) out.add(l);
        return out;
    }

    private static boolean present(JsonObject lecture, String reg) {
        for (JsonElement p : arr(lecture, "present")) if (p.getAsString().equalsIgnoreCase(reg)) return true;
        return false;
    }

    private static int countOpen(JsonObject course, String list) {
        return (int) objs(course, list).stream().filter(CampusServer::open).count();
    }

    private static boolean open(JsonObject o) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(date(str(o, "start"))) && !now.isAfter(date(str(o, "end")));
    }

    private static boolean recent(String date) {
        return !date(date).isBefore(LocalDateTime.now().minusDays(7));
    }

    private JsonObject file(int id) {
        return data.getAsJsonObject("files").getAsJsonObject(String.valueOf(id));
    }

    /**
     * A file's content is its text field as ISO-8859-1 bytes, so FileSizeInMB is that string's
     * length divided by 1048576.
     */
    private static byte[] fileBytes(JsonObject f) {
        return str(f, "text").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (num(o, "id") == id) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /**
     * Once collect has run, every date in the data must match the DATE pattern; any other form
     * throws here, and the request gets a 400.
     */
    private static LocalDateTime date(String s) {
        return LocalDateTime.parse(s, DATE);
    }

    private static String fmt(LocalDateTime d) {
        return d.withNano(0).format(DATE);
    }

    /** Turns the data's relative dates ("now-3d+90m") into dates, and notes the image paths the data names. */
    private void collect(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
        }
    }

    /**
     * Resolved once, against the clock at start: if the server starts at 10:00, "now-1d+90m"
     * becomes the previous day at 11:30. Other strings stay as they are, and an image URL is noted
     * by its path alone, which is why route serves it on any host.
     */
    private JsonElement resolve(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            collect(e);
            return e;
        }
        Matcher m = RELATIVE.matcher(e.getAsString());
        if (!m.matches()) {
            if (e.getAsString().matches("https?://[^/]+/images/[^/]+\\.(png|jpg)")) imagePaths.add(e.getAsString().replaceFirst("https?://[^/]+", ""));
            return e;
        }
        LocalDateTime d = LocalDateTime.now();
        for (Matcher o = OFFSET.matcher(m.group(1)); o.find(); ) {
            long n = Long.parseLong(o.group(1));
            d = o.group(2).equals("d") ? d.plusDays(n) : o.group(2).equals("h") ? d.plusHours(n) : d.plusMinutes(n);
        }
        return new JsonPrimitive(fmt(d));
    }

    /** A small solid PNG whose colour follows the image's name, so pictures tell apart. */
    private static byte[] png(int seed) {
        // floorMod keeps a negative hash within the seven colours, so a given path always gets the
        // same colour, and every image is 96 by 64 whatever the data names.
        int w = 96, h = 64, rgb = new int[]{0x3F51B5, 0x009688, 0xE91E63, 0xFF9800, 0x607D8B, 0x8BC34A, 0x795548}[Math.floorMod(seed, 7)];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);                                    // filter: none
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
            z.finish();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(d);
        out.writeInt(d.length);
        out.writeBytes(type);
        out.write(d);
        out.writeInt((int) crc.getValue());
    }
}
