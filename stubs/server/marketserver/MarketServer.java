/*
 * Stand-in for the market web service (/market/ws/...) and the news site (/fr/...), which
 * cannot be reached here. It runs in-process on 127.0.0.1 with a free port, for the tests and
 * the start example, and computes every answer from the raw facts in stubs/market-data.json:
 * indices, listed companies with their trades and open orders, and articles. /market/ws/*
 * wants HTTP Basic credentials for user "android" (the password is not checked).
 */
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToDoubleFunction;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketServer {
	/** Items per page of the news lists. */
	static final int PAGE_SIZE = 4;

	/** The facts every answer is computed from; a caller may change them between requests. */
	public final JSONObject facts;
	private final HttpServer server;

	public static MarketServer start() throws IOException, JSONException {
		return new MarketServer(new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs/market-data.json")), StandardCharsets.UTF_8)));
	}

	private MarketServer(JSONObject facts) throws IOException {
		this.facts = facts;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			if (path.startsWith("/market/ws/") && !authorized(exchange)) {
				status = 401;
				type = "text/plain";
				body = "Unauthorized".getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/logo/")) {
				type = "image/png";
				body = logo(path.substring("/logo/".length()));
			} else {
				body = answer(path, query(exchange)).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			type = "text/plain";
			body = ("Not found: " + e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static boolean authorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		return credentials.startsWith("android:");
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private Object answer(String path, Map<String, String> query) throws JSONException {
		String[] parts = path.substring(1).split("/");
		switch (path.startsWith("/market/ws/") ? parts[2] : path.startsWith("/fr/services/node/") ? "node" : path) {
		case "indice":
			return indices();
		case "lastquote":
			JSONArray instruments = new JSONArray();
			for (JSONObject company : list(facts.getJSONArray("companies"))) {
				instruments.put(quote(company));
			}
			return new JSONObject().put("instruments", instruments);
		case "performance":
			return new JSONObject().put("performances", performances());
		case "instrument":
			return new JSONObject().put("0", instrument(company(parts[3])));
		case "intradays":
			return keyedByPosition(list(company(parts[3]).getJSONArray("trades")));
		case "bestlimits":
			return bestlimits(company(parts[3]));
		case "node":
			return node(article(parts[3]));
		case "/fr/actualites-json":
			return page("actualite", null, query);
		case "/fr/avis-json":
			return page("avis_decisions", null, query);
		case "/fr/actualites-emetteur-json":
			return page("documents", query.get("isin"), query);
		default:
			throw new JSONException(path);
		}
	}

	// ---- market ----

	private static String number(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** The change of last against the previous close, in percent. */
	private static String variation(double last, double veille) {
		return number((last - veille) / veille * 100);
	}

	/** Puts dernier, variation (percent against the previous close) and its sign, or nulls. */
	private static JSONObject putLast(JSONObject answer, double veille, Object dernier) throws JSONException {
		if (dernier == null || JSONObject.NULL.equals(dernier)) {
			return answer.put("dernier", JSONObject.NULL).put("variation", JSONObject.NULL).put("signe_variation", "");
		}
		double last = ((Number) dernier).doubleValue();
		return answer.put("dernier", number(last))
				.put("variation", variation(last, veille))
				.put("signe_variation", last > veille ? "+" : last < veille ? "-" : "");
	}

	private JSONObject indices() throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject index : list(facts.getJSONArray("indices"))) {
			rows.add(putLast(new JSONObject().put("libelle", index.getString("libelle")),
					index.getDouble("veille"), index.opt("dernier")));
		}
		return keyedByPosition(rows);
	}

	private JSONObject company(String isin) throws JSONException {
		for (JSONObject company : list(facts.getJSONArray("companies"))) {
			if (company.getString("isin").equals(isin)) {
				return company;
			}
		}
		throw new JSONException("no company " + isin);
	}

	private static JSONObject lastTrade(JSONObject company) throws JSONException {
		JSONArray trades = company.getJSONArray("trades");
		return trades.length() == 0 ? null : trades.getJSONObject(trades.length() - 1);
	}

	private static JSONObject quote(JSONObject company) throws JSONException {
		JSONObject last = lastTrade(company);
		JSONObject quote = new JSONObject()
				.put("cname", company.getString("cname"))
				.put("sname", company.getString("sname"))
				.put("isin", company.getString("isin"))
				.put("veille", number(company.getDouble("veille")))
				.put("heure", last == null ? JSONObject.NULL : last.getString("heure"));
		return putLast(quote, company.getDouble("veille"), last == null ? null : last.get("prix"));
	}

	private static double quantity(JSONObject company) throws JSONException {
		double total = 0;
		for (JSONObject trade : list(company.getJSONArray("trades"))) {
			total += trade.getDouble("quantite");
		}
		return total;
	}

	/** Capital traded: the sum of price times quantity. */
	private static double capital(JSONObject company) throws JSONException {
		double total = 0;
		for (JSONObject trade : list(company.getJSONArray("trades"))) {
			total += trade.getDouble("prix") * trade.getDouble("quantite");
		}
		return total;
	}

	private JSONObject performances() throws JSONException {
		List<JSONObject> traded = new ArrayList<>();
		for (JSONObject company : list(facts.getJSONArray("companies"))) {
			JSONObject last = lastTrade(company);
			if (last != null) {
				traded.add(new JSONObject()
						.put("INSTRUMENT_ID", company.getString("isin"))
						.put("mname", company.getString("sname"))
						.put("LAST", number(last.getDouble("prix")))
						.put("PREVIOUS_CLOSE", number(company.getDouble("veille")))
						.put("VARIATION", variation(last.getDouble("prix"), company.getDouble("veille")))
						.put("QUANTITY", quantity(company))
						.put("VOLUME", capital(company)));
			}
		}
		ToDoubleFunction<JSONObject> variation = row -> row.optDouble("VARIATION");
		return new JSONObject()
				.put("hausses", ranked(traded, variation, true, 1))
				.put("baisses", ranked(traded, variation, false, -1))
				.put("quantites", ranked(traded, row -> row.optDouble("QUANTITY"), true, 0))
				.put("volumes", ranked(traded, row -> row.optDouble("VOLUME"), true, 0));
	}

	/** The rows ordered by key, keeping only those whose key has the given sign (0: all). */
	private static JSONArray ranked(List<JSONObject> rows, ToDoubleFunction<JSONObject> key,
			boolean descending, int sign) {
		Comparator<JSONObject> order = Comparator.comparingDouble(key);
		JSONArray ranked = new JSONArray();
		rows.stream().filter(row -> sign == 0 || Math.signum(key.applyAsDouble(row)) == sign)
				.sorted(descending ? order.reversed() : order).forEach(ranked::put);
		return ranked;
	}

	private static JSONObject instrument(JSONObject company) throws JSONException {
		double veille = company.getDouble("veille");
		List<JSONObject> trades = list(company.getJSONArray("trades"));
		JSONObject last = lastTrade(company);
		return putLast(new JSONObject(), veille, last == null ? null : last.get("prix"))
				.put("veille", number(veille))
				.put("shaut", number(veille * 1.03))
				.put("sbas", number(veille * 0.97))
				.put("phaut", trades.isEmpty() ? JSONObject.NULL : number(trades.stream().mapToDouble(t -> t.optDouble("prix")).max().getAsDouble()))
				.put("pbas", trades.isEmpty() ? JSONObject.NULL : number(trades.stream().mapToDouble(t -> t.optDouble("prix")).min().getAsDouble()))
				.put("ouverture", trades.isEmpty() ? JSONObject.NULL : number(trades.get(0).getDouble("prix")))
				.put("heure", last == null ? JSONObject.NULL : last.getString("heure"))
				.put("qte", quantity(company))
				.put("volume", capital(company))
				.put("etat", trades.isEmpty() ? "Pas de transaction" : "Cotation continue")
				// Theoretical opening figures only exist before the first trade of the day.
				.put("cto", JSONObject.NULL)
				.put("vto", JSONObject.NULL)
				.put("qto", JSONObject.NULL);
	}

	/** Open orders of each side grouped by price: buys by price descending, sells ascending. */
	private static JSONObject bestlimits(JSONObject company) throws JSONException {
		JSONObject answer = new JSONObject();
		for (String side : new String[] { "achat", "vente" }) {
			TreeMap<Double, JSONObject> byPrice = new TreeMap<>(
					side.equals("achat") ? Comparator.<Double>reverseOrder() : Comparator.<Double>naturalOrder());
			for (JSONObject order : list(company.getJSONArray("orders"))) {
				if (order.getString("sens").equals(side)) {
					JSONObject limit = byPrice.get(order.getDouble("prix"));
					if (limit == null) {
						limit = new JSONObject().put("prix", number(order.getDouble("prix")))
								.put("nombre", 0).put("quantite", 0).put("heure", order.getString("heure"));
						byPrice.put(order.getDouble("prix"), limit);
					}
					limit.put("nombre", limit.getInt("nombre") + 1)
							.put("quantite", limit.getInt("quantite") + order.getInt("quantite"));
					if (order.getString("heure").compareTo(limit.getString("heure")) > 0) {
						limit.put("heure", order.getString("heure"));
					}
				}
			}
			JSONArray limits = new JSONArray();
			for (JSONObject limit : byPrice.values()) {
				limits.put(limit.put("rank", limits.length() + 1));
			}
			answer.put(side + "s", limits);
		}
		return answer;
	}

	// ---- news ----

	private JSONObject article(String nid) throws JSONException {
		for (JSONObject article : list(facts.getJSONArray("articles"))) {
			if (String.valueOf(article.getInt("nid")).equals(nid)) {
				return article;
			}
		}
		throw new JSONException("no article " + nid);
	}

	/** One page of the articles of a type (and issuer), newest first. */
	private JSONObject page(String type, String isin, Map<String, String> query) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject article : list(facts.getJSONArray("articles"))) {
			if (article.getString("type").equals(type) && (isin == null || isin.equals(article.optString("isin")))) {
				items.add(article);
			}
		}
		items.sort(Comparator.comparing((JSONObject article) -> article.optString("date")).reversed());
		int first = Integer.parseInt(query.getOrDefault("page", "0")) * PAGE_SIZE;
		JSONArray nodes = new JSONArray();
		for (JSONObject article : items.subList(Math.min(first, items.size()), Math.min(first + PAGE_SIZE, items.size()))) {
			String date = article.getString("date");
			JSONObject node = new JSONObject()
					.put("nid", String.valueOf(article.getInt("nid")))
					.put("title", article.getString("title"))
					.put("body", article.getString("body"))
					.put("date", date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4))
					.put("fichiers", String.join(", ", strings(article.getJSONArray("files"))));
			if (type.equals("documents")) {
				node.put("logo", url() + "/logo/" + article.getString("isin") + ".png")
						.put("sociale", article.getString("sociale"));
			}
			nodes.put(node);
		}
		return new JSONObject().put("Nodes", nodes);
	}

	private static final Map<String, String> FILES_FIELD = Map.of(
			"actualite", "field_actualite_fichiers",
			"documents", "field_documents_files",
			"avis_decisions", "field_avis_decisions_fichier");

	private static JSONObject und(Object... values) throws JSONException {
		return new JSONObject().put("und", new JSONArray(List.of(values)));
	}

	private static JSONObject node(JSONObject article) throws JSONException {
		String type = article.getString("type");
		List<Object> files = new ArrayList<>();
		for (String name : strings(article.getJSONArray("files"))) {
			files.add(new JSONObject().put("filename", name)
					.put("fid", String.valueOf(article.getInt("nid") * 100 + files.size()))
					.put("uri", "public://" + name));
		}
		return new JSONObject()
				.put("nid", String.valueOf(article.getInt("nid")))
				.put("type", type)
				.put("title", article.getString("title"))
				.put("body", und(new JSONObject().put("value", article.getString("body"))))
				.put("field_" + type + "_date", und(new JSONObject().put("value", article.getString("date"))))
				.put(FILES_FIELD.get(type), und(files.toArray()));
	}

	/** A small placeholder picture, one colour for each issuer. */
	private static byte[] logo(String name) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- JSON helpers ----

	private static JSONObject keyedByPosition(List<JSONObject> rows) throws JSONException {
		JSONObject answer = new JSONObject();
		for (int i = 0; i < rows.size(); i++) {
			answer.put(String.valueOf(i), rows.get(i));
		}
		return answer;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
