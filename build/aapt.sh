#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars (the app's) and
# target/aars-test (with the test-only ones). Installs Debian's aapt and framework when missing,
# unpacks each AAR, puts its classes where javac and surefire look, and runs aapt over the app's
# and the AARs' resources: R goes to target/generated-sources/aapt, the resource table to
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/tmp $t/generated-sources/aapt
args=()
pkgs=()
for f in $t/aars-test/*.aar; do
    n=$(basename "$f" .aar)
    d=$t/aar/$n
    out=$t/test-classes
    [ -e "$t/aars/$n.aar" ] && out=$t/classes
    if [ ! -d "$d" ]; then
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$out"
        done
        # aapt v1 does not know the aapt2-only <id name="x"/>.
        if [ -d "$d/res/values" ]; then
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
        fi
    fi
    [ "$out" = $t/classes ] || continue
    [ -d "$d/res" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=galdetor.software.photo.frame.BuiildingPhotoEditor
END
