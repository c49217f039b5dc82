#!/usr/bin/env bash
# Android resource/AAR step of the Maven build (exec-maven-plugin, phase generate-sources, after
# maven-dependency-plugin:build-classpath wrote target/aars/{main,test}.txt = the resolved .aar files).
#  1. unpacks every AAR into target/aars/<file-name>/ and rewrites the bits of its res/ that
#     Debian's aapt v1 cannot read (aapt2-only syntax)
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs) or
#     target/test-classes (test-only AARs): both dirs are on javac's, kotlinc's and surefire's class paths
#  3. optional: builds target/aapt/framework-ext.apk, the public framework resources newer than
#     framework-res.apk (API 29) with their real ids, read from Robolectric's android-all jar
#  4. runs aapt v1: R.java for the app and for every AAR package -> target/generated-sources/aapt,
#     compiled resources + binary manifest -> target/aapt/resources.ap_
#  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
#  6. copies src/main/java less $EXCLUDED_SOURCES (the pom's exclude lists) to target/app-src,
#     the source directory that kotlinc and javac compile
# Needs: bash, unzip, perl, java, aapt + android-framework-res (apt-get install aapt android-framework-res)
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/aapt
SELF=${BASH_SOURCE[0]}

command -v "$AAPT" >/dev/null || { echo "android-prepare: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }   # build-classpath writes path:path:...

fix_res() { # aapt2 writes things into AARs that aapt v1 rejects; rewrite them
  find "$1" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;                 # <id name=x/>
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;           # format on an android: attr
    s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;
    s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  # <macro> (material >= 1.9): inline every @macro/x, drop the definitions
  if grep -rqs '<macro ' "$1"; then
    perl -MFile::Find -e '
      my ($res, %m, @f) = ($ARGV[0]);
      find(sub { push @f, $File::Find::name if /\.xml$/ }, $res);
      local $/;
      for my $f (grep { m{/values[^/]*/} } @f) { open my $h, "<", $f; my $s = <$h>;
        $m{$1} = $2 while $s =~ m{<macro name="([^"]+)">(.*?)</macro>}gs; }
      my $sub = sub { my $t = shift; $t =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge for 1..5; $t };
      for my $f (@f) { open my $h, "<", $f; my $s = <$h>; close $h; my $o = $s;
        $s =~ s{[ \t]*<macro name="[^"]+">.*?</macro>\n?}{}gs; $s = $sub->($s);
        if ($s ne $o) { open $h, ">", $f; print $h $s; close $h } }' "$1"
  fi
  # aapt v1 wants an id declared before "@id/x" uses it (forward references in layouts)
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
}

unpack() { # $1 = .aar -> prints its directory
  local aar=$1 dir
  dir=$AARS/$(basename "$aar" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ] || [ "$SELF" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

classes_into() { # $1 = AAR dir, $2 = class dir; META-INF/*.kotlin_module too: kotlinc needs them
  local jar
  mkdir -p "$2"
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
}

mkdir -p "$AARS" "$OUT"
# another AAR set than last time: drop the unpacked classes (javac/kotlinc run after this anyway)
for kind in main test; do
  out=$TARGET/classes; [ $kind = test ] && out=$TARGET/test-classes
  if ! cmp -s "$AARS/$kind.txt" "$AARS/$kind.used" 2>/dev/null || [ ! -d "$out" ]; then
    rm -rf "$out" "$AARS/unzipped-$kind" "$OUT/resources.ap_"
  fi
  cp "$AARS/$kind.txt" "$AARS/$kind.used"
  mkdir -p "$AARS/unzipped-$kind"
done
mapfile -t MAIN_AARS < <(split "$AARS/main.txt")
mapfile -t TEST_AARS < <(split "$AARS/test.txt")

S_ARGS=()
if [ -d "$RES" ]; then S_ARGS+=(-S "$RES"); fi   # first -S wins: the app, then the AARs (Maven's order)
PKGS=()
for aar in "${MAIN_AARS[@]}"; do
  dir=$(unpack "$aar")
  mark=$AARS/unzipped-main/$(basename "$dir")
  if [ ! -f "$mark" ] || [ "$dir/.stamp" -nt "$mark" ]; then classes_into "$dir" "$TARGET/classes"; touch "$mark"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    S_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
N_TEST=0
for aar in "${TEST_AARS[@]}"; do
  case " ${MAIN_AARS[*]} " in *" $aar "*) continue ;; esac
  dir=$(unpack "$aar")
  mark=$AARS/unzipped-test/$(basename "$dir")
  if [ ! -f "$mark" ] || [ "$dir/.stamp" -nt "$mark" ]; then classes_into "$dir" "$TARGET/test-classes"; touch "$mark"; fi
  N_TEST=$((N_TEST + 1))
done

I_ARGS=(-I "$FRAMEWORK_RES")
INPUTS=("$MANIFEST" "$SELF" "$AARS/main.txt" "$FRAMEWORK_RES")
if [ -d "$RES" ]; then INPUTS+=("$RES"); fi
if [ -d "$ASSETS" ]; then INPUTS+=("$ASSETS"); fi
if [ -n "${ANDROID_ALL_JAR:-}" ]; then
  EXT=$OUT/framework-ext.apk
  if [ ! -f "$EXT" ] || [ "$ANDROID_ALL_JAR" -nt "$EXT" ] || [ "$BASEDIR/build/FrameworkExt.java" -nt "$EXT" ]; then
    rm -rf "$OUT/framework-ext"
    java "$BASEDIR/build/FrameworkExt.java" "$ANDROID_ALL_JAR" "$FRAMEWORK_RES" "$OUT/framework-ext"
    "$AAPT" package -f -x -M "$OUT/framework-ext/AndroidManifest.xml" -S "$OUT/framework-ext/res" -F "$EXT"
  fi
  I_ARGS+=(-I "$EXT")
  INPUTS+=("$EXT")
fi

# aapt only when an input is newer than its output
APK=$OUT/resources.ap_
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "${INPUTS[@]}" -newer "$APK" -print -quit)" ]; then
  echo "android-prepare: resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  A_ARGS=()
  if [ -d "$ASSETS" ]; then A_ARGS+=(-A "$ASSETS"); fi
  CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
       -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARGS[@]}" "${I_ARGS[@]}"
       --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
       -J "$GEN" -F "$APK")
  printf '%q ' "${CMD[@]}" > "$OUT/aapt.cmd"; echo >> "$OUT/aapt.cmd"
  "${CMD[@]}" > "$OUT/aapt.log" 2>&1 && rc=0 || rc=$?
  # (framework-res.apk and framework-ext.apk share package id 0x01: aapt warns about it, harmlessly)
  grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' -e 'is larger than entry count' \
          -e 'Package not found for resource #0101' -e 'has no default translation' "$OUT/aapt.log" || true
  if [ "$rc" != 0 ]; then echo "android-prepare: aapt failed ($rc), command in $OUT/aapt.cmd" >&2; rm -f "$APK"; exit "$rc"; fi
fi

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
SRC=$TARGET/app-src
rm -rf "$SRC"; cp -rp "$BASEDIR/src/main/java" "$SRC"
for f in ${EXCLUDED_SOURCES:-}; do rm -f "$SRC/$f"; done

echo "android-prepare: ${#MAIN_AARS[@]} AARs, $N_TEST test-only AARs; R classes for $APP_PKG + ${#PKGS[@]} AAR packages"
