"""Stands in for a DNS-over-HTTPS resolver (the Secure DNS providers of data/net/SecureDns.kt,
reached through a custom provider URL such as https://127.0.0.1:18443/dns-query): RFC 8484
GET /dns-query?dns=<base64url> and POST /dns-query with an application/dns-message body.
Answers A and AAAA from the name table in data.json ("dns": "a"/"aaaa", a name or "*.suffix"
to one address or a list); a name in neither table gets NXDOMAIN, other record types an empty
NOERROR answer."""

import base64
import socket
import struct

from core import Service

A, AAAA = 1, 28


class Doh(Service):
    name = "doh"
    section = "dns"

    def __init__(self, world):
        super().__init__(world)
        self.log = []  # last questions asked, shown by /_admin/state

    def lookup(self, table, name):
        for key in (name, "*." + name.partition(".")[2]):
            if key in table:
                v = table[key]
                return v if isinstance(v, list) else [v]
        return None

    def answer(self, query):
        qid, flags, qdcount = struct.unpack(">HHH", query[:6])
        if qdcount != 1:
            raise ValueError("one question expected")
        pos, labels = 12, []
        while query[pos]:
            n = query[pos]
            if n & 0xC0:
                raise ValueError("compressed question")
            labels.append(query[pos + 1:pos + 1 + n].decode("ascii"))
            pos += 1 + n
        qtype, _ = struct.unpack(">HH", query[pos + 1:pos + 5])
        question = query[12:pos + 5]
        name = ".".join(labels).lower()
        a, aaaa = self.lookup(self.conf["a"], name), self.lookup(self.conf["aaaa"], name)
        rcode = 3 if a is None and aaaa is None else 0
        rdata = []
        if qtype == A:
            rdata = [socket.inet_pton(socket.AF_INET, ip) for ip in a or []]
        elif qtype == AAAA:
            rdata = [socket.inet_pton(socket.AF_INET6, ip) for ip in aaaa or []]
        with self.world.lock:
            self.log = (self.log + ["%s %s -> %s" % (name, {A: "A", AAAA: "AAAA"}.get(qtype, qtype),
                                                      "NXDOMAIN" if rcode else len(rdata))])[-50:]
        ttl = self.conf["ttl"]
        head = struct.pack(">HHHHHH", qid, 0x8000 | (flags & 0x7900) | 0x0400 | 0x0080 | rcode, 1, len(rdata), 0, 0)
        return head + question + b"".join(b"\xc0\x0c" + struct.pack(">HHIH", qtype, 1, ttl, len(r)) + r for r in rdata)

    def view(self):
        return dict(self.conf, recent_questions=self.log)

    def handle(self, req, out):
        if req.path != "/dns-query":
            return out.text("not found\n", 404)
        try:
            if req.method == "POST":
                if req.headers.get("Content-Type", "").split(";")[0].strip() != "application/dns-message":
                    return out.text("application/dns-message expected\n", 415)
                query = req.body
            else:
                q = req.query.get("dns", "")
                query = base64.urlsafe_b64decode(q + "=" * (-len(q) % 4))
            reply = self.answer(query)
        except (ValueError, IndexError, struct.error, UnicodeDecodeError, OSError):
            return out.text("malformed DNS query\n", 400)
        out.send(200, reply, "application/dns-message", {"Cache-Control": "max-age=%d" % self.conf["ttl"]})
