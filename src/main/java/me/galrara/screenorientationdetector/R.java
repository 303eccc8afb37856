package me.galrara.screenorientationdetector;

public final class R {
    private R() {}
}
