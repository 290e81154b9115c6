#!/bin/sh
# Unpacks the worker package (the .zip beside this script) into the folder "worker" next to it.
cd "$(dirname "$0")" || exit 1
for pkg in *.zip; do
    [ -f "$pkg" ] || { echo "No worker package (.zip) beside this script."; exit 1; }
    mkdir -p worker
    if command -v unzip >/dev/null 2>&1; then
        unzip -o "$pkg" -d worker || exit 1
    else
        python3 -m zipfile -e "$pkg" worker || exit 1
    fi
    echo "Unpacked $pkg into $(pwd)/worker"
done
