package me.galrara.utils.database;

public final class R {
    private R () {}
}
