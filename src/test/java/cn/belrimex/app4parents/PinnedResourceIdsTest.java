/*
 * Checks under Robolectric that ids reached through several library R classes resolve in the app's
 * built resources to the expected entry names. A fixed id that no longer matches the merged
 * resource table therefore fails here instead of at runtime.
 */
package cn.belrimex.app4parents;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R classes hold fixed ids: the built resources must answer to them. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void handWrittenIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName gives only the bare entry name, so each assertion compares the name
        // alone and not the resource type or package.
        assertEquals("CNY", res.getResourceEntryName(me.galrara.utils.text.R.string.CNY));
        assertEquals("weight_kg", res.getResourceEntryName(me.galrara.utils.io.R.string.weight_kg));
        assertEquals("view_tree_lifecycle_owner",
                res.getResourceEntryName(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner));
        assertEquals("view_tree_view_model_store_owner", res.getResourceEntryName(
                androidx.lifecycle.viewmodel.savedstate.R.id.view_tree_view_model_store_owner));
        assertEquals("empty_layout", res.getResourceEntryName(me.galrara.emptylayout.R.layout.empty_layout));
        assertEquals("showDefault", res.getResourceEntryName(me.galrara.emptylayout.R.attr.showDefault));
        assertEquals("mediacontroller_play", res.getResourceEntryName(me.galrara.videoview.R.drawable.mediacontroller_play));
        assertEquals("video_layout", res.getResourceEntryName(me.galrara.videoview.R.layout.video_layout));
    }
}
