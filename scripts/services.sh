#!/usr/bin/env bash
# Starts on this machine what the tests and the example need, each only when it is not up yet,
# so it can run twice without harm:
#   - MariaDB (Debian's mariadb-server) with the database, user and schema of config/db.properties;
#   - the CDN API stand-in stubs/CdnApiStub.java over HTTPS, on the host:port of
#     config/credential.properties, with a key made here by keytool (.services/cdn-stub.p12);
#   - greenmail-standalone as the SMTP server on the port of config/module.properties (IMAP on
#     3143 to read what was sent).
# Logs go to .services/.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=.services
mkdir -p "$RUN"

prop() { grep "^$2=" "config/$1" | cut -d= -f2-; }
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() {
  for _ in $(seq 1 60); do port_open "$1" && return 0; sleep 1; done
  echo "services: nothing answers on port $1, see $RUN/" >&2; return 1
}

# MariaDB
if ! command -v mariadbd >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
port_open 3306 || service mariadb start
DB_URL=$(prop db.properties sms.jdbc.crypto.url)
DB_NAME=$(echo "$DB_URL" | sed -E 's#^[^/]*//[^/]*/([^?]*).*#\1#')
DB_USER=$(prop db.properties sms.jdbc.crypto.username)
DB_PASSWORD=$(prop db.properties sms.jdbc.crypto.password)
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
SQL
mariadb -u root "$DB_NAME" < sql/schema.sql

# CDN API stand-in
CDN_PORT=$(prop credential.properties host | cut -d: -f2)
if [ ! -f "$RUN/cdn-stub.p12" ]; then
  keytool -genkeypair -alias cdn-stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$RUN/cdn-stub.p12" -storepass changeit -dname "CN=localhost" \
    -ext "SAN=dns:localhost,ip:127.0.0.1"
fi
if ! port_open "$CDN_PORT"; then
  nohup java stubs/CdnApiStub.java "$CDN_PORT" "$RUN/cdn-stub.p12" changeit > "$RUN/cdn-stub.log" 2>&1 &
fi
wait_port "$CDN_PORT"

# SMTP server
SMTP_PORT=$(prop module.properties email.smtp.port)
GREENMAIL_JAR="$RUN/greenmail-standalone-1.6.15.jar"
if [ ! -f "$GREENMAIL_JAR" ]; then
  mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
    -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory="$RUN"
fi
if ! port_open "$SMTP_PORT"; then
  nohup java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port="$SMTP_PORT" \
    -Dgreenmail.imap.hostname=127.0.0.1 -Dgreenmail.imap.port=3143 -Dgreenmail.auth.disabled \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 \
    -jar "$GREENMAIL_JAR" > "$RUN/greenmail.log" 2>&1 &
fi
wait_port "$SMTP_PORT"
echo "services: MariaDB on 3306, CDN stand-in on $CDN_PORT, SMTP on $SMTP_PORT (IMAP 3143)"
