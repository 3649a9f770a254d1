#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and target/test-aars (classes into
# target/classes or target/test-classes, res/ for aapt), then runs Debian's aapt: R.java for the
# app and every library package, the resource APK and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=(-S src/main/res)
pkgs=()
for dir in aars test-aars; do
    classes=$t/classes
    [ "$dir" = test-aars ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t/$dir"/*.aar; do
        out=$t/aar/$(basename "$aar" .aar)
        rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$dir" = aars ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            res+=(-S "$out/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=ru.bridario.dobrodey11
PROPS
