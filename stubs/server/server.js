// Stand-in for the app's chat backend (the real service can't be had): the chat and account REST APIs and the
// socket.io 4.x connection, on in-memory state seeded from seed.json; every answer is computed from that state.
// Listens on 127.0.0.1, port from PORT (3000).
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');

const S = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const PORT = Number(process.env.PORT) || 3000;
const PAGE = 30, TRIAL_DAYS = 14, ONE_TO_ONE = 7, PUBLIC_GROUP = 4, IMAGE = 10;
const CONFERENCE_LINK = 'https://meet.example.test';
const uploads = new Map();
const startedAt = new Date().toISOString();
let base = 'http://127.0.0.1:' + PORT;

const now = () => new Date().toISOString();
const rid = (n) => crypto.randomBytes(n).toString('hex');
const nextId = (list, key = 'id') => Math.max(0, ...list.map((o) => o[key])) + 1;
const idList = (v) => (Array.isArray(v) ? v : String(v || '').match(/\d+/g) || []).map(Number);
const abs = (p) => (p && p.startsWith('/') ? base + p : p || '');

S.users.forEach((u, i) => Object.assign(u, {
    access_token: 'at-' + u.key, user_channel: 'uc-' + u.key, contact_number: '+1555010' + String(i + 1).padStart(4, '0')
}));
function initMember(m, ws) {
    Object.assign(m, { ws, u: S.users.find((u) => u.key === m.user), en_user_id: 'en-' + m.user_id, role: m.role || 'MEMBER' });
}
S.workspaces.forEach((ws) => ws.members.forEach((m) => initMember(m, ws)));

const findMember = (test) => S.workspaces.flatMap((ws) => ws.members).find(test);
const memberById = (id) => findMember((m) => m.user_id === Number(id));
// Per-member state of a channel: last_read_id, cleared_upto, notification_level.
const cm = (ch, uid) => ((ch.member_state ||= {})[uid] ||= {});
const inChannel = (ch, thread) => S.messages.filter((x) => x.channel_id === ch.channel_id && !x.is_thread_message === !thread);
const visible = (ch, uid) => inChannel(ch).filter((x) => x.id > (cm(ch, uid).cleared_upto || 0));
const channelIn = (ws, id) => S.channels.find((c) => c.channel_id === Number(id) && c.workspace_id === ws.workspace_id);
const trialExpired = (ws) => Date.parse(ws.trial_ends_at) <= Date.now();

function memberJson(id) {
    const m = memberById(id);
    return { user_id: m.user_id, full_name: m.u.full_name, user_image: m.u.user_image || '', email: m.u.email };
}

function workspaceInfo(m) {
    const ws = m.ws;
    return {
        fugu_secret_key: ws.fugu_secret_key, user_id: m.user_id, en_user_id: m.en_user_id, workspace_name: ws.workspace_name,
        workspace: ws.workspace, role: m.role, business_id: ws.business_id, workspace_id: ws.workspace_id,
        user_properties: { is_create_group_allowed: !!m.is_create_group_allowed },
        config: { enable_create_group: JSON.stringify(ws.enable_create_group) }, trial_expired: trialExpired(ws)
    };
}

function loginData(u) {
    const mine = S.workspaces.flatMap((ws) => ws.members).filter((m) => m.u === u);
    const ids = mine.map((m) => m.user_id);
    const notes = S.notifications.filter((n) => ids.includes(n.user_id));
    return {
        user_info: {
            access_token: u.access_token, user_id: u.key, user_channel: u.user_channel, push_token: u.push_token || null,
            email: u.email, contact_number: u.contact_number, full_name: u.full_name, user_image: u.user_image || '',
            has_google_contacts: !!u.has_google_contacts, app_update_config: S.app_update_config,
            workspace_properties: { conference_link: CONFERENCE_LINK }
        },
        workspaces_info: mine.map(workspaceInfo),
        unread_notification_count: notes.filter((n) => !n.read_at).length,
        last_notification_id: Math.max(0, ...notes.map((n) => n.id))
    };
}

function sizeText(p) {
    const f = p && p.startsWith('/files/') && path.join(__dirname, 'files', path.basename(p));
    if (!f || !fs.existsSync(f)) return null;
    const n = fs.statSync(f).size;
    return n < 1024 ? n + ' B' : n < 1048576 ? (n >> 10) + ' KB' : (n >> 20) + ' MB';
}

