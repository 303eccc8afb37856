package me.galrara.utils.society;

public final class R {
  
  private R() { }

}
