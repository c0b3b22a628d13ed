#!/bin/bash
# Local check, not part of the build: builds the app, its R classes and resource APK, and the tests
# into a private folder and runs the given test classes there, in a network namespace of their own
# (its own loopback, so several runs can each hold port 80 and 5222 for the server stand-in).
# Usage: scripts/run-tests.sh OUTDIR TestClass [TestClass ...]   (fully qualified class names)
# Needs what compile-check.sh needs, plus
# `mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt`.
cd "$(dirname "$0")/.."
OUT=$1; shift
mkdir -p "$OUT/test-classes" "$OUT/config/com/android/tools"
scripts/compile-check.sh "$OUT" > "$OUT/compile.txt"
if grep -q 'error' "$OUT/compile.txt"; then cat "$OUT/compile.txt"; exit 1; fi
PKGS="com.hyphenate.easeui:com.mobile.auth:com.vivo.push"
RES=()
for d in target/aar-unpacked/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" -F "$OUT/resources.ap_" || exit 1
cat > "$OUT/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.example.jobAndroid
PROPS
cp src/test/resources/robolectric.properties "$OUT/config/"
CP="$OUT/config:$OUT/test-classes:$OUT/classes:stubs/server/src/main/resources:target/classes:$(cat target/test-classpath.txt)"
javac -nowarn -encoding UTF-8 -proc:none -cp "$CP" -d "$OUT/test-classes" \
    $(find src/test/java stubs/server/src/main/java -name '*.java') || exit 1
unshare -n sh -c "ip link set lo up && java -Djdk.net.hosts.file=src/test/resources/hosts \
    -Drobolectric.usePreinstrumentedJars=false -Djava.security.manager=allow --add-opens java.base/java.io=ALL-UNNAMED \
    -Djavax.net.ssl.trustStore=stubs/server/src/main/resources/server/xmpp.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -cp '$CP' org.junit.runner.JUnitCore $*"
