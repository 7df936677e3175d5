#!/bin/sh
# Makes the two small media files the stubs stream from (needs ffmpeg; the files are committed,
# so the stubs themselves never need it). 6.4 s, 320x180, 10 fps H.264 baseline + 16 kHz mono AAC:
# 64 video frames and 100 AAC frames (99 of sound after the encoder's priming frame), so the clip
# loops seamlessly once its timestamps are moved on (core.TsLoop).
set -e
cd "$(dirname "$0")"
for out in clip.ts clip.mp4; do
  case $out in
    *.ts) extra="-f mpegts" ;;
    *) extra="-movflags +faststart" ;;
  esac
  ffmpeg -v error -y -f lavfi -t 6.4 -i testsrc2=size=320x180:rate=10 -f lavfi -t 6.336 -i sine=frequency=440:sample_rate=16000 \
    -c:v libx264 -profile:v baseline -pix_fmt yuv420p -g 32 -b:v 40k -maxrate 50k -bufsize 80k \
    -c:a aac -b:a 20k -ac 1 $extra $out
done
