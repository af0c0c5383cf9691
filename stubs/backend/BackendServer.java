package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the collection company's backend, which can't be had here. It speaks the app's line
 * protocol over TCP: a request "code~field|field|..." gets one reply line "status~record~record...",
 * status 0 for success, any other status followed by the message to show. Every reply is computed
 * from the seed file and from what earlier requests changed (payments, deliveries, expenses,
 * passwords, point addresses). On the same port it answers a plain HTTP GET of the update file.
 *
 * Run by hand: java stubs/backend/BackendServer.java PORT [SEED_FILE] [UPDATE_FILE]
 */
public class BackendServer {

    static class Company { String id, name, description, type, shortName; }
    static class Group { String company, id, name; }
    static class User { String code, login, password, name, surname, roleId, role, company, group, gps; boolean changeDue; String session; }
    static class Collector { String user, point, town, deptCode, phone, dept, pointName, townCode, token; long box; List<String[]> day = new ArrayList<>(); }
    static class Banca { String seller, point, name, company, collector, address; long balance, prize, missing, commission; }
    static class Movement { String code, description, category; }

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Collector> collectors = new LinkedHashMap<>();
    private final List<Banca> bancas = new ArrayList<>();
    private final Map<String, Movement> movements = new LinkedHashMap<>();
    /** Address registered by 109604, by company|point. */
    private final Map<String, String> addresses = new HashMap<>();
    private final Path updateFile;
    private String appVersion = "";
    private ServerSocket serverSocket;

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/backend/BackendServer.java PORT [SEED_FILE] [UPDATE_FILE]");
            System.exit(2);
        }
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.txt");
        BackendServer server = new BackendServer(seed, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("Backend stand-in listening on port " + server.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }

    public BackendServer(Path seed, Path updateFile) throws IOException {
        this.updateFile = updateFile;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version":
                    appVersion = f[1];
                    break;
                case "empresa": {
                    Company c = new Company();
                    c.id = f[1]; c.name = f[2]; c.description = f[3]; c.type = f[4]; c.shortName = f[5];
                    companies.put(c.id, c);
                    break;
                }
                case "grupo": {
                    Group g = new Group();
                    g.company = f[1]; g.id = f[2]; g.name = f[3];
                    groups.add(g);
                    break;
                }
                case "usuario": {
                    User u = new User();
                    u.code = f[1]; u.login = f[2]; u.password = f[3]; u.name = f[4]; u.surname = f[5];
                    u.roleId = f[6]; u.role = f[7]; u.company = f[8]; u.group = f[9]; u.gps = f[10];
                    u.changeDue = "S".equals(f[11]);
                    users.put(u.code, u);
                    break;
                }
                case "recaudador": {
                    Collector c = new Collector();
                    c.user = f[1]; c.point = f[2]; c.town = f[3]; c.deptCode = f[4]; c.phone = f[5]; c.dept = f[6];
                    c.pointName = f[7]; c.townCode = f[8]; c.token = f[9]; c.box = Long.parseLong(f[10]);
                    collectors.put(c.user, c);
                    break;
                }
                case "banca": {
                    Banca b = new Banca();
                    b.seller = f[1]; b.point = f[2]; b.name = f[3]; b.company = f[4]; b.collector = f[5]; b.address = f[6];
                    b.balance = Long.parseLong(f[7]); b.prize = Long.parseLong(f[8]);
                    b.missing = Long.parseLong(f[9]); b.commission = Long.parseLong(f[10]);
                    bancas.add(b);
                    break;
                }
                case "movimiento": {
                    Movement m = new Movement();
                    m.code = f[1]; m.description = f[2]; m.category = f[3];
                    movements.put(m.code, m);
                    break;
                }
                default:
                    throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    /** Listens on the port (0 takes a free one) and returns it. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line = in.readLine();
            if (line == null)
                return;
            if (line.startsWith("GET ")) {
                serveFile(line.split(" ")[1], in, out);
                return;
            }
            out.write((handle(line) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.err.println("Backend stand-in: " + e);
        }
    }

    private void serveFile(String path, BufferedReader in, OutputStream out) throws IOException {
        while (true) {
            String header = in.readLine();
            if (header == null || header.isEmpty())
                break;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (updateFile == null || !Files.isRegularFile(updateFile) || !updateFile.getFileName().toString().equals(name)) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } else {
            byte[] body = Files.readAllBytes(updateFile);
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        }
        out.flush();
    }

    /** Answers one request line. */
    public synchronized String handle(String request) {
        int sep = request.indexOf('~');
        String code = sep < 0 ? request.trim() : request.substring(0, sep);
        String[] f = sep < 0 ? new String[0] : request.substring(sep + 1).split("\\|", -1);
        try {
            switch (code) {
                case "10": return login(f);
                case "400": {
                    Company c = companies.values().iterator().next();
                    return ok(c.name + "|" + c.description);
                }
                case "109087": return collectorsOf(f);
                default:
                    break;
            }
            User user = users.get(f.length > 0 ? f[0] : "");
            if (!KNOWN.contains("," + code + ","))
                return refuse("Transacción desconocida: " + code);
            if (user == null || user.session == null || f.length < 2 || !user.session.equals(f[1]))
                return refuse("Sesión no válida, ingrese de nuevo");
            switch (code) {
                case "109667": return assignedPoints(f[2]);
                case "109671": return collectionList(f[2]);
                case "21451": return balance(user, f[2]);
                case "109701": return payment(user, f[2], f[5]);
                case "109668": return delivery(user, f[2], f[4]);
                case "109690": return dailyReport(user);
                case "23001": return companyList();
                case "28801": return groupList(f[2]);
                case "109647": return responsibles(f[2], f[3]);
                case "109653": return movementList();
                case "109658": return category(f[2]);
                case "109657": return expense(user, f[4], f[6], f[7], f[8], f[9]);
                case "109605": return companyPoints(f[2]);
                case "109665": return pointAddress(f[2], f[3]);
                case "109604": return registerAddress(f[2], f[3], f[6]);
                default: return changePassword(user, f[2], f[3]);
            }
        } catch (RuntimeException e) {
            return refuse("Petición inválida: " + e.getMessage());
        }
    }

    private static final String KNOWN = ",109667,109671,21451,109701,109668,109690,23001,28801,109647,109653,109658,109657,109605,109665,109604,80133,";

    private static String ok(String data) {
        return "0~" + data;
    }

    private static String refuse(String message) {
        return "1~" + message;
    }

    private static String records(List<String> list) {
        return list.isEmpty() ? "0" : "0~" + String.join("~", list);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    private String login(String[] f) {
        User u = null;
        for (User candidate : users.values())
            if (candidate.login.equals(f[0]))
                u = candidate;
        if (u == null || !u.password.equals(f[1]))
            return refuse("Usuario o clave incorrectos");
        u.session = UUID.randomUUID().toString().substring(0, 8);
        Company c = companies.get(u.company);
        return ok(String.join("|", u.code, u.login, u.changeDue ? u.login : "", "CC", "001" + u.code, u.login,
                u.password, u.session, u.roleId, "0", u.name, u.surname, u.role, u.login + "@" + c.shortName.toLowerCase() + ".do",
                "", c.id, c.shortName, "", c.name, u.gps, appVersion));
    }

    private String collectorsOf(String[] f) {
        List<String> list = new ArrayList<>();
        for (Collector c : collectors.values()) {
            User u = users.get(c.user);
            if (u.company.equals(f[1]))
                list.add(String.join("|", c.user, c.point, c.town, c.deptCode, c.phone, u.name + " " + u.surname,
                        c.dept, c.pointName, c.user, c.townCode, c.token));
        }
        return records(list);
    }

    private String assignedPoints(String collector) {
        List<String> list = new ArrayList<>();
        for (Banca b : bancas)
            if (b.collector.equals(collector))
                list.add(String.join("|", b.seller, b.point, b.name, fullName(b.seller)));
        return records(list);
    }

    private String collectionList(String collector) {
        List<String> list = new ArrayList<>();
        for (Banca b : bancas)
            if (b.collector.equals(collector))
                list.add(String.join("|", b.seller, b.name, b.address, fullName(b.seller),
                        String.valueOf(b.missing), String.valueOf(b.balance), String.valueOf(b.prize)));
        return records(list);
    }

    private String balance(User user, String seller) {
        Banca b = bancaOf(seller);
        if (b == null)
            return refuse("El vendedor " + seller + " no tiene banca");
        return ok(String.join("|", String.valueOf(b.balance), String.valueOf(b.balance * b.commission / 100), today(),
                fullName(user.code), b.name, companies.get(b.company).name, b.point));
    }

    private String payment(User user, String seller, String amountText) {
        Banca b = bancaOf(seller);
        Collector c = collectors.get(user.code);
        if (b == null || c == null)
            return refuse("No hay banca del vendedor " + seller + " para este recaudador");
        long amount = Math.round(Double.parseDouble(amountText));
        if (amount <= 0)
            return refuse("El valor debe ser mayor que cero");
        b.balance -= amount;
        move(c, "REC", amount, amount, seller, "Recaudo", b.name, "INGRESO");
        return ok(String.join("|", b.name, today(), now(), fullName(user.code), String.valueOf(amount),
                fullName(seller), String.valueOf(b.balance), String.valueOf(b.missing)));
    }

    private String delivery(User user, String seller, String amountText) {
        Banca b = bancaOf(seller);
        Collector c = collectors.get(user.code);
        if (b == null || c == null)
            return refuse("No hay banca del vendedor " + seller + " para este recaudador");
        long amount = Math.round(Double.parseDouble(amountText));
        if (amount <= 0 || amount > c.box)
            return refuse("Valor de entrega no válido: la caja tiene " + c.box);
        b.balance += amount;
        move(c, "ENT", 0, amount, seller, "Entrega de pérdida", b.name, "EGRESO");
        return ok(String.join("|", companies.get(b.company).name, today(), now(), fullName(user.code),
                String.valueOf(amount), fullName(seller), String.valueOf(c.box), c.token));
    }

    private String expense(User user, String responsible, String category, String movement, String amountText, String observation) {
        Collector c = collectors.get(user.code);
        Movement m = movements.get(movement);
        if (c == null || m == null || !m.category.equals(category) || !users.containsKey(responsible))
            return refuse("Gasto no válido");
        long amount = Math.round(Double.parseDouble(amountText));
        if (amount <= 0 || amount > c.box)
            return refuse("Valor del gasto no válido: la caja tiene " + c.box);
        move(c, m.code, amount, amount, responsible, m.description, observation, "EGRESO");
        return ok("Gasto registrado");
    }

    /** Adds a movement of the day to the collector's cash box. */
    private void move(Collector c, String concept, long conceptValue, long paid, String user, String description, String point, String type) {
        long before = c.box;
        c.box += "INGRESO".equals(type) ? paid : -paid;
        c.day.add(new String[]{fullName(c.user), today(), now(), concept, String.valueOf(conceptValue), String.valueOf(paid),
                user, fullName(user), description, point, type, String.valueOf(before), String.valueOf(c.box)});
    }

    private String dailyReport(User user) {
        Collector c = collectors.get(user.code);
        List<String> list = new ArrayList<>();
        if (c != null)
            for (String[] m : c.day)
                if (m[1].equals(today()))
                    list.add(String.join("|", m));
        return list.isEmpty() ? refuse("No hay movimientos del día") : records(list);
    }

    private String companyList() {
        List<String> list = new ArrayList<>();
        for (Company c : companies.values())
            list.add(String.join("|", c.id, c.name, c.type));
        return list.isEmpty() ? refuse("No hay empresas registradas") : records(list);
    }

    private String groupList(String company) {
        List<String> list = new ArrayList<>();
        for (Group g : groups)
            if (g.company.equals(company))
                list.add(g.id + "|" + g.name);
        return list.isEmpty() ? refuse("La empresa no tiene grupos") : records(list);
    }

    private String responsibles(String company, String group) {
        List<String> list = new ArrayList<>();
        for (User u : users.values())
            if (u.company.equals(company) && u.group.equals(group))
                list.add(String.join("|", u.code, u.name + " " + u.surname, u.role, group));
        return list.isEmpty() ? refuse("El grupo no tiene responsables") : records(list);
    }

    private String movementList() {
        List<String> list = new ArrayList<>();
        for (Movement m : movements.values())
            list.add(m.code + "|" + m.description);
        return list.isEmpty() ? refuse("No hay movimientos registrados") : records(list);
    }

    private String category(String movement) {
        Movement m = movements.get(movement);
        return m == null ? refuse("Movimiento desconocido: " + movement) : ok(m.category);
    }

    private String companyPoints(String company) {
        Company c = companies.get(company);
        if (c == null)
            return refuse("Empresa desconocida: " + company);
        Map<String, String> points = new LinkedHashMap<>();
        for (Banca b : bancas)
            if (b.company.equals(company))
                points.put(b.point, b.name);
        for (String key : addresses.keySet())
            if (key.startsWith(company + "|"))
                points.putIfAbsent(key.substring(company.length() + 1), "Punto " + key.substring(company.length() + 1));
        List<String> list = new ArrayList<>();
        list.add(c.type);
        for (Map.Entry<String, String> p : points.entrySet())
            list.add(p.getKey() + "|" + p.getValue());
        return records(list);
    }

    private String pointAddress(String company, String point) {
        String address = addresses.get(company + "|" + point);
        if (address == null) {
            address = "";
            for (Banca b : bancas)
                if (b.company.equals(company) && b.point.equals(point))
                    address = b.address;
        }
        return ok(point + "|" + address);
    }

    private String registerAddress(String company, String point, String address) {
        if (!companies.containsKey(company) || address.trim().isEmpty())
            return refuse("Datos de posición no válidos");
        Integer.parseInt(point);
        addresses.put(company + "|" + point, address);
        return ok("Posición registrada");
    }

    private String changePassword(User user, String current, String fresh) {
        if (!user.password.equals(current))
            return refuse("La clave actual no es correcta");
        if (fresh.isEmpty())
            return refuse("La clave nueva no puede estar vacía");
        user.password = fresh;
        user.changeDue = false;
        return ok("Clave cambiada");
    }

    private Banca bancaOf(String seller) {
        for (Banca b : bancas)
            if (b.seller.equals(seller))
                return b;
        return null;
    }

    private String fullName(String code) {
        User u = users.get(code);
        return u == null ? code : u.name + " " + u.surname;
    }
}
