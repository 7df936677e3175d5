/*
 * Produces the HTML page of a phone remote control as one string that carries its own CSS and
 * script and talks to the device through /api/ endpoints. The constant TEMPLATE holds a single
 * __REMOTE_TEXTS__ marker, and buildHtml swaps it for a JSON map that remoteTexts builds by
 * walking every AppLanguage and resolving the same fourteen string resources in each. createHtml
 * rebuilds the page on each call, while getHtml builds it once through a Kotlin Lazy and then
 * returns the stored string. buildHtml is static but remoteTexts is an instance method, so the
 * builder reaches it through INSTANCE; the Lazy delays that call until INSTANCE is assigned. In
 * the browser, the injected map fills labels and placeholders, and button presses and touchpad
 * gestures become POST requests to /api/key, /api/text, /api/open, /api/category or /api/channels,
 * each carrying the pin taken from the page URL.
 */
package com.galvotia.player.ui.common;

import androidx.annotation.NonNull;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Page web de la télécommande. */
public final class RemotePage {
    /**
     * Private so that INSTANCE stays the only object; public members are either static or called
     * on that one instance.
     */
    private RemotePage() {}

    /** Textes par langue, injectés dans la page à la place de __REMOTE_TEXTS__. */
    @NonNull private String remoteTexts() {
        // Resource ids in the order they are paired with the JSON keys: the id at position n is
        // stored under keys[n], so both sequences must keep the same length and order. With
        // fourteen of each, remote_back lands under back and remote_type under type; an id added
        // here without a matching key makes keys[i++] run past the end of the array and throw
        // ArrayIndexOutOfBoundsException.
        java.util.List<Integer> ids = Arrays.asList(
                R.string.remote_back, R.string.remote_home, R.string.remote_play, R.string.remote_kb,
                R.string.remote_ch, R.string.remote_del, R.string.remote_on, R.string.remote_off,
                R.string.remote_pin, R.string.remote_none, R.string.remote_opened,
                R.string.remote_cats, R.string.remote_search, R.string.remote_type);
        // Property names the page script reads as t.back, t.kb, t.on, t.cats and so on. Renaming
        // one that the script uses means renaming the matching t.<name> inside TEMPLATE, or the
        // script gets undefined for that text.
        String[] keys = {"back","home","play","kb","ch","del","on","off","pin","none","opened",
                "cats","search","type"};
        // Outer map keyed by language web code, each value holding one language's texts, shaped
        // like {"<webCode>": {"back": "...", "home": "...", ...}, ...}.
        org.json.JSONObject root = new org.json.JSONObject();
        // JSONObject.put declares the checked JSONException; the catch turns it into an unchecked
        // throw, so remoteTexts needs no throws clause and buildHtml can call it directly.
        try {
            // One pass per AppLanguage value, in enum order; getEntries is the Kotlin enum entries
            // list as seen from Java.
            for (AppLanguage language : AppLanguage.getEntries()) {
                // A fresh object for each language, so each language's texts sit under their own
                // key and never mix with another language's texts.
                org.json.JSONObject o = new org.json.JSONObject();
                // Reset for each language because it walks keys in step with ids; without the
                // reset, the second language would start at index 14 and overflow on its first
                // put.
                int i = 0;
                // Iterating Integer elements into an int unboxes each resource id.
                for (int id : ids) {
                    // Pairs keys[i] with the text L10nKt.tr resolves for this language and
                    // resource, then advances i so the next id takes the next key.
                    o.put(keys[i++], L10nKt.tr(language, id));
                }
                // Stores the texts under the language's web code, which the page compares against
                // the browser's navigator.language. put overwrites, so two languages with the same
                // web code would leave only the later one in the map.
                root.put(language.getWebCode(), o);
            }
        } catch (JSONException e) {
            // sneakyThrow never returns normally. The throw in front of it only tells the compiler
            // that this branch ends, and the original JSONException propagates unwrapped.
            throw sneakyThrow(e);
        }
        // Compact JSON text. JSON object syntax is also a JavaScript object literal, which is why
        // the page script can assign it directly to T without parsing it.
        return root.toString();
    }

    /**
     * Builds a whole page from scratch. The template is fixed and only the text map varies, so
     * each call resolves every string again for every language.
     */
    @NonNull private static String buildHtml() {
        // String.replace swaps each literal occurrence of the marker, and the template holds
        // exactly one, in the var T assignment of the script. remoteTexts is reached through
        // INSTANCE, so this line needs INSTANCE to be set, which holds once class initialization
        // has finished.
        return TEMPLATE.replace("__REMOTE_TEXTS__", INSTANCE.remoteTexts());
    }

