/*
 * Builds a BackupTexts for a language by looking up each string through L10nKt.tr with that
 * language. It also provides two helpers that only read an existing instance. reasonText maps a
 * LivaBackup.Reason to one of the err strings, and pageTexts repacks the page strings into
 * BackupTransfer.PageTexts. A caller builds the BackupTexts first and then hands it to the
 * helpers, neither of which calls tr itself.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.R;
import com.galvotia.player.data.settings.LivaBackup;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.common.BackupTransfer;

import org.jetbrains.annotations.NotNull;

import kotlin.NoWhenBranchMatchedException;

public final class BackupTextsKt {
    /**
     * Each call builds a fresh BackupTexts, with one tr lookup per string, so callers that need
     * the texts repeatedly can keep the returned instance.
     */
    @NotNull
    public static final BackupTexts backupTexts(@NotNull AppLanguage lang) {
        // Arguments are positional and must follow the BackupTexts constructor order.
        // choose_a_file appears twice, once for openFile and once for pageChoose. Within the
        // transfer-page group, pageChoose comes right after pageReceiveIntro.
        return new BackupTexts(L10nKt.tr(lang, R.string.backup_and_transfer), L10nKt.tr(lang, R.string.export_full_backup), L10nKt.tr(lang, R.string.playlists_playlist_settings_favourites), L10nKt.tr(lang, R.string.import_a_backup), L10nKt.tr(lang, R.string.restores_the_playlists_and_settings_of_a), L10nKt.tr(lang, R.string.choose_2), L10nKt.tr(lang, R.string.export_to), L10nKt.tr(lang, R.string.save_the_file), L10nKt.tr(lang, R.string.choose_the_location_phone_memory_card), L10nKt.tr(lang, R.string.save_to_downloads), L10nKt.tr(lang, R.string.downloads_galvotia_folder_on_this), L10nKt.tr(lang, R.string.share), L10nKt.tr(lang, R.string.telegram_whatsapp_email_drive), L10nKt.tr(lang, R.string.to_another_device_qr_code), L10nKt.tr(lang, R.string.the_phone_scans_the_qr_code_and), L10nKt.tr(lang, R.string.import_from), L10nKt.tr(lang, R.string.choose_a_file), L10nKt.tr(lang, R.string.galvotia_file_on_this_device), L10nKt.tr(lang, R.string.search_this_device), L10nKt.tr(lang, R.string.downloads_and_usb_drives), L10nKt.tr(lang, R.string.from_another_device_qr_code), L10nKt.tr(lang, R.string.the_phone_scans_the_qr_code_and_sends), L10nKt.tr(lang, R.string.close), L10nKt.tr(lang, R.string.cancel), L10nKt.tr(lang, R.string.preparing_the_backup), L10nKt.tr(lang, R.string.backup_saved_s), L10nKt.tr(lang, R.string.the_backup_could_not_be_saved_nothing), L10nKt.tr(lang, R.string.reading_the_file), L10nKt.tr(lang, R.string.send_to_another_device), L10nKt.tr(lang, R.string.receive_from_another_device), L10nKt.tr(lang, R.string.scan_this_qr_code_with_the_phone_camera), L10nKt.tr(lang, R.string.scan_this_qr_code_with_the_phone_camera_2), L10nKt.tr(lang, R.string.waiting_for_the_phone), L10nKt.tr(lang, R.string.receiving_d), L10nKt.tr(lang, R.string.backup_downloaded_on_the_other_device), L10nKt.tr(lang, R.string.no_wi_fi_connection_connect_this_device), L10nKt.tr(lang, R.string.the_transfer_could_not_start_please_try), L10nKt.tr(lang, R.string.the_code_has_expired_reopen_the_window), L10nKt.tr(lang, R.string.try_again), L10nKt.tr(lang, R.string.backups_found), L10nKt.tr(lang, R.string.no_galvotia_backup_found_on_this), L10nKt.tr(lang, R.string.searching), L10nKt.tr(lang, R.string.import_this_backup), L10nKt.tr(lang, R.string.backup_from_s), L10nKt.tr(lang, R.string.d_playlist_s), L10nKt.tr(lang, R.string.d_favourite_s), L10nKt.tr(lang, R.string.playlists_2), L10nKt.tr(lang, R.string.playlist_settings_categories_channels), L10nKt.tr(lang, R.string.app_settings_theme_player_language), L10nKt.tr(lang, R.string.import_txt_2), L10nKt.tr(lang, R.string.importing), L10nKt.tr(lang, R.string.import_complete_1_d_playlist_s_added_2_d), L10nKt.tr(lang, R.string.the_import_failed_nothing_was_changed), L10nKt.tr(lang, R.string.restart), L10nKt.tr(lang, R.string.old_backup_file_it_does_not_contain_the), L10nKt.tr(lang, R.string.add_a_playlist_first_then_import_this), L10nKt.tr(lang, R.string.this_file_is_not_a_galvotia_backup), L10nKt.tr(lang, R.string.the_file_is_incomplete_or_damaged_export), L10nKt.tr(lang, R.string.this_backup_comes_from_a_newer_version), L10nKt.tr(lang, R.string.the_file_is_too_large), L10nKt.tr(lang, R.string.the_file_could_not_be_read), L10nKt.tr(lang, R.string.download_the_galvotia_backup_to_this), L10nKt.tr(lang, R.string.download_2), L10nKt.tr(lang, R.string.choose_the_galvotia_backup_file), L10nKt.tr(lang, R.string.choose_a_file), L10nKt.tr(lang, R.string.send), L10nKt.tr(lang, R.string.sending), L10nKt.tr(lang, R.string.sent_confirm_the_import_on_the_tv), L10nKt.tr(lang, R.string.sending_failed_check_that_you_are_on_the));
    }

    /**
     * Returns the user-facing message for a backup that could not be used. Each listed reason maps
     * to exactly one err getter.
     */
    @NotNull
    public static final String reasonText(@NotNull BackupTexts texts, @NotNull LivaBackup.Reason reason) {
        // This is a switch on an enum, so a null reason throws NullPointerException before any
        // case is tested.
        switch (reason) {
            case NOT_BACKUP: {
                return texts.getErrNotBackup();
            }
            case CORRUPT: {
                return texts.getErrCorrupt();
            }
            case NEWER_VERSION: {
                return texts.getErrNewer();
            }
            case TOO_LARGE: {
                return texts.getErrTooLarge();
            }
            // UNREADABLE falls through to the EMPTY case because it has no body of its own, so
            // both reasons return errUnreadable.
            case UNREADABLE: 
            case EMPTY: {
                return texts.getErrUnreadable();
            }
        }
        // Reached only when reason is a constant the switch does not list. In that case the
        // exception is thrown instead of any message being returned.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Builds from an existing BackupTexts without any further tr calls, so the page strings stay
     * in whatever language texts was built with.
     */
    @NotNull
    public static final BackupTransfer.PageTexts pageTexts(@NotNull BackupTexts texts) {
        // "GalvoTia" is passed as a fixed literal, not through tr, so it reads the same in every
        // language. The page strings follow in the PageTexts order, with the shared retry string
        // last.
        return new BackupTransfer.PageTexts("GalvoTia", texts.getPageSendIntro(), texts.getPageDownload(), texts.getPageReceiveIntro(), texts.getPageChoose(), texts.getPageSend(), texts.getPageSending(), texts.getPageDone(), texts.getPageError(), texts.getRetry());
    }
}
