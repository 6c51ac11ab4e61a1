package br.com.talrezo.printer_gertec;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "br.com.talrezo.printer_gertec";
    public static final String BUILD_TYPE = "release";
}
