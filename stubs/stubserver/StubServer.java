// STAND-IN: not the program's code. It replaces the program's servers (every https://*.example host), AWS KMS,
// Amazon Cognito Identity and AWS Lambda, for tests and for local runs.
//
// One HTTPS server on 127.0.0.1 answers for all host names: a JVM hosts file (-Djdk.net.hosts.file, written by
// build/stubcerts.sh) points the names here, and the Host header says which one was asked. Documents come from a
// data folder (dataDir/<host>/<path>) or from put(); POST, PUT, PATCH and DELETE change them. KMS encrypts for real
// with an AES-256-GCM key held here. Cognito and Lambda are plain stand-ins: Cognito hands out random short-lived
// credentials, Lambda returns the document stored under "lambda/<function>".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request is recorded for requests() and then routed. An X-Amz-Target header sends it to the
 * KMS and Cognito handler, a Lambda invocation path goes to the function documents, and anything
 * else goes to the document store keyed "host/path". Documents, their statuses and Lambda answers
 * share one map guarded by the instance lock, so a test's put, get or remove is seen by the next
 * request. A failed AWS call becomes a 400 with an AWS error body; any other runtime exception
 * becomes a 500 with an {"error": ...} body.
 */
public final class StubServer {

    /** One request as the server received it. Header lookups ignore case. */
    public record Request(String method, String host, String path, String query,
                          Map<String, List<String>> headers, String body) {
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private record Reply(int status, byte[] body, String contentType) {
    }

    private static final class AwsException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String type;

        AwsException(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static final Set<String> METHODS = Set.of("GET", "POST", "PUT", "PATCH", "DELETE");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String AMZ_JSON = "application/x-amz-json-1.1";
    private static final String LAMBDA = "/2015-03-31/functions/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, byte[]> docs = new HashMap<>(); // guarded by this
    private final Map<String, Integer> statuses = new HashMap<>(); // guarded by this; 200 when absent
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    private final String kmsKeyArn = "arn:aws:kms:ap-northeast-1:000000000000:key/" + UUID.randomUUID();
    private final SecretKey kmsKey;
    private final ExecutorService executor;
    private final HttpsServer server;

    private StubServer(Path dataDir) throws IOException, GeneralSecurityException {
        String fixedKey = System.getProperty("stub.kmskey");
        kmsKey = new SecretKeySpec(fixedKey != null ? Base64.getDecoder().decode(fixedKey) : randomBytes(32), "AES");
        if (dataDir != null) load(dataDir);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, serving the files under dataDir (may be null). */
    public static StubServer start(Path dataDir) {
        try {
            return new StubServer(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Stores a document under "host/path[?query]" ("https://" may be kept), or the answer to one method under
     * "METHOD host/path" (e.g. "POST host/path": the RPC's reply, "DELETE host/path": the reply to a delete).
     */
    public synchronized void put(String hostAndPath, String json) {
        put(hostAndPath, json, 200);
    }

    /** As put, answered with the given HTTP status (an error document with 403, say). */
    public synchronized void put(String hostAndPath, String json, int status) {
        docs.put(normalize(hostAndPath), json.getBytes(UTF_8));
        statuses.put(normalize(hostAndPath), status);
    }

    /** The document a GET of hostAndPath would return, or null. */
    public synchronized String get(String hostAndPath) {
        String key = find(normalize(hostAndPath), null);
        return key == null ? null : new String(docs.get(key), UTF_8);
    }

    public synchronized void remove(String hostAndPath) {
        docs.remove(find(normalize(hostAndPath), null));
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        return List.copyOf(requests);
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Encrypts as the KMS Encrypt call does: a random 12-byte IV followed by the AES-GCM ciphertext and tag. */
    public byte[] kmsEncrypt(byte[] plaintext) {
        try {
            byte[] iv = randomBytes(12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, kmsKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plaintext);
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a kmsEncrypt blob; throws GeneralSecurityException if this key did not make it. */
    public byte[] kmsDecrypt(byte[] blob) throws GeneralSecurityException {
        if (blob.length < 12 + 16) throw new GeneralSecurityException("ciphertext too short");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, kmsKey, new GCMParameterSpec(128, blob, 0, 12));
        return cipher.doFinal(blob, 12, blob.length - 12);
    }

    /** dataDir/<host>/<path> becomes "host/path"; dataDir/<METHOD>/<host>/<path> becomes that method's answer. */
    private void load(Path dataDir) throws IOException {
        try (Stream<Path> files = Files.walk(dataDir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String key = dataDir.relativize(file).toString().replace(File.separatorChar, '/');
                int slash = key.indexOf('/');
                if (slash > 0 && METHODS.contains(key.substring(0, slash))) key = key.replaceFirst("/", " ");
                docs.put(key, Files.readAllBytes(file));
            }
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        File file = new File(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
        char[] password = System.getProperty("stub.storepass", "changeit").toCharArray();
        if (!file.isFile()) throw new IllegalStateException("no key store at " + file + "; run build/stubcerts.sh");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(file, password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, List.copyOf(values)));
            String host = headers.containsKey("Host") ? headers.get("Host").get(0) : "localhost";
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(),
                    host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT), uri.getPath(), uri.getRawQuery(),
                    Collections.unmodifiableMap(headers), new String(body, UTF_8));
            requests.add(request);
            Reply reply;
            try {
                if (request.header("X-Amz-Target") != null) {
                    reply = aws(request.header("X-Amz-Target"), body);
                } else if (uri.getPath().startsWith(LAMBDA) && uri.getPath().endsWith("/invocations")) {
                    reply = lambda(request, exchange);
                } else {
                    reply = documents(request, body);
                }
            } catch (AwsException e) {
                reply = new Reply(400, awsError(e.type, e.getMessage()), AMZ_JSON);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, error(String.valueOf(e)), JSON);
            }
            boolean empty = reply.body() == null || reply.body().length == 0;
            if (reply.contentType() != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            exchange.sendResponseHeaders(reply.status(), empty ? -1 : reply.body().length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body());
                }
            }
        }
    }

    // ---- document store ----

    private synchronized Reply documents(Request request, byte[] body) {
        String base = request.host() + request.path();
        String found = find(base, request.query());
        String key = found != null ? found : base;
        String answer = find(request.method() + " " + base, request.query());
        if (answer != null) { // an answer a test or the data folder supplied; a DELETE still removes the document
            if (request.method().equals("DELETE") && found != null) docs.remove(found);
            return document(answer);
        }
        switch (request.method()) {
            case "GET" -> {
                return found == null ? notFound(base) : document(found);
            }
            case "POST" -> {
                if (found != null && parseOrNull(docs.get(found)) instanceof List<?> list) {
                    Object item = parseOrNull(body);
                    if (item == null) return new Reply(400, error("body is not JSON"), JSON);
                    List<Object> items = new ArrayList<>(list);
                    items.add(item);
                    docs.put(found, Json.write(items).getBytes(UTF_8));
                    return new Reply(201, body, contentType(found, body));
                }
                docs.put(key, body);
                return new Reply(found == null ? 201 : 200, body, contentType(key, body));
            }
            case "PUT" -> {
                docs.put(key, body);
                return new Reply(found == null ? 201 : 200, body, contentType(key, body));
            }
            case "PATCH" -> {
                if (found == null) return notFound(base);
                Object patch = body.length == 0 ? Map.of() : parseOrNull(body); // an empty body changes nothing
                if (!(patch instanceof Map<?, ?>)) {
                    return new Reply(400, error("body is not a JSON object"), JSON);
                }
                docs.put(found, Json.write(merge(parseOrNull(docs.get(found)), patch)).getBytes(UTF_8));
                return document(found);
            }
            case "DELETE" -> {
                if (found == null) return notFound(base);
                docs.remove(found);
                return new Reply(204, null, null);
            }
            default -> {
                return new Reply(405, error("method not allowed"), JSON);
            }
        }
    }

    /** The stored key for base: with the query first, then without; each as given, then with ".json". */
    private String find(String base, String query) {
        List<String> candidates = new ArrayList<>();
        if (query != null) candidates.addAll(List.of(base + "?" + query, base + "?" + query + ".json"));
        candidates.addAll(List.of(base, base + ".json"));
        if (base.endsWith("/")) candidates.addAll(List.of(base + "index.json", base + "index.html"));
        return candidates.stream().filter(docs::containsKey).findFirst().orElse(null);
    }

    private Reply document(String key) {
        return new Reply(statuses.getOrDefault(key, 200), docs.get(key), contentType(key, docs.get(key)));
    }

    /** JSON merge patch (RFC 7396): null removes a field, objects merge recursively, anything else replaces. */
    @SuppressWarnings("unchecked")
    private static Object merge(Object target, Object patch) {
        if (!(patch instanceof Map<?, ?> fields)) return patch;
        Map<String, Object> out = target instanceof Map<?, ?> map
                ? new LinkedHashMap<>((Map<String, Object>) map) : new LinkedHashMap<>();
        fields.forEach((name, value) -> {
            if (value == null) out.remove(name);
            else out.put((String) name, merge(out.get(name), value));
        });
        return out;
    }

    private static String normalize(String key) {
        return key.replaceFirst("^((?:[A-Z]+ )?)https?://", "$1");
    }

    private static String contentType(String key, byte[] body) {
        String start = new String(body, 0, Math.min(body.length, 64), UTF_8).strip();
        if (key.endsWith(".json") || start.startsWith("{") || start.startsWith("[")) return JSON;
        String guessed = URLConnection.guessContentTypeFromName(key);
        if (guessed != null) return guessed;
        return start.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
    }

    private static Reply notFound(String what) {
        return new Reply(404, error("not found: " + what), JSON);
    }

    private static byte[] error(String message) {
        return Json.write(Map.of("error", message)).getBytes(UTF_8);
    }

    // ---- AWS: KMS and Cognito Identity (JSON protocol, chosen by X-Amz-Target), Lambda invoke ----

    private Reply aws(String target, byte[] body) {
        if (!(parseOrNull(body.length == 0 ? "{}".getBytes(UTF_8) : body) instanceof Map<?, ?> in)) {
            throw new AwsException("SerializationException", "request body is not a JSON object");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        switch (target) {
            case "TrentService.Encrypt" -> {
                // Any non-empty KeyId is accepted, and the reply always names the one key held
                // here, where KMS rejects a key it does not know and names the key it used.
                required(in, "KeyId");
                // EncryptionContext is never read, so it is not bound into the blob and Decrypt
                // succeeds without it, where KMS fails a Decrypt whose context differs from the
                // one given to Encrypt.
                byte[] plaintext = decode(in, "Plaintext");
                if (plaintext.length == 0 || plaintext.length > 4096) {
                    throw new AwsException("ValidationException", "Plaintext must be 1 to 4096 bytes");
                }
                out.put("CiphertextBlob", base64(kmsEncrypt(plaintext)));
            }
            case "TrentService.Decrypt" -> {
                try {
                    out.put("Plaintext", base64(kmsDecrypt(decode(in, "CiphertextBlob"))));
                } catch (GeneralSecurityException e) {
                    throw new AwsException("InvalidCiphertextException", "the ciphertext is invalid");
                }
            }
            case "TrentService.GenerateDataKey" -> {
                required(in, "KeyId");
                // Neither NumberOfBytes nor KeySpec gives 32 bytes, any KeySpec other than AES_128
                // also gives 32, and NumberOfBytes wins when both are sent, where KMS requires
                // exactly one of the two.
                int size = in.get("NumberOfBytes") instanceof Number number ? number.intValue()
                        : "AES_128".equals(in.get("KeySpec")) ? 16 : 32;
                if (size < 1 || size > 1024) throw new AwsException("ValidationException", "bad NumberOfBytes");
                byte[] dataKey = randomBytes(size);
                out.put("CiphertextBlob", base64(kmsEncrypt(dataKey)));
                out.put("Plaintext", base64(dataKey));
            }
            case "AWSCognitoIdentityService.GetId" -> {
                String pool = required(in, "IdentityPoolId");
                String region = pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "ap-northeast-1";
                // The same IdentityId comes back for a pool for the life of the server, whatever
                // Logins the request carries, where Cognito gives a new unauthenticated caller or
                // a different login its own identity.
                out.put("IdentityId", identities.computeIfAbsent(pool, p -> region + ":" + UUID.randomUUID()));
            }
            case "AWSCognitoIdentityService.GetCredentialsForIdentity" -> {
                // Any non-empty IdentityId is echoed back without being checked against those
                // GetId gave out, where Cognito rejects an identity it does not know.
                out.put("IdentityId", required(in, "IdentityId"));
                out.put("Credentials", Map.of(
                        "AccessKeyId", "ASIA" + randomText(16).toUpperCase(Locale.ROOT),
                        "SecretKey", randomText(40),
                        "SessionToken", randomText(200),
                        "Expiration", System.currentTimeMillis() / 1000 + 3600));
            }
            case "AWSCognitoIdentityService.GetOpenIdToken" -> {
                out.put("IdentityId", required(in, "IdentityId"));
                // The token is random letters, not the signed OpenID token Cognito returns.
                out.put("Token", randomText(300));
            }
            default -> throw new AwsException("UnknownOperationException", "unknown operation " + target);
        }
        if (target.startsWith("TrentService.")) {
            out.put("KeyId", kmsKeyArn);
            if (!target.endsWith("GenerateDataKey")) out.put("EncryptionAlgorithm", "SYMMETRIC_DEFAULT");
        }
        return new Reply(200, Json.write(out).getBytes(UTF_8), AMZ_JSON);
    }

    /** Answers with the document under "lambda/<function>[:qualifier]"; one with "errorMessage" is a function error. */
    private Reply lambda(Request request, HttpExchange exchange) {
        String name = request.path().substring(LAMBDA.length(), request.path().length() - "/invocations".length());
        String qualifier = queryParameter(request.query(), "Qualifier");
        if (qualifier != null) name += ":" + qualifier;
        byte[] doc;
        synchronized (this) {
            String key = find("lambda/" + name, null);
            // A qualifier with no document of its own falls back to the unqualified function,
            // where Lambda answers 404 for a version or alias that does not exist.
            if (key == null && name.contains(":")) key = find("lambda/" + name.substring(0, name.indexOf(':')), null);
            doc = key == null ? null : docs.get(key);
        }
        if (doc == null) {
            exchange.getResponseHeaders().set("x-amzn-ErrorType", "ResourceNotFoundException");
            return new Reply(404, awsError("ResourceNotFoundException", "Function not found: " + name), JSON);
        }
        // No function code runs here. A stored document with "errorMessage" is only flagged as an
        // unhandled function error and is still sent with status 200.
        if (parseOrNull(doc) instanceof Map<?, ?> map && map.containsKey("errorMessage")) {
            exchange.getResponseHeaders().set("X-Amz-Function-Error", "Unhandled");
        }
        return new Reply(200, doc, JSON);
    }

    private static String required(Map<?, ?> in, String name) {
        if (in.get(name) instanceof String value && !value.isEmpty()) return value;
        throw new AwsException("ValidationException", name + " is required");
    }

    private static byte[] decode(Map<?, ?> in, String name) {
        try {
            return Base64.getDecoder().decode(required(in, name));
        } catch (IllegalArgumentException e) {
            throw new AwsException("SerializationException", name + " is not base64");
        }
    }

    private static byte[] awsError(String type, String message) {
        return Json.write(Map.of("__type", type, "message", message)).getBytes(UTF_8);
    }

    private static String queryParameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
        }
        return null;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        return RANDOM.ints(length, 0, letters.length()).collect(StringBuilder::new,
                (out, i) -> out.append(letters.charAt(i)), StringBuilder::append).toString();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static Object parseOrNull(byte[] bytes) {
        try {
            return Json.parse(new String(bytes, UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A minimal JSON reader and writer: objects are LinkedHashMap, arrays ArrayList, numbers BigDecimal. */
    private static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.peek() != 0) throw json.fail();
            return value;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (eat('}')) return map;
                do {
                    if (peek() != '"') throw fail();
                    String name = string();
                    if (!eat(':')) throw fail();
                    map.put(name, value());
                } while (eat(','));
                if (!eat('}')) throw fail();
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (eat(']')) return list;
                do {
                    list.add(value());
                } while (eat(','));
                if (!eat(']')) throw fail();
                return list;
            }
            if (c == '"') return string();
            for (String word : List.of("true", "false", "null")) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            try {
                return new BigDecimal(text.substring(start, at));
            } catch (NumberFormatException e) {
                throw fail();
            }
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            at++;
            while (at < text.length()) {
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c != '\\' || at >= text.length()) {
                    out.append(c);
                    continue;
                }
                char escaped = text.charAt(at++);
                if (escaped == 'u' && at + 4 <= text.length()) {
                    out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                    at += 4;
                } else {
                    int simple = "bfnrt".indexOf(escaped);
                    out.append(simple >= 0 ? "\b\f\n\r\t".charAt(simple) : escaped);
                }
            }
            throw fail();
        }

        /** Skips white space and returns the next character, or 0 at the end. */
        private char peek() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
            return at < text.length() ? text.charAt(at) : 0;
        }

        private boolean eat(char c) {
            if (peek() != c) return false;
            at++;
            return true;
        }

        private IllegalArgumentException fail() {
            return new IllegalArgumentException("bad JSON at " + at);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof String s) {
                out.append('"');
                for (char c : s.toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else if (value instanceof Map<?, ?> map) {
                StringJoiner fields = new StringJoiner(",", "{", "}");
                map.forEach((name, field) -> fields.add(write(String.valueOf(name)) + ":" + write(field)));
                out.append(fields);
            } else if (value instanceof List<?> list) {
                StringJoiner items = new StringJoiner(",", "[", "]");
                list.forEach(item -> items.add(write(item)));
                out.append(items);
            } else {
                out.append(value); // numbers, booleans, null
            }
        }
    }

    /** Serves the data folder args[0] (if given) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Path.of(args[0]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub server on https://127.0.0.1:" + server.port()
                + (args.length > 0 ? " for " + args[0] : ""));
        new CountDownLatch(1).await();
    }
}