    /**
     * Returns a newly built page on each call, with no caching; getHtml returns the same content
     * but builds it only once.
     */
    @NonNull
    public static String createHtml() {
        // Shares the private builder with the Lazy, so both paths always produce identical text.
        return buildHtml();
    }

    /**
     * A self-contained page holding CSS, markup and script. The script picks texts by T[lowercased
     * navigator.language], then by its first two letters, then T.en, so fr-CA tries fr-ca, then
     * fr. call() appends the URL pin to each POST, and a 403 marks the device offline and shows
     * t.pin. On the touchpad, a press within 0.2 × pad width of the centre means ok; otherwise the
     * dominant axis picks the direction. A drag past 34 px sends a direction and restarts from
     * that point, and holding a press for 450 ms repeats it every 140 ms.
     */
    private static final String TEMPLATE = "<!doctype html>\n" +
        "<html>\n" +
        "<head>\n" +
        "<meta charset=\"utf-8\">\n" +
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no, viewport-fit=cover\">\n" +
        "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
        "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black-translucent\">\n" +
        "<meta name=\"theme-color\" content=\"#000000\">\n" +
        "<title>GalvoTia Remote</title>\n" +
        "<style>\n" +
        ":root {\n" +
        "  color-scheme: dark;\n" +
        "  --bg: #000;\n" +
        "  --pad: #1c1c1e;\n" +
        "  --pad2: #2c2c2e;\n" +
        "  --key: #2c2c2e;\n" +
        "  --key-press: #3a3a3c;\n" +
        "  --text: #f5f5f7;\n" +
        "  --muted: #8e8e93;\n" +
        "  --line: rgba(255,255,255,.08);\n" +
        "  --accent: #ff8a1f;\n" +
        "  --ok: #34c759;\n" +
        "}\n" +
        "* { box-sizing: border-box; -webkit-tap-highlight-color: transparent; -webkit-user-select: none; user-select: none; }\n" +
        "html, body { margin: 0; height: 100%; background: var(--bg); color: var(--text);\n" +
        "  font-family: -apple-system, BlinkMacSystemFont, \"SF Pro Text\", \"Segoe UI\", Roboto, sans-serif; overscroll-behavior: none; }\n" +
        "main { max-width: 420px; margin: 0 auto; min-height: 100%; display: flex; flex-direction: column;\n" +
        "  padding: calc(14px + env(safe-area-inset-top)) 22px calc(22px + env(safe-area-inset-bottom)); gap: 22px; }\n" +
        "\n" +
        "header { display: flex; align-items: center; justify-content: space-between; }\n" +
        ".device { display: flex; align-items: center; gap: 10px; }\n" +
        ".device .tv { width: 34px; height: 34px; border-radius: 10px; background: var(--pad2); display: grid; place-items: center; }\n" +
        ".device b { display: block; font-size: 15px; font-weight: 600; letter-spacing: -.2px; }\n" +
        ".device small { display: flex; align-items: center; gap: 6px; color: var(--muted); font-size: 12px; }\n" +
        ".dot { width: 7px; height: 7px; border-radius: 50%; background: var(--muted); transition: background .3s; }\n" +
        ".dot.on { background: var(--ok); box-shadow: 0 0 8px rgba(52,199,89,.7); }\n" +
        ".brand { font-size: 13px; color: var(--muted); letter-spacing: .2px; }\n" +
        ".brand em { font-style: normal; color: var(--accent); font-weight: 600; }\n" +
        "\n" +
        ".touchpad { position: relative; width: 100%; aspect-ratio: 1 / 1; border-radius: 44px;\n" +
        "  background: radial-gradient(120% 120% at 50% 0%, #26262a 0%, var(--pad) 60%);\n" +
        "  box-shadow: inset 0 1px 0 rgba(255,255,255,.06), 0 20px 40px rgba(0,0,0,.6);\n" +
        "  touch-action: none; overflow: hidden; }\n" +
        ".touchpad .ring { position: absolute; inset: 14%; border-radius: 50%; border: 1px solid var(--line); }\n" +
        ".touchpad .center { position: absolute; left: 50%; top: 50%; width: 30%; aspect-ratio: 1 / 1; transform: translate(-50%, -50%);\n" +
        "  border-radius: 50%; background: var(--pad2); box-shadow: inset 0 1px 0 rgba(255,255,255,.08); transition: transform .12s, background .12s; }\n" +
        ".touchpad .center.press { transform: translate(-50%, -50%) scale(.94); background: var(--key-press); }\n" +
        ".touchpad .arrow { position: absolute; width: 22px; height: 22px; opacity: .55; transition: opacity .12s, transform .12s; }\n" +
        ".touchpad .arrow.flash { opacity: 1; }\n" +
        ".a-up { left: 50%; top: 7%; transform: translateX(-50%); }\n" +
        ".a-down { left: 50%; bottom: 7%; transform: translateX(-50%) rotate(180deg); }\n" +
        ".a-left { top: 50%; left: 7%; transform: translateY(-50%) rotate(-90deg); }\n" +
        ".a-right { top: 50%; right: 7%; transform: translateY(-50%) rotate(90deg); }\n" +
        ".ripple { position: absolute; width: 90px; height: 90px; margin: -45px 0 0 -45px; border-radius: 50%;\n" +
        "  background: rgba(255,255,255,.12); pointer-events: none; animation: rip .45s ease-out forwards; }\n" +
        "@keyframes rip { from { transform: scale(.2); opacity: 1; } to { transform: scale(1.6); opacity: 0; } }\n" +
        "\n" +
        ".keys { display: grid; grid-template-columns: repeat(4, 1fr); gap: 14px; justify-items: center; }\n" +
        ".key { width: 64px; height: 64px; border-radius: 50%; border: 0; background: var(--key); color: var(--text);\n" +
        "  display: grid; place-items: center; box-shadow: inset 0 1px 0 rgba(255,255,255,.07); transition: transform .1s, background .1s; }\n" +
        ".key:active, .key.press { transform: scale(.92); background: var(--key-press); }\n" +
        ".key svg { width: 26px; height: 26px; }\n" +
        ".label { font-size: 10px; color: var(--muted); margin-top: 6px; text-align: center; }\n" +
        ".cell { display: flex; flex-direction: column; align-items: center; }\n" +
        "\n" +
        ".lower { display: grid; grid-template-columns: 64px 1fr 64px; gap: 14px; align-items: stretch; }\n" +
        ".rocker button svg { width: 22px; height: 22px; }\n" +
        ".twin { display: grid; grid-template-columns: 1fr 1fr; gap: 12px; }\n" +
        ".twin .pill { justify-content: center; padding: 0; }\n" +
        ".rocker { border-radius: 32px; background: var(--key); display: flex; flex-direction: column; overflow: hidden;\n" +
        "  box-shadow: inset 0 1px 0 rgba(255,255,255,.07); }\n" +
        ".rocker button { flex: 1; border: 0; background: transparent; color: var(--text); font-size: 13px; font-weight: 600; padding: 18px 0; }\n" +
        ".rocker button:active { background: var(--key-press); }\n" +
        ".rocker span { height: 1px; background: var(--line); margin: 0 14px; }\n" +
        ".wide { display: grid; gap: 12px; }\n" +
        ".pill { border: 0; border-radius: 22px; background: var(--key); color: var(--text); font: inherit; font-size: 15px; font-weight: 500;\n" +
        "  display: flex; align-items: center; gap: 12px; padding: 0 18px; min-height: 58px; box-shadow: inset 0 1px 0 rgba(255,255,255,.07); }\n" +
        ".pill:active { background: var(--key-press); transform: scale(.98); }\n" +
        ".pill svg { width: 22px; height: 22px; color: var(--accent); }\n" +
        "\n" +
        ".toast { position: fixed; left: 50%; bottom: calc(24px + env(safe-area-inset-bottom)); transform: translateX(-50%) translateY(20px);\n" +
        "  background: rgba(44,44,46,.95); backdrop-filter: blur(20px); -webkit-backdrop-filter: blur(20px); padding: 12px 18px; border-radius: 16px;\n" +
        "  font-size: 13px; opacity: 0; transition: .25s; pointer-events: none; max-width: 90%; text-align: center; }\n" +
        ".toast.show { opacity: 1; transform: translateX(-50%) translateY(0); }\n" +
        "\n" +
        ".scrim { position: fixed; inset: 0; background: rgba(0,0,0,.5); opacity: 0; pointer-events: none; transition: opacity .25s; }\n" +
        ".scrim.show { opacity: 1; pointer-events: auto; }\n" +
        ".sheet { position: fixed; left: 0; right: 0; bottom: 0; max-width: 520px; margin: 0 auto; max-height: 82%;\n" +
        "  background: rgba(28,28,30,.97); backdrop-filter: blur(30px); -webkit-backdrop-filter: blur(30px);\n" +
        "  border-radius: 22px 22px 0 0; padding: 10px 18px calc(18px + env(safe-area-inset-bottom));\n" +
        "  transform: translateY(105%); transition: transform .32s cubic-bezier(.2,.8,.2,1); display: flex; flex-direction: column; }\n" +
        ".sheet.show { transform: translateY(0); }\n" +
        ".grab { width: 38px; height: 5px; border-radius: 3px; background: #48484a; margin: 0 auto 12px; }\n" +
        ".sheet h3 { margin: 0 0 12px; font-size: 17px; font-weight: 600; text-align: center; }\n" +
        ".field { display: flex; align-items: center; gap: 8px; background: #2c2c2e; border-radius: 12px; padding: 0 12px; }\n" +
        ".field svg { width: 18px; height: 18px; color: var(--muted); flex: none; }\n" +
        ".field input { flex: 1; min-width: 0; border: 0; outline: 0; background: transparent; color: var(--text); font: inherit; font-size: 16px;\n" +
        "  padding: 12px 0; -webkit-user-select: text; user-select: text; }\n" +
        ".send { border: 0; border-radius: 12px; background: var(--accent); color: #111; font: inherit; font-weight: 600; padding: 12px 18px; margin-top: 12px; width: 100%; }\n" +
        ".list { margin-top: 12px; overflow: auto; border-radius: 12px; background: #2c2c2e; -webkit-overflow-scrolling: touch; }\n" +
        ".crumb { display: flex; align-items: center; gap: 6px; margin-top: 12px; color: var(--accent); font-size: 15px; }\n" +
        ".crumb button { border: 0; background: transparent; color: var(--accent); font: inherit; padding: 4px 0; display: flex; align-items: center; gap: 2px; }\n" +
        ".crumb b { color: var(--text); font-weight: 600; margin-left: auto; overflow: hidden; text-overflow: ellipsis; white-space: nowrap; max-width: 60%; }\n" +
        ".list .row { display: flex; align-items: center; gap: 10px; }\n" +
        ".list .row span { flex: 1; overflow: hidden; text-overflow: ellipsis; white-space: nowrap; }\n" +
        ".list .row small { color: var(--muted); font-size: 13px; }\n" +
        ".list .row i { color: #636366; font-style: normal; font-size: 18px; }\n" +
        ".list div { padding: 14px 16px; font-size: 15px; border-bottom: 1px solid var(--line); -webkit-user-select: none; }\n" +
        ".list div:last-child { border-bottom: 0; }\n" +
        ".list div:active { background: #3a3a3c; }\n" +
        ".empty { color: var(--muted); font-size: 14px; text-align: center; padding: 18px 0; }\n" +
        "</style>\n" +
        "</head>\n" +
        "<body>\n" +
        "<main>\n" +
        "  <header>\n" +
        "    <div class=\"device\">\n" +
        "      <div class=\"tv\">\n" +
        "        <svg viewBox=\"0 0 24 24\" width=\"18\" height=\"18\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"1.8\" stroke-linecap=\"round\"><rect x=\"3\" y=\"5\" width=\"18\" height=\"12\" rx=\"2\"/><path d=\"M8 20h8\"/></svg>\n" +
        "      </div>\n" +
        "      <div>\n" +
        "        <b id=\"name\">GalvoTia TV</b>\n" +
        "        <small><span class=\"dot\" id=\"dot\"></span><span id=\"state\">…</span></small>\n" +
        "      </div>\n" +
        "    </div>\n" +
        "    <div class=\"brand\">Liva<em>Stream</em></div>\n" +
        "  </header>\n" +
        "\n" +
        "  <div class=\"touchpad\" id=\"pad\">\n" +
        "    <div class=\"ring\"></div>\n" +
        "    <svg class=\"arrow a-up\" viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"2.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M6 15l6-6 6 6\"/></svg>\n" +
        "    <svg class=\"arrow a-down\" viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"2.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M6 15l6-6 6 6\"/></svg>\n" +
        "    <svg class=\"arrow a-left\" viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"2.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M6 15l6-6 6 6\"/></svg>\n" +
        "    <svg class=\"arrow a-right\" viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"2.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M6 15l6-6 6 6\"/></svg>\n" +
        "    <div class=\"center\" id=\"center\"></div>\n" +
        "  </div>\n" +
        "\n" +
        "  <div class=\"keys\">\n" +
        "    <div class=\"cell\"><button class=\"key\" data-k=\"back\" aria-label=\"Back\">\n" +
        "      <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2.2\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M15 5l-7 7 7 7\"/></svg>\n" +
        "    </button><div class=\"label\" id=\"l_back\">Back</div></div>\n" +
        "    <div class=\"cell\"><button class=\"key\" data-k=\"home\" aria-label=\"Home\">\n" +
        "      <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><rect x=\"3\" y=\"5\" width=\"18\" height=\"12\" rx=\"2\"/><path d=\"M8 20h8\"/></svg>\n" +
        "    </button><div class=\"label\" id=\"l_home\">Home</div></div>\n" +
        "    <div class=\"cell\"><button class=\"key\" data-k=\"playpause\" aria-label=\"Play/Pause\">\n" +
        "      <svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M4 5.5v13l8-6.5z\"/><rect x=\"14\" y=\"5.5\" width=\"2.6\" height=\"13\" rx=\"1\"/><rect x=\"18.4\" y=\"5.5\" width=\"2.6\" height=\"13\" rx=\"1\"/></svg>\n" +
        "    </button><div class=\"label\" id=\"l_play\">Play</div></div>\n" +
        "    <div class=\"cell\"><button class=\"key\" id=\"kbBtn\" aria-label=\"Keyboard\">\n" +
        "      <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"1.8\" stroke-linecap=\"round\"><rect x=\"2.5\" y=\"6\" width=\"19\" height=\"12\" rx=\"2.5\"/><path d=\"M6 10h.01M9.5 10h.01M13 10h.01M16.5 10h.01M8 14h8\"/></svg>\n" +
        "    </button><div class=\"label\" id=\"l_kb\">Keyboard</div></div>\n" +
        "  </div>\n" +
        "\n" +
        "  <div class=\"lower\">\n" +
        "    <div class=\"rocker\">\n" +
        "      <button data-k=\"chup\">CH +</button>\n" +
        "      <span></span>\n" +
        "      <button data-k=\"chdown\">CH −</button>\n" +
        "    </div>\n" +
        "    <div class=\"wide\">\n" +
        "      <button class=\"pill\" id=\"chBtn\">\n" +
        "        <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\"><path d=\"M4 6h16M4 12h16M4 18h10\"/></svg>\n" +
        "        <span id=\"l_channels\">Channels</span>\n" +
        "      </button>\n" +
        "      <div class=\"twin\">\n" +
        "        <button class=\"pill\" data-k=\"del\" aria-label=\"Delete\">\n" +
        "          <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M21 5H9l-6 7 6 7h12a1 1 0 0 0 1-1V6a1 1 0 0 0-1-1z\"/><path d=\"M17 9l-5 6M12 9l5 6\"/></svg>\n" +
        "        </button>\n" +
        "        <button class=\"pill\" data-k=\"mute\" aria-label=\"Mute\">\n" +
        "          <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M4 9v6h4l5 4V5L8 9H4z\"/><path d=\"M17 9l4 6M21 9l-4 6\"/></svg>\n" +
        "        </button>\n" +
        "      </div>\n" +
        "    </div>\n" +
        "    <div class=\"rocker\">\n" +
        "      <button data-k=\"volup\" aria-label=\"Volume +\">\n" +
        "        <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2.2\" stroke-linecap=\"round\"><path d=\"M12 5v14M5 12h14\"/></svg>\n" +
        "      </button>\n" +
        "      <span></span>\n" +
        "      <button data-k=\"voldown\" aria-label=\"Volume −\">\n" +
        "        <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2.2\" stroke-linecap=\"round\"><path d=\"M5 12h14\"/></svg>\n" +
        "      </button>\n" +
        "    </div>\n" +
        "  </div>\n" +
        "</main>\n" +
        "\n" +
        "<div class=\"scrim\" id=\"scrim\"></div>\n" +
        "\n" +
        "<div class=\"sheet\" id=\"kbSheet\">\n" +
        "  <div class=\"grab\"></div>\n" +
        "  <h3 id=\"t_kb\">Keyboard</h3>\n" +
        "  <div class=\"field\">\n" +
        "    <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\"><rect x=\"2.5\" y=\"6\" width=\"19\" height=\"12\" rx=\"2.5\"/><path d=\"M8 14h8\"/></svg>\n" +
        "    <input id=\"text\" autocomplete=\"off\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" enterkeyhint=\"send\">\n" +
        "  </div>\n" +
        "  <button class=\"send\" id=\"sendText\">OK</button>\n" +
        "</div>\n" +
        "\n" +
        "<div class=\"sheet\" id=\"chSheet\">\n" +
        "  <div class=\"grab\"></div>\n" +
        "  <h3 id=\"t_ch\">Channels</h3>\n" +
        "  <div class=\"field\">\n" +
        "    <svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2\" stroke-linecap=\"round\"><circle cx=\"11\" cy=\"11\" r=\"7\"/><path d=\"M20 20l-4-4\"/></svg>\n" +
        "    <input id=\"q\" autocomplete=\"off\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" enterkeyhint=\"search\">\n" +
        "  </div>\n" +
        "  <div class=\"crumb\" id=\"crumb\" style=\"display:none\">\n" +
        "    <button id=\"crumbBack\"><svg viewBox=\"0 0 24 24\" width=\"18\" height=\"18\" fill=\"none\" stroke=\"currentColor\" stroke-width=\"2.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M15 5l-7 7 7 7\"/></svg><span id=\"l_cats\">Categories</span></button>\n" +
        "    <b id=\"crumbName\"></b>\n" +
        "  </div>\n" +
        "  <div class=\"list\" id=\"list\"></div>\n" +
        "</div>\n" +
        "\n" +
        "<div class=\"toast\" id=\"toast\"></div>\n" +
        "\n" +
        "<script>\n" +
        "(function () {\n" +
        "  var pin = new URLSearchParams(location.search).get('pin') || '';\n" +
        "  var nav = (navigator.language || 'en').toLowerCase();\n" +
        "  var T = __REMOTE_TEXTS__;\n" +
        "  var t = T[nav] || T[nav.slice(0, 2)] || T.en;\n" +
        "  function el(id) { return document.getElementById(id); }\n" +
        "  el('l_back').textContent = t.back; el('l_home').textContent = t.home; el('l_play').textContent = t.play;\n" +
        "  el('l_kb').textContent = t.kb; el('l_channels').textContent = t.ch;\n" +
        "  el('t_kb').textContent = t.kb; el('t_ch').textContent = t.ch; el('l_cats').textContent = t.cats;\n" +
        "  el('q').placeholder = t.search; el('text').placeholder = t.type;\n" +
        "\n" +
        "  var toastTimer = null;\n" +
        "  function toast(msg) {\n" +
        "    var box = el('toast'); box.textContent = msg; box.classList.add('show');\n" +
        "    clearTimeout(toastTimer); toastTimer = setTimeout(function () { box.classList.remove('show'); }, 2200);\n" +
        "  }\n" +
        "  function setOnline(on) { el('dot').className = on ? 'dot on' : 'dot'; el('state').textContent = on ? t.on : t.off; }\n" +
        "  function buzz() { if (navigator.vibrate) navigator.vibrate(8); }\n" +
        "\n" +
        "  function call(path, cb) {\n" +
        "    var sep = path.indexOf('?') < 0 ? '?' : '&';\n" +
        "    fetch(path + sep + 'pin=' + encodeURIComponent(pin), { method: 'POST' })\n" +
        "      .then(function (r) {\n" +
        "        if (r.status === 403) { setOnline(false); toast(t.pin); return null; }\n" +
        "        setOnline(true);\n" +
        "        return r.json();\n" +
        "      })\n" +
        "      .then(function (data) { if (cb && data) cb(data); })\n" +
        "      .catch(function () { setOnline(false); });\n" +
        "  }\n" +
        "  function key(k) { buzz(); call('/api/key?k=' + k); }\n" +
        "\n" +
        "  fetch('/api/info').then(function (r) { return r.json(); }).then(function (d) { if (d.name) el('name').textContent = d.name; }).catch(function () {});\n" +
        "  call('/api/check');\n" +
        "\n" +
        "  var arrows = { up: document.querySelector('.a-up'), down: document.querySelector('.a-down'),\n" +
        "                 left: document.querySelector('.a-left'), right: document.querySelector('.a-right') };\n" +
        "  function flash(dir) {\n" +
        "    var a = arrows[dir]; if (!a) return;\n" +
        "    a.classList.add('flash'); setTimeout(function () { a.classList.remove('flash'); }, 160);\n" +
        "  }\n" +
        "\n" +
        "  // Pavé tactile : glisser = direction, toucher le bord = direction, toucher le centre = OK,\n" +
        "  // maintenir le doigt sur un bord = répétition (défilement rapide).\n" +
        "  var pad = el('pad'), center = el('center');\n" +
        "  var start = null, moved = false, repeatTimer = null, repeatDelay = null;\n" +
        "  function regionOf(x, y) {\n" +
        "    var r = pad.getBoundingClientRect();\n" +
        "    var dx = x - (r.left + r.width / 2), dy = y - (r.top + r.height / 2);\n" +
        "    if (Math.sqrt(dx * dx + dy * dy) < r.width * 0.2) return 'ok';\n" +
        "    return Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 'right' : 'left') : (dy > 0 ? 'down' : 'up');\n" +
        "  }\n" +
        "  function ripple(x, y) {\n" +
        "    var r = pad.getBoundingClientRect(), d = document.createElement('div');\n" +
        "    d.className = 'ripple'; d.style.left = (x - r.left) + 'px'; d.style.top = (y - r.top) + 'px';\n" +
        "    pad.appendChild(d); setTimeout(function () { d.remove(); }, 460);\n" +
        "  }\n" +
        "  function stopRepeat() { clearTimeout(repeatDelay); clearInterval(repeatTimer); repeatDelay = null; repeatTimer = null; }\n" +
        "  function point(e) { var p = e.touches ? e.touches[0] || e.changedTouches[0] : e; return { x: p.clientX, y: p.clientY }; }\n" +
        "\n" +
        "  function onStart(e) {\n" +
        "    e.preventDefault();\n" +
        "    var p = point(e); start = p; moved = false;\n" +
        "    var region = regionOf(p.x, p.y);\n" +
        "    if (region === 'ok') center.classList.add('press');\n" +
        "    else {\n" +
        "      repeatDelay = setTimeout(function () {\n" +
        "        repeatTimer = setInterval(function () { if (!moved) { flash(region); call('/api/key?k=' + region); } }, 140);\n" +
        "      }, 450);\n" +
        "    }\n" +
        "  }\n" +
        "  function onMove(e) {\n" +
        "    if (!start) return;\n" +
        "    e.preventDefault();\n" +
        "    var p = point(e), dx = p.x - start.x, dy = p.y - start.y;\n" +
        "    if (Math.abs(dx) > 34 || Math.abs(dy) > 34) {\n" +
        "      var dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 'right' : 'left') : (dy > 0 ? 'down' : 'up');\n" +
        "      moved = true; stopRepeat(); center.classList.remove('press');\n" +
        "      flash(dir); key(dir);\n" +
        "      start = p;\n" +
        "    }\n" +
        "  }\n" +
        "  function onEnd(e) {\n" +
        "    if (!start) return;\n" +
        "    e.preventDefault();\n" +
        "    var wasRepeating = repeatTimer !== null;\n" +
        "    stopRepeat(); center.classList.remove('press');\n" +
        "    if (!moved && !wasRepeating) {\n" +
        "      var region = regionOf(start.x, start.y);\n" +
        "      ripple(start.x, start.y);\n" +
        "      if (region === 'ok') key('ok'); else { flash(region); key(region); }\n" +
        "    }\n" +
        "    start = null;\n" +
        "  }\n" +
        "  pad.addEventListener('touchstart', onStart, { passive: false });\n" +
        "  pad.addEventListener('touchmove', onMove, { passive: false });\n" +
        "  pad.addEventListener('touchend', onEnd, { passive: false });\n" +
        "  pad.addEventListener('touchcancel', function () { stopRepeat(); start = null; center.classList.remove('press'); });\n" +
        "  pad.addEventListener('mousedown', onStart);\n" +
        "  window.addEventListener('mousemove', function (e) { if (start) onMove(e); });\n" +
        "  window.addEventListener('mouseup', function (e) { if (start) onEnd(e); });\n" +
        "\n" +
        "  document.querySelectorAll('[data-k]').forEach(function (b) {\n" +
        "    b.addEventListener('click', function () { key(b.getAttribute('data-k')); });\n" +
        "  });\n" +
        "\n" +
        "  // Feuilles (clavier, chaînes)\n" +
        "  var scrim = el('scrim'), openSheet = null;\n" +
        "  function show(sheet, focusId) {\n" +
        "    openSheet = sheet; sheet.classList.add('show'); scrim.classList.add('show');\n" +
        "    if (focusId) setTimeout(function () { el(focusId).focus(); }, 280);\n" +
        "  }\n" +
        "  function hide() {\n" +
        "    if (!openSheet) return;\n" +
        "    openSheet.classList.remove('show'); scrim.classList.remove('show');\n" +
        "    document.activeElement && document.activeElement.blur(); openSheet = null;\n" +
        "  }\n" +
        "  scrim.addEventListener('click', hide);\n" +
        "  el('kbBtn').addEventListener('click', function () { buzz(); show(el('kbSheet'), 'text'); });\n" +
        "  el('chBtn').addEventListener('click', function () { buzz(); show(el('chSheet'), null); if (category) find(); else showCategories(); });\n" +
        "\n" +
        "  function sendText() {\n" +
        "    var input = el('text');\n" +
        "    if (!input.value) { key('enter'); hide(); return; }\n" +
        "    call('/api/text?t=' + encodeURIComponent(input.value));\n" +
        "    input.value = '';\n" +
        "  }\n" +
        "  el('sendText').addEventListener('click', sendText);\n" +
        "  el('text').addEventListener('keydown', function (e) { if (e.key === 'Enter') sendText(); });\n" +
        "\n" +
        "  // Chaînes : d'abord les catégories, puis les chaînes de la catégorie choisie.\n" +
        "  // Le champ de recherche cherche dans la catégorie ouverte, sinon partout.\n" +
        "  var findTimer = null, category = null;\n" +
        "\n" +
        "  function row(label, extra, onTap) {\n" +
        "    var d = document.createElement('div');\n" +
        "    d.className = 'row';\n" +
        "    var name = document.createElement('span'); name.textContent = label; d.appendChild(name);\n" +
        "    if (extra !== null) {\n" +
        "      var small = document.createElement('small'); small.textContent = extra; d.appendChild(small);\n" +
        "      var chev = document.createElement('i'); chev.textContent = '›'; d.appendChild(chev);\n" +
        "    }\n" +
        "    d.addEventListener('click', onTap);\n" +
        "    return d;\n" +
        "  }\n" +
        "  function empty(list) {\n" +
        "    var d = document.createElement('div'); d.className = 'empty'; d.textContent = t.none; list.appendChild(d);\n" +
        "  }\n" +
        "  function showChannels(items) {\n" +
        "    var list = el('list'); list.innerHTML = '';\n" +
        "    if (!items.length) { empty(list); return; }\n" +
        "    items.forEach(function (item) {\n" +
        "      list.appendChild(row(item.name, null, function () {\n" +
        "        buzz(); call('/api/open?id=' + item.id); toast(t.opened); hide();\n" +
        "      }));\n" +
        "    });\n" +
        "  }\n" +
        "  function showCategories() {\n" +
        "    category = null;\n" +
        "    el('crumb').style.display = 'none';\n" +
        "    call('/api/categories', function (items) {\n" +
        "      var list = el('list'); list.innerHTML = '';\n" +
        "      if (!items.length) { empty(list); return; }\n" +
        "      items.forEach(function (item) {\n" +
        "        list.appendChild(row(item.name, String(item.count), function () { openCategory(item); }));\n" +
        "      });\n" +
        "    });\n" +
        "  }\n" +
        "  function openCategory(item) {\n" +
        "    buzz();\n" +
        "    category = item;\n" +
        "    el('crumb').style.display = 'flex';\n" +
        "    el('crumbName').textContent = item.name;\n" +
        "    el('q').value = '';\n" +
        "    call('/api/category?id=' + encodeURIComponent(item.id));\n" +
        "    call('/api/channels?cat=' + encodeURIComponent(item.id), showChannels);\n" +
        "    el('list').scrollTop = 0;\n" +
        "  }\n" +
        "  function find() {\n" +
        "    var q = el('q').value;\n" +
        "    if (!q && !category) { showCategories(); return; }\n" +
        "    var path = '/api/channels?q=' + encodeURIComponent(q);\n" +
        "    if (category) path += '&cat=' + encodeURIComponent(category.id);\n" +
        "    call(path, showChannels);\n" +
        "  }\n" +
        "  el('crumbBack').addEventListener('click', function () { buzz(); el('q').value = ''; showCategories(); });\n" +
        "  el('q').addEventListener('input', function () { clearTimeout(findTimer); findTimer = setTimeout(find, 300); });\n" +
        "})();\n" +
        "</script>\n" +
        "</body>\n" +
        "</html>";

