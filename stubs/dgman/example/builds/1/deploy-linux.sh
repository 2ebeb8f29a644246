#!/bin/sh
echo "Deploying $1 build $2"
echo "$1 $2" > installed.txt
