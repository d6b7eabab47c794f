// Stand-in for the app's Parse server: the local settings shared by index.js and cloud/main.js.
// All of it is local to this machine; the app reaches it through its decoded "server" and
// "applicationid2" resources, and sends KEY_VALUE in the param named by its MyKey resource.
module.exports = {
  APP_ID: 'bonrus-standin',
  MASTER_KEY: 'bonrus-standin-master',
  DATABASE_URI: process.env.BONRUS_PARSE_DB || 'postgres://bonrus:bonrus@127.0.0.1:5432/bonrus_parse',
  PORT: 1337,
  MOUNT: '/parse',
  KEY_PARAM: 'MyKey',
  KEY_VALUE: 'bonrus-standin-key',
};
