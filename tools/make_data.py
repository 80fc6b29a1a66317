#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, in the formats that the game's
readers expect (shared/design.md, "Data"): placeholder art (one-colour blocks), the string
table, the MIDI music, the sprite sheets, the ANM3 animations, the font and the level maps.
Not part of the game; run it again after a change here: python3 tools/make_data.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ResourceLoader's byte-swapped ints, shorts and strings
def le_int(n):
    return struct.pack('<i', n)


def le_short(n):
    return struct.pack('<h', n)


def le_str(s):
    b = s.encode('cp1251')
    return le_int(len(b)) + b


def png(width, height, pixel):
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    header = struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def rgba(colour):
    return (colour >> 16, (colour >> 8) & 255, colour & 255, 255)


def solid(colour):
    return lambda x, y: rgba(colour)


# A sheet file (ResourceLoader.loadSheet) and the image of each of its sprites.
# sprites: [(image title, [(frame number, width, height, painter)])]
def sheet(name, sprites):
    out = le_str(name) + le_int(len(sprites))
    for title, frames in sprites:
        width, x, y, row, rects = 128, 0, 0, 0, []
        for number, w, h, paint in frames:
            if x + w > width:
                x, y, row = 0, y + row, 0
            rects.append((number, x, y, w, h, paint))
            x, row = x + w, max(row, h)
        image = [[(0, 0, 0, 0)] * width for _ in range(y + row)]
        for number, fx, fy, w, h, paint in rects:
            for j in range(h):
                for i in range(w):
                    image[fy + j][fx + i] = paint(i, j)
        write(title, png(width, y + row, lambda px, py: image[py][px]))
        out += le_str(title) + le_int(len(rects))
        for number, fx, fy, w, h, paint in rects:
            out += le_int(number) + le_int(fx) + le_int(fy) + le_int(w) + le_int(h)
    write(name, out)


# One ANM3 sequence: part 0 a type-1 command drawing a sheet frame, its corner keyed at
# `keys` [(frame, x, y)], then one type-2 named point per entry of `points`, LOCATOR at 0,0.
# Looping sequences store 2-byte keys (AnimationTrack.interpolate).
def sequence(name, frame, keys, points=(), span=0, looping=False):
    parts = [(bytes([1, frame >> 8, frame & 255, 0, 0]), keys)]
    for point, x, y in (('LOCATOR', 0, 0),) + tuple(points):
        parts.append((bytes([2, 0, 0, 0, 0, 0, 0, len(point)]) + point.encode(), [(0, x, y)]))
    commands = b''.join(command for command, _ in parts)
    offsets, pointers, tables, position = [], [], b'', 0
    for command, _ in parts:
        offsets.append(position)
        position += len(command)
    for _, part_keys in parts:
        for axis in (1, 2):
            pointers.append(position + len(tables))
            tables += bytes([len(part_keys)])
            for key in part_keys:
                tables += struct.pack('>hh' if looping else 'bb', key[0], key[axis])
    row = ((span + 1) >> 3) + 1
    visible = bytearray(row)
    for f in range(span + 1):
        visible[f >> 3] |= 128 >> (f % 8)
    data = commands + tables
    return (le_str(name) + le_short(span) + bytes([255, 1 if looping else 0])
            + le_int(len(data)) + data
            + le_int(len(offsets)) + b''.join(le_short(o) for o in offsets)
            + le_int(row * len(parts)) + bytes(visible) * len(parts)
            + le_int(len(pointers)) + b''.join(le_short(p) for p in pointers))


# An ANM3 file and its sheet: seqs [(name, (w, h, colour), keys, points, span, looping)],
# each sequence drawing a frame of its own size and colour.
def animations(name, sheet_name, title, seqs):
    frames, body = [], b''
    for number, (seq, (w, h, colour), keys, points, span, looping) in enumerate(seqs):
        frames.append((number, w, h, solid(colour)))
        body += sequence(seq, number, keys, points, span, looping)
    sheet(sheet_name, [(title, frames)])
    write(name, le_int(41) + le_str(sheet_name) + le_str(title) + bytes([len(seqs)]) + body)


