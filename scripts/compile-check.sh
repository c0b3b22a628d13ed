#!/bin/bash
# Local check, not part of the build: compiles all of src/main/java (nothing left out) with
# stubs/android and freshly generated R classes into a private folder, and prints javac's errors.
# Usage: scripts/compile-check.sh [OUTDIR]   (run `mvn -q -DskipTests generate-sources` and
# `mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt` once first)
cd "$(dirname "$0")/.."
OUT=${1:-$(mktemp -d)}
mkdir -p "$OUT/r" "$OUT/classes"
PKGS="com.hyphenate.easeui:com.mobile.auth:com.vivo.push"
RES=()
for d in target/aar-unpacked/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" --extra-packages "$PKGS" \
    || echo "AAPT FAILED"
find src/main/java stubs/android "$OUT/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
CP="target/classes:$(cat target/classpath.txt)"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -cp "$CP" \
    -d "$OUT/classes" @"$OUT/sources.txt" 2>&1 | grep -v '^Note:\|^warning:'
