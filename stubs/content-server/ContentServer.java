// Stand-in for the app's content server (GraphQL catalogue + asset files), for local runs and tests.
//
// Run from the repository root:   java stubs/content-server/ContentServer.java [port] [dir]
// In-process (tests):             HttpServer s = contentserver.ContentServer.start(8089, dir); ... s.stop(0);
//
// POST /v1/graphql   {"query": "...", "variables": null, "operationName": "MyQuery"}
//   needs header x-hasura-admin-secret (system property contentserver.secret, env CONTENT_SERVER_SECRET,
//   default "local-secret"); evaluates each root field against dir/data.json: table, where (field: {_eq ...}),
//   order_by (asc/desc), limit, offset, and the selected fields.
// GET  /assets/<path>  serves dir/assets/<path>.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ContentServer {
    public static final int DEFAULT_PORT = 8089;
    static final String ORIGIN = "http://127.0.0.1:" + DEFAULT_PORT + "/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/content-server");
        if (!Files.exists(dir.resolve("data.json")) && Files.exists(Path.of("data.json"))) dir = Path.of(".");
        HttpServer server = start(port, dir);
        System.out.println("Content server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/v1/graphql (assets under /assets/), data " + dir.resolve("data.json").toAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with dir/data.json and dir/assets/. */
    public static HttpServer start(int port, Path dir) throws IOException {
        Map<String, Object> data = asMap(new Json(Files.readString(dir.resolve("data.json"))).parse());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // URLs in the data name port 8089; on another port they are pointed at the real one.
        String origin = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        if (!origin.equals(ORIGIN)) data = asMap(relocate(data, origin));
        String secret = System.getProperty("contentserver.secret",
                System.getenv().getOrDefault("CONTENT_SERVER_SECRET", "local-secret"));
        Map<String, Object> tables = data;
        server.createContext("/v1/graphql", ex -> handle(ex, () -> graphql(ex, tables, secret)));
        Path assets = dir.resolve("assets").toAbsolutePath().normalize();
        server.createContext("/assets/", ex -> handle(ex, () -> asset(ex, assets)));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    interface Action { void run() throws IOException; }

    static void handle(HttpExchange ex, Action action) {
        try (ex) {
            action.run();
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> errors(String message, String code) {
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("path", "$");
        ext.put("code", code);
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("message", message);
        err.put("extensions", ext);
        return Map.of("errors", List.of(err));
    }

    // ---- GraphQL ----

    static void graphql(HttpExchange ex, Map<String, Object> tables, String secret) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            sendJson(ex, 405, errors("only POST requests are accepted", "method-not-allowed"));
            return;
        }
        if (!secret.equals(ex.getRequestHeaders().getFirst("x-hasura-admin-secret"))) {
            sendJson(ex, 401, errors("invalid x-hasura-admin-secret/x-hasura-access-key", "access-denied"));
            return;
        }
        String body;
        try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        try {
            // The request's variables and operationName members are never read, and the document
            // must hold a single operation; Hasura substitutes variables and uses operationName to
            // choose among several operations.
            Object request = new Json(body).parse();
            if (!(request instanceof Map) || !(((Map<?, ?>) request).get("query") instanceof String))
                throw new IllegalArgumentException("the key 'query' was not present");
            Map<String, Object> result = new LinkedHashMap<>();
            for (Field root : new Query((String) ((Map<?, ?>) request).get("query")).document())
                result.put(root.alias, select(tables, root));
            sendJson(ex, 200, Map.of("data", result));
        } catch (IllegalArgumentException e) {
            sendJson(ex, 200, errors(e.getMessage(), "validation-failed"));
        }
    }

    /** One selected field: alias, name, arguments (Json values; enums as Enum) and sub-fields (null for scalars). */
    record Field(String alias, String name, Map<String, Object> args, List<Field> fields) { }
    record Enum(String name) { }

    static List<Object> select(Map<String, Object> tables, Field root) {
        // Root fields are only the list-valued entries of data.json, and names starting with an
        // underscore are refused, so __typename and __schema, which Hasura answers at the root,
        // fail here.
        if (root.name.startsWith("_") || !(tables.get(root.name) instanceof List))
            throw new IllegalArgumentException("field '" + root.name + "' not found in type: 'query_root'");
        if (root.fields == null)
            throw new IllegalArgumentException("missing selection set for '" + root.name + "'");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : (List<?>) tables.get(root.name)) rows.add(asMap(row));
        java.util.Set<String> columns = new java.util.HashSet<>();
        rows.forEach(r -> columns.addAll(r.keySet()));
        // Hasura's distinct_on argument is not accepted; only these four are.
        for (String arg : root.args.keySet())
            if (!List.of("where", "order_by", "limit", "offset").contains(arg))
                throw new IllegalArgumentException("'" + root.name + "' has no argument named '" + arg + "'");
        if (root.args.containsKey("where")) {
            Map<String, Object> where = asMap(root.args.get("where"), "where");
            rows.removeIf(r -> !matches(r, where, columns, root.name));
        }
        if (root.args.containsKey("order_by")) {
            Object order = root.args.get("order_by");
            Comparator<Map<String, Object>> cmp = null;
            for (Object item : order instanceof List ? (List<?>) order : List.of(order)) {
                for (Map.Entry<String, Object> e : asMap(item, "order_by").entrySet()) {
                    column(columns, e.getKey(), root.name + "_order_by");
                    String dir = e.getValue() instanceof Enum ? ((Enum) e.getValue()).name : String.valueOf(e.getValue());
                    // Hasura also takes values such as asc_nulls_first, which are refused here;
                    // and since compare puts null first, asc lists rows with a null column first
                    // and desc last, the reverse of Hasura, where asc puts nulls last and desc
                    // first.
                    if (!dir.equals("asc") && !dir.equals("desc"))
                        throw new IllegalArgumentException("unexpected order_by value '" + dir + "', expected asc or desc");
                    Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(e.getKey()), b.get(e.getKey()));
                    if (dir.equals("desc")) c = c.reversed();
                    cmp = cmp == null ? c : cmp.thenComparing(c);
                }
            }
            if (cmp != null) rows.sort(cmp);
        }
        int offset = intArg(root, "offset", 0), limit = intArg(root, "limit", Integer.MAX_VALUE);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(Math.min(offset, rows.size()), rows.size())) {
            if (out.size() >= limit) break;
            Map<String, Object> picked = new LinkedHashMap<>();
            for (Field f : root.fields) {
                if (f.name.equals("__typename")) { picked.put(f.alias, root.name); continue; }
                column(columns, f.name, root.name);
                // Only scalar columns can be selected; Hasura's object and array relationships,
                // which take their own selection sets and arguments, have no counterpart here.
                if (f.fields != null || !f.args.isEmpty())
                    throw new IllegalArgumentException("field '" + f.name + "' of type '" + root.name + "' is a scalar: it takes no arguments or selection");
                picked.put(f.alias, row.get(f.name));
            }
            out.add(picked);
        }
        return out;
    }

    static int intArg(Field f, String name, int dflt) {
        Object v = f.args.get(name);
        if (v == null) return dflt;
        if (!(v instanceof Long) || (Long) v < 0) throw new IllegalArgumentException("'" + name + "' must be a non-negative integer");
        // Values beyond the int range are clamped here; GraphQL's Int is 32-bit, so Hasura rejects
        // them.
        return (int) Math.min((Long) v, Integer.MAX_VALUE);
    }

    static void column(java.util.Set<String> columns, String name, String type) {
        if (!columns.contains(name)) throw new IllegalArgumentException("field '" + name + "' not found in type: '" + type + "'");
    }

    /** Hasura bool_exp: {field: {_eq: v, ...}, _and: [...], _or: [...], _not: {...}}. */
    static boolean matches(Map<String, Object> row, Map<String, Object> where, java.util.Set<String> columns, String table) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String key = e.getKey();
            if (key.equals("_and") || key.equals("_or")) {
                Object v = e.getValue();
                List<?> list = v instanceof List ? (List<?>) v : List.of(v);
                boolean any = false, all = true;
                for (Object sub : list) {
                    boolean m = matches(row, asMap(sub, key), columns, table);
                    any |= m;
                    all &= m;
                }
                if (key.equals("_and") ? !all : !any && !list.isEmpty()) return false;
                continue;
            }
            if (key.equals("_not")) {
                if (matches(row, asMap(e.getValue(), key), columns, table)) return false;
                continue;
            }
            column(columns, key, table + "_bool_exp");
            Object have = row.get(key);
            for (Map.Entry<String, Object> op : asMap(e.getValue(), key).entrySet()) {
                Object want = op.getValue();
                boolean ok;
                // Hasura also offers text operators such as _like, _ilike and _similar; here they
                // reach the default branch and are reported as unknown fields.
                switch (op.getKey()) {
                    case "_eq": ok = compare(have, want) == 0; break;
                    case "_neq": ok = compare(have, want) != 0; break;
                    case "_gt": ok = compare(have, want) > 0; break;
                    case "_gte": ok = compare(have, want) >= 0; break;
                    case "_lt": ok = compare(have, want) < 0; break;
                    case "_lte": ok = compare(have, want) <= 0; break;
                    case "_in": case "_nin":
                        if (!(want instanceof List)) throw new IllegalArgumentException(op.getKey() + " expects a list");
                        ok = ((List<?>) want).stream().anyMatch(w -> compare(have, w) == 0) == op.getKey().equals("_in");
                        break;
                    case "_is_null": ok = (have == null) == Boolean.TRUE.equals(want); break;
                    default: throw new IllegalArgumentException("field '" + op.getKey() + "' not found in type: '" + key + "_comparison_exp'");
                }
                if (!ok) return false;
            }
        }
        return true;
    }

    /** Orders nulls first, numbers by value, booleans false < true, everything else by its text. */
    static int compare(Object a, Object b) {
        if (a instanceof Enum) a = ((Enum) a).name;
        if (b instanceof Enum) b = ((Enum) b).name;
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        // Values of mixed types are compared by their text here; Hasura instead checks each value
        // against the column's type and rejects a mismatch as a validation error.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object v) { return (Map<String, Object>) v; }

    static Map<String, Object> asMap(Object v, String what) {
        if (!(v instanceof Map)) throw new IllegalArgumentException("expected an object for '" + what + "'");
        return asMap(v);
    }

    static Object relocate(Object v, String origin) {
        if (v instanceof String && ((String) v).startsWith(ORIGIN)) return origin + ((String) v).substring(ORIGIN.length());
        if (v instanceof List) { List<Object> l = new ArrayList<>(); for (Object o : (List<?>) v) l.add(relocate(o, origin)); return l; }
        if (v instanceof Map) { Map<String, Object> m = new LinkedHashMap<>(); asMap(v).forEach((k, o) -> m.put(k, relocate(o, origin))); return m; }
        return v;
    }

    // ---- Assets ----

    static void asset(HttpExchange ex, Path root) throws IOException {
        String rel = ex.getRequestURI().getPath().substring("/assets/".length());
        Path file = root.resolve(rel).normalize();
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (!ex.getRequestMethod().equals("GET") && !head) { send(ex, 405, "text/plain", new byte[0]); return; }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".zip") ? "application/zip" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] p = range.substring(6).split("-", -1);
            int from = p[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(p[1])) : Integer.parseInt(p[0]);
            int to = p[0].isEmpty() || p[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(p[1]), bytes.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            bytes = java.util.Arrays.copyOfRange(bytes, from, to + 1);
            code = 206;
        }
        if (head) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        send(ex, code, type, bytes);
    }

    // ---- GraphQL query text: query [Name] [(vars)] { field(args) { fields } ... } ----

    static final class Query {
        final String s;
        int i;

        Query(String s) { this.s = s; }

        List<Field> document() {
            skip();
            if (peekName()) {
                String op = name();
                // Mutations and subscriptions, which Hasura serves, are refused; only query
                // operations run.
                if (!op.equals("query")) throw new IllegalArgumentException("only query operations are supported, not '" + op + "'");
                skip();
                if (peekName()) name();
                skip();
                // Hasura accepts variable definitions at this point; this parser refuses them,
                // just as value() refuses $ references.
                if (at('(')) throw new IllegalArgumentException("query variables are not supported");
            }
            List<Field> fields = selection();
            skip();
            if (i < s.length()) throw new IllegalArgumentException("unexpected '" + s.charAt(i) + "' after the query at " + i);
            return fields;
        }

        List<Field> selection() {
            expect('{');
            List<Field> fields = new ArrayList<>();
            while (true) {
                skip();
                if (at('}')) { i++; break; }
                // Fragment spreads, inline fragments and directives such as @include fail as parse
                // errors here, since only names and aliases are read; Hasura supports them as
                // GraphQL requires.
                String alias = name(), name = alias;
                skip();
                if (at(':')) { i++; skip(); name = name(); skip(); }
                Map<String, Object> args = new LinkedHashMap<>();
                if (at('(')) {
                    i++;
                    while (true) {
                        skip();
                        if (at(')')) { i++; break; }
                        String arg = name();
                        skip();
                        expect(':');
                        args.put(arg, value());
                    }
                    skip();
                }
                fields.add(new Field(alias, name, args, at('{') ? selection() : null));
            }
            if (fields.isEmpty()) throw new IllegalArgumentException("empty selection set");
            return fields;
        }

        Object value() {
            skip();
            if (i >= s.length()) throw err("a value");
            char c = s.charAt(i);
            if (c == '$') throw new IllegalArgumentException("query variables are not supported");
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                while (true) {
                    skip();
                    if (at('}')) { i++; return m; }
                    String k = name();
                    skip();
                    expect(':');
                    m.put(k, value());
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                while (true) {
                    skip();
                    if (at(']')) { i++; return l; }
                    l.add(value());
                }
            }
            // Quoted strings go through the JSON string reader, so GraphQL block strings in triple
            // quotes are not read as Hasura reads them.
            if (c == '"' || c == '-' || Character.isDigit(c)) {
                Json j = new Json(s);
                j.i = i;
                Object v = j.value();
                i = j.i;
                return v;
            }
            String n = name();
            return n.equals("true") ? Boolean.TRUE : n.equals("false") ? Boolean.FALSE : n.equals("null") ? null : new Enum(n);
        }

        boolean peekName() { return i < s.length() && (Character.isLetter(s.charAt(i)) || s.charAt(i) == '_'); }

        String name() {
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
            if (start == i) throw err("a name");
            return s.substring(start, i);
        }

        boolean at(char c) { return i < s.length() && s.charAt(i) == c; }

        void expect(char c) {
            skip();
            if (!at(c)) throw err("'" + c + "'");
            i++;
        }

        /** GraphQL ignores whitespace, commas and # comments. */
        void skip() {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '#') while (i < s.length() && s.charAt(i) != '\n') i++;
                else if (Character.isWhitespace(c) || c == ',' || c == '\uFEFF') i++;
                else break;
            }
        }

        IllegalArgumentException err(String what) {
            return new IllegalArgumentException("not a valid graphql query: expected " + what + " at position " + i
                    + (i < s.length() ? " near '" + s.substring(i, Math.min(s.length(), i + 20)) + "'" : " (end of query)"));
        }
    }

    // ---- JSON: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double ----

    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            if (i < s.length()) throw err();
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw err();
                    String k = string();
                    ws();
                    if (!peek(':')) throw err();
                    m.put(k, value());
                    ws();
                } while (peek(','));
                if (!peek('}')) throw err();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                if (!peek(']')) throw err();
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            try {
                return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
            } catch (NumberFormatException e) {
                i = start;
                throw err();
            }
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err();
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw err();
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        IllegalArgumentException err() { return new IllegalArgumentException("invalid JSON at position " + i); }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) b.append(v);
            else if (v instanceof Number) b.append(((Number) v).doubleValue());
            else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else {
                String t = v instanceof Enum ? ((Enum) v).name : v.toString();
                b.append('"');
                for (char c : t.toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
