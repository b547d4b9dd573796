package com.pelrotro.divineliturgy;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Starts the app's server stand-in (stubs/server/server.py) once for the test JVM, on the port of
 * the divineliturgy.serverUrl setting, unless one already answers there.
 */
public final class StandInServer {

    private static boolean started;

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        URI url = URI.create(System.getProperty("divineliturgy.serverUrl", "http://127.0.0.1:8099/"));
        if (!answers(url.getPort())) {
            Process server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(),
                    String.valueOf(url.getPort())).redirectErrorStream(true)
                    .redirectOutput(new File("target/stand-in-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 100 && !answers(url.getPort()); i++) {
                Thread.sleep(100);
            }
        }
        started = true;
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
