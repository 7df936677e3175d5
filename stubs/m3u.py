"""Stands in for an M3U playlist host (the URL of an "M3U URL" login) and the XMLTV guide its
header names: /playlist.m3u (also gzip-compressed as /playlist.m3u.gz), a playlist of
playlists /playlists.m3u, /epg.xml and /epg.xml.gz, and the streams the entries point at
(/play/live/{id}.ts|.m3u8, /play/vod/{id}.mp4|.m3u8, /play/series/{episode}.mp4, HLS segments).
Entries carry tvg-id, tvg-name, tvg-logo and group-title (movies tvg-type="movie" and #EXTGRP instead, series
tvg-type="series" and "Show SxxEyy Title" names); all come from the catalog in data.json. The
"m3u" section's live_ahead_seconds runs the HLS live window ahead of the clock."""

import gzip

from core import HLS_WINDOW, Service, hls_playlist, png


class M3u(Service):
    name = section = "m3u"

    def playlist(self, base):
        d = self.world.data
        groups = {c["id"]: c["name"] for k in ("live_categories", "vod_categories", "series_categories") for c in d[k]}
        lines = ['#EXTM3U url-tvg="%s/epg.xml.gz"' % base]
        for c in d["channels"]:
            lines += ['#EXTINF:-1 tvg-id="%s" tvg-name="%s" tvg-logo="%s/images/%s.png" group-title="%s",%s'
                      % (c["epg_id"], c["name"], base, c["logo"], groups[c["category"]], c["name"]),
                      "%s/play/live/%d.%s" % (base, c["id"], "m3u8" if c.get("hls") else "ts")]
        for m in d["movies"]:
            lines += ['#EXTINF:-1 tvg-type="movie" tvg-name="%s" tvg-logo="%s/images/movie%d.png",%s' % (m["name"], base, m["id"], m["name"]),
                      "#EXTGRP:%s" % groups[m["category"]], "%s/play/vod/%d.%s" % (base, m["id"], m["ext"])]
        for s in d["series"]:
            for season, eps in s["seasons"].items():
                for i, e in enumerate(eps, 1):
                    title = "%s S%02dE%02d %s" % (s["name"], int(season), i, e["title"])
                    lines += ['#EXTINF:-1 tvg-type="series" tvg-name="%s" tvg-logo="%s/images/series%d.png" group-title="%s",%s'
                              % (title, base, s["id"], groups[s["category"]], title),
                              "%s/play/series/%s.mp4" % (base, e["id"])]
        return ("\n".join(lines) + "\n").encode("utf-8")

    def handle(self, req, out):
        base, path = req.base(), req.path
        if path in ("/playlist.m3u", "/playlist.m3u.gz", "/playlists.m3u"):
            if path == "/playlists.m3u":
                body = ("#EXTM3U\n#GALVOTIA-PLAYLISTS\n#EXTINF:-1,Stub playlist\n%s/playlist.m3u\n"
                        "#EXTINF:-1,Stub playlist (gzip)\n%s/playlist.m3u.gz\n" % (base, base)).encode()
            else:
                body = self.playlist(base)
                if path.endswith(".gz"):
                    body = gzip.compress(body, mtime=0)
            return out.ranged(len(body), lambda o, n: body[o:o + n],
                              "application/gzip" if path.endswith(".gz") else "audio/x-mpegurl; charset=utf-8")
        if path in ("/epg.xml", "/epg.xml.gz"):
            body = self.world.xmltv(base + "/images/")
            if path.endswith(".gz"):
                return out.send(200, gzip.compress(body, mtime=0), "application/gzip")
            return out.send(200, body, "application/xml; charset=utf-8")
        parts = [p for p in path.split("/") if p]
        if len(parts) == 2 and parts[0] == "images" and parts[1].endswith(".png"):
            return out.send(200, png(parts[1][:-4]), "image/png")
        stem, _, ext = parts[-1].rpartition(".") if parts else ("", "", "")
        ts = self.world.ts
        if len(parts) == 3 and parts[:2] == ["play", "live"] and self.world.channel(stem):
            if ext == "m3u8":
                # The "m3u" section's live_ahead_seconds (POST /_admin/state) runs the window ahead of
                # the clock, as after an encoder restart: a player then finds itself behind it.
                seq = int((self.world.now() + self.conf["live_ahead_seconds"]) // ts.seconds)
                segs = ["%s/hls/%s/%d.ts" % (base, stem, k) for k in range(seq - HLS_WINDOW + 1, seq + 1)]
                return out.send(200, hls_playlist(segs, ts.seconds, seq - HLS_WINDOW + 1, False), "application/vnd.apple.mpegurl")
            if ext == "ts":
                return out.endless(self.world.live(), "video/mp2t")
        movie = self.world.movie(stem) if len(parts) == 3 and parts[:2] == ["play", "vod"] else None
        if movie and ext == movie["ext"] == "m3u8":
            segs = ["%s/hls/%s/%d.ts" % (base, stem, k) for k in range(ts.loops_for(self.world.movie_seconds(movie)))]
            return out.send(200, hls_playlist(segs, ts.seconds, 0, True), "application/vnd.apple.mpegurl")
        if len(parts) == 3 and parts[0] == "hls" and (self.world.channel(parts[1]) or self.world.movie(parts[1])) and stem.isdigit() and ext == "ts":
            return out.send(200, ts.loop(int(stem)), "video/mp2t")
        if len(parts) == 3 and parts[0] == "play" and (
                (parts[1] == "vod" and self.world.movie(stem)) or (parts[1] == "series" and self.world.episode(stem))):
            mp4 = self.world.mp4_of(self.world.movie(stem) if parts[1] == "vod" else self.world.episode(stem))
            return out.ranged(len(mp4), lambda o, n: mp4[o:o + n], "video/mp4")
        out.text("not found\n", 404)

