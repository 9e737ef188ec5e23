#!/bin/bash
# Prints res/values/public.xml: every resource defined under src/main/res, pinned to its id in the
# committed src/main/java/com/drarilia/R.java (aapt's own R is not compiled). Run from the project root.
set -e
res=src/main/res
R=src/main/java/com/drarilia/R.java
{
  for d in "$res"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] && n=$(basename "$f") && echo "$t ${n%%.*}"; done
  done
  ls "$res"/values*/*.xml | grep -v /public.xml | xargs cat | grep -oE '<(string|color|dimen|style|attr|string-array|integer|bool|item type="id")[^>]* name="[^"]+"' \
    | sed -E 's/<item type="id"[^>]* name="([^"]+)"/id \1/; s/<(string-array)[^>]* name="([^"]+)"/array \2/; s/<([a-z]+)[^>]* name="([^"]+)"/\1 \2/'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" 2>/dev/null | sed 's|@+id/|id |'
} | sort -u | awk -v R="$R" '
  BEGIN { while ((getline l < R) > 0) {
      if (match(l, /static final class [a-z]+/)) { cls = substr(l, RSTART + 19, RLENGTH - 19) }
      else if (match(l, /int [A-Za-z0-9_]+ *= *[0-9]+;/)) { s = substr(l, RSTART + 4, RLENGTH - 5); split(s, p, / *= */); id[cls " " p[1]] = sprintf("0x%08x", p[2]) } }
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- made by build/public.sh at each build -->\n<resources>" }
  { key = $1 " " $2; gsub(/\./, "_", key); if (key in id) {
      if ($1 == "id") print "    <item type=\"id\" name=\"" $2 "\"/>"
      print "    <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[key] "\"/>" } }
  END { print "</resources>" }'
