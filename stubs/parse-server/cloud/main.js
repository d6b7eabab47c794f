// Stand-in for the app's Parse server: the cloud functions the app calls, each written from its
// caller. Classes: Fond (one record per user UID and idMonet, from SetFond), Collector (one per
// UID: details from SetUser, last-online time from UpdateTime) and Offer (one sale offer per UID
// and idMonet, from SetBuy). Every function checks the key param the app sends.
const cfg = require('../config');

const M = { useMasterKey: true };

function checkKey(req) {
  if (req.params[cfg.KEY_PARAM] !== cfg.KEY_VALUE) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Неверный ключ приложения');
  }
}

function need(req, name) {
  const v = req.params[name];
  if (v === undefined || v === null || v === '') {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Нет параметра ' + name);
  }
  return v;
}

function num(v) {
  const n = Number(v);
  return isNaN(n) ? 0 : n;
}

async function findOne(className, uid, idMonet) {
  const q = new Parse.Query(className);
  q.equalTo('UID', uid);
  if (idMonet !== undefined) q.equalTo('idMonet', idMonet);
  return (await q.first(M)) || new Parse.Object(className);
}

async function collectors(uids) {
  const q = new Parse.Query('Collector');
  q.containedIn('UID', uids);
  q.limit(1000);
  const map = {};
  for (const c of await q.find(M)) map[c.get('UID')] = c;
  return map;
}

// One row of the Want/WantBuy lists: the collector's details with the record's price etc.
function row(c, price, qulity, comment, count) {
  return {
    user: c ? c.get('name') || '' : '',
    email: c ? c.get('email') || '' : '',
    foto: c ? c.get('foto') || '' : '',
    country: c ? c.get('country') || '' : '',
    contact: c ? num(c.get('contact')) : 0,
    time: c && c.get('online') ? c.get('online').getTime() : 0,
    price: num(price),
    qulity: num(qulity),
    comment: comment || '',
    count: num(count),
  };
}

// MonetActivity.SetFond / exchange(), SearchActivity.SetFond: the user's holding of one banknote.
// "have" (comment says "обмен") or copies beyond CollectionCount put it up for exchange;
// "want" (comment says "ищу") puts it on the want list.
Parse.Cloud.define('SetFond', async (req) => {
  checkKey(req);
  const uid = String(need(req, 'UID'));
  const idMonet = num(need(req, 'idMonet'));
  const p = req.params;
  const f = await findOne('Fond', uid, idMonet);
  const nn = num(p.nnmonet);
  f.set('UID', uid);
  f.set('idMonet', idMonet);
  f.set('NameMonet', p.NameMonet || '');
  f.set('Pic', p.Pic || '');
  f.set('Price', num(p.Price));
  f.set('Razdel', p.Razdel || '');
  f.set('YearMint', p.YearMint || '');
  f.set('nnmonet', nn);
  f.set('CollectionCount', num(p.CollectionCount));
  f.set('have', num(p.have));
  f.set('want', num(p.want));
  f.set('exchange', nn > 0 && (num(p.have) === 1 || nn > num(p.CollectionCount)));
  f.set('wanted', num(p.want) === 1);
  await f.save(null, M);
  return [f];
});

// FullMonetActivity.HaveWantBuy: {want, have, buy} for idMonet.
Parse.Cloud.define('GetCountWantHaveBuy', async (req) => {
  checkKey(req);
  const idMonet = num(need(req, 'idMonet'));
  const want = await new Parse.Query('Fond').equalTo('idMonet', idMonet).equalTo('wanted', true).count(M);
  const have = await new Parse.Query('Fond').equalTo('idMonet', idMonet).equalTo('exchange', true).count(M);
  const buy = await new Parse.Query('Offer').equalTo('idMonet', idMonet).count(M);
  return { want: want, have: have, buy: buy };
});

// MyCode.UpdateOnline: the user's last-online time.
Parse.Cloud.define('UpdateTime', async (req) => {
  checkKey(req);
  const uid = String(need(req, 'UID'));
  const c = await findOne('Collector', uid);
  c.set('UID', uid);
  c.set('online', new Date());
  await c.save(null, M);
  return c.get('online').getTime();
});

// GoogleSignInActivity: the user's details after sign-in and the chosen way to be contacted.
Parse.Cloud.define('SetUser', async (req) => {
  checkKey(req);
  const uid = String(need(req, 'UID'));
  const p = req.params;
  const c = await findOne('Collector', uid);
  c.set('UID', uid);
  c.set('name', p.name || '');
  c.set('email', p.email || '');
  c.set('foto', p.foto || '');
  c.set('country', p.country || '');
  c.set('contact', num(p.contact));
  c.set('online', new Date());
  await c.save(null, M);
  return row(c, 0, 0, '', 0);
});

// WantActivity: the collectors who want (type 1) or have for exchange (type 0) idMonet.
Parse.Cloud.define('GetWantHave', async (req) => {
  checkKey(req);
  const idMonet = num(need(req, 'idMonet'));
  const q = new Parse.Query('Fond').equalTo('idMonet', idMonet);
  q.equalTo(num(req.params.type) === 1 ? 'wanted' : 'exchange', true);
  q.descending('updatedAt');
  q.limit(1000);
  const list = await q.find(M);
  const cs = await collectors(list.map((f) => f.get('UID')));
  return list.map((f) => row(cs[f.get('UID')], f.get('Price'), 0, '', f.get('nnmonet')));
});

// WantBuyActivity: the sale offers for idMonet.
Parse.Cloud.define('GetBuy', async (req) => {
  checkKey(req);
  const idMonet = num(need(req, 'idMonet'));
  const q = new Parse.Query('Offer').equalTo('idMonet', idMonet);
  q.descending('updatedAt');
  q.limit(1000);
  const list = await q.find(M);
  const cs = await collectors(list.map((o) => o.get('UID')));
  return list.map((o) => row(cs[o.get('UID')], o.get('Price'), o.get('Qulity'), o.get('Comment'), 0));
});

// WantBuyActivity: the signed-in user's own sale offer for idMonet (one per user, replaced).
Parse.Cloud.define('SetBuy', async (req) => {
  checkKey(req);
  const uid = String(need(req, 'UID'));
  const idMonet = num(need(req, 'idMonet'));
  const p = req.params;
  const o = await findOne('Offer', uid, idMonet);
  o.set('UID', uid);
  o.set('idMonet', idMonet);
  o.set('NameMonet', p.NameMonet || '');
  o.set('YearMint', p.YearMint || '');
  o.set('Pic', p.Pic || '');
  o.set('Price', num(p.Price));
  o.set('Qulity', num(p.Qulity));
  o.set('Comment', p.Comment || '');
  await o.save(null, M);
  const cs = await collectors([uid]);
  return row(cs[uid], o.get('Price'), o.get('Qulity'), o.get('Comment'), 0);
});
