// Loads parse/seed.json into the Parse Server once, through its REST API with the master key.
// Each {"__type": "File"} names a file in parse/seed-files, uploaded first.
const fs = require('fs');
const path = require('path');
const config = require('./config.json');

const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey };

async function call(method, route, body, type = 'application/json') {
  const res = await fetch(config.serverURL + route, {
    method,
    headers: { ...headers, 'Content-Type': type },
    body: type === 'application/json' && body ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
  return json;
}

async function main() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  const seeded = await call('GET', '/classes/Event?limit=1');
  if (seeded.results.length > 0) {
    console.log('seed data already loaded');
    return;
  }
  for (const [className, rows] of Object.entries(seed)) {
    for (const row of rows) {
      for (const value of Object.values(row)) {
        if (value && value.__type === 'File') {
          const bytes = fs.readFileSync(path.join(__dirname, 'seed-files', value.name));
          value.name = (await call('POST', '/files/' + value.name, bytes, 'image/png')).name;
        }
      }
      await call('POST', '/classes/' + className, row);
    }
  }
  console.log('seed data loaded');
}

main().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
