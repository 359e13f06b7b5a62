#!/usr/bin/env bash
# Starts the game in MicroEmulator on a 128x160 screen, beside the stand-in score server
# (stubs/ScoreServer.java) on localhost:8765, the address the JAD names. Without a display it runs
# under xvfb-run.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests compile
classpath="target/classes:$(cat target/emulator.classpath)"
java -cp "$classpath" ScoreServer 8765 &
server=$!
trap 'kill $server' EXIT
emulator=(java -cp "$classpath" org.microemu.app.Main --appclassloader system --resizableDevice 128 160 --quit
    --propertiesjad BombayRickShaw_N40.jad BombayRickShaw_N40)
if [ -z "$DISPLAY" ]; then
    emulator=(xvfb-run -a -s "-screen 0 640x480x24" "${emulator[@]}")
fi
"${emulator[@]}"
