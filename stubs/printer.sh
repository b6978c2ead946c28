#!/bin/sh
# Stand-in for a printer: a virtual PDF printer (CUPS with cups-pdf) as the default queue, so that
# Skriv ut... prints the invoice into a PDF file in ~/PDF. Installs the Debian packages where
# missing and starts cupsd when the scheduler does not answer. Run it as root, once before the program.
set -e
missing=""
for p in cups cups-bsd printer-driver-cups-pdf; do
    dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
# lpstat -r exits 0 either way, and pgrep also finds a killed cupsd that is not yet reaped:
# ask the scheduler itself, start it when it does not answer, and wait until it does.
running() { lpstat -r 2>/dev/null | grep -qx "scheduler is running"; }
running || cupsd
for i in $(seq 30); do running && break; sleep 1; done
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_noopt.ppd
lpadmin -d PDF
