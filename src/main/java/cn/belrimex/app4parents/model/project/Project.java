/*
 * Model of a project holding a base URL and a name. Equality and hashing both compare the object's
 * JSON serialization. toUri and fromUri carry the name as a "name" query parameter on the base
 * URL.
 */
package cn.belrimex.app4parents.model.project;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.net.Uris;

public class Project {
    @SerializedName("base_url")
    public String baseUrl;
    public String name;

    /**
     * Two projects are equal when their serialized JSON strings match; hashCode hashes the same
     * string, so equal projects hash alike, and a null string hashes to 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) return true;
        if (!(obj instanceof Project)) return false;

        String myJson = JSONUtils.toJson(this);
        String yourJson = JSONUtils.toJson(obj);
        return TextUtils.equals(myJson, yourJson);
    }

    @Override
    public int hashCode() {
        String myJson = JSONUtils.toJson(this);
        return myJson == null ? 0 : myJson.hashCode();
    }

    /**
     * Appends the name as a "name" query parameter to the parsed base URL.
     */
    public Uri toUri() {
        return Uris.parseNoThrow(baseUrl).buildUpon()
                .appendQueryParameter("name", name)
                .build();
    }

    /**
     * Reverses toUri by reading "name" and then stripping the whole query, so any other query
     * parameters already on the base URL are dropped as well.
     */
    public static Project fromUri(Uri uri) {
        Project result = new Project();
        result.name = uri.getQueryParameter("name");
        result.baseUrl = uri.buildUpon().clearQuery().build().toString();
        return result;
    }
}
