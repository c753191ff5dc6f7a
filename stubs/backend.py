#!/usr/bin/env python3
# The backend's small stand-in for the Brideno app: a local HTTP server on 127.0.0.1 that serves
# the app data of the JSON data file given as its argument (stubs/app-data.json, or
# stubs/pivotshare-data.json for a Pivotshare app).
# Favourites and watchlists are kept in memory per customer, starting from the data file.
# Usage: python3 stubs/backend.py <data-file> [port]   (default port 8089)
import json
import signal
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = {}
LISTS = {}  # (customer id, "favourites" | "watchlist") -> list of video ids
LOCK = threading.Lock()


def customer(cid):
    for c in DATA.get("Customers", []):
        if str(c.get("SourceCustomerId")) == cid:
            return c
    return None


def products(c):
    return [{"SourceProductId": p["SourceProductId"], "Name": p["Name"]} for p in c.get("Products", [])]


def known_video_ids():
    ids = {str(v["VideoId"]) for v in DATA.get("Videos", [])}
    for media in DATA.get("PivotshareMedia", {}).values():
        ids.update(str(v["VideoId"]) for v in media)
    return ids


def video_list(key):
    return {"responses": [{"videoId": vid, "sourceVideoId": 0} for vid in LISTS[key]]}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send_json(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def not_found(self, message="Not found"):
        self.send_json(404, {"message": message})

    def parts(self):
        url = urlparse(self.path)
        return [p for p in url.path.split("/") if p], parse_qs(url.query)

    def do_GET(self):
        parts, query = self.parts()
        if parts == ["app"]:
            self.send_json(200, {k: DATA.get(k) for k in ("AppBasicInfo", "AppProperties", "Tabs", "Videos")})
        elif len(parts) == 4 and parts[0] == "pivotshare" and parts[1] in ("collection", "author", "category") \
                and parts[3] == "media":
            media = DATA.get("PivotshareMedia", {}).get(parts[2])
            if media is None:
                self.not_found("There is no Pivotshare media for tab " + parts[2])
            else:
                self.send_json(200, {"media": media})
        elif parts == ["youtube", "videos"]:
            ids = [i for v in query.get("id", []) for i in v.split(",") if i]
            known = DATA.get("YouTube", {})
            self.send_json(200, {"items": [dict(id=i, title=known[i]["title"], duration=known[i]["duration"])
                                           for i in ids if i in known]})
        elif len(parts) == 3 and parts[0] == "customers" and parts[2] == "products":
            c = customer(parts[1])
            if c is None:
                self.not_found("There is no customer " + parts[1])
            else:
                self.send_json(200, {"Products": products(c)})
        elif len(parts) == 3 and parts[0] == "customers" and parts[2] in ("favourites", "watchlist"):
            self.change_list(parts[1], parts[2], None, None)
        else:
            self.not_found()

    def do_POST(self):
        parts, _ = self.parts()
        if parts != ["customers", "login"]:
            self.not_found()
            return
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            self.send_json(400, {"message": "The request body is not JSON"})
            return
        email = (body.get("Email") or "").strip().lower()
        c = next((c for c in DATA.get("Customers", []) if c["Email"].lower() == email), None) if email else None
        if c is None:
            self.not_found("There is no user with that email address")
        elif body.get("Password") is not None and body["Password"] != c["Password"]:
            self.send_json(401, {"message": "Wrong password"})
        else:
            self.send_json(200, {"SourceCustomerId": c["SourceCustomerId"], "AccessToken": c["AccessToken"],
                                 "Email": c["Email"], "Name": c["Name"], "Products": products(c),
                                 "DataSource": DATA["AppBasicInfo"]["DataSource"], "ImageSource": ""})

    def do_PUT(self):
        self.change_from_path(True)

    def do_DELETE(self):
        self.change_from_path(False)

    def change_from_path(self, add):
        parts, _ = self.parts()
        if len(parts) == 4 and parts[0] == "customers" and parts[2] in ("favourites", "watchlist"):
            self.change_list(parts[1], parts[2], parts[3], add)
        else:
            self.not_found()

    def change_list(self, cid, name, video_id, add):
        if customer(cid) is None:
            self.not_found("There is no customer " + cid)
            return
        if video_id is not None and video_id not in known_video_ids():
            self.not_found("There is no video " + video_id)
            return
        key = (cid, name)
        with LOCK:
            if video_id is not None:
                vid = int(video_id) if video_id.isdigit() else video_id
                if add and vid not in LISTS[key]:
                    LISTS[key].append(vid)
                elif not add and vid in LISTS[key]:
                    LISTS[key].remove(vid)
            body = video_list(key)
        self.send_json(200, body)


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: backend.py <data-file> [port]")
    with open(sys.argv[1], encoding="utf-8") as f:
        DATA.update(json.load(f))
    for c in DATA.get("Customers", []):
        LISTS[(str(c["SourceCustomerId"]), "favourites")] = list(c.get("Favourites", []))
        LISTS[(str(c["SourceCustomerId"]), "watchlist")] = list(c.get("Watchlist", []))
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    print("backend stand-in on http://127.0.0.1:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
