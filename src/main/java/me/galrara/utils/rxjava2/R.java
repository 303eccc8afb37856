package me.galrara.utils.rxjava2;

public final class R {
    private R() {}
}
