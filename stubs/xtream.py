"""Stands in for an Xtream-codes IPTV panel (the account `serverUrl` of an Xtream login):
player_api.php (account info, categories, streams, VOD/series info, short and day EPG),
xmltv.php, get.php (M3U), the stream paths /live/, /movie/ (HLS for a movie whose ext is m3u8), /series/, the catch-up shapes
/timeshift/{u}/{p}/{minutes}/{start}/{id}.ts|.m3u8 and /streaming/timeshift.php, HLS segments,
and channel logos. Accounts, catalog and guide come from data.json ("xtream" and the catalog
sections); a past exp_date or a status other than Active makes the account unusable."""

import base64
import datetime
import gzip
from urllib.parse import quote, unquote

from core import HLS_WINDOW, Service, hls_playlist, png

TIME_FORMATS = ("%Y-%m-%d:%H-%M", "%Y-%m-%d:%H-%M-%S", "%Y-%m-%d:%H:%M", "%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M",
                "%Y-%m-%dT%H:%M:%S", "%Y-%m-%dT%H:%M", "%Y%m%d%H%M%S", "%Y%m%d%H%M")
TS, HLS, MP4 = "video/mp2t", "application/vnd.apple.mpegurl", "video/mp4"


def b64(s):
    return base64.b64encode(s.encode("utf-8")).decode("ascii")


