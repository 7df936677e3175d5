#!/bin/sh
# Makes the self-signed certificate of the stubs' https listeners (committed; valid 20 years).
# It names 127.0.0.1, localhost and the hosts written in the app's code, so a test that trusts
# cert.pem and resolves those names to 127.0.0.1 (e.g. through the DoH stub) passes host checks.
set -e
cd "$(dirname "$0")"
openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes -days 7300 -subj "/CN=galvotia-stubs" \
  -addext "subjectAltName=IP:127.0.0.1,DNS:localhost,DNS:api.player-cloud.example,DNS:api.relay.example,DNS:api.updates.example,DNS:updates.example" \
  -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,digitalSignature,keyCertSign" \
  -addext "extendedKeyUsage=serverAuth" -keyout key.pem -out cert.pem
