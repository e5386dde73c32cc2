#!/usr/bin/env python3
"""Stand-in for the app's server (BASE_URL), which cannot be had here.

Serves the calls the app makes, computed from state kept as JSON in a data folder on this
machine, plus the placeholder sound and picture files that the answers point at. The seed data
is written on the first start. Run: python3 stubs/server/server.py [--port 8765] [--data DIR]
"""
import argparse, datetime, json, math, os, struct, threading, wave, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()

CATEGORIES = {
    "Wealth Affirmations": ["Money comes to me from many directions.", "I am a good keeper of the money I earn.",
                            "Every day my net worth grows.", "I deserve to be rich and I act like it."],
    "Success Affirmations": ["I finish what I start.", "Each setback teaches me the next step.",
                             "I set big goals and I reach them.", "My habits build my success."],
    "Business Affirmations": ["My business solves real problems for real people.", "I make clear decisions quickly.",
                              "I hire people who are better than me.", "My customers trust me and come back."],
    "Sales Affirmations": ["I listen first and sell second.", "Every no brings me closer to a yes.",
                           "I believe in what I sell.", "I close deals with confidence."],
}
SCROLLS = [
    ("The First Step", "Begin today", ["Every fortune started with one decision.", "I decide today, and I act today."]),
    ("Daily Habits", "Small things done daily", ["What I repeat every day becomes who I am.", "I choose habits that pay me back."]),
    ("Clear Goals", "Know where you go", ["I write my goals down and read them every morning.", "A clear goal makes every choice easier."]),
    ("Courage", "Act in spite of fear", ["Fear tells me where to grow.", "I take the call, I make the offer, I ask for the sale."]),
    ("Persistence", "Keep going", ["I do not stop when it gets hard.", "Every day I keep going, the goal comes closer."]),
    ("Gratitude", "Value what you have", ["I am thankful for what I already have.", "Gratitude keeps my mind open to more."]),
    ("Learning", "Grow your mind", ["I read, I ask and I learn every day.", "What I know today earns what I own tomorrow."]),
    ("Service", "Serve many people", ["The more people I serve, the more I earn.", "I give value before I ask for it."]),
    ("Time", "Use each hour well", ["My time is my most valuable asset.", "I spend my hours on what moves me forward."]),
    ("Vision", "See the whole picture", ["I see the life I am building.", "Every step today fits the picture I hold."]),
]
MUSIC = [("Calm Waters", "0"), ("Morning Focus", "0"), ("Deep Drive", "1")]


def tone(path, frequency, seconds=2):
    with wave.open(path, "wb") as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(8000)
        out.writeframes(b"".join(struct.pack("<h", int(6000 * math.sin(2 * math.pi * frequency * i / 8000)))
                                 for i in range(8000 * seconds)))


def picture(path, rgb):
    row = b"\x00" + bytes(rgb) * 32
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 18, 8, 2, 0, 0, 0))
                  + chunk(b"IDAT", zlib.compress(row * 18)) + chunk(b"IEND", b""))


def seed(data):
    files = os.path.join(data, "files")
    os.makedirs(os.path.join(files, "BackgroundMusic"), exist_ok=True)
    state = {"categories": [], "scrolls": [], "music": [], "users": {}, "backups": [], "plays": {}}
    next_id = 1
    for number, (name, lines) in enumerate(CATEGORIES.items(), start=1):
        picture(os.path.join(files, f"category_{number}.png"), (40 * number, 90, 160))
        category = {"id": str(number), "content": name, "picture": f"files/category_{number}.png",
                    "color": "#1B2A49", "type": "1", "affirmations": []}
        for line in lines:
            category["affirmations"].append({"id": str(next_id), "affirmation_category_id": str(number),
                                             "affirmation_category": name, "content": line, "plays": "0"})
            next_id += 1
        state["categories"].append(category)
    for number, (title, sub_title, paragraphs) in enumerate(SCROLLS, start=1):
        tone(os.path.join(files, f"scroll_{number}.wav"), 300 + 20 * number)
        picture(os.path.join(files, f"scroll_{number}.png"), (200, 20 * number, 60))
        state["scrolls"].append({"id": str(number), "title": title, "sub_title": sub_title,
                                 "picture": f"files/scroll_{number}.png", "audio": f"files/scroll_{number}.wav",
                                 "recording_default": f"files/scroll_{number}.wav", "duration": "0:02",
                                 "scrolls": [{"id": f"{number}{i}", "scroll_id": str(number), "content": text}
                                             for i, text in enumerate(paragraphs, start=1)]})
    for number, (title, premium) in enumerate(MUSIC, start=1):
        tone(os.path.join(files, f"music_{number}.wav"), 180 + 60 * number)
        state["music"].append({"id": str(number), "title": title, "url": f"files/music_{number}.wav",
                               "is_premium": premium})
    tone(os.path.join(files, "BackgroundMusic", "grance_amb.mp3"), 220)
    save(data, state)


