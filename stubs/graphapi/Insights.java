// Local stand-in of the Facebook Graph API for tests and tries; it is not the real service.
// Ad insights are summed from the seed's daily figures per ad (ad_daily); a breakdown splits each day's figures
// by the seed's shares (largest remainder, so parts add up), an action breakdown each action's count the same way.
// Page/post insights come from page_daily.
// Dates: the last entry of ad_daily/page_daily is "today" = the real UTC date (or -Dgraphapi.today=YYYY-MM-DD);
// date presets count from that today.
package graphapi;

import static graphapi.GraphApiStub.*;

import com.google.gson.*;
import java.math.*;
import java.time.*;
import java.time.temporal.*;
import java.util.*;

/**
 * Builds ad insights only from the seed's daily figures and shares. Breakdowns and action
 * breakdowns the seed holds no shares for are refused, even where the real API offers them.
 */
class Insights {
	static final Map<String, String> LEVEL_OF = Map.of("adaccounts", "account", "campaigns", "campaign", "adsets", "adset", "ads", "ad");
	static final List<String> LEVELS = List.of("account", "campaign", "adset", "ad");
	static final List<String> METRICS = List.of("impressions", "clicks", "spend", "reach", "frequency", "ctr", "cpc", "cpm", "cpp", "actions",
			"cost_per_action_type", "account_currency", "objective", "date_start", "date_stop", "inline_link_clicks", "cost_per_inline_link_click");
	static final List<String> PRESETS = List.of("today", "yesterday", "this_month", "last_month", "this_quarter", "last_quarter", "this_year", "last_year",
			"this_week_mon_today", "this_week_sun_today", "last_week_mon_sun", "last_week_sun_sat", "maximum", "data_maximum",
			"last_3d", "last_7d", "last_14d", "last_28d", "last_30d", "last_90d");
	/** Fields the stand-in knows but holds no figures for (it leaves them out, as the API does a field with no data). */
	static final List<String> UNSEEDED = List.of("unique_clicks", "unique_ctr", "purchase_roas", "unique_actions", "action_values");
	/** A synchronous request that groups into more rows than this is refused as too much data (code 1, subcode 99); async runs have no cap.
	 *  -Dgraphapi.maxRows=N (read on each request) sets another cap. */
	static final int MAX_ROWS = 1000;

	final GraphApiStub s;
	final LocalDate today;
	final JsonObject shares, daily, pageDaily, pageMetrics;
	int days;

	Insights(GraphApiStub s) {
		this.s = s;
		today = s.today;
		shares = s.seed.getAsJsonObject("shares");
		daily = s.seed.getAsJsonObject("ad_daily");
		pageDaily = s.seed.getAsJsonObject("page_daily");
		pageMetrics = s.seed.getAsJsonObject("page_metrics");
		daily.entrySet().forEach(e -> days = Math.max(days, e.getValue().getAsJsonArray().size()));
	}

	static List<String> split(String v) {
		List<String> r = new ArrayList<>();
		if (v != null) for (String x : v.split(",")) if (!x.isBlank()) r.add(x.trim());
		return r;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		a.forEach(e -> r.add(e.getAsJsonObject()));
		return r;
	}

	JsonObject get(String id, String type, Map<String, String> p, String path) {
		if (type.equals("pages") || type.equals("posts")) return pageInsights(id, p);
		if (!LEVEL_OF.containsKey(type)) throw unsupported("GET", id + "/insights");
		return s.page(list(rows(id, type, p, true)), p, path);
	}

	JsonObject async(String id, String type, Map<String, String> p) {
		JsonArray rows = rows(id, type, p, false);
		String rid = "" + s.nextId++;
		JsonObject run = new JsonObject();
		run.addProperty("id", rid);
		run.add("account_id", s.objs.get(id).get("account_id"));
		run.addProperty("async_status", "Job Not Started");
		run.addProperty("async_percent_completion", 0);
		run.add("_rows", rows);
		run.addProperty("_polls", 0);
		s.reports.put(rid, run);
		JsonObject r = new JsonObject();
		r.addProperty("report_run_id", rid);
		return r;
	}

