package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackEnd;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, under Robolectric: starts the back-end stand-in, launches the app's
 * launcher activity from the manifest, answers its permission request as a user would, starts the
 * activities the app asks for, and prints each message the game receives. Not in the default test
 * run; start the app with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the app; the user answers the permission request with grant (or deny). */
    public static ActivityController<? extends Activity> launch(boolean grant) throws Exception {
        BackEnd.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).getNextStartedActivity(); // the permission dialog, answered here
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return controller;
    }

    /** Starts the activity that the app last asked for, from the activity or the application. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The WebView's part: fetches the page it loaded and runs the page's one script call, name.method('text'). */
    public static void runPage(Activity activity) throws Exception {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        URLConnection connection = new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(page);
        call.find();
        Object target = shadowOf(webView).getJavascriptInterface(call.group(1));
        target.getClass().getMethod(call.group(2), String.class).invoke(target, call.group(3).replaceAll("\\\\(.)", "$1"));
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The messages the game has received, as object.method(message). */
    public static List<String> gameMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void start() throws Exception {
        launch(true);
        final int[] printed = {0};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> messages = gameMessages();
                for (; printed[0] < messages.size(); printed[0]++) {
                    System.out.println("game <- " + messages.get(printed[0]));
                }
                return messages.contains("PlatformNode.XuanYanInitSuccess(0)");
            }
        });
    }
}