def load(data):
    with open(os.path.join(data, "state.json")) as f:
        return json.load(f)


def save(data, state):
    with open(os.path.join(data, "state.json.tmp"), "w") as f:
        json.dump(state, f, indent=1)
    os.replace(os.path.join(data, "state.json.tmp"), os.path.join(data, "state.json"))


class Handler(BaseHTTPRequestHandler):
    data = None

    def absolute(self, path):
        return f"http://{self.headers.get('Host')}/{path}"

    def send(self, code, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urlparse(self.path).path.lstrip("/")
        with LOCK:
            state = load(self.data)
        if path == "get_affirmation_categories.php":
            for category in state["categories"]:
                category["picture"] = self.absolute(category["picture"])
            return self.send(200, state["categories"])
        if path == "get_scrolls.php":
            today = datetime.date.today().isoformat()
            for scroll in state["scrolls"]:
                plays = state["plays"].get(scroll["id"], {})
                scroll.update(total_plays=str(sum(plays.values())), today_plays=str(plays.get(today, 0)), today=today,
                              recording_custom=None)
                for key in ("picture", "audio", "recording_default"):
                    scroll[key] = self.absolute(scroll[key])
            return self.send(200, state["scrolls"])
        if path == "BackgroundMusic/grance_amb.mp3":
            path = "files/" + path
        target = os.path.realpath(os.path.join(self.data, path))
        if path.startswith("files/") and target.startswith(os.path.realpath(self.data)) and os.path.isfile(target):
            with open(target, "rb") as f:
                return self.send(200, f.read(), "image/png" if target.endswith(".png") else "audio/wav")
        self.send(404, {"code": "0", "message": "Not found"})

    def do_POST(self):
        path = urlparse(self.path).path.lstrip("/")
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        with LOCK:
            state = load(self.data)
            answer = self.answer(path, form, state)
            save(self.data, state)
        self.send(*answer)

    def answer(self, path, form, state):
        if path == "get_background_music.php":
            return 200, [dict(m, url=self.absolute(m["url"])) for m in state["music"]]
        if path == "play_scroll.php":
            if form.get("id") not in {s["id"] for s in state["scrolls"]}:
                return 404, {"code": "0", "message": "No such scroll"}
            plays = state["plays"].setdefault(form["id"], {})
            today = datetime.date.today().isoformat()
            plays[today] = plays.get(today, 0) + 1
            return 200, {"code": "1", "message": "Play counted", "data": str(sum(plays.values()))}
        missing = [f for f in {"save_user.php": ("id", "email"), "save_backup.php": ("email", "file_id", "folder_id", "file_name")
                               }.get(path, ()) if not form.get(f)]
        if path == "save_user.php":
            if missing:
                return 200, {"code": "0", "message": "Missing " + ", ".join(missing)}
            state["users"][form["email"]] = form
            return 200, {"code": "1", "message": "User saved", "data": form["email"]}
        if path == "save_backup.php":
            if missing:
                return 200, {"code": "0", "message": "Missing " + ", ".join(missing)}
            backup = {k: form[k] for k in ("email", "file_id", "folder_id", "file_name")}
            backup.update(id=str(len(state["backups"]) + 1), date_time=datetime.datetime.now().isoformat(timespec="seconds"))
            state["backups"].append(backup)
            return 200, {"code": "1", "message": "Backup saved", "data": backup["id"]}
        if path == "get_user_backups.php":
            return 200, [b for b in state["backups"] if b["email"] == form.get("email")]
        return 404, {"code": "0", "message": "Not found"}


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.expanduser("~"), ".affirmations-server"))
    args = parser.parse_args()
    os.makedirs(args.data, exist_ok=True)
    if not os.path.exists(os.path.join(args.data, "state.json")):
        seed(args.data)
    Handler.data = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"serving on http://127.0.0.1:{args.port}/ from {args.data}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
