#!/usr/bin/env bash
# Build step for the Android parts that Maven can't do itself (run by the pom in generate-sources):
# unpacks the AARs (classes onto the class path, res for aapt), the apklibs (sources and res built with the app),
# and runs Debian's aapt to make R and the resources apk that Robolectric reads.
set -euo pipefail
B=$1; FW=$2
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/android" "$B/apklib-src"
res=(); pkgs=()
unpack() { # $1 archive, $2 classes dir
  local d=${1%.*}
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then rm -rf "$d"; unzip -q -o "$1" -d "$d"; fi
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$B/apklib-src/"  # an apklib's libs/ copy of the support library stays out
  else for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$B"/aars/*.aar "$B"/aars/*.apklib; do [ -f "$a" ] && unpack "$a" "$B/classes"; done
for a in "$B"/test-aars/*.aar; do [ -f "$a" ] && { d=${a%.aar}; rm -rf "$d"; unzip -q -o "$a" -d "$d"; for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$B/test-classes"; done; }; done
# ViewPagerIndicator 2.4.1 hides a method that newer LinearLayout declares protected
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$B/apklib-src/com/viewpagerindicator/IcsLinearLayout.java"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
     --extra-packages "$extra" "${assets[@]}" -I "$FW" -J "$B/generated-sources/r" -F "$B/android/resources.apk" \
     > "$B/android/aapt.log" 2>&1; then
  grep -v 'Invalid ID 0x00000000' "$B/android/aapt.log" >&2; echo "aapt failed" >&2; exit 1
fi
# aapt refuses two asset names that differ only in case: the second font goes in afterwards
[ -d src/main/assets/_case ] && (cd src/main/assets/_case && aapt add "$B/android/resources.apk" assets/FZY1JW.TTF >/dev/null)
true
