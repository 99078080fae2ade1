#!/bin/bash
# Builds the app's resources for Robolectric with Debian's aapt2, as Android's build would:
# unpacks each AAR that Maven copied to target/aar and puts its classes on the class path,
# links its res/ and the app's into target/app.apk with the ids that R.java holds, and
# writes the libraries' R classes, but not the app's, to target/generated-sources/r.
set -e
cd "$(dirname "$0")/target"
rm -rf flat generated-sources/r
mkdir -p flat generated-sources/r classes test-classes/com/android/tools
libs=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar} name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "flat/$name.zip"
        libs+=(-R "flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
IFS=:
aapt2 link -o app.apk -I /usr/share/android-framework-res/framework-res.apk \
    --manifest ../src/main/AndroidManifest.xml --stable-ids ../src/main/stable-ids.txt \
    --auto-add-overlay "${libs[@]}" -R flat/app.zip \
    --java generated-sources/r --extra-packages "${packages[*]}"
rm generated-sources/r/com/example/cje3hau888/R.java
printf 'android_resource_apk=target/app.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml\n' \
    > test-classes/com/android/tools/test_config.properties
