/*
 * A Robolectric run that walks the app's screens in order, taking each next screen from the intent
 * the previous one started. Each step waits for a condition the screen needs, then passes the
 * activity to shoot, which draws it into a numbered PNG and prints its visible texts. The SDK part
 * uses the gift screen as its context, so it must run after that screen exists.
 */
package tool.scanner;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivio.LoadingDialog;
import com.google.zxing.client.android.GiftActivity;
import com.google.zxing.client.android.GiftAd;
import com.google.zxing.client.android.H5View;
import com.rensara.smartsystem.MbappComm;
import com.rensara.smartsystem.MbappSS;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric from H5View, with the stand-in ad server serving stubs/data:
 * grants the permissions when asked, follows each screen that opens, writes a PNG of each screen
 * to target/screens/ and prints the screen's texts. Then shows the README's SDK examples the same way.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    static final File SCREENS = new File("target/screens");
    /**
     * Shared by every shoot call and bumped before use, so files are numbered 1, 2, 3 in the order
     * taken; the first is 1-H5View.png.
     */
    static int shots = 0;

    @Test
    public void app() throws Exception {
        AdServer server = new AdServer(new File("stubs/data"), new File("target/stub-requests.log"));
        // The server is stopped in the finally block, so a failing step still shuts it down.
        try {
            H5View h5View = Robolectric.setupActivity(H5View.class);
            shoot(h5View);
            // setupActivity has already run onCreate through onResume, where H5View made its
            // permission request; this reads that request back.
            ShadowActivity.PermissionsRequest request = shadowOf(h5View).getLastRequestedPermission();
            System.out.println("Asked for " + Arrays.toString(request.requestedPermissions) + ": granted");
            // The grant in the shadow application has to come before the result is delivered, so
            // checks made inside onRequestPermissionsResult see the permissions as held.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            h5View.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

            Activity capture = follow(h5View);
            // The gift button turns visible only after the gift list has arrived, so a shot taken
            // earlier would miss it.
            Served.waitFor(() -> GiftAd.giftView.getVisibility() == View.VISIBLE);
            shoot(capture);
            System.out.println("Tapping the gift button");
            GiftAd.giftView.performClick();

            Activity gifts = follow(capture);
            // Also waiting for the first icon bitmap keeps the screenshot from showing an empty
            // icon slot.
            Served.waitFor(() -> ((GiftActivity) gifts).appGridViewAdapter.getCount() > 0
                    && GiftAd.giftList.get(0).getIconBitmap() != null);
            shoot(gifts);

            // The SmartSystem SDK, as the README's example calls it, with the list in stubs/data/list.php.
            MbappSS ss = MbappSS.getInstance();
            ss.PIC_PATH = gifts.getCacheDir() + "/ss/";
            ss.mPackageName = MbappComm.getPackgeName(gifts);
            ss.mVersionCode = MbappComm.getVersionCode(gifts);
            ss.mLanguage = MbappComm.getLanguage(gifts);
            ss.mCounty = MbappComm.getCounty(gifts);
            ss.renderList(gifts, new String(Files.readAllBytes(Paths.get("stubs/data/list.php")), StandardCharsets.UTF_8));
            // loadImage runs on its own thread and join blocks until it returns, so the icons are
            // in PIC_PATH before showGrid builds the grid.
            Thread icons = new Thread(ss::loadImage);
            icons.start();
            icons.join();
            MbappSS.showGrid(gifts);
            shoot(follow(gifts));

            // The DrariVio loading dialog, as the README's example shows it.
            LoadingDialog dialog = LoadingDialog.getInstance(gifts);
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog has its own window, so its decor view is passed as an overlay; the
            // activity's decor view alone would not contain it.
            shoot(gifts, "LoadingDialog", dialog.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Opens the screen that the activity started, as Android would. */
    static Activity follow(Activity from) throws Exception {
        Intent intent;
        do {
            // Intents without a component, such as recorded permission requests, are skipped.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // When no started screen is left, intent is null here and getComponent throws, failing the
        // run.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the same intent passes its extras to the new screen, and setup runs it
        // through onResume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Writes the activity's window, with any dialog over it, to target/screens/ and prints its texts. */
    static void shoot(Activity activity, View... over) throws Exception {
        shoot(activity, activity.getClass().getSimpleName(), over);
    }

    static void shoot(Activity activity, String name, View... over) throws Exception {
        // Idling first runs posted work such as layout and image updates, so the picture shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        for (View view : over) {
            // save and restore keep one overlay's translation from moving the next.
            canvas.save();
            // Centers each overlay. For example, a 600-pixel-wide view on a 720-pixel-wide root is
            // shifted right by (720 - 600) / 2 = 60.
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
            collectTexts(view, texts);
        }
        SCREENS.mkdirs();
        File file = new File(SCREENS, ++shots + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file + ":" + texts);
    }

    static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected, while empty texts are left
        // out. Each text is appended as " [text]" in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