function messageJson(x) {
    const img = x.image_url;
    return Object.assign({}, x, {
        uuid: x.is_thread_message ? x.thread_muid : x.muid, full_name: memberById(x.user_id).u.full_name,
        message: x.message || '', message_type: x.message_type || 1, message_status: 1, image_url: abs(img),
        thumbnail_url: abs(x.thumbnail_url || img), image_url_100x100: abs(x.image_url_100x100 || x.thumbnail_url || img),
        url: abs(x.url || img), file_size: x.file_size || sizeText(x.url || img), reactions: x.reactions || []
    });
}

function label(ch, uid) {
    const other = ch.chat_type === ONE_TO_ONE && memberById(ch.members.find((id) => id !== uid));
    return other ? other.u.full_name : ch.custom_label || '';
}

function conversation(ch, uid) {
    const list = visible(ch, uid), last = list[list.length - 1], st = cm(ch, uid);
    const member = ch.members.includes(uid);
    const order = last ? [last.user_id, ...ch.members.filter((id) => id !== last.user_id)] : ch.members;
    return {
        channel_id: ch.channel_id, label: label(ch, uid), channel_image: abs(ch.channel_image), user_id: uid,
        chat_type: ch.chat_type, unread_count: member ? list.filter((x) => x.id > (st.last_read_id || 0) && x.user_id !== uid).length : 0,
        message: last ? last.message || '' : '', message_type: last ? last.message_type || 1 : 1, muid: last ? last.muid : null,
        date_time: (inChannel(ch).pop() || { date_time: startedAt }).date_time, message_state: 1,
        last_sent_by_id: last ? last.user_id : null, last_sent_by_full_name: last ? memberById(last.user_id).u.full_name : null,
        notification: (st.notification_level || 'ALL_MESSAGES') === 'ALL_MESSAGES' ? 'UNMUTED' : 'MUTED',
        other_user_type: ch.chat_type === ONE_TO_ONE ? 1 : null, members_info: order.slice(0, 3).map(memberJson)
    };
}

// ---------- REST ----------
const app = express();
app.use(express.json());
app.use((req, res, next) => {
    base = req.protocol + '://' + req.get('host');
    req.q = Object.assign({}, req.query, req.body);
    next();
});
const ok = (res, data) => res.json({ statusCode: 200, message: 'OK', data });
const fail = (res, code, message) => res.status(code).json({ statusCode: code, message });

// Chat API: the app_secret_key header names the workspace, en_user_id the user within it.
function chat(req, res, next) {
    req.ws = S.workspaces.find((w) => w.fugu_secret_key === req.get('app_secret_key'));
    req.m = req.ws && req.ws.members.find((m) => m.en_user_id === req.q.en_user_id);
    if (!req.m) return fail(res, 401, 'Invalid app secret key or user');
    req.uid = req.m.user_id;
    next();
}

// A channel of the workspace the user belongs to (public groups may also be read, not changed, by others).
function channelOf(req, res, change) {
    const ch = channelIn(req.ws, req.q.channel_id);
    if (ch && (ch.members.includes(req.uid) || (!change && ch.chat_type === PUBLIC_GROUP))) return ch;
    fail(res, 404, 'Channel not found');
}

// A route on a channel: handler(req, res, ch) runs only when the channel is found.
const onChannel = (change, handler) => [chat, (req, res) => {
    const ch = channelOf(req, res, change);
    if (ch) handler(req, res, ch);
}];

function accountUser(req, res) {
    const u = S.users.find((x) => x.access_token === req.get('access_token'));
    if (u && req.q.token) u.push_token = req.q.token;
    if (!u) fail(res, 401, 'Your session has expired. Please log in again');
    return u;
}

app.post('/api/user/emailLogin', (req, res) => {
    const u = S.users.find((x) => x.email.toLowerCase() === String(req.q.email || '').trim().toLowerCase());
    if (!u) return fail(res, 404, 'No account is registered with this email');
    if (req.q.token) u.push_token = req.q.token;
    ok(res, loginData(u));
});

app.post('/api/user/accessTokenLogin', (req, res) => {
    const u = accountUser(req, res);
    if (u) ok(res, loginData(u));
});

