#!/usr/bin/env bash
# Build step called by pom.xml at generate-sources: unpacks the AARs that
# dependency:copy-dependencies put in $OUT/aars, gathers their classes into
# $OUT/aar-classes (a class-path folder of its own), and runs Debian's aapt
# over src/main/res and the AARs' res to make R and $OUT/resources.ap_.
set -euo pipefail
BASE=$1
OUT=$2
cd "$OUT"
mkdir -p aar aar-classes generated-sources/r
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  dir=aar/$name
  [ -e "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$f")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd aar-classes && jar xf "../$j")
  done
  # aapt 10 rejects re-declared android: attrs that carry a format.
  if [ -f "$dir/res/values/values.xml" ]; then
    sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
  fi
  touch "$dir/.done"
done
# Keep the *.kotlin_module files: without them kotlinc can't see the AARs' top-level functions
# (koin's viewModel/getViewModel extensions, ...).
find aar-classes/META-INF -type f ! -name '*.kotlin_module' -delete 2>/dev/null || true
res=(-S "$BASE/src/main/res")
pkgs=com.dalvator.common:com.dalvator.wuyiteacher
for dir in aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$pkgs"
