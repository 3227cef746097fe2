#!/usr/bin/env bash
# usage: build/unpack-aars.sh <project.build.directory>
# Unzips each AAR that Maven copied to target/aar-files and puts its classes into target/classes.
set -euo pipefail
T=$(cd "$1" && pwd)
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
for aar in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF"
