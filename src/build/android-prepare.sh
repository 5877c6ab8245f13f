#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class path (target/classes for compile-scope AARs, target/test-classes for
# test-only ones) and runs aapt to make R.java (app + every library package)
# and the binary resource package Robolectric loads (android_resource_apk).
# Usage: android-prepare.sh <project.basedir> <project.build.directory>
set -euo pipefail
B=$1 T=$2
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in "$AAPT" unzip; do command -v "$t" >/dev/null || { echo "$t not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# Up to date? (resources.ap_ newer than the res folder, the manifest, the copied AARs and this script)
if [ -f "$T/resources.ap_" ] && [ -f "$T/aars/.classes" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" \
     "$T/aar" "$0" -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "android-prepare: up to date"; exit 0
fi

rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
touch "$T/aars/.classes" "$T/aars/.test-classes"
unpack() { # <dir of .aar files> <class output dir>
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$T/aars/$n"
    if [ -d "$d" ]; then continue; fi           # already unpacked (main wins over test)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      rc=0; unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || rc=$?
      # 11 = nothing left to extract (support-v4's classes.jar holds only META-INF)
      [ $rc = 0 ] || [ $rc = 11 ] || { echo "unzip $j failed ($rc)" >&2; exit 1; }
    done
    echo "$n" >> "$T/aars/.$(basename "$2")"
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# Resource dirs: the app first, then libraries with the biggest R.txt first
# (a library's R.txt includes its dependencies', so this puts dependents first).
S=(-S "$B/src/main/res")
while read -r n; do
  if [ -n "$(ls -A "$T/aars/$n/res" 2>/dev/null)" ]; then S+=(-S "$T/aars/$n/res"); fi
done < <(while read -r n; do echo "$(cat "$T/aars/$n/R.txt" 2>/dev/null | wc -l) $n"; done < "$T/aars/.classes" | sort -rn | cut -d' ' -f2)
PKGS=$(while read -r n; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aars/$n/AndroidManifest.xml"; done < "$T/aars/.classes" | sort -u | paste -sd: -)
A=(); if [ -d "$B/src/main/assets" ]; then A=(-A "$B/src/main/assets"); fi

GEN="$T/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${S[@]}" "${A[@]}" \
  -J "$GEN" --extra-packages "$PKGS" -F "$T/resources.ap_"
echo "android-prepare: $(wc -l < "$T/aars/.classes") main + $(wc -l < "$T/aars/.test-classes") test AARs, $(find "$GEN" -name R.java | wc -l) R.java, $T/resources.ap_"