	/** GET {report_run_id}: the first poll says 50% running, later ones 100% "Job Completed". */
	JsonObject poll(JsonObject run) {
		int polls = run.get("_polls").getAsInt() + 1;
		run.addProperty("_polls", polls);
		run.addProperty("async_status", polls >= 2 ? "Job Completed" : "Job Running");
		run.addProperty("async_percent_completion", polls >= 2 ? 100 : 50);
		JsonObject r = run.deepCopy();
		r.remove("_rows");
		r.remove("_polls");
		return r;
	}

	JsonArray rows(String tid, String ttype, Map<String, String> p, boolean sync) {
		String level = p.getOrDefault("level", LEVEL_OF.get(ttype));
		int li = LEVELS.indexOf(level);
		if (li < 0) throw err100("(#100) level must be one of the following values: " + String.join(", ", LEVELS));
		List<String> bds = split(p.get("breakdowns")), abds = split(p.get("action_breakdowns"));
		for (String b : bds) if (!shared(b) || b.startsWith("action_")) throw err100("(#100) breakdowns[" + b + "] must be one of the following values: " + String.join(", ", shares.keySet()));
		for (String a : abds)
			if (!a.equals("action_type") && (!shared(a) || !a.startsWith("action_"))) throw err100("(#100) action_breakdowns[" + a + "] is not supported by this stand-in");
		abds.remove("action_type");
		List<String> fields = p.containsKey("fields") ? fieldNames(p.get("fields")) : List.of("impressions", "spend");
		for (String f : fields)
			if (!known(f) || f.contains(".")) throw err100("(#100) Tried accessing nonexisting field (" + f + ") on node type (AdsInsights)");
		LocalDate[] range = range(p);
		String ti = p.getOrDefault("time_increment", "all_days");
		if (!ti.matches("all_days|monthly|[1-9]|[1-8]\\d|90")) throw err100("(#100) time_increment must be all_days, monthly or a number of days from 1 to 90");
		// filtering: "ad.x"/"adset.x"/"campaign.x"/"account.x" on the objects, action_type and action breakdowns on the actions, the rest on the rows
		JsonArray ent = new JsonArray(), act = new JsonArray(), row = new JsonArray();
		if (p.get("filtering") != null && !p.get("filtering").isBlank()) {
			try {
				for (JsonElement e : JsonParser.parseString(p.get("filtering")).getAsJsonArray()) {
					String f = e.getAsJsonObject().get("field").getAsString();
					(f.equals("action_type") || f.startsWith("action_") && shared(f) ? act : f.contains(".") && LEVELS.contains(f.split("\\.")[0]) ? ent : row).add(e);
				}
			} catch (RuntimeException e) { throw err100("(#100) param filtering must be an array of {field, operator, value}."); }
		}
		List<JsonObject> scope = new ArrayList<>();
		for (JsonObject ad : s.objs.values()) {
			if (!"ads".equals(s.typeOf.get(ad.get("id").getAsString())) || !links(ad).contains(tid) && !ad.get("id").getAsString().equals(tid)) continue;
			JsonObject c = new JsonObject();
			c.add("ad", ad);
			for (String k : List.of("adset", "campaign")) if (s.objs.containsKey(str(ad.get(k + "_id")))) c.add(k, s.objs.get(str(ad.get(k + "_id"))));
			c.add("account", s.objs.getOrDefault("act_" + str(ad.get("account_id")), new JsonObject()));
			scope.add(c);
		}
		scope = filter(scope, ent.toString(), f -> f);
		Map<String, JsonObject> heads = new LinkedHashMap<>();
		Map<String, Map<String, Long>> sums = new HashMap<>();
		for (JsonObject c : scope) {
			JsonArray d = daily.getAsJsonArray(c.getAsJsonObject("ad").get("id").getAsString());
			for (int i = 0; d != null && i < d.size(); i++) {
				LocalDate day = today.minusDays(d.size() - 1 - i);
				if (day.isBefore(range[0]) || day.isAfter(range[1])) continue;
				LocalDate[] b = bucket(day, range, ti);
				for (Map.Entry<JsonObject, Map<String, Long>> part : split(figures(d.get(i).getAsJsonArray()), groups(bds))) {
					if (part.getValue().values().stream().allMatch(v -> v == 0)) continue;
					JsonObject h = head(c, li, part.getKey(), b);
					String key = h.get(LEVELS.get(li) + "_id") + "|" + part.getKey() + "|" + b[0];
					heads.putIfAbsent(key, h);
					Map<String, Long> sum = sums.computeIfAbsent(key, k -> new TreeMap<>());
					part.getValue().forEach((k, v) -> sum.merge(k, v, Long::sum));
				}
			}
		}
		if (sync && heads.size() > Integer.getInteger("graphapi.maxRows", MAX_ROWS)) throw new Fb(500, 1, 99, "OAuthException", "Please reduce the amount of data you're asking for, then retry your request");
		List<JsonObject> full = new ArrayList<>();
		heads.forEach((k, h) -> full.add(figuresRow(h, sums.get(k), groups(abds))));
		List<JsonObject> out = filter(full, row.toString(), f -> {
			if (!known(f)) throw err100("(#100) Filtering field " + f + " is invalid.");
			return f;
		});
		for (JsonElement f : act) {
			JsonObject fo = f.getAsJsonObject();
			String op = fo.get("operator").getAsString();
			if (!OPS.contains(op)) throw err100("(#100) filtering operator must be one of the following values: " + String.join(", ", OPS));
			for (JsonObject r : out) for (String k : List.of("actions", "cost_per_action_type"))
				if (r.has(k)) r.getAsJsonArray(k).asList().removeIf(a -> !match(a.getAsJsonObject().get(fo.get("field").getAsString()), op, fo.get("value")));
		}
		sort(out, "date_start_ascending");
		sort(out, p.get("sort"));
		JsonArray res = new JsonArray();
		for (JsonObject r : out) {
			JsonObject o = new JsonObject();
			for (String f : fields) if (r.has(f)) o.add(f, r.get(f));
			for (String b : bds) o.add(b, r.get(b));
			o.add("date_start", r.get("date_start"));
			o.add("date_stop", r.get("date_stop"));
			res.add(o);
		}
		return res;
	}

