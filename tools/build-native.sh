#!/usr/bin/env bash
# Builds the face engine native stand-in (stubs/native) into $1/native.
set -euo pipefail
mkdir -p "$1/native"
