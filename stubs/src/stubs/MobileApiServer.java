package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.teltevia.oneworks.config.ConstantValues;
import my.teltevia.oneworks.services.response.GetCaseDetailsLogData;
import my.teltevia.oneworks.services.response.GetCaseDetailsResult;
import my.teltevia.oneworks.services.response.GetNearByResult;
import my.teltevia.oneworks.services.response.GetTruckAssignmentResult;
import my.teltevia.oneworks.services.response.LogCasePolicyItem;
import my.teltevia.oneworks.services.response.LogCaseResult;

/**
 * Stand-in for the OneWorks mobile API server, which can't be had here. It listens on the address
 * that ConstantValues names, keeps its state in memory, seeded from stubs/data.json, and serves the
 * calls of MobileAPIClient (as GET with query parameters, identity in deviceID and phoneNo), the
 * Contact and About pages and the drivers' picture.
 */
public class MobileApiServer implements HttpHandler {

    public static class Policy extends LogCasePolicyItem { public String VehReg; }
    public static class Truck { public String TruckNo, UserCode, DriverName, Phone; boolean checkedIn; }
    public static class Place extends GetNearByResult { public int Type; }
    public static class GeoPlace { public double Latitude, Longitude; public String CountryCode, Address; }

    public static class Data {
        public List<Policy> policies;
        public List<LogCasePolicyItem> generalHelps;
        public List<Truck> trucks;
        public List<Place> places;
        public List<GeoPlace> geocoder;
    }

    static class Case {
        LogCaseResult result;
        Truck offeredTo, acceptedBy;
        List<GetCaseDetailsLogData> log = new ArrayList<GetCaseDetailsLogData>();
    }

    static class Reply {
        int Code = 100;
        String Message = "OK";
        Object Result;
    }

    private static MobileApiServer state;

    private final Data data;
    private final Map<String, Case> cases = new HashMap<String, Case>();
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Gson gson = new GsonBuilder().setDateFormat(ConstantValues.DATE_FORMAT).create();

    private MobileApiServer(Data data) {
        this.data = data;
    }