	boolean known(String f) { return METRICS.contains(f) || UNSEEDED.contains(f) || shared(f) || f.matches("(account|campaign|adset|ad)_(id|name)"); }

	/** A breakdown the seed has shares for, alone or in a group ("a,b": values "x,y" that go together, as a carousel card's id and name). */
	boolean shared(String b) {
		for (String k : shares.keySet()) if (split(k).contains(b)) return true;
		return false;
	}

	/** The breakdowns as the seed's share keys: those asked for together that the seed groups become their group. */
	List<String> groups(List<String> bds) {
		List<String> r = new ArrayList<>(bds);
		for (String k : shares.keySet())
			if (k.contains(",") && bds.containsAll(split(k))) { r.removeAll(split(k)); r.add(k); }
		return r;
	}

	static Map<String, Long> figures(JsonArray d) {
		Map<String, Long> m = new TreeMap<>();
		m.put("impressions", d.get(0).getAsLong());
		m.put("clicks", d.get(1).getAsLong());
		m.put("spend", d.get(2).getAsBigDecimal().movePointRight(2).longValue());
		// Reach is summed over days and split by shares like any count. The real API reports reach
		// as unique people, which does not add up across days or breakdown values, so frequency
		// and cpp derived from it differ too.
		m.put("reach", d.get(3).getAsLong());
		d.get(4).getAsJsonObject().entrySet().forEach(e -> m.put("a:" + e.getKey(), e.getValue().getAsLong()));
		return m;
	}

