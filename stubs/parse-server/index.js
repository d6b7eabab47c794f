// Stand-in for the app's Parse server: parse-server on the local PostgreSQL, listening on
// http://127.0.0.1:1337/parse/ with the cloud functions of cloud/main.js.
const path = require('path');
const { ParseServer } = require('parse-server');
const cfg = require('./config');

ParseServer.startApp({
  appId: cfg.APP_ID,
  masterKey: cfg.MASTER_KEY,
  databaseURI: cfg.DATABASE_URI,
  serverURL: 'http://127.0.0.1:' + cfg.PORT + cfg.MOUNT,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // Cloud code that queries fails with direct access on.
  directAccess: false,
  mountPath: cfg.MOUNT,
  port: cfg.PORT,
  host: '127.0.0.1',
  logsFolder: null,
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
