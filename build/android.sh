#!/usr/bin/env bash
# The Android part of the Maven build (called from pom.xml in generate-sources):
#  - puts each AAR's classes.jar on the class path by unpacking it into target/classes
#    (test-only AARs into target/test-classes), since Maven never puts an AAR on a class path;
#  - makes the libraries' res readable by Debian's aapt 1 (res-fix.py);
#  - runs aapt to write R.java for the app and every library package, and the resources apk;
#  - writes the test_config.properties through which Robolectric finds them.
# Usage: android.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1; target=$2; fwres=$3
work=$target/android
stamp=$work/stamp
if [ -f "$stamp" ] && [ -d "$target/classes/androidx" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" \
    "$base/src/main/AndroidManifest.xml" "$base/pom.xml" "$base/build" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$work"; mkdir -p "$work/lib" "$work/gen" "$target/classes" "$target/test-classes"
packages=(); resdirs=()
unpack() { # aar, classes dir
  local name d; name=$(basename "$1" .aar); d=$work/lib/$name
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
    # ServiceLoader registrations (ACRA's collectors, senders and plugins)
    unzip -q -o "$d/classes.jar" 'META-INF/services/*' -d "$2" 2>/dev/null || true; fi
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
  echo "$d"
}
for aar in "$target"/aar/main/*.aar; do
  d=$(unpack "$aar" "$target/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" > /dev/null
done
python3 "$base/build/res-fix.py" "$work/lib"
python3 "$base/build/res-dups.py" "$base/src/main/res"
assets=$base/src/main/assets; mkdir -p "$assets"
aapt package -f -m -J "$work/gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -A "$assets" -I "$fwres" \
  -F "$work/resources.ap_"
# core 1.7.0 reads ColorStateListItem_android_lStar, an API 31 attr that res-fix.py removed
for r in $(grep -rl 'int ColorStateListItem_lStar *=' "$work/gen"); do
  sed -i 's/\(public static final int ColorStateListItem_lStar *= *\)\([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar=\2;/' "$r"
done
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.gartetec.tuner
PROPS
touch "$stamp"
