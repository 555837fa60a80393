#!/usr/bin/env bash
# Installs what is missing, then starts what the app talks to: PostgreSQL, the Parse Server on it
# (seeded once from parse/seed.json) and the news site's stand-in (stubs/news-site.js) on port 80.
# Safe to run again while they run.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
logs=$root/target/server-logs
mkdir -p "$logs"

missing=()
for pkg in aapt android-framework-res postgresql curl unzip; do
  dpkg -s "$pkg" >/dev/null 2>&1 || missing+=("$pkg")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
[ -d "$root/parse/node_modules" ] || (cd "$root/parse" && npm ci --no-audit --no-fund)

wait_for() {
  for _ in $(seq 60); do curl -sf "$1" >/dev/null && return 0; sleep 1; done
  echo "not answering: $1" >&2; return 1
}

# PostgreSQL: the cluster, and the role and database of parse/config.json
read -r pgver pgname < <(pg_lsclusters -h | awk 'NR==1 {print $1, $2}')
pg_ctlcluster "$pgver" "$pgname" start >/dev/null 2>&1 || true
psql_su() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(psql_su "SELECT 1 FROM pg_roles WHERE rolname='carnaval'")" = 1 ] ||
  psql_su "CREATE ROLE carnaval LOGIN PASSWORD 'carnaval'"
[ "$(psql_su "SELECT 1 FROM pg_database WHERE datname='carnaval'")" = 1 ] ||
  psql_su "CREATE DATABASE carnaval OWNER carnaval"

# Parse Server at 127.0.0.1:1337/parse, then its seed data
if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
  (cd "$root/parse" && exec node_modules/.bin/parse-server config.json) </dev/null >"$logs/parse-server.log" 2>&1 &
  wait_for http://127.0.0.1:1337/parse/health
fi
node "$root/parse/seed.js"

# The news site: Config.BASE_URL's host is this machine, where the stand-in answers
host=$(sed -n 's#.*BASE_URL = "http://\([^/:]*\).*#\1#p' \
  "$root/src/main/java/com/rentazo/carnavaldebarranquilla/requestsImpl/Config.java")
grep -q "[[:space:]]$host\$" /etc/hosts || echo "127.0.0.1 $host" >>/etc/hosts
if ! curl -sf "http://$host/wp-json/wp/v2/posts?per_page=1" >/dev/null; then
  node "$root/stubs/news-site.js" </dev/null >"$logs/news-site.log" 2>&1 &
  wait_for "http://$host/wp-json/wp/v2/posts?per_page=1"
fi
echo "servers up: Parse Server on 127.0.0.1:1337/parse, news stand-in on http://$host/"
