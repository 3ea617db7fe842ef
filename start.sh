#!/usr/bin/env bash
# Starts the stand-in backend and the app under Robolectric, then reads commands from stdin (README "Start").
set -e
cd "$(dirname "$0")"
B=$(realpath -m "${BUILD_DIR:-target}")
mvn -B -q -o -Dbuild.dir="$B" test-compile dependency:build-classpath -Dmdep.outputFile="$B/start-cp.txt" -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$B/test-classes:$B/classes:$(cat "$B/start-cp.txt")" org.junit.runner.JUnitCore com.pellerex.zoobii.StartApp
