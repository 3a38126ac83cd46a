/*
 * Holds the settings that AppLog reads. The Builder collects values through chainable setters, and
 * build copies them into package-private final fields that AppLog reads directly. Without
 * setEnabled(true) nothing is written, and without setDebug(true) nothing is printed.
 */
package com.torderix.newsdk.qrcode.logging.log;

import android.content.Context;

import com.torderix.newsdk.qrcode.logging.log.convert.LogConverter;
import com.torderix.newsdk.qrcode.logging.log.print.LogPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * How {@link AppLog} records: on or off, the directory of its files, how many levels it keeps
 * (1 = e, 2 = e and w, ... 5 = all), its converter and printers.
 */
public class LogConfig {
    final boolean enabled;
    final String logDir;
    /**
     * AppLog keeps a level whose position in "ewidv" is below this value: 2 keeps e and w, and 0
     * or less keeps nothing.
     */
    final int level;
    final boolean debug;
    final LogConverter converter;
    final List<LogPrinter> printers;

    private LogConfig(Builder b) {
        enabled = b.enabled;
        logDir = b.logDir;
        level = b.level;
        debug = b.debug;
        converter = b.converter;
        // This is the builder's own list, not a copy, so printers added to the builder after build
        // reach this config too.
        printers = b.printers;
    }

    public static class Builder {
        private boolean enabled;
        private String logDir;
        /**
         * With the default of 2, errors and warnings reach the file.
         */
        private int level = 2;
        private boolean debug;
        private LogConverter converter;
        private final List<LogPrinter> printers = new ArrayList<>();

        public Builder(Context context) {
            // Logs default to the app's private files directory.
            logDir = context.getFilesDir().getPath();
        }

        public Builder setConverter(LogConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder addPrinter(LogPrinter printer) {
            printers.add(printer);
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
