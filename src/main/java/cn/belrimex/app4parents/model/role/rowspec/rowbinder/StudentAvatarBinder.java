/*
 * Shows a StudentAvatarSpec as a single tappable avatar image in a details list. The list asks
 * canBindData so that only avatar specs are routed here. createViewHolder inflates the avatar
 * layout and attaches the tap listener once per holder. bindViewHolder then hands each spec's
 * avatar value to the holder, which stores it and loads it into the image view.
 */
package cn.belrimex.app4parents.model.role.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.role.rowspec.StudentAvatarSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.graphics.ImageUtils;

import mva3.adapter.ItemViewHolder;

public class StudentAvatarBinder extends BaseDetailsFragment.RowBinder<StudentAvatarSpec, StudentAvatarBinder.ViewHolder> {

    public StudentAvatarSpec.Listener mListener;

    public StudentAvatarBinder(StudentAvatarSpec.Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean canBindData(Object data) {
        return data instanceof StudentAvatarSpec;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder vh = ViewHolder.create(parent);
        // The method reference reads mListener at this moment, so the listener must be non-null
        // when holders are created, and reassigning the field later affects only new holders.
        vh.avatarImage.setOnClickListener(mListener::onAvatarClick);

        return vh;
    }

    @Override
    public void bindViewHolder(ViewHolder vh, StudentAvatarSpec data) {
        vh.bind(data.avatar);
    }

    public static StudentAvatarBinder create(final StudentAvatarSpec.Listener listener) {
        return new StudentAvatarBinder(listener);
    }

    static class ViewHolder extends ItemViewHolder<StudentAvatarSpec> {

        private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;

        ImageView avatarImage;
        String avatar;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr_student_profiles_row_item_avatar, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatar);
        }

        void bind(String avatar) {
            this.avatar = avatar;

            // The default avatar drawable goes into both trailing arguments of ImageUtils.load, so
            // one drawable serves as the fallback for both.
            ImageUtils.load(avatarImage, avatar, AVATAR_DEFAULT, AVATAR_DEFAULT);
        }
    }
}
