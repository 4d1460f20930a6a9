#!/usr/bin/env python3
# Stand-in for the school portal (/api/tasks) and helpdesk (/api/staff) servers, for local runs and tests.
# Usage: python3 stubs/school_servers.py [port]   (default 8765, binds 127.0.0.1)
# Point the app at it with -Dtaskflow.portal.url=http://127.0.0.1:8765 -Dtaskflow.helpdesk.url=http://127.0.0.1:8765
# Tasks live in memory only: they are loaded from school_data.json at start and changes are lost on exit.
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "school_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
TASKS = DATA["tasks"]


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def do_GET(self):
        if self.path == "/api/tasks":
            self.send_json(200, TASKS)
        elif self.path == "/api/staff":
            self.send_json(200, {"staff": DATA["staff"]})
        elif self.path == "/api/staff/teachers":
            self.send_json(200, {"staff": [s for s in DATA["staff"] if s["role"] == "teacher"]})
        else:
            self.send_json(404, {"error": "not found"})

    def do_POST(self):
        if self.path != "/api/tasks":
            return self.send_json(404, {"error": "not found"})
        # The posted task gets the next numeric id, whatever id it was sent with.
        task = self.read_json()
        task["id"] = max((t["id"] for t in TASKS), default=0) + 1
        TASKS.append(task)
        self.send_json(201, task)

    def do_PUT(self):
        task_id = self.path[len("/api/tasks/"):] if self.path.startswith("/api/tasks/") else None
        task = next((t for t in TASKS if str(t["id"]) == task_id), None)
        if task is None:
            return self.send_json(404, {"error": "unknown task"})
        # Only the sent fields change; the id stays.
        changes = self.read_json()
        changes.pop("id", None)
        task.update(changes)
        self.send_json(200, task)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print(f"school servers stand-in on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
