"""Stands in for the remote relay (ui/common/RemoteRelay.kt, RELAY_URL
https://api.relay.example): POST /v1/register, /v1/quota, /v1/inbox, /v1/result, /v1/status,
/v1/key and /v1/send with JSON bodies. Devices are known by MAC, with the secret and RSA public
key they register. The relay never reads a message: it keeps the sender's blob (the protocol's
own RSA-OAEP + AES-GCM envelope {k, iv, d}, checked only for its shape) until the target device
fetches it from its inbox and answers it. Limits from data.json ("relay"): quota_limit sends per
sender and 24 h (429 {"error": "quota"}), key_lookups_per_minute (429), banned_macs (451).
Messages live 24 h; a new one pokes the cloud stub's /v1/wait for the target device."""

import base64
import json
import secrets

from core import Service, normalize_mac

DAY = 86400


def is_b64(s):
    try:
        return isinstance(s, str) and len(base64.b64decode(s, validate=True)) > 0
    except ValueError:
        return False


class Relay(Service):
    name = section = "relay"

    def __init__(self, world):
        super().__init__(world)
        self.devices = {}    # MAC -> {secret, pub}
        self.messages = {}   # id -> {to, from, blob, status, at}
        self.sends = {}      # sender MAC -> send times
        self.lookups = []    # key lookup times

    def view(self):
        now = self.world.now()
        return dict(self.conf, devices=sorted(self.devices),
                    messages={i: {k: v for k, v in m.items() if k != "blob"} for i, m in self.messages.items()},
                    quota_used={mac: len([t for t in ts if t > now - DAY]) for mac, ts in self.sends.items()})

    def expire(self, now):
        for i in [i for i, m in self.messages.items() if m["at"] < now - DAY]:
            del self.messages[i]

    def caller(self, body, out, registered=True):
        """(MAC, error sent?) after checking mac, ban and secret."""
        mac = normalize_mac(body.get("mac") if "mac" in body else body.get("from"))
        if not mac:
            out.json({"error": "bad mac"}, 400)
        elif mac in {normalize_mac(m) for m in self.conf["banned_macs"]}:
            out.json({"error": "banned"}, 451)
        elif mac in self.devices and self.devices[mac]["secret"] != body.get("secret"):
            out.json({"error": "wrong secret"}, 403)
        elif registered and mac not in self.devices:
            out.json({"error": "not registered"}, 404)
        else:
            return mac
        return None

    def handle(self, req, out):
        if req.method != "POST" or not req.path.startswith("/v1/"):
            return out.json({"error": "not found"}, 404)
        body = req.json()
        if body is None:
            return out.json({"error": "JSON object expected"}, 400)
        what, now = req.path[4:], self.world.now()
        with self.world.lock:
            self.expire(now)
            if what == "register":
                mac = normalize_mac(body.get("mac"))
                secret, pub = body.get("secret"), body.get("pub")
                if not mac or not isinstance(secret, str) or not secret or not is_b64(pub):
                    return out.json({"error": "mac, secret and pub required"}, 400)
                if mac in {normalize_mac(m) for m in self.conf["banned_macs"]}:
                    return out.json({"error": "banned"}, 451)
                if mac in self.devices and self.devices[mac]["secret"] != secret:
                    return out.json({"error": "mac registered by another device"}, 409)
                self.devices[mac] = {"secret": secret, "pub": pub}
                return out.json({"ok": True})
            if what == "quota":
                mac = self.caller(body, out, registered=False)
                if mac:
                    used = len([t for t in self.sends.get(mac, []) if t > now - DAY])
                    out.json({"limit": self.conf["quota_limit"], "used": used})
                return
            if what == "inbox":
                mac = self.caller(body, out)
                if mac:
                    mine = [(i, m) for i, m in self.messages.items() if m["to"] == mac and m["status"] in ("pending", "delivered")]
                    for _, m in mine:
                        m["status"] = "delivered"
                    out.json({"messages": [{"id": i, "blob": m["blob"], "at": int(m["at"])} for i, m in mine]})
                return
            if what == "result":
                mac = self.caller(body, out)
                if mac:
                    m = self.messages.get(body.get("id"))
                    if not m or m["to"] != mac:
                        return out.json({"error": "no such message"}, 404)
                    m["status"] = "accepted" if body.get("accepted") is True else "refused"
                    out.json({"ok": True})
                return
            if what == "status":
                m = self.messages.get(body.get("id"))
                return out.json({"status": m["status"]}) if m else out.json({"error": "unknown"}, 404)
            if what == "key":
                mac = normalize_mac(body.get("mac"))
                self.lookups = [t for t in self.lookups if t > now - 60]
                if len(self.lookups) >= self.conf["key_lookups_per_minute"]:
                    return out.json({"error": "too many lookups"}, 429)
                self.lookups.append(now)
                if not mac or mac not in self.devices:
                    return out.json({"error": "unknown device"}, 404)
                return out.json({"pub": self.devices[mac]["pub"]})
            if what == "send":
                sender = self.caller(body, out, registered=False)
                if not sender:
                    return
                to = normalize_mac(body.get("to"))
                if not to or to not in self.devices:
                    return out.json({"error": "unknown device"}, 404)
                try:
                    blob = json.loads(body.get("blob") or "")
                    ok = isinstance(blob, dict) and all(is_b64(blob.get(k)) for k in ("k", "iv", "d"))
                except (TypeError, ValueError):
                    ok = False
                if not ok:
                    return out.json({"error": "blob must be the {k, iv, d} envelope"}, 400)
                sent = [t for t in self.sends.get(sender, []) if t > now - DAY]
                if len(sent) >= self.conf["quota_limit"]:
                    return out.json({"error": "quota"}, 429)
                self.sends[sender] = sent + [now]
                mid = secrets.token_hex(8)
                self.messages[mid] = {"to": to, "from": sender, "blob": body["blob"], "status": "pending", "at": now}
                self.world.poke(to)
                return out.json({"id": mid})
        out.json({"error": "not found"}, 404)
