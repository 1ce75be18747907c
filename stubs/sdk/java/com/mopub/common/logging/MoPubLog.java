package com.mopub.common.logging;

/** Stand-in for the MoPub SDK's log settings: the log levels only. */
public class MoPubLog {
    public enum LogLevel {
        INFO
    }
}
