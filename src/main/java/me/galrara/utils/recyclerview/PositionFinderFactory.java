/*
 * Picks the PositionFinder subclass that matches a RecyclerView's current layout manager and
 * throws a RuntimeException for any other manager.
 */
package me.galrara.utils.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PositionFinderFactory {
    private static final String TAG = PositionFinderFactory.class.getSimpleName();

    public PositionFinderFactory() {}

    public PositionFinder create(RecyclerView recyclerView) {
        PositionFinder finder = null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grid lists also take this branch and
        // get a Linear finder.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            finder = new PositionFinder.Linear(linearLayoutManager);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            finder = new PositionFinder.StaggeredGrid(staggeredGridLayoutManager);
        } else {
            // A null layout manager fails both instanceof checks and ends up here, so the message
            // reads "Unsupport: null".
            throw new RuntimeException("Unsupport: " + layoutManager);
        }

        return finder;
    }
}
