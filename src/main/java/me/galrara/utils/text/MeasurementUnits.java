/*
 * Converts lengths, volumes, weights and speeds between units, each unit stored as an integer
 * multiple of the smallest one. It renders a rounded number followed by a localized unit string
 * looked up through Context. Each category has an auto-scaling variant, which picks a unit through
 * computeHumanReadableResult, and a fixed-unit variant, which computes value * from / to. All
 * output goes through format, which rounds half-up with BigDecimal, applies a DecimalFormat
 * pattern from makeFormatString and appends the unit string. The static sScientificNotationEnabled
 * affects every call.
 */
package me.galrara.utils.text;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 
 * 工程计量单位转换工具类
 */
public class MeasurementUnits {
  private static final String TAG = "MeasurementUnits";

  /**
   * Length units are expressed in millimetres, e.g. DIMEN_M is 1000.
   */
  public static final int DIMEN_MM = 1;
  public static final int DIMEN_CM = DIMEN_MM * 10;
  public static final int DIMEN_DM = DIMEN_CM * 10;
  public static final int DIMEN_M = DIMEN_MM * 1000;
  public static final int DIMEN_KM = DIMEN_M * 1000;

  @Deprecated
  public static final String DIMEN_FORMAT_DEFAULT = "0.##";
  public static final int DIMEN_SCALE_DEFAULT = 2;

  @Deprecated
  public static final String VOLUME_FORMAT_DEFAULT = "0.####";
  public static final int VOLUME_SCALE_DEFAULT = 4;
  /**
   * Volume units are expressed in cubic metres, so the larger one is 10000 m³.
   */
  public static final int VOLUME_CUBIC_METER = 1;
  public static final int VOLUME_10000X_CUBIC_METER = VOLUME_CUBIC_METER * 10000;

  @Deprecated
  public static final String WEIGHT_FORMAT_DEFAULT = "0.###";
  public static final int WEIGHT_SCALE_DEFAULT = 3;
  public static final int WEIGHT_G = 1; // 克
  public static final int WEIGHT_KG = 1000 * WEIGHT_G; // 千克
  public static final int WEIGHT_T = 1000 * WEIGHT_KG; // 吨

  @Deprecated
  public static final String SPEED_FORMAT_DEFAULT = "0.##";
  public static final int SPEED_SCALE_DEFAULT = 2;
  public static final int SPEED_KMH = 1; // 千米每小时

  @Deprecated
  public static final String DEFAULT_FORMAT_DEFAULT = "0.##";
  public static final int DEFAULT_SCALE_DEFAULT = 2;

  /**
   * The flag is static, so it applies to all callers. It is passed to makeFormatString as
   * showGrouping, and true gives a pattern with ",###" grouping.
   */
  private static boolean sScientificNotationEnabled;

