/*
 * Stand-in for the online score service, for this machine only: plain Java with the JDK alone.
 * Start it with `java stubs/ScoreService.java [port]` (port 8642 by default, as the jar's Score-URL says).
 * The game sends GET /score/<id>/<kind>/<name>/<game>/<score>; each well-formed score is kept in the
 * ranking and printed with its place, and answered 200; a malformed one gets 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ScoreService
{
    private static final List<String[]> ranking = new ArrayList<>();

    public static void main(final String[] args) throws IOException
    {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score/", ScoreService::handle);
        server.start();
        System.out.println("score service listening on 127.0.0.1:" + port);
    }

    private static void handle(final HttpExchange exchange) throws IOException
    {
        final String[] parts = exchange.getRequestURI().getPath().substring("/score/".length()).split("/", -1);
        String answer;
        int status = 400;
        if (parts.length != 5 || !parts[4].matches("\\d{1,9}"))
        {
            answer = "malformed score";
        } else
        {
            final String[] entry = {parts[2], parts[3], parts[4]};
            synchronized (ranking)
            {
                int place = 0;
                while (place < ranking.size() && Integer.parseInt(ranking.get(place)[2]) >= Integer.parseInt(entry[2]))
                {
                    ++place;
                }
                ranking.add(place, entry);
                answer = "score " + entry[0] + " " + entry[1] + " " + entry[2] + " place " + (place + 1);
            }
            status = 200;
        }
        System.out.println(answer);
        final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
