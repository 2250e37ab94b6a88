#!/bin/bash
# Building in steps: copies src/main/java and stubs/ into BUILD_DIR/src-included, less the sources named in
# build/excluded-sources.txt (one path a line, relative to src/main/java). The compilers read that copy.
# usage: copy-sources.sh BASEDIR BUILD_DIR [LIST]
set -euo pipefail
BASE=$1; T=$2; OUT=$T/src-included
# no stale classes from an earlier build on the class path: compiled output starts empty every build
rm -rf "$OUT" "$T/classes" "$T/kotlin-classes" "$T/test-classes" "$T/kotlin-test-classes"; mkdir -p "$OUT"
LIST=${3:-$BASE/build/excluded-sources.txt}
(cd "$BASE/src/main/java" && find . -type f | sed 's|^\./||' | grep -vxFf <(grep -v '^#' "$LIST" | sed '/^$/d') \
  | tar -cf - --verbatim-files-from -T - | tar -xf - -C "$OUT")
[ -d "$BASE/stubs" ] && (cd "$BASE/stubs" && tar -cf - .) | tar -xf - -C "$OUT"
echo "copy-sources: $(find "$OUT" -type f | wc -l) sources"
