package me.galrara.barcode;

public final class R {
    private R() {/* Cannot be instantiated */}
}
