package com.calvotor;

/**
 * Outcome of a call into the ads, banner and platform managers.
 */
public enum RESULT {
    S_OK,
    S_FAILED,
    S_ERROR,
    S_NOT_INITED,
    S_NULL_POINTER,
    S_NOT_EXIST,
    S_EMPTY,
    S_PAUSE
}
