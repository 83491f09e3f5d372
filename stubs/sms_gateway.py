#!/usr/bin/env python3
"""Stand-in for the Aliyun and Huawei SMS services, which can't be reached from here.

Listens on 127.0.0.1:18090 (or the port given as the first argument).
Aliyun side: a POST of Action=SendSms (query or form parameters) answers the SDK's JSON.
Huawei side: a POST of the form body from, to, templateId, templateParas[, signature] with an
SDK-HMAC-SHA256 Authorization header answers {"code": "000000", ...} or an error code with 400.
Each delivered SMS is printed and kept in memory; GET /outbox lists them, newest last.
"""
import json
import re
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

OUTBOX = []


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def deliver(self, sms):
        OUTBOX.append(sms)
        print("SMS", json.dumps(sms, ensure_ascii=False), flush=True)

    def params(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = self.rfile.read(length).decode() if length else ""
        found = parse_qs(url.query)
        found.update(parse_qs(form))
        return url.path, {k: v[0] for k, v in found.items()}

    def do_GET(self):
        path, _ = self.params()
        if path == "/outbox":
            self.answer(200, OUTBOX)
        else:
            self.answer(404, {"error": "not found"})

    def do_POST(self):
        path, p = self.params()
        if p.get("Action") == "SendSms":
            self.aliyun(p)
        else:
            self.huawei(p)

    def aliyun(self, p):
        request_id = str(uuid.uuid4())
        missing = [k for k in ("PhoneNumbers", "SignName", "TemplateCode", "AccessKeyId", "Signature") if not p.get(k)]
        if missing:
            self.answer(400, {"Code": "MissingParameter", "Message": "missing " + ",".join(missing), "RequestId": request_id})
        elif not re.fullmatch(r"\d{11}", p["PhoneNumbers"]):
            self.answer(200, {"Code": "isv.MOBILE_NUMBER_ILLEGAL", "Message": "invalid mobile number", "RequestId": request_id})
        else:
            biz_id = uuid.uuid4().hex
            self.deliver({"service": "aliyun", "to": p["PhoneNumbers"], "sign": p["SignName"],
                          "template": p["TemplateCode"], "params": p.get("TemplateParam", "")})
            self.answer(200, {"Code": "OK", "Message": "OK", "BizId": biz_id, "RequestId": request_id})

    def huawei(self, p):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("SDK-HMAC-SHA256 Access="):
            self.answer(400, {"code": "E000004", "description": "missing authorization"})
        elif any(not p.get(k) for k in ("from", "to", "templateId")):
            self.answer(400, {"code": "E000503", "description": "missing field"})
        elif not re.fullmatch(r"\+86\d{11}", p["to"]):
            self.answer(400, {"code": "E000510", "description": "invalid receiver"})
        else:
            message_id = uuid.uuid4().hex
            self.deliver({"service": "huawei", "to": p["to"], "sign": p.get("signature", ""), "template": p["templateId"],
                          "params": p.get("templateParas", ""), "authorization": auth})
            self.answer(200, {"code": "000000", "description": "Success", "result": [
                {"originTo": p["to"], "from": p["from"], "smsMsgId": message_id, "status": "000000"}]})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18090
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
