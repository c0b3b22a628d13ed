#!/bin/bash
# The start: builds, then opens the app in Robolectric from the manifest's launcher activity,
# with the server stand-in on this machine (port 80; the hosts file points the app's names at it).
# Reads one command a line from standard input (README "Start" lists them); prints the foreground
# screen after each. Arguments go to the JVM, e.g. -Dphone.brand=huawei.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile >&2 </dev/null
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2 </dev/null
exec java "$@" -Djdk.net.hosts.file=src/test/resources/hosts -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -Djavax.net.ssl.trustStore=stubs/server/src/main/resources/server/xmpp.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore com.example.start.AppStart
