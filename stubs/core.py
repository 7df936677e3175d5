"""Shared machinery of the stubs (stands in for no server by itself): the one data file and the
catalog it holds, guide entries placed around the current time, the HTTP(S) server bound to
127.0.0.1 with Range support, the endlessly looping MPEG-TS made from media/clip.ts (timestamps
and continuity counters moved on at each loop, so the stream plays as one), HLS playlists over
it, and channel logos drawn as small PNGs."""

import datetime
import hashlib
import json
import os
import ssl
import struct
import threading
import time
import traceback
import zlib
import zoneinfo
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOOPBACK = "127.0.0.1"
CERT = os.path.join(HERE, "tls", "cert.pem")
KEY = os.path.join(HERE, "tls", "key.pem")
VERBOSE = False
PREBUFFER = 2  # clip loops sent at once when a live stream starts
HLS_WINDOW = 6  # clips a live HLS playlist lists: more than the three target durations players stay behind


def read_file(*parts):
    with open(os.path.join(HERE, *parts), "rb") as f:
        return f.read()


def normalize_mac(raw):
    """A MAC as the app's MAC field (ui/common/MacInput.clean) keeps it: upper-cased, hex digits
    only, the first 12 of them; written XX:XX:XX:XX:XX:XX, None when fewer than 12."""
    hexes = "".join(ch for ch in unquote(raw or "").upper() if ch in "0123456789ABCDEF")[:12]
    return ":".join(hexes[i:i + 2] for i in range(0, 12, 2)) if len(hexes) == 12 else None


# ── media ───────────────────────────────────────────────────────────────────────────────────────

MASK33 = (1 << 33) - 1


