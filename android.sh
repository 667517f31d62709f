#!/usr/bin/env bash
# Build step that pom.xml runs (antrun, initialize): unpacks the AARs that Maven copied into
# target/aar-files, puts their classes on the class path (target/classes), and makes R and
# target/resources.ap_ with Debian's aapt from the app's resources and the AARs'.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aars generated-sources/r; mkdir -p aars classes generated-sources/r
res=(); pkgs=""
for f in aar-files/*.aar; do
  d=aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
  done
  [ -d "$d/res" ] || continue
  # aapt1 rejects some aapt2-era syntax: rewrite the unpacked copies.
  rm -rf "$d"/res/*-v3[0-9]
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "${pkgs%:}" -J generated-sources/r -F resources.ap_
