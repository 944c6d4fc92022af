/*
 * Shared test helpers around one AdServer per JVM. reset creates the server and a temporary data
 * folder on first use, then on every call empties that folder, deletes the log and clears the
 * recorded WebView urls. Tests must call reset before serve, serveIcon or requests, since data and
 * server are null until then. serve and serveIcon place files that the server answers at the same
 * request path, and requests reads the server's log. installMarket and waitFor act on
 * Robolectric's package manager and main looper.
 */
package tool.scanner;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

/** The stand-in ad server for the tests: one a test JVM, its data and log emptied by reset(). */
public final class Served {
    /**
     * Static so a JVM binds the fixed port once; a second AdServer on the same port would fail to
     * bind.
     */
    static AdServer server;
    static File data;
    static File log;

    public static void reset() throws IOException {
        if (server == null) {
            data = Files.createTempDirectory("served").toFile();
            // The log sits beside the data folder, not in it, so the emptying loop never deletes
            // it and no served path can collide with it.
            log = new File(data.getParentFile(), data.getName() + ".log");
            server = new AdServer(data, log);
        }
        for (File file : data.listFiles()) {
            file.delete();
        }
        log.delete();
        ReportingWebView.urls.clear();
    }

    public static void serve(String path, String body) throws IOException {
        // The path may not name a missing subfolder, because Files.write creates no parent
        // folders.
        Files.write(new File(data, path).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves one of the start's icons under the path. */
    public static void serveIcon(String path) throws IOException {
        // The source path is relative, so the tests must run with the project root as working
        // directory.
        Files.copy(Paths.get("stubs/data/gift1.png"), new File(data, path).toPath());
    }

    /** The logged requests that hold the text. */
    public static List<String> requests(String text) {
        try {
            // Matches by substring; the checked IOException is wrapped so that callers need not
            // declare it.
            return server.requests().stream().filter(line -> line.contains(text)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Installs an app market that opens the scheme's links and has a launcher screen. */
    public static void installMarket(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName market = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(market);
        // The launcher filter makes the market show up as a launchable app, and the view filter
        // makes ACTION_VIEW intents with the scheme resolve to it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(market, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme(scheme);
        pm.addIntentFilterForActivity(market, view);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds, and each round idles the main looper so that
        // posted callbacks run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This final idle runs tasks posted by whatever made done true; on timeout it returns
        // without error, so callers must check the state themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the urls that the SmartSystem SDK reports through a WebView. */
    @Implements(WebView.class)
    public static class ReportingWebView extends ShadowWebView {
        public static final List<String> urls = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // super keeps ShadowWebView's own record of the last url, while urls keeps every url
            // in call order so that tests can read them by index.
            super.loadUrl(url);
            urls.add(url);
        }
    }
}
