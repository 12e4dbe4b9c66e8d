#!/usr/bin/env bash
# Prepares the Android parts for a plain Maven build (no Android SDK, no Gradle).
#  - explodes the AARs that maven-dependency-plugin copied to <build>/aar/{main,test}
#  - main AARs: classes.jar + libs/*.jar -> <build>/classes ; test AARs -> <build>/test-classes
#  - an apklib's Java sources go to <build>/generated-sources/apklib
#  - runs Debian's aapt over src/main/res + every main AAR's res: R.java for the app package and
#    for each library package with resources (<build>/generated-sources/r) and <build>/resources.ap_
# usage: tools/android-prep.sh <project basedir> [<build directory>]
set -euo pipefail
cd "$1"
base=$(pwd)
T=${2:-$base/target}
FW=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}

explode() { # $1=kind (main|test) $2=classes destination
  local kind=$1 dest=$2 aar n d j
  mkdir -p "$dest" "$T/aars/$kind"
  for aar in "$T/aar/$kind"/*.aar "$T/aar/$kind"/*.apklib; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar"); n=${n%.*}; d="$T/aars/$kind/$n"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    if [ -d "$d/src" ]; then
      mkdir -p "$T/generated-sources/apklib"
      cp -r "$d/src/." "$T/generated-sources/apklib/"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      (cd "$dest" && jar xf "$j")
    done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
}
explode main "$T/classes"
explode test "$T/test-classes"

sargs=(); pkgs=()
for d in "$T"/aars/main/*/; do
  [ -d "$d/res" ] && sargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")

R="$T/generated-sources/r"
rm -rf "$R"; mkdir -p "$R"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${sargs[@]}" "${assets[@]}" \
  -I "$FW" \
  ${extra:+--extra-packages "$extra"} \
  -J "$R" \
  -F "$T/resources.ap_"
# the app's R shares its path with the first commit's R.java, which the compiler excludes:
# it is handed to javac by name (pom: compilerArgs); Manifest.java stays the source tree's
mkdir -p "$T/generated-sources/app-r"
mv "$R/com/jalravex/hebeiyidong/R.java" "$T/generated-sources/app-r/R.java"
rm -f "$R/com/jalravex/hebeiyidong/Manifest.java"
