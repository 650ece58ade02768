#!/bin/bash
# Unpacks the AAR dependencies into the build and generates R (the app's and the libraries')
# and the resource apk with Debian's aapt. Run by Maven in generate-sources.
# Arguments: the build directory, the framework-res.apk to compile against.
set -e
out=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-unpacked"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$out/aar-unpacked/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
	fi
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && packages+=("$pkg")
done
# Test-only AARs (Robolectric's androidx.test): their classes go on the test classpath.
for aar in "$out"/aars-test/*.aar; do
	[ -f "$aar" ] || continue
	dir="$out/aar-unpacked/test-$(basename "$aar" .aar)"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" "$out/test-classes"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/test-classes"
	fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" \
	"${res_args[@]}" "${assets[@]}" \
	--extra-packages "$extra" \
	-I "$framework" \
	-J "$out/generated-sources/r" \
	-F "$out/resources.ap_"
