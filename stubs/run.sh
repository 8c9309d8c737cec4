#!/usr/bin/env bash
# Starts the board stand-in on /dev/ttyUSB0 and the plug-in in the host stand-in, with the project
# given as argument (the sample project by default) and the programmer CLI stand-in on the PATH.
# The board stops when the program ends. Needs root, for the serial link under /dev.
set -u
cd "$(dirname "$0")/.."
stubs/board/start-board.sh 0 &
board=$!
trap 'kill $board 2>/dev/null; wait $board 2>/dev/null' EXIT
export PATH="$PWD/stubs/programmer/bin:$PATH"
mvn -q compile exec:java -Dexec.args="${1:-stubs/project/ddr3-16bits.project}"
