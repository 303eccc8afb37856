package me.galrara.utils.mediastore;

public final class R {
  private R() {}
}
