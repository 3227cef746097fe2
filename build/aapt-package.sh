#!/usr/bin/env bash
# usage: build/aapt-package.sh <build dir> <manifest> <out.apk> <R out dir> <yes|no> <PUBOUT|-> <res dir>...
# yes: also R for every AAR package with a non-empty R.txt. PUBOUT: write all assigned ids to
# PUBOUT/values/public.xml (+ ids.xml) so the other app can take PUBOUT as a res dir and keep the same ids.
set -euo pipefail
T=$1; M=$2; APK=$3; GEN=$4; EXTRA=$5; PUBOUT=$6; shift 6
S=(); for r in "$@"; do S+=(-S "$r"); done
for d in "$T"/aar/*/; do [ -d "${d}res" ] && S+=(-S "${d}res"); done
X=()
if [ "$EXTRA" = yes ]; then
  PK=$(for d in "$T"/aar/*/; do [ -s "${d}R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml"; done | sort -u | paste -sd: -)
  X=(--extra-packages "$PK")
fi
if [ "$PUBOUT" != - ]; then mkdir -p "$PUBOUT/values"; X+=(-P "$PUBOUT/values/public.xml"); fi
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
aapt package -f -m --auto-add-overlay -M "$M" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$APK" "${X[@]}"
if [ "$PUBOUT" != - ]; then
  { echo '<resources>'
    sed -n 's/.*<public type="id" name="\([^"]*\)".*/  <item type="id" name="\1"\/>/p' "$PUBOUT/values/public.xml"
    echo '</resources>'; } > "$PUBOUT/values/ids.xml"
  # the SDK keeps its hand-written R (src/main/java/cc/sp/gamesdk/R.java)
  rm -f "$GEN/cc/sp/gamesdk/R.java"
fi
