package cn.belrimex.app4parents.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.repository.AccountsRepository;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import parentapi.ParentApiServer;

/**
 * What the job tests share: the stand-in ParentAPI server on this machine, the app's server setting
 * pointed at it, waiting for the app's background work, typing, and screenshots.
 */
public final class AppTesting {

    /** The seed account of stubs/parentapi/data/parentapi.json; it watches s1 and s2. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static ParentApiServer sServer;

    private AppTesting() {
    }

    /** Starts the server once for the whole run; it stops when the JVM ends. */
    public static synchronized ParentApiServer server() {
        if (sServer == null) {
            sServer = ParentApiServer.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    /** The real BelriMexApp, its server setting pointed at the stand-in server. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        ServerProvider.getDefault(app).setDefaultBaseUrl(server().baseUrl());
        forgetHttpClient();
        return app;
    }

    /** Signs in through the app's own repository and stores the account as the sign-in screen does. */
    public static AuthToken signIn(String phone, String password) {
        Context context = app();
        AuthToken token = AccountsRepository.create(context).signIn(phone, password).result
                .blockingFirst();
        Accounts.addAccount(context, token);
        Accounts.setDefaultUserName(context, token.username);
        return token;
    }

    /** The seed account signed in, watching the given student. */
    public static AuthToken signInWatching(String studentId) {
        AuthToken token = signIn(PHONE, PASSWORD);
        DefaultUserUtils.setWatchingStudentId(app(), studentId);
        return token;
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for the app's timers. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /**
     * The next activity of the app's that was started, built and resumed as the system would; the
     * system's own screens (such as the permission request) are passed over.
     */
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && intent == null) {
                intent = next;
            }
        }
        assertTrue("no activity was started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types into a TextInputLayout's field. */
    public static void type(View field, String text) {
        EditText editText = field instanceof TextInputLayout
                ? ((TextInputLayout) field).getEditText() : (EditText) field;
        editText.setText(text);
    }

    /** Draws the view tree into target/screenshots/NAME.png. */
    public static void screenshot(View root, String name) {
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void screenshot(Activity activity, String name) {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** A new account signed up with the server's SMS code and stored as signed in: it watches nobody. */
    public static AuthToken signUpNew() {
        Context context = app();
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        AccountsRepository accounts = AccountsRepository.create(context);
        accounts.requestCaptchaForRegister(phone).result.blockingFirst();
        AuthToken token = accounts.signUp(phone, PASSWORD, ParentApiServer.lastCode(phone), null, null)
                .result.blockingFirst();
        Accounts.addAccount(context, token);
        Accounts.setDefaultUserName(context, token.username);
        return token;
    }

    /**
     * Each test has a new Application, but the app's HTTP client holder is made once per process and
     * would read the accounts of the first test's: it is dropped so the next request makes it anew.
     */
    private static void forgetHttpClient() {
        try {
            Field holder = Class.forName(DefaultServiceProvider.class.getName() + "$DefaultClientProvider")
                    .getDeclaredField("sInstance");
            holder.setAccessible(true);
            holder.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
