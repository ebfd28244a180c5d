#!/usr/bin/env bash
# Developers' tool: finds which source files compile now. Starting from the files given (default: none left
# out), it compiles, adds every file the compiler names in an error to the left-out list, and compiles again
# until the build is clean; then prints the list, one repo-relative path a line, for pom.xml's left.out.
# Usage: build/left-out.sh [file with paths to leave out from the start]
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
touch "$out/list"; [ $# -gt 0 ] && sort -u "$1" > "$out/list"
for round in $(seq 1 40); do
    list=$(paste -sd, "$out/list")
    mvn -o -q -B compile -Dleft.out="${list:-none}" > "$out/log" 2>&1 && break
    grep -oE '/target/src/[^: ]+\.(kt|java)' "$out/log" | sed 's|^/target/src/||' | sort -u > "$out/new"
    if [ ! -s "$out/new" ]; then echo "a failure that names no source file:" >&2; tail -20 "$out/log" >&2; exit 1; fi
    echo "round $round: $(wc -l < "$out/new") more" >&2
    sort -u "$out/list" "$out/new" -o "$out/list"
done
cat "$out/list"
