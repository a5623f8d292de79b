#!/usr/bin/env bash
# Makes R (the app's and every library's) and the resource package Robolectric reads, with Debian's aapt:
#   aapt.sh SRC_MAIN TARGET   (SRC_MAIN holds AndroidManifest.xml and res/)
set -euo pipefail
main=$1; target=$2
libs=$(ls -d "$target"/../../deps/target/aar/*/ "$target"/../../deps-test/target/aar/*/ 2>/dev/null || true)
res=(); pkgs=()
for dir in $libs; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay --no-crunch -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_" \
  -J "$target/main-src" -m --extra-packages "$extra"
