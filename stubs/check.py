"""Self-check of the stubs (stands in for no server): `python3 stubs/run.py --check` starts them
and calls each endpoint once through real HTTP(S), checking the replies against data.json."""

import base64
import datetime
import gzip
import json
import secrets
import ssl
import struct
import threading
import time
import traceback
import urllib.error
import urllib.request
import xml.etree.ElementTree as ET
from urllib.parse import quote

import core

CTX = ssl.create_default_context(cafile=core.CERT)


def http(url, body=None, headers=None, method=None, read=None):
    data = json.dumps(body).encode() if isinstance(body, dict) else body
    hdrs = dict(headers or {})
    if isinstance(body, dict):
        hdrs["Content-Type"] = "application/json; charset=utf-8"
    req = urllib.request.Request(url, data=data, headers=hdrs, method=method)
    try:
        with urllib.request.urlopen(req, context=CTX, timeout=30) as r:
            return r.status, r.headers, r.read(read) if read else r.read()
    except urllib.error.HTTPError as e:
        return e.code, e.headers, e.read()


def js(url, body=None, headers=None):
    code, _, data = http(url, body, headers)
    return code, json.loads(data) if data[:1] in (b"{", b"[") else data


def first_pts(data):
    """PTS of the first PES start found in MPEG-TS bytes."""
    for p in range(0, len(data) - 188 + 1, 188):
        b = data[p:p + 188]
        i = 4 + (1 + b[4] if b[3] & 0x20 else 0)
        if b[1] & 0x40 and b[i:i + 3] == b"\0\0\1" and b[i + 7] & 0x80:
            return core.TsLoop._pts(b, i + 9)
    return None


def is_ts(data):
    return len(data) >= 376 and data[0] == 0x47 and data[188] == 0x47


def dns_query(name, qtype):
    q = struct.pack(">HHHHHH", 0x1234, 0x0100, 1, 0, 0, 0)
    q += b"".join(bytes([len(p)]) + p.encode() for p in name.split(".")) + b"\0" + struct.pack(">HH", qtype, 1)
    return q


def dns_reply(data):
    _, flags, _, an = struct.unpack(">HHHH", data[:8])
    pos = 12
    while data[pos]:
        pos += 1 + data[pos]
    pos += 5
    addrs = []
    for _ in range(an):
        rtype, _, _, n = struct.unpack(">HHIH", data[pos + 2:pos + 12])
        addrs.append(data[pos + 12:pos + 12 + n])
        pos += 12 + n
    return flags & 0xF, addrs


