#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies left in
# TARGET/aars, puts their classes on the class path (test AARs into test-classes), and makes R and
# the resource apk that Robolectric reads with Debian's aapt and framework-res.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=()
for scope in main test; do
  out=classes; [ $scope = test ] && out=test-classes
  for a in "$target/aars/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="$target/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$target/$out" -x 'META-INF/*'
    done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      # aapt v1 reads no <id name="x"/> shorthand
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" \
  -A "$base/src/main/assets" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
