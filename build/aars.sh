#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (main) and target/test-aars (tests), puts
# their classes on the class path, and links their resources with the app's in one aapt call:
# R for each package into target/generated-sources/r, the resource APK target/resources.ap_.
set -e
cd "$1"
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res="" pkgs=""
unpack() {
  for a in $T/$1/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
      res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
}
unpack aars $T/classes
unpack test-aars $T/test-classes
# Some AARs store their entries with mode 000: make what was unzipped readable for a user without root.
chmod -R u+rwX $T/aar $T/classes $T/test-classes
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I "$2" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}"
