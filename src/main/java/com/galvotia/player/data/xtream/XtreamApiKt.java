package com.galvotia.player.data.xtream;

import java.time.ZoneId;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.RegexPattern;

public final class XtreamApiKt {

    static final ConcurrentHashMap<String, ZoneId> serverZones = new ConcurrentHashMap<>();

    /**
     * Twelve or fourteen digits, then an optional ±hhmm offset after optional whitespace. Trailing
     * text is ignored.
     */
    static final RegexPattern XMLTV_TIME_PATTERN = new RegexPattern("^(\\d{12}(?:\\d{2})?)\\s*([+-]\\d{4})?");
}
