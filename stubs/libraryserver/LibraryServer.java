/*
 * LibraryServer: a stand-in replacement for the library HTTP server the app (com.eltedex.library)
 * talks to. It was written from the app's callers alone (shared/map/server-api.md and the code
 * under src/main/java), not from any published server. Everything is held in memory; nothing
 * persists across restarts. JDK only (com.sun.net.httpserver); it listens on 127.0.0.1 only.
 *
 * Run:   java stubs/libraryserver/LibraryServer.java [port]      (port 8080 by default)
 * Tests: LibraryServer s = LibraryServer.start(8080); s.port(); s.reset(); s.stateJson(); s.stop();
 * Reference data (genres, document types, conditions, Bible books) comes from references.tsv:
 * system property libraryserver.references, else stubs/libraryserver/references.tsv under the
 * working directory, else the file next to this source (or class) file.
 */
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibraryServer {

    // ---------------------------------------------------------------- model

    static final class User {
        String nickname, password, role, email;
        Library library;                       // owned (OWNER) or hired into (LIBRARIAN); null = not hired
        final Set<String> devices = new LinkedHashSet<>();
        int notifyBefore, notifyAfter;
        boolean everyDay;
    }

    static final class Library { int id; String name, description; User owner; final List<User> librarians = new ArrayList<>(); }

    /** A place (parent == null) or a shelf (parent = its place). */
    static final class Place { int id; Library library; Place parent; String name, description; }

    static final class Issue { int id; String recipient, deadline, date; }

    static final class Book {
        int id;
        Library library;
        final Map<String, Object> fields = new HashMap<>();   // text (String) and number (Long) fields
        Integer genre, documentType, condition;
        Place place, shelf;
        String coverUuid, coverUrl;
        List<Map<String, Object>> topics = new ArrayList<>(), keywords = new ArrayList<>(), bible = new ArrayList<>();
        Issue issue;
    }

    static final class Notice { int id; User to; String author, title, text, type; Library offerLibrary; }

    static final class Resp {
        final int code; final byte[] body; final String type;
        Resp(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    static final String[] TEXT = {"inventory_num", "title_ru", "title_original", "series", "lang_of_book",
            "lang_original", "author_ru", "author_in_original_lang", "translators", "explanation_ru", "applications",
            "dimensions", "publishing_house", "isbn1", "isbn2", "abstract", "age_of_reader"};
    static final String[] NUMBERS = {"writing_year", "transfer_year", "publication_year", "edition_num", "quantity",
            "pages_quantity"};
    /** The order BookSerializer declares the book's fields in (up to cover_photo_uuid). */
    static final String[] BOOK_ORDER = {"inventory_num", "title_ru", "title_original", "series", "lang_of_book",
            "lang_original", "author_ru", "author_in_original_lang", "writing_year", "transfer_year", "translators",
            "explanation_ru", "applications", "dimensions", "publication_year", "edition_num", "publishing_house",
            "isbn1", "isbn2", "abstract"};
    static final String NOT_HIRED = "Вы не наняты!", NO_RIGHTS = "Недостаточно прав!", NOT_FOUND = "Не найдено!";

    // ---------------------------------------------------------------- state

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Map<String, Object>> genres = new ArrayList<>(), documentTypes = new ArrayList<>(),
            conditions = new ArrayList<>(), bibleBooks = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Library> libraries = new ArrayList<>();
    private final Map<Integer, Place> places = new LinkedHashMap<>();   // places and shelves
    private final Map<Integer, Book> books = new TreeMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Resp> covers = new HashMap<>();            // cover uuid -> image answer
    private final Map<String, Resp> doneOperations = new HashMap<>();    // operation_id -> the first answer
    private final Map<String, Integer> counters = new HashMap<>();
    static boolean verbose;

    private LibraryServer(int port) throws IOException {
        loadReferences();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "library-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static LibraryServer start(int port) {
        try {
            return new LibraryServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Library server could not start on port " + port + ": " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** Forgets every user, library, book, notification and cover (the reference data stays). */
    public synchronized void reset() {
        users.clear(); libraries.clear(); places.clear(); books.clear();
        notices.clear(); covers.clear(); doneOperations.clear(); counters.clear();
    }

    /** Registers a user as POST /auth/register does; libraryName is needed for an OWNER. */
    public synchronized void register(String nickname, String password, String role, String libraryName) {
        registerUser(nickname, password, role, libraryName, "");
    }

    /** The whole state as JSON text, for tests to check what the server holds. */
    public synchronized String stateJson() {
        List<Object> us = new ArrayList<>(), ls = new ArrayList<>(), ps = new ArrayList<>(), bs = new ArrayList<>(), ns = new ArrayList<>();
        for (User u : users.values()) us.add(map("nickname", u.nickname, "password", u.password, "role", u.role,
                "email", u.email, "library", u.library == null ? null : u.library.name, "devices", u.devices, "settings", settings(u)));
        for (Library l : libraries) ls.add(map("id", l.id, "name", l.name, "description", l.description,
                "owner", l.owner.nickname, "librarians", names(l)));
        for (Place p : places.values()) ps.add(map("id", p.id, "library", p.library.id, "place", p.parent == null ? null : p.parent.id,
                "name", p.name, "description", p.description));
        for (Book b : books.values()) { Map<String, Object> m = render(b, false); m.put("library", b.library.id); bs.add(m); }
        for (Notice n : notices) ns.add(map("id", n.id, "recipient", n.to.nickname, "author", n.author, "title", n.title,
                "text", n.text, "type", n.type));
        return Json.write(map("users", us, "libraries", ls, "places_and_shelves", ps, "books", bs, "notifications", ns,
                "covers", covers.keySet()));
    }

    public static void main(String[] args) {
        verbose = true;
        LibraryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Library server stand-in listening on http://127.0.0.1:" + server.port());
    }

    // ---------------------------------------------------------------- reference data

    private void loadReferences() throws IOException {
        List<Path> candidates = new ArrayList<>();
        String property = System.getProperty("libraryserver.references");
        if (property != null && !property.isBlank()) candidates.add(Paths.get(property));
        candidates.add(Paths.get("stubs", "libraryserver", "references.tsv"));
        try {   // next to the source file (single-file launch) or under a class directory
            Path code = Paths.get(LibraryServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(Files.isDirectory(code) ? code.resolve("libraryserver/references.tsv") : code.resolveSibling("references.tsv"));
        } catch (Exception noCodeSource) {
            // only the other places are tried
        }
        Path file = candidates.stream().filter(Files::isRegularFile).findFirst()
                .orElseThrow(() -> new IOException("references.tsv not found (tried " + candidates + ")"));
        String text = Files.readString(file, StandardCharsets.UTF_8);
        for (String line : text.split("\r?\n")) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3) continue;
            int id = Integer.parseInt(f[1].trim());
            String name = f[2].trim();
            switch (f[0].trim()) {
                case "genre": genres.add(map("id", id, "name", name)); break;
                case "document_type": documentTypes.add(map("id", id, "name", name)); break;
                case "condition": conditions.add(map("id", id, "name", name)); break;
                case "bible_book": bibleBooks.add(map("id", id, "ru", name, "abbreviation", f.length > 3 ? f[3].trim() : "")); break;
                default: break;
            }
        }
    }

    private static Map<String, Object> findRef(List<Map<String, Object>> list, Integer id) {
        for (Map<String, Object> m : list) if (id != null && id.equals(m.get("id"))) return m;
        return null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req q = new Req(ex);
            synchronized (this) { resp = route(q); }
        } catch (HttpError e) {
            resp = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "Внутренняя ошибка сервера!");
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.code);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if (resp.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"library\"");
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
        ex.close();
    }

    /** A request with its body read as a form, a multipart body or JSON, whatever the method. */
    static final class Req {
        final String method, auth;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), fileTypes = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Object json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) seg.add(s);
            parseForm(ex.getRequestURI().getRawQuery(), query);
            auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), ""), lower = ct.toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            if (lower.startsWith("multipart/")) {
                parseMultipart(body, param(ct, "boundary"));
            } else if (lower.contains("json") || (!lower.contains("urlencoded") && text.trim().startsWith("{"))) {
                json = parseJson(text);
                if (json instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                    form.put(String.valueOf(e.getKey()), e.getValue() instanceof String ? (String) e.getValue() : Json.write(e.getValue()));
                }
            } else {
                parseForm(text, form);
            }
        }

        /** A body field (form, multipart text part or JSON member), else a query parameter. */
        String f(String name) { return form.containsKey(name) ? form.get(name) : query.get(name); }

        /** The first of the names present, trimmed; null when none is present or it is blank. */
        String text(String... names) {
            for (String n : names) if (f(n) != null) return blankToNull(f(n));
            return null;
        }

        String need(String message, String... names) {
            String v = text(names);
            if (v == null) throw new HttpError(400, message);
            return v;
        }

        private void parseMultipart(byte[] body, String boundary) {
            if (boundary == null) throw new HttpError(400, "Некорректный запрос!");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = {'\r', '\n', '\r', '\n'};
            int pos = indexOf(body, delim, 0), unnamed = 0;
            while (pos >= 0) {
                int start = pos + delim.length, next = indexOf(body, delim, start);
                if (next < 0 || (body[start] == '-' && body[start + 1] == '-')) break;
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                int headersEnd = indexOf(body, blank, start);
                pos = next;
                if (headersEnd < 0 || headersEnd + 4 > end) continue;
                String name = null, fileName = null, type = null;
                for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition:")) { name = param(line, "name"); fileName = param(line, "filename"); }
                    else if (l.startsWith("content-type:")) type = line.substring(13).trim();
                }
                if (name == null) name = unnamed++ == 0 ? "data" : "part" + unnamed;   // a part added without a name
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
                if (fileName != null) { files.put(name, data); fileTypes.put(name, type); }
                else form.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    /** A header parameter such as boundary=… or name="…" (not matching inside filename="…"). */
    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Resp json(int code, Object value) {
        return new Resp(code, Json.write(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Resp error(int code, String message) { return json(code, map("error", message)); }

    static Resp ok() { return json(200, map("message", "Готово")); }

    static HttpError fail(int code, String message) { return new HttpError(code, message); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private int next(String kind) { return counters.merge(kind, 1, Integer::sum); }

    static String blankToNull(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    static Integer toInt(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        try { return v instanceof String ? Integer.valueOf(((String) v).trim()) : null; } catch (NumberFormatException e) { return null; }
    }

    static Object parseJson(String text) {
        try { return Json.parse(text); } catch (RuntimeException e) { throw fail(400, "Некорректный JSON!"); }
    }

    /** A JSON object text (blank = empty object). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonObject(String text) {
        Object v = text == null || text.isBlank() ? new LinkedHashMap<>() : parseJson(text);
        if (!(v instanceof Map)) throw fail(400, "Некорректный JSON!");
        return (Map<String, Object>) v;
    }

    // ---------------------------------------------------------------- routing

    /**
     * Routes on "METHOD path", where ids (and the nickname or cover file name after librarians/ and
     * covers/) stand as * and are collected in order into args.
     */
    private Resp route(Req q) {
        List<String> args = new ArrayList<>();
        StringBuilder k = new StringBuilder(q.method).append(' ');
        for (int i = 0; i < q.seg.size(); i++) {
            String p = q.seg.get(i), first = q.seg.get(0);
            boolean wild = p.matches("\\d{1,9}") || (i == 1 && (first.equals("librarians") || first.equals("covers")));
            k.append(i > 0 ? "/" : "").append(wild ? "*" : p);
            if (wild) args.add(p);
        }
        String key = k.toString();
        if (key.equals("POST auth/register")) {
            User u = registerUser(q.f("nickname"), q.f("password"), q.f("role"), q.f("library-name"), q.f("library-description"));
            return json(201, map("nickname", u.nickname, "role", u.role));
        }
        User u = authenticate(q.auth);
        if (u == null) return error(401, "Неверный логин или пароль!");
        int id = args.isEmpty() ? 0 : toInt(args.get(0)) == null ? 0 : toInt(args.get(0));
        switch (key) {
            case "GET auth/login": return json(200, map("role", u.role));
            case "GET covers/*": {
                String file = args.get(0);
                Resp cover = covers.get(file.contains(".") ? file.substring(0, file.indexOf('.')) : file);
                return cover != null ? cover : error(404, "Обложка не найдена!");
            }
            case "GET users/info":
                return json(200, map("nickname", u.nickname, "email", u.email, "role", u.role, "is_hired", u.library != null));
            case "POST users/edit": return editUser(q, u);
            case "POST users/dismiss":
                if (u.role.equals("OWNER")) return error(403, "Владелец не может уволиться из своей библиотеки!");
                if (u.library == null) return error(403, NOT_HIRED);
                leave(u);
                return ok();
            case "DELETE users":
                if (u.role.equals("OWNER")) deleteLibrary(u.library);
                leave(u);
                notices.removeIf(x -> x.to == u);
                users.remove(u.nickname);
                return ok();
            case "POST users/library": {
                if (u.role.equals("OWNER")) return error(403, "У вас уже есть библиотека!");
                if (u.library != null) return error(403, "Вы уже работаете в библиотеке!");
                String name = q.need("Введите название библиотеки!", "name");
                checkLibraryName(name, null);
                Library l = newLibrary(u, name, q.f("description"));
                return json(201, map("id", l.id, "name", l.name, "description", l.description));
            }
            case "GET references/genres": return json(200, genres);
            case "GET references/document-types": return json(200, documentTypes);
            case "GET references/conditions": return json(200, conditions);
            case "GET references/bible-books": return json(200, bibleBooks);
            case "GET notifications": {
                List<Object> data = new ArrayList<>();
                for (Notice x : notices) {
                    if (x.to == u) data.add(map("id", x.id, "author", x.author, "title", x.title, "text", x.text, "type", x.type));
                }
                return json(200, map("data", data));
            }
            case "DELETE notifications/*":
                return notices.removeIf(x -> x.to == u && x.id == id) ? ok() : error(404, "Уведомление не найдено!");
            case "GET notifications/settings": return json(200, settings(u));
            case "POST notifications/settings": {
                Integer before = toInt(q.f("notify_before_days")), after = toInt(q.f("notify_after_days"));
                if ((before == null && q.f("notify_before_days") != null) || (after == null && q.f("notify_after_days") != null)) {
                    return error(400, "Некорректные настройки уведомлений!");
                }
                u.notifyBefore = before != null ? before : u.notifyBefore;
                u.notifyAfter = after != null ? after : u.notifyAfter;
                u.everyDay = q.text("is_every_day") != null ? Boolean.parseBoolean(q.text("is_every_day")) : u.everyDay;
                return json(200, settings(u));
            }
            case "POST notifications/devices":
                u.devices.add(q.need("Не указан токен устройства!", "token"));
                return ok();
            case "DELETE notifications/devices":
                u.devices.remove(q.need("Не указан токен устройства!", "token"));
                return ok();
            case "POST notifications/offer": return offer(q, u);
            case "POST librarians": return acceptOffer(q, u);
            case "GET librarians":
                if (u.library == null) return error(403, NOT_HIRED);
                return json(200, names(u.library));
            case "DELETE librarians/*": {   // the owner fires a librarian
                Library lib = ownLibrary(u);
                User x = users.get(args.get(0));
                if (x == null || x.library != lib || x == u) return error(404, "Библиотекарь не найден!");
                leave(x);
                return ok();
            }
            case "POST library/books/autofill/all": return page(q, new ArrayList<>(books.values()), true);
            case "GET library/books/autofill/*": {   // a book of any library, to prefill a new one
                Book b = books.get(id);
                return b != null ? json(200, render(b, true)) : error(404, "Книга не найдена!");
            }
            default:
                break;
        }
        if (!key.contains(" library")) return error(404, NOT_FOUND);
        Library lib = u.library;
        if (lib == null) return error(403, NOT_HIRED);
        return library(q, u, lib, key, id, args.size() > 1 ? toInt(args.get(1)) : null);
    }

    private User authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        byte[] raw;
        try { raw = Base64.getDecoder().decode(header.substring(6).trim()); } catch (IllegalArgumentException e) { return null; }
        for (Charset cs : new Charset[]{StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1}) {
            String pair = new String(raw, cs);
            int colon = pair.indexOf(':');
            User u = colon < 0 ? null : users.get(pair.substring(0, colon));
            if (u != null && u.password.equals(pair.substring(colon + 1))) return u;
        }
        return null;
    }

    // ---------------------------------------------------------------- account and staff

    private User registerUser(String nickname, String password, String role, String libraryName, String libraryDescription) {
        nickname = blankToNull(nickname);
        if (nickname == null || password == null || password.isEmpty()) throw fail(400, "Введите никнейм и пароль!");
        role = Objects.toString(role, "").trim().toUpperCase(Locale.ROOT);
        if (!role.equals("OWNER") && !role.equals("LIBRARIAN")) throw fail(400, "Неизвестная роль!");
        if (users.containsKey(nickname)) throw fail(409, "Пользователь с таким никнеймом уже существует!");
        User u = new User();
        u.nickname = nickname; u.password = password; u.role = role;
        if (role.equals("OWNER")) {
            String name = blankToNull(libraryName);
            if (name == null) throw fail(400, "Введите название библиотеки!");
            checkLibraryName(name, null);
            newLibrary(u, name, libraryDescription);
        }
        users.put(nickname, u);
        return u;
    }

    private void checkLibraryName(String name, Library except) {
        for (Library l : libraries) {
            if (l != except && l.name.equalsIgnoreCase(name)) throw fail(409, "Библиотека с таким названием уже существует!");
        }
    }

    private Library newLibrary(User owner, String name, String description) {
        Library l = new Library();
        l.id = next("library"); l.name = name; l.description = Objects.toString(description, "").trim(); l.owner = owner;
        libraries.add(l);
        owner.role = "OWNER";
        owner.library = l;
        return l;
    }

    private Library ownLibrary(User u) {
        if (!u.role.equals("OWNER") || u.library == null) throw fail(403, NO_RIGHTS);
        return u.library;
    }

    static List<Object> names(Library l) {
        List<Object> names = new ArrayList<>();
        for (User x : l.librarians) names.add(x.nickname);
        return names;
    }

    static Map<String, Object> settings(User u) {
        return map("notify_before_days", u.notifyBefore, "notify_after_days", u.notifyAfter, "is_every_day", u.everyDay);
    }

    private Resp editUser(Req q, User u) {
        String nickname = q.text("nickname");
        if (nickname != null && !nickname.equals(u.nickname)) {
            if (users.containsKey(nickname)) return error(409, "Пользователь с таким никнеймом уже существует!");
            for (Notice x : notices) if (u.nickname.equals(x.author)) x.author = nickname;
            users.remove(u.nickname);
            u.nickname = nickname;
            users.put(nickname, u);
        }
        if (q.f("email") != null) u.email = q.text("email");
        return ok();
    }

    private void leave(User u) {
        if (u.library != null) u.library.librarians.remove(u);
        u.library = null;
    }

    /** Deletes a library with its places, shelves and books; its owner and librarians stay as librarians with no library. */
    private void deleteLibrary(Library l) {
        books.values().removeIf(b -> b.library == l && dropBook(b));
        places.values().removeIf(p -> p.library == l);
        notices.removeIf(x -> x.offerLibrary == l);
        for (User x : l.librarians) x.library = null;
        l.librarians.clear();
        l.owner.role = "LIBRARIAN";
        l.owner.library = null;
        libraries.remove(l);
    }

    private Resp offer(Req q, User u) {
        Library lib = ownLibrary(u);
        User to = users.get(Objects.toString(q.text("recipient"), ""));
        if (to == null) return error(404, "Пользователь не найден!");
        if (to.role.equals("OWNER")) return error(409, "Пользователь уже владеет библиотекой!");
        if (to.library == lib) return error(409, "Пользователь уже работает в вашей библиотеке!");
        Notice x = new Notice();
        x.id = next("notification"); x.to = to; x.author = u.nickname; x.type = "offer"; x.offerLibrary = lib;
        x.title = Objects.toString(q.text("title"), "Приглашение");
        x.text = Objects.toString(q.text("text"), "Предлагаю тебе работу в моей библиотеке.");
        notices.add(x);
        return json(200, map("id", x.id));
    }

    /** POST /librarians notificationId: the user accepts a job offer and joins the offering library. */
    private Resp acceptOffer(Req q, User u) {
        Integer id = toInt(q.f("notificationId"));
        Notice offer = null;
        for (Notice x : notices) if (id != null && x.id == id && x.to == u && "offer".equals(x.type)) offer = x;
        if (offer == null) return error(404, "Приглашение не найдено!");
        if (u.role.equals("OWNER")) return error(403, "Владелец библиотеки не может стать библиотекарем!");
        notices.remove(offer);
        Library l = offer.offerLibrary;
        if (!libraries.contains(l)) return error(404, "Библиотека не найдена!");
        leave(u);
        u.library = l;
        l.librarians.add(u);
        return ok();
    }

    // ---------------------------------------------------------------- library, places, shelves

    private Resp library(Req q, User u, Library lib, String key, int id, Integer id2) {
        switch (key) {
            case "GET library/info": {
                int all = 0, issued = 0;
                for (Book b : books.values()) if (b.library == lib) { all++; if (b.issue != null) issued++; }
                return json(200, map("id", lib.id, "name", lib.name, "description", lib.description, "owner", lib.owner.nickname,
                        "librarians_count", lib.librarians.size(), "books_count", all, "issued_count", issued));
            }
            case "POST library/edit": {
                ownLibrary(u);
                String name = q.text("name");
                if (name != null) { checkLibraryName(name, lib); lib.name = name; }
                if (q.f("description") != null) lib.description = q.f("description").trim();
                return ok();
            }
            case "DELETE library":
                deleteLibrary(ownLibrary(u));
                return ok();
            case "POST library/transfer": {   // to one of its librarians; the owner becomes a librarian of it
                ownLibrary(u);
                User to = users.get(Objects.toString(q.text("nickname"), ""));
                if (to == null || !lib.librarians.contains(to)) return error(404, "Библиотекарь не найден!");
                lib.librarians.remove(to);
                lib.librarians.add(u);
                lib.owner = to;
                to.role = "OWNER";
                u.role = "LIBRARIAN";
                return ok();
            }
            case "GET library/places": return json(200, placeList(lib, null));
            case "POST library/places": return json(200, newPlace(q, lib, null));
            case "GET library/places/*": return json(200, placeJson(place(lib, null, id)));
            case "PUT library/places/*": return json(200, editPlace(q, place(lib, null, id)));
            case "DELETE library/places/*": return deletePlace(place(lib, null, id));
            case "GET library/places/*/shelves": return json(200, placeList(lib, place(lib, null, id)));
            case "POST library/places/*/shelves": return json(200, newPlace(q, lib, place(lib, null, id)));
            case "GET library/places/*/shelves/*": return json(200, placeJson(place(lib, place(lib, null, id), id2)));
            case "PUT library/places/*/shelves/*": return json(200, editPlace(q, place(lib, place(lib, null, id), id2)));
            case "DELETE library/places/*/shelves/*": return deletePlace(place(lib, place(lib, null, id), id2));
            default: return books(q, lib, key, id);
        }
    }

    private Place place(Library lib, Place parent, Integer id) {
        Place p = id == null ? null : places.get(id);
        if (p == null || p.library != lib || p.parent != parent) {
            throw fail(404, parent == null ? "Место хранения не найдено!" : "Полка не найдена!");
        }
        return p;
    }

    private List<Object> placeList(Library lib, Place parent) {
        List<Object> list = new ArrayList<>();
        for (Place p : places.values()) if (p.library == lib && p.parent == parent) list.add(placeJson(p));
        return list;
    }

    /** A place as {id, name, description}; a shelf as {id, shelve_name, description}. */
    static Map<String, Object> placeJson(Place p) {
        return map("id", p.id, p.parent == null ? "name" : "shelve_name", p.name, "description", p.description);
    }

    private Map<String, Object> newPlace(Req q, Library lib, Place parent) {
        Place p = new Place();
        p.library = lib; p.parent = parent;
        p.name = parent == null ? q.need("Введите название места хранения!", "name")
                : q.need("Введите название полки!", "shelf_name", "shelve_name", "name");
        p.description = Objects.toString(q.text("description"), "");
        p.id = next("place");   // one id sequence: places and shelves share one map
        places.put(p.id, p);
        return placeJson(p);
    }

    private Map<String, Object> editPlace(Req q, Place p) {
        String name = p.parent == null ? q.text("place_name", "name") : q.text("shelve_name", "shelf_name", "name");
        if (name != null) p.name = name;
        if (q.f("description") != null) p.description = q.f("description").trim();
        return placeJson(p);
    }

    /** Deleting a place deletes its shelves and their books; deleting a shelf deletes its books. */
    private Resp deletePlace(Place p) {
        books.values().removeIf(b -> (b.place == p || b.shelf == p) && dropBook(b));
        places.values().removeIf(x -> x == p || x.parent == p);
        return ok();
    }

    // ---------------------------------------------------------------- books

    private Resp books(Req q, Library lib, String key, int id) {
        switch (key) {
            case "POST library/books": return once(q, () -> {
                Book b = new Book();
                b.library = lib;
                List<String> warnings = applyBook(b, bookJson(q));
                // A new book may not repeat an inventory number of its library (an edit is only warned).
                if (sameInventory(b)) return error(409, "Книга с таким инвентарным номером уже есть в библиотеке!");
                b.id = next("book");
                books.put(b.id, b);
                storeCover(q, b);
                return json(200, answer(b, warnings));
            });
            case "POST library/books/all": return page(q, libraryBooks(lib, false), false);
            case "POST library/books/issued/all": return page(q, libraryBooks(lib, true), false);
            case "GET library/books/issued/*":   // by issue id, else by the book's id
                for (Book b : libraryBooks(lib, true)) if (b.issue.id == id) return json(200, render(b, false));
                for (Book b : libraryBooks(lib, true)) if (b.id == id) return json(200, render(b, false));
                return error(404, "Выдача не найдена!");
            case "GET library/books/*": return json(200, render(book(lib, id), false));
            case "DELETE library/books/*": dropBook(book(lib, id)); books.remove(id); return ok();
            case "POST library/books/*": case "PUT library/books/*": case "PATCH library/books/*": {
                Book b = book(lib, id);
                List<String> warnings = applyBook(b, bookJson(q));
                storeCover(q, b);
                return json(200, answer(b, warnings));
            }
            case "POST library/books/*/issue": {
                Book b = book(lib, id);
                return once(q, () -> {
                    if (b.issue != null) return error(409, "Книга уже выдана!");
                    Issue i = new Issue();
                    i.recipient = q.need("Укажите получателя!", "name");
                    i.deadline = q.text("deadline");
                    i.date = LocalDate.now().toString();
                    i.id = next("issue");
                    b.issue = i;
                    return json(200, answer(b, List.of()));
                });
            }
            case "POST library/books/*/return": {
                Book b = book(lib, id);
                return once(q, () -> {
                    if (b.issue == null) return error(409, "Книга не выдана!");
                    b.issue = null;
                    return json(200, answer(b, List.of()));
                });
            }
            default: return error(404, NOT_FOUND);
        }
    }

    private Book book(Library lib, int id) {
        Book b = books.get(id);
        if (b == null || b.library != lib) throw fail(404, "Книга не найдена!");
        return b;
    }

    private List<Book> libraryBooks(Library lib, boolean issued) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) if (b.library == lib && (b.issue != null) == issued) list.add(b);
        return list;
    }

    /** Applies an operation once: a repeated operation_id gets the first answer again. */
    private Resp once(Req q, Supplier<Resp> action) {
        String op = q.text("operation_id");
        if (op == null && q.form.containsKey("data")) op = blankToNull(Objects.toString(jsonObject(q.form.get("data")).get("operation_id"), ""));
        if (op != null && doneOperations.containsKey(op)) return doneOperations.get(op);
        Resp r = action.get();
        if (op != null && r.code < 300) doneOperations.put(op, r);
        return r;
    }

    static Map<String, Object> answer(Book b, List<String> warnings) {
        List<Object> list = new ArrayList<>();
        for (String w : warnings) list.add(map("message", w));
        return list.isEmpty() ? map("id", b.id) : map("id", b.id, "warnings", list);
    }

    /** The book JSON: the multipart part "data" (or the first nameless part), else a JSON body or form. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bookJson(Req q) {
        if (q.form.containsKey("data")) return jsonObject(q.form.get("data"));
        return q.json instanceof Map ? (Map<String, Object>) q.json : new LinkedHashMap<>(q.form);
    }

    /** Copies the fields present in the sent JSON into the book; answers the warnings for the app. */
    @SuppressWarnings("unchecked")
    private List<String> applyBook(Book b, Map<String, Object> j) {
        List<String> warnings = new ArrayList<>();
        for (String k : TEXT) {
            String v = j.containsKey(k) ? blankToNull(j.get(k) == null ? null : String.valueOf(j.get(k))) : null;
            if (v != null) b.fields.put(k, v); else if (j.containsKey(k)) b.fields.remove(k);
        }
        for (String k : NUMBERS) {
            Integer v = toInt(j.get(k));
            if (v != null) b.fields.put(k, v.longValue()); else if (j.containsKey(k)) b.fields.remove(k);
        }
        if (j.containsKey("genre_id")) b.genre = refId(genres, j.get("genre_id"));
        if (j.containsKey("book_genre_id")) b.genre = refId(genres, j.get("book_genre_id"));
        if (j.containsKey("document_type_id")) b.documentType = refId(documentTypes, j.get("document_type_id"));
        if (j.containsKey("condition_id")) b.condition = refId(conditions, j.get("condition_id"));
        if (j.containsKey("location_id")) {
            Integer id = toInt(j.get("location_id"));
            Place p = id == null ? null : places.get(id);
            if (p != null && (p.library != b.library || p.parent != null)) p = null;
            if (p == null && id != null && id != 0) warnings.add("Место хранения не найдено, книга сохранена без него.");
            b.place = p;
            if (b.shelf != null && b.shelf.parent != p) b.shelf = null;
        }
        if (j.containsKey("shelve_id")) {
            Integer id = toInt(j.get("shelve_id"));
            Place s = id == null ? null : places.get(id);
            if (s != null && (s.library != b.library || s.parent == null)) s = null;
            if (s == null && id != null && id != 0) warnings.add("Полка не найдена, книга сохранена без полки.");
            b.shelf = s;
            if (s != null) b.place = s.parent;
        }
        if (j.get("topics") instanceof List) b.topics = rows((List<Object>) j.get("topics"), "name", "topic");
        if (j.get("keywords") instanceof List) b.keywords = rows((List<Object>) j.get("keywords"), "keyword", "keyword");
        if (j.get("bible_references") instanceof List) {
            b.bible = new ArrayList<>();
            for (Object o : (List<Object>) j.get("bible_references")) {
                Map<String, Object> r = o instanceof Map ? (Map<String, Object>) o : Map.of();
                Map<String, Object> ref = findRef(bibleBooks, toInt(r.get("bibleBookId")));
                if (ref == null) { warnings.add("Книга Писания не найдена, ссылка пропущена."); continue; }
                Integer rowId = toInt(r.get("id")), chapter = toInt(r.get("chapter")), verse = toInt(r.get("verse"));
                Map<String, Object> row = map("id", rowId != null ? rowId : next("bible_reference"), "bibleBookId", ref.get("id"), "name", ref.get("ru"));
                if (chapter != null) row.put("chapter", chapter);
                if (verse != null) row.put("verse", verse);
                row.put("pages", Objects.toString(r.get("pages"), ""));
                b.bible.add(row);
            }
        }
        if (j.containsKey("inventory_num") && sameInventory(b)) {
            warnings.add("Книга с инвентарным номером " + b.fields.get("inventory_num") + " уже есть в библиотеке.");
        }
        return warnings;
    }

    /** Whether another book of the same library has this book's inventory number. */
    private boolean sameInventory(Book b) {
        Object inventory = b.fields.get("inventory_num");
        for (Book other : books.values()) {
            if (other != b && other.library == b.library && inventory != null && inventory.equals(other.fields.get("inventory_num"))) return true;
        }
        return false;
    }

    private static Integer refId(List<Map<String, Object>> list, Object raw) {
        Map<String, Object> ref = findRef(list, toInt(raw));
        return ref == null ? null : (Integer) ref.get("id");
    }

    /** Topic rows {id, name, pages} or keyword rows {id, keyword, pages}; rows without an id get one. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(List<Object> raw, String textKey, String counter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : raw) {
            Map<String, Object> r = o instanceof Map ? (Map<String, Object>) o : Map.of();
            String text = blankToNull(r.get(textKey) == null ? null : String.valueOf(r.get(textKey)));
            Integer id = toInt(r.get("id"));
            if (text != null) list.add(map("id", id != null ? id : next(counter), textKey, text, "pages", Objects.toString(r.get("pages"), "")));
        }
        return list;
    }

    /** Keeps an uploaded part "cover-photo"; the book's cover_photo_url then serves the same bytes. */
    private void storeCover(Req q, Book b) {
        byte[] d = q.files.get("cover-photo");
        if (d == null || d.length == 0) return;
        String type = Objects.toString(q.fileTypes.get("cover-photo"), "");
        if (!type.startsWith("image/") || type.equals("image/*")) {
            type = d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "image/png" : d.length > 2 && d[0] == 'G' && d[1] == 'I' ? "image/gif" : "image/jpeg";
        }
        dropBook(b);
        b.coverUuid = UUID.randomUUID().toString();
        b.coverUrl = "/covers/" + b.coverUuid + "." + (type.equals("image/jpeg") ? "jpg" : type.substring(6));
        covers.put(b.coverUuid, new Resp(200, d, type));
    }

    /** Forgets the book's cover (before the book is deleted or gets a new cover); always true. */
    private boolean dropBook(Book b) {
        if (b.coverUuid != null) covers.remove(b.coverUuid);
        b.coverUuid = b.coverUrl = null;
        return true;
    }

    /** A list answer {pages, data}: form field filters (a JSON object), query page and take. */
    private Resp page(Req q, List<Book> list, boolean autofill) {
        Map<String, Object> filters = jsonObject(q.f("filters"));
        Integer take = toInt(q.f("take")), pageNo = toInt(q.f("page"));
        take = take == null || take < 1 ? 10 : take;
        pageNo = pageNo == null || pageNo < 1 ? 1 : pageNo;
        List<Book> found = new ArrayList<>();
        for (Book b : list) if (matches(b, filters)) found.add(b);
        List<Object> data = new ArrayList<>();
        for (int i = (pageNo - 1) * take; i < Math.min(found.size(), pageNo * take); i++) data.add(render(found.get(i), autofill));
        return json(200, map("pages", Math.max(1, (found.size() + take - 1) / take), "total", found.size(), "data", data));
    }

    /** Every filter is a case-insensitive "contains"; location and shelve given as a number match by id. Unknown keys are ignored. */
    private boolean matches(Book b, Map<String, Object> filters) {
        for (Map.Entry<String, Object> e : filters.entrySet()) {
            String want = Objects.toString(e.getValue(), "").trim().toLowerCase(Locale.ROOT), k = e.getKey();
            StringBuilder hay = new StringBuilder();
            switch (k) {
                case "location": case "shelve": {
                    Place p = k.equals("location") ? b.place : b.shelf;
                    if (p != null && want.equals(String.valueOf(p.id))) continue;
                    if (want.matches("\\d+")) return false;   // an id (the list's place or shelf) matches by id alone
                    if (p != null) hay.append(p.name);
                    break;
                }
                case "genre": hay.append(refName(genres, b.genre)); break;
                case "document_type": hay.append(refName(documentTypes, b.documentType)); break;
                case "condition": hay.append(refName(conditions, b.condition)); break;
                case "topic": for (Map<String, Object> t : b.topics) hay.append(t.get("name")).append('\n'); break;
                case "keyword": for (Map<String, Object> t : b.keywords) hay.append(t.get("keyword")).append('\n'); break;
                case "bible":
                    for (Map<String, Object> r : b.bible) {
                        Map<String, Object> ref = findRef(bibleBooks, (Integer) r.get("bibleBookId"));
                        hay.append(ref.get("ru")).append(' ').append(ref.get("abbreviation")).append(' ')
                                .append(Objects.toString(r.get("chapter"), "")).append(r.get("verse") != null ? ":" + r.get("verse") : "").append('\n');
                    }
                    break;
                default:
                    if (!Arrays.asList(TEXT).contains(k) && !Arrays.asList(NUMBERS).contains(k)) continue;
                    hay.append(Objects.toString(b.fields.get(k), ""));
            }
            if (!want.isEmpty() && !hay.toString().toLowerCase(Locale.ROOT).contains(want)) return false;
        }
        return true;
    }

    private static String refName(List<Map<String, Object>> list, Integer id) {
        Map<String, Object> ref = findRef(list, id);
        return ref == null ? "" : String.valueOf(ref.get("name"));
    }

    /**
     * A book with the names BookSerializer reads; absent values are left out, as the app's org.json
     * readers show a JSON null as the text "null". An autofill answer leaves out what belongs to
     * its own library: inventory number, place, shelf and loan.
     */
    private Map<String, Object> render(Book b, boolean autofill) {
        Map<String, Object> m = map("id", b.id);
        for (String k : BOOK_ORDER) if (b.fields.get(k) != null && !(autofill && k.equals("inventory_num"))) m.put(k, b.fields.get(k));
        if (b.coverUuid != null) { m.put("cover_photo_uuid", b.coverUuid); m.put("cover_photo_url", b.coverUrl); }
        for (String k : new String[]{"age_of_reader", "quantity", "pages_quantity"}) if (b.fields.get(k) != null) m.put(k, b.fields.get(k));
        m.put("is_on_hand", b.issue != null);
        if (findRef(genres, b.genre) != null) m.put("genre", findRef(genres, b.genre));
        if (findRef(documentTypes, b.documentType) != null) m.put("document_type", findRef(documentTypes, b.documentType));
        if (findRef(conditions, b.condition) != null) m.put("condition", findRef(conditions, b.condition));
        if (!autofill && b.place != null) m.put("location", map("id", b.place.id, "name", b.place.name));
        if (!autofill && b.shelf != null) m.put("shelve", map("id", b.shelf.id, "name", b.shelf.name));
        if (!autofill && b.issue != null) {
            Map<String, Object> i = map("id", b.issue.id, "recipient_name", b.issue.recipient);
            if (b.issue.deadline != null) i.put("deadline", b.issue.deadline);
            i.put("issue_date", b.issue.date);
            m.put("issue_info", i);
        }
        m.put("topics", b.topics);
        m.put("keywords", b.keywords);
        m.put("bible_references", b.bible);
        return m;
    }

    // ---------------------------------------------------------------- JSON

    /** A minimal JSON reader and writer: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.skip() < text.length()) throw j.error();
            return v;
        }

        private RuntimeException error() { return new IllegalArgumentException("bad JSON at " + i); }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private boolean take(char c) {
            boolean found = skip() < s.length() && s.charAt(i) == c;
            if (found) i++;
            return found;
        }

        private void expect(char c) { if (!take(c)) throw error(); }

        private Object value() {
            if (skip() >= s.length()) throw error();
            if (take('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (take('}')) return m;
                do { skip(); String k = string(); expect(':'); m.put(k, value()); } while (take(','));
                expect('}');
                return m;
            }
            if (take('[')) {
                List<Object> l = new ArrayList<>();
                if (take(']')) return l;
                do l.add(value()); while (take(','));
                expect(']');
                return l;
            }
            if (s.charAt(i) == '"') return string();
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(start, i);
            try {
                return t.matches("-?\\d{1,18}") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i++) != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (char c; (c = i < s.length() ? s.charAt(i++) : 0) != '"'; ) {
                int at = c == '\\' && i < s.length() ? "\"\\/bfnrt".indexOf(s.charAt(i++)) : -2;
                if (c == 0 && i >= s.length()) throw error();
                if (at == -2) b.append(c);
                else if (at >= 0) b.append("\"\\/\b\f\n\r\t".charAt(at));
                else if (s.charAt(i - 1) == 'u' && i + 4 <= s.length() && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else throw error();
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            String sep = "";
            if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long) b.append(v);
            else if (v instanceof Number) b.append(Double.isFinite(((Number) v).doubleValue()) ? v : null);
            else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                for (Object o : (Collection<?>) v) { b.append(sep); write(o, b); sep = ","; }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    int at = "\"\\\n\r\t\b\f".indexOf(c);
                    if (at >= 0) b.append('\\').append("\"\\nrtbf".charAt(at));
                    else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
