package me.galrara.utils.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通知 id 生成工具类，用于获取一个自增长的唯一 id。 这个类生成的 id 会在应用生命周期内一直
 * 自增长下去，因此不应该用于需要持久化的场景。
 */
public class NotificationIds {

  private static final String TAG = "NotificationIds";

  private static final AtomicInteger counter = new AtomicInteger(0);

  public static int getId() {
    // The first id is 1. After Integer.MAX_VALUE the value wraps to negative numbers.
    return counter.incrementAndGet();
  }
}