class Xtream(Service):
    name = section = "xtream"

    # accounts
    def account(self, user, password):
        return next((a for a in self.conf["accounts"] if a["username"] == user and a["password"] == password), None)

    def dates(self, a):
        day = int(self.world.now() // 86400 * 86400)
        return day + int(a["exp_days"] * 86400), day + int(a.get("created_days", -30) * 86400)

    def usable(self, a):
        exp, _ = self.dates(a)
        return a["status"].lower() == "active" and exp > self.world.now()

    def user_info(self, a):
        exp, created = self.dates(a)
        return {"username": a["username"], "password": a["password"], "message": "Xtream stub", "auth": 1,
                "status": a["status"], "exp_date": str(exp), "is_trial": a.get("is_trial", "0"),
                "active_cons": str(self.world.streams_of(a["username"])), "created_at": str(created),
                "max_connections": str(a.get("max_connections", 1)),
                "allowed_output_formats": self.conf["allowed_output_formats"]}

    def server_info(self, req):
        now = self.world.now()
        host, _, port = req.headers.get("Host", "127.0.0.1:%d" % self.port).partition(":")
        return {"url": host, "port": port or "80", "https_port": "", "server_protocol": "http", "rtmp_port": "",
                "timezone": self.world.zone_name, "timestamp_now": int(now),
                "time_now": self.world.local(now).strftime("%Y-%m-%d %H:%M:%S"), "process": True}

    # catalog in panel form
    def logo(self, req, key):
        return "%s/images/%s.png" % (req.base(), key)

    def added(self, days):
        return str(int(self.world.now() // 86400 * 86400 + days * 86400))

    def categories(self, items):
        return [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in items]

    def live_stream(self, req, c):
        return {"num": c["num"], "name": c["name"], "stream_type": c.get("stream_type", "live"), "stream_id": c["id"],
                "stream_icon": self.logo(req, c["logo"]), "epg_channel_id": c["epg_id"] or None,
                "added": self.added(-100), "is_adult": 0, "category_id": c["category"],
                "category_ids": [int(c["category"])], "custom_sid": "", "tv_archive": 1 if c["archive_days"] else 0,
                "direct_source": "", "tv_archive_duration": c["archive_days"]}

    def vod_stream(self, req, n, m):
        return {"num": n, "name": m["name"], "title": m["name"], "year": m["year"], "stream_type": "movie",
                "stream_id": m["id"], "stream_icon": self.logo(req, "movie%d" % m["id"]), "rating": m["rating"],
                "rating_5based": round(float(m["rating"]) / 2, 1), "added": self.added(m["added_days"]), "is_adult": 0,
                "category_id": m["category"], "category_ids": [int(m["category"])],
                "container_extension": m["ext"], "custom_sid": "", "direct_source": ""}

    def series_item(self, req, n, s):
        return {"num": n, "name": s["name"], "title": s["name"], "year": s["year"], "stream_type": "series",
                "series_id": s["id"], "cover": self.logo(req, "series%d" % s["id"]), "plot": s["plot"],
                "cast": s["cast"], "director": s["director"], "genre": s["genre"], "releaseDate": s["release"],
                "release_date": s["release"], "last_modified": self.added(s["modified_days"]), "rating": s["rating"],
                "rating_5based": round(float(s["rating"]) / 2, 1),
                "backdrop_path": [self.logo(req, "backdrop%d" % s["id"])], "youtube_trailer": s["trailer"],
                "episode_run_time": "1", "category_id": s["category"], "category_ids": [int(s["category"])]}

    def duration(self, title):
        secs = self.world.movie_seconds(title)
        return secs, "%02d:%02d:%02d" % (secs // 3600, secs // 60 % 60, secs % 60)

    def vod_info(self, req, m):
        secs, text = self.duration(m)
        info = {"kinopoisk_url": "", "tmdb_id": "", "name": m["name"], "o_name": m["name"],
                "cover_big": self.logo(req, "movie%d" % m["id"]), "movie_image": self.logo(req, "movie%d" % m["id"]),
                "releasedate": m["release"], "episode_run_time": "1", "youtube_trailer": m["trailer"],
                "director": m["director"], "actors": m["cast"], "cast": m["cast"], "description": m["plot"],
                "plot": m["plot"], "age": "", "country": "", "genre": m["genre"],
                "backdrop_path": [self.logo(req, "backdrop%d" % m["id"])], "duration_secs": secs, "duration": text,
                "bitrate": 60, "rating": m["rating"], "status": "Released"}
        data = {k: v for k, v in self.vod_stream(req, 0, m).items() if k in (
            "stream_id", "name", "title", "year", "added", "category_id", "category_ids", "container_extension",
            "custom_sid", "direct_source")}
        return {"info": info, "movie_data": data}

    def series_info(self, req, s):
        secs, text = self.duration(s)
        seasons, episodes = [], {}
        for season, eps in s["seasons"].items():
            n = int(season)
            seasons.append({"air_date": s["release"], "episode_count": len(eps), "id": s["id"] * 100 + n,
                            "name": "Season %d" % n, "overview": "", "season_number": n, "vote_average": 0,
                            "cover": self.logo(req, "series%d" % s["id"]), "cover_big": self.logo(req, "series%d" % s["id"])})
            episodes[season] = [{
                "id": e["id"], "episode_num": i, "title": "%s - S%02dE%02d - %s" % (s["name"], n, i, e["title"]),
                "container_extension": "mp4", "custom_sid": "", "added": self.added(s["modified_days"]), "season": n,
                "direct_source": "",
                "info": {"tmdb_id": "", "releasedate": s["release"], "plot": e["plot"], "duration_secs": secs,
                         "duration": text, "movie_image": self.logo(req, "ep%s" % e["id"]), "bitrate": 60,
                         "rating": s["rating"], "season": n}} for i, e in enumerate(eps, 1)]
        info = {k: v for k, v in self.series_item(req, 0, s).items() if k not in ("num", "stream_type")}
        return {"seasons": seasons, "info": info, "episodes": episodes}

    def listing(self, c, p, now):
        local = self.world.local
        days = c["archive_days"]
        return {"id": str(p["id"]), "epg_id": str(c["id"]), "title": b64(p["title"]), "lang": "en",
                "start": local(p["start"]).strftime("%Y-%m-%d %H:%M:%S"), "end": local(p["end"]).strftime("%Y-%m-%d %H:%M:%S"),
                "description": b64(p["desc"]), "channel_id": c["epg_id"], "start_timestamp": str(p["start"]),
                "stop_timestamp": str(p["end"]), "now_playing": 1 if p["start"] <= now < p["end"] else 0,
                "has_archive": 1 if days and p["end"] <= now and p["start"] >= now - days * 86400 else 0}

    def action(self, req, a, action):
        q, d = req.query, self.world.data
        ok = self.usable(a)
        if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
            key = {"get_live_categories": "live_categories", "get_vod_categories": "vod_categories",
                   "get_series_categories": "series_categories"}[action]
            return self.categories(d[key]) if ok else []
        cat = q.get("category_id")
        if action == "get_live_streams":
            return [self.live_stream(req, c) for c in d["channels"] if ok and cat in (None, "", c["category"])]
        if action == "get_vod_streams":
            return [self.vod_stream(req, n, m) for n, m in enumerate(d["movies"], 1) if ok and cat in (None, "", m["category"])]
        if action == "get_series":
            return [self.series_item(req, n, s) for n, s in enumerate(d["series"], 1) if ok and cat in (None, "", s["category"])]
        if action == "get_vod_info":
            m = self.world.movie(q.get("vod_id"))
            return self.vod_info(req, m) if ok and m else {"info": [], "movie_data": []}
        if action == "get_series_info":
            s = self.world.show(q.get("series_id"))
            return self.series_info(req, s) if ok and s else {"seasons": [], "info": [], "episodes": []}
        if action in ("get_short_epg", "get_simple_data_table"):
            c = self.world.channel(q.get("stream_id"))
            if not ok or not c:
                return {"epg_listings": []}
            now = self.world.now()
            progs = self.world.guide(c["epg_id"], now)
            if action == "get_short_epg":
                limit = int(q.get("limit") or 4)
                progs = [p for p in progs if p["end"] > now][:limit]
            return {"epg_listings": [self.listing(c, p, now) for p in progs]}
        return None

    # streams
    def stream_account(self, req, out, user, password):
        a = self.account(user, password)
        if not a:
            out.text("invalid credentials\n", 401)
        elif not self.usable(a):
            out.text("account %s\n" % ("expired" if a["status"].lower() in ("active", "expired") else "disabled"), 403)
        else:
            return a
        return None

    def live(self, req, out, a, cid, ext):
        c = self.world.channel(cid)
        if not c:
            return out.text("no such stream\n", 404)
        ts = self.world.ts
        if ext == "m3u8":
            seq = int(self.world.now() // ts.seconds)
            segs = ["%s/hls/%s/%s/%s/%d.ts" % (req.base(), quote(a["username"]), quote(a["password"]), cid, k)
                    for k in range(seq - HLS_WINDOW + 1, seq + 1)]
            return out.send(200, hls_playlist(segs, ts.seconds, seq - HLS_WINDOW + 1, False), HLS)

        out.endless(self.world.live(a["username"]), TS)

    def timeshift(self, req, out, a, cid, minutes, start, ext):
        c = self.world.channel(cid)
        begin = self.parse_start(start)
        try:
            minutes = int(minutes)
        except (TypeError, ValueError):
            minutes = 0
        if begin is None or not 0 < minutes <= 1440:
            return out.text("bad start or duration\n", 400)
        now = self.world.now()
        if not c or not c["archive_days"] or begin < now - c["archive_days"] * 86400 - 60 or begin > now:
            return out.text("no archive for that time\n", 404)
        ts = self.world.ts
        loops = ts.loops_for(minutes * 60)
        if ext == "m3u8":
            segs = ["%s/hls/%s/%s/%s/%d.ts" % (req.base(), quote(a["username"]), quote(a["password"]), cid, k)
                    for k in range(loops)]
            return out.send(200, hls_playlist(segs, ts.seconds, 0, True), HLS)
        self.world.stream_opened(a["username"])
        try:
            out.ranged(loops * ts.size, ts.read, TS)
        finally:
            self.world.stream_closed(a["username"])

    def parse_start(self, s):
        s = (s or "").strip()
        if s.isdigit() and len(s) in (10, 13):
            return int(s) / (1000 if len(s) == 13 else 1)
        for fmt in TIME_FORMATS:
            try:
                return datetime.datetime.strptime(s, fmt).replace(tzinfo=self.world.zone).timestamp()
            except ValueError:
                pass
        return None

    def file(self, req, out, a, found):
        if not found:
            return out.text("no such stream\n", 404)
        mp4 = self.world.mp4_of(found)
        self.world.stream_opened(a["username"])
        try:
            out.ranged(len(mp4), lambda o, n: mp4[o:o + n], MP4)
        finally:
            self.world.stream_closed(a["username"])

    def m3u(self, req, a):
        q, d, base = req.query, self.world.data, req.base()
        plus = q.get("type", "m3u_plus") != "m3u"
        ext = "m3u8" if q.get("output") in ("m3u8", "hls") else "ts"
        cred = "%s/%s" % (quote(a["username"]), quote(a["password"]))
        groups = {c["id"]: c["name"] for k in ("live_categories", "vod_categories", "series_categories") for c in d[k]}
        epg = "%s/xmltv.php?username=%s&password=%s" % (base, quote(a["username"]), quote(a["password"]))
        lines = ['#EXTM3U url-tvg="%s" x-tvg-url="%s"' % (epg, epg) if plus else "#EXTM3U"]

        def entry(name, tvg_id, logo, group, url):
            if plus:
                lines.append('#EXTINF:-1 tvg-id="%s" tvg-name="%s" tvg-logo="%s" group-title="%s",%s'
                             % (tvg_id, name, logo, group, name))
            else:
                lines.append("#EXTINF:-1,%s" % name)
            lines.append(url)
        for c in d["channels"]:
            entry(c["name"], c["epg_id"], self.logo(req, c["logo"]), groups[c["category"]],
                  "%s/live/%s/%s.%s" % (base, cred, c["id"], ext))
        for m in d["movies"]:
            entry(m["name"], "", self.logo(req, "movie%d" % m["id"]), groups[m["category"]],
                  "%s/movie/%s/%s.%s" % (base, cred, m["id"], m["ext"]))
        for s in d["series"]:
            for season, eps in s["seasons"].items():
                for i, e in enumerate(eps, 1):
                    entry("%s S%02d E%02d" % (s["name"], int(season), i), "", self.logo(req, "series%d" % s["id"]),
                          groups[s["category"]], "%s/series/%s/%s.mp4" % (base, cred, e["id"]))
        return ("\n".join(lines) + "\n").encode("utf-8")

    def handle(self, req, out):
        q, parts = req.query, [unquote(p) for p in req.path.split("/") if p]
        if req.path == "/player_api.php":
            a = self.account(q.get("username", ""), q.get("password", ""))
            if not a:
                return out.json({"user_info": {"auth": 0}})
            action = q.get("action", "")
            if not action:
                return out.json({"user_info": self.user_info(a), "server_info": self.server_info(req)})
            result = self.action(req, a, action)
            return out.json(result) if result is not None else out.json({"error": "unknown action"}, 400)
        if req.path in ("/xmltv.php", "/get.php"):
            a = self.stream_account(req, out, q.get("username", ""), q.get("password", ""))
            if not a:
                return
            if req.path == "/get.php":
                return out.send(200, self.m3u(req, a), "audio/x-mpegurl; charset=utf-8",
                                {"Content-Disposition": 'attachment; filename="playlist.m3u"'})
            body = self.world.xmltv(req.base() + "/images/")
            if "gzip" in req.headers.get("Accept-Encoding", ""):
                return out.send(200, gzip.compress(body), "application/xml; charset=utf-8", {"Content-Encoding": "gzip"})
            return out.send(200, body, "application/xml; charset=utf-8")
        if req.path in ("/streaming/timeshift.php", "/timeshift.php"):
            a = self.stream_account(req, out, q.get("username", ""), q.get("password", ""))
            if a:
                self.timeshift(req, out, a, q.get("stream"), q.get("duration"), q.get("start"), "ts")
            return
        if len(parts) == 2 and parts[0] == "images" and parts[1].endswith(".png"):
            return out.send(200, png(parts[1][:-4]), "image/png")
        if parts and parts[0] in ("live", "movie", "series", "timeshift", "hls") and len(parts) >= 4:
            a = self.stream_account(req, out, parts[1], parts[2])
            if not a:
                return
            stem, _, ext = parts[-1].rpartition(".")
            if parts[0] == "live" and len(parts) == 4 and ext in ("ts", "m3u8"):
                return self.live(req, out, a, stem, ext)
            if parts[0] == "movie" and len(parts) == 4:
                m = self.world.movie(stem)
                if m and ext == m["ext"] == "m3u8":
                    # An HLS movie: the TS clip repeated over the movie's length, as one VOD playlist.
                    segs = ["%s/hls/%s/%s/%s/%d.ts" % (req.base(), quote(a["username"]), quote(a["password"]), stem, k)
                            for k in range(self.world.ts.loops_for(self.world.movie_seconds(m)))]
                    return out.send(200, hls_playlist(segs, self.world.ts.seconds, 0, True), HLS)
                return self.file(req, out, a, m)
            if parts[0] == "series" and len(parts) == 4:
                return self.file(req, out, a, self.world.episode(stem))
            if parts[0] == "timeshift" and len(parts) == 6 and ext in ("ts", "m3u8"):
                return self.timeshift(req, out, a, stem, parts[3], parts[4], ext)
            if parts[0] == "hls" and len(parts) == 5 and ext == "ts" and stem.isdigit() and (self.world.channel(parts[3]) or self.world.movie(parts[3])):
                ts = self.world.ts
                return out.send(200, ts.loop(int(stem)), "video/mp2t")
        out.text("not found\n", 404)