app.post('/api/workspace/create', (req, res) => {
    const u = accountUser(req, res);
    if (!u) return;
    const slug = String(req.q.workspace || '').trim().toLowerCase();
    if (S.workspaces.some((w) => w.workspace === slug)) return fail(res, 409, 'This workspace URL is already taken');
    const ws = {
        workspace_id: nextId(S.workspaces, 'workspace_id'), business_id: nextId(S.workspaces, 'business_id'),
        workspace_name: req.q.business_name || req.q.workspace_name, workspace: slug, fugu_secret_key: 'sk-' + rid(10),
        enable_create_group: ['OWNER', 'ADMIN'], trial_ends_at: new Date(Date.now() + TRIAL_DAYS * 86400000).toISOString(),
        members: [{ user: u.key, user_id: nextId(S.workspaces.flatMap((w) => w.members), 'user_id'),
            role: 'OWNER', is_create_group_allowed: true }]
    };
    initMember(ws.members[0], ws);
    S.workspaces.push(ws);
    ok(res, workspaceInfo(ws.members[0]));
});

app.post('/api/chat/uploadFile', multer().any(), (req, res) => {
    const file = req.files[0], b = req.body;
    if (!S.workspaces.some((w) => w.fugu_secret_key === req.get('app_secret_key'))) return fail(res, 401, 'Invalid app secret key');
    const id = rid(8), name = path.basename(b.file_name || file.originalname);
    uploads.set(id, file);
    const url = `${base}/files/uploads/${id}/${encodeURIComponent(name)}`;
    const thumb = Number(b.message_type) === IMAGE || file.mimetype.startsWith('image/') ? url : '';
    ok(res, { image_size: file.size, url, muid: b.muid || null, file_name: name, thumbnail_url: thumb, image_url_100x100: thumb });
});

app.get('/files/uploads/:id/:name', (req, res) => {
    const f = uploads.get(req.params.id);
    if (!f) return fail(res, 404, 'File not found');
    res.type(f.mimetype).send(f.buffer);
});
app.use('/files', express.static(path.join(__dirname, 'files')));

app.post('/api/chat/join', onChannel(false, (req, res, ch) => {
    if (!ch.members.includes(req.uid)) ch.members.push(req.uid);
    cm(ch, req.uid).last_read_id = Math.max(0, ...inChannel(ch).map((x) => x.id));
    ok(res, conversation(ch, req.uid));
}));

const myNotifications = (req) => S.notifications.filter((n) => n.user_id === req.uid);

app.get('/api/notification/unread', chat, (req, res) => {
    ok(res, { unread_notification: myNotifications(req).filter((n) => !n.read_at)
        .map((n) => Object.assign({ is_tagged: n.notification_type === 1 ? 1 : 0 }, n)) });
});

app.get('/api/chat/channelInfo', onChannel(false, (req, res, ch) => ok(res, conversation(ch, req.uid))));

const page = (list, req) => list.slice(Math.max(1, Number(req.q.page_start) || 1) - 1).slice(0, PAGE);

// The user's channels plus the workspace's public groups the user can join, latest first.
app.get('/api/conversation/list', chat, (req, res) => {
    const list = S.channels
        .filter((ch) => ch.workspace_id === req.ws.workspace_id && (ch.members.includes(req.uid) || ch.chat_type === PUBLIC_GROUP))
        .map((ch) => conversation(ch, req.uid))
        .sort((a, b) => Date.parse(b.date_time) - Date.parse(a.date_time));
    ok(res, { conversation_list: page(list, req), page_size: PAGE });
});

// page_start counts back from the latest message (1 = the latest PAGE); each page is in sent order.
app.get('/api/conversation/messages', onChannel(false, (req, res, ch) => {
    const all = visible(ch, req.uid), member = ch.members.includes(req.uid);
    const end = all.length - (Math.max(1, Number(req.q.page_start) || 1) - 1);
    if (member && end === all.length && end) cm(ch, req.uid).last_read_id = all[end - 1].id;
    ok(res, { messages: all.slice(Math.max(0, end - PAGE), Math.max(0, end)).map(messageJson), label: label(ch, req.uid),
        chat_type: ch.chat_type, user_count: ch.members.length, page_size: PAGE, is_member: member });
}));

app.get('/api/chat/groupInfo', onChannel(false, (req, res, ch) => ok(res, {
    chat_members: ch.members.map((id) => Object.assign(memberJson(id), {
        contact_number: memberById(id).u.contact_number, role: (ch.admin_ids || []).includes(id) ? 'ADMIN' : 'USER', status: 1
    })),
    custom_label: label(ch, req.uid), notification: cm(ch, req.uid).notification_level || 'ALL_MESSAGES', user_count: ch.members.length
})));

app.get('/api/chat/members', onChannel(false, (req, res, ch) =>
    ok(res, { members: ch.members.filter((id) => id !== req.uid).map(memberJson), user_count: ch.members.length })));

