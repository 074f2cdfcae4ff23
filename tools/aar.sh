#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class folders, res/ to
# aapt) and runs Debian's aapt to make R and the resource apk that Robolectric reads.
# Usage: tools/aar.sh <build directory>
set -euo pipefail
shopt -s nullglob
target=$1
work=$target/aar-unpacked
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
res_args=(-S src/main/res)
packages=dalnorix:hk.com.cyrolia.funtownsdk

unpack() { # aar, class folder
  local aar=$1 classes=$2 dir=$work/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
  return 0
}

for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$work/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
# test-only AARs (androidx.test:monitor, brought by Robolectric)
for aar in "$target"/aar-test/*.aar; do
  [ -f "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$packages" --auto-add-overlay -F "$target/resources.ap_"
# the project has its own hk/com/cyrolia/sk/Manifest.java
find "$gen" -name Manifest.java -delete
