/*
 * Opens the BMI screen for a parent watching s2 and checks it against the server's data file. The
 * expected BMI and its suggestion are computed here from the seeded height, weight and BMI table.
 * The test then waits for that suggestion on screen and checks every band's label and today's
 * steps and calories. Last, it reads the gauge's private current value by reflection and compares
 * it with the computed BMI.
 */
package cn.belrimex.app4parents.ui.sport.bmi;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import me.zhjl37.gaugeview.GradeGaugeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The watched student's BMI from the profile's BMI row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class BMITest {

    @Test
    public void showsTheBmiWithItsSuggestionAndTable() throws Exception {
        Application app = app();
        signInWatching("s2");
        BMIActivity activity = Robolectric.buildActivity(BMIActivity.class, new Intent(app, BMIActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(app.getString(cn.belrimex.app4parents.R.string.bmi_2), activity.getTitle().toString());

        // BMI = weight / height², one decimal; the suggestion is the one of the last band it reaches.
        float meters = seed("s2", "body_index", "height").getAsInt() / 100f;
        // One decimal by rounding a tenfold value: 30 kg at 140 cm gives 30 / 1.96 = 15.306, times
        // 10 is 153.06, rounded to 153, so 15.3.
        float bmi = Math.round(seed("s2", "body_index", "weight").getAsFloat() / (meters * meters) * 10) / 10f;
        String suggestion = null;
        for (JsonElement e : seed("s2", null, "bmi_table").getAsJsonArray()) {
            JsonObject band = e.getAsJsonObject();
            // Bands are read in file order and a later band whose min is reached replaces the
            // earlier pick, so this assumes mins rise down the table; if no band is reached the
            // suggestion stays null.
            suggestion = bmi >= band.get("min").getAsFloat() ? band.get("suggestion").getAsString() : suggestion;
        }
        // Copied into an effectively final local so the wait's lambda can capture it.
        String expected = suggestion;
        idleUntil("suggestion", () -> texts(root).contains(expected));
        screenshot(activity, "bmi");

        String shown = texts(root);
        for (JsonElement e : seed("s2", null, "bmi_table").getAsJsonArray()) {
            assertTrue(shown, shown.contains(e.getAsJsonObject().get("bmi_str").getAsString()));
        }
        // The first visible text must be today's step total, followed by the separator that
        // texts() appends after each view.
        assertTrue(shown, shown.startsWith(sum("s2", 0, "steps") + "|"));
        assertTrue(shown.contains("|" + sum("s2", 0, "kcal")));
        // mCurrent is private, so the gauge's shown value is read by reflection and compared
        // within 0.001.
        Field current = GradeGaugeView.class.getDeclaredField("mCurrent");
        current.setAccessible(true);
        assertEquals(bmi, current.getFloat(find(root, GradeGaugeView.class)), 0.001f);
    }
}
