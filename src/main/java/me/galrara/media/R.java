package me.galrara.media;

public final class R {
    private R() {
    }
}
