#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar (and target/aar-test for the tests),
# compiles the app's resources with theirs into R classes and target/resources.ap_, and tells
# Robolectric where the manifest and the resources are.
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pacotes=""
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    d=$t/aar-x/$(basename $(dirname $aar))-$(basename $aar .aar)
    unzip -q -o $aar -d $d
    destino=$t/classes
    [[ $aar == $t/aar-test/* ]] && destino=$t/test-classes
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $destino -x 'META-INF/*'
    if [[ $aar == $t/aar/* && -d $d/res ]]; then
        find $d/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S $d/res)
        pacotes+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages ${pacotes#:} \
    -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
