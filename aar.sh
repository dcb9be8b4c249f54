# Run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the AARs
# it copied to target/aar, puts their classes on the class paths (test-scope ones on the test
# class path), makes R and the resource package with Debian's aapt, writes Robolectric's
# test_config.properties and makes the web API stand-in's HTTPS key with keytool.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  out=$t/classes
  case $aar in */test/*) [ -e $t/aar/main/"$(basename "$aar")" ] && continue; out=$t/test-classes ;; esac
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ $out = $t/classes ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:com.bumptech.glide:com.google.android.gms.common:com.mikhaellopez.circularimageview
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.welrilia.cimee\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
[ -e $t/webapi.p12 ] || keytool -genkeypair -keystore $t/webapi.p12 -storepass webapi -alias webapi \
  -keyalg RSA -dname CN=api.vc.example -ext SAN=dns:api.vc.example,dns:api.conference.example -validity 3650
