#!/usr/bin/env bash
# Build step run by Maven (initialize): unpacks the AARs that Maven copied to target/aars, puts their
# classes in target/classes where kotlinc, javac and Surefire see them, and links the resources with
# Debian's aapt v1 into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [[ -f $j ]]; then unzip -qo "$j" -d "$T/classes" -x META-INF/MANIFEST.MF 2>/dev/null || true; fi
  done
  [[ -d $d/res ]] || continue
  # aapt v1 reads an older syntax than the one these libraries ship.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#@id/#@+id/#g' {} +
  res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [[ $p != androidx.recyclerview ]]; then pkgs+=("$p"); fi
done
# aapt v1 wants an id for every enum and flag name.
mkdir -p "$T/aar/ids/res/values"
{ echo '<resources>'
  cat "$T"/aar/*/res/values/values.xml | grep -oE '<(enum|flag) name="[^"]+"' |
    sed -E 's#.*name="([^"]+)"#<item type="id" name="\1"/>#' | sort -u
  echo '</resources>'; } > "$T/aar/ids/res/values/ids.xml"
res+=(-S "$T/aar/ids/res")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The committed R classes keep their numeric ids.
rm "$T/generated-sources/r/com/fenvoro/iptv/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenvoro.iptv\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
python3 tools/viewbinding.py src/main/res "$T/generated-sources/r/com/fenvoro/iptv/databinding"
