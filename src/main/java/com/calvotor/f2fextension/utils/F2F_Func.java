package com.calvotor.f2fextension.utils;

/**
 * A function of one parameter, run by F2F_Runable.
 */
public interface F2F_Func<P, R> {
    R call(P param);
}
