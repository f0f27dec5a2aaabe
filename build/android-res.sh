#!/usr/bin/env bash
# Android resources and AARs for a plain Maven build. Run by exec-maven-plugin (generate-sources)
# from the project's base dir:  bash build/android-res.sh <target dir> <extra R packages, ':'-separated>
#  1. unzips each AAR that maven-dependency-plugin copied to target/aars/main (compile+runtime scope)
#     or target/aars/test (test scope) and puts its classes.jar and libs/*.jar into target/classes
#     or target/test-classes, which are on the compile and test class paths;
#  2. runs Debian's aapt (v1) over src/main/res plus every main AAR's res (as overlays) with
#     Debian's framework-res.apk (API 29): target/resources.ap_ (read by Robolectric via
#     test_config.properties) and R.java for the app package and each extra package (full copies);
#  3. writes an R class for each AAR package holding the symbols in that AAR's R.txt, valued from
#     the app's R.txt (what AGP does; aapt's --extra-packages would copy the whole R into each).
set -euo pipefail
T=$(realpath "$1"); EXTRA=${2:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=(-S src/main/res); assets=(); pkgs=$EXTRA; declare -A rtxt=()
find "$T"/aars -mindepth 2 -maxdepth 2 -type d -exec rm -rf {} + 2>/dev/null || true   # AARs of an earlier build
[ -d src/main/assets ] && assets=(-A src/main/assets)
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"; rm "$aar"   # next build copies afresh
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither <id name="x"/> nor a format on a re-declared android: attr,
      # and rejects "@id/x" before the "@+id/x" that declares it (newer AARs have all three)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
      res+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -z "$pkg" ]; then continue
    elif [ -f "$d/R.txt" ]; then rtxt[$pkg]+=$d/R.txt$'\n'
    else pkgs+=${pkgs:+:}$pkg; fi                       # no R.txt: give it a full copy
  done
done
gen=$T/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$gen" --custom-package com.drarorel.dossier ${pkgs:+--extra-packages "$pkgs"} --output-text-symbols "$T" -F "$T/resources.ap_"
for p in "${!rtxt[@]}"; do
  f=$gen/${p//.//}/R.java
  mapfile -t files <<<"${rtxt[$p]%$'\n'}"
  if [ -e "$f" ] || ! grep -q . "${files[@]}"; then continue; fi   # aapt wrote it, or no symbols
  mkdir -p "$(dirname "$f")"
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3 }
    seen[k]++ { next }
    !(k in val) { missing++; next }
    { if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
          print "}"
          if (missing) print "android-res: R of " pkg ": " missing " symbols of its R.txt are in no merged res (fine unless its code reads them)" > "/dev/stderr" }
  ' "$T/R.txt" "${files[@]}" > "$f"
done
