#!/bin/sh
# Builds the example data's stubs/dgman/example/builds/1/package.zip from the plain files in
# stubs/dgman/example/package/ (the zip itself is not committed). Uses the JDK's jar tool.
here=$(cd "$(dirname "$0")" && pwd)
rm -f "$here/example/builds/1/package.zip"
exec jar --create --no-manifest --file "$here/example/builds/1/package.zip" -C "$here/example/package" app
