#!/bin/sh
# Device stand-in: puts the phone's su and toolbox at the phone's paths on this machine. Run as root.
set -e
cd "$(dirname "$0")"
mkdir -p /system/bin
install -m 755 su /system/bin/su
install -m 755 assets/toolbox /system/bin/toolbox
