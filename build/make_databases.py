#!/usr/bin/env python3
"""Writes the shipped databases: src/main/assets/Haj.db (Room v3, reference data),
src/main/assets/theme.so (the older API's database) and stubs/server/data/Haj_staff.db (Haj.db
with the staff work lists, served zipped as Haj_v2_skn.zip). Run from the project root; needs the
Python package cryptography for the AES-encrypted national numbers of theme.so."""
import base64, json, os, re, sqlite3
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

KEY, IV = b".android.com/DEV", b"Http://googlecom"

def aes(text):
    p = padding.PKCS7(128).padder()
    data = p.update(text.encode()) + p.finalize()
    e = Cipher(algorithms.AES(KEY), modes.CBC(IV)).encryptor()
    return base64.b64encode(e.update(data) + e.finalize()).decode()

IMPL = open("src/main/java/com/cymetra/haj/android/database/Database_haj_Impl.java", encoding="utf-8").read()
SCHEMA = re.findall(r'execSQL\("(CREATE TABLE IF NOT EXISTS `[^"]*)"\)', IMPL)

# national number, passport, name, family, caravan (pg), type (pt), line, maktab, color, medina order
PEOPLE = [
    ("0012345678", "P1234567", "علی", "رضایی", "101", "زائر", 3, 12, "سبز", "قبل"),
    ("0023456789", "P7654321", "زهرا", "محمدی", "101", "زائر", 3, 12, "سبز", "قبل"),
    ("0034567890", "K1111111", "حسن", "کریمی", "101", "کارگزار", 3, 12, "سبز", "قبل"),
    ("0045678901", "R2222222", "محمد", "حسینی", "101", "روحانی کاروان", 3, 12, "سبز", "قبل"),
    ("0056789012", "B3333333", "رضا", "احمدی", "102", "بازرس", 4, 14, "آبی", "بعد"),
    ("0067890123", "M4444444", "کریم", "صادقی", "101", "مدیر کاروان", 3, 12, "سبز", "قبل"),
    ("0078901234", "D5555555", "حسین", "نوری", "101", "معاون کاروان", 3, 12, "سبز", "قبل"),
    ("0089012345", "M6666666", "مهدی", "رحیمی", "102", "مدیر کاروان", 4, 14, "آبی", "بعد"),
    ("0090123456", "E7777777", "مریم", "کاظمی", "201", "مدیر اسکان", 0, 0, "", "قبل"),
]
# the phones of people.json, and of the managers and deputy that the profiles name, as Activity_validateKargozarNumber saves them
PHONES = {p["national"]: p["phone"] for p in json.load(open("stubs/server/data/people.json", encoding="utf-8"))}
PHONES.update({"0067890123": "00989127890123", "0078901234": "00989120000099", "0089012345": "00989128901234"})
MANAGERS = {p[4]: "p" + p[0][-4:] for p in PEOPLE if p[5] == "مدیر کاروان"}
MANAGER_PHONES = {p[4]: PHONES[p[0]] for p in PEOPLE if p[5] == "مدیر کاروان"}
DEPUTIES = {p[4]: p for p in PEOPLE if p[5] == "معاون کاروان"}

def dialled(phone):
    """A 0098… phone as the older API keeps it: the digits that Details dials after "tel:+"."""
    return phone[2:] if phone else None

def arabic(text):
    """The person table keeps the Arabic yeh, as the app's searches turn a typed Persian yeh into it."""
    return text.replace("\u06cc", "\u064a")

