// Local stand-in of the Facebook Graph API for tests and tries; it is not the real service.
// In-memory objects from seed.json (a fresh copy per start), edges with paging/filtering/sort,
// writes, custom audience users, plain OAuth stand-ins (no real sign-in), ad/page insights (Insights.java).
package graphapi;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.ChronoField;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * Serves the Graph API's REST paths from an in-memory seed over plain HTTP on the loopback
 * address, while the real service is reached over HTTPS. It never answers with rate-limit or
 * throttling errors, and OAuth codes and tokens come from local maps rather than from a real
 * sign-in.
 */
public class GraphApiStub {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Of these reserved names, only access_token and fields are acted on. appsecret_proof is never
	 * checked, and suppress_http_code, method, pretty, format and locale change nothing. The real
	 * API checks a supplied appsecret_proof and honours the others; for example, with
	 * suppress_http_code an error there still comes back with status 200.
	 */
	static final Set<String> RESERVED = Set.of("access_token", "appsecret_proof", "fields", "method", "format", "pretty", "suppress_http_code", "locale");
	static final Map<String, String> ALIAS = Map.of("accounts", "pages", "feed", "posts", "published_posts", "posts", "owned_ad_accounts", "adaccounts", "owned_pages", "pages");
	static final List<String> OPS = List.of("EQUAL", "NOT_EQUAL", "GREATER_THAN", "GREATER_THAN_OR_EQUAL", "LESS_THAN", "LESS_THAN_OR_EQUAL", "IN", "NOT_IN", "CONTAIN", "NOT_CONTAIN");
	static final DateTimeFormatter FB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
	static final DateTimeFormatter PARSE_TIME = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd['T'][' ']HH:mm[:ss][.SSS]")
			.optionalStart().appendOffset("+HHMM", "Z").optionalEnd().optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
			.parseDefaulting(ChronoField.OFFSET_SECONDS, 0).toFormatter();

	/** A Graph API error: HTTP status and the body's error object. */
	static class Fb extends RuntimeException {
		final int status, code; final Integer sub; final String type;
		Fb(int status, int code, Integer sub, String type, String msg) { super(msg); this.status = status; this.code = code; this.sub = sub; this.type = type; }
	}
	static Fb err100(String msg) { return new Fb(400, 100, null, "OAuthException", msg); }

