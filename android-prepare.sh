#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files, puts their classes on the class path (androidx.test's on the test class path) and makes
# R for the app and every library, plus target/resources.ap_ for Robolectric, with one aapt call.
set -e
T=target
res=""; pkgs=""
for f in $(find $T/aar-files -name '*.aar' | sort); do
  d=$T/aars/${f#$T/aar-files/}; d=${d%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    dest=$T/classes; case "$f" in */androidx/test/*) dest=$T/test-classes;; esac
    mkdir -p $dest
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $dest -x 'META-INF/*' || [ $? = 11 ]; }; done
  fi
  case "$f" in */androidx/test/*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case ":$pkgs:" in *":$p:"*) ;; *) pkgs="${pkgs:+$pkgs:}$p";; esac
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