    /**
     * Single instance through which buildHtml calls remoteTexts and callers reach getHtml.
     * TEMPLATE, made only of string literals, is a compile-time constant, and this field is
     * assigned before the static block, so INSTANCE exists before the Lazy is created.
     */
    public static final RemotePage INSTANCE = new RemotePage();

    /**
     * Raw kotlin.Lazy holding the built page; the raw type is why getHtml has to cast its value
     * back to String.
     */
    private static final Lazy htmlDelegate;

    static {
        // With a single argument, LazyKt.lazy uses Kotlin's synchronized mode: the first getValue
        // runs buildHtml under a lock, and later calls return the same string. Nothing is built
        // during class initialization. If buildHtml throws, no value is stored and the next
        // getValue tries again. The method reference is turned into a Kotlin Function0.
        htmlDelegate = LazyKt.lazy(RemotePage::buildHtml);
    }

    /**
     * Returns the page built once and shared by all callers; unlike createHtml, later calls do no
     * string or resource work.
     */
    @NonNull
    public final String getHtml() {
        // The cast cannot fail because buildHtml is the only initializer and it returns a String.
        return (String) htmlDelegate.getValue();
    }

    /** Relance l'exception sans avoir à la déclarer. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. At
        // the call site T is inferred as RuntimeException, which spares callers a throws clause
        // for checked exceptions. The RuntimeException return type is never actually produced; it
        // exists only so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
