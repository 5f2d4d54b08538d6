"""Moves the anim type to type id 0x01 after aapt has run.

The code names four anims by number (0x7f01002c..0x7f01002f, the type id later tools give anim),
but aapt v1 aborts unless attr is the first type ("First type is not attr!"). So res/values/public.xml
pins the anims at type 0x02, and this swaps the type ids 0x01 (attr) and 0x02 (anim) everywhere
they occur: the resources.arsc (type names, type chunks, references, style and attr bags), every
compiled XML in the resources apk (resource maps, attribute values) and the generated R.java files.
App attrs keep their order among themselves and stay above android:attrs, so sorted styleables,
bags and XML attributes stay sorted."""
import glob
import re
import struct
import zipfile

A, B = 0x7F01, 0x7F02
REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference/attribute


def swap(value):
    high = value >> 16
    if high == A:
        return (B << 16) | (value & 0xFFFF)
    if high == B:
        return (A << 16) | (value & 0xFFFF)
    return value


def swap_u32(data, offset):
    struct.pack_into("<I", data, offset, swap(struct.unpack_from("<I", data, offset)[0]))


def swap_value(data, offset):
    """A Res_value at offset: size u16, res0 u8, dataType u8, data u32."""
    if data[offset + 3] in REFERENCE_TYPES:
        swap_u32(data, offset + 4)


def chunks(data, start, end):
    while start < end:
        kind, header_size, size = struct.unpack_from("<HHI", data, start)
        yield start, kind, header_size, size
        start += size


def pool_string(data, pool, index):
    string_count, _, flags, strings_start = struct.unpack_from("<IIII", data, pool + 8)
    header_size = struct.unpack_from("<H", data, pool + 2)[0]
    at = pool + strings_start + struct.unpack_from("<I", data, pool + header_size + 4 * index)[0]
    if flags & 0x100:  # UTF-8: char count, byte count (each 1 or 2 bytes), bytes
        at += 2 if data[at] & 0x80 else 1
        length = data[at]
        if length & 0x80:
            length = ((length & 0x7F) << 8) | data[at + 1]
            at += 1
        return bytes(data[at + 1:at + 1 + length]).decode()
    length = struct.unpack_from("<H", data, at)[0]
    return bytes(data[at + 2:at + 2 + 2 * length]).decode("utf-16-le")


def fix_arsc(data):
    _, header_size, _ = struct.unpack_from("<HHI", data, 0)
    for package, kind, package_header, package_size in chunks(data, header_size, len(data)):
        if kind != 0x0200:
            continue
        type_strings = package + struct.unpack_from("<I", data, package + 268)[0]
        names = (pool_string(data, type_strings, 0), pool_string(data, type_strings, 1))
        if names != ("attr", "anim"):
            raise SystemExit("anim_type: types 0x01 and 0x02 are %s, expected attr and anim" % (names,))
        offsets = type_strings + struct.unpack_from("<H", data, type_strings + 2)[0]
        first, second = struct.unpack_from("<II", data, offsets)
        struct.pack_into("<II", data, offsets, second, first)
        for chunk, kind, chunk_header, size in chunks(data, package + package_header, package + package_size):
            if kind not in (0x0201, 0x0202):
                continue
            type_id = data[chunk + 8]
            data[chunk + 8] = {1: 2, 2: 1}.get(type_id, type_id)
            if kind != 0x0201:
                continue
            count, entries_start = struct.unpack_from("<II", data, chunk + 12)
            for i in range(count):
                entry_offset = struct.unpack_from("<I", data, chunk + chunk_header + 4 * i)[0]
                if entry_offset == 0xFFFFFFFF:
                    continue
                entry = chunk + entries_start + entry_offset
                entry_size, flags = struct.unpack_from("<HH", data, entry)
                if flags & 0x0001:
                    swap_u32(data, entry + 8)  # parent
                    map_count = struct.unpack_from("<I", data, entry + 12)[0]
                    for m in range(map_count):
                        item = entry + entry_size + 12 * m
                        swap_u32(data, item)  # attr name
                        swap_value(data, item + 4)
                else:
                    swap_value(data, entry + entry_size)


def fix_xml(data):
    for chunk, kind, header_size, size in chunks(data, 8, len(data)):
        if kind == 0x0180:
            for offset in range(chunk + header_size, chunk + size, 4):
                swap_u32(data, offset)
        elif kind == 0x0102:
            ext = chunk + header_size
            attribute_start, attribute_size, attribute_count = struct.unpack_from("<HHH", data, ext + 8)
            for i in range(attribute_count):
                swap_value(data, ext + attribute_start + i * attribute_size + 12)
        elif kind == 0x0104:
            swap_value(data, chunk + header_size + 4)


def fix_apk(path):
    with zipfile.ZipFile(path) as z:
        items = [(info, bytearray(z.read(info))) for info in z.infolist()]
    for info, data in items:
        if info.filename == "resources.arsc":
            fix_arsc(data)
        elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
            fix_xml(data)
    with zipfile.ZipFile(path, "w") as z:
        for info, data in items:
            z.writestr(info, bytes(data))


def fix_r(folder):
    for path in glob.glob(folder + "/**/R.java", recursive=True):
        text = open(path).read()
        fixed = re.sub(r"0x7f0([12])([0-9a-f]{4})", lambda m: "0x7f0%s%s" % ("2" if m.group(1) == "1" else "1", m.group(2)), text)
        if fixed != text:
            open(path, "w").write(fixed)


def fix(apk, r_folder):
    fix_apk(apk)
    fix_r(r_folder)