def run(world, services):
    ports = world.ports
    X = "http://127.0.0.1:%d" % ports["xtream"]
    S = "http://127.0.0.1:%d" % ports["stalker"]
    M = "http://127.0.0.1:%d" % ports["m3u"]
    D = "https://127.0.0.1:%d/dns-query" % ports["doh_https"]
    C = "https://127.0.0.1:%d" % ports["cloud_https"]
    R = "https://127.0.0.1:%d" % ports["relay_https"]
    U = "https://127.0.0.1:%d" % ports["update_https"]
    data = world.data
    ts = world.ts
    results = []

    def check(name):
        def wrap(fn):
            try:
                fn()
                results.append(True)
                print("ok    %s" % name)
            except Exception as e:
                results.append(False)
                print("FAIL  %s: %r" % (name, e))
                traceback.print_exc()
            return fn
        return wrap

    api = X + "/player_api.php?username=demo&password=demo123"
    old = X + "/player_api.php?username=expired&password=expired123"
    now = time.time()

    # ── Xtream ──
    @check("xtream account info (active, expired, banned, wrong password)")
    def _():
        _, r = js(api)
        u = r["user_info"]
        assert u["auth"] == 1 and u["status"] == "Active" and int(u["exp_date"]) > now, u
        assert r["server_info"]["timezone"] == world.zone_name and "ts" in u["allowed_output_formats"]
        _, r = js(old)
        assert r["user_info"]["status"] == "Expired" and int(r["user_info"]["exp_date"]) < now
        _, r = js(X + "/player_api.php?username=banned&password=banned123")
        assert r["user_info"]["status"] == "Banned"
        assert js(X + "/player_api.php?username=demo&password=nope")[1] == {"user_info": {"auth": 0}}

    @check("xtream categories and lists (category_id filter; expired account gets none)")
    def _():
        for action, key in (("get_live_categories", "live_categories"), ("get_vod_categories", "vod_categories"),
                            ("get_series_categories", "series_categories")):
            r = js(api + "&action=" + action)[1]
            assert [c["category_id"] for c in r] == [c["id"] for c in data[key]], r
        live = js(api + "&action=get_live_streams")[1]
        assert len(live) == len(data["channels"]) and live[0]["stream_icon"].endswith(".png")
        news = js(api + "&action=get_live_streams&category_id=1")[1]
        assert news and all(c["category_id"] == "1" for c in news) and len(news) < len(live)
        assert len(js(api + "&action=get_vod_streams")[1]) == len(data["movies"])
        assert {m["category_id"] for m in js(api + "&action=get_vod_streams&category_id=11")[1]} == {"11"}
        assert len(js(api + "&action=get_series")[1]) == len(data["series"])
        assert js(old + "&action=get_live_streams")[1] == []

    @check("xtream get_vod_info / get_series_info")
    def _():
        r = js(api + "&action=get_vod_info&vod_id=201")[1]
        assert r["movie_data"]["stream_id"] == 201 and r["info"]["duration_secs"] == world.movie_seconds(world.movie(201)) >= 120
        r = js(api + "&action=get_series_info&series_id=301")[1]
        assert [e["id"] for e in r["episodes"]["1"]] == ["30101", "30102", "30103"] and len(r["seasons"]) == 2

    @check("xtream get_short_epg / get_simple_data_table")
    def _():
        r = js(api + "&action=get_short_epg&stream_id=101&limit=2")[1]["epg_listings"]
        assert len(r) == 2 and int(r[0]["start_timestamp"]) <= time.time() < int(r[0]["stop_timestamp"])
        assert base64.b64decode(r[0]["title"]).decode() in {e["title"] for e in data["guide"]["schedules"]["news24.stub"]}
        r = js(api + "&action=get_simple_data_table&stream_id=105")[1]["epg_listings"]
        assert sum(p["now_playing"] for p in r) == 1 and any(p["has_archive"] for p in r)

    @check("xtream xmltv.php plain and gzip")
    def _():
        _, h, body = http(X + "/xmltv.php?username=demo&password=demo123")
        tv = ET.fromstring(body)
        assert len(tv.findall("channel")) == len([c for c in data["channels"] if c["epg_id"]]) and tv.findall("programme")
        _, h, gz = http(X + "/xmltv.php?username=demo&password=demo123", headers={"Accept-Encoding": "gzip"})
        assert h["Content-Encoding"] == "gzip" and gzip.decompress(gz) == body

    @check("xtream get.php (m3u_plus, m3u8 output)")
    def _():
        _, _, body = http(X + "/get.php?username=demo&password=demo123&type=m3u_plus&output=m3u8")
        text = body.decode()
        eps = sum(len(e) for s in data["series"] for e in s["seasons"].values())
        assert text.startswith('#EXTM3U url-tvg="%s/xmltv.php' % X)
        assert text.count("#EXTINF") == len(data["channels"]) + len(data["movies"]) + eps
        assert "/live/demo/demo123/101.m3u8" in text and "/series/demo/demo123/30101.mp4" in text

    @check("xtream live .ts is endless MPEG-TS and counts as an active connection")
    def _():
        r = urllib.request.urlopen(X + "/live/demo/demo123/101.ts", timeout=30)
        body = r.read(ts.size + 188 * 50)
        cons = js(api)[1]["user_info"]["active_cons"]
        r.close()
        assert r.headers["Content-Type"] == "video/mp2t" and is_ts(body) and cons == "1", cons
        assert first_pts(body[ts.size:]) - first_pts(body) == ts.ticks

    @check("xtream live .m3u8 and its HLS segment; the .m3u8 movie")
    def _():
        _, _, body = http(X + "/live/demo/demo123/104.m3u8")
        segs = [l for l in body.decode().splitlines() if l and not l.startswith("#")]
        assert len(segs) == core.HLS_WINDOW and "#EXT-X-ENDLIST" not in body.decode()
        _, _, seg = http(segs[-1])
        assert is_ts(seg) and len(seg) == ts.size
        body = http(X + "/movie/demo/demo123/205.m3u8")[2].decode()
        segs = [l for l in body.splitlines() if l and not l.startswith("#")]
        assert "#EXT-X-ENDLIST" in body and len(segs) == ts.loops_for(world.movie_seconds(world.movie(205)))
        assert is_ts(http(segs[-1])[2])

    @check("xtream movie and series files with Range; refusals (expired 403, wrong 401, unknown 404)")
    def _():
        code, h, body = http(X + "/movie/demo/demo123/201.mp4", headers={"Range": "bytes=0-99"})
        tracks = world.files["tracks.mp4"]
        assert code == 206 and h["Content-Range"] == "bytes 0-99/%d" % len(tracks) and body[4:8] == b"ftyp"
        code, h, _ = http(X + "/series/demo/demo123/30101.mp4", method="HEAD")
        assert code == 200 and int(h["Content-Length"]) == len(tracks)
        code, h, _ = http(X + "/movie/demo/demo123/202.mp4", method="HEAD")
        assert code == 200 and int(h["Content-Length"]) == len(world.mp4) != len(tracks)
        assert http(X + "/movie/expired/expired123/201.mp4")[0] == 403
        assert http(X + "/movie/demo/bad/201.mp4")[0] == 401
        assert http(X + "/movie/demo/demo123/999.mp4")[0] == 404

    @check("xtream catch-up: /timeshift/ .ts, .m3u8, unix start, streaming/timeshift.php")
    def _():
        start = world.local(time.time() - 7200).strftime("%Y-%m-%d:%H-%M")
        url = X + "/timeshift/demo/demo123/30/%s/101.ts" % start
        code, h, _ = http(url, method="HEAD")
        assert code == 200 and int(h["Content-Length"]) == ts.loops_for(1800) * ts.size, h
        code, _, part = http(url, headers={"Range": "bytes=%d-%d" % (ts.size * 3, ts.size * 3 + 188 * 60 - 1)})
        assert code == 206 and first_pts(part) - first_pts(ts.data) == 3 * ts.ticks
        code, _, body = http(X + "/timeshift/demo/demo123/30/%s/101.m3u8" % start)
        assert code == 200 and body.decode().count("#EXTINF") == ts.loops_for(1800) and b"#EXT-X-ENDLIST" in body
        assert http(X + "/timeshift/demo/demo123/30/%d/101.ts" % (time.time() - 3600), method="HEAD")[0] == 200
        code, _, body = http(X + "/streaming/timeshift.php?username=demo&password=demo123&stream=105&start=%s&duration=60"
                             % quote(start), read=188 * 10)
        assert code == 200 and is_ts(body)
        assert http(X + "/timeshift/demo/demo123/30/%s/102.ts" % start, method="HEAD")[0] == 404
        assert http(X + "/timeshift/expired/expired123/30/%s/101.ts" % start, method="HEAD")[0] == 403

    @check("xtream logo PNG")
    def _():
        code, h, body = http(X + "/images/news24.png")
        assert code == 200 and body[:8] == b"\x89PNG\r\n\x1a\n"

    # ── Stalker ──
    active, expired = data["stalker"]["macs"][0]["mac"], data["stalker"]["macs"][1]["mac"]
    load = S + "/stalker_portal/server/load.php"

    def session(mac):
        cookie = {"Cookie": "mac=%s; stb_lang=en; timezone=%s" % (quote(mac), quote(world.zone_name)),
                  "User-Agent": "Mozilla/5.0 (QtEmbedded; U; Linux; C) MAG200 stbapp ver: 2 rev: 250"}
        _, r = js(load + "?type=stb&action=handshake&token=&JsHttpRequest=1-xml", headers=cookie)
        h = dict(cookie, Authorization="Bearer " + r["js"]["token"])
        return lambda query: js(load + "?" + query + "&JsHttpRequest=1-xml", headers=h)

    @check("stalker handshake/get_profile: active 0, expired 1 (then 401), unknown 2, no token 401")
    def _():
        call = session(active.lower().replace(":", ""))
        assert call("type=stb&action=get_profile&hd=1")[1]["js"]["status"] == 0
        assert call("type=account_info&action=get_main_info")[1]["js"]["mac"] == active
        old_box = session(expired)
        js_ = old_box("type=stb&action=get_profile")[1]["js"]
        assert js_["status"] == 1 and js_["block_msg"]
        assert old_box("type=itv&action=get_genres")[0] == 401
        assert session("00:1A:79:FF:FF:FF")("type=stb&action=get_profile")[1]["js"]["status"] == 2
        assert http(S + "/portal.php?type=itv&action=get_genres")[0] == 401

    @check("stalker itv: genres, all channels, paged ordered list, create_link and play")
    def _():
        call = session(active)
        g = call("type=itv&action=get_genres")[1]["js"]
        assert g[0]["id"] == "*" and len(g) == len(data["live_categories"]) + 1
        assert len(call("type=itv&action=get_all_channels")[1]["js"]["data"]) == len(data["channels"])
        size = data["stalker"]["page_size"]
        p2 = call("type=itv&action=get_ordered_list&genre=*&p=2")[1]["js"]
        assert p2["total_items"] == len(data["channels"]) and p2["cur_page"] == 2 and len(p2["data"]) == min(size, len(data["channels"]) - size)
        link = call("type=itv&action=create_link&cmd=%s" % quote("ffmpeg http://localhost/ch/101_"))[1]["js"]["cmd"]
        assert link.startswith("ffmpeg http") and "play_token=" in link
        code, _, body = http(link[7:], read=188 * 20)
        assert code == 200 and is_ts(body)
        assert http(link[7:].replace("play_token=", "play_token=x"))[0] == 403

    @check("stalker epg: get_short_epg, get_epg_info, get_simple_data_table, tv_archive create_link")
    def _():
        call = session(active)
        short = call("type=itv&action=get_short_epg&ch_id=101&size=3")[1]["js"]
        assert len(short) == 3 and short[0]["start_timestamp"] <= time.time() < short[0]["stop_timestamp"]
        assert "101" in call("type=itv&action=get_epg_info&period=3")[1]["js"]["data"]
        day = world.local(time.time()).date().isoformat()
        table = call("type=epg&action=get_simple_data_table&ch_id=105&date=%s&p=1" % day)[1]["js"]
        assert table["total_items"] > 0
        past = [p for p in world.guide("news24.stub") if p["end"] < time.time() - 3600][-1]
        link = call("type=tv_archive&action=create_link&cmd=%s" % quote("auto /media/%d.mpg" % past["id"]))[1]["js"]["cmd"]
        code, h, _ = http(link[7:], method="HEAD")
        assert code == 200 and int(h["Content-Length"]) == ts.loops_for(past["end"] - past["start"]) * ts.size

    @check("stalker vod and series: categories, lists, seasons, episodes, create_link and play")
    def _():
        call = session(active)
        assert len(call("type=vod&action=get_categories")[1]["js"]) == len(data["vod_categories"]) + 1
        movies = call("type=vod&action=get_ordered_list&category=10&p=1")[1]["js"]["data"]
        assert {m["id"] for m in movies} == {"201", "202"}
        link = call("type=vod&action=create_link&cmd=%s" % quote(movies[0]["cmd"]))[1]["js"]["cmd"]
        code, _, body = http(link[7:], headers={"Range": "bytes=0-15"})
        assert code == 206 and body[4:8] == b"ftyp"
        assert len(call("type=series&action=get_categories")[1]["js"]) == len(data["series_categories"]) + 1
        shows = call("type=series&action=get_ordered_list&category=20&p=1")[1]["js"]["data"]
        assert {s["id"] for s in shows} == {"301", "302"}
        seasons = call("type=series&action=get_ordered_list&movie_id=301&season_id=0&episode_id=0")[1]["js"]["data"]
        assert [s["season_number"] for s in seasons] == [1, 2]
        eps = call("type=series&action=get_ordered_list&movie_id=301&season_id=301:1&episode_id=0")[1]["js"]["data"]
        assert [e["id"] for e in eps] == ["30101", "30102", "30103"]
        link = call("type=vod&action=create_link&cmd=%s" % quote(eps[1]["cmd"]))[1]["js"]["cmd"]
        assert http(link[7:], method="HEAD")[0] == 200

    @check("stalker portal page and xpcom.common.js")
    def _():
        assert b"Stalker" in http(S + "/c/")[2]
        assert b"/stalker_portal/server/load.php" in http(S + "/stalker_portal/c/xpcom.common.js")[2]

    # ── M3U ──
    @check("m3u playlist: header tvg-url, attributes, Range probe, gzip copy, playlist of playlists")
    def _():
        _, _, body = http(M + "/playlist.m3u")
        text = body.decode()
        assert text.startswith('#EXTM3U url-tvg="%s/epg.xml.gz"' % M) and 'tvg-type="series"' in text
        assert 'tvg-id="news24.stub"' in text and 'group-title="News"' in text and "#EXTGRP:Action" in text
        code, _, head = http(M + "/playlist.m3u", headers={"Range": "bytes=0-4095"})
        assert code == 206 and b"#EXT" in head and len(head) == min(4096, len(body))
        _, _, gz = http(M + "/playlist.m3u.gz")
        assert gz[:2] == b"\x1f\x8b" and gzip.decompress(gz) == body
        assert http(M + "/playlists.m3u")[2].decode().splitlines()[1] == "#GALVOTIA-PLAYLISTS"

    @check("m3u XMLTV (plain and gzip) and streams (ts, m3u8, vod, series)")
    def _():
        _, _, gz = http(M + "/epg.xml.gz")
        assert gz[:2] == b"\x1f\x8b" and ET.fromstring(gzip.decompress(gz)).findall("programme")
        assert ET.fromstring(http(M + "/epg.xml")[2]).findall("channel")
        assert is_ts(http(M + "/play/live/101.ts", read=188 * 4)[2])
        segs = [l for l in http(M + "/play/live/104.m3u8")[2].decode().splitlines() if l.startswith("http")]
        assert is_ts(http(segs[0])[2])
        js(M + "/_admin/state", {"live_ahead_seconds": 60})
        ahead = [l for l in http(M + "/play/live/104.m3u8")[2].decode().splitlines() if l.startswith("http")]
        js(M + "/_admin/state", {"live_ahead_seconds": 0})
        assert int(ahead[0].rpartition("/")[2][:-3]) - int(segs[0].rpartition("/")[2][:-3]) >= 9
        assert http(M + "/play/vod/201.mp4", headers={"Range": "bytes=0-7"})[2][4:8] == b"ftyp"
        segs = [l for l in http(M + "/play/vod/205.m3u8")[2].decode().splitlines() if l.startswith("http")]
        assert is_ts(http(segs[-1])[2])
        assert http(M + "/play/series/30101.mp4", method="HEAD")[0] == 200

    # ── DoH ──
    @check("doh: GET A, POST AAAA, NXDOMAIN, malformed query")
    def _():
        q = base64.urlsafe_b64encode(dns_query("api.player-cloud.example", 1)).rstrip(b"=").decode()
        code, h, body = http(D + "?dns=" + q, headers={"Accept": "application/dns-message"})
        assert code == 200 and h["Content-Type"] == "application/dns-message"
        assert dns_reply(body) == (0, [bytes([127, 0, 0, 1])])
        _, _, body = http(D, dns_query("api.relay.example", 28), {"Content-Type": "application/dns-message"}, "POST")
        assert dns_reply(body) == (0, [])
        q = base64.urlsafe_b64encode(dns_query("nowhere.example", 1)).rstrip(b"=").decode()
        assert dns_reply(http(D + "?dns=" + q)[2])[0] == 3
        assert http(D + "?dns=AAAA")[0] == 400

    # ── cloud ──
    dev = {"mac": "00:1A:79:12:34:56", "secret": secrets.token_urlsafe(24)}

    def admin(base, patch):
        return js(base + "/_admin/state", patch)[1]

    @check("cloud hello: flags, announcements, update (https apk), per-MAC ban; wrong secret 403")
    def _():
        r = js(C + "/v1/hello", dict(dev, version="1.0", versionCode=1, flavor="direct", deviceType="tv", manufacturer="x",
                                     model="y", sdk=35, lang="en"))[1]
        assert r["flags"]["remoteSend"] is True and r["announcements"][0]["id"] == 1 and r["reportRequested"] is False
        assert r["update"]["apk"].startswith("https://") and "banned" not in r
        admin(C, {"bans": {dev["mac"]: {"level": "app", "reason": "test"}}})
        assert js(C + "/v1/hello", dev)[1]["banned"]["level"] == "app"
        admin(C, {"bans": {}})
        assert js(C + "/v1/hello", dict(dev, secret="other"))[0] == 403

    @check("cloud wait: returns at once with stamp 0, then long-polls until an admin change")
    def _():
        r = js(C + "/v1/wait", dict(dev, stamp=0))[1]
        assert r["changed"] is False and r["stamp"] > 0
        threading.Timer(0.5, admin, (C, {"maintenance": {"message": "Back soon"}})).start()
        t0 = time.time()
        r2 = js(C + "/v1/wait", dict(dev, stamp=r["stamp"]))[1]
        assert r2["changed"] is True and r2["stamp"] > r["stamp"] and time.time() - t0 < 10
        assert js(C + "/v1/hello", dev)[1]["maintenance"]["message"] == "Back soon"
        admin(C, {"maintenance": None})

    @check("cloud ping, errors, report request then report and decline")
    def _():
        assert js(C + "/v1/ping", dev)[0] == 200
        assert js(C + "/v1/errors", dict(dev, version="1.0", code=1, items=[{"tag": "HTTP", "msg": "x"}]))[1]["stored"] == 1
        admin(C, {"reportRequested": [dev["mac"]]})
        assert js(C + "/v1/hello", dev)[1]["reportRequested"] is True
        assert js(C + "/v1/report", dict(dev, version="1.0", origin="request", text="journal"))[0] == 200
        assert js(C + "/v1/hello", dev)[1]["reportRequested"] is False
        admin(C, {"reportRequested": True})
        assert js(C + "/v1/report", dict(dev, decline=True))[0] == 200
        assert admin(C, {})["reportRequested"] is False and admin(C, {})["reports"][-1]["length"] == 7

    # ── relay ──
    a = {"mac": "00:1A:79:00:00:AA", "secret": secrets.token_urlsafe(24), "pub": base64.b64encode(secrets.token_bytes(294)).decode()}
    b = {"mac": "00:1A:79:00:00:BB", "secret": secrets.token_urlsafe(24), "pub": base64.b64encode(secrets.token_bytes(294)).decode()}
    blob = json.dumps({k: base64.b64encode(secrets.token_bytes(n)).decode() for k, n in (("k", 256), ("iv", 12), ("d", 80))})

    @check("relay register (409 for another secret), quota, key, send, status, inbox, result")
    def _():
        assert js(R + "/v1/register", a)[0] == 200 and js(R + "/v1/register", b)[0] == 200
        assert js(R + "/v1/register", dict(a, secret="x"))[0] == 409
        assert js(R + "/v1/quota", {"mac": b["mac"], "secret": b["secret"]})[1] == {"limit": 3, "used": 0}
        assert js(R + "/v1/key", {"mac": a["mac"]})[1]["pub"] == a["pub"]
        assert js(R + "/v1/key", {"mac": "00:1A:79:00:00:CC"})[0] == 404
        stamp = js(C + "/v1/wait", {"mac": a["mac"], "secret": a["secret"], "stamp": 0})[1]["stamp"]
        code, r = js(R + "/v1/send", {"to": a["mac"], "blob": blob, "from": b["mac"], "secret": b["secret"]})
        assert code == 200 and js(R + "/v1/status", {"id": r["id"]})[1]["status"] == "pending"
        assert js(C + "/v1/wait", {"mac": a["mac"], "secret": a["secret"], "stamp": stamp})[1]["changed"] is True
        inbox = js(R + "/v1/inbox", {"mac": a["mac"], "secret": a["secret"]})[1]["messages"]
        assert [(m["id"], m["blob"]) for m in inbox] == [(r["id"], blob)]
        assert js(R + "/v1/status", {"id": r["id"]})[1]["status"] == "delivered"
        assert js(R + "/v1/result", {"mac": a["mac"], "secret": a["secret"], "id": r["id"], "accepted": True})[0] == 200
        assert js(R + "/v1/status", {"id": r["id"]})[1]["status"] == "accepted"
        assert js(R + "/v1/inbox", {"mac": a["mac"], "secret": a["secret"]})[1]["messages"] == []
        assert js(R + "/v1/status", {"id": "nope"})[0] == 404

    @check("relay refusals: bad blob 400, quota 429, wrong secret 403, banned 451")
    def _():
        send = {"to": a["mac"], "from": b["mac"], "secret": b["secret"]}
        assert js(R + "/v1/send", dict(send, blob='{"k": "plain"}'))[0] == 400
        codes = [js(R + "/v1/send", dict(send, blob=blob)) for _ in range(3)]
        assert [c for c, _ in codes] == [200, 200, 429] and codes[2][1]["error"] == "quota"
        assert js(R + "/v1/inbox", {"mac": a["mac"], "secret": "x"})[0] == 403
        admin(R, {"banned_macs": [a["mac"]]})
        assert js(R + "/v1/inbox", {"mac": a["mac"], "secret": a["secret"]})[0] == 451
        admin(R, {"banned_macs": []})

    # ── update ──
    @check("update: version.json (both paths, https apk), APK HEAD, GET and Range")
    def _():
        r = js(U + "/v1/version.json?t=%d" % (time.time() * 1000), headers={"Cache-Control": "no-cache"})[1]
        assert r["versionCode"] == data["update"]["versionCode"] and r["apk"].startswith(U + "/apk/") and r["notes"]["en"]
        r2 = js("http://127.0.0.1:%d/version.json?t=1" % ports["update"])[1]
        assert r2["apk"] == r["apk"]
        code, h, _ = http(r["apk"], method="HEAD")
        size = int(h["Content-Length"])
        _, _, apk = http(r["apk"])
        assert code == 200 and len(apk) == size and apk[:2] == b"PK"
        assert http(r["apk"], headers={"Range": "bytes=2-"})[2] == apk[2:]

    @check("admin state of each stub")
    def _():
        for s in services:
            code, state = js("http://127.0.0.1:%d/_admin/state" % s.port)
            assert code == (404 if not s.section else 200), (s.name, code)

    passed, failed = results.count(True), results.count(False)
    print("check: %d passed, %d failed" % (passed, failed))
    return 1 if failed else 0