PLACES = [
    (1, "هتل دار الایمان", "21.4210,39.8260", "هتل", "هتل محل اسکان کاروان ۱۰۱"),
    (2, "هتل المدینه", "24.4680,39.6110", "هتل", "هتل کاروان در مدینه"),
    (3, "درمانگاه ایرانی عزیزیه", "21.4100,39.8700", "درمانگاه ایرانی", "درمانگاه هلال احمر"),
    (4, "بیمارستان اجیاد", "21.4190,39.8250", "درمانگاه عربستانی", "بیمارستان عربستانی نزدیک حرم"),
    (5, "ایستگاه اتوبوس کدی", "21.4050,39.8200", "ایستگاه", "ایستگاه اتوبوس به حرم"),
    (6, "خیام منا", "21.4130,39.8930", "خیام", "خیمه‌های کاروان در منا"),
    (7, "سرویس بهداشتی باب السلام", "21.4230,39.8270", "سرویس بهداشتی", "سرویس بهداشتی نزدیک باب السلام"),
    (8, "دفتر حج و زیارت", "21.4250,39.8300", "دفتر", "دفتر نمایندگی"),
]
RULES = ["کارگزار", "روحانی کاروان", "بازرس", "مدیر اسکان"]

def room_db(path, staff):
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    for s in SCHEMA: db.execute(s)
    db.execute("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    db.execute("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6326d00b158fe761ea4b20db3341cbb8')")
    for r in RULES: db.execute("INSERT INTO rule VALUES (?,?,?)", (r, r, "SYNCED"))
    for n, _, name, fam, pg, pt, line, maktab, color, order in PEOPLE:
        db.execute("INSERT INTO person VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   (arabic(name), arabic(fam), pg, "p" + n[-4:], arabic(pt), "هتل دار الایمان", line, maktab, color, order, "هتل المدینه", n, "SYNCED", n))
        if n in PHONES: db.execute("INSERT INTO phone VALUES (?,?,?,?)", (n, PHONES[n], n, "SYNCED"))
    for i, name, ll, t, d in PLACES:
        db.execute("INSERT INTO place VALUES (?,?,?,?,?,?,?,?,?,?,?)", (i, name, ll, t, "", d, "", "مکه", "", str(i), "SYNCED"))
    if staff:
        for i, title in [(11, "پیش از سفر"), (12, "در مکه")]:
            db.execute("INSERT INTO kgz_action VALUES (?,?,?,?,?,?)", (title, i - 10, 1, str(i), "SYNCED", i))
        tasks = [(101, "برگزاری جلسه توجیهی", 11, "کارگزار"), (102, "توزیع کارت زائران", 11, "کارگزار,مدیر اسکان"),
                 (103, "بازدید از هتل", 12, "کارگزار"), (104, "جلسه احکام", 12, "روحانی کاروان")]
        for j, (i, title, act, rules) in enumerate(tasks):
            db.execute("INSERT INTO kgz_task VALUES (?,?,?,?,?,?,?,?,?,?)", (title, j + 1, act, rules, 1, 1, 10, str(i), "SYNCED", i))
        for i, title in [(201, "تحویل اتاق‌ها"), (202, "نظافت هتل")]:
            db.execute("INSERT INTO skn_action VALUES (?,?,?,?,?,?)", (title, i - 200, 20, str(i), "SYNCED", i))
        for j, (i, title, act, rules) in enumerate([(301, "بررسی کلید اتاق‌ها", 201, "مدیر اسکان"), (302, "گزارش نظافت", 202, "مدیر اسکان,کارگزار")]):
            db.execute("INSERT INTO skn_task VALUES (?,?,?,?,?,?,?,?,?,?)", (title, j + 1, act, rules, 1, 1, 10, str(i), "SYNCED", i))
        db.execute("INSERT INTO b3_ahkam_form_category VALUES (?,?,?,?)", ("احکام", "1", "SYNCED", 1))
        # form ids begin with the staff's act_cat_id (1), as Fragment_genericForm lists them
        for j, (i, title) in enumerate([(11, "احکام نماز"), (12, "احکام حج")]):
            db.execute("INSERT INTO b3_ahkam_form VALUES (?,?,?,?,?,?)", (title, j + 1, 1, str(i), "SYNCED", i))
        fields = [("101", "نماز را درست می‌خواند", 11, '{"type":"radio","names":["بله","خیر"],"values":["1","0"]}'),
                  ("102", "وضو", 11, '{"type":"select","names":["خوب","متوسط","ضعیف"],"values":["3","2","1"]}'),
                  ("103", "مناسک آموخته", 12, '{"type":"check","names":["طواف","سعی","تقصیر"],"values":["t","s","q"]}')]
        for j, (i, title, frm, dt) in enumerate(fields):
            db.execute("INSERT INTO b3_ahkam_field VALUES (?,?,?,?,?,?,?,?,?)", (title, 1, frm, j + 1, dt, 1, i, "SYNCED", i))
    db.commit()
    db.execute("PRAGMA user_version = 3")
    db.close()

def theme_db(path):
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
    CREATE TABLE Variable (ID INTEGER, API_IP TEXT, API_POLL TEXT, API_PHONE TEXT, API_Support TEXT, App_Version INTEGER);
    CREATE TABLE Person (Id INTEGER PRIMARY KEY, PID TEXT, Name TEXT, Family TEXT, MeliCode TEXT, PhoneNumber INTEGER, Color TEXT,
      Line TEXT, GroupId INTEGER, Type INTEGER, ManagerId TEXT, MaktabId TEXT, MeccaHotelId TEXT, MedinaHotelId TEXT, MenaId TEXT,
      ArafatId TEXT, CurrentLatlng TEXT, Image BLOB, DeputyName TEXT, DeputyPhone TEXT, CollectionAssistantName TEXT,
      CollectionAssistantPhone TEXT, DeputyCollectionName TEXT, DeputyCollectionPhone TEXT, SaudiPhone TEXT);
    CREATE TABLE Place (Id TEXT PRIMARY KEY, Name TEXT, Phone TEXT, Address TEXT, Latlng TEXT);
    CREATE TABLE SignedUser (MeliCode TEXT, Image BLOB, Uploaded INTEGER, HasSosReq INTEGER, SosReqDate TEXT, PlayerId TEXT);
    CREATE TABLE Location (Id INTEGER PRIMARY KEY AUTOINCREMENT, latLng TEXT, RDate TEXT);
    """)
    db.execute("INSERT INTO Variable VALUES (1, 'https://api.backend.example', 'https://portal.example/portal/poll', '+966000000000', 'https://portal.example/support', 9)")
    for pid, name, phone, addr, ll in [("h1", "هتل دار الایمان", "966125550001", "مکه، اجیاد", "21.4210,39.8260"),
                                       ("h2", "هتل المدینه", "966145550002", "مدینه، باب السلام", "24.4680,39.6110"),
                                       ("m1", "خیام منا", "", "منا", "21.4130,39.8930"), ("a1", "عرفات", "", "عرفات", "21.3550,39.9840"),
                                       ("k12", "مکتب ۱۲", "", "", "")]:
        db.execute("INSERT INTO Place VALUES (?,?,?,?,?)", (pid, name, phone, addr, ll))
    # the person's own phone, the deputy of the person's caravan and, as the manager's phone that Details shows, the caravan manager's
    for k, (n, _, name, fam, pg, pt, line, maktab, color, _o) in enumerate(PEOPLE):
        deputy = DEPUTIES.get(pg)
        db.execute("INSERT INTO Person (Id, PID, Name, Family, MeliCode, PhoneNumber, Color, Line, GroupId, Type, ManagerId, MaktabId, "
                   "MeccaHotelId, MedinaHotelId, MenaId, ArafatId, DeputyName, DeputyPhone, SaudiPhone) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   (k + 1, "p" + n[-4:], name, fam, aes(n), int(dialled(PHONES[n])), color, str(line), int(pg), 1 if pt != "زائر" else 0,
                    MANAGERS.get(pg), "k12", "h1", "h2", "m1", "a1", deputy and deputy[2] + " " + deputy[3], deputy and dialled(PHONES[deputy[0]]),
                    dialled(MANAGER_PHONES.get(pg))))
    db.commit()
    db.close()

room_db("src/main/assets/Haj.db", False)
room_db("stubs/server/data/Haj_staff.db", True)
theme_db("src/main/assets/theme.so")
