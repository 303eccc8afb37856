package me.galrara.utils.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * {@link SystemUiVisibilityCompat} 提供对 Android 沉浸式模式的支持以及相关的 API 兼容<br/>
 * Below {@link Build.VERSION_CODES#JELLY_BEAN} only {@link WindowManager.LayoutParams#FLAG_FULLSCREEN}
 * is supported; from {@link Build.VERSION_CODES#JELLY_BEAN} the system ui visibility flags are used,
 * and the immersive flags from {@link Build.VERSION_CODES#KITKAT}.
 */
public class SystemUiVisibilityCompat {

    /**
     * Chosen once by SDK level in the static block below, and every public method delegates to it.
     */
    static SystemUiVisibilityCompatImpl IMPL;

    static {
        final int sdk = Build.VERSION.SDK_INT;

        // KitKat must be tested first because its impl extends the JB one and only adds the
        // immersive flags. Below JELLY_BEAN, only fullscreen has any effect.
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KitKatSystemUiVisibilityCompatImpl();
        } else if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new JBSystemUiVisibilityCompatImpl();
        } else { // all
            IMPL = new BaseSystemUiVisibilityCompatImpl();
        }
    }



    /** Hide navigation bar */
    public static void hideNavigation(Window window, boolean hide) {
        // Does nothing below JELLY_BEAN.
        IMPL.hideNavigation(window, hide);
    }

    /** Lay out as if the navigation bar were hidden */
    public static void layoutHideNavigation(Window window, boolean hide) {
        IMPL.layoutHideNavigation(window, hide);
    }

    /** Return true if navigation bar is hidden */
    public static boolean isNavigationHidden(Window window) {
        // Always false below JELLY_BEAN, because the base impl keeps no navigation state.
        return IMPL.isNavigationHidden(window);
    }

    /**
     * Instead of using {@link #fullscreen(Window, boolean)} to hide all system bars, you can use
     * {@link #hideNavigation(Window, boolean)} to hide navigation bar, and use
     * {@link androidx.appcompat.widget.Toolbar Toolbar} to achieve some power customizations.
     * Conversely, you can also use them in a correct sequence to achieve the requirement.
     * Whatever you do, just ensures calling on the correct time.
     * @see android.view.View#fitSystemWindows(Rect)
     * @see android.view.View#getWindowVisibleDisplayFrame(Rect)
     * @see android.view.View#setFitsSystemWindows(boolean)
     * @see android.view.View#setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener)
     */
    public static void fullscreen(Window window, boolean full) {
        // Below JELLY_BEAN this toggles the window flag FLAG_FULLSCREEN. From JELLY_BEAN it
        // toggles SYSTEM_UI_FLAG_FULLSCREEN on the decor view instead.
        IMPL.fullscreen(window, full);
    }

    /**
     * Make the window become fullscreen for layout
     * @see android.view.View#fitSystemWindows(Rect)
     * @see android.view.View#getWindowVisibleDisplayFrame(Rect)
     * @see android.view.View#setFitsSystemWindows(boolean)
     * @see android.view.View#setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener)
     */
    public static void layoutFullscreen(Window window, boolean full) {
        IMPL.layoutFullscreen(window, full);
    }

    /**
     * Make the window become stable for layout<br/>
     * The stable insets are the simulated insets of navigation and status bars
     * @see android.view.View#fitSystemWindows(Rect)
     * @see android.view.View#getWindowVisibleDisplayFrame(Rect)
     * @see android.view.View#setFitsSystemWindows(boolean)
     * @see android.view.View#setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener)
     */
    public static void layoutStable(Window window, boolean stable) {
        IMPL.layoutStable(window, stable);
    }


    /**
     * This change behavior of the navigation bar <i>steal</i> the user's gesture
     * @see #immersiveSticky(Window, boolean)
     */
    public static void immersive(Window window, boolean immersive) {
        // Takes effect only from KITKAT and does nothing earlier.
        IMPL.immersive(window, immersive);
    }

    /** This change behavior of the navigation bar not to show auto */
    public static void immersiveSticky(Window window, boolean immersiveSticky) {
        IMPL.immersiveSticky(window, immersiveSticky);
    }

    /** Immersive mode */
    public static boolean isInImmersiveMode(Window window, boolean sticky) {
        // When sticky is true this checks IMMERSIVE_STICKY, otherwise IMMERSIVE. It is always
        // false below KITKAT.
        return IMPL.isInImmersiveMode(window, sticky);
    }

    //region App usage for immersive sticky mode only

    /**
     * Apply the immersive sticky mode<br/>
     * This mode hide the navigation bar, hide the status bar, and change behavior of navigation bar<br/>
     * This mode needs a half fullscreen layout, or the layout will always sweep with the status bar
     */
    public static void applyImmersiveStickyMode(Window window) {
        // note the order of these methods!

        // hide navigation bar & half fullscreen
        layoutHideNavigation(window, true);
        // Each call reads the decor flags and adds its own, so the flags accumulate. This method
        // sets only layout and sticky-behaviour flags and no hide flag. The bars disappear only
        // after a later call such as setImmersiveStickyEnabled(window, true) or
        // syncSystemUiVisibilityWithAB.
        layoutFullscreen(window, true); // optional, status bar can be shown with this

        // stable layout for navigation bar for half fullscreen
        layoutStable(window, true);

        // immersive sticky this last
        immersiveSticky(window, true);
    }

    /**
     * Same as {@code setImmersiveStickyEnabled(window, !isNavigationHidden(window))}
     * @see #isNavigationHidden(Window)
     * @see #setImmersiveStickyEnabled(Window, boolean)
     */
    public static void toggleImmersiveStickyState(Window window) {
        // The navigation flag alone stands for the whole state. Below JELLY_BEAN it always reads
        // false, so this always enables.
        setImmersiveStickyEnabled(window, !isNavigationHidden(window));
    }

    /**
     * Same as <br/>
     * {@code fullscreen(window, enable); hideNavigation(window, enable);}
     * @see #fullscreen(Window, boolean)
     * @see #hideNavigation(Window, boolean)
     */
    public static void setImmersiveStickyEnabled(Window window, boolean enable) {
        // Both calls read the current flags afresh, so the status and navigation hide flags end up
        // set together.
        fullscreen(window, enable);
        hideNavigation(window, enable);
    }

    /** Sync system ui visibility state with app bar */
    public static void syncSystemUiVisibilityWithAB(AppCompatActivity compatActivity) {
        final Window window = compatActivity.getWindow();
        // System bars are hidden exactly when the app bar is not showing. A missing action bar
        // counts as not showing, so the bars get hidden.
        final boolean showing = isAppBarShowing(compatActivity);

        fullscreen(window, !showing);
        hideNavigation(window, !showing);
    }

    /** Return true if the support action bar exists and is showing. */
    public static boolean isAppBarShowing(AppCompatActivity compatActivity) {
        final ActionBar ab = compatActivity.getSupportActionBar();
        return ab != null && ab.isShowing();
    }

    //endregion

    private static int getFlag(int originFlags, int flag, boolean add) {
        // Sets or clears only the given bits. For example, with originFlags 0b0101 and flag
        // 0b0010, add gives 0b0111. Clearing flag 0b0100 from 0b0101 gives 0b0001.
        return add ? originFlags | flag : originFlags & ~flag;
    }

    /**
     * One implementation per platform level. Operations a level cannot support do nothing or
     * return false.
     */
    public interface SystemUiVisibilityCompatImpl {

        void hideNavigation(Window window, boolean hide);

        void layoutHideNavigation(Window window, boolean hide);

        boolean isNavigationHidden(Window window);

        void fullscreen(Window window, boolean full);

        void layoutFullscreen(Window window, boolean full);

        void layoutStable(Window window, boolean stable);

        void immersive(Window window, boolean immersive);

        void immersiveSticky(Window window, boolean immersiveSticky);

        boolean isInImmersiveMode(Window window, boolean sticky);

    }

    /**
     * For levels below JELLY_BEAN. Only fullscreen works, through the window attributes.
     */
    static class BaseSystemUiVisibilityCompatImpl implements SystemUiVisibilityCompatImpl {

        @Override
        public void hideNavigation(Window window, boolean hide) {
            // no op
        }

        @Override
        public void layoutHideNavigation(Window window, boolean hide) {
            // no op
        }

        @Override
        public boolean isNavigationHidden(Window window) {
            return false;
        }

        @Override
        public void fullscreen(Window window, boolean full) {
            final WindowManager.LayoutParams wp = window.getAttributes();
            wp.flags = getFlag(wp.flags, WindowManager.LayoutParams.FLAG_FULLSCREEN, full);
            // The change reaches the window only when the params are passed back through
            // setAttributes.
            window.setAttributes(wp);
        }

        @Override
        public void layoutFullscreen(Window window, boolean full) {
            // no op
        }

        @Override
        public void layoutStable(Window window, boolean stable) {
            // no op
        }

        @Override
        public void immersive(Window window, boolean immersive) {
            // no op
        }

        @Override
        public void immersiveSticky(Window window, boolean immersiveSticky) {
            // no op
        }
        @Override
        public boolean isInImmersiveMode(Window window, boolean sticky) {
            return false;
        }

    }

    /**
     * Works on the decor view's system UI visibility flags and leaves the immersive flags to the
     * KitKat subclass.
     */
    static class JBSystemUiVisibilityCompatImpl implements SystemUiVisibilityCompatImpl {

        @Override
        public void hideNavigation(Window window, boolean hide) {
            final View cpnDecor = window.getDecorView();
            // Read-modify-write, so flags set by the other methods are kept.
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, hide);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public void layoutHideNavigation(Window window, boolean hide) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, hide);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public boolean isNavigationHidden(Window window) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();

            // Reports the flag as last set. Outside immersive mode, the system clears
            // HIDE_NAVIGATION when the user touches the screen.
            return (sysUiFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        }

        @Override
        public void fullscreen(Window window, boolean full) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_FULLSCREEN, full);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public void layoutFullscreen(Window window, boolean full) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, full);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public void layoutStable(Window window, boolean stable) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, stable);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public void immersive(Window window, boolean immersive) {
            // no op
        }

        @Override
        public void immersiveSticky(Window window, boolean immersiveSticky) {
            // no op
        }

        @Override
        public boolean isInImmersiveMode(Window window, boolean sticky) {
            return false;
        }

    }

    /**
     * Created only when the static block sees KITKAT or higher, where the immersive flag constants
     * exist.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class KitKatSystemUiVisibilityCompatImpl extends JBSystemUiVisibilityCompatImpl {

        @Override
        public void immersive(Window window, boolean immersive) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_IMMERSIVE, immersive);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public void immersiveSticky(Window window, boolean immersiveSticky) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();
            sysUiFlags = getFlag(sysUiFlags, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, immersiveSticky);
            cpnDecor.setSystemUiVisibility(sysUiFlags);
        }

        @Override
        public boolean isInImmersiveMode(Window window, boolean sticky) {
            final View cpnDecor = window.getDecorView();
            int sysUiFlags = cpnDecor.getSystemUiVisibility();

            // Each flag is checked on its own. A window with only IMMERSIVE set reports false for
            // sticky, and the reverse also holds.
            return sticky
                    ? (sysUiFlags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0
                    : (sysUiFlags & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
        }
    }

}
