#!/usr/bin/env bash
# Packages a module's manifest and resources with Debian's aapt, puts the served AARs' classes on the class path,
# and checks aapt's R of the module's package against the committed R.java.
# Usage: android-res.sh <module dir> <framework-res.apk> <apk name> <R package> <committed R.java>...
set -euo pipefail
mod=$(cd "$1" && pwd); fw=$2; apk=$3; rpkg=$4; shift 4
t=$mod/target
mkdir -p "$t/classes" "$t/test-classes" "$t/gen" "$t/aapt-r"
res=(); extra=()
unpack() {   # <aar dir> <classes dir>
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    if [ "$2" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"
# AAR packages whose classes load their own R
for p in android.support.compat android.support.v7.recyclerview com.makeramen.roundedimageview; do
  grep -qs "package=\"$p\"" "$t"/aar/*/AndroidManifest.xml && extra+=("$p")
done
mres=()
[ -d "$mod/src/main/res" ] && mres=(-S "$mod/src/main/res")
assets=()
[ -d "$mod/src/main/assets" ] && assets=(-A "$mod/src/main/assets")
ex=""
[ ${#extra[@]} -gt 0 ] && ex=$(IFS=:; echo "${extra[*]}")
rm -rf "$t/gen"; mkdir -p "$t/gen"
aapt package -f -m -M "$mod/src/main/AndroidManifest.xml" "${mres[@]}" "${res[@]}" "${assets[@]}" --auto-add-overlay \
  ${ex:+--extra-packages "$ex"} -I "$fw" -F "$t/$apk" -J "$t/gen"
rm -rf "$t/aapt-r"; mkdir -p "$t/aapt-r"
for p in "${extra[@]}"; do
  d=${p//.//}; mkdir -p "$t/aapt-r/$d"; cp "$t/gen/$d/R.java" "$t/aapt-r/$d/R.java"
done
python3 "$(dirname "$0")/rcheck.py" "$t/gen/${rpkg//.//}/R.java" "$@"
