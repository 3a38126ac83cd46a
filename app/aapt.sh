#!/usr/bin/env bash
# Makes R (for the app's package and every other R package the code imports) and the resource package
# with Debian's aapt, from src/main/res and the AARs' res/ folders.
set -euo pipefail
root=$1 libs=$2 target=$3
gen=$target/generated-sources/r
mkdir -p "$gen"
args=()
while read -r dir; do args+=(-S "$dir"); done < "$libs/res-dirs.txt"
packages=com.symetor.metrosdk.metrosdk:com.symetor.cloudauthentication
while read -r p; do [ -n "$p" ] && packages="$packages:$p"; done < "$libs/packages.txt"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
