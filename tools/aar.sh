#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# to target/aar/{main,test}, puts their classes on the class paths, links the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_, and tells
# Robolectric where the app is.
set -euo pipefail
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
pakety=()
resy=()
for oblast in main test; do
  kuda=$t/classes
  [ "$oblast" = test ] && kuda=$t/test-classes
  for aar in "$t/aar/$oblast"/*.aar; do
    [ -e "$aar" ] || continue
    imya=$(basename "$aar" .aar)
    d=$t/aar-x/$imya
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$kuda"
    done
    # Material is for compiling only: its resources are not linked.
    case $oblast/$imya in main/material-*) continue ;; test/*) continue ;; esac
    paket=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # The first commit holds these two R classes with their own ids.
    case $paket in androidx.vectordrawable|androidx.vectordrawable.animated) continue ;; esac
    pakety+=("$paket")
    if [ -d "$d/res" ]; then
      # aapt v1 knows only the long form of an id item.
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      resy+=(-S "$d/res")
    fi
  done
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  "${resy[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pakety[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=org.pelsavan.client\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
