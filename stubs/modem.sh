#!/usr/bin/env bash
# Stand-in for the GSM modem on the serial port: stubs/GsmModem.java behind a pseudo-terminal made
# by socat, linked at a /dev name (the serial library finds ports under /dev only).
#   stubs/modem.sh [--build] [--link /dev/ttyUSB9] [GsmModem.java options]
# --build only builds target/stubs/modemlines.so, the stand-in for the modem-control lines that the
# program loads with LD_PRELOAD.
set -e
here=$(cd "$(dirname "$0")" && pwd)
lib=$here/../target/stubs/modemlines.so
if [ ! -f "$lib" ] || [ "$here/modemlines.c" -nt "$lib" ]; then
  mkdir -p "$(dirname "$lib")"
  gcc -shared -fPIC -o "$lib" "$here/modemlines.c" -ldl
fi
[ "$1" = --build ] && exit 0
link=/dev/ttyUSB9
if [ "$1" = --link ]; then link=$2; shift 2; fi
exec socat PTY,link="$link",raw,echo=0 EXEC:"java $here/GsmModem.java${*:+ $*}"
