#!/usr/bin/env bash
# Called by Maven (generate-sources): does for this project what Android's Gradle plugin would.
# Installs Capacitor's Android runtime from npm, unpacks the AARs that Maven copied, puts their
# classes on the class path, links all resources with Debian's aapt and tells Robolectric where
# the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework_res=/usr/share/android-framework-res/framework-res.apk
capacitor=node_modules/@capacitor/android/capacitor/src/main

[ -d "$capacitor" ] || npm ci --no-audit --no-fund

# Each AAR into a folder of its own; classes.jar and libs/*.jar into the class-path folder.
unpack() { # $1: main or test, $2: class output folder
  local aar dir jar
  mkdir -p "$2"
  for aar in "$target/aar-files/$1"/*.aar; do
    dir="$target/aar/$1/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$OLDPWD/$jar")
    done
    # Debian's aapt knows neither the <id> tag nor android:lStar (API 31; its framework is API 29).
    # A local attribute of the same R name keeps androidx.core's R.styleable fields complete.
    if [ -f "$dir/res/values/values.xml" ]; then
      sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
             -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
             "$dir/res/values/values.xml"
    fi
  done
}
rm -rf "$target/aar"
unpack main "$target/classes"
unpack test "$target/test-classes"

# One resource table: the app's first, then Capacitor's, then the libraries'.
args=(-S src/main/res -S "$capacitor/res")
for res in "$target"/aar/main/*/res; do
  [ -n "$(ls -A "$res")" ] && args+=(-S "$res")
done
extra=androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout
extra=$extra:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel
extra=$extra:androidx.savedstate:androidx.startup
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework_res" "${args[@]}" -A "$capacitor/assets" \
  -J "$target/generated-sources/r" --custom-package com.getcapacitor.android --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=co.selvalin.android
PROPS
