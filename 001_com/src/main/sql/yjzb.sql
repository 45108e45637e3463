-- The channel list bundled with the app (asset "yjzb"), used when none can be downloaded.
-- The build turns it into a SQLite file with sqlite3.
CREATE TABLE category (cid INTEGER, name TEXT, sort INTEGER, img TEXT, img_starttime INTEGER, img_endtime INTEGER,
    code_area TEXT, area_show TEXT, area_block TEXT, device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT);
CREATE TABLE list (vid TEXT, cid INTEGER, name TEXT, epg_code TEXT, area TEXT, url TEXT, ts_url TEXT, key TEXT, replay_url TEXT,
    area_show TEXT, area_block TEXT, device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT,
    type INTEGER, epg_type INTEGER, code_area TEXT, no INTEGER, shop_mask TEXT, sort INTEGER);
CREATE TABLE setting (type INTEGER, name TEXT, sort INTEGER, code_area TEXT, area_show TEXT, area_block TEXT,
    device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT);

INSERT INTO category (cid, name, sort) VALUES (-1, '全部频道', 100), (-2, '省内频道', 90), (1, '央视频道', 80), (2, '卫视频道', 70);

INSERT INTO list (vid, cid, name, epg_code, area, url, ts_url, key, replay_url, type, epg_type, no, sort) VALUES
    ('1', 1, 'CCTV-1 综合', 'cntv-cctv1', '', 'http://live.family.example/live/cctv1', 'http://live.family.example/ts/cctv1', 'cctv1', 'http://live.family.example/replay/cctv1', 1, 1, 1, 100),
    ('2', 1, 'CCTV-2 财经', 'cntv-cctv2', '', 'http://live.family.example/live/cctv2', '', 'cctv2', '', 1, 1, 2, 99),
    ('21', 2, '浙江卫视', 'letv-zjws', '浙江', 'http://live.family.example/live/zjws', '', 'zjws', '', 1, 1, 21, 90),
    ('22', 2, '湖南卫视', 'tvming-hnws', '湖南', 'http://live.family.example/live/hnws', '', 'hnws', '', 1, 1, 22, 89);

INSERT INTO setting (type, name, sort) VALUES (2, '解码方式', 40), (3, '画面比例', 30), (4, '换源', 20), (5, '关于', 10);
