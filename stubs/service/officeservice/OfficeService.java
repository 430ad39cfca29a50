// Stand-in for the ombudsman office's SOAP web service, which can't be had here: a small HTTP
// server on 127.0.0.1 that answers the SOAP 1.1 methods the app calls from an in-memory store of
// complaints, their activities, responses and attachments, seeded with the reference lists from
// stubs/service-data.txt. Run: OfficeService <port, 0 for any free one> [data file].
package officeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class OfficeService {
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The listing methods: method, table, request parameter, record field it must equal, returned fields. */
    private static final String[][] LISTINGS = {
            {"ComplaintList", "complaint", "complainantCell", "complainantCell", "ComplaintId ComplaintNo ComplStatusDescription IntStatus RegDate"},
            {"ComplaintActivities", "activity", "complaintId", "ComplaintId", "ActivityDate ComplActivityDesc DueDate CompletionDate ActivityCloseStatusDesc Status ComplaintNo IOReceivingDate"},
            {"GetComplaintDownloads", "attachment", "complaintId", "ComplaintId", "AttachmentName Description DLink UploadDate UploadedBy CreateDate"},
            {"GetComplaintReponses", "response", "complaintId", "ComplaintId", "ComplaintId Contents ResponseBy ResponseDate ResponseStatus"},
            {"LoadDistricts", "district", null, null, "ID CityName"},
            {"LoadAgencyOffice", "agency", "mohtasibCode", "mohtasibCode", "Id Office"},
            {"LoadAgencySubOffices", "suboffice", "idAgencyOffice", "AgencyOfficeId", "AgencySubOfficeId SubOfficeName"},
            {"LoadStations", "station", "mohtasibCode", "mohtasibCode", "Office CityCode"},
    };

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    public OfficeService(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s*\\|\\s*");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            if (parts[0].equals("attachment")) {
                addAttachment(record, Base64.getDecoder().decode(record.remove("Data")));
            } else {
                table(parts[0]).add(record);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        OfficeService service = new OfficeService(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/service-data.txt"));
        System.out.println("Office service stand-in at " + service.url());
    }

    /** The URL the app posts its SOAP calls to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Service.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the records of one table: complaint, activity, response, attachment, district, .... */
    public synchronized List<Map<String, String>> records(String table) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> record : table(table)) {
            copy.add(new LinkedHashMap<>(record));
        }
        return copy;
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private void addAttachment(Map<String, String> record, byte[] data) {
        String number = String.valueOf(files.size() + 1);
        record.put("AttachmentNo", number);
        files.put(number, data);
        table("attachment").add(record);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/download/".length()));
                }
                send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            Element method;
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
                method = child(body, null);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Node node = method.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    params.put(node.getLocalName(), node.getTextContent());
                }
            }
            String name = method.getLocalName();
            String result;
            synchronized (this) {
                result = answer(name, params);
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + method.getNamespaceURI() + "\"><" + name + "Result>" + result
                    + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(exchange, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The inner XML of the method's Result element. */
    private String answer(String method, Map<String, String> params) {
        if (params.containsKey("login") && params.containsKey("password")) {
            Map<String, String> account = table("account").get(0);
            if (!account.get("login").equals(params.get("login")) || !account.get("password").equals(params.get("password"))) {
                throw new IllegalArgumentException("Invalid login or password");
            }
        }
        for (String[] listing : LISTINGS) {
            if (listing[0].equals(method)) {
                StringBuilder rows = new StringBuilder("<NewDataSet>");
                for (Map<String, String> record : table(listing[1])) {
                    if (listing[2] == null || record.get(listing[3]).equals(params.get(listing[2]))) {
                        rows.append("<Table>");
                        for (String field : listing[4].split(" ")) {
                            // A value the record lacks is left out, as a DataSet leaves out a null column.
                            if (!record.containsKey(field) && !field.equals("DLink")) {
                                continue;
                            }
                            String value = field.equals("DLink")
                                    ? url().replace("/Service.asmx", "/download/" + record.get("AttachmentNo"))
                                    : record.get(field);
                            rows.append('<').append(field).append('>').append(escape(value)).append("</").append(field).append('>');
                        }
                        rows.append("</Table>");
                    }
                }
                return rows.append("</NewDataSet>").toString();
            }
        }
        switch (method) {
            case "GetComplaintStatus": {
                Map<String, String> complaint = find("complaint", "ComplaintNo", params.get("complaintNo"));
                return escape(complaint == null ? "No complaint found against this number" : complaint.get("ComplStatusDescription"));
            }
            case "InsertComplaintReponse": {
                if (find("complaint", "ComplaintId", params.get("complaintId")) == null) {
                    return "Complaint not found";
                }
                Map<String, String> response = new LinkedHashMap<>();
                response.put("ComplaintId", params.get("complaintId"));
                response.put("Contents", params.get("contents"));
                response.put("ResponseBy", "Complainant");
                response.put("ResponseDate", now());
                response.put("ResponseStatus", "Received");
                table("response").add(response);
                return "Added";
            }
            case "RegisterComplaint":
                return escape(register(params));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** Stores the complaint with every field sent, its attachments and a first activity; returns its number. */
    private String register(Map<String, String> params) {
        List<Map<String, String>> complaints = table("complaint");
        int id = 1;
        for (Map<String, String> complaint : complaints) {
            id = Math.max(id, Integer.parseInt(complaint.get("ComplaintId")) + 1);
        }
        String number = "WMS-" + id;
        Map<String, String> complaint = new LinkedHashMap<>(params);
        complaint.put("ComplaintId", String.valueOf(id));
        complaint.put("ComplaintNo", number);
        complaint.put("IntStatus", "1");
        complaint.put("ComplStatusDescription", "Under Process");
        complaint.put("RegDate", now());
        complaints.add(complaint);
        for (int i = 0; i <= 4; i++) {
            String suffix = i == 0 ? "" : String.valueOf(i);
            String name = params.get("attachmentName" + suffix), data = params.get("bytData" + suffix);
            if (name != null && !name.isEmpty() && data != null && !data.isEmpty()) {
                Map<String, String> attachment = new LinkedHashMap<>();
                attachment.put("ComplaintId", String.valueOf(id));
                attachment.put("AttachmentName", name);
                attachment.put("Description", "Attached by the complainant");
                attachment.put("UploadDate", now());
                attachment.put("UploadedBy", params.getOrDefault("complainantName", ""));
                attachment.put("CreateDate", now());
                addAttachment(attachment, Base64.getMimeDecoder().decode(data));
            }
        }
        Map<String, String> activity = new LinkedHashMap<>();
        activity.put("ComplaintId", String.valueOf(id));
        activity.put("ActivityDate", now());
        activity.put("ComplActivityDesc", "Complaint registered");
        activity.put("ActivityCloseStatusDesc", "Open");
        activity.put("Status", "Under Process");
        activity.put("ComplaintNo", number);
        table("activity").add(activity);
        return number;
    }

    private Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> record : table(table)) {
            if (record.get(field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("No " + (localName == null ? "method" : localName) + " element");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
