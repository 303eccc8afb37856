/*
 * Carries the avatar value for one student avatar row and builds the binder that shows it, sending
 * each tap on the avatar to the given listener.
 */
package cn.belrimex.app4parents.model.role.rowspec;

import android.view.View;

import cn.belrimex.app4parents.model.role.rowspec.rowbinder.StudentAvatarBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class StudentAvatarSpec {

    public String avatar;

    public StudentAvatarSpec(String avatar) {
        this.avatar = avatar;
    }

    public static BaseDetailsFragment.RowBinder createBinder(final Listener listener) {
        return StudentAvatarBinder.create(listener);
    }

    public interface Listener {
        void onAvatarClick(View view);
    }
}