	List<Map.Entry<JsonObject, Map<String, Long>>> split(Map<String, Long> m, List<String> bds) {
		List<Map.Entry<JsonObject, Map<String, Long>>> parts = List.of(Map.entry(new JsonObject(), m));
		for (String b : bds) {
			JsonObject sh = shares.getAsJsonObject(b);
			List<String> vals = new ArrayList<>(sh.keySet());
			long[] w = vals.stream().mapToLong(v -> sh.get(v).getAsLong()).toArray();
			List<Map.Entry<JsonObject, Map<String, Long>>> next = new ArrayList<>();
			for (Map.Entry<JsonObject, Map<String, Long>> part : parts) {
				List<Map<String, Long>> ms = new ArrayList<>();
				for (int i = 0; i < w.length; i++) ms.add(new TreeMap<>());
				part.getValue().forEach((k, t) -> {
					long[] a = apportion(t, w);
					for (int i = 0; i < w.length; i++) ms.get(i).put(k, a[i]);
				});
				for (int i = 0; i < w.length; i++) {
					JsonObject h = part.getKey().deepCopy();
					List<String> names = split(b);
					String[] vs = vals.get(i).split(",", names.size());
					for (int n = 0; n < names.size(); n++) h.addProperty(names.get(n), vs[n]);
					next.add(Map.entry(h, ms.get(i)));
				}
			}
			parts = next;
		}
		return parts;
	}

	/** Splits total by weights; the remainder goes to the largest fractional parts, so the parts add up to total. */
	static long[] apportion(long total, long[] w) {
		long sw = Arrays.stream(w).sum(), left = total;
		long[] r = new long[w.length];
		List<Integer> idx = new ArrayList<>();
		for (int i = 0; i < w.length; i++) { r[i] = total * w[i] / sw; left -= r[i]; idx.add(i); }
		idx.sort((a, b) -> Long.compare(total * w[b] % sw, total * w[a] % sw));
		for (int k = 0; k < left; k++) r[idx.get(k)]++;
		return r;
	}

	JsonObject head(JsonObject c, int li, JsonObject bd, LocalDate[] b) {
		JsonObject h = new JsonObject(), acc = c.getAsJsonObject("account");
		h.add("account_id", acc.get("account_id"));
		h.add("account_name", acc.get("name"));
		h.add("account_currency", acc.get("currency"));
		for (int l = 1; l <= li; l++) {
			JsonObject o = c.getAsJsonObject(LEVELS.get(l));
			if (o == null) continue;
			h.add(LEVELS.get(l) + "_id", o.get("id"));
			h.add(LEVELS.get(l) + "_name", o.get("name"));
			if (l == 1) h.add("objective", o.get("objective"));
		}
		bd.entrySet().forEach(e -> h.add(e.getKey(), e.getValue()));
		h.addProperty("date_start", b[0].toString());
		h.addProperty("date_stop", b[1].toString());
		return h;
	}

