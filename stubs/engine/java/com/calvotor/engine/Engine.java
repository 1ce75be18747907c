package com.calvotor.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native game engine (not rebuilt here). The shadows beside this class answer the
 * Java side's native methods from here: every call Java makes into the engine is kept in
 * {@link #calls} and printed as "[engine] name(args)", and every query the engine answers comes
 * from the plain state below, which a run or test may set. There is no game logic.
 */
public final class Engine {
    private Engine() {}

    /** Every call Java made into the engine, oldest first, as "name(arg, arg)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** Print each call to standard output. */
    public static boolean echo = true;
    /** Set when an activity has loaded the engine library (ShadowNativeActivity.onCreate). */
    public static boolean libraryLoaded;

    // What Java handed the engine.
    public static Object javaObj;
    public static Object context;
    public static String apkPath;
    public static int screenWidth, screenHeight;
    public static float scaleWidth, scaleHeight;
    public static final List<Integer> appStates = new CopyOnWriteArrayList<>();

    // What the engine answers.
    public static int countryType;
    public static boolean consentGDPR;
    public static boolean userConsentGDPR;
    public static boolean userWithdrawConsent;
    public static boolean enoughAge;
    public static int age;
    public static int coppaAge;
    public static boolean initParam;
    public static boolean interstitialDisplay;
    public static boolean notLoadIntsId;
    public static int backKeyAnswer;
    public static String popJamVideoFeedUrl;
    /** Banner info by banner type: type, x, y, width, height, scale, gravity. */
    public static final Map<Integer, int[]> bannerInfo = new HashMap<>();
    public static final Map<Integer, Integer> bannerSizeType = new HashMap<>();
    public static final Map<Integer, Float> bannerScale = new HashMap<>();
    /** Strings by id; an id not set answers "#id". */
    public static final Map<Integer, String> strings = new HashMap<>();
    public static final Map<Integer, String> urls = new HashMap<>();
    /** Notification texts by index. */
    public static final List<String> notifyTexts = new ArrayList<>();
    /** Notification dates by index (year, month 1-12, day, hour, minute, second). */
    public static final List<int[]> notifyDates = new ArrayList<>();

    static {
        reset();
    }

    /** Forgets what was received and puts every answer back to its default, the library not loaded. */
    public static void reset() {
        libraryLoaded = false;
        calls.clear();
        appStates.clear();
        javaObj = null;
        context = null;
        apkPath = null;
        screenWidth = screenHeight = 0;
        scaleWidth = scaleHeight = 0;
        countryType = 0;
        consentGDPR = true;
        userConsentGDPR = true;
        userWithdrawConsent = false;
        enoughAge = true;
        age = 25;
        coppaAge = 13;
        initParam = true;
        interstitialDisplay = false;
        notLoadIntsId = false;
        backKeyAnswer = 0;
        popJamVideoFeedUrl = "";
        bannerInfo.clear();
        bannerSizeType.clear();
        bannerScale.clear();
        strings.clear();
        urls.clear();
        notifyTexts.clear();
        notifyDates.clear();
    }

    /** As the real library: no native answers in a process where no activity has loaded it. */
    static void linked() {
        if (!libraryLoaded) throw new UnsatisfiedLinkError("engine library not loaded");
    }

    static void record(String name, Object... args) {
        linked();
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof int[] ? Arrays.toString((int[]) a) : String.valueOf(a));
        }
        String call = sb.append(')').toString();
        calls.add(call);
        if (echo) System.out.println("[engine] " + call);
    }

    /** The calls to one engine method, in order. */
    public static List<String> callsTo(String name) {
        List<String> out = new ArrayList<>();
        for (String c : calls) {
            if (c.startsWith(name + "(")) out.add(c);
        }
        return out;
    }

    /** Whether Java made this exact call, as "name(args)". */
    public static boolean received(String call) {
        return calls.contains(call);
    }

    static String string(int id) {
        String s = strings.get(id);
        return s != null ? s : "#" + id;
    }

    static int[] banner(int type) {
        int[] info = bannerInfo.get(type);
        // 320x50 at the bottom centre unless a run set another.
        return info != null ? info : new int[] {0, 0, 0, 320, 50, 1, 0x51};
    }

    static String notifyText(int index) {
        return index < notifyTexts.size() ? notifyTexts.get(index) : "";
    }

    /** Every notification's date, six values each, one after the other; seven, hourly from now, when none were set. */
    static int[] dates() {
        List<int[]> dates = new ArrayList<>(notifyDates);
        for (int hour = 1; notifyDates.isEmpty() && hour <= 7; hour++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, hour);
            dates.add(new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)});
        }
        int[] all = new int[dates.size() * 6];
        for (int i = 0; i < dates.size(); i++) System.arraycopy(dates.get(i), 0, all, i * 6, 6);
        return all;
    }
}
