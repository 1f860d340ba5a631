#!/usr/bin/env bash
# Starts the app in its host: the trivia-server stand-in on port 80 (its published version code is
# the first argument, 1 by default), then Robolectric launching the manifest's launcher activity
# through the MoviesTrivia application, printing what the main screen shows.
set -e
cd "$(dirname "$0")"
mvn -q compile
java -cp target/classes triviaserver.TriviaServer "${1:-1}" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
