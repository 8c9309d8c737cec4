#!/usr/bin/env bash
# Stand-in for the target board: makes the virtual serial pair /dev/ttyUSB<n> <-> /tmp/ddr-board-<n>
# with socat and runs the board's DDR interactive console (ddr_board.py) on its end. Runs in the
# foreground; SIGTERM or SIGINT stops both, and /dev/ttyUSB<n> disappears. SIGHUP resets the board,
# which then waits for 'd' again, as after pressing its reset button. Needs root (link under /dev).
set -u
n=${1:?usage: start-board.sh <n>  (serves /dev/ttyUSB<n>)}
here=$(cd "$(dirname "$0")" && pwd)
port=/dev/ttyUSB$n
end=/tmp/ddr-board-$n
board=

socat pty,raw,echo=0,link="$port" pty,raw,echo=0,link="$end" &
pair=$!
stop() {
    trap - TERM INT
    kill $board $pair 2>/dev/null
    wait
    exit 0
}
trap stop TERM INT
trap 'kill -HUP $board 2>/dev/null' HUP

for _ in $(seq 100); do
    [ -e "$port" ] && [ -e "$end" ] && break
    sleep 0.05
done
python3 "$here/ddr_board.py" "$end" &
board=$!
echo "board on $port (reset: kill -HUP $$)"
while kill -0 $board 2>/dev/null; do
    wait $board
done
stop
