#!/usr/bin/env bash
# Run by Maven in generate-sources (after dependency:copy filled target/aars):
# library classes into target/classes, one aapt run for all resources, library R classes,
# and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD T=$PWD/target
LIBS=$T/aars X=$T/aar-x GEN=$T/generated-sources/r CLASSES=$T/classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$ROOT/src/main/AndroidManifest.xml
mkdir -p "$X" "$CLASSES" "$T/test-classes/com/android/tools"

unjar() {  # quiet unless it fails (unmatched -x patterns only print a caution)
  local out; out=$(unzip -qo "$1" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' \
    'META-INF/*.DSA' '*module-info.class' 2>&1) || { echo "$out" >&2; return 1; }
}

# 1. unzip each library once (a stamp per library; target/classes is refilled when it lacks the stamp)
[ -f "$CLASSES/.android-libs" ] || rm -f "$X"/*/.done
for f in "$LIBS"/*.aar "$LIBS"/*.jar; do
  n=$(basename "$f"); d=$X/${n%.*}
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  if [[ $f == *.jar ]]; then
    unjar "$f"
  else
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j"; done
    if [ -d "$d/res" ]; then  # aapt (Android 10) edits: <id name=x/> -> <item type="id">, no android:lStar
      cp -r "$d/res" "$d/res-fixed"
      find "$d/res-fixed" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      find "$d/res-fixed" -path '*/color*/*.xml' -exec sed -i 's# android:lStar="[^"]*"##g' {} +
    fi
  fi
  touch "$d/.done"
done
touch "$CLASSES/.android-libs"

# 2. aapt over the app's res and every library's res (skipped when nothing is newer than its output)
APK=$T/resources.ap_
if [ ! -f "$APK" ] || [ -n "$(find "$MANIFEST" "$ROOT/src/main/res" "$X" "$0" -newer "$APK" -print -quit)" ]; then
  ARGS=() PKGS=()
  for m in "$X"/*/AndroidManifest.xml; do
    d=$(dirname "$m")
    [ -d "$d/res-fixed" ] && ARGS+=(-S "$d/res-fixed")
    PKGS+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
  done
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt package -f -m -M "$MANIFEST" -S "$ROOT/src/main/res" "${ARGS[@]}" --auto-add-overlay \
    -I "$FRAMEWORK" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
    -J "$GEN" -F "$APK.tmp"
  rm -f "$GEN/com/selravik/dostavka/courier/R.java"   # the app's R is the committed src/main/java one
  # library R classes straight into target/classes
  find "$GEN" -name R.java > "$T/r-sources.txt"
  javac -nowarn --release 17 -encoding UTF-8 -d "$CLASSES" @"$T/r-sources.txt"
  mv "$APK.tmp" "$APK"
fi

# 3. Robolectric's binary resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=com.selravik.dostavka.courier
EOF
