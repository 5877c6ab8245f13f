package com.torrizo.hilolive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.server.ServerStandIn;

/**
 * The README start command (not part of the test suite; run it with -Dtest=StartApp): starts the
 * server stand-in on free ports and the app from LaunchActivity under Robolectric, lets it run
 * until it settles, prints the screen it reached (activity and texts) and saves a picture of it
 * (-Dstart.picture, default target/start-screen.png). With -Dstart.login=PHONE it first runs the
 * app once and logs in by phone, then starts it again with that saved login (the app's files,
 * preferences and database are carried over, the stand-in keeps its accounts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {
    private static ServerStandIn server;
    /** The app's data (files, preferences, database) between the two runs. */
    private static Path saved;

    @Rule
    public StandInRule app = new StandInRule(server());

    private static ServerStandIn server() {
        if (server == null) {
            try {
                server = ServerStandIn.start(0, 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            System.out.println("[start] server stand-in: LBS " + server.host() + ":" + server.lbsPort()
                    + "  linkd " + server.host() + ":" + server.linkdPort() + "  HTTP " + server.httpBase());
        }
        return server;
    }

    /** The first run, only with -Dstart.login=PHONE: log in by phone, keep the app's data. */
    @Test
    public void a_firstRunLogsIn() throws IOException {
        String phone = System.getProperty("start.login");
        if (phone == null || phone.isEmpty()) {
            return;
        }
        System.out.println("[start] first run: log in by phone " + phone);
        app.startApp();
        Activity main = app.logInByPhone(phone);
        settle();
        System.out.println("[start] logged in on " + main.getClass().getSimpleName() + "; the app is closed");
        app.stop();
        HiloLiveApplication.getInstance().dbHelper.close();
        saved = Files.createTempDirectory("hilolive-start");
        copy(dataDir(), saved);
    }

    /** The start: LaunchActivity until the app settles; prints the screen and saves its picture. */
    @Test
    public void b_start() throws IOException {
        if (saved != null) {
            copy(saved, dataDir());
            System.out.println("[start] starting again with the saved login");
        }
        app.startApp();
        settle();
        Activity screen = app.current();
        System.out.println("[start] screen: " + screen.getClass().getName());
        System.out.println("[start] texts:\n" + StandInRule.texts(screen).trim().replaceAll("(?m)^", "    "));
        File picture = new File(System.getProperty("start.picture", "target/start-screen.png")).getAbsoluteFile();
        picture.getParentFile().mkdirs();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] picture: " + picture + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Runs the app until its screen has stayed the same for a second (at most 15 s). */
    private void settle() {
        long end = System.currentTimeMillis() + 15000;
        Activity last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            app.waitUntil("a pause", () -> true);
            app.advance(100);
            if (app.current() != last) {
                last = app.current();
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since > 1000) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Path dataDir() {
        return RuntimeEnvironment.getApplication().getDataDir().toPath();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
