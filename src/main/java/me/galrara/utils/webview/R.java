package me.galrara.utils.webview;

public final class R {

    private R() {

    }

}
