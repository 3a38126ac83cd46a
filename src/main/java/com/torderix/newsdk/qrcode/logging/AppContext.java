/*
 * Holds process-wide state in one eagerly created instance: the application context set by init, a
 * concurrent registry of named tasks, and the single QrGenerator. getGenerator hands out that
 * generator only after checking a rule's type and sign algorithm.
 */
package com.torderix.newsdk.qrcode.logging;

import android.content.Context;

import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.generator.QrGenerator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's application context, its named tasks and its code generators.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private Context context;
    private final Map<String, Runnable> tasks = new ConcurrentHashMap<>();
    private final QrGenerator generator = new QrGenerator();

    public static void init(Context context) {
        // The application context is kept instead of the one passed in, and getContext returns
        // null until this runs.
        INSTANCE.context = context.getApplicationContext();
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext get() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE.context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void register(String name, Runnable task) {
        // A later registration under the same name replaces the earlier task, and
        // ConcurrentHashMap rejects a null name or task.
        tasks.put(name, task);
    }

    public Runnable getTask(String name) {
        return tasks.get(name);
    }

    /**
     * The generator of offline codes ("01") signed with a sign type the SDK has.
     *
     * @throws IllegalArgumentException for any other rule
     */
    public QrGenerator getGenerator(QrCodeRule rule) {
        // For example, rule type "01" with "RSA2" returns the shared generator, while "01" with
        // any other algorithm, or type "02", throws.
        if (!"01".equals(rule.getRuleType())) {
            throw new IllegalArgumentException("rule_type " + rule.getRuleType() + " is not an offline rule");
        }
        if (!"RSA".equals(rule.getSignAlgorithms()) && !"RSA2".equals(rule.getSignAlgorithms())) {
            throw new IllegalArgumentException("sign_algorithms " + rule.getSignAlgorithms() + " not supported");
        }
        return generator;
    }
}
