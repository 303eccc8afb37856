/*
 * Builds the fragment's view through StyledUI from the inflater, the parent container and the
 * superclass's detail content, and pads the empty layout so its top clears half the height of a
 * brand image. onCreateEmptyLayout keeps the superclass's EmptyLayout so that onViewCreated can
 * adjust its padding. The padding step uses that reference, so the empty layout must already have
 * been created when onViewCreated runs. Both references are dropped in onDestroyView.
 */
package fit.knowhatodo.app.detail;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.belrimex.app4parents.R;

import fit.knowhatodo.widget.StyledUI;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.emptylayout.EmptyLayout;
import me.galrara.utils.view.ViewUtils;

public abstract class StyledDetailsFragment extends AutoDisposeDetailsFragment {

    /**
     * Protected so subclasses can reach the styled UI; it is null before onCreateView and after
     * onDestroyView.
     */
    protected StyledUI mStyledUI;

    private EmptyLayout mEmptyLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View detailContent = super.onCreateView(inflater, container, savedInstanceState);

        final StyledUI.Builder builder = new StyledUI.Builder(inflater);
        builder.setParent(container);
        builder.setContentView(detailContent);

        mStyledUI = builder.apply(this);

        // The StyledUI's view, not the bare detail content, becomes the fragment's root.
        return mStyledUI.getView();
    }

    @NonNull
    @Override
    public EmptyLayout onCreateEmptyLayout(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState) {
        // The superclass's layout is returned unchanged; it is only kept here for the padding
        // step.
        mEmptyLayout = super.onCreateEmptyLayout(inflater, container, savedInstanceState);
        return mEmptyLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adjustEmptyLayoutPadding(view);
    }

    // 空布局顶部留出品牌贴图一半的高度
    private void adjustEmptyLayoutPadding(View view) {
        final ImageView chartlet = view.findViewById(R.id.brand_chartlet);
        // The base padding is captured once, so each layout pass adds half the image height to it
        // rather than to the padding of the previous pass. With a base top of 16 and an image 120
        // high, the top is 76 on every pass.
        final Rect absolutePadding = ViewUtils.getViewPadding(mEmptyLayout);
        // Runs on every layout change of the image, so the padding follows its current height.
        chartlet.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            final Rect padding = new Rect(absolutePadding);
            padding.top += chartlet.getHeight() / 2;
            ViewUtils.setViewPadding(mEmptyLayout, padding);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view-bound references so they are not held past the view's lifetime.
        mEmptyLayout = null;
        mStyledUI = null;
    }
}
