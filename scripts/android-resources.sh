#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the aar libraries that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on the
# class path (target/classes, or target/test-classes for test-only ones) and makes R and
# the resource package (target/resources.ap_) with aapt from src/main/res and every aar's res.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=target/aar-unpacked
gen=target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" target/classes target/test-classes

res_dirs=()
packages=()
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=target/classes
  if [[ $aar == target/aar/test/* ]]; then
    [ -e "target/aar/main/$name.aar" ] && continue
    dest=target/test-classes
  fi
  dir="$unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # The project's own copy of DrawerArrowDrawable replaces appcompat's.
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' \
    'android/support/v7/graphics/drawable/DrawerArrowDrawable.class' 2> >(grep -v '^caution: excluded' >&2)
  [ "$dest" = target/classes ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # recyclerview's R is in the project's sources with its own numbers.
  if [ -n "$package" ] && [ "$package" != android.support.v7.recyclerview ]; then packages+=("$package"); fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F target/resources.ap_