class TsLoop:
    """media/clip.ts as an endless stream: loop k is the clip with every PTS/DTS/PCR moved on by
    k clip lengths and every continuity counter by k times its packet count, so loop k+1 follows
    loop k without a break. Byte o of the stream is byte o % size of loop o // size."""

    def __init__(self, data):
        if len(data) % 188 or data[0] != 0x47:
            raise ValueError("not an MPEG-TS file")
        self.data, self.size = data, len(data)
        self.fields, self.cc, counts, stamps = [], [], {}, {}
        for p in range(0, self.size, 188):
            b = data[p:p + 188]
            pid = ((b[1] & 0x1F) << 8) | b[2]
            afc = (b[3] >> 4) & 3
            if afc & 1:
                counts[pid] = counts.get(pid, 0) + 1
                self.cc.append((p + 3, pid))
            i = 4
            if afc & 2:
                if b[4] and b[5] & 0x10:
                    self.fields.append((p + 6, True))
                i = 5 + b[4]
            if afc & 1 and b[1] & 0x40 and b[i:i + 3] == b"\0\0\1" and b[i + 3] not in (0xBC, 0xBE, 0xBF, 0xF0, 0xF1, 0xF2, 0xF8, 0xFF):
                flags = b[i + 7] >> 6
                if flags & 2:
                    self.fields.append((p + i + 9, False))
                    stamps.setdefault((b[i + 3] & 0xF0 != 0xE0, pid), []).append(self._pts(b, i + 9))
                if flags == 3:
                    self.fields.append((p + i + 14, False))
        self.counts = counts
        # One loop lasts as long as its video (the first stream, else audio): the span of its
        # timestamps plus one frame step.
        s = sorted(stamps[min(stamps)])
        d = sorted(b - a for a, b in zip(s, s[1:])) or [0]
        span = s[-1] - s[0] + d[len(d) // 2]
        self.ticks = span
        self.seconds = span / 90000.0
        self._cache, self._lock = {}, threading.Lock()

    @staticmethod
    def _pts(b, i):
        return ((b[i] >> 1) & 7) << 30 | b[i + 1] << 22 | (b[i + 2] >> 1) << 15 | b[i + 3] << 7 | b[i + 4] >> 1

    def loop(self, k):
        with self._lock:
            if k in self._cache:
                return self._cache[k]
        buf = bytearray(self.data)
        add = (k * self.ticks) & MASK33
        for off, pcr in self.fields:
            if pcr:
                base = buf[off] << 25 | buf[off + 1] << 17 | buf[off + 2] << 9 | buf[off + 3] << 1 | buf[off + 4] >> 7
                base = (base + add) & MASK33
                buf[off:off + 4] = (base >> 1).to_bytes(4, "big")
                buf[off + 4] = (base & 1) << 7 | (buf[off + 4] & 0x7F)
            else:
                v = (self._pts(buf, off) + add) & MASK33
                buf[off] = (buf[off] & 0xF1) | ((v >> 30) & 7) << 1
                buf[off + 1] = (v >> 22) & 0xFF
                buf[off + 2] = ((v >> 15) & 0x7F) << 1 | 1
                buf[off + 3] = (v >> 7) & 0xFF
                buf[off + 4] = (v & 0x7F) << 1 | 1
        for off, pid in self.cc:
            buf[off] = (buf[off] & 0xF0) | (((buf[off] & 0x0F) + k * self.counts[pid]) & 0x0F)
        out = bytes(buf)
        with self._lock:
            if len(self._cache) > 16:
                self._cache.clear()
            self._cache[k] = out
        return out

    def read(self, offset, n):
        """n bytes of the stream from offset (may cross loops)."""
        out = bytearray()
        while n > 0:
            k, pos = divmod(offset, self.size)
            part = self.loop(k)[pos:pos + n]
            out += part
            offset += len(part)
            n -= len(part)
        return bytes(out)

    def loops_for(self, seconds):
        return max(1, -(-int(seconds * 90000) // self.ticks))


def hls_playlist(segments, seconds, first_seq, ended):
    """A media playlist; segments are URLs, each one clip long."""
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % (int(seconds) + 1),
             "#EXT-X-MEDIA-SEQUENCE:%d" % first_seq]
    if ended:
        lines.append("#EXT-X-PLAYLIST-TYPE:VOD")
    for url in segments:
        lines += ["#EXTINF:%.3f," % seconds, url]
    if ended:
        lines.append("#EXT-X-ENDLIST")
    return ("\n".join(lines) + "\n").encode()


def png(key, size=64):
    """A square logo in a colour taken from the key."""
    r, g, b = hashlib.md5(key.encode()).digest()[:3]
    light = bytes((min(255, r + 90), min(255, g + 90), min(255, b + 90)))
    rows = []
    for y in range(size):
        row = bytearray(b"\0")
        for x in range(size):
            row += light if size // 4 <= x < 3 * size // 4 and size // 4 <= y < 3 * size // 4 else bytes((r, g, b))
        rows.append(bytes(row))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


# ── the data file ───────────────────────────────────────────────────────────────────────────────

class World:
    """The data file plus what every stub shares: the clock, the server time zone, the guide, the
    media, the ports, and the open stream connections per Xtream user."""

    def __init__(self, path, offset=0):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.ports = {k: v + offset for k, v in self.data["ports"].items()}
        try:
            self.zone = zoneinfo.ZoneInfo(self.data["server"]["timezone"])
            self.zone_name = self.data["server"]["timezone"]
        except Exception:
            self.zone, self.zone_name = datetime.timezone.utc, "UTC"
        self.ts = TsLoop(read_file("media", "clip.ts"))
        # Movies and episodes play media/movie.mp4, or the file their title names ("media").
        self.mp4 = read_file("media", "movie.mp4")
        self.files = {n: read_file("media", n) for n in {t["media"] for k in ("movies", "series") for t in self.data[k] if "media" in t}}
        self.lock = threading.RLock()
        self.open_streams = {}
        self._guide = {}
        self.listeners = []  # called with a MAC (or None for all devices) when something changed for it

    def poke(self, mac=None):
        for f in self.listeners:
            f(mac)

    @staticmethod
    def now():
        return time.time()

    def local(self, t):
        return datetime.datetime.fromtimestamp(t, self.zone)

    # catalog lookups
    def channel(self, cid):
        return next((c for c in self.data["channels"] if str(c["id"]) == str(cid)), None)

    def movie(self, mid):
        return next((m for m in self.data["movies"] if str(m["id"]) == str(mid)), None)

    def show(self, sid):
        return next((s for s in self.data["series"] if str(s["id"]) == str(sid)), None)

    def episode(self, eid):
        for s in self.data["series"]:
            for season, eps in s["seasons"].items():
                for n, e in enumerate(eps, 1):
                    if str(e["id"]) == str(eid):
                        return s, int(season), n, e
        return None

    def mp4_of(self, title):
        """The file of a movie or of an episode (as episode() gives it), the movie file if none."""
        title = title[0] if isinstance(title, tuple) else title
        return self.files.get((title or {}).get("media"), self.mp4)

    def movie_seconds(self, title=None):
        """The length of the title's file, from its movie header (mvhd: timescale, duration)."""
        mp4 = self.mp4_of(title)
        i = mp4.index(b"mvhd") + 4
        v1 = mp4[i] == 1
        scale, length = struct.unpack(">IQ" if v1 else ">II", mp4[i + (20 if v1 else 12):i + (32 if v1 else 20)])
        return int(round(length / scale))

    def guide(self, epg_id, now=None):
        """The channel's schedule (data "guide") repeated over hours_before..hours_after around
        now. The cycle is anchored on the epoch, so a programme keeps its time and id."""
        g = self.data["guide"]
        sched = g["schedules"].get(epg_id or "")
        if not sched:
            return []
        now = self.now() if now is None else now
        hour = int(now // 3600)
        with self.lock:
            hit = self._guide.get(epg_id)
            if hit and hit[0] == hour:
                return hit[1]
        cycle = sum(e["minutes"] for e in sched) * 60
        t = (hour * 3600 - g["hours_before"] * 3600) // cycle * cycle
        end = hour * 3600 + g["hours_after"] * 3600
        out, i = [], 0
        while t < end:
            e = sched[i % len(sched)]
            stop = t + e["minutes"] * 60
            if stop > hour * 3600 - g["hours_before"] * 3600:
                out.append({"id": zlib.crc32(("%s@%d" % (epg_id, t)).encode()) & 0x7FFFFFFF, "start": t,
                            "end": stop, "title": e["title"], "desc": e.get("desc", ""), "epg_id": epg_id})
            t, i = stop, i + 1
        with self.lock:
            self._guide[epg_id] = (hour, out)
        return out

    def programme(self, pid):
        for c in self.data["channels"]:
            for p in self.guide(c.get("epg_id")):
                if str(p["id"]) == str(pid):
                    return c, p
        return None

    def xmltv(self, logo_base, wanted=None):
        """The guide of every channel as an XMLTV document (times in the server's zone)."""
        from xml.sax.saxutils import escape, quoteattr
        out = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="galvotia-stubs">']
        chans = [c for c in self.data["channels"] if c.get("epg_id") and (wanted is None or c in wanted)]
        for c in chans:
            out.append('  <channel id=%s><display-name>%s</display-name><icon src=%s/></channel>'
                       % (quoteattr(c["epg_id"]), escape(c["name"]), quoteattr(logo_base + c["logo"] + ".png")))
        for c in chans:
            for p in self.guide(c["epg_id"]):
                out.append('  <programme start="%s" stop="%s" channel=%s><title>%s</title><desc>%s</desc></programme>'
                           % (self.local(p["start"]).strftime("%Y%m%d%H%M%S %z"), self.local(p["end"]).strftime("%Y%m%d%H%M%S %z"),
                              quoteattr(c["epg_id"]), escape(p["title"]), escape(p["desc"])))
        out.append("</tv>")
        return ("\n".join(out) + "\n").encode()

    def live(self, user=None):
        """The live stream: PREBUFFER clip loops at once, then one loop per clip length."""
        ts, t0, k = self.ts, time.time(), 0
        if user:
            self.stream_opened(user)
        try:
            while True:
                wait = t0 + (k - PREBUFFER) * ts.seconds - time.time()
                if wait > 0:
                    time.sleep(wait)
                yield ts.loop(k)
                k += 1
        finally:
            if user:
                self.stream_closed(user)

    # open stream connections
    def stream_opened(self, user):
        with self.lock:
            self.open_streams[user] = self.open_streams.get(user, 0) + 1

    def stream_closed(self, user):
        with self.lock:
            self.open_streams[user] = max(0, self.open_streams.get(user, 0) - 1)

    def streams_of(self, user):
        with self.lock:
            return self.open_streams.get(user, 0)


# ── HTTP ────────────────────────────────────────────────────────────────────────────────────────

class Request:
    def __init__(self, h):
        self.h = h
        self.method = h.command
        u = urlsplit(h.path)
        self.path = u.path
        self.raw_query = u.query
        self.query = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.headers = h.headers
        n = int(h.headers.get("Content-Length") or 0)
        self.body = h.rfile.read(n) if n else b""
        self.https = h.server.https

    def json(self):
        try:
            v = json.loads(self.body.decode("utf-8") or "{}")
            return v if isinstance(v, dict) else None
        except ValueError:
            return None

    def base(self):
        host = self.headers.get("Host") or "%s:%d" % (LOOPBACK, self.h.server.server_address[1])
        return ("https://" if self.https else "http://") + host


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    service = None
    server_version = "galvotia-stub"

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):
            self.request.settimeout(10)
            self.request.do_handshake()
            self.request.settimeout(None)
        super().setup()

    def log_message(self, fmt, *args):
        if VERBOSE:
            super().log_message(fmt, *args)

    def _run(self):
        req = Request(self)
        try:
            if req.path == "/_admin/state":
                self.service.admin(req, self)
            else:
                self.service.handle(req, self)
        except (BrokenPipeError, ConnectionResetError, ssl.SSLError):
            self.close_connection = True
        except Exception:
            traceback.print_exc()
            try:
                self.send(500, b"stub error\n", "text/plain")
            except Exception:
                self.close_connection = True

    do_GET = do_POST = do_HEAD = _run

    # replies
    def send(self, code, body=b"", ctype="application/json", headers=None):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def json(self, obj, code=200, headers=None):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8", headers)

    def text(self, s, code=200, ctype="text/plain; charset=utf-8"):
        self.send(code, s.encode("utf-8") if isinstance(s, str) else s, ctype)

    def ranged(self, total, read, ctype):
        """Serves a body of `total` bytes given by read(offset, n), honouring one Range."""
        start, end, code = 0, total - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and "," not in rng:
            a, _, b = rng[6:].strip().partition("-")
            try:
                if a:
                    start, end = int(a), min(int(b), total - 1) if b else total - 1
                else:
                    start, end = max(0, total - int(b)), total - 1
            except ValueError:
                start, end = 0, total - 1
            if start >= total or start > end:
                self.send(416, b"", ctype, {"Content-Range": "bytes */%d" % total})
                return
            code = 206
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, total))
        self.end_headers()
        if self.command == "HEAD":
            return
        pos = start
        while pos <= end:
            n = min(65536, end + 1 - pos)
            self.wfile.write(read(pos, n))
            pos += n

    def endless(self, chunks, ctype):
        """Streams an unbounded body (live TS) until the client goes away."""
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True
        try:
            for c in chunks if self.command != "HEAD" else ():
                self.wfile.write(c)
                self.wfile.flush()
        finally:
            chunks.close()


