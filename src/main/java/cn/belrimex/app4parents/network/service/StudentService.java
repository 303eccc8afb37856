/*
 * Declares the per-student endpoints as a Retrofit interface, with the student id in the {id}
 * segment of every path. Reads are GETs that return model objects and usually take one period key:
 * date for a day, week_start_date for a week or year_month for a month. Writes are form-encoded
 * POSTs or a DELETE. Each method returns an RxJava Observable, so the request is made when it is
 * subscribed.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.ExerciseDailyScore;
import cn.belrimex.app4parents.model.exercise.bmi.BMI;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesDaily;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesMonthly;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesWeekly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationDaily;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationMonthly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationSeries;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationWeekly;
import cn.belrimex.app4parents.model.exercise.steps.StepsDaily;
import cn.belrimex.app4parents.model.exercise.steps.StepsMonthly;
import cn.belrimex.app4parents.model.exercise.steps.StepsWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeeklyExtention;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.map.MapTrack;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StudentService {

    /**
     * Each call builds a new implementation through DefaultServiceProvider; this method keeps no
     * instance of its own.
     */
    static StudentService create(Context context) {
        return DefaultServiceProvider.create(context).create(StudentService.class);
    }

    @GET("v1/students/{id}/profile")
    Observable<Student> showProfile(@Path("id") String idStudent);

    @FormUrlEncoded
    @POST("v1/students/{id}/profile")
    Observable<SimpleResult> saveProfile(@Path("id") String idStudent,
                          @Field("birthday") String birthday,
                          @Field("height") Integer height,
                          @Field("weight") Float weight,
                          @Field("steps_goal") Integer stepsGoal,
                          @Field("calories_goal") Integer caloriesGoal,
                          @Field("school_time") String schoolTime);

    /**
     * Same path and fields as the overload above, plus avatar_imgid. Java picks the overload by
     * argument count, so callers without an avatar id use the seven-argument form.
     */
    @FormUrlEncoded
    @POST("v1/students/{id}/profile")
    Observable<SimpleResult> saveProfile(@Path("id") String idStudent,
                                         @Field("birthday") String birthday,
                                         @Field("height") Integer height,
                                         @Field("weight") Float weight,
                                         @Field("steps_goal") Integer stepsGoal,
                                         @Field("calories_goal") Integer caloriesGoal,
                                         @Field("school_time") String schoolTime,
                                         @Field("avatar_imgid") String avatarImgid);

    /**
     * Paged: page and page_count choose the slice. timestamp is a Long so it can be null, and in
     * that case Retrofit drops it from the query string.
     */
    @GET("v1/students/{id}/track")
    Observable<MapTrack> showTrack(@Path("id") String idStudent,
                               @Query("page") int page,
                               @Query("page_count") int pageCount,
                               @Query("timestamp") Long timestamp);

    @GET("v1/students/{id}/bmi")
    Observable<BMI> showBMI(@Path("id") String idStudent);

    /**
     * Sets the pattern repeated for calories and steps: one path with a /daily, /weekly or
     * /monthly suffix, keyed by date, week_start_date or year_month, each returning its own model
     * type.
     */
    @GET("v1/students/{id}/effective_exercise_duration/daily")
    Observable<EffectiveDurationDaily> showEffectiveDurationDaily(@Path("id") String idStudent,
                                                    @Query("date") String date);

    @GET("v1/students/{id}/effective_exercise_duration/weekly")
    Observable<EffectiveDurationWeekly> showEffectiveDurationWeekly(@Path("id") String idStudent,
                                                  @Query("week_start_date") String startDate);

    @GET("v1/students/{id}/effective_exercise_duration/monthly")
    Observable<EffectiveDurationMonthly> showEffectiveDurationMonthly(@Path("id") String idStudent,
                                                    @Query("year_month") String yearMonth);

    /**
     * Calories follow the same three-period layout as effective exercise duration above.
     */
    @GET("v1/students/{id}/calories/daily")
    Observable<CaloriesDaily> showCaloriesDaily(@Path("id") String idStudent,
                                               @Query("date") String date);

    @GET("v1/students/{id}/calories/weekly")
    Observable<CaloriesWeekly> showCaloriesWeekly(@Path("id") String idStudent,
                                                 @Query("week_start_date") String startDate);

    @GET("v1/students/{id}/calories/monthly")
    Observable<CaloriesMonthly> showCaloriesMonthly(@Path("id") String idStudent,
                                                   @Query("year_month") String yearMonth);

    /**
     * Reads the device bound to the student; connectMonitoringDevice and
     * disconnectMonitoringDevice act on the same path.
     */
    @GET("v1/students/{id}/monitoring_device")
    Observable<MonitoringDevice> showMonitoringDevice(@Path("id") String idStudent);

    /**
     * Binding sends both the IMEI and the MAC address as form fields, and a null argument is left
     * out of the body.
     */
    @FormUrlEncoded
    @POST("v1/students/{id}/monitoring_device")
    Observable<SimpleResult> connectMonitoringDevice(@Path("id") String idStudent,
                                      @Field("imei") String deviceImei,
                                      @Field("mac_address") String deviceMac);

    @HTTP(method = "DELETE", path = "v1/students/{id}/monitoring_device", hasBody = false)
    Observable<SimpleResult> disconnectMonitoringDevice(@Path("id") String idStudent);

    /**
     * Steps use the same daily, weekly and monthly layout as calories.
     */
    @GET("v1/students/{id}/steps/daily")
    Observable<StepsDaily> showStepsDaily(@Path("id") String idStudent,
                                         @Query("date") String date);

    @GET("v1/students/{id}/steps/weekly")
    Observable<StepsWeekly> showStepsWeekly(@Path("id") String idStudent,
                                           @Query("week_start_date") String startDate);

    @GET("v1/students/{id}/steps/monthly")
    Observable<StepsMonthly> showStepsMonthly(@Path("id") String idStudent,
                                             @Query("year_month") String yearMonth);

    /**
     * Both this method and showHomeworkDaily return Homework for one date; they differ only in the
     * path, which here adds a /contents segment.
     */
    @GET("v1/students/{id}/homework/daily/contents")
    Observable<Homework> showHomeworkDailyContents(@Path("id") String idStudent,
                                                    @Query("date") String date);

    @GET("v1/students/{id}/homework/daily")
    Observable<Homework> showHomeworkDaily(@Path("id") String idStudent,
                                       @Query("date") String date);

    /**
     * The weekly homework view is parsed into EffectiveDurationSeries, the series type from the
     * effective-duration models, not into a Homework type.
     */
    @GET("v1/students/{id}/homework/weekly")
    Observable<EffectiveDurationSeries> showHomeworkWeekly(@Path("id") String idStudent,
                                                             @Query("week_start_date") String startDate);

    /**
     * Posts one homework session. The three Longs go into the form as their decimal text with no
     * unit conversion here, so callers must pass values in the units the parameter names give:
     * milliseconds for the two datetimes and seconds for the duration. A null value omits its
     * field.
     */
    @FormUrlEncoded
    @POST("v1/students/{id}/homework/daily/reports")
    Observable<HomeworkReport> reportHomeworkDaily(@Path("id") String idStudent,
                                               @Field("start_datetime") Long startDatetimeInMilliSeconds,
                                               @Field("end_datetime") Long endDatetimeInMilliSeconds,
                                               @Field("exercise_duration") Long exerciseDurationInSeconds);

    /**
     * Returns ExerciseCompletionSeries for one week, the same type that showExerciseWeeklyCalendar
     * returns for the exercise calendar.
     */
    @GET("v1/students/{id}/homework/calendar/weekly")
    Observable<ExerciseCompletionSeries> showHomeworkWeeklyCalendar(@Path("id") String idStudent,
                                                @Query("week_start_date") String startDate);

    /**
     * Daily exercise data and its score are separate requests for the same date key.
     */
    @GET("v1/students/{id}/exercise/daily")
    Observable<ExerciseDaily> showExerciseDaily(@Path("id") String idStudent,
                                       @Query("date") String date);

    @GET("v1/students/{id}/exercise/daily/score")
    Observable<ExerciseDailyScore> showExerciseDailyScore(@Path("id") String idStudent,
                                                @Query("date") String date);

    @GET("v1/students/{id}/exercise/weekly")
    Observable<ExerciseWeekly> showExerciseWeekly(@Path("id") String idStudent,
                                               @Query("week_start_date") String startDate);

    /**
     * The URL segment is spelled extention in this string while the method name says Extension;
     * only the string decides the request path.
     */
    @GET("v1/students/{id}/exercise/weekly/extention")
    Observable<ExerciseWeeklyExtention> showExerciseWeeklyExtension(@Path("id") String idStudent,
                                                                   @Query("week_start_date") String startDate);

    @GET("v1/students/{id}/exercise/calendar/weekly")
    Observable<ExerciseCompletionSeries> showExerciseWeeklyCalendar(@Path("id") String idStudent,
                                                     @Query("week_start_date") String startDate);
}
