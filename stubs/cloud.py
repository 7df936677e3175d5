"""Stands in for the app's cloud service (data/net/LivaCloud.kt, BASE_URL
https://api.player-cloud.example): POST /v1/hello, /v1/wait, /v1/ping, /v1/errors and
/v1/report, JSON bodies carrying the device's mac and secret. Replies come from the "cloud"
section of data.json, which a run changes with POST /_admin/state (flags, maintenance,
announcements, update, banned for every device or bans per MAC, reportRequested true/false or a
list of MACs, wait_seconds). Each change, and each relay message for a device, moves the stamp
that /v1/wait long-polls on. A device keeps the secret of its first call; another secret for
the same MAC is refused (403). Reports and error batches are kept and shown by /_admin/state."""

import threading
import time

from core import LOOPBACK, Service, normalize_mac


class Cloud(Service):
    name = section = "cloud"

    def __init__(self, world):
        super().__init__(world)
        self.stamp = 1            # moved on by every change for all devices
        self.device_stamps = {}   # MAC -> stamp of the last change for that device only
        self.devices, self.reports, self.errors = {}, [], []
        self.cond = threading.Condition(world.lock)
        world.listeners.append(self.poked)

    def poked(self, mac):
        with self.cond:
            self.stamp += 1
            if mac:
                self.device_stamps[mac] = self.stamp
            else:
                self.device_stamps.clear()
                self.device_stamps[None] = self.stamp
            self.cond.notify_all()

    def changed(self):
        self.world.poke(None)

    def stamp_for(self, mac):
        return max(self.device_stamps.get(None, 1), self.device_stamps.get(mac, 1))

    def view(self):
        return dict(self.conf, devices=self.devices, reports=self.reports[-20:], errors=self.errors[-50:], stamp=self.stamp)

    def device(self, body):
        """The caller's MAC, or None when mac/secret are missing or the secret is not the MAC's."""
        mac, secret = normalize_mac(body.get("mac")), body.get("secret")
        if not mac or not isinstance(secret, str) or not secret:
            return None
        with self.world.lock:
            known = self.devices.setdefault(mac, {"secret": secret})
            if known["secret"] != secret:
                return None
            known["last_seen"] = int(self.world.now())
        return mac

    def report_wanted(self, mac):
        r = self.conf.get("reportRequested")
        return mac in r if isinstance(r, list) else bool(r)

    def hello(self, mac, body):
        c = self.conf
        with self.world.lock:
            self.devices[mac].update({k: body.get(k) for k in (
                "version", "versionCode", "flavor", "deviceType", "manufacturer", "model", "sdk", "lang")})
            reply = {"flags": c.get("flags") or {}, "announcements": c.get("announcements") or [],
                     "reportRequested": self.report_wanted(mac), "stamp": self.stamp_for(mac)}
            m = c.get("maintenance")
            if m:
                reply["maintenance"] = m if isinstance(m, dict) else {"message": m}
            if c.get("update"):
                u = dict(c["update"])
                if u.get("apk", "").startswith("/"):
                    u["apk"] = "https://%s:%d%s" % (LOOPBACK, self.world.ports["update_https"], u["apk"])
                reply["update"] = u
            ban = (c.get("bans") or {}).get(mac) or c.get("banned")
            if ban:
                reply["banned"] = ban
        return reply

    def wait(self, mac, body):
        try:
            seen = int(body.get("stamp") or 0)
        except (TypeError, ValueError):
            seen = 0
        end = time.time() + float(self.conf.get("wait_seconds", 55))
        with self.cond:
            while seen > 0 and self.stamp_for(mac) <= seen and time.time() < end:
                self.cond.wait(end - time.time())
            now = self.stamp_for(mac)
        return {"stamp": now, "changed": seen > 0 and now > seen}

    def report(self, mac, body):
        with self.world.lock:
            if not body.get("decline"):
                text = body.get("text")
                if not isinstance(text, str) or not text:
                    return None
                self.reports.append({"mac": mac, "version": body.get("version"), "origin": body.get("origin"),
                                     "length": len(text), "text": text[-4000:], "at": int(self.world.now())})
            r = self.conf.get("reportRequested")
            if isinstance(r, list):
                self.conf["reportRequested"] = [m for m in r if m != mac]
            else:
                self.conf["reportRequested"] = False
        return {"ok": True}

    def handle(self, req, out):
        if req.method != "POST" or not req.path.startswith("/v1/"):
            return out.json({"error": "not found"}, 404)
        body = req.json()
        if body is None:
            return out.json({"error": "JSON object expected"}, 400)
        mac = self.device(body)
        if mac is None:
            return out.json({"error": "mac and its secret required"}, 403)
        what = req.path[4:]
        if what == "hello":
            return out.json(self.hello(mac, body))
        if what == "wait":
            return out.json(self.wait(mac, body))
        if what == "ping":
            return out.json({"ok": True})
        if what == "errors":
            items = body.get("items")
            if not isinstance(items, list):
                return out.json({"error": "items must be a list"}, 400)
            with self.world.lock:
                self.errors = (self.errors + [{"mac": mac, "version": body.get("version"), "code": body.get("code"),
                                               "device": body.get("device"), "item": i} for i in items])[-500:]
            return out.json({"ok": True, "stored": len(items)})
        if what == "report":
            reply = self.report(mac, body)
            return out.json(reply) if reply else out.json({"error": "text required"}, 400)
        out.json({"error": "not found"}, 404)
