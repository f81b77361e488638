#!/usr/bin/env bash
# Stand-in for the default printer (a device): CUPS with the CUPS-PDF virtual printer, from Debian's
# packages. Installs them, starts cupsd when it is not running, and makes a CUPS-PDF queue named PDF
# the default printer. Each print job lands as a PDF file in ~/PDF (cups-pdf.conf's "Out").
set -eu
if ! command -v lpr >/dev/null || [ ! -e /usr/lib/cups/backend/cups-pdf ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf
fi
pgrep -x cupsd >/dev/null || cupsd
timeout 30 bash -c "until lpstat -r | grep -q 'scheduler is running'; do sleep 1; done"
lpadmin -p PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd -E
lpadmin -d PDF
