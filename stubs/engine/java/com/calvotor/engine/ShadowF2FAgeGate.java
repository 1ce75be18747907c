package com.calvotor.engine;

import net.selnevel.F2FAgeGate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for the age gate's two natives, through {@link Engine}. */
@Implements(F2FAgeGate.class)
public class ShadowF2FAgeGate {

    @Implementation public static String F2FGETSTR(int key) { Engine.linked(); return Engine.string(key); }

    @Implementation public static void callbackAgeGateState(int state) { Engine.record("callbackAgeGateState", state); }
}
