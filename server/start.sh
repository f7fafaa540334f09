#!/usr/bin/env bash
# Starts PostgreSQL (a throw-away cluster in /tmp, port 5433) and Parse Server on
# 127.0.0.1:1337 in the background, and waits for /parse/health. Does nothing if it is up.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="${TMPDIR:-/tmp}/daldabex-server"
PGDATA="$RUN/pg"
HEALTH=http://127.0.0.1:1337/parse/health

if curl -fsS "$HEALTH" 2>/dev/null | grep -q '"ok"'; then
  echo "parse-server already up"; exit 0
fi
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq postgresql >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql >/dev/null; }
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
# PostgreSQL refuses to run as root: the cluster belongs to 'postgres' then
as_owner() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
mkdir -p "$RUN"
[ "$(id -u)" = 0 ] && chown postgres: "$RUN"
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  as_owner "$BIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C >"$RUN/initdb.log"
fi
as_owner "$BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1 ||
  as_owner "$BIN/pg_ctl" -D "$PGDATA" -l "$RUN/postgres.log" -w \
    -o "-p 5433 -k $RUN -c listen_addresses=127.0.0.1" start >/dev/null
PSQL=("$BIN/psql" -h 127.0.0.1 -p 5433 -U postgres -qAt -d postgres)
"${PSQL[@]}" -c "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 ||
  "${PSQL[@]}" -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
"${PSQL[@]}" -c "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 ||
  "${PSQL[@]}" -c "CREATE DATABASE parse OWNER parse"

[ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
export DATABASE_URI=postgres://parse:parse@127.0.0.1:5433/parse
(cd "$RUN" && exec node "$HERE/index.js") >"$RUN/parse.log" 2>&1 &
echo $! >"$RUN/parse.pid"
for _ in $(seq 1 240); do
  if curl -fsS "$HEALTH" 2>/dev/null | grep -q '"ok"'; then
    echo "parse-server up; log: $RUN/parse.log"; exit 0
  fi
  kill -0 "$(cat "$RUN/parse.pid")" 2>/dev/null || break
  sleep 0.25
done
echo "parse-server did not start:"; tail -30 "$RUN/parse.log"; exit 1
