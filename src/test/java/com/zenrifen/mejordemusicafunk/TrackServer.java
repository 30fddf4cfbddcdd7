/*
 * Serves fixed responses on a loopback port that the system picks, and counts every request in a
 * counter the tests can read. The constructor binds and starts the server, so address() works
 * right after construction, and close() stops it without waiting.
 */
package com.zenrifen.mejordemusicafunk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP server on 127.0.0.1 for the tests: /funk-1.wav to /funk-3.wav are small audio files of
 * a few written bytes, /slow.wav comes in pieces a tenth of a second apart, /page.wav is an HTML
 * page, and anything else is not found.
 */
final class TrackServer implements AutoCloseable
{
    static final byte[] AUDIO = {'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E', 1, 2, 3, 4};

    /**
     * Incremented before the path is checked, so requests that get a 404 are counted too.
     */
    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    TrackServer() throws IOException
    {
        // Port 0 asks the system for a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            try (OutputStream out = exchange.getResponseBody())
            {
                if (path.matches("/funk-[1-3]\\.wav"))
                {
                    exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                    exchange.sendResponseHeaders(200, AUDIO.length);
                    out.write(AUDIO);
                }
                else if (path.equals("/slow.wav"))
                {
                    exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                    // Declares 50 pieces of 65536 bytes, 3,276,800 bytes in all, so a full read
                    // takes about five seconds at 100 ms per piece.
                    exchange.sendResponseHeaders(200, 65536 * 50);
                    for (int i = 0; i < 50; i++)
                    {
                        out.write(new byte[65536]);
                        out.flush();
                        Thread.sleep(100);
                    }
                }
                else if (path.equals("/page.wav"))
                {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    // 6 is the byte length of "<html>".
                    exchange.sendResponseHeaders(200, 6);
                    out.write("<html>".getBytes());
                }
                else
                {
                    // -1 means no body, and closing the stream in try-with-resources still ends
                    // the exchange.
                    exchange.sendResponseHeaders(404, -1);
                }
            }
            catch (IOException | InterruptedException e)
            {
                // the client went away
            }
        });
        server.start();
    }

    String address()
    {
        // Reads the port actually bound, since the constructor asked for 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close()
    {
        // A delay of 0 ends exchanges in progress, such as a slow.wav download, without waiting.
        server.stop(0);
    }
}
