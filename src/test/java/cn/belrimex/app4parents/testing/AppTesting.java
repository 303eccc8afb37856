package cn.belrimex.app4parents.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.repository.AccountsRepository;
import cn.belrimex.app4parents.util.SharedPreferencesFactory;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import parentapi.ParentApiServer;

/**
 * What the tests share: the stand-in ParentAPI server on this machine, the app's server setting
 * pointed at it, waiting for the app's background work, typing, and screenshots.
 */
public final class AppTesting {

    /** The seed account of stubs/parentapi/data/parentapi.json; it watches s1 and s2. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static ParentApiServer sServer;
    private static Application sApp;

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
        if (app != sApp) {
            sApp = app;
            newProcess();
        }
        ServerProvider.getDefault(app).setDefaultBaseUrl(server().baseUrl());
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

    /** Runs the main looper and lets background threads work until the condition holds (30 s at most). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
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
     * The intent of the next activity of the app's that was started, checked to be of the class; the
     * system's own screens (such as the permission request) are passed over.
     */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && intent == null) {
                intent = next;
            }
        }
        assertTrue("no activity was started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The next activity of the app's that was started, built and resumed as the system would. A test
     * that ends where a screen opens checks nextStarted instead: a screen built last would go on
     * loading into the next test.
     */
    public static <T extends Activity> T startNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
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

    /** The consent given and the first run over, as on every start after the first. */
    public static void consented() {
        SharedPreferencesFactory.getDefault(app()).edit()
                .putInt("app.friendly_tips_visibility", View.GONE)
                .putString("app.first_run", "2024-01-01 08:00")
                .apply();
    }

    /** Registers a new account watching the student, through the app's repository and an SMS code. */
    public static AuthToken signUp(String phone, String password, String studentCode, String studentName) {
        AccountsRepository repository = AccountsRepository.create(app());
        repository.requestCaptchaForRegister(phone).result.blockingFirst();
        return repository.signUp(phone, password, ParentApiServer.lastCode(phone), studentCode, studentName)
                .result.blockingFirst();
    }

    /**
     * Robolectric gives each test a new Application in the same JVM: what the app keeps for the
     * life of its process holding the Application (the HTTP client, the forced-logout check) is
     * dropped, as a new process would start without it.
     */
    private static void newProcess() {
        String[][] singletons = {
                {"cn.belrimex.app4parents.provider.DefaultServiceProvider$DefaultClientProvider", "sInstance"},
                {"cn.belrimex.app4parents.util.AuthenticationUtils", "AUTHORIZED_OR_FORCE_LOGOUT"}};
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account signed up with the server's SMS code and stored as signed in: it watches nobody. */
    public static AuthToken signUpNew() {
        Context context = app();
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        AuthToken token = signUp(phone, PASSWORD, null, null);
        Accounts.addAccount(context, token);
        Accounts.setDefaultUserName(context, token.username);
        return token;
    }

    /**
     * Takes the place of Robolectric's ResultReceiver shadow, which calls onReceiveResult on the
     * sending thread: with none, send runs Android's own code and posts to the receiver's handler,
     * as on a device (robolectric.properties names it).
     */
    @Implements(ResultReceiver.class)
    public static class ResultReceiverOnItsHandler {
    }

    /** A system content provider that a test fills in as far as the app asks of it; the rest answers nothing. */
    public abstract static class SystemProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