	static String div(BigDecimal a, BigDecimal b) { return a.divide(b, 6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

	/** The row's figures; each action is split by the action breakdowns besides action_type (abds) as a breakdown splits a row. */
	JsonObject figuresRow(JsonObject h, Map<String, Long> m, List<String> abds) {
		JsonObject r = h.deepCopy();
		long imp = m.get("impressions"), clk = m.get("clicks"), reach = m.get("reach");
		BigDecimal spend = BigDecimal.valueOf(m.get("spend"), 2), i = BigDecimal.valueOf(imp), k = BigDecimal.valueOf(1000);
		r.addProperty("impressions", "" + imp);
		r.addProperty("clicks", "" + clk);
		r.addProperty("spend", spend.toPlainString());
		r.addProperty("reach", "" + reach);
		if (reach > 0) { r.addProperty("frequency", div(i, BigDecimal.valueOf(reach))); r.addProperty("cpp", div(spend.multiply(k), BigDecimal.valueOf(reach))); }
		if (imp > 0) { r.addProperty("ctr", div(BigDecimal.valueOf(clk * 100), i)); r.addProperty("cpm", div(spend.multiply(k), i)); }
		if (clk > 0) r.addProperty("cpc", div(spend, BigDecimal.valueOf(clk)));
		long links = m.getOrDefault("a:link_click", 0L);
		r.addProperty("inline_link_clicks", "" + links);
		if (links > 0) r.addProperty("cost_per_inline_link_click", div(spend, BigDecimal.valueOf(links)));
		JsonArray actions = new JsonArray(), costs = new JsonArray();
		m.forEach((key, total) -> {
			if (!key.startsWith("a:") || total == 0) return;
			for (Map.Entry<JsonObject, Map<String, Long>> part : split(Map.of("v", total), abds)) {
				long v = part.getValue().get("v");
				if (v == 0) continue;
				JsonObject a = new JsonObject(), c = new JsonObject();
				a.addProperty("action_type", key.substring(2));
				c.addProperty("action_type", key.substring(2));
				part.getKey().entrySet().forEach(e -> { a.add(e.getKey(), e.getValue()); c.add(e.getKey(), e.getValue()); });
				a.addProperty("value", "" + v);
				actions.add(a);
				c.addProperty("value", div(spend, BigDecimal.valueOf(v)));
				costs.add(c);
			}
		});
		if (actions.size() > 0) { r.add("actions", actions); r.add("cost_per_action_type", costs); }
		return r;
	}

	LocalDate[] range(Map<String, String> p) {
		LocalDate t = today, a, b;
		if (p.containsKey("time_range")) {
			try {
				JsonObject tr = JsonParser.parseString(p.get("time_range")).getAsJsonObject();
				a = LocalDate.parse(tr.get("since").getAsString());
				b = LocalDate.parse(tr.get("until").getAsString());
			} catch (RuntimeException e) { throw err100("(#100) time_range must be a JSON object like {\"since\":\"YYYY-MM-DD\",\"until\":\"YYYY-MM-DD\"}"); }
		} else if (p.containsKey("since") || p.containsKey("until")) {
			b = p.containsKey("until") ? date(p.get("until")) : t;
			a = p.containsKey("since") ? date(p.get("since")) : b.minusDays(29);
		} else {
			String dp = p.getOrDefault("date_preset", "last_30d");
			LocalDate mon = t.with(DayOfWeek.MONDAY), sun = t.minusDays(t.getDayOfWeek().getValue() % 7), m1 = t.withDayOfMonth(1), y1 = t.withDayOfYear(1);
			LocalDate q1 = t.withMonth((t.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
			switch (dp) {
			case "today": a = t; b = t; break;
			case "yesterday": a = t.minusDays(1); b = a; break;
			case "this_month": a = m1; b = t; break;
			case "last_month": a = m1.minusMonths(1); b = m1.minusDays(1); break;
			case "this_quarter": a = q1; b = t; break;
			case "last_quarter": a = q1.minusMonths(3); b = q1.minusDays(1); break;
			case "this_year": a = y1; b = t; break;
			case "last_year": a = y1.minusYears(1); b = y1.minusDays(1); break;
			case "this_week_mon_today": a = mon; b = t; break;
			case "this_week_sun_today": a = sun; b = t; break;
			case "last_week_mon_sun": a = mon.minusDays(7); b = mon.minusDays(1); break;
			case "last_week_sun_sat": a = sun.minusDays(7); b = sun.minusDays(1); break;
			// These presets reach back only over the seeded days, while the real API reaches back
			// as far as it keeps data.
			case "maximum": case "data_maximum": a = t.minusDays(Math.max(days, 1) - 1); b = t; break;
			default:
				if (!PRESETS.contains(dp)) throw err100("(#100) date_preset must be one of the following values: " + String.join(", ", PRESETS));
				a = t.minusDays(Integer.parseInt(dp.replaceAll("\\D", ""))); b = t.minusDays(1);
			}
		}
		if (a.isAfter(b)) throw err100("(#100) The since date must not be after the until date");
		return new LocalDate[] { a, b };
	}

	static LocalDate[] bucket(LocalDate day, LocalDate[] range, String ti) {
		if (ti.equals("all_days")) return range;
		LocalDate a, b;
		if (ti.equals("monthly")) { a = day.withDayOfMonth(1); b = day.with(TemporalAdjusters.lastDayOfMonth()); }
		else {
			int n = Integer.parseInt(ti);
			a = range[0].plusDays(ChronoUnit.DAYS.between(range[0], day) / n * n);
			b = a.plusDays(n - 1);
		}
		return new LocalDate[] { a.isBefore(range[0]) ? range[0] : a, b.isAfter(range[1]) ? range[1] : b };
	}

	/** A day's figure: a number as it is; an object's figures are added to byKey, key by key (and 0 to the sum). */
	static long add(JsonObject byKey, JsonElement day) {
		if (!day.isJsonObject()) return day.getAsLong();
		for (Map.Entry<String, JsonElement> e : day.getAsJsonObject().entrySet())
			byKey.addProperty(e.getKey(), (byKey.has(e.getKey()) ? byKey.get(e.getKey()).getAsLong() : 0) + e.getValue().getAsLong());
		return 0;
	}

	/** {page|post}/insights: day/week/days_28 values sum the trailing 1/7/28 days of page_daily; lifetime sums all days before until. */
	JsonObject pageInsights(String id, Map<String, String> p) {
		JsonObject data = pageDaily.has(id) ? pageDaily.getAsJsonObject(id) : new JsonObject();
		String period = p.getOrDefault("period", "day");
		int win = List.of("lifetime", "day", "week", "days_28").indexOf(period);
		if (win < 0) throw err100("(#100) period must be one of the following values: day, week, days_28, lifetime");
		win = new int[] { 0, 1, 7, 28 }[win];
		List<String> metrics = p.containsKey("metric") ? split(p.get("metric")) : new ArrayList<>(data.keySet());
		LocalDate until = p.containsKey("until") ? date(p.get("until")) : today.plusDays(1);
		LocalDate since = p.containsKey("since") ? date(p.get("since")) : until.minusDays(7);
		JsonArray out = new JsonArray();
		for (String name : metrics) {
			if (!data.has(name)) throw err100("(#100) The value must be a valid insights metric");
			JsonArray v = data.getAsJsonArray(name);
			JsonArray values = new JsonArray();
			for (LocalDate d = win == 0 ? until.minusDays(1) : since; d.isBefore(until); d = d.plusDays(1)) {
				long sum = 0;
				boolean any = false;
				JsonObject byKey = new JsonObject(); // the figures of a metric whose daily value is an object, by key
				for (int i = 0; i < v.size(); i++) {
					LocalDate di = today.minusDays(v.size() - 1 - i);
					if (!di.isAfter(d) && (win == 0 || di.isAfter(d.minusDays(win)))) { sum += add(byKey, v.get(i)); any = true; }
				}
				if (!any) continue;
				JsonObject val = new JsonObject();
				if (byKey.size() > 0) val.add("value", byKey);
				else val.addProperty("value", sum);
				// end_time is always 08:00 UTC here. The real API's end_time follows Pacific
				// midnight, so it reads 07:00 during daylight saving time.
				val.addProperty("end_time", d.plusDays(1) + "T08:00:00+0000");
				values.add(val);
			}
			JsonArray meta = pageMetrics.getAsJsonArray(name);
			JsonObject o = new JsonObject();
			o.addProperty("name", name);
			o.addProperty("period", period);
			o.add("values", values);
			o.add("title", meta == null ? JsonNull.INSTANCE : meta.get(0));
			o.add("description", meta == null ? JsonNull.INSTANCE : meta.get(1));
			o.addProperty("id", id + "/insights/" + name + "/" + period);
			out.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("data", out);
		return r;
	}
}
