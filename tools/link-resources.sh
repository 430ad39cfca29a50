#!/usr/bin/env bash
# Unpacks the library AARs that Maven resolved (their classes into target/classes, test-only ones
# into target/test-classes), links the app's res with theirs through Debian's aapt into R classes
# and target/resources.ap_, and writes Robolectric's test_config.properties.
# Usage (run by Maven in generate-sources): tools/link-resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
out=target
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt" "$out/assets" "$out/aars"
read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }

unpack() { # aar, class dir
  local aar="$1" dir="$2" name
  name=$(basename "$aar" .aar)
  rm -rf "$out/aars/$name" && mkdir -p "$out/aars/$name"
  unzip -q -o "$aar" -d "$out/aars/$name"
  for jar in "$out/aars/$name/classes.jar" "$out/aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dir" -x 'META-INF/*' 2>/dev/null || true
  done
  return 0
}

res_args=() packages=(app.resources)
while read -r aar; do
  unpack "$aar" "$out/classes"
  name=$(basename "$aar" .aar)
  [ -d "$out/aars/$name/res" ] && res_args+=(-S "$out/aars/$name/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/aars/$name/AndroidManifest.xml" | head -n 1)")
done < <(read_list "$out/aars-main.txt")

while read -r aar; do
  grep -qF "$aar" "$out/aars-main.txt" || unpack "$aar" "$out/test-classes"
done < <(read_list "$out/aars-test.txt")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A "$out/assets" -J "$out/generated-sources/aapt" \
  -F "$out/resources.ap_" --extra-packages "$extra"

base=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$out/assets
android_resource_apk=$base/$out/resources.ap_
android_custom_package=com.pk.gov.wafaqimohtasib
PROPS
