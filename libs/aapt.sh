#!/bin/bash
# Makes R.java for the app and for each library (target/gen) and the resource APK that Robolectric reads
# (target/resources.apk), with Debian's aapt against Debian's framework-res.apk.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/gen
res=(); pkgs=()
for d in libs/target/aar/*/; do
  res+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.apk
