/*
 * Holds the display text for the guide, sport and alert screens in one language. All of it is
 * given to the single constructor and read back through getters. Fixed labels are plain Strings.
 * Texts that need a value inserted are Kotlin function values taking a String, an Integer, a Long
 * or two Strings, and callers invoke them. The class formats nothing itself and checks nothing, so
 * each getter returns exactly what the constructor received, null included.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.i18n.AppLanguage;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Localised strings for the programme guide, the sport screen and the alerts shown from them.
 */
public final class GuideStrings {
    /**
     * Kept only so callers can tell which language this set belongs to; no text here is chosen
     * from it.
     */
    private final AppLanguage language;
    private final String guideTitle;
    private final String yesterday;
    private final String today;
    private final String tomorrow;
    private final String live;
    private final String replayAvailable;
    private final String upcoming;
    private final String ended;
    private final String noReplay;
    private final String watch;
    private final String rewatch;
    private final String fromStart;
    private final String remindMe;
    private final String reminderSet;
    /**
     * Takes one String and returns the whole label; the supplied function alone decides where that
     * String appears in the text.
     */
    private final Function1<String, String> liveOn;
    private final String noGuide;
    private final String loading;
    private final String hintChannels;
    private final String hintTime;
    private final String hintOk;
    private final String legendReplay;
    private final String legendReminder;
    private final String reminderAdded;
    private final String reminderRemoved;
    private final String sportTitle;
    private final String sportAll;
    private final String football;
    private final String basketball;
    private final String tennis;
    private final String motor;
    private final String combat;
    private final String volley;
    private final String otherSports;
    private final String notifyMe;
    private final String notifySet;
    private final String sportEmpty;
    private final String sportScanning;
    private final String sportHint;
    /**
     * Takes an Integer, so the supplied function must handle any count the caller passes,
     * including zero.
     */
    private final Function1<Integer, String> moreChannels;
    private final String programs;
    /**
     * alertFor and alertOn share the same type, so swapping them at construction compiles and only
     * shows up as wrong text on screen.
     */
    private final Function1<String, String> alertFor;
    private final Function1<String, String> alertOn;
    private final String alertAdded;
    private final String openChannel;
    private final String close;
    /**
     * duration, inTime and liveSince each turn a Long into text; the unit of that Long is agreed
     * between callers and the supplied function, not fixed here.
     */
    private final Function1<Long, String> duration;
    private final Function1<Long, String> inTime;
    private final Function1<Long, String> liveSince;
    /**
     * The four two-String formatters below share one type, so their order in the constructor call
     * is the only thing that keeps match and program texts apart.
     */
    private final Function2<String, String, String> matchStarting;
    private final Function2<String, String, String> programStarting;
    private final Function2<String, String, String> matchStarted;
    private final Function2<String, String, String> programStarted;
    private final String channelUnavailable;

    /**
     * Every argument is positional and most are Strings, so two neighbouring arguments passed in
     * the wrong order still compile and only show up as misplaced labels; keep each call site in
     * step with this parameter order.
     */
    public GuideStrings(AppLanguage language, String guideTitle, String yesterday, String today,
                        String tomorrow, String live, String replayAvailable, String upcoming,
                        String ended, String noReplay, String watch, String rewatch,
                        String fromStart, String remindMe, String reminderSet,
                        Function1<String, String> liveOn, String noGuide, String loading,
                        String hintChannels, String hintTime, String hintOk,
                        String legendReplay, String legendReminder, String reminderAdded,
                        String reminderRemoved, String sportTitle, String sportAll,
                        String football, String basketball, String tennis, String motor,
                        String combat, String volley, String otherSports, String notifyMe,
                        String notifySet, String sportEmpty, String sportScanning,
                        String sportHint, Function1<Integer, String> moreChannels, String programs,
                        Function1<String, String> alertFor, Function1<String, String> alertOn, String alertAdded,
                        String openChannel, String close, Function1<Long, String> duration,
                        Function1<Long, String> inTime, Function1<Long, String> liveSince,
                        Function2<String, String, String> matchStarting, Function2<String, String, String> programStarting,
                        Function2<String, String, String> matchStarted, Function2<String, String, String> programStarted,
                        String channelUnavailable) {
        super();
        // Every parameter is stored as given, with no null check or copy, so any language's
        // missing entry surfaces only when a screen reads it.
        this.language = language;
        this.guideTitle = guideTitle;
        this.yesterday = yesterday;
        this.today = today;
        this.tomorrow = tomorrow;
        this.live = live;
        this.replayAvailable = replayAvailable;
        this.upcoming = upcoming;
        this.ended = ended;
        this.noReplay = noReplay;
        this.watch = watch;
        this.rewatch = rewatch;
        this.fromStart = fromStart;
        this.remindMe = remindMe;
        this.reminderSet = reminderSet;
        this.liveOn = liveOn;
        this.noGuide = noGuide;
        this.loading = loading;
        this.hintChannels = hintChannels;
        this.hintTime = hintTime;
        this.hintOk = hintOk;
        this.legendReplay = legendReplay;
        this.legendReminder = legendReminder;
        this.reminderAdded = reminderAdded;
        this.reminderRemoved = reminderRemoved;
        this.sportTitle = sportTitle;
        this.sportAll = sportAll;
        this.football = football;
        this.basketball = basketball;
        this.tennis = tennis;
        this.motor = motor;
        this.combat = combat;
        this.volley = volley;
        this.otherSports = otherSports;
        this.notifyMe = notifyMe;
        this.notifySet = notifySet;
        this.sportEmpty = sportEmpty;
        this.sportScanning = sportScanning;
        this.sportHint = sportHint;
        this.moreChannels = moreChannels;
        this.programs = programs;
        this.alertFor = alertFor;
        this.alertOn = alertOn;
        this.alertAdded = alertAdded;
        this.openChannel = openChannel;
        this.close = close;
        this.duration = duration;
        this.inTime = inTime;
        this.liveSince = liveSince;
        this.matchStarting = matchStarting;
        this.programStarting = programStarting;
        this.matchStarted = matchStarted;
        this.programStarted = programStarted;
        this.channelUnavailable = channelUnavailable;
    }

