#!/bin/bash
# start.sh: starts the tstock ERP server STAND-IN (not the real ERP server) on 127.0.0.1:
#   - prosody (Debian's XMPP server, `apt-get install prosody`) with stubs/prosody.cfg.lua on port 5222,
#     its data, pid file and log under stubs/out/prosody/;
#   - stubs/ErpServer.java (HTTP on port 8080), logging to stubs/out/erp.log.
# It waits until both ports answer, then exits 0 and leaves both running in the background.
# Running it again stops what it started before and starts afresh.
#
#   stubs/start.sh         start (or restart)
#   stubs/start.sh stop    stop both
#
# Needs: prosody, Java 17, and the Smack 3.2.1 jar (fetched with Maven when not in ~/.m2).
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
OUT="$STUBS/out"
HOST=127.0.0.1
HTTP_PORT=8080
XMPP_PORT=5222
ERP_PID="$OUT/erp.pid"
PROSODY_PID="$OUT/prosody/prosody.pid"
SMACK="org/igniterealtime/smack/smack/3.2.1/smack-3.2.1.jar"

port_open() {
    (exec 3<>"/dev/tcp/$HOST/$1") 2>/dev/null
}

# Stops the process in pid file $1 (only if it is still running), waiting up to 10 s.
stop_pid() {
    local file="$1" pid
    [ -f "$file" ] || return 0
    pid="$(cat "$file")"
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
        kill "$pid" 2>/dev/null || true
        for _ in $(seq 50); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 0.2
        done
        kill -9 "$pid" 2>/dev/null || true
    fi
    rm -f "$file"
}

stop_all() {
    stop_pid "$ERP_PID"
    stop_pid "$PROSODY_PID"
}

# Waits up to $2 seconds for port $1; fails if process $3 died meanwhile.
wait_port() {
    local port="$1" seconds="$2" pid="$3" name="$4" log="$5"
    for _ in $(seq $((seconds * 5))); do
        if port_open "$port"; then
            return 0
        fi
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "start.sh: $name exited; see $log" >&2
            tail -n 20 "$log" >&2 || true
            return 1
        fi
        sleep 0.2
    done
    echo "start.sh: $name did not open port $port within $seconds s; see $log" >&2
    return 1
}

if [ "${1:-}" = "stop" ]; then
    stop_all
    echo "stand-in stopped"
    exit 0
elif [ -n "${1:-}" ]; then
    echo "usage: $0 [stop]" >&2
    exit 2
fi

stop_all
for port in "$XMPP_PORT" "$HTTP_PORT"; do
    if port_open "$port"; then
        echo "start.sh: port $port is already in use by a process this script did not start" >&2
        exit 1
    fi
done

command -v prosody >/dev/null || { echo "start.sh: prosody is missing (apt-get install prosody)" >&2; exit 1; }
command -v java >/dev/null || { echo "start.sh: java is missing" >&2; exit 1; }

# The Smack jar: from the local Maven repository, else fetched into stubs/out/lib.
JAR="$HOME/.m2/repository/$SMACK"
if [ ! -f "$JAR" ]; then
    JAR="$OUT/lib/smack-3.2.1.jar"
    if [ ! -f "$JAR" ]; then
        mkdir -p "$OUT/lib"
        (cd "$OUT/lib" && mvn -q dependency:copy -Dartifact=org.igniterealtime.smack:smack:3.2.1 -DoutputDirectory="$OUT/lib")
    fi
fi

# prosody: fresh data each start (accounts are registered again in-band).
rm -rf "$OUT/prosody"
mkdir -p "$OUT/prosody/data" "$OUT/prosody/certs"
TSTOCK_PROSODY_DIR="$OUT/prosody" nohup prosody -F --config "$STUBS/prosody.cfg.lua" \
    </dev/null >"$OUT/prosody/console.log" 2>&1 &
prosody_pid=$!
# prosody writes its own pid file once started; write it now too so `stop` works from the start.
echo "$prosody_pid" >"$PROSODY_PID"
wait_port "$XMPP_PORT" 30 "$prosody_pid" prosody "$OUT/prosody/prosody.log" || { stop_all; exit 1; }

nohup java -cp "$JAR" "$STUBS/ErpServer.java" --host "$HOST" --http-port "$HTTP_PORT" \
    --xmpp-port "$XMPP_PORT" --data "$STUBS/data" --out "$OUT" \
    </dev/null >"$OUT/erp.log" 2>&1 &
erp_pid=$!
echo "$erp_pid" >"$ERP_PID"
wait_port "$HTTP_PORT" 60 "$erp_pid" ErpServer "$OUT/erp.log" || { stop_all; exit 1; }

echo "stand-in running: XMPP $HOST:$XMPP_PORT (prosody pid $prosody_pid), HTTP $HOST:$HTTP_PORT (pid $erp_pid); logs in $OUT"
