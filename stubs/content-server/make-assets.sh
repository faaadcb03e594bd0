#!/bin/sh
# Stand-in for the app's content server (GraphQL catalogue + asset files), for local runs and tests.
# Regenerates the placeholder asset files under assets/ (needs ffmpeg and python3).
# Run: sh stubs/content-server/make-assets.sh
set -e
cd "$(dirname "$0")"
A=assets
mkdir -p $A/frames $A/effects $A/music $A/videos $A/transitions $A/thumbs

# Frames (640x640, one solid coloured border, transparent middle), thumbnails (120x160, solid colour
# with a white disc) and particle effects (zips holding one Lottie JSON, data.json: three dots
# falling across a 640x640 stage in 2 s).
python3 - <<'PY'
import json, struct, zipfile, zlib

def png(path, w, h, pixel):
    raw = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

rgb = lambda c: [int(c[i:i + 2], 16) for i in (1, 3, 5)]
for i, c in enumerate(("#e53935", "#fdd835", "#43a047", "#1e88e5"), 1):
    col = rgb(c) + [255]
    png("assets/frames/frame%d.png" % i, 640, 640,
        lambda x, y: col if 20 <= x < 620 and 20 <= y < 620 and not (60 <= x < 580 and 60 <= y < 580) else [0, 0, 0, 0])
for name, c in (("cat_love", "#e53935"), ("cat_birthday", "#fdd835"), ("cat_travel", "#43a047"),
                ("template1", "#8e24aa"), ("template2", "#e53935"), ("template3", "#1e88e5"),
                ("template4", "#fb8c00"), ("template5", "#43a047"), ("template6", "#546e7a"),
                ("effect_snow", "#90caf9"), ("effect_hearts", "#f48fb1"), ("effect_stars", "#ffe082"),
                ("framecat_classic", "#6d4c41"), ("framecat_party", "#ab47bc"),
                ("musiccat_calm", "#26a69a"), ("musiccat_happy", "#ffa726"), ("music", "#5c6bc0")):
    col = rgb(c) + [255]
    png("assets/thumbs/%s.png" % name, 120, 160,
        lambda x, y: [255, 255, 255, 255] if (x - 60) ** 2 + (y - 80) ** 2 <= 900 else col)

def lottie(name, color, size):
    tr = {"ty": "tr", "p": {"a": 0, "k": [0, 0]}, "a": {"a": 0, "k": [0, 0]}, "s": {"a": 0, "k": [100, 100]},
          "r": {"a": 0, "k": 0}, "o": {"a": 0, "k": 100}, "sk": {"a": 0, "k": 0}, "sa": {"a": 0, "k": 0}}
    ease = {"x": [0.5], "y": [0.5]}
    layers = []
    for n, x in enumerate((160, 320, 480)):
        layers.append({"ddd": 0, "ind": n + 1, "ty": 4, "nm": "dot%d" % (n + 1), "sr": 1, "ao": 0,
            "ks": {"o": {"a": 0, "k": 100}, "r": {"a": 0, "k": 0}, "a": {"a": 0, "k": [0, 0, 0]},
                   "s": {"a": 0, "k": [100, 100, 100]},
                   "p": {"a": 1, "k": [{"t": 0, "s": [x, -40 - n * 120, 0], "e": [x, 680, 0], "i": ease, "o": ease},
                                       {"t": 60, "s": [x, 680, 0]}]}},
            "shapes": [{"ty": "gr", "nm": "g", "it": [
                {"ty": "el", "nm": "e", "d": 1, "p": {"a": 0, "k": [0, 0]}, "s": {"a": 0, "k": [size, size]}},
                {"ty": "fl", "nm": "f", "c": {"a": 0, "k": color + [1]}, "o": {"a": 0, "k": 100}, "r": 1}, tr]}],
            "ip": 0, "op": 60, "st": 0, "bm": 0})
    return {"v": "5.7.4", "fr": 30, "ip": 0, "op": 60, "w": 640, "h": 640, "nm": name, "ddd": 0,
            "assets": [], "layers": layers}

for name, color, size in (("snow", [1, 1, 1], 30), ("hearts", [0.9, 0.2, 0.4], 40), ("stars", [1, 0.85, 0.1], 24)):
    with zipfile.ZipFile("assets/effects/%s.zip" % name, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("data.json", json.dumps(lottie(name, color, size), separators=(",", ":")))
PY

# Music: short real MP3s (6 s sine tones).
for t in calm1:440 calm2:523 happy1:660; do
  ffmpeg -y -loglevel error -f lavfi -i sine=frequency=${t#*:}:duration=6 -ac 2 -ar 44100 -b:a 64k $A/music/${t%:*}.mp3
done

# Preview videos: tiny 2 s H.264 clips (template previews for the trending feed, transition previews).
vid() { ffmpeg -y -loglevel error -f lavfi -i "$1" -t 2 -r 15 -s 160x284 -c:v libx264 -preset veryslow -crf 36 \
          -pix_fmt yuv420p -movflags +faststart -an "$2"; }
vid testsrc2=size=160x284:rate=15 $A/videos/template1.mp4
vid "color=c=0xe53935:size=160x284:rate=15[bg];color=c=white:size=40x40:rate=15[fg];[bg][fg]overlay=x=t*60:y=100[out0]" $A/videos/template2.mp4
vid "color=c=0x1e88e5:size=160x284:rate=15[bg];color=c=yellow:size=40x40:rate=15[fg];[bg][fg]overlay=x=60:y=t*120[out0]" $A/videos/template3.mp4
h=0
for t in fade slice window rotatelr; do
  vid "testsrc=size=160x284:rate=15,hue=h=$h" $A/transitions/$t.mp4
  h=$((h+90))
done