  public static void setScientificNotationEnabled(boolean enabled) {
    sScientificNotationEnabled = enabled;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Dimen {
  }

  public static String formatDimen(Context context, double size,
      @Dimen int dimen) {
    // units and units_str are parallel, and units must stay ascending for binarySearch. A dimen
    // value not in the array gives a negative position, and units[position] then throws
    // ArrayIndexOutOfBoundsException.
    int[] units = {DIMEN_MM, DIMEN_CM, DIMEN_DM, DIMEN_M, DIMEN_KM};
    int[] units_str = {R.string.dimen_mm, R.string.dimen_cm, R.string.dimen_dm,
        R.string.dimen_m, R.string.dimen_km};

    int position = Arrays.binarySearch(units, dimen);

    // Example: 2500 with DIMEN_MM. Kilometres give 2500 / 1000000 = 0.0025, which is not above 1.
    // Metres give 2.5, so the result is 2.5 followed by the metre string.
    Result result = computeHumanReadableResult(size, units, position);
    return format(context, result.result, units_str[result.index],
        DIMEN_SCALE_DEFAULT);
  }

  public static String formatDimenAsM(Context context, double size,
      @Dimen int dimen) {
    return formatDimen(context, size, dimen, DIMEN_M, true);
  }

  public static String formatDimen(Context context, double size,
      @Dimen int from, @Dimen int to, boolean unitRequired) {
    int[] units = {DIMEN_MM, DIMEN_CM, DIMEN_DM, DIMEN_M, DIMEN_KM};
    int[] units_str = {R.string.dimen_mm, R.string.dimen_cm, R.string.dimen_dm,
        R.string.dimen_m, R.string.dimen_km};
    // The unit string is looked up only when unitRequired is true; otherwise the empty string
    // resource is appended.
    int target = unitRequired ? units_str[Arrays.binarySearch(units, to)]
        : R.string.empty;
    // Example: 2500 mm to m gives 2500 * 1 / 1000 = 2.5. The arithmetic is in double because size
    // is a double.
    double value = size * from / to;

    return format(context, value, target, DIMEN_SCALE_DEFAULT);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Volume {
  }

  public static String formatVolume(Context context, double volume,
      @Volume int unit) {
    int[] units = {VOLUME_CUBIC_METER, VOLUME_10000X_CUBIC_METER};
    int[] units_str = {R.string.volume_cubic_meter,
        R.string.volume_10000x_cubic_meter};

    int position = Arrays.binarySearch(units, unit);

    Result result = computeHumanReadableResult(volume, units, position);
    return format(context, result.result, units_str[result.index],
        VOLUME_SCALE_DEFAULT);
  }

  public static String formatVolumeAs10000xcm(Context context,
      double volume, @Volume int unit) {
    // Example: 25000 m³ with VOLUME_CUBIC_METER gives 25000 * 1 / 10000 = 2.5 in the larger unit.
    return formatVolume(context, volume, unit, VOLUME_10000X_CUBIC_METER,
        true);
  }

  public static String formatVolume(Context context, double size,
      @Volume int from, @Volume int to, boolean unitRequired) {
    int[] units = {VOLUME_CUBIC_METER, VOLUME_10000X_CUBIC_METER};
    int[] units_str = {R.string.volume_cubic_meter,
        R.string.volume_10000x_cubic_meter};
    int position = Arrays.binarySearch(units, to);

    // Unlike the length variant, position is searched even when unitRequired is false, so to must
    // still be a listed unit.
    int target = unitRequired ? units_str[position] : R.string.empty;
    double value = size * from / to;

    return format(context, value, target, VOLUME_SCALE_DEFAULT);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Speed {
  }

  public static String formatSpeed(Context context, double speed,
      @Speed int unit) {
    int[] units = {SPEED_KMH};
    int[] units_str = {R.string.speed_kmh};
    int position = Arrays.binarySearch(units, unit);

    Result result = computeHumanReadableResult(speed, units, position);
    return format(context, result.result, units_str[result.index],
        SPEED_SCALE_DEFAULT);
  }

  public static String formatSpeedAsKMH(Context context, double speed,
      @Speed int unit) {
    return formatSpeed(context, speed, unit, SPEED_KMH, true);
  }

  public static String formatSpeed(Context context, double speed,
      @Speed int from, @Speed int to, boolean unitRequired) {
    // Speed has a single unit, so from and to both equal SPEED_KMH for any listed value, and the
    // value passes through unchanged.
    int target = R.string.empty;
    if (unitRequired) {
      int[] units = {SPEED_KMH};
      int[] units_str = {R.string.speed_kmh};
      int position = Arrays.binarySearch(units, to);
      target = units_str[position];
    }

    double value = speed * from / to;
    return format(context, value, target, SPEED_SCALE_DEFAULT);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Weight {
  }

  public static String formatWeight(Context context, double weight,
      @Weight int unit) {
    int[] units = {WEIGHT_G, WEIGHT_KG, WEIGHT_T};
    int[] units_str = {R.string.weight_g, R.string.weight_kg,
        R.string.weight_t};

    int position = Arrays.binarySearch(units, unit);

    Result result = computeHumanReadableResult(weight, units, position);
    return format(context, result.result, units_str[result.index],
        WEIGHT_SCALE_DEFAULT);
  }

  public static String formatWeightAsTon(Context context, double weight,
      @Weight int unit) {
    // Example: 1500 with WEIGHT_KG gives 1500 * 1000 / 1000000 = 1.5 tonnes.
    return formatWeight(context, weight, unit, WEIGHT_T, true);
  }

  public static String formatWeight(Context context, double weight,
      @Weight int from, @Weight int to, boolean unitRequired) {
    int[] units = {WEIGHT_G, WEIGHT_KG, WEIGHT_T};
    int[] units_str = {R.string.weight_g, R.string.weight_kg,
        R.string.weight_t};
    int position = Arrays.binarySearch(units, to);

    int target = unitRequired ? units_str[position] : R.string.empty;
    double value = weight * from / to;

    return format(context, value, target, WEIGHT_SCALE_DEFAULT);
  }

  /**
   * 生成 DecimalFormat 使用的格式化字符串
   *
   * @param precision 小数部分保留位数
   *
   * @return "0.##"或",###.##"形式的格式化字符串
   */
  public static String makeFormatString(int precision,
      boolean showGrouping) {
    // Example: precision 2 builds ".##". Without grouping it becomes "0.##"; with grouping it
    // becomes ",###.##". Precision 0 or less leaves only the dot, giving "0.".
    StringBuilder sb = new StringBuilder(".");
    if (precision > 0) {
      char[] filling = new char[precision];
      Arrays.fill(filling, '#');
      sb.append(filling);
    }

    if (showGrouping) {
      sb.insert(0, ",###");
    } else {
      sb.insert(0, '0');
    }
    return sb.toString();
  }

  private static class Result {
    int index;
    double result;
  }

  /**
   * Starts from the given unit. For a value above 1 it scans from the largest unit downward to
   * just above position and takes the first whose converted value exceeds 1. Otherwise it scans
   * smaller units from the nearest down. If no candidate exceeds 1, as with 0 or negative values,
   * the original unit and value are kept.
   */
  private static Result computeHumanReadableResult(double value, int[] units,
      int position) {
    Result result = new Result();
    result.index = position;
    result.result = value;

    double intermediate = value;
    final int base = units[position];

    if (value > 1) {
      for (int i = units.length - 1; i > position; i--) {
        int top = units[i];
        intermediate = base * value / top;
        if (intermediate > 1) {
          result.index = i;
          result.result = intermediate;
          break;
        }
      }
    } else {
      for (int i = position - 1; i >= 0; i--) {
        int bottom = units[i];
        // Example: 0.5 with DIMEN_M (base 1000) first tries decimetres, where 1000 * 0.5 / 100 = 5
        // exceeds 1, so the result is 5 dm.
        intermediate = base * value / bottom;
        if (intermediate > 1) {
          result.index = i;
          result.result = intermediate;
          break;
        }
      }
    }

    return result;
  }

  public static float round(float target, int scale, float onError) {
    float turned = 0f;
    try {
      // new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below that
      // value, rounds to 2.67 at scale 2. NaN or infinity throws NumberFormatException, and the
      // method returns onError.
      BigDecimal bd = new BigDecimal(target);
      bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);

      turned = bd.floatValue();
    } catch (NumberFormatException number) {
      number.printStackTrace();
      return onError;

    } catch (Exception e) {
      e.printStackTrace();
      return onError;
    }

    return turned;
  }

  public static double round(double target, int scale, double onError) {
    double turned = 0d;
    try {
      // Same rounding as the float overload, without narrowing to float at the end.
      BigDecimal bd = new BigDecimal(target);
      bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);

      turned = bd.doubleValue();
    } catch (NumberFormatException number) {
      number.printStackTrace();
      return onError;

    } catch (Exception e) {
      e.printStackTrace();
      return onError;
    }

    return turned;
  }

  public static String format(Context context, double target,
      int targetString, int scale) {
    // scale sets both the rounding scale and the number of '#' digits, so the two stay consistent.
    return format(context, target, targetString,
        makeFormatString(scale, sScientificNotationEnabled), scale);
  }

  /**
   * @deprecated Use {@link MeasurementUnits#format(Context,double,int,int)}
   *
   * @param target 需要显示的数值
   * @param targetString 单位
   * @param formatString 自定义填充
   * @param scale 小数点位数
   *
   * @return 格式化后的带单位字符串
   */
  @Deprecated()
  public static String format(Context context, double target,
      int targetString, String formatString, int scale) {

    DecimalFormat df = new DecimalFormat(formatString);
    // Rounding failures become 0 before formatting. The '#' digits drop trailing zeros, so 2.50
    // renders as "2.5".
    String formatted = df.format(round(target, scale, 0d));

    // The unit string is appended directly, with no separator.
    return formatted + context.getString(targetString);
  }

}
