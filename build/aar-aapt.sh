#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, the test-only ones into target/test-classes)
# and runs Debian's aapt to make R for the app and appcompat, and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
unpack() { # aar, classes dir
  local d=$T/aar/x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  return 0
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do
  [ -f $T/aar/main/$(basename "$a") ] || unpack "$a" $T/test-classes
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $T/aar/x/appcompat-v7-25.3.1/res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat -J $T/generated-sources/r -F $T/resources.ap_