def still(name, w, h, colour, x=None, y=None, points=()):
    return (name, (w, h, colour), [(0, -(w // 2) if x is None else x, -(h // 2) if y is None else y)], points, 0, False)


def moving(name, w, h, colour, start, end, span, looping=False, points=()):
    keys = [(0,) + start, (span,) + end] if not looping else [(0,) + start, (span // 2,) + end, (span,) + start]
    return (name, (w, h, colour), keys, points, span, looping)


def map_animations():
    seqs = [
        still('1', 24, 20, 0x8B5A2B, points=(('T', 0, -14),)),
        still('13', 8, 8, 0x6B4A2B, points=(('K', 6, 0),)),
        still('14', 6, 6, 0x5B3A1B, points=(('T', 0, -10),)),
    ]
    seqs += [still(n, 4, 4, 0x7B5A3B) for n in ('15', '16', '17', '19')]
    seqs += [moving('181', 4, 4, 0xF0E040, (-2, -2), (-2, -6), 10, True),
             moving('182', 4, 4, 0xF080C0, (-2, -2), (2, -2), 10, True)]
    # monsters of kinds 0 and 1
    seqs += [moving('20', 12, 12, 0xD03030, (-6, -6), (-6, -8), 10, True, (('S1', -6, -6), ('S2', 6, 6))),
             still('22', 12, 12, 0xC02020, points=(('F', 5, -2),)),
             moving('24', 12, 12, 0x505050, (-6, -6), (-6, -2), 8, False, (('K', 4, 0),))]
    seqs += [still(n, 12, 12, 0xB02020) for n in ('21', '25', '26', '27', '28', '29', '34')]
    # monsters of kind 3
    seqs += [moving('36', 16, 16, 0x8030C0, (-8, -8), (-8, -10), 10, True, (('S1', -8, -8), ('S2', 8, 8))),
             still('38', 16, 16, 0x7020B0, points=(('F', 6, -3),)),
             moving('41', 16, 16, 0x404040, (-8, -8), (-8, -4), 8, False, (('K', 0, 6),))]
    seqs += [still(n, 16, 16, 0x6020A0) for n in ('37', '39', '40', '42', '43', '44', '45')]
    # the animated entity
    seqs += [moving('50', 10, 14, 0x20B0A0, (-7, -7), (-3, -7), 10, True, (('L1', -4, -7), ('L2', 4, -7)))]
    seqs += [still(n, 10, 14, 0x10A090) for n in ('51', '52', '53', '54', '55')]
    # the hitbox overlay, a bar above the monster
    seqs += [moving('64', 16, 3, 0xFFFF00, (-8, -12), (-8, -14), 6, False, (('L1', -8, -12), ('L2', -8, -9)))]
    seqs += [still(n, 16, 3, 0xEEEE00) for n in ('61', '62', '63', '65', '66')]
    # the Level's tiles A-D, one 2x2 block a kind of unit
    colours = (0xE06060, 0xA060E0, 0x60E0E0, 0x60E060, 0xE0E060)
    keys = (('30', '31', '32', '33'), ('301', '311', '321', '331'), ('71', '73', '72', '74'),
            ('67', '68', '69', '70'), ('75', '77', '76', '78'))
    for row, colour in zip(keys, colours):
        for k, n in enumerate(row):
            seqs.append(still(n, 6, 6, colour - 0x101010 * k, (k & 1) * 7, (k >> 1) * 7))
    animations('map.anm3', 'map.spr', '2.png', seqs)


def effect_animations():
    seqs = [moving(n, 3, 3, c, (-1, -1), (-1, -3), 9) for n, c in
            (('7', 0xFFFF40), ('8', 0xFFA020), ('9', 0xFF4020), ('71', 0xFFFFFF))]
    seqs += [still(n, 24, 3, c, -12, y) for n, c, y in
             (('13', 0xFFFFFF, 10), ('14', 0xC0C0FF, 14), ('16', 0xFFD040, 18), ('15', 0x40FF40, 22))]
    animations('ef.anm3', 'ef.spr', '3.png', seqs)


TOWER_COLOURS = (16189442, 16053783, 55264, 14642688, 14765053, 2253561, 897536)


def tower_animations():
    seqs = []
    # for each tower type its keys in GameData's tables: nameAnimKeys, baseAnimKeys, topAnimKeys and the others
    for t, colour in enumerate(TOWER_COLOURS):
        n = t + 1
        seqs.append(still('%d' % n, 20, 5, colour, 0, 0))
        seqs.append(still('8%d' % n, 14, 14, colour))
        seqs.append(still('8%d2' % n, 6, 6, 0x202020))
        seqs += [still(key % n, 4, 4, 0x808080) for key in ('%d2', '%d3', '%d5', '%d51', '%d4', '%d41', '8%d3')]
    seqs.append(moving('9', 4, 4, 0xFFFF00, (-2, -10), (-2, -16), 5))
    seqs += [still(n, 4, 4, 0x909090) for n in ('16', '17', '91', '92', '93', '94', '95', '941', '951', '600')]
    seqs.append(still('400', 1, 1, 0xFFFFFF, points=(('T', -10, -16), ('T_2', 10, -16))))
    animations('1.anm3', '1.spr', '4.png', seqs)


# 3x5 glyphs, a row an octal digit (4 the left pixel)
GLYPHS = {
    '0': '75557', '1': '26227', '2': '71747', '3': '71717', '4': '55711', '5': '74717', '6': '74757',
    '7': '71111', '8': '75757', '9': '75717', 'A': '25755', 'B': '65656', 'C': '34443', 'D': '65556',
    'E': '74647', 'F': '74644', 'G': '34553', 'H': '55755', 'I': '72227', 'J': '11153', 'K': '55655',
    'L': '44447', 'M': '57755', 'N': '65555', 'O': '25552', 'P': '65644', 'Q': '25563', 'R': '65655',
    'S': '34216', 'T': '72222', 'U': '55557', 'V': '55552', 'W': '55775', 'X': '55255', 'Y': '55222',
    'Z': '71247', ':': '02020', '-': '00700', '.': '00002', ',': '00024', '!': '22202', '?': '61202',
    '+': '02720', '/': '11244',
}
# FontLayout.charIndex of each glyph; lower case letters use the capitals' shapes
GLYPH_INDEX = {':': 258, ',': 260, '+': 261, '.': 263, '-': 264, '!': 265, '?': 269, '/': 270}


def glyph(rows):
    def paint(x, y):
        on = x < 3 and y < 5 and int(rows[y]) & (4 >> x)
        return (255, 255, 255, 255) if on else (0, 0, 0, 255)
    return paint


def font():
    frames = []
    for ch, rows in GLYPHS.items():
        if ch.isdigit():
            frames.append((281 + int(ch), 4, 6, glyph(rows)))
        elif ch.isalpha():
            frames.append((81 + ord(ch) - ord('A'), 4, 6, glyph(rows)))
            frames.append((111 + ord(ch) - ord('A'), 4, 6, glyph(rows)))
        else:
            frames.append((GLYPH_INDEX[ch], 4, 6, glyph(rows)))
    sheet('font.spr', [('5.png', frames)])
    # the HUD's frames: the parts of each Stage
    hud = [(n, 8, 8, solid(c)) for n, c in ((79, 0xFFD700), (80, 0xC0C0C0), (81, 0xFF8000), (82, 0x00C0FF),
                                            (83, 0x80FF80), (84, 0xD03030), (85, 0x8030C0), (86, 0x202020),
                                            (87, 0x404080), (95, 0x804040))]
    sheet('hud.spr', [('hud.png', hud)])


TILE = 16
SIZE = 16  # tiles a side: 256 pixels, larger than the 128x160 view


def tile_map(name, tiles, flowers, markers, footer):
    payload, header = b'', b''
    for row in range(SIZE):
        for col in range(SIZE):
            header += struct.pack('>H', len(payload))
            payload += bytes([1, col, row]) + struct.pack('>H', tiles(col, row))
    blocks = b''
    if footer:
        # 4x4-tile blocks: length, row, column, entry indexes
        for brow in range(SIZE // 4):
            for bcol in range(SIZE // 4):
                entries = [(brow * 4 + r) * SIZE + bcol * 4 + c for r in range(4) for c in range(4)]
                blocks += bytes([3 + len(entries), brow, bcol] + entries)
    layer0 = (le_short(TILE) + bytes([0, 0, 0]) + le_short(4 * TILE) + le_short(4 * TILE) + bytes([0])
              + le_int(len(payload)) + payload + le_int(len(header)) + header + le_int(len(blocks)) + blocks)
    payload, header = b'', b''
    for x, y, seq in flowers:
        header += struct.pack('>H', len(payload))
        payload += bytes([2]) + struct.pack('>hhbbB', x, y, 0, 0, len(seq)) + seq.encode()
    layer1 = (le_short(1) + bytes([2, 255, 0]) + le_short(0) + le_short(0) + bytes([0])
              + le_int(len(payload)) + payload + le_int(len(header)) + header + le_int(0))
    payload = b''.join(bytes([3, col, row]) + struct.pack('>H', ident) for col, row, ident in markers)
    layer2 = (le_short(TILE) + bytes([1, 255, 0]) + le_short(0) + le_short(0) + bytes([1])
              + le_int(len(payload)) + payload + le_int(0) + le_int(0))
    write(name, bytes([3]) + le_short(SIZE * TILE) + le_short(SIZE * TILE) + bytes([0, 0])
          + bytes([1]) + le_str('tiles.spr') + le_str('1.png') + le_int(1) + le_str('map.anm2')
          + bytes([3]) + layer0 + layer1 + layer2)


SCENE, ENTITY = 200, 201  # marker ids of the MapScene and the AnimatedEntity


def maps():
    sheet('tiles.spr', [('1.png', [(n, TILE, TILE, solid(c)) for n, c in
                                   enumerate((0x3A8A3A, 0x2F7A2F, 0xB89B5E, 0x3060C0))])])
    tile_map('level1.map',
             lambda c, r: 2 if r in (7, 8) else 3 if c > 11 and r < 3 else (c + r) & 1,
             [(40, 40, '181'), (200, 90, '182'), (100, 200, '181'), (180, 230, '182')],
             [(2, 3, 102), (6, 3, 103), (10, 3, 104), (13, 10, 105), (4, 8, 0), (11, 8, 3),
              (8, 12, SCENE), (3, 13, ENTITY)], True)
    tile_map('level2.map',
             lambda c, r: 2 if c in (7, 8) else 3 if r > 12 and c < 4 else (c + r) & 1,
             [(60, 30, '182'), (180, 60, '181'), (40, 150, '182'), (220, 200, '181')],
             [(3, 2, 106), (10, 5, 107), (12, 12, 108), (5, 12, 102), (7, 9, 1), (8, 4, 3),
              (12, 2, SCENE), (2, 8, ENTITY)], False)


def strings():
    texts = ['Text %d' % i for i in range(83)]
    texts[12] = 'Level'
    texts[59] = 'Meadow'
    out = bytes([2, 0]) + struct.pack('>H', len(texts))
    for text in texts:
        b = text.encode('utf-8')
        out += struct.pack('>H', len(b)) + b
    write('en.str', out)


def midi(notes):
    events = b''
    for note in notes:
        events += bytes([0, 0x90, note, 100, 0x60, 0x80, note, 0])
    events += bytes([0, 0xFF, 0x2F, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events


def music():
    for name, notes in (('menu', (60, 64, 67, 72)), ('win', (67, 72, 76, 79)), ('lose', (67, 63, 60, 55)),
                        ('destroy', (72, 60)), ('fall', (72, 67, 60))):
        write(name + '.mid', midi(notes))


def splash():
    write('logo_shamrock.png', png(64, 64, solid(0x2E8B57)))
    write('cover.png', png(96, 120, solid(0x1F3F7F)))


if __name__ == '__main__':
    splash()
    strings()
    music()
    map_animations()
    effect_animations()
    tower_animations()
    font()
    maps()
