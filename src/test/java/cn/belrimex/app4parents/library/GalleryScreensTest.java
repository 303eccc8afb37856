/*
 * Opens the library's photo screens directly, through the intents and helpers they expose, and
 * checks their titles, shown pages and results. Photos are tiny PNGs written into a cache
 * subdirectory. The viewer checks find the current page as the PhotoFragment whose menu is
 * visible. The explorer check removes photos one at a time through the menu item with id 1. The
 * picker check installs a content provider that answers three image ids, then taps grid cells.
 */
package cn.belrimex.app4parents.library;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.galrara.appcompat.Intents;
import me.galrara.gallery.GalleryPickerActivity;
import me.galrara.gallery.LocalPhotoActivity;
import me.galrara.gallery.PhotoActivity;
import me.galrara.gallery.PhotoCaptureActivity;
import me.galrara.gallery.PhotoExplorerActivity;
import me.galrara.gallery.PhotoFragment;
import me.galrara.gallery.PhotoViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maker's photo screens, which the app declares but does not open itself. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    /**
     * Always writes PNG data whatever the name, so notes.txt below holds image bytes and can only
     * be left out because of its name.
     */
    private static File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The path of the page the pager shows. */
    private static String shownPath(FragmentActivity activity) {
        // Several PhotoFragments may exist at once; the current one is taken to be the fragment
        // whose menu is visible, and get() throws if there is none.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhotoFragment && f.isMenuVisible())
                .map(f -> ((PhotoFragment) f).getPhotoPath()).findFirst().get();
    }

    @Test
    public void photoScreensShowTheGivenPhotos() throws Exception {
        Context app = app();
        File dir = new File(app.getCacheDir(), "photos");
        List<String> paths = Arrays.asList(photo(dir, "a.png").getPath(), photo(dir, "b.png").getPath());
        // A position past the end opens the last photo.
        Activity caller = Robolectric.buildActivity(PhotoCaptureActivity.class).setup().get();
        // Two paths with position 7: the screen clamps to the last index, 1, so the title reads
        // 2/2 and the second path is shown.
        PhotoActivity.viewPhotos(caller, paths, 7);
        PhotoActivity photos = startNext(PhotoActivity.class);
        assertEquals("2/2", photos.getTitle().toString());
        assertEquals(paths.get(1), shownPath(photos));

        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(new File(paths.get(0))),
                Uri.fromFile(new File(paths.get(1))).buildUpon().appendQueryParameter("title", "跳绳").build()));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                PhotoViewerActivity.createIntent(app, uris, 1)).setup().get();
        assertEquals("2/2 跳绳", viewer.getTitle().toString());
        assertEquals(uris.get(1).toString(), shownPath(viewer));

        // The local screen lists the directory's images, newest first, and opens on the start photo.
        new File(dir, "a.png").setLastModified(System.currentTimeMillis() - 60_000);
        photo(dir, "notes.txt"); // not an image by its name
        Intent local = new Intent(app, LocalPhotoActivity.class)
                .putExtra(LocalPhotoActivity.EXTRA_DIR, dir.getPath())
                .putExtra(LocalPhotoActivity.EXTRA_START_PHOTO, paths.get(0));
        LocalPhotoActivity localPhotos = Robolectric.buildActivity(LocalPhotoActivity.class, local).setup().get();
        // Loading finishes asynchronously, so the test idles until the title appears. 2/2 shows
        // that a.png, set a minute older, comes second after the newer b.png, and that notes.txt
        // is not counted.
        idleUntil("directory loaded", () -> "2/2  a.png".equals(localPhotos.getTitle().toString()));
        // The local screen shows its photos as file URIs, whereas PhotoActivity above shows plain
        // paths.
        assertEquals(Uri.fromFile(new File(paths.get(0))).toString(), shownPath(localPhotos));
    }

    @Test
    public void theExplorerReturnsWhatIsLeftAndWhatWasRemoved() throws Exception {
        File dir = new File(app().getCacheDir(), "photos");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(photo(dir, "a.png")),
                Uri.fromFile(photo(dir, "b.png"))));
        Intent intent = new Intent(app(), PhotoExplorerActivity.class)
                .putParcelableArrayListExtra(PhotoExplorerActivity.EXTRA_PHOTOS, new ArrayList<>(uris));
        PhotoExplorerActivity explorer = Robolectric.buildActivity(PhotoExplorerActivity.class, intent).setup().get();
        // Menu item id 1 removes the shown photo. The first removal takes a.png, leaving one
        // photo, and the result intent already holds the remaining and removed lists while the
        // screen stays open.
        shadowOf(explorer).clickMenuItem(1);
        assertEquals("1/1", explorer.getTitle().toString());
        Intent result = shadowOf(explorer).getResultIntent();
        assertEquals(uris.subList(1, 2), result.getParcelableArrayListExtra(Intents.EXTRA_RESULT));
        assertEquals(uris.subList(0, 1), result.getParcelableArrayListExtra(PhotoExplorerActivity.EXTRA_REMOVED));

        // Removing the last photo closes the screen with both lists.
        shadowOf(explorer).clickMenuItem(1);
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // The removed list keeps removal order, a.png then b.png, which here equals the original
        // list.
        assertEquals(uris, shadowOf(explorer).getResultIntent().getParcelableArrayListExtra(PhotoExplorerActivity.EXTRA_REMOVED));
    }

    /** The device's image table, newest first, as the media provider answers. */
    public static class Images extends SystemProvider {
        /**
         * Ignores projection, selection and order and always answers ids 42, 41 and 40 in that
         * order, so the grid's first cell is the newest image, 42.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            for (long id : new long[] {42, 41, 40}) {
                cursor.addRow(new Object[] {id});
            }
            return cursor;
        }
    }

    @Test
    public void thePickerReturnsTheTappedImageOrTheCheckedOnes() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers Images under the MediaStore authority, so the picker's queries reach this
        // table.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Uri newest = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");

        GalleryPickerActivity single = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) ((ViewGroup) single.findViewById(android.R.id.content)).getChildAt(0);
        // Images load asynchronously; three children mean every row from the table is bound.
        idleUntil("images", () -> grid.getChildCount() == 3);
        // Without EXTRA_ALLOW_MULTIPLE, one tap finishes the screen at once with that image's
        // content URI.
        grid.getChildAt(0).performClick();
        assertTrue(single.isFinishing());
        assertEquals(newest, shadowOf(single).getResultIntent().getParcelableExtra(Intents.EXTRA_RESULT));

        Intent multiple = new Intent(app(), GalleryPickerActivity.class)
                .putExtra(GalleryPickerActivity.EXTRA_ALLOW_MULTIPLE, true);
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, multiple).setup().get();
        RecyclerView cells = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil("images", () -> cells.getChildCount() == 3);
        // Cells map to ids 42, 41, 40. Tapping 42, 40, 42 again, then 41 checks 42, checks 40,
        // unchecks 42 and checks 41, leaving 40 and 41 in tap order; menu item 1 confirms the
        // choice.
        cells.getChildAt(0).performClick();
        cells.getChildAt(2).performClick();
        cells.getChildAt(0).performClick();
        cells.getChildAt(1).performClick();
        shadowOf(picker).clickMenuItem(1);
        ArrayList<Uri> checked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(Intents.EXTRA_RESULT);
        assertEquals(Arrays.asList(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "40"),
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41")), checked);
    }
}
