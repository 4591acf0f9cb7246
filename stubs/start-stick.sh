#!/usr/bin/env bash
# Starts the radio stick stand-in (stubs.StickStandIn) behind a pseudo-terminal that socat links
# as /dev/ttyUSB0, where jSerialComm lists it as "PTY Device". It answers as a stick that is not
# licensed. Leaves socat running in the background and prints its pid on standard output; stop it
# with kill <pid>. The stand-in's frame log (one "RX ..." line per frame) goes to
# /tmp/stick-<link name>.log.
#
#     stubs/start-stick.sh [link] [classes directory]
#
# link defaults to /dev/ttyUSB0; the classes directory to target/classes below the repo root
# (the stand-in alone: javac -d DIR stubs/src/main/java/stubs/StickStandIn.java). Needs socat.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
link="${1:-/dev/ttyUSB0}"
classes="${2:-$root/target/classes}"
classes="$(cd "$classes" 2>/dev/null && pwd)" || { echo "no classes directory: ${2:-$root/target/classes}" >&2; exit 1; }
log="/tmp/stick-$(basename "$link").log"

if [ ! -f "$classes/stubs/StickStandIn.class" ]; then
	echo "stubs/StickStandIn.class not in $classes; build it: javac -d $classes $root/stubs/src/main/java/stubs/StickStandIn.java" >&2
	exit 1
fi
case "$classes" in
	*[[:space:]:,!]*) echo "socat cannot take this classes directory in its EXEC address: $classes" >&2; exit 1 ;;
esac
if [ -e "$link" ] || [ -L "$link" ]; then
	echo "$link exists already (a stick or another stand-in?)" >&2
	exit 1
fi
command -v socat >/dev/null || { echo "socat is missing: apt-get install -y socat" >&2; exit 1; }

nohup socat "PTY,link=$link,raw,echo=0" "EXEC:java -cp $classes stubs.StickStandIn" </dev/null >/dev/null 2>"$log" &
pid=$!

# wait until socat has made the link
for _ in $(seq 100); do
	if [ -e "$link" ]; then
		echo "stick stand-in on $link (socat pid $pid), log $log" >&2
		echo "$pid"
		exit 0
	fi
	if ! kill -0 "$pid" 2>/dev/null; then
		break
	fi
	sleep 0.1
done
echo "socat did not make $link; the end of $log:" >&2
tail -5 "$log" >&2
kill "$pid" 2>/dev/null || true
exit 1
