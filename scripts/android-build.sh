#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for, run by pom.xml at generate-sources:
# unpacks the AARs that the dependency plugin copied to target/aars (their classes go to
# target/classes, Robolectric's test AARs to target/test-aar-classes), compiles the app's resources with
# the AARs' by Debian's aapt into R (target/generated-sources/r) and target/resources.ap_, and writes
# the test_config.properties through which Robolectric finds the manifest and the resources.
# Usage: scripts/android-build.sh <project dir>
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
work=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
unpack() { # aar, class output dir
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand of newer AARs
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
rm -rf "$target/test-aar-classes"
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-aar-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay \
        -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
        -S "$base/src/main/res" "${res_dirs[@]}" -A "$base/src/main/assets" \
        --extra-packages "$extra" \
        -J "$target/generated-sources/r" -F "$target/resources.ap_" > "$target/aapt.log" 2>&1; then
    cat "$target/aapt.log" >&2
    exit 1
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.telmevia.inspectaed
EOF
