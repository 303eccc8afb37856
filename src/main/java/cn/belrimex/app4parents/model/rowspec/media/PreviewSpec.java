/*
 * Row data holding the URI of a media item to preview; createBinder supplies the PreviewBinder
 * that renders it, so the list can register the binder alongside the spec.
 */
package cn.belrimex.app4parents.model.rowspec.media;

import android.net.Uri;

import cn.belrimex.app4parents.model.rowspec.media.rowbinder.PreviewBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class PreviewSpec {

    public Uri mediaUri;

    public PreviewSpec(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public static PreviewSpec create(Uri mediaUri) {
        return new PreviewSpec(mediaUri);
    }

    public static BaseDetailsFragment.RowBinder createBinder() {
        return PreviewBinder.create();
    }
}
