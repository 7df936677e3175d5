#!/bin/sh
# Makes the media files the stubs stream from (needs ffmpeg and python3; the files are committed,
# so the stubs themselves never need ffmpeg).
#
# clip.ts, the live clip: 6.4 s, 320x180, 10 fps H.264 baseline + two 16 kHz mono AAC tracks
#   (eng 440 Hz, deu 880 Hz): 64 video frames and 100 AAC frames each (99 of sound after the
#   encoder's priming frame), so the clip loops seamlessly once its timestamps are moved on
#   (core.TsLoop); plus a timed ID3 track (one tag a second, stream type 0x15), as broadcast and
#   HLS streams carry. A player renders that track without any codec, so Media3 1.8 without audio
#   and video decoders (Robolectric) keeps playing the endless stream instead of ending it at once.
# movie.mp4, movies and episodes: 3 min, 320x180, 5 fps colour bars showing the second, one AAC
#   track (a 440 Hz beep every 4 s).
# tracks.mp4, the titles whose data names it ("media"): the same picture with two AAC tracks (eng:
#   the 440 Hz beep, deu: an 880 Hz beep every 4 s) and two mov_text (tx3g) subtitle tracks
#   (eng, deu), a cue every 5 s.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

ffmpeg -v error -y -f lavfi -t 6.4 -i testsrc2=size=320x180:rate=10 \
  -f lavfi -t 6.336 -i sine=frequency=440:sample_rate=16000 -f lavfi -t 6.336 -i sine=frequency=880:sample_rate=16000 \
  -map 0 -map 1 -map 2 -c:v libx264 -profile:v baseline -pix_fmt yuv420p -g 32 -b:v 40k -maxrate 50k -bufsize 80k \
  -c:a aac -b:a 20k -ac 1 -metadata:s:a:0 language=eng -metadata:s:a:1 language=deu -f mpegts "$tmp/av.ts"
python3 - "$tmp/av.ts" clip.ts <<'EOF'
import sys, zlib
data = open(sys.argv[1], "rb").read()
PID, VIDEO = 0x103, 0x100
def crc(b):  # CRC-32/MPEG-2
    c = 0xFFFFFFFF
    for x in b:
        c ^= x << 24
        for _ in range(8):
            c = (c << 1) ^ 0x04C11DB7 if c & 0x80000000 else c << 1
    return c & 0xFFFFFFFF
def syncsafe(n):
    return bytes(((n >> s) & 0x7F) for s in (21, 14, 7, 0))
def id3(second, pts, cc):
    body = b"\x03galvotia-stub\0second %d" % second
    frame = b"TXXX" + syncsafe(len(body)) + b"\0\0" + body
    tag = b"ID3\x04\0\0" + syncsafe(len(frame)) + frame
    stamp = bytes((0x21 | (pts >> 29) & 0x0E, pts >> 22 & 0xFF, 0x01 | (pts >> 14) & 0xFE, pts >> 7 & 0xFF, 0x01 | (pts << 1) & 0xFE))
    pes = b"\0\0\1\xbd" + (8 + len(tag)).to_bytes(2, "big") + b"\x84\x80\x05" + stamp + tag
    pad = 183 - len(pes)
    return bytes((0x47, 0x40 | PID >> 8, PID & 0xFF, 0x30 | cc, pad, 0)) + b"\xff" * (pad - 1) + pes
out, first, second = bytearray(), None, 0
for p in range(0, len(data), 188):
    b = bytearray(data[p:p + 188])
    pid = (b[1] & 0x1F) << 8 | b[2]
    if pid == 0x1000 and b[1] & 0x40:  # the PMT: one more stream, timed ID3 with its metadata descriptor
        n = ((b[6] & 0x0F) << 8 | b[7]) + 3
        desc = b"\x26\x0d\xff\xffID3 \xffID3 \x00\x0f"
        sec = b[5:5 + n - 4] + bytes((0x15, 0xE0 | PID >> 8, PID & 0xFF, 0xF0, len(desc))) + desc
        sec[1:3] = ((sec[1] & 0xF0) << 8 | len(sec) + 4 - 3).to_bytes(2, "big")
        sec += crc(sec).to_bytes(4, "big")
        b = b[:5] + sec + b"\xff" * (183 - len(sec))
    if pid == VIDEO and b[1] & 0x40:
        i = 4 + (1 + b[4] if b[3] & 0x20 else 0)
        pts = ((b[i + 9] >> 1) & 7) << 30 | b[i + 10] << 22 | (b[i + 11] >> 1) << 15 | b[i + 12] << 7 | b[i + 13] >> 1
        first = pts if first is None else first
        if pts >= first + second * 90000:
            out += id3(second, pts, second & 0x0F)
            second += 1
    out += b
open(sys.argv[2], "wb").write(out)
EOF

i=0
: > "$tmp/eng.srt"
: > "$tmp/deu.srt"
while [ $i -lt 36 ]; do
  t=$((i * 5 + 1))
  cue="$((i + 1))\n00:0$((t / 60)):$(printf %02d $((t % 60))),000 --> 00:0$(((t + 3) / 60)):$(printf %02d $(((t + 3) % 60))),000"
  printf "$cue\nLine %d of the English subtitles.\n\n" $((i + 1)) >> "$tmp/eng.srt"
  printf "$cue\nZeile %d der deutschen Untertitel.\n\n" $((i + 1)) >> "$tmp/deu.srt"
  i=$((i + 1))
done
bars="smptebars=size=320x180:rate=5,drawtext=font=Sans:text='%{eif\\:t\\:d} s':fontsize=36:fontcolor=white:box=1:boxcolor=black:x=(w-tw)/2:y=h-th-16"
eng="sine=frequency=440:sample_rate=16000,volume='lt(mod(t,4),0.2)':eval=frame"
deu="sine=frequency=880:sample_rate=16000,volume='lt(mod(t,4),0.2)':eval=frame"
enc="-c:v libx264 -profile:v baseline -pix_fmt yuv420p -g 50 -crf 40 -c:a aac -b:a 8k -ac 1 -movflags +faststart"
ffmpeg -v error -y -f lavfi -t 180 -i "$bars" -f lavfi -t 180 -i "$eng" $enc movie.mp4
ffmpeg -v error -y -f lavfi -t 180 -i "$bars" -f lavfi -t 180 -i "$eng" -f lavfi -t 180 -i "$deu" -i "$tmp/eng.srt" -i "$tmp/deu.srt" \
  -map 0 -map 1 -map 2 -map 3 -map 4 $enc -c:s mov_text -metadata:s:a:0 language=eng -metadata:s:a:1 language=deu \
  -metadata:s:s:0 language=eng -metadata:s:s:1 language=deu -disposition:a:1 0 -disposition:s 0 tracks.mp4
