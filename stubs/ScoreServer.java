/*
 * Stand-in for the game's score server, which cannot be had here: a small HTTP server bound to
 * localhost on the port given as its argument. It keeps the submitted entries in memory and
 * answers every request with the best five and the requester's own entry, in the form
 * MainCanvas.parseScores reads, then '$' and the requester's token. A request with a
 * name is a submission (name, score, country, token); one without is a plain fetch. A request
 * without a token is given a new one.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
    static final String DELIMITERS = "@/*~^()!#%&";
    /**
     * Entries as {name, score, country, token}, highest score first.
     */
    final Vector entries = new Vector();
    int tokensGiven;

    public ScoreServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("stand-in score server on localhost:" + args[0]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map query = parseQuery(exchange.getRequestURI().getRawQuery());
        String name = (String) query.get("name");
        String token = (String) query.get("token");
        String[] own = {"", "0"};
        synchronized (this) {
            if (token == null || token.length() == 0) {
                token = "T" + (++tokensGiven) + System.currentTimeMillis();
            }
            if (name != null) {
                own = new String[]{name, String.valueOf(Integer.parseInt((String) query.get("score"))),
                        (String) query.get("country"), token};
                int at = 0;
                while (at < entries.size() && score((String[]) entries.elementAt(at)) >= score(own)) {
                    at++;
                }
                entries.insertElementAt(own, at);
            }
        }
        StringBuffer reply = new StringBuffer();
        for (int row = 0; row < 6; row++) {
            String[] entry = row == 5 ? own : row < entries.size() ? (String[]) entries.elementAt(row) : new String[]{"", "0"};
            reply.append(entry[0]).append(DELIMITERS.charAt(2 * row)).append(entry[1]);
            if (row < 5) {
                reply.append(DELIMITERS.charAt(2 * row + 1));
            }
        }
        reply.append('$').append(token);
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static int score(String[] entry) {
        return Integer.parseInt(entry[1]);
    }

    static Map parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map query = new HashMap();
        if (rawQuery != null) {
            String[] pairs = rawQuery.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int equals = pairs[i].indexOf('=');
                if (equals > 0) {
                    query.put(pairs[i].substring(0, equals), URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
