#!/usr/bin/env bash
# Stops Parse Server and PostgreSQL started by start.sh.
RUN="${TMPDIR:-/tmp}/daldabex-server"
if [ -s "$RUN/parse.pid" ]; then
  kill "$(cat "$RUN/parse.pid")" 2>/dev/null
  rm -f "$RUN/parse.pid"
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)
if [ -s "$RUN/pg/PG_VERSION" ]; then
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$BIN/pg_ctl" -D "$RUN/pg" -m fast -w stop; else "$BIN/pg_ctl" -D "$RUN/pg" -m fast -w stop; fi >/dev/null 2>&1
fi
exit 0
