#!/usr/bin/env python3
"""Stand-in for the product's own server (speech analysis, reviews), which can't be had here.

A plain local replacement that serves every path the app's Api and FrontDeskStore call, from
stubs/data.json, on 127.0.0.1. It does for real what the app relies on: a token gives barber,
shop and role (401 for an unknown one); a quiz answer is checked against the stored right option;
a lesson answer marks the best option; uploads are stored and counted (a user with
"upload_status" answers that status instead); a second act on one feed signal answers 409.

    python3 stubs/server.py [--port 8080] [--data stubs/data.json] [--store DIR]

Prints "listening on PORT" once it is ready (--port 0 picks a free port).
"""
import argparse, datetime, io, json, math, os, re, struct, threading, time, wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

args = None
data = {}
lock = threading.Lock()
answered = {}      # token -> {question_id: option}
acted = set()      # feed signal ids already handled
uploads = {}       # token -> count
started = None     # when the feed was first asked for


def tone_wav(seconds=1.0, rate=8000):
    """A short sine tone as WAV bytes: the lesson's audio moment."""
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate)))
                               for i in range(int(seconds * rate))))
    return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *a):
        pass

    def send(self, status, body=None, ctype="application/json"):
        raw = body if isinstance(body, bytes) else json.dumps(body if body is not None else {}, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.send_header("Connection", "close")  # HTTP/1.0: no client may reuse the socket
        self.end_headers()
        self.wfile.write(raw)

    def user(self):
        token = self.headers.get("X-Auth-Token", "")
        return token, data["users"].get(token)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        token, user = self.user()
        if user is None:
            return self.send(401, {"error": "unknown token"})
        path = url.path
        with lock:
            if method == "GET" and path == "/v1/whoami":
                return self.send(200, {k: user[k] for k in ("barber", "shop", "role")})
            if method == "GET" and path == "/v1/streak":
                return self.send(200, data["streak"])
            if method == "GET" and path == "/v1/game":
                return self.send(200, game())
            if method == "GET" and path == "/v1/quiz":
                return self.send(200, quiz_state(token))
            if method == "POST" and path == "/v1/quiz/answer":
                return self.quiz_answer(token, json.loads(self.body() or b"{}"))
            if method == "POST" and path == "/v1/lesson/answer":
                return self.lesson_answer(json.loads(self.body() or b"{}"))
            m = re.fullmatch(r"/v1/fragment/(\d+)", path)
            if method == "GET" and m:
                if int(m.group(1)) != data["game"]["lesson"]["fragment_id"]:
                    return self.send(404, {"error": "no such fragment"})
                return self.send(200, tone_wav(), "audio/wav")
            if method == "GET" and path == "/v1/today":
                return self.send(200, data["demo_today" if q.get("demo") == "1" else "today"])
            if method == "GET" and path == "/v1/digest":
                return self.send(200, digest(q.get("date")))
            if method == "GET" and path == "/v1/owner/summary":
                return self.send(200, owner_summary(q.get("date"), q.get("loc", "")))
            if method == "POST" and path == "/v1/upload":
                return self.upload(token, user)
            if method == "GET" and path == "/v1/frontdesk/feed":
                return self.send(200, feed())
            if method == "POST" and path == "/v1/frontdesk/act":
                return self.act(json.loads(self.body() or b"{}"))
        return self.send(404, {"error": "no such path"})

    def quiz_answer(self, token, req):
        qd = data["quiz"]["question"]
        if req.get("question_id") != qd["id"]:
            return self.send(404, {"error": "no such question"})
        mine = answered.setdefault(token, {})
        if qd["id"] in mine:
            return self.send(409, {"error": "already answered"})
        mine[qd["id"]] = req.get("option")
        return self.send(200, {"right_option": qd["right_option"], "correct": req.get("option") == qd["right_option"],
                               "why": qd["why"], "streak": quiz_state(token)["streak"]})

    def lesson_answer(self, req):
        lesson = data["game"]["lesson"]
        if req.get("lesson_id") != lesson["id"] or not 0 <= req.get("option", -1) < len(lesson["options"]):
            return self.send(404, {"error": "no such lesson or option"})
        return self.send(200, {"options": [{"best": i == lesson["best"], "why": w} for i, w in enumerate(lesson["why"])],
                               "phrase": lesson["phrase"]})

    def upload(self, token, user):
        body = self.body()
        if "upload_status" in user:
            return self.send(user["upload_status"], {"error": "this code does not upload"})
        m = re.search(rb'filename="([^"]+)"', body)
        if not m or b"multipart/form-data" not in self.headers.get("Content-Type", "").encode():
            return self.send(400, {"error": "no file"})
        name = os.path.basename(m.group(1).decode())
        part = body.split(b"\r\n\r\n", 1)[1].rsplit(b"\r\n--", 1)[0]
        folder = os.path.join(args.store, token)
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name), "wb") as f:
            f.write(part)
        uploads[token] = uploads.get(token, 0) + 1
        return self.send(200, {"stored": name, "count": uploads[token]})

    def act(self, req):
        sid = req.get("signal_id")
        if sid not in {s["id"] for s in visible_signals()}:
            return self.send(404, {"error": "no such signal"})
        if sid in acted:
            return self.send(409, {"error": "already handled"})
        acted.add(sid)
        return self.send(200, {"signal_id": sid, "action": req.get("action")})


