#!/bin/sh
# Stand-in for a printer: a virtual PDF printer (CUPS with cups-pdf) as the default queue, so that
# Skriv ut... prints the invoice into a PDF file in ~/PDF. Installs the Debian packages where
# missing and starts cupsd when it is not running. Run it as root, once before the program.
set -e
missing=""
for p in cups cups-bsd printer-driver-cups-pdf; do
    dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
pgrep -x cupsd >/dev/null || cupsd
for i in 1 2 3 4 5 6 7 8 9 10; do lpstat -r >/dev/null 2>&1 && break; sleep 1; done
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_noopt.ppd
lpadmin -d PDF
