#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, androidx.test's into
# target/test-classes), then runs aapt once: R for the app and every library package, and the resource
# package Robolectric reads (target/sdrone.ap_). $1: the framework-res.apk aapt links against.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=""
pkgs="com.rt_ufo_together:com.example.valtalia"
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  case "$a" in $t/test-aars/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ "$out" = $t/test-classes ] && continue
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res $assets -I "$1" -F $t/sdrone.ap_ --extra-packages "$pkgs"
