/*
 * Holds the strings of the backup and transfer settings UI as one value, which callers then read
 * through getters. backupTexts in BackupTextsKt builds it by passing one looked-up string per
 * constructor parameter. reasonText picks one of its err strings, and pageTexts copies its page
 * strings and retry into BackupTransfer.PageTexts. Every field is final and there are no setters,
 * so an instance never changes after construction and can be reused for as long as the language
 * stays the same.
 */
package com.galvotia.player.ui.settings;

import org.jetbrains.annotations.NotNull;

/**
 * The backup screen strings, resolved for the app language.
 */
public final class BackupTexts {

    /**
     * All parameters are Strings taken by position, so a swapped pair still compiles and simply
     * shows the wrong text. The order here must match the argument order in backupTexts exactly.
     * Each argument is stored as given, and the body performs no null, empty or length check.
     */
    public BackupTexts(String section, String exportTitle, String exportDesc, String importTitle, String importDesc, String choose, String exportHow, String saveFile, String saveFileDesc, String saveDownloads, String saveDownloadsDesc, String share, String shareDesc, String toDevice, String toDeviceDesc, String importHow, String openFile, String openFileDesc, String searchDevice, String searchDeviceDesc, String fromDevice, String fromDeviceDesc, String close, String cancel, String preparing, String exported, String exportFailed, String reading, String transferSendTitle, String transferReceiveTitle, String transferSendHint, String transferReceiveHint, String waiting, String receiving, String sent, String noNetwork, String noPort, String expired, String retry, String browserTitle, String browserEmpty, String searching, String previewTitle, String previewFrom, String playlists, String favorites, String optPlaylists, String optPlaylistSettings, String optApp, String importButton, String importing, String importDone, String importFailed, String restartNow, String legacyNote, String legacyNoAccount, String errNotBackup, String errCorrupt, String errNewer, String errTooLarge, String errUnreadable, String pageSendIntro, String pageDownload, String pageReceiveIntro, String pageChoose, String pageSend, String pageSending, String pageDone, String pageError) {
        // The first block backs the main screen and its export and import choices. backupTexts
        // fills section from backup_and_transfer, exportTitle from export_full_backup and
        // importTitle from import_a_backup.
        this.section = section;
        this.exportTitle = exportTitle;
        this.exportDesc = exportDesc;
        this.importTitle = importTitle;
        this.importDesc = importDesc;
        this.choose = choose;
        this.exportHow = exportHow;
        this.saveFile = saveFile;
        this.saveFileDesc = saveFileDesc;
        this.saveDownloads = saveDownloads;
        this.saveDownloadsDesc = saveDownloadsDesc;
        this.share = share;
        this.shareDesc = shareDesc;
        this.toDevice = toDevice;
        this.toDeviceDesc = toDeviceDesc;
        this.importHow = importHow;
        this.openFile = openFile;
        // From here the fields cover the QR transfer dialog: two titles and two hints, then the
        // waiting, receiving and sent states, followed by noNetwork, noPort and expired.
        this.openFileDesc = openFileDesc;
        this.searchDevice = searchDevice;
        this.searchDeviceDesc = searchDeviceDesc;
        this.fromDevice = fromDevice;
        this.fromDeviceDesc = fromDeviceDesc;
        this.close = close;
        this.cancel = cancel;
        this.preparing = preparing;
        this.exported = exported;
        this.exportFailed = exportFailed;
        this.reading = reading;
        this.transferSendTitle = transferSendTitle;
        this.transferReceiveTitle = transferReceiveTitle;
        this.transferSendHint = transferSendHint;
        this.transferReceiveHint = transferReceiveHint;
        this.waiting = waiting;
        this.receiving = receiving;
        this.sent = sent;
        this.noNetwork = noNetwork;
        this.noPort = noPort;
        this.expired = expired;
        // retry is stored once but read in two places: through getRetry, and by pageTexts, which
        // passes it as the last PageTexts argument.
        this.retry = retry;
        this.browserTitle = browserTitle;
        this.browserEmpty = browserEmpty;
        this.searching = searching;
        this.previewTitle = previewTitle;
        this.previewFrom = previewFrom;
        this.playlists = playlists;
        // The err fields hold the messages that reasonText chooses from for a LivaBackup.Reason.
        this.favorites = favorites;
        this.optPlaylists = optPlaylists;
        this.optPlaylistSettings = optPlaylistSettings;
        this.optApp = optApp;
        this.importButton = importButton;
        this.importing = importing;
        this.importDone = importDone;
        this.importFailed = importFailed;
        this.restartNow = restartNow;
        this.legacyNote = legacyNote;
        this.legacyNoAccount = legacyNoAccount;
        this.errNotBackup = errNotBackup;
        this.errCorrupt = errCorrupt;
        this.errNewer = errNewer;
        this.errTooLarge = errTooLarge;
        this.errUnreadable = errUnreadable;
        // The page fields are read by pageTexts, which copies them in this same order into
        // BackupTransfer.PageTexts after the fixed app name.
        this.pageSendIntro = pageSendIntro;
        this.pageDownload = pageDownload;
        this.pageReceiveIntro = pageReceiveIntro;
        this.pageChoose = pageChoose;
        this.pageSend = pageSend;
        this.pageSending = pageSending;
        this.pageDone = pageDone;
        this.pageError = pageError;
    }