const others = (req) => req.ws.members.filter((m) => m.user_id !== req.uid).map((m) => memberJson(m.user_id));

app.get('/api/user/search', chat, (req, res) => {
    const text = String(req.q.search_text || '').trim().toLowerCase();
    ok(res, { members: others(req).filter((m) => (m.full_name + ' ' + m.email).toLowerCase().includes(text)) });
});

app.get('/api/workspace/members', chat, (req, res) => ok(res, { all_members: others(req) }));

app.get('/api/notification/list', chat, (req, res) => {
    ok(res, { notification_list: page(myNotifications(req).sort((a, b) => b.id - a.id), req) });
});

app.post('/api/notification/readAll', chat, (req, res) => {
    const list = myNotifications(req).filter((n) => !n.read_at);
    list.forEach((n) => { n.read_at = now(); });
    ok(res, { read_count: list.length });
});

function removeFromChannel(ch, id) {
    ch.members = ch.members.filter((x) => x !== id);
    ch.admin_ids = (ch.admin_ids || []).filter((x) => x !== id);
}

app.post('/api/chat/leave', onChannel(true, (req, res, ch) => {
    removeFromChannel(ch, req.uid);
    ok(res, { channel_id: ch.channel_id, user_count: ch.members.length });
}));

app.post('/api/chat/removeMember', onChannel(true, (req, res, ch) => {
    if (!(ch.admin_ids || []).includes(req.uid) && !['OWNER', 'ADMIN'].includes(req.m.role)) {
        return fail(res, 403, 'Only a group admin can remove members');
    }
    idList(req.q.user_ids_to_remove).forEach((id) => removeFromChannel(ch, id));
    ok(res, { channel_id: ch.channel_id, user_count: ch.members.length });
}));

// Clears up to the given muid when the server holds it, else everything so far.
app.post('/api/chat/clear', onChannel(true, (req, res, ch) => {
    const list = inChannel(ch), st = cm(ch, req.uid);
    const upto = list.find((x) => x.muid === req.q.muid) || list[list.length - 1];
    st.cleared_upto = upto ? upto.id : 0;
    st.last_read_id = Math.max(st.last_read_id || 0, st.cleared_upto);
    ok(res, { channel_id: ch.channel_id });
}));

app.post('/api/chat/editInfo', onChannel(true, (req, res, ch) => {
    ch.custom_label = String(req.q.custom_label || '').trim();
    ok(res, { channel_id: ch.channel_id, custom_label: ch.custom_label });
}));

app.post('/api/chat/notificationLevel', onChannel(true, (req, res, ch) => {
    cm(ch, req.uid).notification_level = req.q.notification_level;
    ok(res, { channel_id: ch.channel_id, notification_level: req.q.notification_level });
}));

app.use((req, res) => fail(res, 404, 'No such endpoint: ' + req.method + ' ' + req.path));

// ---------- Socket (socket.io 4.x) ----------
const server = require('http').createServer(app);
const io = require('socket.io')(server);
const room = (uid) => 'u:' + uid;

