package me.galrara.httpservice;

public final class R {

    private R() {
    }
}
