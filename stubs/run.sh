#!/usr/bin/env bash
# Starts the program (after `mvn package`) against the GSM modem stand-in, in the current folder:
# the stand-in at /dev/ttyUSB9 (MODEM_LINK), prefs.conf's comPort pointed at it (other keys kept),
# and the modem-line stand-in preloaded. Sent SMS: target/modem/outbox.txt; incoming SMS: files
# dropped into target/modem/inbox/ (first line the sender's number, the rest its text).
#   stubs/run.sh [debug]
set -e
here=$(cd "$(dirname "$0")" && pwd)
jar=$(ls "$here"/../target/sms-gateway-*.jar)
link=${MODEM_LINK:-/dev/ttyUSB9}
box=$here/../target/modem
mkdir -p "$box/inbox"
rm -f "$box/modem.log"
bash "$here/modem.sh" --link "$link" --inbox "$box/inbox" --outbox "$box/outbox.txt" 2>"$box/modem.log" &
modem=$!
trap 'kill $modem 2>/dev/null' EXIT
until grep -q listo "$box/modem.log" 2>/dev/null; do
  kill -0 $modem 2>/dev/null || { cat "$box/modem.log"; exit 1; }
  sleep 0.2
done
[ -f prefs.conf ] || echo 'prefs.FilePrefs.loadProps()' | jshell -q --class-path "$jar" - >/dev/null
sed -i "s#^comPort=.*#comPort=$link#" prefs.conf
grep -q '^comPort=' prefs.conf || echo "comPort=$link" >> prefs.conf
LD_PRELOAD=$here/../target/stubs/modemlines.so java -jar "$jar" "$@"
