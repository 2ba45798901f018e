#!/usr/bin/env bash
# Makes the servers' stand-in certificate (and the test JVM's trust store) for every https host
# name the app calls. Nothing secret is committed: the key is made anew on each clean build.
set -euo pipefail
store=$1 pass=$2
[ -f "$store" ] && exit 0
mkdir -p "$(dirname "$store")"
hosts=(portal-one.example portal-two.example portal-three.example portal-four.example www.portal-four.example portal-five.example portal-six.example portal-seven.example campus-portal.example
       campus1.example campus2.example campus3.example campus4.example campus5.example campus6.example campus7.example
       helpline.example cms.university.example)
san=$(printf 'dns:%s,' "${hosts[@]}")
keytool -genkeypair -noprompt -keystore "$store" -storetype PKCS12 -storepass "$pass" -alias stand-in \
  -keyalg EC -groupname secp256r1 -validity 3650 -dname CN=stand-in -ext "SAN=${san%,}"
