/*
 * Launches three library screens from the intents they are built with and checks what each shows
 * and returns. The video screen takes its title from the URL's query and starts playback. The text
 * editor returns the edited text under EXTRA_RESULT. The search screen hands query text to the
 * fragments named in its builder. Page and its Suggestions subclass record every submitted and
 * typed query, so the assertions can read the last one.
 */
package cn.belrimex.app4parents.library;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.galrara.appcompat.Intents;
import me.galrara.appcompat.extension.SearchActivity;
import me.galrara.appcompat.extension.SearchActivityBuilder;
import me.galrara.appcompat.extension.SearchViewDelegate;
import me.galrara.texteditor.TextEditorActivity;
import me.galrara.videoplayer.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The maker's video player, text editor and search screens, which the app does not open itself. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Test
    public void theVideoScreenPlaysTheVideo() {
        // A file URI with a title query: the screen shows the decoded title, while the player gets
        // the whole URL, query included.
        String url = new File("stubs/parentapi/data/objects/homework/warmup.mp4").toURI() + "?title=热身";
        Intent intent = new Intent(app(), VideoActivity.class).putExtra(VideoActivity.EXTRA_VIDEO_URL, url);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("热身", video.getTitle().toString());
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(url, player.getVideoPath());
        // ShadowVideoView records a start() call as its START state, so this shows playback was
        // started during setup.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void theTextEditorReturnsTheEditedText() {
        Intent intent = new Intent(app(), TextEditorActivity.class)
                .putExtra(TextEditorActivity.EXTRA_TITLE, "姓名")
                .putExtra(TextEditorActivity.EXTRA_INITIAL, "王小")
                .putExtra(TextEditorActivity.EXTRA_ALLOW_MULTI_LINE, true);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        assertEquals("姓名", editor.getTitle().toString());
        EditText text = editor.findViewById(R.id.editText);
        assertEquals("王小", text.getText().toString());
        // EXTRA_ALLOW_MULTI_LINE must switch on the multi-line input flag; the mask tests that bit
        // alone.
        assertTrue((text.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        text.append("明");
        // Menu item id 1 confirms the edit; the result is the initial text with the appended
        // character.
        shadowOf(editor).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("王小明", shadowOf(editor).getResultIntent().getStringExtra(Intents.EXTRA_RESULT));
    }

    /** A results or suggestions page as an app would give the search screen. */
    public static class Page extends Fragment implements SearchView.OnQueryTextListener {
        /**
         * Every submitted query in arrival order; the tests read the last entry.
         */
        final List<String> submitted = new ArrayList<>();
        final List<String> typed = new ArrayList<>();

        @Override
        public boolean onQueryTextSubmit(String query) {
            submitted.add(query);
            // Returning true tells SearchView the query is handled, so it takes no default action
            // of its own.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            typed.add(text);
            return true;
        }
    }

    /**
     * Empty, but a distinct class, so the cast after the tag lookup shows which slot the screen
     * filled.
     */
    public static class Suggestions extends Page {
    }

    @Test
    public void theSearchScreenHandsQueriesToItsPages() {
        Intent intent = new SearchActivityBuilder(app()).setTitle("搜索").setInitialQuery("跳绳")
                .setFragment(Page.class).getIntent();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("搜索", search.getTitle().toString());
        // Fragments are found by tags made of SearchActivity's class name plus a suffix; the cast
        // fails if the screen put another class there.
        Page results = (Page) search.getSupportFragmentManager().findFragmentByTag(SearchActivity.class.getName() + ".fragment");
        // The results page reads the initial query from the screen.
        assertEquals("跳绳", ((SearchViewDelegate) results.requireActivity()).getQuery().toString());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("篮球", true);
        // A submit through the SearchView reaches the results page's onQueryTextSubmit.
        assertEquals("篮球", results.submitted.get(results.submitted.size() - 1));

        // With suggestions, the empty field shows them while typing; a submit shows the results.
        intent = new SearchActivityBuilder(app()).setFragment(Page.class).setSuggestionFragment(Suggestions.class).getIntent();
        SearchActivity suggesting = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Suggestions suggestions = (Suggestions) suggesting.getSupportFragmentManager()
                .findFragmentByTag(SearchActivity.class.getName() + ".suggestion_fragment");
        // While a suggestion page is given, the results page is not created before a submit.
        assertNull(suggesting.getSupportFragmentManager().findFragmentByTag(SearchActivity.class.getName() + ".fragment"));
        SearchView field = suggesting.findViewById(R.id.search_view);
        // Setting the query without submitting counts as typing and goes to the suggestion page's
        // onQueryTextChange.
        field.setQuery("足", false);
        assertEquals("足", suggestions.typed.get(suggestions.typed.size() - 1));
        field.setQuery("足球", true);
        // On submit the suggestion page is detached rather than removed, and the results page is
        // added under its own tag.
        assertTrue(suggestions.isDetached());
        Page found = (Page) suggesting.getSupportFragmentManager().findFragmentByTag(SearchActivity.class.getName() + ".fragment");
        assertTrue(found.isAdded());
    }
}
