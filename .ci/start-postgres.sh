#!/bin/bash
# Starts the Debian PostgreSQL cluster on 127.0.0.1:5432 (user postgres, password postgres); run as root.
set -e
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)            # 15 on Debian 12
pg_lsclusters -h | awk '{print $1"/"$2}' | grep -qx "$ver/main" || pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || pg_ctlcluster "$ver" main start
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
runuser -u postgres -- psql -q -c "ALTER USER postgres PASSWORD 'postgres'"
