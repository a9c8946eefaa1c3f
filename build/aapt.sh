#!/bin/bash
# Run by maven-antrun-plugin (phase generate-sources) from the project base directory.
# $AAR_MAIN / $AAR_TEST: ':'-separated AAR files (dependency:build-classpath, main resp. test-only).
# 1. explodes every AAR into target/aars/NN-name/ and unzips its classes.jar + libs/*.jar into
#    target/aar-classes (test-only AARs: target/aar-test-classes); the pom adds both to kotlinc/surefire.
# 2. runs Debian's aapt over src/main/res + every AAR's res/ -> R.java for the app, for
#    com.brareto.ezzkcaptain and for every library package (same ids), plus target/resources.ap_.
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
T=target
rm -rf $T/aars $T/aar-classes $T/aar-test-classes $T/generated-sources/r
mkdir -p $T/aars $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=com.brareto.ezzkcaptain
res=()
n=10
explode() { # $1 = ':'-separated AAR paths, $2 = where their classes go
  local IFS=: f d j p
  for f in $1; do
    case "$f" in *.aar) ;; *) continue ;; esac
    n=$((n + 1)); d=$T/aars/$n-$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ -d "$d/res" ]; then
      # aapt2-only syntax -> aapt(1): <id name=x/>, and formats re-declared on android: attrs
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      # aapt2 accepts forward @id/ references, aapt(1) needs @+id/
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
  done
}
explode "${AAR_MAIN:-}" $T/aar-classes
explode "${AAR_TEST:-}" $T/aar-test-classes
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# -S order = priority (first wins): app, then the AARs in dependency order
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
# drop aapt's javadoc (80% of R.java: 2.0 MB -> 0.37 MB per package)
find $T/generated-sources/r -name R.java -exec sed -i -e '/^ *\/\*\*.*\*\/ *$/d' -e '/^ *\/\*\*/,/\*\//d' {} +
# android:lStar (API 31) is unknown to the API 29 framework-res: its styleable entry was dropped above;
# androidx.core still reads ColorStateListItem_android_lStar, so it points at the app-namespace lStar
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's#^( *public static (final )?int ColorStateListItem_lStar *= *([0-9]+);)#\1 public static \2int ColorStateListItem_android_lStar = \3;#' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brareto.sa
EOF
