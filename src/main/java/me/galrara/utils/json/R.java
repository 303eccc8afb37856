package me.galrara.utils.json;

public final class R {

    private R() {
    }

}
