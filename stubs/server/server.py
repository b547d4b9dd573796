#!/usr/bin/env python3
# Stand-in for the app's server, for running and testing the app on this machine.
# The real server is outside the app and cannot be had; this one answers the same API the app
# calls (Common.getServerUrl() + "api/..." and "files/..."), from the data files beside it.
#
# Start: python3 stubs/server/server.py [port] [data folder]
#        listens on 127.0.0.1 (default port 8099); a data folder laid out like data/ (settings.json,
#        es/, EntireBible_CPDV.json) replaces data/, so tests can serve data the stand-in's own lacks
#
#   POST /api/dataQuery_v3.php      form or JSON body: queryMode, language (JSON: or appLanguage)
#        nine data modes -> {"status":"00","<mode>":[rows]}
#                           en: the app's own src/main/assets/json files; es: data/es/;
#                           any other language: null
#        settings        -> {"status":"00","rewardedVideo":..,"appVersion":".."} from data/settings.json
#        no queryMode    -> genericError
#   POST /api/fcm_update.php        JSON fcmKey, deviceId -> updated | Key exists  (state/fcm_keys.json)
#   POST /api/sendEmail.php         form from, message -> success  (appended to state/messages.log)
#   POST /api/licenceActivation.php a licence server: always refuses
#   GET  /files/EntireBible_CPDV.json  data/EntireBible_CPDV.json
#   anything else -> 404
# Python 3 standard library only. state/ is created at run time and is not kept in git.

import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_DIR = os.path.join(HERE, "data")
STATE_DIR = os.path.join(HERE, "state")
APP_ASSETS_JSON = os.path.normpath(os.path.join(HERE, "..", "..", "src", "main", "assets", "json"))

DATA_MODES = ("prayers", "litSeasons", "holyDays", "massOrder", "rosary",
              "commandments", "sacraments", "phrases", "calendar")
# Where each language's data lives. English is the app's own bundled data, not a copy.
LANGUAGE_DIRS = {
    "en": APP_ASSETS_JSON,
    "es": os.path.join(DATA_DIR, "es"),
}
DEFAULT_PORT = 8099

REFUSAL = "Invalid licence key"

_state_lock = threading.Lock()


def data_file_for(folder, mode):
    """Like the app's DataSetup: the first file (in name order) whose name contains the mode."""
    try:
        names = sorted(os.listdir(folder))
    except OSError:
        return None
    for name in names:
        if mode in name and os.path.isfile(os.path.join(folder, name)):
            return os.path.join(folder, name)
    return None


def load_rows(language, mode):
    """The rows of one mode for one language, or None when there are none."""
    folder = LANGUAGE_DIRS.get(language)
    if folder is None:
        return None
    path = data_file_for(folder, mode)
    if path is None:
        return None
    with open(path, encoding="utf-8") as f:
        rows = json.load(f)
    if not isinstance(rows, list):
        raise ValueError("%s does not hold a JSON array" % path)
    return rows


def load_settings():
    with open(os.path.join(DATA_DIR, "settings.json"), encoding="utf-8") as f:
        settings = json.load(f)
    return {
        "status": "00",
        "rewardedVideo": bool(settings["rewardedVideo"]),
        "appVersion": str(settings["appVersion"]),
    }


def read_state(name, default):
    path = os.path.join(STATE_DIR, name)
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError):
        return default


def write_state(name, value):
    os.makedirs(STATE_DIR, exist_ok=True)
    path = os.path.join(STATE_DIR, name)
    tmp = path + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(value, f, indent=1, sort_keys=True)
    os.replace(tmp, path)


def text_field(params, *names):
    """The first of the named fields that is present, as stripped text ("" if none)."""
    for name in names:
        value = params.get(name)
        if value is None:
            continue
        if isinstance(value, bool):
            return "true" if value else "false"
        return str(value).strip()
    return ""


