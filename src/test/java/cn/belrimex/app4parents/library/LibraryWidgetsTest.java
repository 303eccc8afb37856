/*
 * Exercises three helpers from outside libraries under Robolectric: a choice button group that
 * changes the level of a selected button's start drawable, a Glide loader for video URIs and its
 * cache key, and a RecyclerView scroll trigger that reports positions. Each test builds its own
 * views on the Application that AppTesting.app() returns. Results are read right after clicks, or
 * after idling the main looper for layout and scrolling.
 */
package cn.belrimex.app4parents.library;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import me.galrara.choicewidget.ChoiceButtonGroup;
import me.galrara.utils.graphics.glide.VideoUri;
import me.galrara.utils.graphics.glide.VideoUriLoader;
import me.galrara.utils.recyclerview.ScrollToPositionTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maker's widgets and helpers that the app's screens do not use themselves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

    /**
     * Gives the button a fresh view id and the drawable as its start compound drawable, then adds
     * it to the group and returns it, so that a test can tap it and read that same drawable's
     * level back.
     */
    private static Button choiceButton(ChoiceButtonGroup group, Drawable start) {
        Button button = new Button(app());
        button.setId(View.generateViewId());
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, null, null);
        // No press animation, so that a tap may run off the main thread.
        button.setStateListAnimator(null);
        group.addView(button);
        return button;
    }

    @Test
    public void aSelectedChoiceButtonCyclesItsLevelsAndKeepsALevelFreeDrawable() throws Exception {
        ChoiceButtonGroup group = new ChoiceButtonGroup(app());
        // Three levels, 0 to 2, with reds of 0, 100 and 200, so no entry exists past 2 and the
        // cycle has to wrap to 0.
        LevelListDrawable levels = new LevelListDrawable();
        for (int level = 0; level < 3; level++) {
            levels.addLevel(level, level, new ColorDrawable(Color.rgb(level * 100, 0, 0)));
        }
        Button cycling = choiceButton(group, levels);
        // StateListDrawable takes the first state set that matches, so the empty set, which
        // matches any state, goes last as the grey fallback.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(Color.BLUE));
        states.addState(new int[0], new ColorDrawable(Color.GRAY));
        Button plain = choiceButton(group, states);

        // The first tap selects; each later one moves to the next level, past the last back to 0.
        int[] expected = {0, 1, 2, 0};
        // Each level is read straight after performClick with no looper idle, so the group has to
        // change it within the click itself.
        for (int level : expected) {
            cycling.performClick();
            assertEquals(level, levels.getLevel());
        }
        // A state list of plain colours switches nothing by level: its level stays. The taps run
        // on a thread of their own, so that a tap that never returns fails the test.
        FutureTask<Void> taps = new FutureTask<>(() -> {
            // Two taps: the test then expects the button still selected and the state list's level
            // unchanged at 0.
            plain.performClick();
            plain.performClick();
            return null;
        });
        Thread tapping = new Thread(taps);
        // A daemon thread does not keep the JVM alive if a tap hangs; get waits 30 s at most and
        // throws TimeoutException, or rethrows a tap's exception wrapped in ExecutionException,
        // either way failing the test.
        tapping.setDaemon(true);
        tapping.start();
        taps.get(30, TimeUnit.SECONDS);
        assertTrue(plain.isSelected());
        assertEquals(0, states.getLevel());
    }

    @Test
    public void twoVideoUrisOfOneVideoShareTheirCacheKey() {
        // Two separate VideoUri objects wrap one Uri; assertEquals compares their source keys with
        // equals.
        Uri video = Uri.parse("http://127.0.0.1:1/v/clip.mp4");
        VideoUriLoader loader = new VideoUriLoader();
        assertEquals(loader.buildLoadData(new VideoUri(video), 100, 100, new Options()).sourceKey,
                loader.buildLoadData(new VideoUri(video), 100, 100, new Options()).sourceKey);
    }

    @Test
    public void theScrollTriggerHandsOnTheLastVisiblePositionAtTheEnd() {
        // A set-up activity gives the list a window, so that setContentView leads to a real layout
        // pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows are 100 px tall and the list is 500 px (see setContentView below), so about
                // five of the twenty rows show at the top.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        List<Integer> reached = new ArrayList<>();
        // Every position the trigger hands on is recorded in order; the test reads only whether
        // any came and which came last.
        list.addOnScrollListener(new ScrollToPositionTrigger(3, (view, position) -> reached.add(position)));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        shadowOf(Looper.getMainLooper()).idle();
        // At the top, before any scroll, nothing is reported; the list's text is the failure
        // message.
        assertTrue(reached.toString(), reached.isEmpty());

        // Jumping to row 19, the last of the 20 items, and idling lets layout and the scroll
        // callbacks run; the last position handed on must be 19.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19, (int) reached.get(reached.size() - 1));
    }
}
