#!/usr/bin/env bash
# Unpacks the AARs that the pom copied (their classes.jar goes on the class path), then links
# the app's res/ with the unpacked AARs' res/ through Debian's aapt (package `aapt`,
# framework from `android-framework-res`): writes resources.ap_ for Robolectric and the
# libraries' R classes. The app's own R class is the committed R.java, so the generated one is
# dropped; res/values/public.xml keeps the ids equal.
# Usage: link-resources.sh <copied aars dir> <R output dir> <resources.ap_ path>
set -euo pipefail
aars=$1 gen=$2 out=$3
framework=/usr/share/android-framework-res/framework-res.apk
args=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/classes.jar" ] || [ "$aar" -nt "$dir/classes.jar" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$dir" >/dev/null 2>&1 || true
  fi
done
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  # aapt 1 knows neither android:lStar nor the <id name="x"/> short form.
  { grep -rlZ -e android:lStar -e "<id name=" "$dir/res" || true; } | xargs -0 -r sed -i \
    -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g'
  args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$out")"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$out"
rm -f "$gen/com/galvotia/player/R.java"
