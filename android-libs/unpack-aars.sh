#!/usr/bin/env bash
# Unpacks each copied AAR into <aars>/<name>/ (classes.jar, res/, R.txt, manifest), rewrites the
# two resource forms that Debian's aapt 1 can't read (android:lStar, newer than its framework,
# and the <id name="x"/> short form), and extracts every classes.jar into <classes> (with META-INF, whose .kotlin_module files
# let Kotlin find top-level functions).
# Usage: unpack-aars.sh <aars dir> <classes dir>
set -euo pipefail
aars=$1 classes=$2
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$dir" >/dev/null 2>&1 || true
  if [ -d "$dir/res" ]; then
    { grep -rlZ -e android:lStar -e "<id name=" "$dir/res" || true; } | xargs -0 -r sed -i \
      -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g'
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" || [ $? -eq 11 ]
  touch "$dir/.done"
done
