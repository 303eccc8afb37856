package me.galrara.utils.text;

public final class R {

  private R() {
  }

  public static final class string {
    public static final int CNY = 2131820544;

    public static final int datetime_hour = 2131820624; // 小时
    public static final int datetime_minute = 2131820625; // 分钟
    public static final int datetime_second = 2131820626; // 秒

    public static final int dimen_mm = 2131820635; // 毫米
    public static final int dimen_cm = 2131820631; // 厘米
    public static final int dimen_dm = 2131820632; // 分米
    public static final int dimen_m = 2131820634; // 米
    public static final int dimen_km = 2131820633; // 千米

    public static final int empty = 2131820654; // 空字符串

    public static final int speed_kmh = 2131821007; // 千米每小时

    public static final int volume_cubic_meter = 2131821238; // 立方米
    public static final int volume_10000x_cubic_meter = 2131821237; // 万立方米

    public static final int weight_10000x_t = 2131821246; // 万吨
    public static final int weight_g = 2131821247; // 克
    public static final int weight_kg = 2131821248; // 千克
    public static final int weight_t = 2131821251; // 吨

    private string() {
    }
  }
}
