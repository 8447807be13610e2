#!/usr/bin/env bash
# Start command: builds if needed, starts the stand-in management server (stubs/com/oblenix/server) on
# 127.0.0.1:8080 (WebSocket 8081) and runs the kiosk under Robolectric (KioskLauncher) for $1 seconds
# (default 0: until stopped with Ctrl-C). A card swipe: append a frame to target/uart/ttyS6, e.g.
#   printf '\x02\x0a\x00\xa1\xb2\xc3\x03' >> target/uart/ttyS6
set -euo pipefail
cd "$(dirname "$0")/.."
CP=target/test.classpath
if [ ! -f $CP ] || [ -n "$(find src stubs tools pom.xml -newer $CP -print -quit)" ]; then
  mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=$CP
  touch $CP # the plugin leaves an unchanged class path file as it was
fi
CLASSES=target/test-classes:target/classes:$(cat $CP)
mkdir -p target/uart
java -cp "$CLASSES" com.oblenix.server.StandInServer 8080 server-data &
SERVER=$!
trap 'kill $SERVER' EXIT
GRAPHICS=LEGACY
[ "$(uname -m)" = x86_64 ] && GRAPHICS=NATIVE
java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=$GRAPHICS --add-opens java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file=tools/hosts -Djava.library.path=target/native -Dsmdt.uart.dir=target/uart \
  -Dkiosk.seconds="${1:-0}" -cp "$CLASSES" org.junit.runner.JUnitCore com.oblenix.faceclass.KioskLauncher
