#!/usr/bin/env bash
# Android build step (run by Maven in generate-sources): unpacks the AARs that Maven copied into
# target/aars/{main,test} onto the class path, links the resources with Debian's aapt into R classes
# and target/resources.ap_, and writes Robolectric's test config. The second argument is the build
# variant's application id (the SUMO app's by default; com.zalberel.nbpdcl for the consumer portal).
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
APP_ID=${2:-com.ixrinia.liberty.online}
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/r-new $T/merged
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/r-new $T/merged

unpack() { # aar, class output folder
  local d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2"; done
  return 0
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes; done

# resource folders (the app's first, then material, then the other AARs) and every AAR's package
RES=(-S src/main/res)
PKGS="com.ixrinia:com.zalberel:com.gartenix.liberty.online"
for a in $(ls $T/aars/main/material-*.aar) $(ls $T/aars/main/*.aar | grep -v '/material-'); do
  d=$T/aar-x/$(basename "$a" .aar)
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done

# merged manifest: the app's, with the Firebase component registrars of the AAR manifests
python3 - "$T" <<'PY'
import glob, re, sys
T = sys.argv[1]
app = open('src/main/AndroidManifest.xml').read()
regs = []
for m in sorted(glob.glob(T + '/aar-x/*/AndroidManifest.xml')):
    for e in re.findall(r'<meta-data[^>]*?com\.google\.firebase\.components:[^>]*?/>', open(m).read(), re.S):
        e = re.sub(r'\s+', ' ', e)
        if e not in regs:
            regs.append(e)
svc = ('<service android:name="com.google.firebase.components.ComponentDiscoveryService" '
       'android:exported="false">\n            ' + '\n            '.join(regs) + '\n        </service>\n')
open(T + '/merged/AndroidManifest.xml', 'w').write(app.replace('</application>', '    ' + svc + '    </application>'))
PY

aapt package -f -m --auto-add-overlay --no-crunch -M $T/merged/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/r-new --custom-package com.ixrinia.liberty.online \
  --extra-packages "$PKGS" --rename-manifest-package "$APP_ID" -F $T/resources.ap_
# Robolectric reads the application id from the merged manifest too
sed -i "0,/package=\"com.ixrinia.liberty.online\"/s//package=\"$APP_ID\"/" $T/merged/AndroidManifest.xml
# R classes are the same in each variant: replace only those that changed, so that the compiled
# classes of one variant serve the other
(cd $T/r-new && find . -name R.java) | while read -r f; do
  cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f" || install -D "$T/r-new/$f" "$T/generated-sources/r/$f"
done

B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/merged/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.ixrinia.liberty.online
PROPS
