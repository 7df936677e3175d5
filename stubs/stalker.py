"""Stands in for a Stalker/Ministra (MAG) middleware portal: the portal page /c/ (and
/stalker_portal/c/), the JsHttpRequest API at /portal.php and /server/load.php (also under
/stalker_portal/), and the play links it hands out. A session is a handshake token tied to the
MAC of the `mac` cookie (or `mac` query parameter), sent back as `Authorization: Bearer`.
MACs are read as the app's MAC field keeps them: upper-cased, hex digits only, 12 of them,
shown XX:XX:XX:XX:XX:XX. get_profile gives js.status 0 for an active MAC, 1 (blocked, with
block_msg) for an expired one, 2 for a MAC the portal does not know; every call but handshake,
get_profile and get_main_info then answers 401 "Authorization failed.". Catalog, guide and
MACs come from data.json ("stalker" and the catalog sections); lists are paged by page_size."""

import datetime
import secrets
from urllib.parse import quote

from core import Service, normalize_mac, png

PORTAL_PAGE = """<!DOCTYPE html><html><head><title>Stalker portal stub</title>
<script src="xpcom.common.js"></script></head><body>Stalker middleware stub</body></html>
"""
LINK_LIFE = 600  # seconds a play_token from create_link stays valid


class Stalker(Service):
    name = section = "stalker"

    def __init__(self, world):
        super().__init__(world)
        self.sessions = {}  # token -> mac
        self.links = {}     # play_token -> (mac, kind, id, expiry)

    def box(self, mac):
        return next((m for m in self.conf["macs"] if normalize_mac(m["mac"]) == mac), None)

    def expiry(self, m):
        return int(self.world.now() // 86400 * 86400 + m["exp_days"] * 86400)

    def active(self, m):
        return m is not None and m["status"] == "active" and self.expiry(m) > self.world.now()

    def request_mac(self, req):
        for part in req.headers.get("Cookie", "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "mac":
                return normalize_mac(v)
        return normalize_mac(req.query.get("mac"))

    # catalog in portal form
    def page(self, req, items):
        size = self.conf["page_size"]
        try:
            p = max(1, int(req.query.get("p") or 1))
        except ValueError:
            p = 1
        return {"total_items": len(items), "max_page_items": size, "selected_item": 0, "cur_page": p,
                "data": items[(p - 1) * size:p * size]}

    def genres(self, key):
        return [{"id": "*", "title": "All", "alias": "*", "censored": 0}] + [
            {"id": c["id"], "title": c["name"], "alias": c["name"].lower(), "number": n, "censored": 0}
            for n, c in enumerate(self.world.data[key], 1)]

    def channel_item(self, req, c):
        cmd = "ffmpeg http://localhost/ch/%d_" % c["id"]
        return {"id": str(c["id"]), "name": c["name"], "number": str(c["num"]), "censored": 0, "cmd": cmd,
                "cmds": [{"id": str(c["id"]), "ch_id": str(c["id"]), "url": cmd, "use_http_tmp_link": "1"}],
                "xmltv_id": c["epg_id"], "tv_genre_id": c["category"], "logo": "%s/images/%s.png" % (req.base(), c["logo"]),
                "tv_archive": "1" if c["archive_days"] else "0", "tv_archive_duration": c["archive_days"] * 24,
                "allow_local_timeshift": "1", "use_http_tmp_link": "1", "hd": "0", "status": 1}

    def movie_item(self, req, m):
        return {"id": str(m["id"]), "name": m["name"], "o_name": m["name"], "description": m["plot"],
                "director": m["director"], "actors": m["cast"], "year": m["year"], "genres_str": m["genre"],
                "time": max(1, self.world.movie_seconds(m) // 60), "rating_imdb": m["rating"], "rating_kinopoisk": "",
                "screenshot_uri": "%s/images/movie%d.png" % (req.base(), m["id"]), "category_id": m["category"],
                "added": self.stamp(self.world.now() + m["added_days"] * 86400), "cmd": "/media/file_%d.mpg" % m["id"],
                "is_series": "0", "hd": 1, "censored": 0}

    def series_items(self, req, q):
        sid, season = q.get("movie_id"), q.get("season_id", "0")
        if not sid:
            cat = q.get("category", "*")
            return [dict(self.movie_item(req, {**s, "ext": "mp4", "plot": s["plot"], "added_days": s["modified_days"]}),
                         id=str(s["id"]), cmd="/media/series_%d.mpg" % s["id"], is_series="1",
                         screenshot_uri="%s/images/series%d.png" % (req.base(), s["id"]))
                    for s in self.world.data["series"] if cat in ("*", "", s["category"])]
        s = self.world.show(sid.split(":")[0])
        if not s:
            return []
        if season in ("0", ""):
            return [{"id": "%d:%s" % (s["id"], n), "name": "Season %s" % n, "is_season": True, "series_id": s["id"],
                     "season_number": int(n), "series": list(range(1, len(eps) + 1)),
                     "screenshot_uri": "%s/images/series%d.png" % (req.base(), s["id"]), "cmd": ""}
                    for n, eps in s["seasons"].items()]
        eps = s["seasons"].get(season.split(":")[-1], [])
        return [{"id": e["id"], "name": e["title"], "series_number": i, "is_episode": True, "description": e["plot"],
                 "screenshot_uri": "%s/images/ep%s.png" % (req.base(), e["id"]), "cmd": "/media/episode_%s.mpg" % e["id"],
                 "time": max(1, self.world.movie_seconds(s) // 60)} for i, e in enumerate(eps, 1)]

    def stamp(self, t):
        return self.world.local(t).strftime("%Y-%m-%d %H:%M:%S")

    def epg_item(self, c, p, now):
        return {"id": str(p["id"]), "ch_id": str(c["id"]), "time": self.stamp(p["start"]), "time_to": self.stamp(p["end"]),
                "duration": p["end"] - p["start"], "name": p["title"], "descr": p["desc"], "real_id": str(p["id"]),
                "start_timestamp": p["start"], "stop_timestamp": p["end"],
                "t_time": self.world.local(p["start"]).strftime("%H:%M"), "t_time_to": self.world.local(p["end"]).strftime("%H:%M"),
                "mark_archive": 1 if self.archived(c, p, now) else 0, "mark_memo": 0, "mark_rec": 0}

    def archived(self, c, p, now):
        return bool(c["archive_days"]) and p["end"] <= now and p["start"] >= now - c["archive_days"] * 86400

    def link(self, req, mac, kind, target, query):
        token = secrets.token_hex(12)
        with self.world.lock:
            self.links[token] = (mac, kind, str(target), self.world.now() + LINK_LIFE)
        return "ffmpeg %s/play/%s.php?mac=%s&%s&play_token=%s" % (req.base(), kind, quote(mac), query, token)

    # the API
    def api(self, req, out):
        q = req.query
        kind, action = q.get("type", ""), q.get("action", "")
        mac = self.request_mac(req)
        if kind == "stb" and action == "handshake":
            token = secrets.token_hex(16)
            with self.world.lock:
                self.sessions[token] = mac
            return out.json({"js": {"token": token, "random": secrets.token_hex(20), "not_valid": 0}})
        auth = req.headers.get("Authorization", "")
        token = auth[7:].strip() if auth.startswith("Bearer ") else ""
        with self.world.lock:
            session_mac = self.sessions.get(token, "")
        if session_mac == "" or (mac and mac != session_mac):
            return out.text("Authorization failed.", 401)
        mac, box = session_mac, self.box(session_mac)
        if kind == "stb" and action == "get_profile":
            base = {"mac": mac, "token": token, "timezone": self.world.zone_name, "locale": "en_GB.utf8"}
            if box is None:
                return out.json({"js": dict(base, id=None, status=2, msg="MAC address not registered")})
            exp = self.stamp(self.expiry(box))
            if not self.active(box):
                return out.json({"js": dict(base, id=self.conf["macs"].index(box) + 1, status=1, blocked="1",
                                            block_msg="Your account has expired", expire_billing_date=exp)})
            return out.json({"js": dict(base, id=self.conf["macs"].index(box) + 1, name=box.get("name", ""), status=0,
                                        blocked="0", expire_billing_date=exp, tariff_plan="Full",
                                        default_timezone=self.world.zone_name, watchdog_timeout=120,
                                        tv_archive_days=max(c["archive_days"] for c in self.world.data["channels"]))})
        if kind == "account_info" and action == "get_main_info" and box is not None:
            end = self.world.local(self.expiry(box))
            return out.json({"js": {"mac": mac, "fname": box.get("name", ""), "end_date": end.strftime("%Y-%m-%d"),
                                    "phone": end.strftime("%B %d, %Y, %I:%M %p")}})
        if not self.active(box):
            return out.text("Authorization failed.", 401)
        js = self.call(req, mac, kind, action, q)
        if js is None:
            return out.json({"js": None, "error": "unknown type/action %s/%s" % (kind, action)}, 404)
        out.json({"js": js})

    def call(self, req, mac, kind, action, q):
        d, now = self.world.data, self.world.now()
        if kind == "watchdog" and action == "get_events":
            return {"data": {"msgs": 0, "additional_services_on": "1"}}
        if kind == "stb" and action in ("log", "set_modes"):
            return True
        if kind == "itv":
            if action == "get_genres":
                return self.genres("live_categories")
            if action == "get_all_channels":
                items = [self.channel_item(req, c) for c in d["channels"]]
                return {"total_items": len(items), "max_page_items": len(items), "selected_item": 0, "cur_page": 0, "data": items}
            if action == "get_ordered_list":
                g = q.get("genre", "*")
                chans = sorted((c for c in d["channels"] if g in ("*", "", c["category"])),
                               key=lambda c: c["name"] if q.get("sortby") == "name" else c["num"])
                return self.page(req, [self.channel_item(req, c) for c in chans])
            if action == "create_link":
                cid = q.get("cmd", "").rstrip("_ ").replace("stream=", "/").split("/")[-1].split("&")[0]
                c = self.world.channel(cid)
                if not c:
                    return {"id": None, "cmd": "", "error": "nothing_to_play"}
                return {"id": c["id"], "cmd": self.link(req, mac, "live", c["id"], "stream=%d&extension=ts" % c["id"]),
                        "streamer_id": 0, "load": 0, "error": ""}
            if action in ("get_short_epg", "get_epg_info"):
                if action == "get_epg_info":
                    hours = int(q.get("period") or 3)
                    return {"data": {str(c["id"]): [self.epg_item(c, p, now) for p in self.world.guide(c["epg_id"], now)
                                                    if p["end"] > now and p["start"] < now + hours * 3600]
                                     for c in d["channels"] if c["epg_id"]}}
                c = self.world.channel(q.get("ch_id"))
                progs = [p for p in self.world.guide(c["epg_id"], now) if p["end"] > now] if c else []
                return [self.epg_item(c, p, now) for p in progs[:int(q.get("size") or 10)]]
        if kind == "epg":
            if action == "get_week":
                today = self.world.local(now).date()
                return [{"f_human": (today + datetime.timedelta(i)).strftime("%a %d.%m"),
                         "f_mysql": (today + datetime.timedelta(i)).isoformat(), "today": int(i == 0)} for i in range(-7, 4)]
            if action == "get_simple_data_table":
                c = self.world.channel(q.get("ch_id"))
                day = q.get("date") or self.world.local(now).date().isoformat()
                progs = [p for p in self.world.guide(c["epg_id"], now)
                         if self.world.local(p["start"]).date().isoformat() == day] if c else []
                return self.page(req, [self.epg_item(c, p, now) for p in progs])
        if kind == "tv_archive" and action == "create_link":
            pid = q.get("cmd", "").split("/")[-1].split(".")[0]
            found = self.world.programme(pid)
            if not found or not self.archived(found[0], found[1], now):
                return {"id": None, "cmd": "", "error": "nothing_to_play"}
            return {"id": pid, "cmd": self.link(req, mac, "archive", pid, "program=%s" % pid), "error": ""}
        if kind in ("vod", "series"):
            if action == "get_categories":
                return self.genres("vod_categories" if kind == "vod" else "series_categories")
            if action == "get_ordered_list":
                if kind == "series" or q.get("movie_id"):
                    items = self.series_items(req, q)
                else:
                    cat = q.get("category", "*")
                    items = [self.movie_item(req, m) for m in d["movies"] if cat in ("*", "", m["category"])]
                if q.get("sortby") == "name":
                    items.sort(key=lambda i: i["name"])
                elif q.get("sortby") == "added":
                    items.sort(key=lambda i: i.get("added", ""), reverse=True)
                return self.page(req, items)
            if action == "create_link":
                cmd = q.get("cmd", "").split("/")[-1].split(".")[0]
                what, _, ident = cmd.partition("_")
                if what == "series":
                    s = self.world.show(ident)
                    eps = [e for _, season in sorted(s["seasons"].items(), key=lambda x: int(x[0])) for e in season] if s else []
                    n = int(q.get("series") or 1)
                    what, ident = "episode", eps[n - 1]["id"] if 0 < n <= len(eps) else ""
                if what == "file" and self.world.movie(ident):
                    return {"id": ident, "cmd": self.link(req, mac, "movie", ident, "stream=%s" % ident), "error": ""}
                if what == "episode" and self.world.episode(ident):
                    return {"id": ident, "cmd": self.link(req, mac, "episode", ident, "stream=%s" % ident), "error": ""}
                return {"id": None, "cmd": "", "error": "nothing_to_play"}
        return None

    def play(self, req, out, kind):
        with self.world.lock:
            link = self.links.get(req.query.get("play_token", ""))
        if not link or link[3] < self.world.now() or link[1] != kind:
            return out.text("invalid or expired play_token\n", 403)
        if kind == "live":
            return out.endless(self.world.live(), "video/mp2t")
        if kind == "archive":
            c, p = self.world.programme(link[2])
            ts = self.world.ts
            return out.ranged(ts.loops_for(p["end"] - p["start"]) * ts.size, ts.read, "video/mp2t")
        mp4 = self.world.mp4_of(self.world.movie(link[2]) if kind == "movie" else self.world.episode(link[2]))
        out.ranged(len(mp4), lambda o, n: mp4[o:o + n], "video/mp4")

    def handle(self, req, out):
        path = req.path[len("/stalker_portal"):] if req.path.startswith("/stalker_portal/") else req.path
        if path in ("/portal.php", "/server/load.php"):
            return self.api(req, out)
        if path in ("/c", "/c/", "/c/index.html"):
            return out.text(PORTAL_PAGE, ctype="text/html; charset=utf-8")
        if path == "/c/xpcom.common.js":
            prefix = "/stalker_portal" if req.path.startswith("/stalker_portal/") else ""
            return out.text('this.ajax_loader = "%s%s/server/load.php";\n' % (req.base(), prefix), ctype="application/javascript")
        if path.startswith("/play/") and path.endswith(".php"):
            kind = path[6:-4]
            if kind in ("live", "archive", "movie", "episode"):
                return self.play(req, out, kind)
        if path.startswith("/images/") and path.endswith(".png"):
            return out.send(200, png(path[8:-4]), "image/png")
        out.text("not found\n", 404)
