#!/usr/bin/env bash
# Builds the JNI side of the Go core stand-in (stubs/jni/*.c) into $1/libgojni.so with gcc.
set -e
out=${1:-target/native}
mkdir -p "$out"
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
src=$(ls "$(dirname "$0")"/*.c 2>/dev/null || true)
[ -n "$src" ] || exit 0
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libgojni.so" $src