    /**
     * The getters below are plain field reads with no fallback, so a null stored at construction
     * comes back as null.
     */
    public final String getAlertAdded() { return alertAdded; }

    /**
     * Returns the function itself; callers must invoke it with the value to insert to get the
     * text.
     */
    public final Function1<String, String> getAlertFor() { return alertFor; }

    public final Function1<String, String> getAlertOn() { return alertOn; }

    public final String getBasketball() { return basketball; }

    public final String getChannelUnavailable() { return channelUnavailable; }

    public final String getClose() { return close; }

    public final String getCombat() { return combat; }

    /**
     * Returns the Long formatter unapplied; the caller supplies the value on each use.
     */
    public final Function1<Long, String> getDuration() { return duration; }

    public final String getEnded() { return ended; }

    public final String getFootball() { return football; }

    public final String getFromStart() { return fromStart; }

    public final String getGuideTitle() { return guideTitle; }

    public final String getHintChannels() { return hintChannels; }

    public final String getHintOk() { return hintOk; }

    public final String getHintTime() { return hintTime; }

    public final Function1<Long, String> getInTime() { return inTime; }

    /**
     * The only non-text member, returned as stored.
     */
    public final AppLanguage getLanguage() { return language; }

    public final String getLegendReminder() { return legendReminder; }

    public final String getLegendReplay() { return legendReplay; }

    public final String getLive() { return live; }

    /**
     * Returns the one-String formatter unapplied, like getAlertFor and getAlertOn.
     */
    public final Function1<String, String> getLiveOn() { return liveOn; }

    public final Function1<Long, String> getLiveSince() { return liveSince; }

    public final String getLoading() { return loading; }

    /**
     * getMatchStarted and getMatchStarting return different functions of the same type, so callers
     * must pick the getter by meaning, since the compiler cannot tell them apart.
     */
    public final Function2<String, String, String> getMatchStarted() { return matchStarted; }

    public final Function2<String, String, String> getMatchStarting() { return matchStarting; }

    /**
     * Returns the Integer formatter; the caller passes the count on each invoke.
     */
    public final Function1<Integer, String> getMoreChannels() { return moreChannels; }

    public final String getMotor() { return motor; }

    public final String getNoGuide() { return noGuide; }

    public final String getNoReplay() { return noReplay; }

    public final String getNotifyMe() { return notifyMe; }

    public final String getNotifySet() { return notifySet; }

    public final String getOpenChannel() { return openChannel; }

    public final String getOtherSports() { return otherSports; }

    /**
     * Like the match variants, these return two-String formatters whose argument order is set by
     * the function supplied at construction.
     */
    public final Function2<String, String, String> getProgramStarted() { return programStarted; }

    public final Function2<String, String, String> getProgramStarting() { return programStarting; }

    public final String getPrograms() { return programs; }

    public final String getRemindMe() { return remindMe; }

    public final String getReminderAdded() { return reminderAdded; }

    public final String getReminderRemoved() { return reminderRemoved; }

    public final String getReminderSet() { return reminderSet; }

    public final String getReplayAvailable() { return replayAvailable; }

    public final String getRewatch() { return rewatch; }

    public final String getSportAll() { return sportAll; }

    public final String getSportEmpty() { return sportEmpty; }

    public final String getSportHint() { return sportHint; }

    public final String getSportScanning() { return sportScanning; }

    public final String getSportTitle() { return sportTitle; }

    public final String getTennis() { return tennis; }

    public final String getToday() { return today; }

    public final String getTomorrow() { return tomorrow; }

    public final String getUpcoming() { return upcoming; }

    public final String getVolley() { return volley; }

    public final String getWatch() { return watch; }

    /**
     * Last of the getters; none of them compute or cache anything, so a GuideStrings built once
     * can be shared freely between screens.
     */
    public final String getYesterday() { return yesterday; }
}
