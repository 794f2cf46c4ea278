#!/bin/sh
# The start (README.md): builds with Maven, then plays a Unity game around the SDK, reading commands
# from standard input. Arguments go to Maven (e.g. -o, -Dserver.port=18444, -Dbuild.dir=...).
cd "$(dirname "$0")/../.." || exit 1
args=$(mktemp) || exit 1
trap 'rm -f "$args"' EXIT
mvn -q -B -Pstart -Dstart.args="$args" "$@" </dev/null >&2 || exit 1
java "@$args"
