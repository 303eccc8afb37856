/* Stand-in for sephiroth's xtooltip ClosePolicy (the library is not served): only what this app calls. */
package it.sephiroth.android.library.xtooltip;

/**
 * Which touches close a tooltip and whether the closing touch is consumed. Kotlin-style: the
 * policies are on {@link #Companion}.
 */
public final class ClosePolicy {

    public static final Companion Companion = new Companion();

    final boolean inside;
    final boolean outside;
    final boolean consume;

    private ClosePolicy(boolean inside, boolean outside, boolean consume) {
        this.inside = inside;
        this.outside = outside;
        this.consume = consume;
    }

    public static final class Companion {

        private static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true, true, true);

        private Companion() {
        }

        /** A touch inside or outside the tooltip closes it and goes no further. */
        public ClosePolicy getTOUCH_ANYWHERE_CONSUME() {
            return TOUCH_ANYWHERE_CONSUME;
        }
    }
}
