/*
 * Stand-in for the public bus-arrival service, which can't be reached here. A plain JDK HTTP
 * server on 127.0.0.1 that answers GET ...?BusStopID=X[&ServiceNo=N] with {"Services":[...]},
 * every value computed from the app's own CSV data (src/main/assets) and the clock in Singapore
 * time. Run by hand: java stubs/server/stubs/ArrivalServer.java [port] [assets folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrivalServer {

    static final ZoneId SINGAPORE = ZoneId.of("Asia/Singapore");
    /** How far a bus goes in a minute, stops included. */
    static final double METRES_PER_MINUTE = 100;
    static final String[] LOADS = { "Seats Available", "Standing Available", "Limited Standing" };
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    final Map<String, String[]> stops = new HashMap<>();
    final List<String[]> services;
    final List<String[]> routes;
    final Clock clock;
    final HttpServer server;

    public ArrivalServer(Path assets, int port, Clock clock) throws IOException {
        for (String[] stop : csv(assets.resolve("BusStops.csv")))
            stops.put(stop[0], stop);
        services = csv(assets.resolve("BusServices.csv"));
        routes = csv(assets.resolve("BusRoutes.csv"));
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ArrivalServer server = new ArrivalServer(Paths.get(args.length > 1 ? args[1] : "src/main/assets"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080, Clock.systemUTC());
        System.out.println("Serving " + server.url());
    }

    /** The address the app's BusArrival setting takes, ending so that "BusStopID=..." can follow. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/BusArrival?";
    }

    public void stop() {
        server.stop(0);
    }

    static List<String[]> csv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file);
        for (String line : lines.subList(1, lines.size()))
            rows.add(line.split(",", -1));
        return rows;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        byte[] body = arrivals(query.getOrDefault("BusStopID", ""), query.get("ServiceNo"))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One entry for each service and direction that calls at the stop. */
    String arrivals(String stopCode, String serviceNo) {
        ZonedDateTime now = ZonedDateTime.now(clock).withZoneSameInstant(SINGAPORE);
        ZonedDateTime midnight = now.toLocalDate().atStartOfDay(SINGAPORE);
        double minute = (now.toEpochSecond() - midnight.toEpochSecond()) / 60.0;
        // first and last bus columns of the day: weekdays, Saturday or Sunday
        int day = now.getDayOfWeek() == DayOfWeek.SUNDAY ? 10 : now.getDayOfWeek() == DayOfWeek.SATURDAY ? 8 : 6;
        List<String> entries = new ArrayList<>();
        for (String[] service : services) {
            if (serviceNo != null && !serviceNo.equals(service[0]))
                continue;
            List<String[]> route = new ArrayList<>();
            for (String[] row : routes)
                if (row[0].equals(service[0]) && row[2].equals(service[2]))
                    route.add(row);
            boolean calls = false;
            for (String[] row : route)
                calls |= row[4].equals(stopCode);
            if (!calls)
                continue;
            String first = route.get(0)[day], last = route.get(0)[day + 1];
            boolean running = !first.equals("-") && minutes(first) <= minute && minute < minutes(last) + 1;
            List<double[]> buses = running ? nextBuses(route, stopCode, minutes(first), minutes(last),
                    headway(service, minute), minute) : new ArrayList<double[]>();
            StringBuilder entry = new StringBuilder("{\"ServiceNo\":" + quote(service[0])
                    + ",\"Status\":" + quote(running ? "In Operation" : "Not In Operation")
                    + ",\"Operator\":" + quote(service[1]) + ",\"OriginatingID\":" + quote(service[4])
                    + ",\"TerminatingID\":" + quote(service[5]));
            String[] names = { "NextBus", "SubsequentBus", "SubsequentBus3" };
            for (int i = 0; i < names.length; i++)
                entry.append(",\"").append(names[i]).append("\":")
                        .append(bus(i < buses.size() ? buses.get(i) : null, route, midnight, minute));
            entries.add(entry + "}");
        }
        return "{\"Services\":[" + String.join(",", entries) + "]}";
    }

    /**
     * The next three calls at the stop, each {arrival minute, departure minute, visit number,
     * departure number}: buses leave the origin every headway minutes from the first bus to the
     * last, and reach each call at the stop after its distance along the route.
     */
    static List<double[]> nextBuses(List<String[]> route, String stopCode, int first, int last,
            int headway, double minute) {
        List<double[]> calls = new ArrayList<>();
        for (int k = 0; first + k * headway <= last; k++) {
            int departure = first + k * headway, visit = 0;
            for (String[] row : route) {
                if (!row[4].equals(stopCode))
                    continue;
                visit++;
                double arrival = departure + Integer.parseInt(row[5]) / METRES_PER_MINUTE;
                if (arrival >= minute)
                    calls.add(new double[] { arrival, departure, visit, k });
            }
        }
        calls.sort((a, b) -> Double.compare(a[0], b[0]));
        return calls.subList(0, Math.min(3, calls.size()));
    }

    /** The bus's fields; its position is the last stop it passed, empty before it leaves. */
    String bus(double[] call, List<String[]> route, ZonedDateTime midnight, double minute) {
        if (call == null)
            return "{\"EstimatedArrival\":\"\",\"Latitude\":\"\",\"Longitude\":\"\",\"VisitNumber\":\"\","
                    + "\"Load\":\"\",\"Feature\":\"\"}";
        String lat = "", lng = "";
        if (minute > call[1]) {
            double travelled = (minute - call[1]) * METRES_PER_MINUTE;
            for (String[] row : route)
                if (Integer.parseInt(row[5]) <= travelled) {
                    lat = stops.get(row[4])[3];
                    lng = stops.get(row[4])[4];
                }
        }
        int k = (int) call[3];
        return "{\"EstimatedArrival\":" + quote(midnight.plusSeconds(Math.round(call[0] * 60)).format(TIME))
                + ",\"Latitude\":" + quote(lat) + ",\"Longitude\":" + quote(lng)
                + ",\"VisitNumber\":" + quote(String.valueOf((int) call[2]))
                + ",\"Load\":" + quote(LOADS[k % LOADS.length])
                + ",\"Feature\":" + quote(k % 2 == 0 ? "WAB" : "") + "}";
    }

    /**
     * Minutes between buses: the lower end of the frequency range for the time of day (AM peak
     * before 08:30, AM off-peak to 17:00, PM peak to 19:00, then PM off-peak), or the first range
     * the service gives when it gives none for that time.
     */
    static int headway(String[] service, double minute) {
        int column = minute < 510 ? 6 : minute < 1020 ? 7 : minute < 1140 ? 8 : 9;
        for (int c : new int[] { column, 6, 7, 8, 9 })
            if (service[c].matches("\\d+.*"))
                return Integer.parseInt(service[c].split("-")[0]);
        return 60;
    }

    /** "HHmm" as minutes after midnight. */
    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
