// Stand-in for the news site's WordPress REST API (Config.BASE_URL), which can't be reached here.
// GET /wp-json/wp/v2/posts pages through news-posts.json by per_page and page; past the last page
// it answers as WordPress does, HTTP 400 with a JSON error. It also serves the posts' images
// (images/) and the radio station's stream (radio/emisora.wav).
const fs = require('fs');
const http = require('http');
const path = require('path');

const posts = JSON.parse(fs.readFileSync(path.join(__dirname, 'news-posts.json'), 'utf8'));
const files = { '/images/': 'image/png', '/radio/': 'audio/wav' };

function send(res, status, type, body, extra = {}) {
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': body.length, ...extra });
  res.end(body);
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  if (url.pathname === '/wp-json/wp/v2/posts') {
    const perPage = Math.min(Math.max(parseInt(url.searchParams.get('per_page') || '10', 10), 1), 100);
    const page = Math.max(parseInt(url.searchParams.get('page') || '1', 10), 1);
    const pages = Math.ceil(posts.length / perPage);
    if (page > pages) {
      return send(res, 400, 'application/json', Buffer.from(JSON.stringify({
        code: 'rest_post_invalid_page_number',
        message: 'The page number requested is larger than the number of pages available.',
        data: { status: 400 },
      })));
    }
    const slice = posts.slice((page - 1) * perPage, page * perPage);
    return send(res, 200, 'application/json; charset=UTF-8', Buffer.from(JSON.stringify(slice)),
      { 'X-WP-Total': posts.length, 'X-WP-TotalPages': pages });
  }
  for (const [prefix, type] of Object.entries(files)) {
    const name = path.basename(url.pathname);
    const file = path.join(__dirname, prefix, name);
    if (url.pathname === prefix + name && fs.existsSync(file)) {
      return send(res, 200, type, fs.readFileSync(file));
    }
  }
  send(res, 404, 'text/plain', Buffer.from('not found'));
}).listen(80, '127.0.0.1');
