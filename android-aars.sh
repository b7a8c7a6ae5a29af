#!/usr/bin/env bash
# Run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt step.
# Unpacks each AAR that the build copied to target/aar, puts its classes on the main or test
# class path, and has Debian's aapt make R (the app's and each library's) and target/resources.ap_.
set -euo pipefail
mkdir -p target/classes target/test-classes target/generated-sources/r
unpack() { # unpack AAR_FOLDER CLASSES_FOLDER
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
        done
    done
}
unpack "$PWD/target/aar/main" "$PWD/target/classes"
unpack "$PWD/target/aar/test" "$PWD/target/test-classes"

res=(-S src/main/res)
packages=
for manifest in target/aar/main/*/AndroidManifest.xml; do
    dir=$(dirname "$manifest")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    packages=$packages${packages:+:}$package
done
aapt package -f -m --auto-add-overlay "${res[@]}" --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
