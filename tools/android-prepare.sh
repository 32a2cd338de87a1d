#!/usr/bin/env bash
# Adapted from the shared build recipe.
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin:copy-dependencies
# has copied every AAR (direct and transitive) to AAR_DIR/<scope>/<groupId>.<artifactId>.aar.
#
#  1. unpacks each AAR to AAR_DIR/<scope>/<groupId>.<artifactId>/
#  2. puts the classes of compile/runtime-scope AARs (classes.jar + libs/*.jar) into CLASSES_DIR
#     (target/classes: on javac's, kotlinc's and surefire's classpaths) and those of test-scope
#     AARs (androidx.test:monitor from robolectric...) into TEST_CLASSES_DIR (target/test-classes)
#  3. compiles the app's res/ plus the res/ of every compile/runtime AAR with Debian's aapt (v1)
#     into one resource table AP_FILE (.ap_, read by Robolectric), and writes R.java for the app
#     package and for the package of every AAR that has resources (same ids everywhere).
#
# usage: android-prepare.sh MANIFEST APP_RES_DIR AAR_DIR CLASSES_DIR TEST_CLASSES_DIR R_JAVA_DIR AP_FILE [APP_R_PACKAGES]
#   APP_R_PACKAGES: colon-separated extra packages that get the app's own R class too
set -euo pipefail
manifest=$1 appres=$2 aardir=$3 classes=$4 testclasses=$5 gendir=$6 apfile=$7 apppkgs=${8:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
shopt -s nullglob

# 1 + 2
mkdir -p "$classes" "$testclasses"
for aar in "$aardir"/*/*.aar; do
  dir=${aar%.aar}
  scope=$(basename "$(dirname "$aar")")
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $scope in test) dest=$testclasses ;; *) dest=$classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  # aapt v1 "normalisations" of AAR values (both are equivalent rewrites, aapt2 accepts either form):
  #  - <id name="x"/> (lifecycle 2.6, savedstate 1.2, compose...) -> <item type="id" name="x"/>
  #  - <attr format=".." name="android:x"/> inside a declare-styleable (constraintlayout 2.x) is a
  #    redefinition for aapt v1 ("has already been defined"): drop the format of android: attrs
  for f in "$dir"/res/values*/*.xml; do
    sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
              -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
              -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$f"
  done
done

# 3
resdirs=("$appres")
pkgs=()
[ -n "$apppkgs" ] && IFS=: read -r -a pkgs <<< "$apppkgs"
for dir in "$aardir"/compile/*/ "$aardir"/runtime/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || { echo "no package= in $dir/AndroidManifest.xml" >&2; exit 1; }
  resdirs+=("${dir%/}/res")
  pkgs+=("$pkg")
done
# aapt v1 rejects a forward @id/x before the @+id/x that declares it (aapt2 allows it; material's
# layouts do it): declare every @+id of every res dir up front in one extra values file.
idsres=$aardir/ids/res
mkdir -p "$idsres/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${resdirs[@]}" | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$idsres/values/ids.xml"
resdirs+=("$idsres")
resargs=()
for d in "${resdirs[@]}"; do resargs+=(-S "$d"); done

rm -rf "$gendir"
mkdir -p "$gendir" "$(dirname "$apfile")"
extra=$(IFS=:; echo "${pkgs[*]}")

echo "aapt: ${#resdirs[@]} res dirs, packages $extra"
# -0: sample and song files stay uncompressed, as the engine and players open them by descriptor
aapt package -f -m --auto-add-overlay -0 wav -0 ogg -0 mid \
  -M "$manifest" "${resargs[@]}" -I "$framework" \
  -J "$gendir" -F "$apfile" ${extra:+--extra-packages "$extra"}
