"""Stand-in for the IPTV provider's Xtream server, which can't be reached from here.

A small working server for player_api.php: it checks the account and its status, answers every
action the app calls from xtream_data.json beside it, filters lists by category_id and base64-encodes
EPG titles and descriptions as the protocol does. GET /speedtest sends bytes for the speed test.

    python3 stubs/xtream_server.py [port]      (default 8880, on 127.0.0.1)
"""
import base64
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'xtream_data.json')) as f:
    DATA = json.load(f)

SPEEDTEST_BYTES = 8 * 1024 * 1024
LISTS = {
    'get_live_categories': 'live_categories', 'get_live_streams': 'live_streams',
    'get_vod_categories': 'vod_categories', 'get_vod_streams': 'vod_streams',
    'get_series_categories': 'series_categories', 'get_series': 'series',
}


def b64(text):
    return base64.b64encode(text.encode('utf-8')).decode('ascii')


def epg(stream_id, limit=None):
    stream = next((s for s in DATA['live_streams'] if str(s['stream_id']) == stream_id), None)
    listings = DATA['epg'].get(stream_id, [])[:limit]
    fmt = lambda ts: time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime(ts))
    return {'epg_listings': [{
        'id': str(i + 1), 'epg_id': stream_id, 'title': b64(e['title']), 'lang': 'it',
        'start': fmt(e['start']), 'end': fmt(e['stop']), 'description': b64(e['description']),
        'channel_id': stream and stream['epg_channel_id'],
        'start_timestamp': str(e['start']), 'stop_timestamp': str(e['stop']),
    } for i, e in enumerate(listings)]}


def answer(q):
    account = next((a for a in DATA['accounts']
                    if a['username'] == q.get('username') and a['password'] == q.get('password')), None)
    action = q.get('action')
    if action is None:
        if account is None:
            return {}
        info = dict(account, auth=1, active_cons='0', allowed_output_formats=['m3u8', 'ts'])
        return {'user_info': info, 'server_info': DATA['server_info']}
    if account is None or account['status'] != 'Active':
        return []
    if action in LISTS:
        items = DATA[LISTS[action]]
        if 'category_id' in q:
            items = [i for i in items if i['category_id'] == q['category_id']]
        return items
    if action == 'get_series_info':
        return DATA['series_info'].get(q.get('series_id'), [])
    if action == 'get_vod_info':
        stream = next((s for s in DATA['vod_streams'] if str(s['stream_id']) == q.get('vod_id')), None)
        if stream is None:
            return []
        movie_data = {k: stream[k] for k in ('stream_id', 'name', 'container_extension', 'category_id')}
        return {'info': DATA['vod_info'].get(q['vod_id'], {}), 'movie_data': movie_data}
    if action == 'get_short_epg':
        return epg(q.get('stream_id'), int(q.get('limit', 4)))
    if action == 'get_simple_data_table':
        return epg(q.get('stream_id'))
    return []


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/speedtest':
            return self.send(b'\0' * SPEEDTEST_BYTES, 'application/octet-stream')
        if url.path != '/player_api.php':
            return self.send_error(404)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.send(json.dumps(answer(query)).encode('utf-8'), 'application/json')

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8880
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print(f'Xtream stub on http://127.0.0.1:{port}', flush=True)
    server.serve_forever()
