#!/bin/bash
# Android part of the Maven build (pom.xml, generate-sources): unpacks the library AARs that
# maven-dependency-plugin copied to target/aar-files, puts their classes on the class paths, makes
# R for the app and each library with Debian's aapt, and tells Robolectric where the manifest and
# the linked resources are.
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")/.."
BASE=$(pwd)
T=$BASE/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# $1: the .aar, $2: the classes folder its code goes to
unpack() {
    local dir=$T/aar/$(basename "$1" .aar)
    [ -d "$dir" ] && return 0
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    # aapt1 does not know the short form <id name="x"/>
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
}
for aar in "$T"/aar-files/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-files/test/*.aar; do unpack "$aar" "$T/test-classes"; done

RES_ARGS=(-S src/main/res)
PACKAGES=()
for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -A src/main/assets \
    -I "$FRAMEWORK_RES" --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# R is compiled here: the first commit's androidx/recyclerview/R.java stays out of the build
find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
javac --release 8 -nowarn -d "$T/classes" @"$T/r-sources.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelrotro.divineliturgy
PROPS
