// Stand-in launcher (not a real service): starts the local replacements of Google Drive, Dropbox and
// Microsoft Graph (DriveServer, DropboxServer, GraphServer) on 127.0.0.1 with fresh random tokens and points
// the app's cloud settings at them. main() starts them by hand and prints their URLs and tokens.
package localcloud;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

public final class LocalClouds {
    public static String DRIVE_TOKEN, DROPBOX_TOKEN, GRAPH_TOKEN;
    public static DriveServer drive;
    public static DropboxServer dropbox;
    public static GraphServer graph;

    private LocalClouds() { }

    /** Starts all three on free ports with fresh tokens and points the app at them. */
    public static synchronized void start() throws IOException {
        startServers(0, 0, 0);
        pointApp();
    }

    /** Starts all three (0 = any free port) with fresh tokens, without touching the app's settings. */
    public static synchronized void startServers(int drivePort, int dropboxPort, int graphPort) throws IOException {
        stop();
        DRIVE_TOKEN = "ya29.local-" + random();
        DROPBOX_TOKEN = "sl.local-" + random();
        GRAPH_TOKEN = "EwLocal-" + random();
        drive = new DriveServer(DRIVE_TOKEN, drivePort);
        dropbox = new DropboxServer(DROPBOX_TOKEN, dropboxPort);
        graph = new GraphServer(GRAPH_TOKEN, graphPort);
        drive.start();
        dropbox.start();
        graph.start();
    }

    /** Points the app's Drive, Dropbox and Graph clients at the running servers. */
    public static void pointApp() {
        com.weldator.filecloudmanage.utlis.Config.CloudUrl.DRIVE_ROOT_URL = drive.url() + "/";
        com.weldator.filecloudmanage.utlis.Config.CloudUrl.DROPBOX_URL = dropbox.url();
        com.weldator.filecloudmanage.cloud.oneDrive.api.APICommon.BASE_URL = graph.url() + "/v1.0/";
    }

    public static synchronized void stop() {
        for (LocalHttp s : new LocalHttp[] {drive, dropbox, graph}) if (s != null) s.stop();
        drive = null;
        dropbox = null;
        graph = null;
    }

    private static String random() {
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Args: optional ports for Drive, Dropbox and Graph. Runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int[] ports = new int[3];
        for (int i = 0; i < Math.min(3, args.length); i++) ports[i] = Integer.parseInt(args[i]);
        startServers(ports[0], ports[1], ports[2]);
        System.out.println("Google Drive  root URL " + drive.url() + "/          token " + DRIVE_TOKEN);
        System.out.println("Dropbox       base URL " + dropbox.url() + "           token " + DROPBOX_TOKEN);
        System.out.println("Graph         base URL " + graph.url() + "/v1.0/     token " + GRAPH_TOKEN);
        Thread.currentThread().join();
    }
}
