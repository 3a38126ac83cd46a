package com.torderix.newsdk.qrcode.logging.log;

import com.torderix.newsdk.qrcode.logging.log.print.LogPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's log: {@link #print} goes to the printers when debugging, {@link #write} appends to the
 * day's file in the log directory (those files are what the log upload sends).
 */
public class AppLog {
    private static final String LEVELS = "ewidv";
    private static volatile LogConfig config;

    public static void init(LogConfig logConfig) {
        config = logConfig;
        if (logConfig.logDir != null) new File(logConfig.logDir).mkdirs();
    }

    public static boolean isEnabled() {
        return config != null && config.enabled;
    }

    public static void print(String tag, String msg) {
        LogConfig c = config;
        if (c == null || !c.debug) return;
        String line = c.converter == null ? msg : c.converter.convert(tag, msg);
        for (LogPrinter printer : c.printers) printer.print(tag, line);
    }

    public static void write(String level, String msg) {
        write(level, "RideCodeSdk", "", msg);
    }

    /** Appends "time level tag.method: msg" to today's file when the level is kept. */
    public static synchronized void write(String level, String tag, String method, String msg) {
        LogConfig c = config;
        if (c == null || !c.enabled || c.logDir == null) return;
        int rank = level == null || level.isEmpty() ? -1 : LEVELS.indexOf(Character.toLowerCase(level.charAt(0)));
        if (rank < 0 || rank >= c.level) return;
        Date now = new Date();
        File file = new File(c.logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + level + " " + tag + "." + method + ": " + msg + "\n");
        } catch (IOException e) {
            // the log is best effort
        }
    }

    public static List<File> getLogFiles() {
        LogConfig c = config;
        File[] files = c == null || c.logDir == null ? null : new File(c.logDir).listFiles((dir, name) -> name.endsWith(".log"));
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }
}
