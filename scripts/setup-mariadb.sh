#!/usr/bin/env bash
# Sets up a local MariaDB for SimplyPvPSoup's MySQL storage tests (CI and developers):
# installs Debian's mariadb-server/client if missing, starts the server on
# 127.0.0.1:3306 if it is not running (no systemd needed), and creates the
# database and user `simplypvpsoup` (password `simplypvpsoup`). Run as root; safe to re-run.
set -euo pipefail

DB=simplypvpsoup
DB_USER=simplypvpsoup
DB_PASS=simplypvpsoup
WAIT_SECONDS=30

export DEBIAN_FRONTEND=noninteractive

if [ "$(id -u)" -ne 0 ]; then
    echo "setup-mariadb: must run as root (use sudo)" >&2
    exit 1
fi

is_installed() {
    dpkg-query -W -f='${Status}' "$1" 2>/dev/null | grep -q 'install ok installed'
}

# 1. Install when missing.
if ! is_installed mariadb-server || ! is_installed mariadb-client; then
    echo "setup-mariadb: installing mariadb-server and mariadb-client..."
    apt-get update -q
    apt-get install -y -q --no-install-recommends mariadb-server mariadb-client </dev/null
fi

alive() { mariadb-admin --protocol=socket --silent ping >/dev/null 2>&1; }

# 2. Start the server when it is not answering.
if ! alive; then
    echo "setup-mariadb: starting MariaDB..."
    install -d -o mysql -g mysql -m 755 /run/mysqld
    if ps -C mariadbd -o stat= 2>/dev/null | grep -qv '^Z'; then
        echo "setup-mariadb: a mariadbd process exists, waiting for it to answer"
    else
        # A pid file left by a killed server (possibly still an unreaped zombie)
        # makes mysqld_safe refuse to start: remove it.
        rm -f /run/mysqld/mysqld.pid
        # Debian's init script works without systemd; if it fails, start mysqld_safe ourselves.
        if ! service mariadb start </dev/null; then
            echo "setup-mariadb: 'service mariadb start' failed, starting mysqld_safe directly" >&2
            nohup setsid mysqld_safe </dev/null >/dev/null 2>&1 &
        fi
    fi
    for _ in $(seq 1 "$WAIT_SECONDS"); do
        alive && break
        sleep 1
    done
    if ! alive; then
        echo "setup-mariadb: MariaDB did not answer within ${WAIT_SECONDS}s" >&2
        tail -n 30 /var/log/mysql/error.log /var/lib/mysql/*.err 2>/dev/null >&2 || true
        exit 1
    fi
fi

# 3. Database and user (root over the unix socket), idempotent.
mariadb --protocol=socket -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`${DB}\` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASS}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASS}';
ALTER USER '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASS}';
ALTER USER '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASS}';
GRANT ALL PRIVILEGES ON \`${DB}\`.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON \`${DB}\`.* TO '${DB_USER}'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# Check it really answers over TCP as the test user.
mariadb -h 127.0.0.1 -P 3306 -u "$DB_USER" -p"$DB_PASS" "$DB" -e 'SELECT 1' >/dev/null

echo "setup-mariadb: ready: MariaDB on 127.0.0.1:3306, database '${DB}', user '${DB_USER}'/'${DB_PASS}'"
