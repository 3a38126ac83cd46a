#!/usr/bin/env bash
# Unpacks the fetched AARs: classes into android-libs.jar (test-only ones into android-test-libs.jar),
# res/ folders into res-dirs.txt, manifest packages into packages.txt.
set -euo pipefail
target=$1
cd "$target"
stamp=unpacked.stamp
if [ -f "$stamp" ] && [ -z "$(find aar -newer "$stamp" -name '*.aar' | head -1)" ]; then exit 0; fi
# Other builds may be reading the results: unpack over the old files and swap the lists and jars in whole.
mkdir -p unpacked classes test-classes
: > res-dirs.txt.$$; : > packages.txt.$$
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  into=classes
  case "$name" in monitor-*) into=test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$into"
  for extra in "$dir"/libs/*.jar; do [ -f "$extra" ] && unzip -qo "$extra" -d "$into"; done
  if [ "$into" = classes ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then echo "$PWD/$dir/res" >> res-dirs.txt.$$; fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> packages.txt.$$
  fi
done
# keep the Kotlin module files: without them the libraries' top-level Kotlin functions (core-ktx...) do not resolve
find classes/META-INF -type f ! -name "*.kotlin_module" -delete 2>/dev/null || true
rm -rf test-classes/META-INF
(cd classes && jar cf ../android-libs.jar.$$ .) && mv android-libs.jar.$$ android-libs.jar
(cd test-classes && jar cf ../android-test-libs.jar.$$ .) && mv android-test-libs.jar.$$ android-test-libs.jar
mv res-dirs.txt.$$ res-dirs.txt; mv packages.txt.$$ packages.txt
touch "$stamp"
