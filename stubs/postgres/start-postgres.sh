#!/usr/bin/env bash
# Starts this machine's PostgreSQL (Debian's postgresql package) for the cloud sensor database and
# the update check: a cluster on port 5432, the program's login, the databases airprobedb and
# updates, and the schemas that ship in src/main/resources/sql. Run as root; a second
# run changes nothing.
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
settings="$root/src/main/java/com/lanveza/tools/AppSettings.java"
sql="$root/src/main/resources/sql"

# The login is the two hidden texts as Tools.decrypt hands them back: the literals as they stand.
db_user="$(sed -n 's/.*hiddenTextOne = Tools.decrypt("\([^"]*\)".*/\1/p' "$settings")"
db_password="$(sed -n 's/.*hiddenTextTwo = Tools.decrypt("\([^"]*\)".*/\1/p' "$settings")"
if [ -z "$db_user" ] || [ -z "$db_password" ]; then
	echo "hidden texts not found in $settings" >&2
	exit 1
fi

# the first cluster, made on port 5432 if there is none
if [ -z "$(pg_lsclusters -h)" ]; then
	version="$(ls /usr/lib/postgresql | sort -n | tail -1)"
	pg_createcluster "$version" main --port 5432
fi
read -r version cluster port status _ <<< "$(pg_lsclusters -h | head -1)"
if [ "$port" != 5432 ]; then
	echo "cluster $version/$cluster listens on $port, the program connects to 5432" >&2
	exit 1
fi
if [ "$status" != online ]; then
	pg_ctlcluster "$version" "$cluster" start
fi

as_postgres() {
	runuser -u postgres -- psql -q -X -v ON_ERROR_STOP=1 "$@"
}

as_postgres -d postgres -v user="$db_user" -v password="$db_password" <<'EOF'
SELECT format('CREATE ROLE %I LOGIN', :'user') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'user') \gexec
SELECT format('ALTER ROLE %I PASSWORD %L', :'user', :'password') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', 'airprobedb', :'user') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'airprobedb') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', 'updates', :'user') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'updates') \gexec
EOF

# the tables belong to the login
for db in airprobedb updates; do
	{ echo 'SET client_min_messages = warning; SET ROLE :"user";'; cat "$sql/$db.sql"; } | as_postgres -d "$db" -v user="$db_user"
done
echo "PostgreSQL $version/$cluster on port 5432: databases airprobedb and updates ready"
