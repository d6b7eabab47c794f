#!/bin/bash
# Stand-in for the app's Parse server: starts PostgreSQL (if it is not running), makes the
# stand-in's role and database (if missing), installs parse-server (if node_modules is missing),
# starts the server in the background on http://127.0.0.1:1337/parse/ and waits for its health.
# Idempotent: a server that already answers is left running. Log: stubs/parse-server/target/parse-server.log
set -e
cd "$(dirname "$0")"
HEALTH=http://127.0.0.1:1337/parse/health

if curl -sf "$HEALTH" >/dev/null 2>&1; then echo "parse-server: already running"; exit 0; fi

if ! pg_isready -q -h 127.0.0.1 -p 5432; then
  pg_ctlcluster 15 main start 2>/dev/null || service postgresql start
  for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
fi
psql_pg() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(psql_pg "-c \"select 1 from pg_roles where rolname='bonrus'\"")" = 1 ] \
  || psql_pg "-c \"create role bonrus login password 'bonrus'\""
[ "$(psql_pg "-c \"select 1 from pg_database where datname='bonrus_parse'\"")" = 1 ] \
  || psql_pg "-c \"create database bonrus_parse owner bonrus\""
# parse-server's PostgreSQL adapter needs PostGIS; creating the extension needs a superuser.
psql_pg "-d bonrus_parse -c \"set client_min_messages to warning; create extension if not exists postgis\""

[ -d node_modules ] || npm ci --no-audit --no-fund

mkdir -p target
nohup node index.js > target/parse-server.log 2>&1 &
echo $! > target/parse-server.pid
for i in $(seq 1 60); do
  if curl -sf "$HEALTH" >/dev/null 2>&1; then echo "parse-server: up (pid $(cat target/parse-server.pid))"; exit 0; fi
  kill -0 "$(cat target/parse-server.pid)" 2>/dev/null || break
  sleep 1
done
echo "parse-server: failed to start, see $(pwd)/target/parse-server.log" >&2
tail -20 target/parse-server.log >&2
exit 1
