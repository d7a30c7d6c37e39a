#!/usr/bin/env bash
# Starts the game in MicroEmulator's window at 240x320, with the score-server stand-in (stubs/) running
# on this machine and the emulator's JVM pointed at it by its proxy setting.
set -eu
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
port=${SCORE_PORT:-8765}
java stubs/ScoreServer.java "$port" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
	org.microemu.app.Main --resizableDevice 240 320 GameMidlet
