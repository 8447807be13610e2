#!/usr/bin/env bash
# Builds the face engine native stand-in (stubs/native) into $1/native.
set -euo pipefail
mkdir -p "$1/native"
# The JDK's JNI headers: $JAVA_HOME, else the JDK that javac belongs to.
jdk="${JAVA_HOME:-}"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$1/native/libfacepassandroid.so" "$(dirname "$0")/../stubs/native/facepass_stub.c"
