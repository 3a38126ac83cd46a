/*
 * Groups single-method interfaces, so a lambda or method reference fits each one. BooleanCallback
 * takes one value of type T, and the Pair, Error and Result callbacks take two, three and four
 * values.
 */
package com.torderix.newsdk.qrcode.function;

/**
 * Functional types of the SDK (consumers by arity, functions, conditions).
 */
public class Callbacks {
    public interface BooleanCallback<T> {
        void accept(T t);
    }

    public interface PairCallback<A, B> {
        void accept(A a, B b);
    }

    public interface ErrorCallback<A, B, C> {
        void accept(A a, B b, C c);
    }

    public interface ResultCallback<A, B, C, D> {
        void accept(A a, B b, C c, D d);
    }

    public interface Condition {
        boolean getAsBoolean();
    }

    public interface PathResolver<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface AppValidator<T, R> {
        R apply(T t);
    }

    public interface StringSupplier {
        String getAsString();
    }
}
