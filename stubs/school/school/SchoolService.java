// Stand-in for the school's ASMX web service (shared/API.md), which is not to be had here.
// An HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost and
// http.proxyPort): it takes the call's name from the URL, whatever the host, and answers it with
// parameterised SQL over an in-memory H2 database loaded from school.sql, wrapped as ASMX does.
// HTTPS calls come through its second port, the app's HTTPS proxy (https.proxyHost and
// https.proxyPort), which tunnels each CONNECT to an HTTPS server with the stand-in's own
// self-signed key for api.school.example (school.p12); tests trust it through ssl.
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SchoolService {
    private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");
    private static final Map<String, String> CALLS = new HashMap<>();

    static {
        CALLS.put("updatemobileid", "UPDATE student SET Mobileid = :Mobileid WHERE id = :studentid;"
                + "SELECT course_name, section, image FROM student WHERE id = :studentid");
        CALLS.put("deletemobileid", "UPDATE student SET Mobileid = NULL WHERE id = :studentid AND Mobileid = :Mobileid");
        CALLS.put("getstudentdetails", "SELECT Name, course_name, section, session, image FROM student WHERE id = :id");
        CALLS.put("getstudentattendance", "SELECT w.days AS ActiveStudent, w.days - COUNT(a.absent_on) AS PresentStudent,"
                + " COUNT(a.absent_on) AS AbsentStudent FROM student s"
                + " JOIN working_days w ON w.session = COALESCE(NULLIF(:session, ''), s.session)"
                + " LEFT JOIN absence a ON a.student_id = s.id WHERE s.id = :id GROUP BY w.days");
        CALLS.put("getstudentattendancedates", "SELECT FORMATDATETIME(absent_on, 'dd/MM/yyyy') AS \"date\","
                + " DAYNAME(absent_on) AS absentDate FROM absence WHERE student_id = :id ORDER BY absent_on");
        CALLS.put("allchilddetails", "SELECT c.session, c.id, c.Name, c.course_name || '-' || c.section AS \"class\""
                + " FROM student s JOIN student c ON c.username = s.username AND c.session = s.session WHERE s.id = :id ORDER BY c.id");
        CALLS.put("getstudentallmessages", "SELECT m.id, m.\"DATE\", m.TYPE, m.URL, m.Description, m.FileName, m.created_on, m.Heading"
                + " FROM message m JOIN student s ON s.id = m.student_id WHERE s.id = :id AND s.session = :session ORDER BY m.id");
        CALLS.put("getpaynowfinancedetails", "SELECT i.duration, FORMATDATETIME(i.duedate, 'dd/MM/yyyy') AS duedate,"
                + " i.amount AS InstallmentAmount, i.fine AS Fine, i.amount + i.fine AS TotalAmount,"
                + " s.phone_number AS Phone_no, s.admission_number AS AdmissionNo FROM instalment i"
                + " JOIN student s ON s.id = i.student_id WHERE i.student_id = :id AND i.status = 'Due' ORDER BY i.duedate LIMIT 1");
        CALLS.put("updateonlinefeesstatus", "UPDATE instalment SET status = 'Paid', reference = :PaymentReference"
                + " WHERE student_id = :StudentId AND duedate = (SELECT MIN(duedate) FROM instalment WHERE student_id = :StudentId AND status = 'Due');"
                + "SELECT duration, status FROM instalment WHERE student_id = :StudentId AND reference = :PaymentReference");
        CALLS.put("getperiodictestsubjects", "SELECT sub.subject_name, sub.id FROM subject sub"
                + " JOIN student s ON s.course_name = sub.course_name WHERE s.id = :id AND s.session = :session ORDER BY sub.id");
        CALLS.put("login", "SELECT a.usertype, COALESCE(s.id, t.id) AS id, COALESCE(s.Name, t.Name) AS Name,"
                + " s.course_name || '-' || s.section AS \"class\", s.session FROM account a"
                + " LEFT JOIN student s ON s.username = a.username LEFT JOIN teacher t ON t.username = a.username"
                + " WHERE a.username = :username AND a.password = :password ORDER BY s.session DESC, s.id LIMIT 1");
        CALLS.put("getstudentnotifications", "SELECT n.Heading, n.\"DATE\", n.Description FROM notification n"
                + " JOIN student s ON s.id = n.student_id WHERE s.id = :id AND s.session = :session ORDER BY n.id");
        CALLS.put("getstudentprofile", "SELECT Name, admission_number, admission_date, dob, Address1, father_name, mother_name,"
                + " phone_number, City, State, session AS Session, email, transport, edustarid, gender, image AS Photo"
                + " FROM student WHERE id = :id");
        CALLS.put("getgallery", "SELECT Heading, image FROM gallery WHERE session = :session ORDER BY id");
        CALLS.put("getstudenthomework", "SELECT h.subject, h.\"DATE\", h.Description FROM homework h JOIN student s"
                + " ON s.course_name = h.course_name AND s.section = h.section AND s.session = h.session"
                + " WHERE s.id = :id AND s.session = :session ORDER BY h.id");
        CALLS.put("getstudentdocuments", "SELECT Heading, FileName FROM document WHERE student_id = :id ORDER BY id");
        CALLS.put("getstudentfinance", "SELECT i.duration, FORMATDATETIME(i.duedate, 'dd/MM/yyyy') AS duedate,"
                + " i.amount + i.fine AS TotalAmount, i.status FROM instalment i JOIN student s ON s.id = i.student_id"
                + " WHERE s.id = :id AND s.session = :session ORDER BY i.duedate");
        CALLS.put("changepassword", "SELECT CASE WHEN COUNT(*) = 1 THEN 'Success' ELSE 'Failed' END AS status FROM account a"
                + " JOIN student s ON s.username = a.username WHERE s.id = :id AND a.password = :oldpassword;"
                + "UPDATE account SET password = :newpassword WHERE password = :oldpassword"
                + " AND username = (SELECT username FROM student WHERE id = :id)");
        CALLS.put("getstudentsessions", "SELECT e.session, e.id, e.Name, e.course_name || '-' || e.section AS \"class\""
                + " FROM student s JOIN student e ON e.admission_number = s.admission_number WHERE s.id = :id ORDER BY e.session DESC");
        CALLS.put("getperiodictestmarks", "SELECT m.test_name, m.max_marks, m.marks FROM mark m JOIN student s ON s.id = m.student_id"
                + " WHERE s.id = :id AND m.subject_id = :subjectid AND s.session = :session ORDER BY m.id");
    }

    /** Every URL asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Holds the stand-in's key, and trusts it. */
    public final SSLContext ssl;
    private final Connection db;
    private final HttpServer server;
    private final HttpsServer https;
    private final ServerSocket httpsProxy;

    public SchoolService(String dataFile, String keyFile) throws IOException, SQLException, GeneralSecurityException {
        db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE");
        db.createStatement().execute("RUNSCRIPT FROM '" + dataFile + "'");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        char[] password = "school-stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::answer);
        https.start();
        httpsProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!httpsProxy.isClosed()) {
                Socket client = httpsProxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int httpsProxyPort() {
        return httpsProxy.getLocalPort();
    }

    public void stop() throws SQLException, IOException {
        httpsProxy.close();
        https.stop(0);
        server.stop(0);
        db.close();
    }

    interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the CONNECT request that opens the tunnel, then carries its bytes both ways. */
    private void tunnel(Socket client) throws IOException {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int ends = 0; ends < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                ends = b == "\r\n\r\n".charAt(ends) ? ends + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> target.getInputStream().transferTo(client.getOutputStream()));
            in.transferTo(target.getOutputStream());
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        requests.add(exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") + url : url);
        String path = exchange.getRequestURI().getPath();
        String sql = CALLS.get(path.substring(path.lastIndexOf('/') + 1).toLowerCase());
        int status = 200;
        String body;
        try {
            // ASMX escapes &, < and > in a returned string, but this stub puts the JSON inside the
            // string element as it is.
            body = sql == null ? null : "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                    + run(sql, parameters(exchange.getRequestURI().getRawQuery())) + "</string>";
        } catch (SQLException e) {
            status = 500;
            body = e.getMessage();
        }
        if (body == null) {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    /** Runs each statement of the call; the answer is the rows of the last query among them, as a JSON array. */
    private String run(String sql, Map<String, String> parameters) throws SQLException {
        String json = "[]";
        synchronized (db) {
            for (String statement : sql.split(";")) {
                List<String> names = new ArrayList<>();
                Matcher m = PARAMETER.matcher(statement);
                while (m.find()) {
                    names.add(m.group(1).toLowerCase());
                }
                try (PreparedStatement ps = db.prepareStatement(m.replaceAll("?"))) {
                    for (int i = 0; i < names.size(); i++) {
                        ps.setString(i + 1, parameters.get(names.get(i)));
                    }
                    if (ps.execute()) {
                        json = toJson(ps.getResultSet());
                    }
                }
            }
        }
        return json;
    }

    private static String toJson(ResultSet rows) throws SQLException {
        ResultSetMetaData meta = rows.getMetaData();
        StringBuilder json = new StringBuilder("[");
        while (rows.next()) {
            json.append(json.length() > 1 ? ",{" : "{");
            for (int c = 1; c <= meta.getColumnCount(); c++) {
                json.append(c > 1 ? "," : "").append(quote(meta.getColumnLabel(c))).append(':');
                String value = rows.getString(c);
                json.append(value == null ? "null" : quote(value));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < 0x20) {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }
}
