/*
 * End-to-end tests of RemoteRelay against the relay stub, with the test playing the other device
 * through the stub's HTTP endpoints. The first test registers a peer with its own RSA key and has
 * RemoteRelay.send deliver a playlist to it. It then opens the message with RSA-OAEP to unwrap an
 * AES key and AES-GCM to decrypt the JSON. It then builds the same kind of envelope by hand for
 * this device's published key and expects RemoteInboxHost to show the playlist and accept it. The
 * second test checks the failure for an unregistered MAC and that error's English text.
 */
package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.StubServers
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RemoteRelayTest {
    companion object {
        /** The offset of the stub run StubServers starts for this test JVM. */
        private val OFFSET by lazy { StubServers.port("xtream") - 18080 }

        @BeforeClass @JvmStatic
        fun startStubs() {
            // Runs once before the tests, so RemoteRelay and RemoteInboxHost reach the stubs this
            // JVM started.
            System.setProperty("galvotia.relay.url", "http://127.0.0.1:${18085 + OFFSET}")
            System.setProperty("galvotia.cloud.url", "http://127.0.0.1:${18084 + OFFSET}")
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * SHA-256 is used both as the digest and inside MGF1. Unwrapping and wrapping here only
     * succeed if RemoteRelay uses the same parameters.
     */
    private val oaep = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)

    /** The other device, as the relay knows it. */
    private val otherMac = "00:1A:79:0B:0B:0B"
    /**
     * A fresh 2048-bit pair for each test instance; the relay receives its public half on
     * registration.
     */
    private val otherKeys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val other = JSONObject().put("mac", otherMac).put("secret", "other-secret")

    /**
     * Error responses of 400 and above are read from the error stream, so their JSON body can
     * still be returned. A body that is not JSON makes the JSONObject constructor throw.
     */
    private fun relay(path: String, body: JSONObject): JSONObject {
        val c = URL("http://127.0.0.1:${18085 + OFFSET}$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(((if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes()).decodeToString())
    }

    /**
     * NO_WRAP keeps each encoding on one line, with no newline inside a JSON value.
     */
    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, which is at
     * least five seconds. It returns quietly on timeout, so the assertion that follows reports any
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @Test
    fun aPlaylistSentByMacArrivesInTheInboxAndIsAccepted() {
        // Registers a copy with the key added, leaving the shared other object as the bare
        // mac-and-secret body used later to read the inbox.
        relay("/v1/register", JSONObject(other.toString()).put("pub", b64(otherKeys.public.encoded)))

        // This device sends a playlist to the other one, which reads it with its own key.
        val sent = RemoteRelay.send(context, PlaylistAccount("1", "Home", "http://127.0.0.1:18080", "demo", "demo123"), "001A790B0B0B")
        // The target here has no colons, while the registration used colons. Getting Sent
        // therefore depends on both forms naming the same device. Any other result fails the cast.
        val id = (sent as RemoteRelay.SendResult.Sent).id
        // The first inbox message's blob is itself a JSON string holding the wrapped key k, the
        // nonce iv and the ciphertext d.
        val blob = JSONObject(relay("/v1/inbox", other).getJSONArray("messages").getJSONObject(0).getString("blob"))
        // Unwraps the AES key with the peer's private key.
        val key = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.DECRYPT_MODE, otherKeys.private, oaep) }
            .doFinal(Base64.decode(blob.getString("k"), Base64.NO_WRAP))
        // The tag is 128 bits. doFinal checks it and throws if the ciphertext or nonce does not
        // match.
        val plain = JSONObject(String(Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, Base64.decode(blob.getString("iv"), Base64.NO_WRAP)))
        }.doFinal(Base64.decode(blob.getString("d"), Base64.NO_WRAP))))
        assertEquals(listOf("xtream", "Home", "http://127.0.0.1:18080", "demo", "demo123"),
            listOf("type", "name", "url", "user", "pass").map { plain.getString(it) })
        // Checked after the peer has already fetched its inbox.
        assertEquals("delivered", RemoteRelay.status(id))

        // The other device sends one back: it shows in this device's inbox, which registered it, and is accepted.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { RemoteInboxHost(AppLanguage.ENGLISH) }
        // Polls the stub's admin device list until this device's MAC shows up in it.
        waitFor { RemoteRelay.myMac(context) in relay("/_admin/state", JSONObject()).getJSONArray("devices").toString() }
        // The relay hands out this device's public key as X.509 bytes in base64, which are rebuilt
        // into an RSA key here.
        val myKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(
            relay("/v1/key", JSONObject().put("mac", RemoteRelay.myMac(context))).getString("pub"), Base64.NO_WRAP)))
        // 32 random bytes give an AES-256 key, and the 12-byte nonce is the usual GCM size.
        val aes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val playlist = JSONObject().put("v", 1).put("type", "xtream").put("name", "Gift").put("url", "http://127.0.0.1:18080")
            .put("user", "trial").put("pass", "trial123").put("from", "Phone")
        val back = JSONObject()
            .put("k", b64(Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.ENCRYPT_MODE, myKey, oaep) }.doFinal(aes)))
            .put("iv", b64(iv))
            .put("d", b64(Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(Cipher.ENCRYPT_MODE, SecretKeySpec(aes, "AES"), GCMParameterSpec(128, iv))
            }.doFinal(playlist.toString().toByteArray())))
        // Sent as the other device, using the MAC and password string it registered with. The
        // returned id is used later to read the delivery status.
        val backId = relay("/v1/send", JSONObject().put("from", otherMac).put("secret", "other-secret")
            .put("to", RemoteRelay.myMac(context)).put("blob", back.toString())).getString("id")
        RemoteRelay.inboxNudge++ // what the cloud's long poll does when the relay tells it
        assertTrue(Dialogs.await("Gift"))
        // The sender name from the payload's from field must appear with a From prefix.
        assertTrue(Dialogs.texts().contains("From: Phone"))
        Dialogs.click("Accept")
        // Accepting stores the playlist as a new account, possibly after a delay, hence the wait.
        waitFor { PlaylistAccounts.list(context).any { it.name == "Gift" } }
        val added = PlaylistAccounts.list(context).single { it.name == "Gift" }
        assertEquals(listOf("http://127.0.0.1:18080", "trial", "trial123"), listOf(added.serverUrl, added.username, added.password))
        // The relay status for the reply becomes accepted only after the app reports back, so the
        // test waits for it before asserting.
        waitFor { relay("/v1/status", JSONObject().put("id", backId)).optString("status") == "accepted" }
        assertEquals("accepted", relay("/v1/status", JSONObject().put("id", backId)).optString("status"))
    }

    @Test
    fun aSendToAMacTheRelayDoesNotKnowSaysSo() {
        // This MAC was never registered with the relay.
        val sent = RemoteRelay.send(context, PlaylistAccount("1", "Home", "http://127.0.0.1:18080", "demo", "demo123"), "001A790C0C0C")
        assertEquals(RemoteRelay.SendResult.Failed(RemoteRelay.SendError.UNKNOWN_DEVICE), sent)
        // errorText must map UNKNOWN_DEVICE to this exact English sentence.
        assertEquals("The target device is unknown.", errorText(remoteTexts(AppLanguage.ENGLISH), RemoteRelay.SendError.UNKNOWN_DEVICE))
    }
}