class Handler(BaseHTTPRequestHandler):
    server_version = "DivineLiturgyStandIn/1.0"
    protocol_version = "HTTP/1.1"

    # ---- plumbing ----

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))

    def send_body(self, status, body, content_type):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def send_text(self, text, status=200):
        self.send_body(status, text, "text/plain; charset=utf-8")

    def send_json(self, value):
        # ASCII-only output (non-ASCII as \u escapes), so any client charset reads it right.
        self.send_body(200, json.dumps(value, separators=(",", ":")), "application/json; charset=utf-8")

    def not_found(self):
        self.send_text("Not found", 404)

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            chunks = []
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    # trailer lines up to the blank line
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return b"".join(chunks)
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def read_params(self):
        """Fields of a form body (application/x-www-form-urlencoded) or of a JSON object body.

        The app's Volley posts carry a JSON object; ServerUtilities posts a form. The body is
        told apart by its content, since a client may label a JSON body as a form.
        """
        raw = self.read_body()
        text = raw.decode("utf-8", errors="replace").strip()
        if text.startswith("{"):
            try:
                value = json.loads(text)
                if isinstance(value, dict):
                    return value
            except ValueError:
                pass
        params = {}
        for key, values in parse_qs(text, keep_blank_values=True).items():
            params[key] = values[0]
        return params

    # ---- routing ----

    def do_GET(self):
        path = urlsplit(self.path).path
        if path == "/files/EntireBible_CPDV.json":
            try:
                with open(os.path.join(DATA_DIR, "EntireBible_CPDV.json"), "rb") as f:
                    body = f.read()
            except OSError:
                return self.not_found()
            return self.send_body(200, body, "application/json; charset=utf-8")
        self.not_found()

    def do_HEAD(self):
        self.do_GET()

    def do_POST(self):
        path = urlsplit(self.path).path
        routes = {
            "/api/dataQuery_v3.php": self.data_query,
            "/api/fcm_update.php": self.fcm_update,
            "/api/sendEmail.php": self.send_email,
            "/api/licenceActivation.php": self.licence_activation,
        }
        route = routes.get(path)
        if route is None:
            # Drain the body so the connection stays usable.
            self.read_params()
            return self.not_found()
        try:
            route(self.read_params())
        except Exception as e:  # a broken data file must not kill the server
            sys.stderr.write("error on %s: %r\n" % (path, e))
            self.send_text("genericError")

    # ---- API ----

    def data_query(self, params):
        mode = text_field(params, "queryMode")
        if not mode:
            return self.send_text("genericError")
        if mode == "settings":
            return self.send_json(load_settings())
        language = text_field(params, "language", "appLanguage").lower() or "en"
        if mode not in DATA_MODES:
            return self.send_text("null")
        rows = load_rows(language, mode)
        if rows is None:
            return self.send_text("null")
        self.send_json({"status": "00", mode: rows})

    def fcm_update(self, params):
        key = text_field(params, "fcmKey")
        if not key:
            return self.send_text("Missing fcmKey")
        # The app sends Settings.Secure.ANDROID_ID, which can be null and is then left out.
        device = text_field(params, "deviceId") or "unknown-device"
        with _state_lock:
            keys = read_state("fcm_keys.json", {})
            if keys.get(device) == key:
                return self.send_text("Key exists")
            keys[device] = key
            write_state("fcm_keys.json", keys)
        self.send_text("updated")

    def send_email(self, params):
        sender = text_field(params, "from")
        message = text_field(params, "message")
        if not sender or not message:
            return self.send_text("Error: sender and message are both required")
        entry = "--- %s from %s\n%s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), sender, message)
        with _state_lock:
            os.makedirs(STATE_DIR, exist_ok=True)
            with open(os.path.join(STATE_DIR, "messages.log"), "a", encoding="utf-8") as f:
                f.write(entry)
        self.send_text("success")

    def licence_activation(self, params):
        # A licence server: the stand-in has no licences, so every activation is refused.
        self.send_text(REFUSAL)


def main(argv):
    global DATA_DIR
    port = int(argv[1]) if len(argv) > 1 else DEFAULT_PORT
    if len(argv) > 2:
        DATA_DIR = os.path.abspath(argv[2])
        LANGUAGE_DIRS["es"] = os.path.join(DATA_DIR, "es")
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.daemon_threads = True
    sys.stderr.write("Divine Liturgy server stand-in on http://127.0.0.1:%d/ (app data: %s)\n"
                     % (httpd.server_address[1], APP_ASSETS_JSON))
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main(sys.argv)
