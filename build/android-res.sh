#!/usr/bin/env bash
# Android's part of the build, which Maven has no plugin for here:
# 1. unpacks each AAR (copied by maven-dependency-plugin to target/aar-files) into target/aars/<name>/
#    and its classes.jar into target/classes, so that kotlinc, javac and the tests see its classes;
# 2. runs Debian's aapt over the library's res/ and each AAR's res/: R.java for the library and every AAR
#    package (target/generated-sources/r) and the resource APK (target/resources.ap_);
# 3. writes com/android/tools/test_config.properties, through which Robolectric finds that APK.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
res=$root/src/main/res
test_manifest=$root/example/src/main/AndroidManifest.xml

mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools" "$target/assets"
resdirs=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

[ -d "$res" ] && resdirs=(-S "$res" "${resdirs[@]}")
[ -f "$test_manifest" ] || test_manifest=$manifest
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$test_manifest" "${resdirs[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package com.welrolix.convesationui --extra-packages "$extra"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$test_manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.welrolix.convesationui
PROPS