    public static Data load() {
        try (Reader reader = new FileReader("stubs/data.json")) {
            return new Gson().fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server once in this JVM (kept in the system properties, which every Robolectric
     * sandbox shares), and each call starts its state afresh from the data file.
     */
    public static synchronized void start() throws IOException {
        state = new MobileApiServer(load());
        HttpServer server = (HttpServer) System.getProperties().get("stubs.server");
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", new URL(ConstantValues.WEB_BASE_URL).getPort()), 0);
            server.start();
            System.getProperties().put("stubs.server", server);
        } else {
            server.removeContext("/");
        }
        MobileApiServer current = state;
        server.createContext("/", exchange -> current.handle(exchange));
    }

    /** Takes the server down: every request fails with HTTP 503 until the next start(). */
    public static synchronized void down() {
        HttpServer server = (HttpServer) System.getProperties().get("stubs.server");
        server.removeContext("/");
        server.createContext("/", exchange -> send(exchange, 503, "text/plain", "Down".getBytes("UTF-8")));
    }

    /** A push message that the server has for a checked-in truck: the last job offered to it. */
    public static synchronized String jobOfferedTo(String truckNo) {
        String key = null;
        for (Map.Entry<String, Case> entry : state.cases.entrySet()) {
            if (entry.getValue().offeredTo != null && entry.getValue().offeredTo.TruckNo.equals(truckNo)) key = entry.getKey();
        }
        return key;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> q = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = uri.getPath();
        if (path.startsWith("/Other/")) {
            String title = path.endsWith("Contact") ? "Contact Us" : "About Us";
            send(exchange, 200, "text/html", ("<html><body><h1>" + title + "</h1><p>OneWorks roadside help, 1300 55 0100</p></body></html>").getBytes("UTF-8"));
        } else if (path.equals("/images/driver.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/driver.png")));
        } else if (path.startsWith("/MobileAPI/")) {
            Reply reply;
            synchronized (MobileApiServer.class) {
                reply = call(path.substring("/MobileAPI/".length()), q);
            }
            send(exchange, 200, "application/json", gson.toJson(reply).getBytes("UTF-8"));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Reply refuse(int code, String message) {
        Reply reply = new Reply();
        reply.Code = code;
        reply.Message = message;
        return reply;
    }

    private Reply call(String name, Map<String, String> q) {
        Reply reply = new Reply();
        Case c = q.get("key") == null ? null : cases.get(q.get("key"));
        if (name.equals("PhoneRegisteration")) {
            if (q.get("deviceID") == null || q.get("phoneNo") == null) return refuse(101, "No device ID or phone number.");
            devices.put(q.get("deviceID"), q.get("phoneNo"));
            Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("Role", truckOfDriver(q.get("phoneNo")) != null ? 2 : 1);
            reply.Result = result;
        } else if (name.equals("VerifyActivationCode")) {
            if (!devices.containsKey(q.get("deviceID"))) return refuse(102, "This phone is not registered.");
        } else if (name.equals("LogCase")) {
            reply.Result = logCase(q);
        } else if (name.equals("GetCaseDetails")) {
            if (c == null) return refuse(104, "No record found.");
            GetCaseDetailsResult result = new GetCaseDetailsResult();
            result.Passcode = c.result.Passcode;
            result.data = c.log;
            if (c.acceptedBy != null) {
                result.TruckNo = c.acceptedBy.TruckNo;
                result.DriverName = c.acceptedBy.DriverName;
                result.ImageUrl = ConstantValues.WEB_BASE_URL + "/images/driver.png";
                result.ArrivedTime = new SimpleDateFormat("HH:mm").format(new Date(c.log.get(c.log.size() - 1).LogDate.getTime() + 30 * 60000L));
            }
            reply.Result = result;
        } else if (name.equals("TruckCheckIn") || name.equals("TruckCheckOut")) {
            Truck truck = truck(q);
            if (truck == null) return refuse(103, "Unknown truck number or user code.");
            truck.checkedIn = name.equals("TruckCheckIn");
        } else if (name.equals("GetTruckAssignment")) {
            if (c == null) return refuse(104, "No record found.");
            reply.Result = assignment(q.get("key"), c);
        } else if (name.equals("TruckAccept") || name.equals("TruckReject")) {
            Truck truck = truck(q);
            if (c == null || truck == null || c.offeredTo != truck) return refuse(105, "This job was not offered to this truck.");
            boolean accept = name.equals("TruckAccept");
            if (accept) c.acceptedBy = truck;
            log(c, "Job " + (accept ? "accepted" : "rejected") + " by truck " + truck.TruckNo);
        } else if (name.equals("GetNearBy")) {
            reply.Result = nearBy(Integer.parseInt(q.get("type")), Double.parseDouble(q.get("latitude")),
                    Double.parseDouble(q.get("longitude")), Integer.parseInt(q.get("distanceInKM")));
        } else {
            return refuse(404, "Unknown call " + name);
        }
        return reply;
    }

    private LogCaseResult logCase(Map<String, String> q) {
        Case c = new Case();
        LogCaseResult r = c.result = new LogCaseResult();
        int number = cases.size() + 1;
        r.Key = java.util.UUID.randomUUID().toString();
        r.CaseNo = String.format("OW%05d", number);
        r.Passcode = String.format("%06d", 100000 + number * 7919 % 900000);
        r.PhoneNo = q.get("phoneNo");
        r.VehReg = q.get("vehReg");
        r.VehModel = q.get("vehModel");
        r.Address = q.get("address");
        r.ServiceNeeded = Integer.parseInt(q.get("serviceNeeded"));
        r.Latitude = Double.parseDouble(q.get("latitude"));
        r.Longitude = Double.parseDouble(q.get("longitude"));
        int policyID = Integer.parseInt(q.get("policyID"));
        r.MatchedPolicies = new ArrayList<LogCasePolicyItem>();
        for (Policy policy : data.policies) {
            if (policy.VehReg.equalsIgnoreCase(r.VehReg) && (policyID == 0 || policy.PolicyID == policyID)) r.MatchedPolicies.add(policy);
        }
        r.GeneralHelps = r.MatchedPolicies.isEmpty() ? data.generalHelps : new ArrayList<LogCasePolicyItem>();
        if (r.MatchedPolicies.size() == 1) r.PolicyID = r.MatchedPolicies.get(0).PolicyID;
        cases.put(r.Key, c);
        log(c, "Case " + r.CaseNo + " logged");
        for (Truck truck : data.trucks) {
            if (truck.checkedIn && c.offeredTo == null) {
                c.offeredTo = truck;
                log(c, "Job offered to truck " + truck.TruckNo);
            }
        }
        return r;
    }

    private GetTruckAssignmentResult assignment(String key, Case c) {
        GetTruckAssignmentResult a = new GetTruckAssignmentResult();
        a.Key = key;
        a.CaseNo = c.result.CaseNo;
        a.PhoneNo = c.result.PhoneNo;
        a.Service = c.result.ServiceNeeded;
        a.VehRegNo = c.result.VehReg;
        a.VehModel = c.result.VehModel;
        a.BreakdownAddress = c.result.Address;
        a.BreakdownLatitude = c.result.Latitude;
        a.BreakdownLongitude = c.result.Longitude;
        if (c.offeredTo != null) {
            a.TruckNo = c.offeredTo.TruckNo;
            a.UserCode = c.offeredTo.UserCode;
        }
        List<Place> points = nearBy(1, a.BreakdownLatitude, a.BreakdownLongitude, Integer.MAX_VALUE);
        if (!points.isEmpty()) {
            a.DestinationAddress = points.get(0).Name;
            a.DestinationLatitude = points.get(0).Latitude;
            a.DestinationLongitude = points.get(0).Longitude;
        }
        return a;
    }

    private List<Place> nearBy(int type, double latitude, double longitude, int distanceInKM) {
        List<Place> found = new ArrayList<Place>();
        for (Place place : data.places) {
            if (place.Type == type && distanceInKM(latitude, longitude, place.Latitude, place.Longitude) <= distanceInKM) found.add(place);
        }
        found.sort(Comparator.comparingDouble(place -> distanceInKM(latitude, longitude, place.Latitude, place.Longitude)));
        return found;
    }

    /** Great-circle distance by the haversine formula. */
    public static double distanceInKM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private Truck truck(Map<String, String> q) {
        for (Truck truck : data.trucks) {
            if (truck.TruckNo.equals(q.get("truckNo")) && truck.UserCode.equals(q.get("userCode"))) return truck;
        }
        return null;
    }

    private Truck truckOfDriver(String phone) {
        for (Truck truck : data.trucks) {
            if (truck.Phone.equals(phone)) return truck;
        }
        return null;
    }

    private static void log(Case c, String message) {
        GetCaseDetailsLogData entry = new GetCaseDetailsLogData();
        entry.LogDate = new Date();
        entry.Message = message;
        c.log.add(entry);
    }
}
