#!/bin/sh
# Build step run by Maven (exec-maven-plugin, phase generate-sources): puts the support library's
# AAR classes on the class paths, makes R and the resource apk with aapt, builds the native
# stand-in library and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh <project dir> <java home>
set -e
base="$1"; jhome="$2"; t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-unpacked" "$t/generated-sources/r" "$t/android" "$t/native" "$t/tmp"

unpack() { # unpack <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"

res="-S $base/src/main/res"; pkgs=""
for d in "$t"/aar-unpacked/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
  ${pkgs:+--extra-packages $pkgs} -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_"

gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" \
  -o "$t/native/libgcclient.so" "$base/stubs/native/gcclient.c" -lpthread

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.co.zaldarix.game.ff13
PROPS
