#!/usr/bin/env bash
# Run by the build in target/: unpacks the AARs that Maven copied to aars/ (aars/test/ for the
# tests' own), puts their classes on the class path and makes R and the resource package.
set -e
mkdir -p classes test-classes generated-sources/r
res='' pkgs=''
for file in aars/*.aar aars/test/*.aar; do
  [ -f "aars/${file#aars/test/}" ] && [ "$file" != "aars/${file#aars/test/}" ] && continue
  aar=${file%.aar}
  unzip -qo "$file" -d "$aar"
  case $file in aars/test/*) into=test-classes ;; *) into=classes ;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $into
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # Debian's aapt reads ids only in the <item type="id"> form.
    find "$aar/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' {} +
    res="$res -S $aar/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$1" -S ../src/main/res $res \
  -J generated-sources/r --custom-package com.torrora.android.sdk --extra-packages "${pkgs#:}" -F resources.ap_
