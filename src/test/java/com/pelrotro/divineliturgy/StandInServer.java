package com.pelrotro.divineliturgy;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
            launch(url.getPort(), "target/stand-in-server.log");
        }
        started = true;
    }

    /**
     * Starts one more stand-in, on a free port, serving dataFolder (laid out like stubs/server/data)
     * in place of the stand-in's own data; returns its base URL, for the divineliturgy.serverUrl setting.
     */
    public static String startWithData(File dataFolder) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        launch(port, "target/stand-in-server-" + port + ".log", dataFolder.getAbsolutePath());
        return "http://127.0.0.1:" + port + "/";
    }

    private static void launch(int port, String log, String... dataFolder) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3",
                new File("stubs/server/server.py").getAbsolutePath(), String.valueOf(port)));
        command.addAll(Arrays.asList(dataFolder));
        Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !answers(port); i++) {
            Thread.sleep(100);
        }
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
