package me.galrara.utils;

public final class R {
    private R() {}
}
