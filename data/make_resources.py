#!/usr/bin/env python3
"""Writes src/main/resources/resources.dat and the files it names (src/main/resources/res/):
placeholder sprites from data/sprites.txt, one silent WAV, one string table per language from
data/strings/<lang>.txt. Run again after editing those: python3 data/make_resources.py

resources.dat is read in this order (ResourceStore.init, BitmapFont.load, SoundManager.load,
StringTable.load): 3 bytes; resource names; pack table (empty); sprites, images, frames, fonts;
sounds; the string table's resource; u16; languages; overlays (the resources saved in record stores)."""
import os, struct, wave, zlib

DATA = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(DATA, '..', 'src', 'main', 'resources')
LANGS = [('en', 'English'), ('fr', 'Français'), ('it', 'Italiano'), ('de', 'Deutsch'),
         ('es', 'Español'), ('pt', 'Português'), ('ptbr', 'Português (Brasil)')]
SPRITES = 248                                  # ids 0..247
SAVES = range(8, 15)                           # 8..13 one per bowler, 14 the unlocks (CharacterProgress)
FONTS = [(0, 0, 8, 9), (0, 1, 0, 11)]          # face, style, size (MIDP system fonts), baseline: small plain, medium bold


def png(w, h, rgba):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def utf(s):                                    # DataInputStream.readUTF
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def name(s):                                   # ResourceStore.readString: u8 length, bytes
    return struct.pack('>B', len(s)) + s.encode('ascii')


def read_strings(lang):
    table = {}
    for line in open(os.path.join(DATA, 'strings', lang + '.txt'), encoding='utf-8'):
        line = line.rstrip('\r\n')
        if line and not line.startswith('#'):
            key, _, text = line.partition('\t')
            text = text.replace('\\n', '\n')
            assert len(text.upper()) == len(text), (lang, key)   # e.g. no German sharp s
            table[int(key)] = text.upper()
    return table


# sprites: id -> (w, h, colour)
sprites = dict((i, (8, 8, '808080')) for i in range(SPRITES))
for line in open(os.path.join(DATA, 'sprites.txt'), encoding='utf-8'):
    f = line.split()
    if f and not f[0].startswith('#'):
        first, _, last = f[0].partition('-')
        for i in range(int(first), int(last or first) + 1):
            sprites[i] = (int(f[1]), int(f[2]), f[3])

os.makedirs(os.path.join(OUT, 'res'), exist_ok=True)
for old in os.listdir(os.path.join(OUT, 'res')):       # what an earlier run wrote
    os.remove(os.path.join(OUT, 'res', old))
names = ['/res/strings.bin', '/res/sound.wav']           # resource 0: strings, 1: the sound
colours = sorted(set(c for w, h, c in sprites.values()))
image_ids = []
for c in colours:                                        # one image per colour, as big as its biggest sprite
    while len(names) in SAVES:
        names.append('/res/save%d' % len(names))         # no such file: read from the record store once saved
    image_ids.append(len(names))
    names.append('/res/%s.png' % c)
    w = max(s[0] for s in sprites.values() if s[2] == c)
    h = max(s[1] for s in sprites.values() if s[2] == c)
    rgba = (0, 0, 0, 0) if c == 'clear' else tuple(bytes.fromhex(c)) + (255,)
    open(os.path.join(OUT, 'res', c + '.png'), 'wb').write(png(w, h, rgba))

with wave.open(os.path.join(OUT, 'res', 'sound.wav'), 'wb') as wav:   # 0.1 s of silence
    wav.setnchannels(1); wav.setsampwidth(1); wav.setframerate(8000)
    wav.writeframes(b'\x80' * 800)

english = read_strings('en')
for lang, _ in LANGS:                                    # English is the default file, strings.bin
    table = dict(english)
    table.update(read_strings(lang))
    body = struct.pack('>H', max(table) + 1) + b''.join(utf(table.get(i, '')) for i in range(max(table) + 1))
    open(os.path.join(OUT, 'res', 'strings.bin' if lang == 'en' else 'strings_%s.bin' % lang), 'wb').write(body)

d = bytearray(b'\x01\x00\x00')
d += struct.pack('>H', len(names)) + b''.join(name(n) for n in names)
d += struct.pack('>HB', 0, 0)                            # no packs
# BitmapFont.load: budget (pixels); sprite -> frame; image resources; frames; no transformed sprites
d += struct.pack('>i', 5242880)
d += struct.pack('>H', SPRITES) + b''.join(struct.pack('>h', len(colours) + i) for i in range(SPRITES))
d += struct.pack('>H', len(colours)) + b''.join(struct.pack('>H', r) for r in image_ids)
d += struct.pack('>H', SPRITES)
for i in range(SPRITES):                                 # image, x, y, w, h, offset x, offset y, width, height
    w, h, c = sprites[i]
    d += struct.pack('>9h', colours.index(c), 0, 0, w, h, 0, 0, w, h)
d += struct.pack('>H', 0)
d += struct.pack('>H', len(FONTS))                       # fonts: face, style, size, height adjust, baseline, colour
d += b''.join(struct.pack('>bbbhhi', f, s, z, 0, b, 0xFFFFFF) for f, s, z, b in FONTS)
d += struct.pack('>HH', 0, 0)                            # no bitmap fonts, empty font map
# SoundManager.load: sounds 0 menu music, 1 game music, 2 jingle -> entries 0..2, all the silent WAV
d += struct.pack('>H3h', 3, 0, 1, 2) + struct.pack('>H', 3) + struct.pack('>HB', 1, 0) * 3
d += struct.pack('>H', 0)                                # StringTable.load: the strings' resource
d += struct.pack('>H', 0)
d += struct.pack('>B', len(LANGS)) + b''.join(name(c) + utf(n) for c, n in LANGS)
d += struct.pack('>h', len(SAVES)) + b''.join(struct.pack('>hh', i, 1) for i in SAVES)
open(os.path.join(OUT, 'resources.dat'), 'wb').write(d)
print('%d bytes, %d resources, %d images, %d sprites' % (len(d), len(names), len(colours), SPRITES))
