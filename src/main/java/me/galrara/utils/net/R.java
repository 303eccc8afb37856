package me.galrara.utils.net;

public final class R {
  private R() {}
}
