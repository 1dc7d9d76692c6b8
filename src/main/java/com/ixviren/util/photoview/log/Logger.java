/*
 * Logging abstraction with a message-only and a message-plus-Throwable method for each of five
 * levels. Each returns an int whose meaning is left to the implementation.
 */
package com.ixviren.util.photoview.log;

/**
 * A simple interface for a logger
 */
public interface Logger {

    public int v(String tag, String msg, Throwable tr);

    public int v(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

}
