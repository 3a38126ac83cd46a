package org.velsatia.eticket;

/** The build's constants (what a Gradle build would generate), with the members the code reads. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "product";

    /**
     * The backend the app talks to: the system property {@code eticket.backend.url} (e.g.
     * "http://127.0.0.1:8123/") replaces the scheme and host of {@code url}, keeping its path;
     * unset, {@code url} is returned as it is.
     */
    public static String backendUrl(String url) {
        String backend = System.getProperty("eticket.backend.url");
        if (backend == null || backend.isEmpty()) return url;
        if (!backend.endsWith("/")) backend += "/";
        return backend + url.replaceFirst("^[a-zA-Z]+://[^/]+/?", "");
    }

    /**
     * The bank (CCB) gateway: the system property {@code eticket.bank.url} (e.g.
     * "http://127.0.0.1:8123/ccb/gateway") when set, else {@code url} as it is.
     */
    public static String bankUrl(String url) {
        String bank = System.getProperty("eticket.bank.url");
        return bank == null || bank.isEmpty() ? url : bank;
    }
}
