/*
 * Gson-mapped homework detail: the assignment content under the homework key, its completion
 * figures and a list of course videos. Each Course turns its storage fields into a playable Uri
 * through OSSUtils. Equality compares whole objects by their JSON output.
 */
package cn.belrimex.app4parents.model.homework;

import android.net.Uri;
import android.text.TextUtils;

import cn.belrimex.app4parents.model.exercise.Ranking;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationSeries;
import cn.belrimex.app4parents.repository.oss.OSSUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import me.galrara.utils.json.JSONUtils;

public class Homework {

    @SerializedName("homework")
    public Content content;
    public Completion completion;
    public List<Course> courses;

    /**
     * Transient, so Gson neither reads nor writes it by default, and as a result it also stays out
     * of the JSON that equals compares.
     */
    public transient EffectiveDurationSeries tvSeriesOfThisWeek;

    /**
     * Not transient, so it is part of the JSON and counts in equals.
     */
    public Date tvDate;

    public static class Content {

        public String title;
        public String goal;
        public String purpose;
        public String items;
        public String remark;

        @SerializedName("heart_rate_max")
        public int heartRateMax;

        @SerializedName("heart_rate_min")
        public int heartRateMin;

        @SerializedName("effective_exercise_duration")
        public int effectiveDuration;

        @SerializedName("video_thumbnail")
        public String videoThumbnail;

    }

    public static class Completion {

        @SerializedName("effective_exercise_duration")
        public int effectiveDuration;

        /**
         * Boxed so that a missing value stays null rather than 0.
         */
        public Integer progress;

        public Ranking ranking;

    }

    public static class Course {

        @SerializedName("service_provider")
        public String serviceProvider;

        @SerializedName("bucket_name")
        public String bucketName;

        public String endpoint;

        @SerializedName("object_name")
        public String objectName;

        @SerializedName("video_thumbnail")
        public String videoThumbnail;

        @SerializedName("file_size")
        public Long fileSize;

        public String name;

        public String details;

        public Long duration;

        /**
         * Passes all storage coordinates, including fileSize, to OSSUtils.makeUri, which builds
         * the Uri.
         */
        public Uri toUri() {
            return OSSUtils.makeUri(serviceProvider, bucketName, endpoint, objectName, fileSize);
        }

    }

    /**
     * Checks identity first, then type, then compares both JSON strings, so two separate Homework
     * objects are equal when every serialized field matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }

        if (!(obj instanceof Homework)) {
            return false;
        }

        // Compares the JSON representations of both objects
        return TextUtils.equals(JSONUtils.toJson(this), JSONUtils.toJson(obj));
    }

}
