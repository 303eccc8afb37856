/*
 * Selects the homework tab, recreates MainActivity through its controller, and checks that the
 * navigation still reports that tab and that exactly one visible fragment, a HomeworkFragment, is
 * shown.
 */
package cn.belrimex.app4parents.ui.main;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.ui.homework.HomeworkFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chosen tab of the main screen outlives the activity's recreation. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    @Test
    public void aChosenTabStaysAcrossRecreation() {
        signInWatching("s1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_homework);
        // Half a second lets the tab switch's fragment transaction run before the recreation.
        advance(500);

        MainActivity main = controller.recreate().get();
        advance(500);
        assertEquals(R.id.navigation_homework,
                ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // Counts the visible fragments, so a restored fragment left visible beside the homework
        // one breaks the expected count of one.
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertTrue(f instanceof HomeworkFragment);
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
