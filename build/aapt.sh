#!/usr/bin/env bash
# Compiles the app's resources together with those of its aar libraries (copied into target/aars
# by Maven): R for the app and for each library, the binary resources that Robolectric loads, and
# each aar's classes put on the class path.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p classes generated-sources/r tmp
res=(-S ../src/main/res)
pkgs=()
for a in aars/*.aar; do
  d="aar/$(basename "$a" .aar)/"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../../$a")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && jar xf "../$j" && rm -rf META-INF); fi
  done
  if [ -d "$d"res ]; then
    # aapt v1 knows ids declared as <item type="id">, not the newer <id> tag
    find "$d"res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d"res)
  fi
  if [ -s "$d"R.txt ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