def quiz_state(token):
    qz = data["quiz"]; qd = qz["question"]
    mine = answered.get(token, {})
    if qd["id"] not in mine:
        q = {k: qd[k] for k in ("id", "topic", "question", "options")}
        return {"streak": qz["streak"], "questions": [q], "results": []}
    res = {"topic": qd["topic"], "question": qd["question"], "why": qd["why"], "correct": mine[qd["id"]] == qd["right_option"]}
    return {"streak": qz["streak"] + 1, "questions": [], "results": [res]}


def game():
    g = data["game"]
    lesson = {k: g["lesson"][k] for k in ("id", "situation", "has_audio", "fragment_id", "options")}
    return {"mission": g["mission"], "lesson": lesson}


def digest(date):
    today = datetime.date.today()
    if date in (None, today.isoformat()):
        return data["digest"]["today"]
    if date == (today - datetime.timedelta(days=1)).isoformat():
        return data["digest"]["yesterday"]
    return {}


def owner_summary(date, loc):
    """The owner's day, summed from the masters' per-day figures (keyed by days ago)."""
    o = data["owner"]
    today = datetime.date.today()
    day = datetime.date.fromisoformat(date) if date else today
    masters = [m for m in o["masters"] if loc in ("", m["location"])]

    def rows(offset):
        return [(m, m["days"][str(offset)]) for m in masters if str(offset) in m["days"]]

    def totals(rs):
        n = sum(f[0] for _, f in rs)
        avg = lambda i: round(sum(f[0] * f[i] for _, f in rs) / n, 3) if n else 0.0
        return n, avg(1), avg(2), sum(f[3] for _, f in rs)

    offset = (today - day).days
    rs = rows(offset)
    n, adherence, rebook, flags = totals(rs)
    week = totals(rows(offset + 7))
    up = o["upsell"] if n else dict.fromkeys(o["upsell"], 0)
    days = []
    for off in range(14):
        t = totals(rows(off))
        if t[0]:
            days.append({"date": (today - datetime.timedelta(days=off)).isoformat(), "sessions": t[0], "adherence": t[1], "flags": t[3]})
    names = {l["slug"]: l["name"] for l in o["locations"]}
    return {
        "date": day.isoformat(), "shop": o["shop"], "loc": loc, "loc_name": names.get(loc, ""),
        "locations": o["locations"], "sessions": n, "adherence": adherence, "rebook_rate": rebook, "flags": flags,
        "flagged": o["flagged"] if n else [], "delta_week": round(adherence - week[1], 3) if n and week[0] else None,
        "masters": [{"name": m["name"], "sessions": f[0], "adherence": f[1], "rebook_rate": f[2], "flags": f[3],
                     "location": m["location"]} for m, f in rs],
        "missed_moments": o["missed_moments"] if n else 0, "missed_money": o["missed_money"] if n else 0,
        "upsell_signals": up["signals"], "upsell_handled": up["handled"], "upsell_bought": up["bought"],
        "upsell_declined": up["declined"], "upsell_pending": up["pending"],
        "upsell_conversion": round(up["bought"] / up["handled"], 3) if up["handled"] else 0.0,
        "days": days,
    }


def visible_signals():
    """Signals come in over time: each shows once delay_s seconds have passed since the first look at the feed."""
    global started
    if started is None:
        started = time.monotonic()
    age = time.monotonic() - started
    return [s for s in data["feed"].get("signals", []) if s.get("delay_s", 0) <= age]


def feed():
    f = data["feed"]
    shown = visible_signals()
    signals = [{k: v for k, v in s.items() if k != "delay_s"} for s in shown if s["id"] not in acted]
    return {"signals": signals, "chairs": f.get("chairs", []), "signals_today": len(shown),
            "rec_enabled": f.get("rec_enabled", False)}


def main():
    global args, data
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--data", default=os.path.join(here, "data.json"))
    p.add_argument("--store", default=os.path.join(here, "uploads"))
    args = p.parse_args()
    with open(args.data, encoding="utf-8") as f:
        data = json.load(f)
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on {srv.server_address[1]}", flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
