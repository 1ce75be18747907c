package com.google.android.gms.games;

/** Stand-in (Google Play services games): the events client; the callers use none of its calls. */
public final class EventsClient {
    EventsClient() {}
}
