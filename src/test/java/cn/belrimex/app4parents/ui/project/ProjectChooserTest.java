/*
 * Robolectric tests of the project chooser. Each test points the app's server setting at a server,
 * opens the chooser activity and inspects the list in its fragment. The first test picks the
 * single listed project and checks that the default name, base URL and API base URL all switch to
 * it, and that a later repository request reaches it. The second test covers three states in turn:
 * a server whose data has an empty projects array shows the empty view, a closed port shows the
 * error view, and a retry succeeds once the working server is restored.
 */
package cn.belrimex.app4parents.ui.project;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.repository.ApplicationRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parentapi.ParentApiServer;

/**
 * The project chooser, started by its intent (the app offers it only while
 * BelriMexApp.PROJECT_CHOOSER_SUPPORTED is true). The project list comes from the server the
 * app's server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectChooserTest {

    /**
     * Builds the activity through its full start-up and checks its title. It then returns whatever
     * sits in fragment_container, so the cast fails if another fragment type is placed there.
     */
    private static ProjectChooserFragment open() {
        ProjectChooserActivity chooser = Robolectric.buildActivity(ProjectChooserActivity.class).setup().get();
        assertEquals(chooser.getString(R.string.choose_project), chooser.getTitle().toString());
        return (ProjectChooserFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Depth-first search over the view tree. Visibility is checked before any recursion, so text
     * inside a hidden parent never matches. Only TextViews are compared, and they must hold the
     * whole text, not just contain it.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void choosingAProjectPointsTheAppAtIt() {
        // The app's setting names the server by another loopback name than the project's URL.
        ServerProvider servers = ServerProvider.getDefault(app());
        // Sets a localhost URL, which the project's own base URL checked below does not equal.
        // Those checks can therefore pass only if the choice really rewrote the setting.
        servers.setDefaultBaseUrl("http://localhost:" + server().port());
        ProjectChooserFragment chooser = open();
        RecyclerView list = chooser.requireView().findViewById(android.R.id.list);
        // The seed server lists exactly one project, so the test waits for one row before reading
        // child 0.
        idleUntil("projects", () -> list.getChildCount() == 1);
        assertTrue(shows(list.getChildAt(0), "本机"));

        list.getChildAt(0).performClick();
        assertEquals("本机", servers.getDefaultName());
        // Both URLs must now come from the chosen project. The API URL is the base URL with
        // "/ParentAPI" appended.
        assertEquals(server().baseUrl(), servers.getDefaultBaseUrl());
        assertEquals(server().baseUrl() + "/ParentAPI", servers.getDefaultApiServerBaseUrl());
        assertTrue(shows(chooser.requireView(), "本机"));
        // The next request goes to the chosen server.
        assertEquals(10, ApplicationRepository.create(app()).showLatestVersion().result.blockingFirst().versionCode);
    }

    @Test
    public void showsTheEmptyListAndTheErrorViewWithRetry() throws Exception {
        // Builds a private data folder: the seed's records are copied unchanged, and the config
        // keeps everything except its projects list.
        Path data = Files.createTempDirectory("parentapi");
        Path seed = Paths.get("stubs/parentapi/data");
        Files.copy(seed.resolve("records.csv"), data.resolve("records.csv"));
        // The pattern stops at the first ']' after the projects key. It empties the list correctly
        // only while the seed's projects array holds no nested arrays.
        Files.writeString(data.resolve("parentapi.json"), Files.readString(seed.resolve("parentapi.json"))
                .replaceFirst("\"projects\": \\[[^\\]]*\\]", "\"projects\": []"));
        // The property is set only around this start and cleared at once, so it does not stay set
        // for later code in the run.
        System.setProperty("parentapi.data", data.toString());
        // Port 0 lets the server take any free port; baseUrl() then reports the port it actually
        // got.
        ParentApiServer empty = ParentApiServer.start(0);
        System.clearProperty("parentapi.data");
        try {
            ServerProvider.getDefault(app()).setDefaultBaseUrl(empty.baseUrl());
            ProjectChooserFragment none = open();
            idleUntil("empty view", () -> none.isEmptyViewShown()
                    && shows(none.requireView(), none.getString(R.string.prompt_projects_empty)));
        } finally {
            // The temporary server is stopped even when the empty-view wait fails.
            empty.stop();
        }

        // Nothing listens there: the error view, then a retry once the server is back.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            ServerProvider.getDefault(app()).setDefaultBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        ProjectChooserFragment failed = open();
        idleUntil("error view", failed::isErrorViewShown);
        // The setting is restored before the retry button is pressed, so the retried load can
        // reach a live server.
        ServerProvider.getDefault(app()).setDefaultBaseUrl(server().baseUrl());
        failed.requireView().findViewById(R.id.errorView).findViewById(android.R.id.button1).performClick();
        RecyclerView list = failed.requireView().findViewById(android.R.id.list);
        // Passes only when the project row is back and the error view has gone, which proves the
        // retry replaced the error state.
        idleUntil("projects after retry", () -> list.getChildCount() == 1 && !failed.isErrorViewShown());
    }
}
