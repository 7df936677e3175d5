#!/usr/bin/env bash
# Links the app's res/ with the unpacked AARs' res/ through Debian's aapt (package `aapt`,
# framework from `android-framework-res`): writes resources.ap_ for Robolectric and the
# libraries' R classes. The app's own R class is the committed R.java, so the generated one is
# dropped; res/values/public.xml keeps the ids equal.
# Usage: link-resources.sh <unpacked aars dir> <R output dir> <resources.ap_ path>
set -euo pipefail
aars=$1 gen=$2 out=$3
framework=/usr/share/android-framework-res/framework-res.apk
args=() pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
cd "$(dirname "$0")/.."
rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$out")"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$out"
rm -f "$gen/com/galvotia/player/R.java"