class Service:
    """One stub: a name, its ports, the data section it owns (changeable through
    /_admin/state: GET shows it, POST merges a JSON object into it)."""
    name = section = about = ""

    def __init__(self, world):
        self.world = world
        self.port = world.ports[self.name]
        self.https_port = world.ports.get(self.name + "_https")

    @property
    def conf(self):
        return self.world.data[self.section]

    def admin(self, req, out):
        if not self.section:
            return out.json({"error": "this stub has no state of its own"}, 404)
        if req.method == "POST":
            patch = req.json()
            if patch is None:
                return out.json({"error": "JSON object expected"}, 400)
            with self.world.lock:
                self.conf.update(patch)
            self.changed()
        with self.world.lock:
            out.json(self.view())

    def view(self):
        return self.conf

    def changed(self):
        pass

    def handle(self, req, out):
        out.json({"error": "not found"}, 404)

    def urls(self):
        u = ["http://%s:%d" % (LOOPBACK, self.port)]
        if self.https_port:
            u.append("https://%s:%d" % (LOOPBACK, self.https_port))
        return u


def serve(service):
    """Starts the service's listeners on 127.0.0.1 in daemon threads; returns the servers."""
    handler = type(service.name + "Handler", (Handler,), {"service": service})
    servers = []
    for port, https in ((service.port, False), (service.https_port, True)):
        if not port:
            continue
        srv = ThreadingHTTPServer((LOOPBACK, port), handler)
        srv.daemon_threads = True
        srv.https = https
        if https:
            ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            ctx.load_cert_chain(CERT, KEY)
            srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
        threading.Thread(target=srv.serve_forever, name="%s:%d" % (service.name, port), daemon=True).start()
        servers.append(srv)
    return servers
