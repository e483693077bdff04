#!/usr/bin/env bash
# Starts the mail center stand-in on 127.0.0.1:8089, then the MIDlet in MicroEmulator's window at
# 240x320 (the emulator reaches the mail center through its http.proxyHost/http.proxyPort).
set -e
cd "$(dirname "$0")"
mvn -B -q compile
java -cp target/classes mailcenter.MailCenter 8089 &
trap 'kill $!' EXIT
mvn -B -q exec:exec
