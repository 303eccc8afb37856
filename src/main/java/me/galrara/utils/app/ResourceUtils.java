/*
 * Looks up resource ids by name at runtime, returning 0 when nothing matches. The four-argument
 * getIdentifier does the lookup, the three-argument one fills in the context's own package, and
 * each typed getter fixes the resource type for that overload.
 */
package me.galrara.utils.app;

import android.content.Context;

public class ResourceUtils {

    /**
     * 通过资源名称获取资源id
     * @param context 上下文
     * @param res_name 资源名称
     * @param res_type 资源类型
     * @param pkg_name 包名
     * @return 资源id，未找到返回0
     */
    public static int getIdentifier(Context context, String res_name, String res_type, String pkg_name) {
        // Passes the three parts straight to Resources.getIdentifier and returns its 0 for an
        // unknown name unchanged.
        return context.getResources().getIdentifier(res_name,
                res_type,
                pkg_name);
    }

    /**
     * 通过资源名称获取资源id
     * @param context 上下文
     * @param res_name 资源名称
     * @param res_type 资源类型
     * @return 资源id，未找到返回0
     */
    public static int getIdentifier(Context context, String res_name, String res_type) {
        return getIdentifier(context, res_name, res_type, context.getPackageName());
    }

    /**
     * For example, getDrawableResource(context, "icon") resolves drawable icon in the context's
     * own package and returns 0 if it is absent.
     */
    public static int getDrawableResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "drawable");
    }

    public static int getStringResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "string");
    }

    public static int getArrayResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "array");
    }

    public static int getLayoutResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "layout");
    }

    public static int getStyleResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "style");
    }

    public static int getIdResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "id");
    }

    public static int getColorResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "color");
    }

    public static int getRawResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "raw");
    }

    public static int getPluralsResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "plurals");
    }

    /**
     * Type strings must match resource types exactly, such as anim or plurals, or every lookup
     * yields 0.
     */
    public static int getAnimResource(Context context, String res_name) {
        return getIdentifier(context, res_name, "anim");
    }

}
