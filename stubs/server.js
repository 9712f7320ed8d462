// Stand-in for the app's server (the REST API under /api and the socket.io mailer), for runs and
// tests on this machine. It keeps customers in memory and writes what the real server would send
// by SMS or mail (OTPs, alert mails) as JSON lines to the outbox file.
//   PORT (default 3000), DATA_DIR (default stubs/data): outbox.jsonl lives there
//   LATEST_VERSION (default 1.0): checkVersion answers YES when it is newer than APP_VERSION
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 3000);
const DATA_DIR = process.env.DATA_DIR || path.join(__dirname, 'data');
const OUTBOX = path.join(DATA_DIR, 'outbox.jsonl');
const APP_VERSION = '1.0'; // the version this repository builds
const LATEST_VERSION = process.env.LATEST_VERSION || APP_VERSION;
fs.mkdirSync(DATA_DIR, { recursive: true });

const customers = []; // { id, token, name, email, phone, password, mpin, otp, settings }

const send = (message) => fs.appendFileSync(OUTBOX, JSON.stringify({ ...message, at: new Date().toISOString() }) + '\n');
const ok = (msg, extra = {}) => ({ status: 'success', msg, ...extra });
const fail = (msg) => ({ status: 'error', msg });
const customerOf = (body) => customers.find((c) => String(c.id) === String(body.customer_id) && c.token === body.app_token);
const profile = (c) => ({ customer_id: c.id, app_token: c.token, name: c.name, email: c.email, phone: c.phone });
const newer = (a, b) => {
  const x = a.split('.').map(Number), y = b.split('.').map(Number);
  for (let i = 0; i < Math.max(x.length, y.length); i++) if ((x[i] || 0) !== (y[i] || 0)) return (x[i] || 0) > (y[i] || 0);
  return false;
};

const routes = {
  addCustomer(b) {
    if (!b.name || !b.email || !b.phone) return fail('Name, email and mobile are required!');
    if (customers.some((c) => c.email === b.email)) return fail('Email already registered!');
    if (customers.some((c) => c.phone === b.phone)) return fail('Mobile already registered!');
    const c = { id: customers.length + 1, token: crypto.randomBytes(16).toString('hex'), name: b.name, email: b.email, phone: b.phone };
    customers.push(c);
    return ok('Account registered', { customer_id: c.id, app_token: c.token });
  },
  // The activation key is a licence key, checked by a licence server: this stand-in refuses every key.
  activateCustomer() {
    return fail('Invalid licence key!');
  },
  login(b) {
    const c = customers.find((x) => x.email === b.email && x.password !== undefined && x.password === b.password);
    if (!c) return fail('Invalid email or password!');
    return ok('Login successful', { ...profile(c), step: c.mpin ? 3 : 1 });
  },
  saveMPin(b) {
    const c = customerOf(b);
    if (!c) return fail('Invalid customer!');
    if (!/^\d{4}$/.test(b.mpin || '')) return fail('MPin must be of 4 digits!');
    c.mpin = b.mpin;
    return ok('MPin saved successfully');
  },
  loginMPin(b) {
    const c = customerOf(b);
    if (!c) return fail('Invalid customer!');
    if (!c.mpin || c.mpin !== b.mpin) return fail('Invalid MPin!');
    return ok('MPin verified');
  },
  checkVersion() {
    return ok(newer(LATEST_VERSION, APP_VERSION) ? 'YES' : 'NO');
  },
  forgotRequest(b) {
    const c = customers.find((x) => x.phone === b.mobile);
    if (!c) return fail('Mobile not registered!');
    c.otp = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
    send({ type: 'sms', to: c.phone, text: `Your Mobile Safe Guard OTP is ${c.otp}` });
    return ok('OTP sent to your mobile', { customer_id: c.id, app_token: c.token });
  },
  validateOtp(b) {
    const c = customerOf(b);
    if (!c || !c.otp || c.otp !== b.otp) return fail('Invalid OTP!');
    delete c.otp;
    return ok('OTP verified', profile(c));
  },
  resetPassword(b) {
    const c = customerOf(b);
    if (!c) return fail('Invalid customer!');
    if (!b.password) return fail('Password is required!');
    c.password = b.password;
    return ok('Password changed successfully');
  },
  updateSetting(b) {
    const c = customerOf(b);
    if (!c) return fail('Invalid customer!');
    c.settings = { flash: b.flash, vibration: b.vibration, alert_number1: b.alert_number1, alert_number2: b.alert_number2, alert_email: b.alert_email };
    return ok('Settings updated successfully');
  },
};

const server = http.createServer((req, res) => {
  const name = req.method === 'POST' && req.url.startsWith('/api/') ? req.url.slice(5) : null;
  if (!name || !Object.hasOwn(routes, name)) {
    res.writeHead(404, { 'Content-Type': 'application/json' });
    return res.end(JSON.stringify(fail('Not found')));
  }
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    let reply;
    try {
      reply = routes[name](JSON.parse(body || '{}'));
    } catch (e) {
      reply = fail('Bad request');
    }
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply));
  });
});

// CameraEmailService's photo mail: the real server mails it to the alert email.
new Server(server).on('connection', (socket) => {
  socket.on('send_mail', (mail) => {
    send({ type: 'mail', to: mail.email, latitude: mail.latitude, longitude: mail.longitude, photo: mail.photo });
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`stubs listening on http://127.0.0.1:${PORT}`));
