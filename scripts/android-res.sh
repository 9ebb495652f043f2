#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AAR dependencies, puts their classes on the class path (target/classes),
# builds the one resource table of the app with Debian's aapt2 and generates the R classes
# of com.obtavex.filemanager, com.weldator.filecloudmanage and the libraries.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1
FW=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=$T/android
WORK=$OUT/aapt-work
GEN=$T/generated-sources/r
CLASSES=$T/classes
mkdir -p "$OUT" "$WORK" "$GEN" "$CLASSES/META-INF"

# 1. Unpack every AAR (main, and the test-only ones) once; extract its classes.
aar_dirs=()
for kind in main test; do
  [ -d "$T/aar-files/$kind" ] || continue
  while read -r aar; do
    rel=${aar#"$T/aar-files/$kind/"}
    if [ "$kind" = test ] && [ -f "$T/aar-files/main/$rel" ]; then continue; fi
    dir=$T/aar/$kind/$(dirname "$rel")
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    if [ ! -f "$dir/.classes" ]; then
      name=$(echo "$rel" | tr '/' '_')
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qqo "$jar" -d "$CLASSES" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        tmp=$(mktemp -d)
        unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$tmp" 2>/dev/null || true
        for m in "$tmp"/META-INF/*.kotlin_module; do
          [ -f "$m" ] && cp "$m" "$CLASSES/META-INF/${name}_$(basename "$m")"
        done
        rm -rf "$tmp"
      done
      touch "$dir/.classes"
    fi
    [ "$kind" = main ] && aar_dirs+=("$dir")
  done < <(find "$T/aar-files/$kind" -name '*.aar' | sort)
done

# 2. Compile the resources: each library once, the app's on every build.
res_args=()
packages=(com.weldator.filecloudmanage)
for dir in "${aar_dirs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is checked in (src/main/java) with fixed ids: not generated.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    res_args+=(-R "$dir/res.zip")
  fi
done
rm -f "$WORK/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$WORK/app.zip"

# 3. Stable ids: the checked-in androidx/cardview/R.java keeps its numeric ids.
CARDVIEW_R=$ROOT/src/main/java/androidx/cardview/R.java
awk '/static final class /{type=""} /static final class (attr|color|dimen|style) /{match($0,/class [a-z]+/); type=substr($0,RSTART+6,RLENGTH-6)}
     type!="" && /public static final int [A-Za-z_]+ = [0-9]+;/{name=$5; v=$7; sub(/;/,"",v);
       if (type=="style") gsub(/_/,".",name);
       printf "com.obtavex.filemanager:%s/%s = 0x%08x\n", type, name, v}' "$CARDVIEW_R" > "$WORK/stable-ids.txt"

# 4. Link: one table, R classes for the app package and every extra package.
rm -rf "$GEN"; mkdir -p "$GEN"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$OUT/resources.ap_" -I "$FW" --manifest "$ROOT/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors --stable-ids "$WORK/stable-ids.txt" \
  --java "$GEN" --extra-packages "$extra" "${res_args[@]}" -R "$WORK/app.zip"
# The R classes carry a javadoc line per field (about 100 MB): drop the comments.
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
cp "$ROOT/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"

# 5. Fail when a pinned id came out different.
perl -e '
  my ($stable, $r) = @ARGV; local $/; open my $fh, "<", $r or die; my $src = <$fh>;
  open my $ids, "<", $stable or die; my $bad = 0;
  for (split /\n/, <$ids>) {
    my ($type, $name, $want) = /:(\w+)\/(\S+) = (0x[0-9a-f]+)/ or next; $name =~ tr/./_/;
    my ($body) = $src =~ /class $type \{(.*?)\n\s*\}/s;
    my ($got) = ($body // "") =~ /int $name\s*=\s*(0x[0-9a-f]+);/;
    if (!defined $got || hex($got) != hex($want)) { print STDERR "pinned id changed: $_ (got ", $got // "none", ")\n"; $bad = 1 }
  }
  exit $bad;' "$WORK/stable-ids.txt" "$GEN/com/obtavex/filemanager/R.java"
