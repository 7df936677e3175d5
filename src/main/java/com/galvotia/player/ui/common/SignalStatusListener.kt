package com.galvotia.player.ui.common

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.net.ErrorJournal

// Suit les transitions, reprises et erreurs du lecteur pour l’état du signal.
internal class SignalStatusListener(
    private val player: ExoPlayer,
    private val reasonState: MutableState<String?>,
    private val troubleState: MutableState<Boolean>,
    private val troubleUriState: MutableState<String?>,
    private val recoveredAtState: MutableState<Long>,
    private val streakState: MutableState<Int>,
    private val troubleSinceState: MutableState<Long>,
    private val lostState: MutableState<Boolean>,
    private val errorTickState: MutableState<Int>,
    private val inUseState: MutableState<String?>,
    private val itemUriState: MutableState<String?>,
) : Player.Listener {
    /**
     * Trouble clears only for a non-null URI that differs from the failed one; null items change
     * nothing.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val uri = mediaItem?.localConfiguration?.uri?.toString()
        if (uri != null && uri != itemUriState.value) {
            // Nouvelle vidéo : les échecs de décodage ne valent que
            // pour la précédente, on oublie pour retester.
            AudioDecoders.forgetVideoFailures()
            itemUriState.value = uri
        }

        // Une autre URL est en lecture : le problème concernait
        // la précédente.
        if (troubleState.value && uri != null && uri != troubleUriState.value) {
            recovered(
                troubleState,
                troubleSinceState,
                reasonState,
                recoveredAtState,
                lostState,
                inUseState,
            )
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // READY counts as recovery even with no trouble active; only this call passes the trailing
        // true.
        if (playbackState == Player.STATE_READY) {
            recovered(
                troubleState,
                troubleSinceState,
                reasonState,
                recoveredAtState,
                lostState,
                inUseState,
                true,
            )
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Checked first, so falling behind the live window never raises trouble or bumps
        // errorTickState.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Le lecteur est sorti de la fenêtre live : on repart
            // du direct sans tout reconnecter.
            try {
                player.seekToDefaultPosition()
                player.prepare()
            } catch (_: Throwable) {
            }
            return
        }
        // Runs before the 4000-range check, so a decoding error that AudioDecoders learns never
        // sets lostState.
        if (AudioDecoders.learn(error)) {
            // Erreur apprise par AudioDecoders : reconnexion
            // silencieuse, sans panneau ni décompte.
            try {
                player.reconnect()
            } catch (_: Throwable) {
            }
            return
        }
        // 4000..4999 is the Media3 decoding error range; reclaimed resources are excluded and fall
        // through to ordinary trouble.
        if (error.errorCode in 4000..4999 && error.errorCode != PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED) {
            // Aucun décodeur n’arrive à lire cette vidéo : on le
            // journalise une seule fois et on arrête les essais.
            if (reasonState.value != "LIVA_DECODER") {
                // The reason still holds the previous value here, so a repeated decoder failure is
                // logged once.
                ErrorJournal.log(
                    "DECODER",
                    "aucun décodeur ne lit cette vidéo (${error.errorCodeName}) : arrêt des essais",
                )
            }
            startTrouble(
                player,
                reasonState,
                troubleState,
                troubleUriState,
                recoveredAtState,
                streakState,
                troubleSinceState,
                "LIVA_DECODER",
            )
            // Only decoder failures set lostState; generic errors below leave it unchanged.
            lostState.value = true
            errorTickState.value += 1
            return
        }
        startTrouble(
            player,
            reasonState,
            troubleState,
            troubleUriState,
            recoveredAtState,
            streakState,
            troubleSinceState,
            describeError(error),
        )
        // Bumped on every generic error, even when the reason text is the same.
        errorTickState.value += 1
    }
}