    /**
     * Every getter is final and returns the stored reference unchanged, with no formatting or
     * fallback. Any value a caller wants substituted into one of these strings has to be inserted
     * by that caller.
     */
    public final String getSection() {
        return this.section;
    }

    public final String getExportTitle() {
        return this.exportTitle;
    }

    public final String getExportDesc() {
        return this.exportDesc;
    }

    public final String getImportTitle() {
        return this.importTitle;
    }

    public final String getImportDesc() {
        return this.importDesc;
    }

    /**
     * choose is filled from choose_2, which is a different resource id from the choose_a_file used
     * for openFile and pageChoose.
     */
    public final String getChoose() {
        return this.choose;
    }

    public final String getExportHow() {
        return this.exportHow;
    }

    public final String getSaveFile() {
        return this.saveFile;
    }

    public final String getSaveFileDesc() {
        return this.saveFileDesc;
    }

    public final String getSaveDownloads() {
        return this.saveDownloads;
    }

    public final String getSaveDownloadsDesc() {
        return this.saveDownloadsDesc;
    }

    public final String getShare() {
        return this.share;
    }

    public final String getShareDesc() {
        return this.shareDesc;
    }

    public final String getToDevice() {
        return this.toDevice;
    }

    public final String getToDeviceDesc() {
        return this.toDeviceDesc;
    }

    public final String getImportHow() {
        return this.importHow;
    }

    /**
     * openFile and pageChoose are both filled from choose_a_file in backupTexts, so editing that
     * one resource changes both.
     */
    public final String getOpenFile() {
        return this.openFile;
    }

    public final String getOpenFileDesc() {
        return this.openFileDesc;
    }

    public final String getSearchDevice() {
        return this.searchDevice;
    }

    public final String getSearchDeviceDesc() {
        return this.searchDeviceDesc;
    }

    public final String getFromDevice() {
        return this.fromDevice;
    }

    public final String getFromDeviceDesc() {
        return this.fromDeviceDesc;
    }

    public final String getClose() {
        return this.close;
    }

    public final String getCancel() {
        return this.cancel;
    }

    public final String getPreparing() {
        return this.preparing;
    }

    /**
     * exported is filled from backup_saved_s and returned exactly as tr produced it.
     */
    public final String getExported() {
        return this.exported;
    }

    public final String getExportFailed() {
        return this.exportFailed;
    }

    public final String getReading() {
        return this.reading;
    }

    public final String getTransferSendTitle() {
        return this.transferSendTitle;
    }

    public final String getTransferReceiveTitle() {
        return this.transferReceiveTitle;
    }

    public final String getTransferSendHint() {
        return this.transferSendHint;
    }

    /**
     * transferReceiveHint comes from scan_this_qr_code_with_the_phone_camera_2, while
     * transferSendHint comes from the same name without the _2 suffix. The two ids differ by that
     * suffix alone.
     */
    public final String getTransferReceiveHint() {
        return this.transferReceiveHint;
    }

    public final String getWaiting() {
        return this.waiting;
    }

    /**
     * receiving is filled from receiving_d and, like every other value here, is returned
     * unformatted.
     */
    public final String getReceiving() {
        return this.receiving;
    }

    public final String getSent() {
        return this.sent;
    }

    public final String getNoNetwork() {
        return this.noNetwork;
    }

    public final String getNoPort() {
        return this.noPort;
    }

    public final String getExpired() {
        return this.expired;
    }

    /**
     * Changing what retry returns also changes the retry label that pageTexts puts into the
     * transfer page texts.
     */
    public final String getRetry() {
        return this.retry;
    }

    public final String getBrowserTitle() {
        return this.browserTitle;
    }

    public final String getBrowserEmpty() {
        return this.browserEmpty;
    }

    public final String getSearching() {
        return this.searching;
    }

    public final String getPreviewTitle() {
        return this.previewTitle;
    }

    public final String getPreviewFrom() {
        return this.previewFrom;
    }

    /**
     * playlists is filled from d_playlist_s, while optPlaylists is filled from playlists_2. The
     * constructor types cannot tell these two apart, so keep their positions straight.
     */
    public final String getPlaylists() {
        return this.playlists;
    }

    public final String getFavorites() {
        return this.favorites;
    }

    public final String getOptPlaylists() {
        return this.optPlaylists;
    }

    public final String getOptPlaylistSettings() {
        return this.optPlaylistSettings;
    }

    public final String getOptApp() {
        return this.optApp;
    }

    /**
     * importButton is filled from import_txt_2, which is separate from the import_a_backup id used
     * for importTitle.
     */
    public final String getImportButton() {
        return this.importButton;
    }

    public final String getImporting() {
        return this.importing;
    }

    public final String getImportDone() {
        return this.importDone;
    }

    public final String getImportFailed() {
        return this.importFailed;
    }

