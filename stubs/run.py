#!/usr/bin/env python3
"""Starts every stub of an outside server on 127.0.0.1 and prints their base URLs (python3
standard library only). It stands in for no server itself; see the file of each stub.

  python3 stubs/run.py            start them all, print URLs and accounts, run until Ctrl-C
  python3 stubs/run.py --check    start them, exercise each endpoint once, exit 0 if all pass
  options: --offset N (add N to every port), --data FILE (another data file), --verbose
"""

import argparse
import os
import sys
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

import core  # noqa: E402
from cloud import Cloud  # noqa: E402
from doh import Doh  # noqa: E402
from m3u import M3u  # noqa: E402
from relay import Relay  # noqa: E402
from stalker import Stalker  # noqa: E402
from update import Update  # noqa: E402
from xtream import Xtream  # noqa: E402

SERVICES = (Xtream, Stalker, M3u, Doh, Cloud, Relay, Update)
PATHS = {"xtream": "/player_api.php", "stalker": "/c/", "m3u": "/playlist.m3u", "doh": "/dns-query",
         "cloud": "/v1/", "relay": "/v1/", "update": "/v1/version.json"}


def start(data, offset=0):
    world = core.World(data, offset)
    services = [cls(world) for cls in SERVICES]
    for s in services:
        core.serve(s)
    return world, services


def describe(world, services):
    for s in services:
        print("%-8s %s" % (s.name, "   ".join(u + PATHS[s.name] for u in s.urls())))
    for a in world.data["xtream"]["accounts"]:
        print("xtream account  %s / %s  (%s, expires in %s days)" % (a["username"], a["password"], a["status"], a["exp_days"]))
    for m in world.data["stalker"]["macs"]:
        print("stalker MAC     %s  (%s)  portal http://%s:%d/c/" % (m["mac"], m["status"], core.LOOPBACK, world.ports["stalker"]))
    print("admin: GET/POST /_admin/state on each stub; TLS certificate %s" % core.CERT)
    sys.stdout.flush()


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--check", action="store_true", help="exercise every endpoint once and exit")
    p.add_argument("--offset", type=int, default=0, help="add this to every port")
    p.add_argument("--data", default=os.path.join(core.HERE, "data.json"), help="data file")
    p.add_argument("--verbose", action="store_true", help="log every request")
    args = p.parse_args()
    core.VERBOSE = args.verbose
    world, services = start(args.data, args.offset)
    if args.check:
        import check
        sys.exit(check.run(world, services))
    describe(world, services)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
