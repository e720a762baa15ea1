#!/usr/bin/env bash
# Unpacks the Support Library AARs that Maven copied under target/aar (classes into the class
# folders), then makes R.java and the resources APK with Debian's aapt.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

unpack() {  # unpack <aar folder> <unpack folder> <class folder>
  mkdir -p "$3"
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    dir="$2/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}
unpack "$target/aar/main" "$target/aar/unpacked-main" "$target/classes"
unpack "$target/aar/test" "$target/aar/unpacked-test" "$target/test-classes"

# The app's res/ first, then appcompat-v7 before the other libraries: the first -S wins.
args=(-S "$root/src/main/res") packages=()
for dir in $(ls -d "$target"/aar/unpacked-main/appcompat-v7-* "$target"/aar/unpacked-main/*); do
  case " ${args[*]} " in *" $dir/res "*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