io.on('connection', (socket) => {
    const q = socket.handshake.query;
    const m = findMember((x) => x.en_user_id === q.en_user_id);
    if (!m || q.access_token !== m.u.access_token) return socket.disconnect(true);
    const { ws, u } = m, uid = m.user_id;
    const sender = { app_secret_key: ws.fugu_secret_key, user_id: uid, full_name: u.full_name, user_unique_key: u.key };
    socket.join(room(uid));
    socket.emit('subscribed', { en_user_id: m.en_user_id });

    // To every socket of the channel's members but this one (the sender's other devices included).
    const toChannel = (ch, event, payload) => ch.members.reduce((t, id) => t.to(room(id)), socket).emit(event, payload);

    // Handles event only for a channel of this workspace that the user belongs to.
    const on = (event, handler) => socket.on(event, (raw) => {
        const data = raw || {};
        const ch = channelIn(ws, data.channel_id);
        if (ch && ch.members.includes(uid)) handler(data, ch);
    });

    function notify(ids, type, title, x, ch) {
        ids.filter((id) => id !== uid && ch.members.includes(id)).forEach((id) => S.notifications.push({
            id: nextId(S.notifications), user_id: id, notification_type: type, notification_title: title, body: x.message,
            channel_id: ch.channel_id, muid: x.muid, thread_muid: x.thread_muid, date_time: x.date_time
        }));
    }

    // Stores a message once (a resend with the same muid / thread_muid returns the stored one).
    function store(data, ch, thread) {
        const key = thread ? 'thread_muid' : 'muid';
        const old = inChannel(ch, thread).find((x) => x[key] === data[key]);
        if (old) return [old, false];
        const x = { id: nextId(S.messages), channel_id: ch.channel_id, muid: data.muid || rid(12), user_id: uid, date_time: now() };
        if (thread) Object.assign(x, { thread_muid: data.thread_muid || rid(12), is_thread_message: true });
        ['message', 'message_type', 'image_url', 'thumbnail_url', 'image_url_100x100', 'url', 'file_name', 'file_size', 'message_index']
            .forEach((k) => { if (data[k] != null && data[k] !== '') x[k] = data[k]; });
        x.tagged_users = idList(data.tagged_users);
        S.messages.push(x);
        return [x, true];
    }

    const outgoing = (x, ch) => Object.assign(messageJson(x), sender, { chat_type: ch.chat_type, label: ch.custom_label,
        last_sent_by_id: uid, last_sent_by_full_name: u.full_name, user_thumbnail_image: u.user_image || '' });
    const mention = (x, ch) => notify(x.tagged_users, 1, `${u.full_name} mentioned you in ${label(ch, uid)}`, x, ch);

    on('message', (data, ch) => {
        if (data.video_call_type) return conference(data, ch);
        const [x, fresh] = store(data, ch, false);
        cm(ch, uid).last_read_id = Math.max(cm(ch, uid).last_read_id || 0, x.id);
        socket.emit('message_sent', { muid: x.muid, channel_id: ch.channel_id, id: x.id, date_time: x.date_time });
        if (!fresh) return;
        mention(x, ch);
        toChannel(ch, 'message', outgoing(x, ch));
    });

    on('thread_message', (data, ch) => {
        const parent = inChannel(ch).find((x) => x.muid === data.muid);
        if (!parent) return;
        const [x, fresh] = store(data, ch, true);
        socket.emit('thread_message_sent', { thread_muid: x.thread_muid, muid: x.muid, channel_id: ch.channel_id, id: x.id });
        if (!fresh) return;
        notify([parent.user_id], 2, `${u.full_name} replied to a thread in ${label(ch, parent.user_id)}`, x, ch);
        mention(x, ch);
        toChannel(ch, 'thread_message', outgoing(x, ch));
    });

    ['typing_start', 'typing_stop'].forEach((event) =>
        on(event, (data, ch) => toChannel(ch, event, Object.assign({}, data, sender, { channel_id: ch.channel_id }))));

    // A user holds at most one emoji per message; an empty emoji takes the user's reaction back.
    on('reaction', (data, ch) => {
        const x = S.messages.find((y) => y.channel_id === ch.channel_id && y.muid === data.muid);
        if (!x) return;
        const emoji = data.user_reaction_emoji || '';
        const list = (x.reactions || []).map((r) => ({ emoji: r.emoji, users: r.users.filter((id) => id !== uid) }));
        if (emoji) {
            const r = list.find((y) => y.emoji === emoji);
            r ? r.users.push(uid) : list.push({ emoji, users: [uid] });
        }
        x.reactions = list.filter((r) => r.users.length);
        toChannel(ch, 'reaction', Object.assign({}, data, sender, { user_reaction_emoji: emoji, reactions: x.reactions }));
    });

    on('read_all', (data, ch) => {
        const st = cm(ch, uid);
        st.last_read_id = Math.max(st.last_read_id || 0, ...visible(ch, uid).map((x) => x.id));
        toChannel(ch, 'read_all', Object.assign({}, sender, { channel_id: ch.channel_id, last_read_id: st.last_read_id }));
    });

    // Conference signalling (START, READY_TO_CONNECT, OFFER, ANSWER, REJECT) goes to the channel's members.
    function conference(data, ch) {
        const payload = Object.assign({}, data, sender, { channel_id: ch.channel_id });
        if (payload.video_call_type === 'START_CONFERENCE') {
            payload.muid = payload.muid || rid(12);
            payload.invite_link = payload.invite_link || `${CONFERENCE_LINK}/${ws.workspace}-${rid(6)}`;
        }
        toChannel(ch, 'video_conference', payload);
    }
    on('video_conference', conference);
});

server.listen(PORT, '127.0.0.1', () => console.log(`Chat backend stand-in on http://127.0.0.1:${PORT}`));