    /**
     * restartNow is filled from the restart resource.
     */
    public final String getRestartNow() {
        return this.restartNow;
    }

    public final String getLegacyNote() {
        return this.legacyNote;
    }

    public final String getLegacyNoAccount() {
        return this.legacyNoAccount;
    }

    /**
     * reasonText returns errNotBackup for NOT_BACKUP. It is filled from
     * this_file_is_not_a_galvotia_backup.
     */
    public final String getErrNotBackup() {
        return this.errNotBackup;
    }

    public final String getErrCorrupt() {
        return this.errCorrupt;
    }

    public final String getErrNewer() {
        return this.errNewer;
    }

    public final String getErrTooLarge() {
        return this.errTooLarge;
    }

    /**
     * reasonText returns errUnreadable for both UNREADABLE and EMPTY, so changing this string
     * changes the message for both reasons.
     */
    public final String getErrUnreadable() {
        return this.errUnreadable;
    }

    public final String getPageSendIntro() {
        return this.pageSendIntro;
    }

    public final String getPageDownload() {
        return this.pageDownload;
    }

    public final String getPageReceiveIntro() {
        return this.pageReceiveIntro;
    }

    public final String getPageChoose() {
        return this.pageChoose;
    }

    public final String getPageSend() {
        return this.pageSend;
    }

    public final String getPageSending() {
        return this.pageSending;
    }

    public final String getPageDone() {
        return this.pageDone;
    }

    /**
     * pageError is the last constructor argument. pageTexts places it just before retry.
     */
    public final String getPageError() {
        return this.pageError;
    }

    private final String section;
    @NotNull
    private final String exportTitle;
    @NotNull
    private final String exportDesc;
    @NotNull
    private final String importTitle;
    @NotNull
    private final String importDesc;
    @NotNull
    private final String choose;
    @NotNull
    private final String exportHow;
    @NotNull
    private final String saveFile;
    @NotNull
    private final String saveFileDesc;
    @NotNull
    private final String saveDownloads;
    @NotNull
    private final String saveDownloadsDesc;
    @NotNull
    private final String share;
    @NotNull
    private final String shareDesc;
    @NotNull
    private final String toDevice;
    @NotNull
    private final String toDeviceDesc;
    @NotNull
    private final String importHow;
    @NotNull
    private final String openFile;
    @NotNull
    private final String openFileDesc;
    @NotNull
    private final String searchDevice;
    @NotNull
    private final String searchDeviceDesc;
    @NotNull
    private final String fromDevice;
    @NotNull
    private final String fromDeviceDesc;
    @NotNull
    private final String close;
    @NotNull
    private final String cancel;
    @NotNull
    private final String preparing;
    @NotNull
    private final String exported;
    @NotNull
    private final String exportFailed;
    @NotNull
    private final String reading;
    @NotNull
    private final String transferSendTitle;
    @NotNull
    private final String transferReceiveTitle;
    @NotNull
    private final String transferSendHint;
    @NotNull
    private final String transferReceiveHint;
    @NotNull
    private final String waiting;
    @NotNull
    private final String receiving;
    @NotNull
    private final String sent;
    @NotNull
    private final String noNetwork;
    @NotNull
    private final String noPort;
    @NotNull
    private final String expired;
    @NotNull
    private final String retry;
    @NotNull
    private final String browserTitle;
    @NotNull
    private final String browserEmpty;
    @NotNull
    private final String searching;
    @NotNull
    private final String previewTitle;
    @NotNull
    private final String previewFrom;
    /**
     * playlists and favorites are filled from d_playlist_s and d_favourite_s and are kept apart
     * from the opt fields that follow.
     */
    @NotNull
    private final String playlists;
    @NotNull
    private final String favorites;
    @NotNull
    private final String optPlaylists;
    @NotNull
    private final String optPlaylistSettings;
    @NotNull
    private final String optApp;
    @NotNull
    private final String importButton;
    @NotNull
    private final String importing;
    @NotNull
    private final String importDone;
    @NotNull
    private final String importFailed;
    @NotNull
    private final String restartNow;
    @NotNull
    private final String legacyNote;
    @NotNull
    private final String legacyNoAccount;
    @NotNull
    private final String errNotBackup;
    @NotNull
    private final String errCorrupt;
    @NotNull
    private final String errNewer;
    @NotNull
    private final String errTooLarge;
    /**
     * errUnreadable is the last err field. The err fields run in the same order as the reasonText
     * cases, apart from EMPTY.
     */
    @NotNull
    private final String errUnreadable;
    @NotNull
    private final String pageSendIntro;
    @NotNull
    private final String pageDownload;
    @NotNull
    private final String pageReceiveIntro;
    @NotNull
    private final String pageChoose;
    @NotNull
    private final String pageSend;
    @NotNull
    private final String pageSending;
    @NotNull
    private final String pageDone;
    /**
     * Adding a string needs five matching edits: a field, a constructor parameter with its
     * assignment, a getter, and an argument at the same position in backupTexts.
     */
    @NotNull
    private final String pageError;
}
