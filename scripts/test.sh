#!/bin/sh
# Builds the app and runs every test. Debian's aapt and framework resources are installed first
# when absent (the build's aapt step needs them).
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test
