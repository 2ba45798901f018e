package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the university's campus servers that the app calls: the campus portals
 * (portal-*.example, campus1..7.example, cms.university.example: login, courses, attendance, marks,
 * quizzes, boards, GDBs, assignments, resources, videos, QR attendance), the campus content host
 * (portal-eight.example: per-campus JSON files, app_version.txt), the feeds and notifications hosts,
 * the helpline file and the images the content names.
 *
 * One loopback socket acts as the HTTP proxy the JVM is pointed at (http/https.proxyHost/Port):
 * absolute-URL requests are answered directly, CONNECT tunnels are answered over TLS with the key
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
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject data;
    private final ServerSocket server;
    private final Set<String> imagePaths = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();          // UserToken -> regNumber
    private final Map<String, byte[]> uploads = new HashMap<>();         // assignment id|regNumber -> file bytes
    private SSLContext tls;
    private int nextMessageId = 1;

    private CampusServer(JsonObject data) throws IOException {
        this.data = data;
        collect(data);
        for (JsonElement c : data.getAsJsonArray("courses"))
            for (JsonElement b : arr(c.getAsJsonObject(), "boards"))
                for (JsonElement m : arr(b.getAsJsonObject(), "messages"))
                    nextMessageId = Math.max(nextMessageId, num(m.getAsJsonObject(), "id") + 1);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "campus-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Loads the data file afresh, listens on a free loopback port and points the JVM's proxy setting at it. */
    public static CampusServer start() throws IOException {
        String file = System.getProperty("standin.data", "stubs/server/campus-data.json");
        JsonObject data;
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        CampusServer s = new CampusServer(data);
        String port = Integer.toString(s.port());
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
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

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "campus-stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Map<String, String> headers = readHeaders(in);
            if (line.startsWith("CONNECT ")) {
                OutputStream raw = s.getOutputStream();
                raw.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                raw.flush();
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                in = ssl.getInputStream();
                line = readLine(in);
                if (line == null || line.isEmpty()) return;
                exchange(line, readHeaders(in), in, ssl.getOutputStream());
                ssl.close();
            } else {
                exchange(line, headers, in, s.getOutputStream());
            }
        } catch (Exception ignored) {
            // the client went away or the handshake failed: nothing to answer
        }
    }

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
        String method = parts[0].toUpperCase(Locale.ROOT), target = parts.length > 1 ? parts[1] : "/";
        String host = headers.getOrDefault("host", "");
        int scheme = target.indexOf("://");
        if (scheme > 0) {                                  // absolute URL: the request came to the proxy
            int slash = target.indexOf('/', scheme + 3);
            host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = target.split("\\?", 2)[0];
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        byte[] body = readBody(in, headers);
        Reply reply;
        try {
            synchronized (this) {
                reply = route(method, host, path, headers, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {                     // a body that is not the JSON expected
            reply = new Reply(400, "Bad Request", "application/json", bytes(json("ErrorMessage", "Bad request: " + e)));
        }
        String head = "HTTP/1.1 " + reply.status + " " + reply.reason + "\r\nContent-Type: " + reply.type
                + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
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
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(readFully(in, size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) ; // trailers
        } else if (h.containsKey("content-length")) {
            b.write(readFully(in, Integer.parseInt(h.get("content-length"))));
        }
        return b.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, r; off < n; off += r) if ((r = in.read(buf, off, n - off)) < 0) throw new IOException("short body");
        return buf;
    }

    private static final class Reply {
        final int status; final String reason, type; final byte[] body;
        Reply(int status, String reason, String type, byte[] body) {
            this.status = status; this.reason = reason; this.type = type; this.body = body;
        }
    }

    private static Reply ok(JsonElement e) {
        return new Reply(200, "OK", "application/json; charset=utf-8", bytes(e));
    }

    private static Reply error(int status, String reason, String message) {
        return new Reply(status, reason, "application/json; charset=utf-8", bytes(json("ErrorMessage", message)));
    }

    private static Reply text(String s) {
        return new Reply(200, "OK", "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] bytes(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String method, String host, String path, Map<String, String> headers, String body) {
        Matcher portal = PORTAL.matcher(path);
        if (portal.matches()) return portal(method, portal.group(1).toUpperCase(Locale.ROOT), portal.group(2) == null ? "" : portal.group(2), body);
        if (!method.equals("GET") && !method.equals("HEAD")) return error(405, "Method Not Allowed", "Use GET.");
        if (path.equals("/api/MobileNotifications")) return tagged(headers, "MobileNotifications", data.get("notifications"));
        if (path.equals("/JSON/News.json")) return tagged(headers, "News.json", data.get("news"));
        if (path.equals("/JSON/Events.json")) return tagged(headers, "Events.json", data.get("events"));
        if (path.equals("/directory/helpline.txt")) return ok(data.get("helpline"));
        if (path.equals("/app_version.txt")) return tagged(headers, "app_version.txt", data.get("appVersion"));
        if (imagePaths.contains(path)) return new Reply(200, "OK", "image/png", png(path.hashCode()));
        Matcher f = CAMPUS_FILE.matcher(path);
        if (f.matches() && data.getAsJsonObject("campuses").has(f.group(1))) {
            JsonObject campus = data.getAsJsonObject("campuses").getAsJsonObject(f.group(1));
            if (campus.has(f.group(2))) return tagged(headers, f.group(2), campus.get(f.group(2)));
        }
        return error(404, "Not Found", "No such file: " + host + path);
    }

    /** The app names the file it asks for in the Authorization header; a tag naming another file is refused. */
    private Reply tagged(Map<String, String> headers, String file, JsonElement content) {
        String tag = headers.get("authorization");
        String expected = data.getAsJsonObject("fileTags").get(file).getAsString();
        if (tag != null && !tag.equals(expected)) return error(401, "Unauthorized", "Authorization " + tag + " does not open " + file);
        return ok(content);
    }

    private Reply portal(String method, String campusCode, String rest, String body) {
        List<String> seg = new ArrayList<>();
        for (String s : rest.split("/")) if (!s.isEmpty()) seg.add(s);
        if (seg.size() < 2) return error(404, "Not Found", "No such endpoint: " + rest);
        String key = method + " " + (seg.get(0) + "/" + seg.get(1)).toLowerCase(Locale.ROOT);
        List<String> args = seg.subList(2, seg.size());
        JsonObject req = method.equals("POST") ? new JsonParser().parse(body.isEmpty() ? "{}" : body).getAsJsonObject() : new JsonObject();
        switch (key) {
            case "GET login/getsessionlist": return ok(data.get("sessions"));
            case "GET login/getprogramslist": return ok(data.get("programs"));
            case "POST login/studentlogin": return login(campusCode, req);
            case "POST marks/getstudentsemesterresults": return semesterResults(req);
            case "POST marks/getstudentmarks": return courseMarks(req);
            case "POST courses/qrattendance":
                if (args.size() == 1 && args.get(0).equalsIgnoreCase("MarkAttendance")) return markAttendance(req);
                break;
            case "GET courses/getallregisteredcoursedetailed": return ok(coursesDetailed(String.join("/", args)));
            case "GET student/getcoursenotifycounts": return args.isEmpty() ? error(404, "Not Found", "No course") : notifyCounts(args.get(0));
            case "GET courseinformation/getcourseinformation": return args.size() < 2 ? error(404, "Not Found", "No course") : courseInformation(args.get(0), args.get(1));
            case "POST announcement/getannouncement": return announcements(req);
            case "GET videos/getvideolessons": return videos(String.join("/", args));
            case "GET student/getcoursehelpingmaterialsforstudent":
                return args.size() < 3 ? error(404, "Not Found", "No course") : resources(args.get(0), args.get(1), String.join("/", args.subList(2, args.size())));
            case "GET student/getallassignmentsforstudent":
                return args.size() < 2 ? error(404, "Not Found", "No course") : assignments(args.get(0), String.join("/", args.subList(1, args.size())));
            case "POST student/downloadresource": return download(req);
            case "POST student/uploadassignmentfile": return upload(req);
            case "POST quizzes/getquizzesbyofferedcourseid": return quizList(req);
            case "POST quizzes/getstudentquizquestion": return quizQuestions(req);
            case "POST quizzes/savequizanswer": return saveQuizAnswer(req);
            case "POST mdb/getmdbbyofferedcourseid": return boards(req);
            case "POST mdb/loadmdbmessages": return boardMessages(req);
            case "POST mdb/mdbmessagereply": return postMessage(req);
            case "POST gdb/getgdbbyofferedcourseid": return gdbList(req);
            case "POST gdb/submittedgdbbyid": return gdbAnswer(req);
            case "POST gdb/savegdbanswer": return saveGdbAnswer(req);
            default: break;
        }
        return error(404, "Not Found", "No such endpoint: " + method + " " + rest);
    }

    // ---------------------------------------------------------------- login and the student home

    private Reply login(String campusCode, JsonObject req) {
        String reg = str(req, "regNumber");
        JsonObject st = student(reg);
        if (st == null || !str(st, "password").equals(str(req, "password")) || !reg.toUpperCase(Locale.ROOT).endsWith("/" + campusCode))
            return ok(json("ErrorMessage", "Invalid registration number or password."));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(st, "regNumber"));
        JsonArray registered = new JsonArray(), details = new JsonArray();
        for (JsonObject c : coursesOf(st)) {
            JsonObject r = json("Title", str(c, "title") + "(" + num(c, "credits") + ")", "Course_No", str(c, "no"),
                    "StudentClass", str(c, "class"), "Name", str(c, "teacher"), "course_marks_scheme_id", num(c, "scheme"),
                    "offered_course_id", num(c, "ocid"), "merger_id", num(c, "merger"), "isVirtualCourse", c.get("virtual").getAsBoolean());
            registered.add(r);
            JsonObject d = r.deepCopy();
            int lectures = 0, presents = 0;
            for (JsonObject l : attendedLectures(c, str(st, "regNumber"))) {
                lectures++;
                if (present(l, str(st, "regNumber"))) presents++;
            }
            d.addProperty("Lectures", lectures);
            d.addProperty("Presents", presents);
            d.addProperty("Absents", lectures - presents);
            details.add(d);
        }
        JsonObject profile = json("studentName", str(st, "studentName"), "cellNo", str(st, "cellNo"),
                "regNumber", str(st, "regNumber"), "currentRegisteredCourses", registered.size());
        return ok(json("UserToken", token, "StudentProfile", profile, "RegisteredCourseDetails", registered, "lstCourseDetails", details));
    }

    private boolean tokenFor(JsonObject req, String regKey) {
        String reg = tokens.get(str(req, "UserToken"));
        return reg != null && reg.equalsIgnoreCase(str(req, regKey));
    }

    /** Letter grade and grade points of a mark, on the university's scale. */
    private static Object[] grade(double marks) {
        double[] min = {85, 80, 75, 71, 68, 64, 61, 58, 54, 50, 0};
        String[] lg = {"A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D+", "D", "F"};
        double[] gp = {4.0, 3.66, 3.33, 3.0, 2.66, 2.33, 2.0, 1.66, 1.3, 1.0, 0.0};
        int i = 0;
        while (marks < min[i]) i++;
        return new Object[]{lg[i], gp[i]};
    }

    private Reply semesterResults(JsonObject req) {
        if (!tokenFor(req, "regNumber"))   // shown by Results as its "no results" message
            return ok(json("StudentSemestersResult", new JsonArray(), "ErrorMessage", "Invalid or expired token. Please log in again."));
        JsonArray semesters = new JsonArray();
        double points = 0, credits = 0;
        for (JsonElement e : arr(student(str(req, "regNumber")), "results")) {
            JsonArray rows = new JsonArray();
            for (JsonElement ce : arr(e.getAsJsonObject(), "courses")) {
                JsonArray c = ce.getAsJsonArray();
                Object[] g = grade(c.get(3).getAsDouble());
                points += (double) g[1] * c.get(2).getAsInt();
                credits += c.get(2).getAsInt();
                rows.add(json("Course_No", c.get(0).getAsString(), "Title", c.get(1).getAsString(), "Credits", c.get(2).getAsInt(),
                        "Marks", c.get(3), "LG", g[0], "GP", String.format(Locale.ROOT, "%.2f", (double) g[1])));
            }
            double cgpa = credits == 0 ? 0 : points / credits;
            semesters.add(json("SessionName", str(e.getAsJsonObject(), "session"), "CGPA", String.format(Locale.ROOT, "%.2f", cgpa),
                    "ScholisticStatus", cgpa >= 2.0 ? "Good Standing" : "Probation", "StudentCoursesResult", rows));
        }
        return ok(json("StudentSemestersResult", semesters));
    }

    private static final String[] MARK_KINDS = {"QuizMarks", "AssignMarks", "Sessional1Marks", "Sessional2Marks", "LabAssignMarks",
            "LabSessional1Marks", "LabSessional2Marks", "LabFinalMarks", "Quiz_Assignment", "MidTerm", "FinalMarks"};

    private Reply courseMarks(JsonObject req) {
        if (!tokenFor(req, "regNumber")) return error(401, "Unauthorized", "Invalid or expired token. Please log in again.");
        String reg = str(req, "regNumber");
        JsonObject course = registeredCourse(student(reg), "merger", num(req, "selectedOCID"));
        JsonObject reply = json("BlockReasonMessage", "");
        for (String k : MARK_KINDS) reply.add(k, new JsonArray());
        int id = 1;
        if (course != null) {
            for (JsonElement e : arr(course.getAsJsonObject("marks"), student(reg).get("regNumber").getAsString())) {
                JsonArray m = e.getAsJsonArray();
                reply.getAsJsonArray(m.get(0).getAsString()).add(json("ID", id, "id", id++, "Marks", m.get(3),
                        "marks", m.get(3), "Total_Marks", m.get(2), "Date_Time", m.get(4).getAsString(),
                        "Q_A_Topic", m.get(1).getAsString()));
            }
        }
        reply.addProperty("courseMarksScheme", course == null ? num(req, "courseMarksScheme") : num(course, "scheme"));
        return ok(reply);
    }

    /** Marks the student present when the code is that of a lecture in progress of one of his courses. */
    private Reply markAttendance(JsonObject req) {
        JsonObject st = student(str(req, "RegNo"));
        String code = str(req, "QRCode").trim();
        String why = null;
        JsonObject course = null, lecture = null;
        for (JsonElement c : data.getAsJsonArray("courses"))
            for (JsonElement l : arr(c.getAsJsonObject(), "lectures"))
                if (!code.isEmpty() && code.equals(str(l.getAsJsonObject(), "qr"))) {
                    course = c.getAsJsonObject();
                    lecture = l.getAsJsonObject();
                }
        if (st == null) why = "Unknown student.";
        else if (lecture == null) why = "This QR code is not the code of any lecture.";
        else if (!coursesOf(st).contains(course)) why = "You are not registered in " + str(course, "title") + ".";
        else if (!open(lecture)) why = "The lecture of " + str(course, "title") + " is not in progress (" + str(lecture, "start").replace('T', ' ')
                + " to " + str(lecture, "end").replace('T', ' ') + ").";
        if (why != null) return ok(json("message", "<h3>Attendance not marked</h3><p>" + why + "</p>"));
        String reg = str(st, "regNumber");
        String what = str(course, "title") + " (" + str(course, "no") + "), lecture: " + str(lecture, "topic");
        if (present(lecture, reg)) return ok(json("message", "<h3>Attendance already marked</h3><p>" + what + "</p>"));
        lecture.getAsJsonArray("present").add(reg);
        return ok(json("message", "<h3>Attendance marked</h3><p>" + str(st, "studentName") + " is present in " + what + ".</p>"));
    }

    // ---------------------------------------------------------------- course home, info, announcements, videos

    private JsonArray coursesDetailed(String reg) {
        JsonArray out = new JsonArray();
        JsonObject st = student(reg);
        if (st == null) return out;
        for (JsonObject c : coursesOf(st)) {
            JsonArray rows = new JsonArray();
            for (JsonObject l : attendedLectures(c, str(st, "regNumber"))) {
                boolean p = present(l, str(st, "regNumber"));
                rows.add(json("Offered_Course_ID", num(c, "ocid"), "LectureTopics", str(l, "topic"), "AttendanceStatusDesc", p ? "Present" : "Absent",
                        "AttendanceStatus", p, "Topics_delivery_Time", str(l, "start"), "Topics_End_At", str(l, "end")));
            }
            out.add(json("RegNo", str(st, "regNumber"), "OCID", num(c, "ocid"), "MergerID", num(c, "merger"), "CourseMarksScheme", num(c, "scheme"),
                    "CourseNo", str(c, "no"), "CourseName", str(c, "title"), "Credits", num(c, "credits"), "Teacher", str(c, "teacher"), "StudentAttendance", rows));
        }
        return out;
    }

    /** Counts of what is open now in the course, and of resources put up in the last seven days. */
    private Reply notifyCounts(String ocid) {
        JsonObject c = course("ocid", ocid);
        if (c == null) return error(404, "Not Found", "No course " + ocid);
        int common = 0, faculty = 0, assignments = 0;
        for (JsonElement r : arr(c, "resources"))
            if (!date(str(r.getAsJsonObject(), "uploaded")).isBefore(LocalDateTime.now().minusDays(7))) {
                if (str(r.getAsJsonObject(), "material").equals("Common")) common++; else faculty++;
            }
        for (JsonElement a : arr(c, "assignments")) if (open(a.getAsJsonObject(), "start", "deadline")) assignments++;
        return ok(json("QuizNotifyCount", countOpen(c, "quizzes"), "GDBNotifyCount", countOpen(c, "gdbs"), "MDBNotifyCount", countOpen(c, "boards"),
                "AnnouncementNotifyCount", countOpen(c, "announcements"), "AssignmentNotifyCount", assignments,
                "CommonResourcesNotifyCount", common, "FacultyResourcesNotifyCount", faculty));
    }

    private Reply courseInformation(String courseNo, String merger) {
        JsonObject c = course("merger", merger);
        JsonArray books = new JsonArray(), pages = new JsonArray();
        if (c != null && str(c, "no").equalsIgnoreCase(courseNo.trim())) {
            for (JsonElement e : c.getAsJsonObject("info").getAsJsonArray("books")) {
                JsonObject b = e.getAsJsonObject();
                books.add(json("OfferedCourseID", num(c, "merger"), "CourseID", num(c, "ocid"), "CourseNo", str(c, "no"), "Title", str(b, "title"),
                        "Subject", str(c, "title"), "Language", "English", "ClassificationNo", "", "EditionNo", str(b, "edition"),
                        "Publisher", str(b, "publisher"), "BookUrl", "", "AuthorName", str(b, "author"), "IsTextBook", b.get("textBook").getAsBoolean()));
            }
            for (JsonElement e : c.getAsJsonObject("info").getAsJsonArray("pages"))
                pages.add(json("ContentType", "text/html", "CourseNo", str(c, "no"), "Description", str(e.getAsJsonObject(), "description"),
                        "OfferedCourseID", num(c, "merger"), "Title", str(e.getAsJsonObject(), "title")));
        }
        return ok(json("CourseBooks", books, "CourseInformations", pages));
    }

    private Reply announcements(JsonObject req) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(str(req, "RegNo")), "ocid", num(req, "OfferedCourseId"));
        if (c != null)
            for (JsonElement e : arr(c, "announcements")) {
                JsonObject a = e.getAsJsonObject();
                if (!open(a)) continue;
                out.add(json("IsNewAnnouncment", !date(str(a, "start")).isBefore(LocalDateTime.now().minusDays(7)), "Heading", str(a, "heading"),
                        "Detail", str(a, "detail"), "DisplayStartDate", str(a, "start"), "DisplayEndDate", str(a, "end"), "IsActive", true,
                        "ToStudent", str(c, "class"), "Sentby", str(a, "by")));
            }
        return ok(json("AnnouncementDetail", out));
    }

    private Reply videos(String courseNo) {
        JsonArray out = new JsonArray();
        JsonObject c = course("no", courseNo.trim());
        if (c != null)
            for (JsonElement e : arr(c, "videos")) {
                JsonObject v = e.getAsJsonObject();
                out.add(json("ID", num(v, "id"), "Thumbnail", str(v, "thumbnail"), "Name", str(v, "name"), "URL", str(v, "url"),
                        "HTMLURL", str(v, "html"), "YoutubeURL", str(v, "youtube")));
            }
        return ok(json("ListVideoLesson", out));
    }

    // ---------------------------------------------------------------- resources and assignments

    private Reply resources(String merger, String courseNo, String reg) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(reg), "merger", merger);
        if (c != null && str(c, "no").equalsIgnoreCase(courseNo.trim()))
            for (JsonElement e : arr(c, "resources")) {
                JsonObject r = e.getAsJsonObject(), f = file(num(r, "file"));
                out.add(json("ID", num(r, "file"), "Course_Id", num(c, "ocid"), "MergerId", num(c, "merger"), "ResourceTitle", str(r, "title"),
                        "Link", "", "TypeId", 1, "FileType", extension(str(f, "name")), "MaterialType", str(r, "material"),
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
        if (c != null)
            for (JsonElement e : arr(c, "assignments")) {
                JsonObject a = e.getAsJsonObject(), f = file(num(a, "file"));
                out.add(json("ID", num(a, "id"), "AssignmentID", num(a, "id"), "Course_Id", num(c, "ocid"), "MergerId", num(c, "merger"),
                        "ResourceId", num(a, "file"), "ResourceTitle", str(f, "name"), "TypeId", 1, "FileSizeInMB", fileBytes(f).length / 1048576.0,
                        "ContentType", str(f, "type"), "Link", "", "AssignmentTitle", str(a, "title"), "Description", str(a, "description"),
                        "DisplayStartDate", str(a, "start"), "DisplayEndDate", str(a, "end"), "SubmitDeadLine", str(a, "deadline"),
                        "ExtendedDays", num(a, "extendedDays"), "IsSubmitted", a.getAsJsonObject("submitted").has(str(st, "regNumber")) ? 1 : 0,
                        "AssignmentStatus", canSubmit(a) ? 1 : 0, "CourseTitle", str(c, "title")));
            }
        return ok(out);
    }

    private boolean canSubmit(JsonObject a) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(date(str(a, "start"))) && !now.isAfter(date(str(a, "deadline")).plusDays(num(a, "extendedDays")));
    }

    /** A file of an assignment or a resource of a course the student is registered in. */
    private Reply download(JsonObject req) {
        JsonObject st = student(str(req, "RegNo"));
        int id = num(req, "ResourceId");
        if (st == null) return error(403, "Forbidden", "Unknown student.");
        for (JsonObject c : coursesOf(st))
            for (String list : new String[]{"assignments", "resources"})
                for (JsonElement e : arr(c, list))
                    if (num(e.getAsJsonObject(), "file") == id) {
                        JsonObject f = file(id);
                        return ok(json("FileData", Base64.getEncoder().encodeToString(fileBytes(f)), "FileName", str(f, "name")));
                    }
        return error(404, "Not Found", "No resource " + id + " in your courses.");
    }

    private Reply upload(JsonObject req) {
        String reg = str(req, "Student_ID");
        JsonObject st = student(reg), a = null;
        JsonObject c = registeredCourse(st, "merger", num(req, "OfferedCourse_ID"));
        if (c != null) for (JsonElement e : arr(c, "assignments")) if (num(e.getAsJsonObject(), "id") == num(req, "AssignmentID")) a = e.getAsJsonObject();
        if (a == null) return error(404, "No such assignment in your courses", "No such assignment in your courses.");
        if (!canSubmit(a)) return error(403, "The submission deadline has passed", "The submission deadline has passed.");
        byte[] file;
        try {
            file = Base64.getMimeDecoder().decode(str(req, "FileData"));
        } catch (IllegalArgumentException e) {
            return error(400, "The file data is not base64", "The file data is not base64.");
        }
        if (file.length == 0 || str(req, "FileName").isEmpty()) return error(400, "No file sent", "No file sent.");
        uploads.put(num(a, "id") + "|" + str(st, "regNumber"), file);
        a.getAsJsonObject("submitted").addProperty(str(st, "regNumber"), str(req, "FileName"));
        return text("File " + str(req, "FileName") + " (" + file.length + " bytes) uploaded successfully for " + str(a, "title") + ".");
    }

    // ---------------------------------------------------------------- quizzes

    private Reply quizList(JsonObject req) {
        String reg = str(req, "RegNo");
        JsonObject st = student(reg), c = registeredCourse(st, "merger", num(req, "OfferedCourseId"));
        JsonArray out = new JsonArray();
        if (c != null)
            for (JsonElement e : arr(c, "quizzes")) {
                JsonObject q = e.getAsJsonObject(), at = attempt(q, st);
                boolean completed = at != null && at.getAsJsonObject("answers").size() == arr(q, "questions").size();
                out.add(json("QuizId", num(q, "id"), "StudentQuizId", at == null ? 0 : studentQuizId(q, st), "QuizTitle", str(q, "title"),
                        "TotalMarks", num(q, "marks"), "QuizDurationInMinutes", num(q, "minutes"), "TotalQuestionsAllowed", arr(q, "questions").size(),
                        "DisplayStartDate", str(q, "start"), "DisplayEndDate", str(q, "end"), "DisplayStartTime", str(q, "start").substring(11),
                        "DisplayEndTime", str(q, "end").substring(11), "OnCourseTitleId", num(c, "ocid"),
                        "IsExpired", LocalDateTime.now().isAfter(date(str(q, "end"))), "ObtainedMarks", completed ? score(q, at) : -1.0,
                        "ElapsedTime", at == null ? 0.0 : elapsed(at), "IsAttemptedByStudent", at != null, "IsCompleted", completed));
            }
        return ok(json("RegNo", st == null ? reg : str(st, "regNumber"), "OfferedCourseId", num(req, "OfferedCourseId"), "ListOfferedCourseIdQuiz", out,
                "ErrorMessage", c == null ? "You are not registered in this course." : ""));
    }

    private JsonObject attempt(JsonObject quiz, JsonObject st) {
        JsonObject attempts = quiz.getAsJsonObject("attempts");
        return st == null || !attempts.has(str(st, "regNumber")) ? null : attempts.getAsJsonObject(str(st, "regNumber"));
    }

    private int studentQuizId(JsonObject quiz, JsonObject st) {
        JsonArray students = data.getAsJsonArray("students");
        int i = 0;
        while (i < students.size() && students.get(i) != st) i++;
        return num(quiz, "id") * 100 + i + 1;
    }

    private static double elapsed(JsonObject attempt) {
        return java.time.Duration.between(date(str(attempt, "started")), LocalDateTime.now()).getSeconds();
    }

    private static double score(JsonObject quiz, JsonObject attempt) {
        int right = 0;
        for (JsonElement e : arr(quiz, "questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonElement a = attempt.getAsJsonObject("answers").get(String.valueOf(num(q, "id")));
            if (a != null && a.getAsInt() == num(q, "correct")) right++;
        }
        return Math.round(100.0 * num(quiz, "marks") * right / arr(quiz, "questions").size()) / 100.0;
    }

    /** Whether the attempt may still answer: the quiz is open and its time is not over (one minute of grace). */
    private static boolean inTime(JsonObject quiz, JsonObject attempt) {
        return open(quiz) && elapsed(attempt) <= num(quiz, "minutes") * 60 + 60;
    }

    private Reply quizQuestions(JsonObject req) {
        JsonObject st = student(str(req, "StudentID")), c = registeredCourse(st, "merger", num(req, "OfferedCourseId")), quiz = null;
        if (c != null) for (JsonElement e : arr(c, "quizzes")) if (num(e.getAsJsonObject(), "id") == num(req, "QuizID")) quiz = e.getAsJsonObject();
        JsonArray list = new JsonArray();
        if (quiz == null || !open(quiz))
            return ok(json("QuizID", num(req, "QuizID"), "StudentQuizId", 0, "StartTime", fmt(LocalDateTime.now()), "ElapsedTime", 0.0, "ListQuizQuestions", list));
        JsonObject at = attempt(quiz, st);
        if (at == null) {                                  // opens the student's attempt
            at = json("started", fmt(LocalDateTime.now()), "answers", new JsonObject());
            quiz.getAsJsonObject("attempts").add(str(st, "regNumber"), at);
        }
        int sqid = studentQuizId(quiz, st);
        if (inTime(quiz, at))
            for (JsonElement e : arr(quiz, "questions")) {
                JsonObject q = e.getAsJsonObject();
                if (at.getAsJsonObject("answers").has(String.valueOf(num(q, "id")))) continue;
                JsonObject out = json("StudentQuizId", sqid, "StartTime", str(at, "started"), "ElapsedTime", elapsed(at),
                        "QuizQuestionID", num(q, "id"), "QuestionText", str(q, "text"));
                JsonArray choices = q.getAsJsonArray("choices");
                for (int i = 0; i < 5; i++) {
                    out.addProperty("ID" + (i + 1), i < choices.size() ? choices.get(i).getAsJsonArray().get(0).getAsInt() : 0);
                    out.addProperty("AnswerText" + (i + 1), i < choices.size() ? choices.get(i).getAsJsonArray().get(1).getAsString() : "");
                }
                list.add(out);
            }
        return ok(json("QuizID", num(quiz, "id"), "StudentQuizId", sqid, "StartTime", str(at, "started"), "ElapsedTime", elapsed(at), "ListQuizQuestions", list));
    }

    private Reply saveQuizAnswer(JsonObject req) {
        int sqid = num(req, "StudentQuizId");
        JsonArray students = data.getAsJsonArray("students");
        JsonObject st = sqid % 100 >= 1 && sqid % 100 <= students.size() ? students.get(sqid % 100 - 1).getAsJsonObject() : null, quiz = null;
        for (JsonElement c : data.getAsJsonArray("courses"))
            for (JsonElement q : arr(c.getAsJsonObject(), "quizzes")) if (num(q.getAsJsonObject(), "id") == sqid / 100) quiz = q.getAsJsonObject();
        JsonObject at = quiz == null ? null : attempt(quiz, st), question = null;
        String why = null;
        if (at == null || (req.has("RegNo") && !str(st, "regNumber").equalsIgnoreCase(str(req, "RegNo")))) why = "No such attempt of this student.";
        else {
            for (JsonElement e : arr(quiz, "questions")) if (num(e.getAsJsonObject(), "id") == num(req, "QuestionId")) question = e.getAsJsonObject();
            boolean choiceOk = false;
            if (question != null) for (JsonElement ch : question.getAsJsonArray("choices")) choiceOk |= ch.getAsJsonArray().get(0).getAsInt() == num(req, "ChoiceId");
            if (question == null) why = "No such question in this quiz.";
            else if (!choiceOk) why = "No such choice for this question.";
        }
        boolean already = why == null && at.getAsJsonObject("answers").has(String.valueOf(num(question, "id")));
        if (why == null && !already && !inTime(quiz, at)) why = "The time for this quiz is over.";
        if (why == null && !already) at.getAsJsonObject("answers").addProperty(String.valueOf(num(question, "id")), num(req, "ChoiceId"));
        boolean completed = at != null && at.getAsJsonObject("answers").size() == arr(quiz, "questions").size();
        return ok(json("IsSaved", why == null, "IsCompleted", completed, "IsAlreadySubmit", already, "ElapsedTime", at == null ? 0.0 : elapsed(at),
                "ErrorMessage", why != null ? why : already ? "This question has already been answered." : ""));
    }

    // ---------------------------------------------------------------- moderated discussion boards

    private Reply boards(JsonObject req) {
        JsonArray out = new JsonArray();
        JsonObject c = registeredCourse(student(str(req, "RegNo")), "merger", num(req, "OfferedCourseId"));
        if (c != null)
            for (JsonElement e : arr(c, "boards")) {
                JsonObject b = e.getAsJsonObject();
                out.add(json("ID", num(b, "id"), "OfferedCourseId", num(c, "merger"), "Topic", str(b, "topic"), "DisplayStartDate", str(b, "start"),
                        "DisplayEndDate", str(b, "end"), "Graded", str(b, "graded"), "Status", open(b) ? "OPEN" : "CLOSED"));
            }
        return ok(json("MDBDetail", out));
    }

    private JsonObject[] board(int id) {
        for (JsonElement c : data.getAsJsonArray("courses"))
            for (JsonElement b : arr(c.getAsJsonObject(), "boards"))
                if (num(b.getAsJsonObject(), "id") == id) return new JsonObject[]{c.getAsJsonObject(), b.getAsJsonObject()};
        return null;
    }

    private Reply boardMessages(JsonObject req) {
        JsonObject[] cb = board(num(req, "MDBID"));
        JsonArray out = new JsonArray();
        if (cb != null)
            for (JsonElement e : arr(cb[1], "messages")) {
                JsonObject m = e.getAsJsonObject();
                out.add(json("MessageLevel", num(m, "replyTo") == 0 ? 0 : 1, "MessageId", num(m, "id"), "ReplyToId", num(m, "replyTo"),
                        "ModeratedBoardId", num(cb[1], "id"), "MessageText", str(m, "text"), "MessageDate", str(m, "date"),
                        "MessageByDisplayText", str(m, "by"), "IsFacultyReply", m.get("faculty").getAsBoolean()));
            }
        return ok(json("MDBID", num(req, "MDBID"), "OfferedCourseId", cb == null ? num(req, "OfferedCourseId") : num(cb[0], "merger"), "MDBMessages", out));
    }

    /** A new message (ReplyToId 0) goes to the end; a reply goes to the end of its thread. Answers exactly true or false. */
    private Reply postMessage(JsonObject req) {
        JsonObject[] cb = board(num(req, "MDBID"));
        String text = str(req, "MessageText").trim();
        if (cb == null || !open(cb[1]) || text.isEmpty()) return ok(new JsonPrimitive(false));
        JsonArray messages = cb[1].getAsJsonArray("messages");
        int replyTo = num(req, "ReplyToId"), at = messages.size();
        if (replyTo != 0) {
            int root = -1;
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                if (num(m, "id") == replyTo) root = num(m, "replyTo") == 0 ? replyTo : num(m, "replyTo");
            }
            if (root < 0) return ok(new JsonPrimitive(false));
            replyTo = root;
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                if (num(m, "id") == root || num(m, "replyTo") == root) at = i + 1;
            }
        }
        String by = str(req, "MessageByDisplayText").isEmpty() ? str(req, "MessageBy") : str(req, "MessageByDisplayText");
        JsonObject m = json("id", nextMessageId++, "replyTo", replyTo, "text", text, "date", fmt(LocalDateTime.now()), "by", by, "faculty", false);
        JsonArray reordered = new JsonArray();
        for (int i = 0; i <= messages.size(); i++) {
            if (i == at) reordered.add(m);
            if (i < messages.size()) reordered.add(messages.get(i));
        }
        cb[1].add("messages", reordered);
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- graded discussion boards

    private JsonObject[] gdb(JsonObject st, int id) {
        if (st != null)
            for (JsonObject c : coursesOf(st))
                for (JsonElement g : arr(c, "gdbs")) if (num(g.getAsJsonObject(), "id") == id) return new JsonObject[]{c, g.getAsJsonObject()};
        return null;
    }

    private Reply gdbList(JsonObject req) {
        JsonObject st = student(str(req, "RegNo")), c = registeredCourse(st, "merger", num(req, "OfferedCourseId"));
        JsonArray out = new JsonArray();
        if (c != null)
            for (JsonElement e : arr(c, "gdbs")) {
                JsonObject g = e.getAsJsonObject(), answer = g.getAsJsonObject("answers").getAsJsonObject(str(st, "regNumber"));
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
        if (cg == null) return ok(json("Answer", "", "Status", "CLOSED"));
        JsonObject answer = cg[1].getAsJsonObject("answers").getAsJsonObject(str(st, "regNumber"));
        return ok(json("Answer", answer == null ? "" : str(answer, "text"), "Status", open(cg[1]) ? "OPEN" : "CLOSED"));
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

    private JsonObject student(String reg) {
        if (reg == null) return null;
        for (JsonElement e : data.getAsJsonArray("students"))
            if (str(e.getAsJsonObject(), "regNumber").equalsIgnoreCase(reg.trim())) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> coursesOf(JsonObject st) {
        List<JsonObject> out = new ArrayList<>();
        if (st != null)
            for (JsonElement id : arr(st, "courses")) {
                JsonObject c = course("ocid", id.getAsString());
                if (c != null) out.add(c);
            }
        return out;
    }

    private JsonObject course(String key, Object value) {
        for (JsonElement e : data.getAsJsonArray("courses"))
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(String.valueOf(value).trim())) return e.getAsJsonObject();
        return null;
    }

    /** The student's course whose key (ocid or merger) has that value, or null when he is not registered in it. */
    private JsonObject registeredCourse(JsonObject st, String key, Object value) {
        JsonObject c = course(key, value);
        return c != null && coursesOf(st).contains(c) ? c : null;
    }

    /** The lectures that count for the student: those held (ended) and those he was marked present in. */
    private static List<JsonObject> attendedLectures(JsonObject course, String reg) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(course, "lectures")) {
            JsonObject l = e.getAsJsonObject();
            if (LocalDateTime.now().isAfter(date(str(l, "end"))) || present(l, reg)) out.add(l);
        }
        return out;
    }

    private static boolean present(JsonObject lecture, String reg) {
        for (JsonElement p : arr(lecture, "present")) if (p.getAsString().equalsIgnoreCase(reg)) return true;
        return false;
    }

    private static int countOpen(JsonObject course, String list) {
        int n = 0;
        for (JsonElement e : arr(course, list)) if (open(e.getAsJsonObject())) n++;
        return n;
    }

    private static boolean open(JsonObject o) {
        return open(o, "start", "end");
    }

    private static boolean open(JsonObject o, String from, String to) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(date(str(o, from))) && !now.isAfter(date(str(o, to)));
    }

    private JsonObject file(int id) {
        return data.getAsJsonObject("files").getAsJsonObject(String.valueOf(id));
    }

    private static byte[] fileBytes(JsonObject f) {
        return str(f, "text").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key).trim();
        try {
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static LocalDateTime date(String s) {
        return LocalDateTime.parse(s, DATE);
    }

    private static String fmt(LocalDateTime d) {
        return d.withNano(0).format(DATE);
    }

    /** Turns the data's relative dates ("now-3d+90m") into dates, and notes the image paths the data names. */
    private void collect(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement r = resolve(en.getValue());
                if (r != en.getValue()) en.setValue(r); else collect(r);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement r = resolve(a.get(i));
                if (r != a.get(i)) a.set(i, r); else collect(r);
            }
        }
    }

    private JsonElement resolve(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString();
        Matcher m = RELATIVE.matcher(s);
        if (m.matches()) {
            LocalDateTime d = LocalDateTime.now();
            Matcher o = OFFSET.matcher(m.group(1));
            while (o.find()) {
                long n = Long.parseLong(o.group(1));
                d = o.group(2).equals("d") ? d.plusDays(n) : o.group(2).equals("h") ? d.plusHours(n) : d.plusMinutes(n);
            }
            return new JsonPrimitive(fmt(d));
        }
        if (s.matches("https?://[^/]+/images/.+\\.(png|jpg)")) imagePaths.add(s.replaceFirst("https?://[^/]+", ""));
        return e;
    }

    /** A small solid PNG whose colour follows the image's name, so pictures tell apart. */
    private static byte[] png(int seed) {
        int w = 96, h = 64;
        int[] palette = {0x3F51B5, 0x009688, 0xE91E63, 0xFF9800, 0x607D8B, 0x8BC34A, 0x795548};
        int rgb = palette[Math.floorMod(seed, palette.length)];
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = y * (1 + w * 3) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16); raw[p + 1] = (byte) (rgb >> 8); raw[p + 2] = (byte) rgb;
            }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        int n = d.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(d, 0, n);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
