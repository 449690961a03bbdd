#!/usr/bin/env python3
"""Stand-in for the platform's message center, which the gateway posts its alarms to.

The real message center is another program of the larger platform and is not part of this
project. This small HTTP server takes the same POST (the JSON text of a UserMessage, at any
path), "delivers" it by printing one line per target account with the message types, the title
and the extVars.msg text, and answers with a JSON result. Start it with
    python3 stubs/message_center.py [port]      (port 18090 by default, as in application.yml)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            message = json.loads(self.rfile.read(length).decode("utf-8"))
        except ValueError as e:
            self.answer(400, {"success": False, "msg": "not a JSON message: %s" % e})
            return
        types = ",".join(t.get("msgType") or "?" for t in message.get("msgTypes") or [])
        text = (message.get("extVars") or {}).get("msg")
        users = message.get("sendUsers") or []
        for user in users:
            print("[%s] to %s: %s - %s" % (types, user.get("account"), message.get("msgTitle"), text), flush=True)
        self.answer(200, {"success": True, "delivered": len(users)})

    def answer(self, status, result):
        body = json.dumps(result).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18090
    print("message center stand-in listening on 127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