	final JsonObject seed;
	final Map<String, JsonObject> objs = new LinkedHashMap<>();
	final Map<String, String> typeOf = new HashMap<>();        // object id -> collection
	final Map<String, Set<String>> known = new HashMap<>();    // collection -> field names seen in the seed
	final Set<String> noId = new HashSet<>();                  // collections whose objects have no id (permissions): given an inner one, not shown
	final Map<String, String> tokens = new HashMap<>();        // access token -> owner id
	final Map<String, String> codes = new HashMap<>();         // oauth code -> redirect_uri ("" = any)
	final Map<String, JsonObject> reports = new HashMap<>();   // async report runs
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());   // "METHOD /path?query" (decoded), for tests
	final LocalDate today;
	final Insights insights;
	HttpServer server;
	ExecutorService pool;
	long calls, nextId = 900000000000001L;

	GraphApiStub(JsonObject seed) {
		this.seed = seed;
		String t = System.getProperty("graphapi.today");
		today = t != null ? LocalDate.parse(t) : LocalDate.now(ZoneOffset.UTC);
		seed.getAsJsonObject("tokens").entrySet().forEach(e -> tokens.put(e.getKey(), e.getValue().getAsString()));
		seed.getAsJsonArray("codes").forEach(c -> codes.put(c.getAsString(), ""));
		for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("objects").entrySet()) {
			Set<String> f = new LinkedHashSet<>();
			for (JsonElement e : c.getValue().getAsJsonObject().getAsJsonArray("items")) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("id")) { noId.add(c.getKey()); o.addProperty("id", c.getKey() + "/" + objs.size()); }
				objs.put(o.get("id").getAsString(), o);
				typeOf.put(o.get("id").getAsString(), c.getKey());
				f.addAll(o.keySet());
				if (o.has("access_token")) tokens.put(o.get("access_token").getAsString(), o.get("id").getAsString());
			}
			known.put(c.getKey(), f);
		}
		insights = new Insights(this);
	}

	/** Starts a stand-in on 127.0.0.1:port (0 = a free port) with a fresh copy of the seed. */
	public static GraphApiStub start(int port) throws IOException {
		InputStream in = GraphApiStub.class.getResourceAsStream("seed.json");
		if (in == null) in = Files.newInputStream(Paths.get(System.getProperty("graphapi.seed", "stubs/graphapi/seed.json")));
		GraphApiStub s;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { s = new GraphApiStub(JsonParser.parseReader(r).getAsJsonObject()); }
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "graphapi-stub"); t.setDaemon(true); return t; });
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

	public LocalDate today() { return today; }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	/** Runs until killed: java graphapi.GraphApiStub [port=8099] [seed.json path]. */
	public static void main(String[] args) throws IOException {
		if (args.length > 1) System.setProperty("graphapi.seed", args[1]);
		GraphApiStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Graph API stand-in listening at " + s.baseUrl() + " (today = " + s.today + ")");
	}

	// ---- HTTP plumbing ----

	void handle(HttpExchange x) throws IOException {
		int status = 200; JsonElement out = null; String location = null;
		String path = x.getRequestURI().getRawPath(), m = x.getRequestMethod();
		Map<String, String> p = new LinkedHashMap<>();
		List<String> seg = new ArrayList<>();
		for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
		if (!seg.isEmpty() && seg.get(0).matches("v\\d+(\\.\\d+)?")) seg.remove(0);
		long n;
		synchronized (this) { n = ++calls; }
		requests.add(m + " " + URLDecoder.decode(x.getRequestURI().toString(), StandardCharsets.UTF_8));
		try {
			parse(x.getRequestURI().getRawQuery(), p);
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			byte[] body = x.getRequestBody().readAllBytes();
			if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) parse(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				if (seg.equals(List.of("dialog", "oauth"))) { location = dialog(p); status = 302; }
				else out = route(m, seg, p, path);
			}
		} catch (Fb e) {
			// Error bodies here carry message, type, code and an optional error_subcode, but no
			// fbtrace_id, which the real API adds to its errors.
			JsonObject er = new JsonObject();
			er.addProperty("message", e.getMessage());
			er.addProperty("type", e.type);
			er.addProperty("code", e.code);
			if (e.sub != null) er.addProperty("error_subcode", e.sub);
			out = new JsonObject();
			out.getAsJsonObject().add("error", er);
			status = e.status;
		} catch (RuntimeException e) {
			out = JsonParser.parseString("{\"error\":{\"message\":\"An unexpected error has occurred. Please retry your request later.\",\"type\":\"OAuthException\",\"code\":2}}");
			status = 500;
		}
		var h = x.getResponseHeaders();
		// The usage figures in these headers are the call counter modulo small numbers, not
		// measured use. They cycle with each request and never climb toward the levels at which
		// the real API starts throttling.
		h.add("x-app-usage", "{\"call_count\":" + n % 10 + ",\"total_time\":" + n % 7 + ",\"total_cputime\":" + n % 5 + "}");
		String owner;
		synchronized (this) { owner = seg.isEmpty() || seg.get(0).equals("me") ? tokens.getOrDefault(p.get("access_token"), "me") : seg.get(0); }
		if (owner.startsWith("act_")) h.add("x-ad-account-usage", "{\"acc_id_util_pct\":" + n % 10 + ",\"reset_time_duration\":0,\"ads_api_access_tier\":\"development_access\"}");
		if (seg.contains("insights")) h.add("x-fb-ads-insights-throttle", "{\"app_id_util_pct\":" + n % 10 + ",\"acc_id_util_pct\":" + n % 8 + ",\"ads_api_access_tier\":\"development_access\"}");
		h.add("x-business-use-case-usage", "{\"" + owner.replace("act_", "").replace("\"", "") + "\":[{\"type\":\"ads_management\",\"call_count\":" + n % 10
				+ ",\"total_cputime\":" + n % 5 + ",\"total_time\":" + n % 7 + ",\"estimated_time_to_regain_access\":0}]}");
		if (location != null) {
			h.add("Location", location);
			x.sendResponseHeaders(302, -1);
			x.close();
			return;
		}
		byte[] b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
		h.add("Content-Type", "application/json; charset=UTF-8");
		String ae = x.getRequestHeaders().getFirst("Accept-Encoding");
		if (ae != null && ae.toLowerCase().contains("gzip")) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(b); }
			b = bo.toByteArray();
			h.add("Content-Encoding", "gzip");
		}
		x.sendResponseHeaders(status, b.length);
		try (OutputStream os = x.getResponseBody()) { os.write(b); }
	}

	static void parse(String q, Map<String, String> p) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static Fb unsupported(String m, String id) {
		return new Fb(400, 100, 33, "GraphMethodException", "Unsupported " + m.toLowerCase() + " request. Object with ID '" + id
				+ "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
	}

	// ---- routing ----

	JsonElement route(String m, List<String> s, Map<String, String> p, String path) {
		if (s.equals(List.of("oauth", "access_token"))) return oauth(p);
		// The token is read only from the access_token parameter. The real API also accepts it in
		// an Authorization header, and it accepts app access tokens built from the app id and
		// secret, which are refused here unless the seed lists them.
		String tok = p.get("access_token");
		if (tok == null || !tokens.containsKey(tok)) throw new Fb(400, 190, null, "OAuthException", "Invalid OAuth access token.");
		if (s.isEmpty() || s.size() > 2) {
			// A batch request, a POST to the root with a batch parameter, fails here as an
			// unsupported request, while the real API runs the batch.
			if (!s.isEmpty() || !m.equals("GET") || p.get("ids") == null) throw unsupported(m, String.join("/", s));
			JsonObject r = new JsonObject();
			for (String id : p.get("ids").split(",")) {
				if (!objs.containsKey(id)) throw unsupported(m, id);
				r.add(id, project(objs.get(id), typeOf.get(id), p.get("fields")));
			}
			return r;
		}
		String id = s.get(0).equals("me") ? tokens.get(tok) : s.get(0);
		JsonObject run = reports.get(id);
		if (run != null && m.equals("GET")) {
			if (s.size() == 1) return insights.poll(run);
			if (s.get(1).equals("insights")) return page(Insights.list(run.getAsJsonArray("_rows")), p, path);
			throw unsupported(m, id + "/" + s.get(1));
		}
		JsonObject o = objs.get(id);
		if (o == null) throw unsupported(m, id);
		String type = typeOf.get(id);
		if (s.size() == 1) {
			switch (m) {
			case "GET": return project(o, type, p.get("fields"));
			case "POST": setFields(o, type, p); return ok();
			case "DELETE": objs.remove(id); typeOf.remove(id); return ok();
			default: throw unsupported(m, id);
			}
		}
		String edge = s.get(1);
		if (edge.equals("insights") && m.equals("GET")) return insights.get(id, type, p, path);
		if (edge.equals("insights") && m.equals("POST") && Insights.LEVEL_OF.containsKey(type)) return insights.async(id, type, p);
		if (edge.equals("users") && type.equals("customaudiences") && !m.equals("GET")) return audienceUsers(m, o, p);
		if (edge.equals("authorized_adaccounts") && m.equals("GET")) {    // the ad accounts of a business (required) that the app may use
			JsonObject b = objs.get(p.getOrDefault("business", ""));
			if (b == null) throw err100("(#100) The parameter business is required");
			return list(p.get("business"), b, "businesses", "adaccounts", p, path);
		}
		String coll = ALIAS.getOrDefault(edge, edge);
		if (!known.containsKey(coll)) throw unsupported(m, id + "/" + edge);
		if (m.equals("GET")) return list(id, o, type, coll, p, path);
		if (m.equals("POST")) return create(id, o, type, coll, p);
		throw unsupported(m, id + "/" + edge);
	}

	static JsonObject ok() { JsonObject r = new JsonObject(); r.addProperty("success", true); return r; }

	// ---- objects and edges ----

	static List<String> fieldNames(String fields) {
		List<String> r = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i <= fields.length(); i++) {
			char c = i < fields.length() ? fields.charAt(i) : ',';
			if (c == '{' || c == '(') depth++;
			else if (c == '}' || c == ')') depth--;
			else if (c == ',' && depth == 0) {
				// Nested expansions in braces and modifiers such as .limit(n) are cut off. A field
				// therefore comes back as stored in the seed, not expanded with the requested
				// sub-fields as the real API does.
				String f = fields.substring(start, i).trim().split("[{.(]")[0];
				if (!f.isEmpty()) r.add(f);
				start = i + 1;
			}
		}
		return r;
	}

	String typeName(String coll) { return seed.getAsJsonObject("objects").getAsJsonObject(coll).get("type").getAsString(); }

	void checkField(String coll, String f) {
		if (!known.get(coll).contains(f)) throw err100("(#100) Tried accessing nonexisting field (" + f + ") on node type (" + typeName(coll) + ")");
	}

	JsonObject project(JsonObject o, String coll, String fields) {
		JsonArray d = seed.getAsJsonObject("objects").getAsJsonObject(coll).getAsJsonArray("defaults");
		List<String> fs = new ArrayList<>();    // default fields: name, or the seed's "defaults"
		if (fields != null && !fields.isBlank()) fs = fieldNames(fields);
		else if (d == null) fs.add("name");
		else for (JsonElement e : d) fs.add(e.getAsString());
		JsonObject r = new JsonObject();
		if (!noId.contains(coll)) r.add("id", o.get("id"));
		for (String f : fs) {
			checkField(coll, f);
			if (o.has(f)) r.add(f, o.get(f).deepCopy());
		}
		return r;
	}

	/** Ids an object points at: *_id fields (account_id also as act_…) and nested {"id":…} objects. */
	static Set<String> links(JsonObject o) {
		Set<String> r = new HashSet<>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			if (e.getKey().endsWith("_id") && v.isJsonPrimitive()) {
				r.add(v.getAsString());
				if (e.getKey().equals("account_id")) r.add("act_" + v.getAsString());
			} else if (v.isJsonObject() && v.getAsJsonObject().has("id")) r.add(v.getAsJsonObject().get("id").getAsString());
		}
		return r;
	}

	JsonObject list(String pid, JsonObject parent, String ptype, String coll, Map<String, String> p, String path) {
		boolean all = ptype.equals("users") || coll.equals("users");
		Set<String> up = links(parent);
		boolean timed = coll.equals("posts");    // since/until page by time only the feed-like edges; the ads objects' edges page by cursor and ignore them
		Long since = timed && p.containsKey("since") ? epoch(p.get("since")) : null, until = timed && p.containsKey("until") ? epoch(p.get("until")) : null;
		Long upd = p.containsKey("updated_since") ? epoch(p.get("updated_since")) : null;
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject o : objs.values()) {
			String id = o.get("id").getAsString();
			if (!coll.equals(typeOf.get(id)) || id.equals(pid) || !(all || links(o).contains(pid) || up.contains(id))) continue;
			if (!inTime(o, "created_time", since, until) || !inTime(o, "updated_time", upd, null)) continue;
			items.add(o);
		}
		items = filter(items, p.get("filtering"), f -> { checkField(coll, f.split("\\.")[0]); return f; });
		if (p.containsKey("effective_status") && known.get(coll).contains("effective_status")) items = filter(items, "[{\"field\":\"effective_status\",\"operator\":\"IN\",\"value\":" + p.get("effective_status") + "}]", f -> f);
		sort(items, p.get("sort"));
		List<JsonObject> shown = new ArrayList<>();
		for (JsonObject o : items) shown.add(project(o, coll, p.get("fields")));
		return page(shown, p, path);
	}

	static boolean inTime(JsonObject o, String f, Long from, Long to) {
		if ((from == null && to == null) || !o.has(f)) return true;
		Long t = epoch(o.get(f).getAsString());
		return t != null && (from == null || t >= from) && (to == null || t <= to);
	}

	/** Pages a list: limit (default 50), after cursor or offset; next is an absolute URL back to this server. */
	JsonObject page(List<JsonObject> items, Map<String, String> p, String path) {
		int limit = num(p.get("limit"), 50), off = p.containsKey("after") ? cursor(p.get("after")) : num(p.get("offset"), 0);
		int end = Math.min(items.size(), off + Math.max(limit, 1));
		JsonObject r = new JsonObject();
		JsonArray d = new JsonArray();
		for (int i = off; i < end; i++) d.add(items.get(i));
		r.add("data", d);
		if (end > off) {
			JsonObject pg = new JsonObject(), cur = new JsonObject();
			cur.addProperty("before", Base64.getEncoder().encodeToString(("o:" + off).getBytes()));
			cur.addProperty("after", Base64.getEncoder().encodeToString(("o:" + end).getBytes()));
			pg.add("cursors", cur);
			// The paging object holds cursors and, when more items remain, next. It never holds
			// previous, which the real API adds when earlier results exist.
			if (end < items.size()) {
				Map<String, String> q = new LinkedHashMap<>(p);
				boolean byOffset = q.containsKey("offset") && !q.containsKey("after");
				q.remove("after"); q.remove("offset");
				if (byOffset) q.put("offset", "" + end); else q.put("after", cur.get("after").getAsString());
				StringBuilder u = new StringBuilder(baseUrl()).append(path.substring(1)).append('?');
				q.forEach((k, v) -> u.append(enc(k)).append('=').append(enc(v)).append('&'));
				pg.addProperty("next", u.substring(0, u.length() - 1));
			}
			r.add("paging", pg);
		}
		String sum = p.get("summary");
		if (sum != null && (sum.equals("true") || sum.contains("total_count"))) {
			JsonObject s = new JsonObject();
			s.addProperty("total_count", items.size());
			r.add("summary", s);
		}
		return r;
	}

	static int cursor(String c) {
		try { return Integer.parseInt(new String(Base64.getDecoder().decode(c)).substring(2)); }
		catch (RuntimeException e) { throw err100("(#100) Invalid cursor: " + c); }
	}

	static int num(String s, int def) {
		try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
	}

	// ---- filtering and sorting (shared with insights) ----

	static JsonElement path(JsonObject o, String f) {
		if (o.has(f)) return o.get(f);
		JsonElement v = o;
		for (String part : f.split("\\.")) {
			if (v == null || !v.isJsonObject()) { v = null; break; }
			v = v.getAsJsonObject().get(part);
		}
		return v != null ? v : o.get(f.replace('.', '_'));
	}

	/** Applies a `filtering` JSON array; check validates (and may rename) each field. */
	static List<JsonObject> filter(List<JsonObject> items, String filtering, Function<String, String> check) {
		if (filtering == null || filtering.isBlank()) return items;
		JsonArray fs;
		try { fs = JsonParser.parseString(filtering).getAsJsonArray(); }
		catch (RuntimeException e) { throw err100("(#100) param filtering must be an array."); }
		List<JsonObject> r = new ArrayList<>(items);
		for (JsonElement e : fs) {
			JsonObject f = e.getAsJsonObject();
			String op = f.has("operator") ? f.get("operator").getAsString() : "";
			if (!f.has("field") || !OPS.contains(op)) throw err100("(#100) filtering[" + op + "] operator must be one of the following values: " + String.join(", ", OPS));
			String field = check.apply(f.get("field").getAsString());
			r.removeIf(o -> !match(path(o, field), op, f.get("value")));
		}
		return r;
	}

	static boolean match(JsonElement v, String op, JsonElement w) {
		if (op.startsWith("NOT_")) return !match(v, op.substring(4), w);
		if (v == null || v.isJsonNull()) return false;
		if (v.isJsonArray()) {
			for (JsonElement e : v.getAsJsonArray()) if (match(e, op, w)) return true;
			return false;
		}
		String s = str(v);
		switch (op) {
		case "IN":
			JsonArray a = w != null && w.isJsonArray() ? w.getAsJsonArray() : JsonParser.parseString("[" + (w == null ? "" : w.toString()) + "]").getAsJsonArray();
			for (JsonElement e : a) if (cmp(s, str(e)) == 0) return true;
			return false;
		case "CONTAIN": return s.toLowerCase().contains(str(w).toLowerCase());
		case "EQUAL": return cmp(s, str(w)) == 0;
		case "GREATER_THAN": return cmp(s, str(w)) > 0;
		case "GREATER_THAN_OR_EQUAL": return cmp(s, str(w)) >= 0;
		case "LESS_THAN": return cmp(s, str(w)) < 0;
		default: return cmp(s, str(w)) <= 0;
		}
	}

	static String str(JsonElement e) { return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

	static int cmp(String a, String b) {
		try { return Double.compare(Double.parseDouble(a), Double.parseDouble(b)); } catch (NumberFormatException e) { }
		Long x = epoch(a), y = epoch(b);
		return x != null && y != null ? Long.compare(x, y) : a.compareTo(b);
	}

	static void sort(List<JsonObject> items, String sort) {
		if (sort == null || sort.isBlank()) return;
		List<String> keys = new ArrayList<>();
		if (sort.trim().startsWith("[")) JsonParser.parseString(sort).getAsJsonArray().forEach(e -> keys.add(e.getAsString()));
		else keys.addAll(Arrays.asList(sort.split(",")));
		Comparator<JsonObject> c = null;
		for (String k : keys) {
			String f = k.trim().replaceAll("_(a|de)scending$", "");
			Comparator<JsonObject> one = (a, b) -> {
				JsonElement x = path(a, f), y = path(b, f);
				return x == null ? (y == null ? 0 : 1) : y == null ? -1 : cmp(str(x), str(y));
			};
			if (k.trim().endsWith("_descending")) one = one.reversed();
			c = c == null ? one : c.thenComparing(one);
		}
		items.sort(c);
	}

	/** Epoch seconds of a unix time (seconds or millis) or an ISO date/date-time; null if neither. */
	static Long epoch(String s) {
		if (s == null) return null;
		s = s.trim();
		if (s.matches("\\d{9,13}")) { long v = Long.parseLong(s); return v > 99999999999L ? v / 1000 : v; }
		if (!s.matches("\\d{4}-\\d\\d-\\d\\d.*")) return null;
		if (s.length() > 10) try { return OffsetDateTime.parse(s, PARSE_TIME).toEpochSecond(); } catch (DateTimeException e) { }
		return LocalDate.parse(s.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	static LocalDate date(String s) {
		Long e = epoch(s);
		if (e == null) throw err100("(#100) Invalid date: " + s);
		return LocalDate.ofInstant(Instant.ofEpochSecond(e), ZoneOffset.UTC);
	}

	// ---- writes ----

	String now() { return OffsetDateTime.now(ZoneOffset.UTC).withNano(0).format(FB_TIME); }

	void setFields(JsonObject o, String coll, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (RESERVED.contains(e.getKey())) continue;
			if (e.getKey().equals("id") || !known.get(coll).contains(e.getKey()))
				throw err100("(#100) Param " + e.getKey() + " is not a valid field of " + typeName(coll));
			String v = e.getValue().trim();
			JsonElement j = new JsonPrimitive(e.getValue());
			if (v.startsWith("{") || v.startsWith("[")) try { j = JsonParser.parseString(v); } catch (JsonParseException x) { }
			o.add(e.getKey(), j);
		}
		if (known.get(coll).contains("updated_time")) o.addProperty("updated_time", now());
	}

	JsonObject create(String pid, JsonObject parent, String ptype, String coll, Map<String, String> p) {
		Set<String> f = known.get(coll);
		String id = coll.equals("posts") ? pid + "_" + nextId++ : coll.equals("adaccounts") ? "act_" + nextId++ : "" + nextId++;
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		for (String k : List.of("account_id", "campaign_id", "adset_id")) if (parent.has(k) && f.contains(k)) o.add(k, parent.get(k));
		String link = Map.of("campaigns", "campaign_id", "adsets", "adset_id").get(ptype);
		if (link != null && f.contains(link)) o.addProperty(link, pid);
		if (ptype.equals("pages") && f.contains("from")) {
			JsonObject from = new JsonObject();
			from.addProperty("id", pid);
			from.add("name", parent.get("name"));
			o.add("from", from);
		}
		if (f.contains("created_time")) o.addProperty("created_time", now());
		setFields(o, coll, p);
		objs.put(id, o);
		typeOf.put(id, coll);
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		return r;
	}

	/** POST/DELETE {audience}/users: counts entries; a hashed column whose value is not 64 hex chars makes the entry invalid. */
	JsonObject audienceUsers(String m, JsonObject aud, Map<String, String> p) {
		JsonObject pl;
		try { pl = JsonParser.parseString(p.get("payload")).getAsJsonObject(); }
		catch (RuntimeException e) { throw err100("(#100) The parameter payload is required and must be a JSON object"); }
		List<String> cols = new ArrayList<>();
		JsonElement sc = pl.get("schema");
		if (sc == null || !pl.has("data") || !pl.get("data").isJsonArray()) throw err100("(#100) payload must have schema and data");
		if (sc.isJsonArray()) sc.getAsJsonArray().forEach(e -> cols.add(e.getAsString())); else cols.add(sc.getAsString());
		JsonArray data = pl.getAsJsonArray("data");
		int bad = 0;
		JsonObject samples = new JsonObject();
		for (JsonElement e : data) {
			JsonArray row = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (!e.isJsonArray()) row.add(e);
			boolean ok = row.size() == cols.size();
			for (int i = 0; ok && i < cols.size(); i++)
				if (!cols.get(i).matches("(?i)EXTERN_ID|MADID|LOOKALIKE_VALUE|PAGEUID|APPUID|DATA_PROCESSING_OPTIONS.*")) ok = str(row.get(i)).matches("[0-9a-fA-F]{64}");
			if (!ok && bad++ < 5) samples.addProperty(str(e), "Invalid entry: hashed values must be SHA-256 hex");
		}
		int good = data.size() - bad;
		long count = aud.has("approximate_count") ? aud.get("approximate_count").getAsLong() : 0;
		aud.addProperty("approximate_count", Math.max(0, count + (m.equals("DELETE") ? -good : good)));
		String session = "" + nextId++;
		try { session = JsonParser.parseString(p.get("session")).getAsJsonObject().get("session_id").getAsString(); } catch (RuntimeException e) { }
		JsonObject r = new JsonObject();
		r.add("audience_id", aud.get("id"));
		r.addProperty("session_id", session);
		r.addProperty("num_received", data.size());
		r.addProperty("num_invalid_entries", bad);
		r.add("invalid_entry_samples", samples);
		return r;
	}

	// ---- OAuth stand-ins (no real sign-in) ----

	void checkApp(Map<String, String> p, boolean secret) {
		JsonObject app = seed.getAsJsonObject("app");
		if (!app.get("id").getAsString().equals(p.get("client_id"))) throw new Fb(400, 101, null, "OAuthException", "Error validating application. Invalid application ID.");
		if (secret && !app.get("secret").getAsString().equals(p.get("client_secret"))) throw new Fb(400, 1, null, "OAuthException", "Error validating client secret.");
	}

	String issue(String owner) {
		String t = "EAAStub" + Long.toString(nextId++, 36) + UUID.randomUUID().toString().replace("-", "");
		// Tokens issued here never expire, whatever expires_in reports, and carry no app or
		// permission checks.
		tokens.put(t, owner);
		return t;
	}

	JsonObject oauth(Map<String, String> p) {
		checkApp(p, true);
		JsonObject r = new JsonObject();
		if ("fb_exchange_token".equals(p.get("grant_type"))) {
			String old = p.get("fb_exchange_token");
			if (old == null || !tokens.containsKey(old)) throw new Fb(400, 190, null, "OAuthException", "Invalid OAuth access token.");
			r.addProperty("access_token", issue(tokens.get(old)));
			r.addProperty("token_type", "bearer");
			r.addProperty("expires_in", 5183944);
			return r;
		}
		String code = p.get("code"), redirect = codes.get(code);
		if (redirect == null) throw new Fb(400, 100, 36009, "OAuthException", "Invalid verification code format or the code has been used.");
		if (!redirect.isEmpty() && !redirect.equals(p.get("redirect_uri")))
			throw new Fb(400, 100, 36008, "OAuthException", "Error validating verification code. Please make sure your redirect_uri is identical to the one you used in the OAuth dialog request");
		codes.remove(code);
		// Because no one signs in, exchanging a code gives a token for the owner of the first
		// token listed in the seed, whichever user the real flow would have signed in.
		r.addProperty("access_token", issue(seed.getAsJsonObject("tokens").entrySet().iterator().next().getValue().getAsString()));
		r.addProperty("token_type", "bearer");
		r.addProperty("expires_in", 5400);
		return r;
	}

	String dialog(Map<String, String> p) {
		checkApp(p, false);
		String redirect = p.get("redirect_uri"), state = p.get("state");
		if (redirect == null || redirect.isEmpty()) throw err100("(#100) The parameter redirect_uri is required");
		String code = "stubcode" + nextId++;
		codes.put(code, redirect);
		return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code) + (state != null ? "&state=" + enc(state) : "");
	}
}
