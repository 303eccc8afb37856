package me.galrara.utils.contacts;

public final class R {
    private R () {}
}
