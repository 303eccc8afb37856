/*
 * Renders a PreviewSpec as a single image row. The binder claims any PreviewSpec, inflates the
 * row_media_preview layout, and on bind loads the spec's media URI into the image view through
 * ImageUtils. Each holder keeps the last spec it showed.
 */
package cn.belrimex.app4parents.model.rowspec.media.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.media.PreviewSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.graphics.ImageUtils;

import mva3.adapter.ItemViewHolder;

public class PreviewBinder extends BaseDetailsFragment.RowBinder<PreviewSpec, PreviewBinder.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, PreviewSpec item) {
        holder.bind(item);
    }

    @Override
    public boolean canBindData(Object data) {
        return data instanceof PreviewSpec;
    }

    // static function
    public static PreviewBinder create() {
        return new PreviewBinder();
    }

    static class ViewHolder extends ItemViewHolder<PreviewSpec> {

        PreviewSpec spec;

        ImageView previewImage;

        static ViewHolder create(ViewGroup parent) {
            // Passing the parent with attachToRoot false gives the view the parent's layout params
            // while leaving attachment to the list.
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_media_preview, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);

            previewImage = itemView.findViewById(R.id.preview);
        }

        void bind(PreviewSpec spec) {
            this.spec = spec;

            itemView.getContext();
            ImageUtils.load(previewImage, spec.mediaUri);
        }
    }
}
