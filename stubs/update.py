"""Stands in for the self-update server (update/SelfUpdate.kt: https://api.updates.example/v1/
version.json, then https://updates.example/version.json, each asked with ?t=<ms>): GET
/v1/version.json and /version.json give versionCode, versionName, notes {lang: text} and apk,
an https URL of this stub (the app takes https links only); GET or HEAD /apk/<name> serves the
APK with its length and Range support. The APK is the file that "apk_file" names (relative to
stubs/; by default the app's own resource package app/target/resources.ap_ that the build writes,
a zip holding the app's binary manifest, so the app's package-name check accepts it), or, when
that file is missing or "apk_file" is empty, a placeholder zip the stub builds (no manifest, so
that check refuses it). Neither is an installable build. The "update" section of data.json holds
the offer; a run changes it with POST /_admin/state."""

import io
import os
import zipfile

from core import HERE, LOOPBACK, Service


def placeholder_apk(name, code, version):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(zipfile.ZipInfo("AndroidManifest.xml", (2000, 1, 1, 0, 0, 0)),
                   "placeholder for %s: versionCode %s, versionName %s (update stub)\n" % (name, code, version))
        z.writestr(zipfile.ZipInfo("classes.dex", (2000, 1, 1, 0, 0, 0)), b"")
        z.writestr(zipfile.ZipInfo("META-INF/MANIFEST.MF", (2000, 1, 1, 0, 0, 0)), "Manifest-Version: 1.0\n")
    return buf.getvalue()


class Update(Service):
    name = section = "update"

    def handle(self, req, out):
        c = self.conf
        if req.path in ("/v1/version.json", "/version.json") and req.method in ("GET", "HEAD"):
            base = req.base() if req.https else "https://%s:%d" % (LOOPBACK, self.https_port)
            return out.json({"versionCode": c["versionCode"], "versionName": c["versionName"],
                             "apk": "%s/apk/%s" % (base, c["apk"]), "notes": c["notes"]},
                            headers={"Cache-Control": "no-cache, no-store"})
        if req.path == "/apk/" + c["apk"]:
            path = os.path.join(HERE, c.get("apk_file") or "")
            if c.get("apk_file") and os.path.isfile(path):
                with open(path, "rb") as f:
                    apk = f.read()
            else:
                apk = placeholder_apk(c["apk"], c["versionCode"], c["versionName"])
            return out.ranged(len(apk), lambda o, n: apk[o:o + n], "application/vnd.android.package-archive")
        out.json({"error": "not found"}, 404)
