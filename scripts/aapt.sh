#!/bin/bash
# Unpacks the AndroidX AARs that maven-dependency-plugin copied to target/aar (classes.jar into
# target/classes, so javac and Surefire see them) and runs Debian's aapt once over the app's res
# and theirs: it writes the R classes to target/generated-sources/r and the resource APK that
# Robolectric reads (target/android/resources.ap_).
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r $T/android
RES_ARGS=()
PACKAGES="com.hyphenate.easeui:com.mobile.auth:com.vivo.push"
for aar in $T/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES:$pkg"
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$PACKAGES" \
    -F $T/android/resources.ap_
