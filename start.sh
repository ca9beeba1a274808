#!/usr/bin/env bash
# Start command: launches MainApp of a flavour (package name; com.taldavik.account by default) under
# Robolectric as the launcher does, clicks through to the main menu, prints the screen's texts and
# saves target/screen-<package>.png.
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dflavour="${1:-com.taldavik.account}" 2>&1 | grep -E '^(Screen of|Dialog:|Saved)|FAIL|ERROR\]'
