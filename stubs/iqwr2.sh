#!/bin/sh
# Stand-in for the receiver's IQ firmware loader (iqwr2.sh): there is no IQ output
# hardware here. It answers as the Control program reads it: a line "0 ..." when
# the firmware is in place.
echo "0 IQ firmware ready (stand-in, no IQ hardware)"
