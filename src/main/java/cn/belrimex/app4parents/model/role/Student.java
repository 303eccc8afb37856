/*
 * Gson model of a student profile with nested school hours, exercise goal, body measurements and
 * school-roll record, where snake_case JSON keys are mapped through SerializedName. EMPTY is a
 * single shared instance whose fields are all null or zero.
 */
package cn.belrimex.app4parents.model.role;

import com.google.gson.annotations.SerializedName;

public class Student {

    public static final Student EMPTY;
    static {
        EMPTY = new Student();
    }

    public String id;
    public String name;
    public String avatar;
    public String birthday;
    @SerializedName("school_time")
    public SchoolTime schoolTime;
    @SerializedName("exercise_goal")
    public ExerciseGoal exerciseGoal;
    @SerializedName("body_index")
    public BodyIndex bodyIndex;
    @SerializedName("school_roll")
    public SchoolRoll schoolRoll;

    public static class SchoolTime {
        public String start;
        public String end;
    }

    public static class ExerciseGoal {
        public int steps;
        public int calories;
    }

    public static class BodyIndex {
        public int height;
        public float weight;
    }

    public static class SchoolRoll {
        @SerializedName("student_code")
        public String studentCode;
        public String school;
        /**
         * "class" is a Java keyword, so the field is named clazz and mapped back to the JSON key.
         */
        @SerializedName("class")
        public String clazz;
    }
}
