#!/usr/bin/env bash
# Starts the app as its host runs it here: the backend stand-in (stubs/backend.py) serving a data
# file (stubs/app-data.json unless one is given), then the launcher activity on Robolectric, which
# waits for the app data, writes target/screen.png and prints what the screen shows. A second
# argument runs another such test-scope class instead (FilterExample: the README's example).
cd "$(dirname "$0")/.."
setsid python3 stubs/backend.py "${1:-stubs/app-data.json}" 8089 &
backend=$!
sleep 1
mvn -q -B test -Dtest=${2:-StartApp} -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^\[Robolectric\] WARN\|^Invalid ID'
status=${PIPESTATUS[0]}
kill -- -$backend
exit $status
