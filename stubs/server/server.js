// Stand-in for the app's chat backend (the real service can't be had): the chat REST API, the account
// REST API and the socket.io 2.x connection, with in-memory state seeded from seed.json.
// Every answer is computed from that state and the request. Listens on 127.0.0.1, port from PORT (3000).
'use strict';

const fs = require('fs');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const socketIo = require('socket.io');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const PORT = parseInt(process.env.PORT || '3000', 10);

const ONE_TO_ONE = 7, PUBLIC_GROUP = 4;
const TEXT = 1, IMAGE = 10;
const LEVELS = ['ALL_MESSAGES', 'ALL_MENTIONS', 'DIRECT_MESSAGES'];

const state = { users: seed.users, workspaces: seed.workspaces, channels: seed.channels, messages: seed.messages,
    notifications: seed.notifications, uploads: new Map() };

const now = () => new Date().toISOString();
const startedAt = now();
const randomId = (n) => crypto.randomBytes(n).toString('hex');
const nextId = (list, key) => list.reduce((max, o) => Math.max(max, o[key] || 0), 0) + 1;
const toList = (v) => Array.isArray(v) ? v : (v === undefined || v === null || v === '' ? [] : String(v).split(',').map((s) => s.replace(/[\[\]"\s]/g, '')));

// ---------- lookups ----------
const userByKey = (key) => state.users.find((u) => u.key === key);
const channelById = (id) => state.channels.find((c) => c.channel_id === Number(id));

// A workspace membership: { ws, m (the member entry), user }.
function findMember(test) {
    for (const ws of state.workspaces) {
        const m = ws.members.find(test);
        if (m) return { ws, m, user: userByKey(m.user) };
    }
    return null;
}
const memberById = (userId) => findMember((x) => x.user_id === Number(userId));
const memberByEnUserId = (enUserId) => findMember((x) => x.en_user_id === enUserId);

const channelMember = (ch, userId) => ch.members.find((x) => x.user_id === Number(userId));
const abs = (base, p) => (p && p.startsWith('/') ? base + p : p || '');
const trialExpired = (ws) => Date.parse(ws.trial_ends_at) <= Date.now();

// ---------- JSON shapes ----------
function workspaceInfo(ws, m) {
    return {
        fugu_secret_key: ws.fugu_secret_key, user_id: m.user_id, en_user_id: m.en_user_id, workspace_name: ws.workspace_name,
        workspace: ws.workspace, role: m.role, business_id: ws.business_id, workspace_id: ws.workspace_id,
        user_properties: { suspend_call: false, is_create_group_allowed: !!m.is_create_group_allowed },
        config: { enable_create_group: JSON.stringify(ws.enable_create_group) },
        trial_expired: trialExpired(ws)
    };
}

function loginData(user, base) {
    const memberships = state.workspaces.map((ws) => ({ ws, m: ws.members.find((x) => x.user === user.key) })).filter((o) => o.m);
    const ids = memberships.map(({ m }) => m.user_id);
    const mine = state.notifications.filter((n) => ids.includes(n.user_id));
    return {
        user_info: {
            access_token: user.access_token, user_id: user.key, user_channel: user.user_channel, push_token: user.push_token || null,
            email: user.email, contact_number: user.contact_number, full_name: user.full_name, user_image: abs(base, user.user_image),
            lpu_access_token: user.lpu_access_token || '', has_google_contacts: !!user.has_google_contacts,
            app_update_config: seed.app_update_config, workspace_properties: seed.workspace_properties
        },
        workspaces_info: memberships.map(({ ws, m }) => workspaceInfo(ws, m)),
        unread_notification_count: mine.filter((n) => !n.read_at).length,
        last_notification_id: mine.reduce((max, n) => Math.max(max, n.id), 0)
    };
}

function memberJson(userId, base) {
    const found = memberById(userId);
    if (!found) return null;
    return { user_id: found.m.user_id, full_name: found.user.full_name, user_image: abs(base, found.user.user_image), email: found.user.email };
}

function visibleMessages(ch, userId) {
    const cm = channelMember(ch, userId);
    const cleared = cm && cm.cleared_upto ? cm.cleared_upto : 0;
    return state.messages.filter((x) => x.channel_id === ch.channel_id && !x.is_thread_message && x.id > cleared);
}

function unreadCount(ch, userId) {
    const cm = channelMember(ch, userId);
    if (!cm) return 0;
    return visibleMessages(ch, userId).filter((x) => x.id > (cm.last_read_id || 0) && x.user_id !== cm.user_id).length;
}

function messageJson(x, base) {
    const sender = memberById(x.user_id);
    return {
        id: x.id, muid: x.muid, uuid: x.is_thread_message ? x.thread_muid : x.muid, channel_id: x.channel_id, user_id: x.user_id,
        full_name: sender ? sender.user.full_name : '', message: x.message || '', message_type: x.message_type, message_status: 1,
        message_index: x.message_index === undefined ? null : x.message_index, date_time: x.date_time,
        image_url: abs(base, x.image_url),
        thumbnail_url: abs(base, x.thumbnail_url || x.image_url),
        image_url_100x100: abs(base, x.image_url_100x100 || x.thumbnail_url || x.image_url),
        url: abs(base, x.url || x.image_url),
        file_name: x.file_name || null, file_size: x.file_size || fileSizeText(x.url || x.image_url),
        thread_muid: x.thread_muid || null, is_thread_message: !!x.is_thread_message,
        tagged_users: x.tagged_users || [], reactions: x.reactions || []
    };
}

function fileSizeText(p) {
    const size = p ? fileSize(p) : null;
    if (size === null) return null;
    return size < 1024 ? size + ' B' : size < 1048576 ? Math.floor(size / 1024) + ' KB' : Math.floor(size / 1048576) + ' MB';
}

function fileSize(p) {
    const up = p.match(/^\/files\/uploads\/([0-9a-f]+)\//);
    if (up) return state.uploads.has(up[1]) ? state.uploads.get(up[1]).buffer.length : null;
    const local = path.join(__dirname, 'files', path.basename(p));
    return p.startsWith('/files/') && fs.existsSync(local) ? fs.statSync(local).size : null;
}

function channelLabel(ch, userId) {
    if (ch.chat_type !== ONE_TO_ONE) return ch.custom_label;
    const other = ch.members.find((x) => x.user_id !== Number(userId));
    const found = other && memberById(other.user_id);
    return found ? found.user.full_name : '';
}

function conversation(ch, userId, base) {
    const cm = channelMember(ch, userId);
    const last = visibleMessages(ch, userId).pop();
    const lastAny = state.messages.filter((x) => x.channel_id === ch.channel_id && !x.is_thread_message).pop();
    const lastSender = last && memberById(last.user_id);
    const other = ch.chat_type === ONE_TO_ONE ? ch.members.find((x) => x.user_id !== Number(userId)) : null;
    const otherJson = other && memberJson(other.user_id, base);
    const order = ch.members.map((x) => x.user_id).filter((id) => !last || id !== last.user_id);
    if (last) order.unshift(last.user_id);
    return {
        channel_id: ch.channel_id, label: channelLabel(ch, userId), user_id: Number(userId), chat_type: ch.chat_type,
        channel_image: other ? (otherJson ? otherJson.user_image : '') : abs(base, ch.channel_image),
        unread_count: unreadCount(ch, userId), message: last ? last.message || '' : '', message_type: last ? last.message_type : TEXT,
        muid: last ? last.muid : null, date_time: (last || lastAny || { date_time: startedAt }).date_time,
        last_sent_by_id: last ? last.user_id : null, last_sent_by_full_name: lastSender ? lastSender.user.full_name : null,
        message_state: 1,
        notification: !cm || (cm.notification_level || 'ALL_MESSAGES') === 'ALL_MESSAGES' ? 'UNMUTED' : 'MUTED',
        other_user_type: other ? 1 : null,
        members_info: order.slice(0, 3).map((id) => memberJson(id, base)).filter(Boolean)
    };
}

// ---------- REST ----------
const app = express();
app.use(express.json());
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 25 * 1024 * 1024 } });

const baseOf = (req) => `${req.protocol}://${req.get('host')}`;
const ok = (res, message, data) => res.json({ statusCode: 200, message, data });
const fail = (res, code, message) => res.status(code).json({ statusCode: code, message });
const params = (req) => Object.assign({}, req.query, req.body);

// Chat API: app_secret_key names the workspace, en_user_id the user within it.
function workspaceAuth(req, res, next) {
    const ws = state.workspaces.find((w) => w.fugu_secret_key === (req.get('app_secret_key') || params(req).app_secret_key));
    if (!ws) return fail(res, 401, 'Invalid app secret key');
    req.ws = ws;
    next();
}

function userAuth(req, res, next) {
    const m = req.ws.members.find((x) => x.en_user_id === params(req).en_user_id);
    if (!m) return fail(res, 401, 'This user does not belong to the workspace');
    req.member = m;
    req.user = userByKey(m.user);
    next();
}

// A channel of the request's workspace; needMember: only its members may use it (public groups can be read).
function channelOf(req, res, needMember) {
    const ch = channelById(params(req).channel_id);
    if (!ch || ch.workspace_id !== req.ws.workspace_id) {
        fail(res, 404, 'Channel not found');
        return null;
    }
    if (!channelMember(ch, req.member.user_id) && (needMember || ch.chat_type !== PUBLIC_GROUP)) {
        fail(res, 403, 'You are not a member of this channel');
        return null;
    }
    return ch;
}

const chat = [workspaceAuth, userAuth];

function accountUser(req, res) {
    const user = state.users.find((u) => u.access_token && u.access_token === req.get('access_token'));
    if (!user) fail(res, 401, 'Your session has expired. Please log in again');
    return user;
}

function rememberDevice(user, p) {
    if (p.token) user.push_token = p.token;
    if (p.device_id) user.device_id = p.device_id;
}

app.post('/api/user/emailLogin', (req, res) => {
    const email = String(params(req).email || '').trim().toLowerCase();
    if (!email) return fail(res, 400, 'Please enter your email');
    const user = state.users.find((u) => u.email.toLowerCase() === email);
    if (!user) return fail(res, 404, 'No account is registered with this email');
    rememberDevice(user, params(req));
    ok(res, 'Logged in successfully', loginData(user, baseOf(req)));
});

app.post('/api/user/accessTokenLogin', (req, res) => {
    const user = accountUser(req, res);
    if (!user) return;
    rememberDevice(user, params(req));
    ok(res, 'Logged in successfully', loginData(user, baseOf(req)));
});

app.post('/api/workspace/create', (req, res) => {
    const user = accountUser(req, res);
    if (!user) return;
    const p = params(req);
    const name = String(p.workspace_name || p.business_name || '').trim();
    const slug = String(p.workspace || '').trim().toLowerCase();
    if (!name) return fail(res, 400, 'Please enter a workspace name');
    if (!slug) return fail(res, 400, 'Please enter a workspace URL');
    if (!/^[a-z0-9][a-z0-9-]*$/.test(slug)) return fail(res, 400, 'The workspace URL may only hold letters, digits and hyphens');
    if (state.workspaces.some((w) => w.workspace === slug)) return fail(res, 409, 'This workspace URL is already taken');
    const userId = state.workspaces.reduce((max, w) => w.members.reduce((mx, m) => Math.max(mx, m.user_id), max), 0) + 1;
    const ws = {
        workspace_id: nextId(state.workspaces, 'workspace_id'), business_id: nextId(state.workspaces, 'business_id'),
        workspace_name: name, workspace: slug, fugu_secret_key: 'sk-' + randomId(10), enable_create_group: ['OWNER', 'ADMIN'],
        trial_ends_at: new Date(Date.now() + seed.trial_days * 86400000).toISOString(),
        members: [{ user: user.key, user_id: userId, en_user_id: 'en-' + randomId(8), role: 'OWNER', is_create_group_allowed: true }]
    };
    state.workspaces.push(ws);
    rememberDevice(user, p);
    ok(res, 'Workspace created', workspaceInfo(ws, ws.members[0]));
});

app.post('/api/chat/uploadFile', upload.any(), workspaceAuth, (req, res) => {
    const file = (req.files || [])[0];
    if (!file) return fail(res, 400, 'No file was uploaded');
    const id = randomId(8);
    const name = path.basename(req.body.file_name || file.originalname || 'file');
    state.uploads.set(id, { name, mimetype: file.mimetype, buffer: file.buffer });
    const url = `${baseOf(req)}/files/uploads/${id}/${encodeURIComponent(name)}`;
    const isImage = Number(req.body.message_type) === IMAGE || /^image\//.test(file.mimetype);
    ok(res, 'File uploaded', { image_size: file.buffer.length, url, muid: req.body.muid || null, file_name: name,
        thumbnail_url: isImage ? url : '', image_url_100x100: isImage ? url : '' });
});

app.get('/files/uploads/:id/:name', (req, res) => {
    const f = state.uploads.get(req.params.id);
    if (!f) return fail(res, 404, 'File not found');
    res.type(f.mimetype || 'application/octet-stream').send(f.buffer);
});
app.use('/files', express.static(path.join(__dirname, 'files')));

app.post('/api/chat/join', chat, (req, res) => {
    const ch = channelOf(req, res, false);
    if (!ch) return;
    if (channelMember(ch, req.member.user_id)) return fail(res, 400, 'You are already a member of this group');
    const list = visibleMessages(ch, req.member.user_id);
    ch.members.push({ user_id: req.member.user_id, last_read_id: list.length ? list[list.length - 1].id : 0 });
    ok(res, 'You joined ' + ch.custom_label, conversation(ch, req.member.user_id, baseOf(req)));
});

app.get('/api/notification/unread', chat, (req, res) => {
    const list = state.notifications.filter((n) => n.user_id === req.member.user_id && !n.read_at);
    ok(res, 'Unread notifications', { unread_notification: list.map((n) => ({ channel_id: n.channel_id, muid: n.muid,
        thread_muid: n.thread_muid || null, is_tagged: n.is_tagged || 0, notification_type: n.notification_type })) });
});

app.get('/api/chat/channelInfo', chat, (req, res) => {
    const ch = channelOf(req, res, false);
    if (ch) ok(res, 'Channel info', conversation(ch, req.member.user_id, baseOf(req)));
});

function page(list, pageStart, size) {
    const start = Math.max(1, parseInt(pageStart || '1', 10) || 1) - 1;
    return list.slice(start, start + size);
}

// The user's channels plus the workspace's open groups the user can join.
app.get('/api/conversation/list', chat, (req, res) => {
    const uid = req.member.user_id;
    const list = state.channels
        .filter((ch) => ch.workspace_id === req.ws.workspace_id && (channelMember(ch, uid) || ch.chat_type === PUBLIC_GROUP))
        .map((ch) => conversation(ch, uid, baseOf(req)))
        .sort((a, b) => Date.parse(b.date_time) - Date.parse(a.date_time));
    ok(res, 'Conversations', { conversation_list: page(list, params(req).page_start, seed.page_size), page_size: seed.page_size });
});

// Newest first by page: page_start 1 is the latest page_size messages, each page in sent order.
app.get('/api/conversation/messages', chat, (req, res) => {
    const ch = channelOf(req, res, false);
    if (!ch) return;
    const uid = req.member.user_id;
    const all = visibleMessages(ch, uid);
    const start = Math.max(1, parseInt(params(req).page_start || '1', 10) || 1) - 1;
    const slice = all.slice(Math.max(0, all.length - start - seed.page_size), Math.max(0, all.length - start));
    const cm = channelMember(ch, uid);
    if (cm && start === 0 && all.length) cm.last_read_id = Math.max(cm.last_read_id || 0, all[all.length - 1].id);
    ok(res, 'Messages', { messages: slice.map((x) => messageJson(x, baseOf(req))), label: channelLabel(ch, uid), chat_type: ch.chat_type,
        user_count: ch.members.length, page_size: seed.page_size, is_member: !!cm });
});

app.get('/api/chat/groupInfo', chat, (req, res) => {
    const ch = channelOf(req, res, false);
    if (!ch) return;
    const cm = channelMember(ch, req.member.user_id);
    ok(res, 'Group info', {
        chat_members: ch.members.map((x) => Object.assign(memberJson(x.user_id, baseOf(req)), {
            contact_number: memberById(x.user_id).user.contact_number, role: (ch.admin_ids || []).includes(x.user_id) ? 'ADMIN' : 'USER', status: 1
        })),
        custom_label: channelLabel(ch, req.member.user_id),
        notification: cm ? cm.notification_level || 'ALL_MESSAGES' : 'ALL_MESSAGES',
        user_count: ch.members.length
    });
});

app.get('/api/chat/members', chat, (req, res) => {
    const ch = channelOf(req, res, false);
    if (!ch) return;
    const members = ch.members.filter((x) => x.user_id !== req.member.user_id).map((x) => memberJson(x.user_id, baseOf(req)));
    ok(res, 'Members', { members, user_count: ch.members.length });
});

app.get('/api/user/search', chat, (req, res) => {
    const text = String(params(req).search_text || '').trim().toLowerCase();
    const ch = params(req).channel_id ? channelById(params(req).channel_id) : null;
    const members = req.ws.members
        .filter((m) => m.user_id !== req.member.user_id && (!ch || channelMember(ch, m.user_id)))
        .map((m) => memberJson(m.user_id, baseOf(req)))
        .filter((m) => m.full_name.toLowerCase().includes(text) || m.email.toLowerCase().includes(text));
    ok(res, 'Search results', { members });
});

app.get('/api/workspace/members', chat, (req, res) => {
    const all = req.ws.members.filter((m) => m.user_id !== req.member.user_id).map((m) => memberJson(m.user_id, baseOf(req)));
    ok(res, 'Workspace members', { all_members: all });
});

app.get('/api/notification/list', chat, (req, res) => {
    const list = state.notifications
        .filter((n) => n.user_id === req.member.user_id)
        .sort((a, b) => b.id - a.id)
        .map((n) => ({
            id: n.id, notification_title: n.notification_title, body: n.body, channel_id: n.channel_id, muid: n.muid,
            thread_muid: n.thread_muid || null, notification_type: n.notification_type, is_tagged: n.is_tagged || 0,
            read_at: n.read_at || null, date_time: n.date_time
        }));
    ok(res, 'Notifications', { notification_list: page(list, params(req).page_start, seed.page_size) });
});

app.post('/api/notification/readAll', chat, (req, res) => {
    const list = state.notifications.filter((n) => n.user_id === req.member.user_id && !n.read_at);
    const at = now();
    list.forEach((n) => { n.read_at = at; });
    ok(res, list.length + ' notifications marked as read', { read_count: list.length });
});

function groupOf(req, res) {
    const ch = channelOf(req, res, true);
    if (ch && ch.chat_type === ONE_TO_ONE) {
        fail(res, 400, 'This is not a group');
        return null;
    }
    return ch;
}

function removeFromChannel(ch, userId) {
    ch.members = ch.members.filter((x) => x.user_id !== userId);
    ch.admin_ids = (ch.admin_ids || []).filter((id) => id !== userId);
}

app.post('/api/chat/leave', chat, (req, res) => {
    const ch = groupOf(req, res);
    if (!ch) return;
    removeFromChannel(ch, req.member.user_id);
    ok(res, 'You left ' + ch.custom_label, { channel_id: ch.channel_id, user_count: ch.members.length });
});

app.post('/api/chat/removeMember', chat, (req, res) => {
    const ch = groupOf(req, res);
    if (!ch) return;
    const isAdmin = (ch.admin_ids || []).includes(req.member.user_id) || ['OWNER', 'ADMIN'].includes(req.member.role);
    if (!isAdmin) return fail(res, 403, 'Only a group admin can remove members');
    const ids = toList(params(req).user_ids_to_remove).map(Number);
    if (!ids.length) return fail(res, 400, 'No member to remove');
    const missing = ids.filter((id) => !channelMember(ch, id));
    if (missing.length) return fail(res, 400, 'Not a member of this group: ' + missing.join(', '));
    ids.forEach((id) => removeFromChannel(ch, id));
    ok(res, ids.length + ' member(s) removed', { channel_id: ch.channel_id, user_count: ch.members.length });
});

app.post('/api/chat/clear', chat, (req, res) => {
    const ch = channelOf(req, res, true);
    if (!ch) return;
    const cm = channelMember(ch, req.member.user_id);
    // Up to the given muid when the server holds it, else everything so far.
    const inChannel = state.messages.filter((x) => x.channel_id === ch.channel_id);
    const upto = inChannel.find((x) => x.muid === params(req).muid && !x.is_thread_message) || inChannel[inChannel.length - 1];
    cm.cleared_upto = upto ? upto.id : 0;
    cm.last_read_id = Math.max(cm.last_read_id || 0, cm.cleared_upto);
    ok(res, 'Chat cleared', { channel_id: ch.channel_id });
});

app.post('/api/chat/editInfo', chat, (req, res) => {
    const ch = groupOf(req, res);
    if (!ch) return;
    const label = String(params(req).custom_label || '').trim();
    if (!label) return fail(res, 400, 'Please enter a group name');
    ch.custom_label = label;
    ok(res, 'Group name updated', { channel_id: ch.channel_id, custom_label: label });
});

app.post('/api/chat/notificationLevel', chat, (req, res) => {
    const ch = channelOf(req, res, true);
    if (!ch) return;
    const level = String(params(req).notification_level || '');
    if (!LEVELS.includes(level)) return fail(res, 400, 'Unknown notification level: ' + level);
    channelMember(ch, req.member.user_id).notification_level = level;
    ok(res, 'Notification level updated', { channel_id: ch.channel_id, notification_level: level });
});

app.use((req, res) => fail(res, 404, 'No such endpoint: ' + req.method + ' ' + req.path));
app.use((err, req, res, next) => fail(res, err.status || 400, err.message || 'Bad request'));

// ---------- Socket (socket.io 2.x, Engine.IO v3) ----------
const server = http.createServer(app);
const io = socketIo(server);

const room = (userId) => 'u:' + userId;
function parse(data) {
    try { return (typeof data === 'string' ? JSON.parse(data) : data) || {}; } catch (e) { return {}; }
}

// To every socket of the channel's members but the sending one (the sender's other devices included).
function toChannel(socket, ch, event, payload) {
    let target = socket;
    ch.members.forEach((x) => { target = target.to(room(x.user_id)); });
    target.emit(event, payload);
}

io.on('connection', (socket) => {
    // "error" is reserved for local use by socket.emit in socket.io 2.x, so it goes out as a raw event packet.
    const sendError = (payload) => socket.packet({ type: 2, data: ['error', payload] });
    const q = socket.handshake.query || {};
    const who = memberByEnUserId(q.en_user_id);
    if (!who || (q.access_token && q.access_token !== who.user.access_token) || (q.user_id && q.user_id !== who.user.key)) {
        sendError({ message: 'Unknown user for this connection' });
        return socket.disconnect(true);
    }
    const { ws, m, user } = who;
    const base = 'http://' + (socket.handshake.headers.host || `127.0.0.1:${PORT}`);
    const sender = { app_secret_key: ws.fugu_secret_key, user_id: m.user_id, full_name: user.full_name, user_unique_key: user.key };
    socket.join(room(m.user_id));
    socket.emit('subscribed', { user_channel: user.user_channel, en_user_id: m.en_user_id, app_secret_key: ws.fugu_secret_key });
    const presence = (status) => ws.members.filter((x) => x.user_id !== m.user_id)
        .forEach((x) => socket.to(room(x.user_id)).emit('presence', Object.assign({ status }, sender)));
    presence('ONLINE');

    function channelFor(data) {
        const ch = channelById(data.channel_id);
        if (!ch || ch.workspace_id !== ws.workspace_id || !channelMember(ch, m.user_id)) {
            sendError({ message: 'Not a member of channel ' + data.channel_id, channel_id: data.channel_id });
            return null;
        }
        return ch;
    }

    function notify(userIds, type, title, x, ch) {
        userIds.filter((id) => id !== m.user_id && channelMember(ch, id)).forEach((id) => {
            state.notifications.push({
                id: nextId(state.notifications, 'id'), user_id: id, notification_type: type, notification_title: title,
                body: x.message, channel_id: ch.channel_id, muid: x.muid, thread_muid: x.thread_muid || null,
                is_tagged: type === 1 ? 1 : 0, read_at: null, date_time: x.date_time
            });
        });
    }

    function store(data, ch, thread) {
        const key = thread ? 'thread_muid' : 'muid';
        const existing = state.messages.find((x) => x.channel_id === ch.channel_id && x[key] === data[key] && !!x.is_thread_message === thread);
        if (existing) return { x: existing, fresh: false };
        const x = {
            id: nextId(state.messages, 'id'), channel_id: ch.channel_id, muid: data.muid || randomId(12),
            user_id: m.user_id, message: data.message || '', message_type: Number(data.message_type) || TEXT, date_time: now()
        };
        if (thread) Object.assign(x, { thread_muid: data.thread_muid || randomId(12), is_thread_message: true });
        ['image_url', 'thumbnail_url', 'image_url_100x100', 'url', 'file_name', 'file_size', 'message_index'].forEach((k) => {
            if (data[k] !== undefined && data[k] !== null && data[k] !== '') x[k] = data[k];
        });
        const tagged = toList(data.tagged_users).map(Number).filter((id) => id > 0);
        if (tagged.length) x.tagged_users = tagged;
        state.messages.push(x);
        return { x, fresh: true };
    }

    function outgoing(x, ch) {
        return Object.assign(messageJson(x, base), sender, {
            chat_type: ch.chat_type, label: ch.custom_label, last_sent_by_id: m.user_id,
            last_sent_by_full_name: user.full_name, user_thumbnail_image: abs(base, user.user_image)
        });
    }

    socket.on('message', (raw) => {
        const data = parse(raw);
        if (data.video_call_type) return conference(data);
        const ch = channelFor(data);
        if (!ch) return;
        const { x, fresh } = store(data, ch, false);
        channelMember(ch, m.user_id).last_read_id = Math.max(channelMember(ch, m.user_id).last_read_id || 0, x.id);
        socket.emit('message_sent', { muid: x.muid, channel_id: ch.channel_id, id: x.id, date_time: x.date_time });
        if (!fresh) return;
        notify(x.tagged_users || [], 1, `${user.full_name} mentioned you in ${channelLabel(ch, m.user_id) || user.full_name}`, x, ch);
        toChannel(socket, ch, 'message', outgoing(x, ch));
    });

    socket.on('thread_message', (raw) => {
        const data = parse(raw);
        const ch = channelFor(data);
        if (!ch) return;
        const parent = state.messages.find((x) => x.channel_id === ch.channel_id && x.muid === data.muid && !x.is_thread_message);
        if (!parent) return sendError({ message: 'No message ' + data.muid + ' to reply to', channel_id: ch.channel_id });
        const { x, fresh } = store(data, ch, true);
        socket.emit('thread_message_sent', { thread_muid: x.thread_muid, muid: x.muid, channel_id: ch.channel_id, id: x.id });
        if (!fresh) return;
        notify([parent.user_id], 2, `${user.full_name} replied to a thread in ${channelLabel(ch, parent.user_id)}`, x, ch);
        notify(x.tagged_users || [], 1, `${user.full_name} mentioned you in ${channelLabel(ch, m.user_id)}`, x, ch);
        toChannel(socket, ch, 'thread_message', outgoing(x, ch));
    });

    ['typing_start', 'typing_stop'].forEach((event) => socket.on(event, (raw) => {
        const data = parse(raw);
        const ch = channelFor(data);
        if (ch) toChannel(socket, ch, event, Object.assign({}, data, sender, { channel_id: ch.channel_id }));
    }));

    // A user holds at most one emoji per message; an empty emoji takes the user's reaction back.
    socket.on('reaction', (raw) => {
        const data = parse(raw);
        const ch = channelFor(data);
        if (!ch) return;
        const x = state.messages.find((y) => y.channel_id === ch.channel_id && (y.muid === data.muid || (data.thread_muid && y.thread_muid === data.thread_muid)));
        if (!x) return sendError({ message: 'No message ' + data.muid, channel_id: ch.channel_id });
        const emoji = data.user_reaction_emoji !== undefined ? data.user_reaction_emoji : data.emoji || '';
        x.reactions = (x.reactions || []).map((r) => ({ emoji: r.emoji, users: r.users.filter((id) => id !== m.user_id) }));
        if (emoji) {
            let r = x.reactions.find((y) => y.emoji === emoji);
            if (!r) x.reactions.push(r = { emoji, users: [] });
            r.users.push(m.user_id);
        }
        x.reactions = x.reactions.filter((r) => r.users.length);
        toChannel(socket, ch, 'reaction', Object.assign({}, data, sender, {
            channel_id: ch.channel_id, muid: x.muid, emoji, user_reaction_emoji: emoji, reactions: x.reactions
        }));
    });

    socket.on('read_all', (raw) => {
        const data = parse(raw);
        const ch = channelFor(data);
        if (!ch) return;
        const list = visibleMessages(ch, m.user_id);
        const cm = channelMember(ch, m.user_id);
        if (list.length) cm.last_read_id = Math.max(cm.last_read_id || 0, list[list.length - 1].id);
        toChannel(socket, ch, 'read_all', Object.assign({}, sender, { channel_id: ch.channel_id, last_read_id: cm.last_read_id || 0 }));
    });

    // Conference signalling: START, READY_TO_CONNECT, OFFER, ANSWER, REJECT reach the channel's members.
    function conference(data) {
        const ch = channelFor(data);
        if (!ch) return;
        const payload = Object.assign({}, data, sender, { channel_id: ch.channel_id });
        if (payload.video_call_type === 'START_CONFERENCE') {
            payload.muid = payload.muid || randomId(12);
            payload.invite_link = payload.invite_link || `${seed.workspace_properties.conference_link}/${ws.workspace}-${randomId(6)}`;
        }
        toChannel(socket, ch, 'video_conference', payload);
    }
    socket.on('video_conference', (raw) => conference(parse(raw)));

    socket.on('disconnect', () => presence('OFFLINE'));
});

server.listen(PORT, '127.0.0.1', () => {
    console.log(`Chat backend stand-in listening on http://127.0.0.1:${PORT} (REST under /api/, socket.io 2.x)`);
});
