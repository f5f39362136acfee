"""Stands in for the FusionDirectory JSON-RPC webservice: fd.py PORT ADMIN PASSWORD [GROUP...]"""
import json, secrets, sys
from wsgiref.simple_server import make_server

port, admin, password, *groups = sys.argv[1:]
entries = {'uid=' + admin: {'uid': admin, 'userPassword': ['', password, password]},
           **{'cn=' + group: {'cn': group, 'memberUid': []} for group in groups}}
sessions = set()


def login(server, user, pwd):
    if not pwd or entries.get('uid=' + user, {}).get('userPassword', [None] * 3)[1] != pwd:
        raise ValueError('login refused')
    sessions.add(sid := secrets.token_hex(8))
    return sid


def ls(sid, type, attrs, base, filter):
    key, value = filter[1:-1].split('=', 1)
    return {dn: {a: e.get(a) for a in attrs} if isinstance(attrs, dict) else e.get(attrs)
            for dn, e in entries.items() if e.get(key) == value} or []


def set_fields(sid, type, dn, tabs):
    fields, = tabs.values()
    hash, pwd, pwd2 = fields.get('userPassword', [None] * 3)
    if pwd != pwd2:
        raise ValueError('passwords differ')
    if dn is None:
        dn = 'uid=' + fields['uid']
        entries[dn] = {}
    entries[dn].update(fields)
    return dn


methods = {'login': login, 'logout': sessions.discard, 'ls': ls, 'setFields': set_fields}


def app(environ, start_response):
    request = json.loads(environ['wsgi.input'].read(int(environ['CONTENT_LENGTH'])))
    answer = {'result': None, 'error': None, 'id': request['id']}
    try:
        method, params = methods[request['method']], request['params']
        if method != login and params[0] not in sessions:
            raise ValueError('unknown session')
        answer['result'] = method(*params)
    except Exception as e:
        answer['error'] = repr(e)
    start_response('200 OK', [])
    return [json.dumps(answer).encode()]


server = make_server('localhost', int(port), app)
print('http://localhost:%d/jsonrpc.php' % server.server_port, flush=True)
server.serve_forever()
