#!/usr/bin/env python3
"""Stand-in of the ticket server, for running and testing the app on this machine.

Serves the two reads the app makes, GET /habilitaciones and GET /accesos, as JSON on 127.0.0.1
at the port given, from a data file holding {"habilitaciones": [...], "accesos": [...]}. The file
is read again on each request, so its data can be changed while the server runs.

Usage: python3 stubs/ticket_server.py PORT [DATA_FILE]   (DATA_FILE: stubs/data.json)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "data.json")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path.strip("/")
        with open(DATA, encoding="utf-8") as data:
            records = json.load(data)
        if name not in records:
            self.send_error(404)
            return
        body = json.dumps(records[name]).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print(f"ticket server stand-in on 127.0.0.1:{server.server_port}, data {DATA}", flush=True)
    server.serve_forever()
