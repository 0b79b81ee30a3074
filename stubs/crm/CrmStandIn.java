/*
 * Stand-in for the CRM web service that the app calls, not the real server: a small working
 * replacement written from the app's own requests (Conexion) and parsers (JSON). It keeps users,
 * accounts, products, tickets, comments and attachments in memory, loaded at start from a plain
 * seed file (seed.txt beside it by default), and answers each request from that state.
 *
 * Start alone: java stubs/crm/CrmStandIn.java PORT [SEED_FILE]
 * The app reaches it through the Login screen's CRM address, http://127.0.0.1:PORT.
 */
package crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmStandIn {

	static final String BASE = "/satvtiger/VtigerApiConnector/service/";
	static final int SLOTS = 5;

	static class User {
		String password, rol, estado;
		List<String> accesos = new ArrayList<String>();
	}

	static class Ticket {
		String id, no, owner, status, created, title, description, solution, contact;
		int account;
		String[] producto = new String[SLOTS], cantidad = new String[SLOTS];
		List<String> comments = new ArrayList<String>();
		byte[] attachment;
	}

	final Map<String, User> users = new HashMap<String, User>();
	final Map<Integer, String> accounts = new LinkedHashMap<Integer, String>();
	final Map<Integer, String> products = new LinkedHashMap<Integer, String>();
	final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();
	int lastId;

	public static void main(String[] args) throws IOException {
		Path seed = Path.of(args.length > 1 ? args[1] : "stubs/crm/seed.txt");
		HttpServer server = start(Integer.parseInt(args[0]), seed);
		System.out.println("CRM stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Loads the seed and listens on 127.0.0.1:port (0 takes a free port). */
	public static HttpServer start(int port, Path seed) throws IOException {
		CrmStandIn crm = new CrmStandIn();
		crm.load(Files.readAllLines(seed, StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, crm::handle);
		server.start();
		return server;
	}

	/** Seed lines: kind|field|..., see seed.txt. */
	void load(List<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user":
				User u = new User();
				u.password = f[2];
				u.rol = f[3];
				u.estado = f[4];
				users.put(f[1], u);
				break;
			case "account":
				accounts.put(Integer.valueOf(f[1]), f[2]);
				break;
			case "product":
				products.put(Integer.valueOf(f[1]), f[2]);
				break;
			case "ticket":
				Ticket t = new Ticket();
				t.id = f[1];
				t.no = f[2];
				t.owner = f[3];
				t.account = Integer.parseInt(f[4]);
				t.status = f[5];
				t.created = f[6];
				t.title = f[7];
				t.description = f[8];
				t.solution = f[9];
				t.contact = f[10];
				tickets.put(t.id, t);
				lastId = Math.max(lastId, Integer.parseInt(t.id));
				break;
			case "line":
				addProduct(tickets.get(f[1]), f[2], f[3]);
				break;
			case "comment":
				tickets.get(f[1]).comments.add(f[2]);
				break;
			default:
				throw new IllegalArgumentException("seed line: " + line);
			}
		}
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		readMultipart(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p, files);
		String name = ex.getRequestURI().getPath().substring(BASE.length()).replace(".php", "");
		String body = answer(name, p, files);
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(body.isEmpty() ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * Parts as Conexion writes them: boundary *****, values in UTF-8, a file part "filename". Like a
	 * conforming server it reads the parts before the close delimiter, and none without one.
	 */
	static void readMultipart(String body, Map<String, String> p, Map<String, byte[]> files) {
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		body = body.substring(0, Math.max(0, body.indexOf("--*****--")));
		for (String part : body.split("--\\*\\*\\*\\*\\*")) {
			int end = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || end < 0) continue;
			String head = part.substring(0, end);
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher m = name.matcher(head);
			if (!m.find()) continue;
			if (head.contains("filename=")) files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			else p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	String answer(String name, Map<String, String> p, Map<String, byte[]> files) {
		User user = users.get(p.getOrDefault("login", ""));
		Ticket ticket = tickets.get(p.getOrDefault("ticketid", p.getOrDefault("idticket", "")));
		switch (name) {
		case "loguearse":
			if (user == null || !user.password.equals(p.get("password")))
				return json("success", "0", "error", "Usuario o contraseña incorrectos", "rol", "");
			return json("success", "1", "rol", user.rol);
		case "estadousuario":
			if (user == null) return json("success", "0", "error", "Usuario desconocido");
			return json("success", user.estado);
		case "altaacceso":
			if (user == null) return json("result", "Error", "error", "Usuario desconocido");
			user.estado = user.estado.equals("In") ? "Out" : "In";
			user.accesos.add(now() + " " + user.estado + " " + p.get("latitud") + "," + p.get("longitud"));
			return json("result", "Success");
		case "tickets":
			List<String> rows = new ArrayList<String>();
			for (Ticket t : tickets.values()) {
				if (user != null && t.owner.equals(p.get("login"))) rows.add(ticketJson(t));
			}
			if (rows.isEmpty()) return json("result", "list_empty");
			return "{\"result\":[" + String.join(",", rows) + "]}";
		case "products":
			return catalogue(products, "productid", "productname");
		case "accounts":
			return catalogue(accounts, "accountid", "accountname");
		case "listacomentarios":
			if (ticket == null || ticket.comments.isEmpty())
				return "{\"result\":[]," + json("error", "No hay comentarios").substring(1);
			List<String> comments = new ArrayList<String>();
			for (String c : ticket.comments) comments.add(json("commentcontent", c));
			return "{\"result\":[" + String.join(",", comments) + "]}";
		case "editarticket":
			if (ticket == null) return json("result", "Error", "error", "Ticket desconocido");
			ticket.status = p.get("estado");
			ticket.solution = p.get("solucion");
			if (!p.getOrDefault("comentario", "").isEmpty()) ticket.comments.add(p.get("comentario"));
			return json("result", "Success");
		case "altaadjunto2":
		case "altaadjuntoimagenes":
			byte[] file = files.get("firma");
			if (ticket == null || file == null || file.length == 0)
				return json("success", "0", "error", "Falta el ticket o el fichero");
			ticket.attachment = file;
			return json("success", "1");
		case "altaticket":
			if (p.getOrDefault("titulo", "").isEmpty()) return json("result", "Error", "error", "Falta el título");
			Ticket t = new Ticket();
			t.id = String.valueOf(++lastId);
			t.no = "TT" + t.id;
			t.owner = p.get("login");
			t.account = Integer.parseInt(p.getOrDefault("id_cuenta", "0"));
			t.status = p.get("estado");
			t.created = now();
			t.title = p.get("titulo");
			t.description = p.getOrDefault("descripcion", "");
			t.solution = "";
			t.contact = "";
			tickets.put(t.id, t);
			return json("result", "ok success");
		case "addproduct":
			String error = addProduct(ticket, p.get("productid"), p.get("cantidad"));
			return error == null ? json("result", "Success") : json("result", "Error", "error", error);
		case "elimina_producto_ticket":
			int slot = ticket == null ? -1 : List.of("producto1", "producto2", "producto3", "producto4", "producto5").indexOf(p.get("campo"));
			if (slot < 0 || ticket.producto[slot] == null)
				return json("success", "0", "error", "Producto no encontrado en el ticket");
			ticket.producto[slot] = null;
			ticket.cantidad[slot] = null;
			return json("success", "1");
		default:
			return "";
		}
	}

	/** Puts the product in the ticket's first free slot; answers the error, or null. */
	String addProduct(Ticket ticket, String productid, String cantidad) {
		if (ticket == null) return "Ticket desconocido";
		if (productid == null || !products.containsKey(Integer.valueOf(productid))) return "Producto desconocido";
		for (int i = 0; i < SLOTS; i++) {
			if (ticket.producto[i] == null) {
				ticket.producto[i] = productid;
				ticket.cantidad[i] = cantidad;
				return null;
			}
		}
		return "El ticket no admite más productos";
	}

	String ticketJson(Ticket t) {
		List<String> f = new ArrayList<String>(List.of("ticket_no", t.no, "title", t.title, "description", t.description,
				"solution", t.solution, "status", t.status, "createdtime", t.created, "ticketid", t.id,
				"accountname", accounts.getOrDefault(t.account, "null"), "contact_id", t.contact));
		for (int i = 0; i < SLOTS; i++) {
			f.addAll(List.of("producto" + (i + 1), t.producto[i] == null ? "" : t.producto[i],
					"cantidad" + (i + 1), t.cantidad[i] == null ? "" : t.cantidad[i]));
		}
		return json(f.toArray(new String[0]));
	}

	static String catalogue(Map<Integer, String> items, String idKey, String nameKey) {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<Integer, String> e : items.entrySet()) rows.add(json(idKey, e.getKey().toString(), nameKey, e.getValue()));
		return "{\"result\":[" + String.join(",", rows) + "]}";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A flat JSON object from key, value pairs. */
	static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) sb.append(',');
			sb.append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
}
