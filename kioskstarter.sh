#!/bin/sh
# Runs Kioskstarter here, on a development machine: the stand-in power commands in stubs/bin come
# first on PATH, so "reboot" and "shutdown" only record their call (in <workdir>/power.log).
#   ./kioskstarter.sh [workdir]        working dir (default ./run), DISPLAY (default :99)
# Builds the jar first when it is missing or older than the sources. Starts the DgMan stand-in
# (stubs/dgman/DgManStub.java) on 127.0.0.1:${DGMAN_PORT:-18080} serving ${DGMAN_DATA:-stubs/dgman/example},
# unless DGMAN=no or that port already has a server, and stops it when Kioskstarter ends.
# Expects PostgreSQL on 127.0.0.1:5432 (postgres/postgres). Stop the kiosk with: sh <workdir>/ui-kill.sh
# The provisioning files in /dgs/firstrun/pack/ are not written here; see the notice below.
here=$(cd "$(dirname "$0")" && pwd)
work=${1:-$here/run}
jar=${JAR:-$here/target/kioskstarter-1.0.jar}
port=${DGMAN_PORT:-18080}
data=${DGMAN_DATA:-$here/stubs/dgman/example}

if [ -z "$JAR" ] && { [ ! -f "$jar" ] || [ -n "$(find "$here/src/main" "$here/pom.xml" -newer "$jar" | head -n 1)" ]; }; then
    echo "Building $jar"
    (cd "$here" && mvn -B -q package -DskipTests) || exit 1
fi

mkdir -p "$work" && cd "$work" || exit 1
export DISPLAY="${DISPLAY:-:99}"
export PATH="$here/stubs/bin:$PATH"

for f in DP_DGMAN_ADDR DP_IDENTITY_STRING DP_TOKEN DP_VPN_ID; do
    if [ ! -f "/dgs/firstrun/pack/$f" ]; then
        echo "Missing /dgs/firstrun/pack/$f. A kiosk ships with these files; for a run here create them once, as root:"
        echo "  mkdir -p /dgs/firstrun/pack"
        echo "  printf 'http://127.0.0.1:$port' > /dgs/firstrun/pack/DP_DGMAN_ADDR"
        echo "  printf 'kiosk-0001'   > /dgs/firstrun/pack/DP_IDENTITY_STRING"
        echo "  printf 'secret-token' > /dgs/firstrun/pack/DP_TOKEN"
        echo "  printf 'vpn-kiosk-0001' > /dgs/firstrun/pack/DP_VPN_ID"
        break
    fi
done

dgman=
if [ "$DGMAN" != no ]; then
    if [ "$data" = "$here/stubs/dgman/example" ] && [ ! -f "$data/builds/1/package.zip" ]; then
        "$here/stubs/dgman/make-example-zip.sh" || exit 1
    fi
    : > "$work/dgman.log"
    java "$here/stubs/dgman/DgManStub.java" "$port" "$data" >> "$work/dgman.log" 2>&1 &
    dgman=$!
    while kill -0 "$dgman" 2>/dev/null && ! grep -q "DgMan stand-in on" "$work/dgman.log"; do sleep 0.2; done
    if kill -0 "$dgman" 2>/dev/null; then
        echo "DgMan stand-in on http://127.0.0.1:$port/ (log: $work/dgman.log)"
        trap 'kill "$dgman" 2>/dev/null' EXIT
        trap 'exit 143' INT TERM
    else
        echo "DgMan stand-in not started (port $port in use?), see $work/dgman.log"
        dgman=
    fi
fi

java -jar "$jar"
rc=$?
[ $rc -eq 248 ] && echo "Kioskstarter could not reach PostgreSQL on 127.0.0.1:5432, see $work/logs/"
exit $rc
