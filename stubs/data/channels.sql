-- The channel list the stub server hands out (live-api/live/dbconfig); it builds the SQLite file
-- from this text with sqlite3, and its version is this file's modification time.
CREATE TABLE category (cid INTEGER, name TEXT, sort INTEGER, img TEXT, img_starttime INTEGER, img_endtime INTEGER,
    code_area TEXT, area_show TEXT, area_block TEXT, device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT);
CREATE TABLE list (vid TEXT, cid INTEGER, name TEXT, epg_code TEXT, area TEXT, url TEXT, ts_url TEXT, key TEXT, replay_url TEXT,
    area_show TEXT, area_block TEXT, device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT,
    type INTEGER, epg_type INTEGER, code_area TEXT, no INTEGER, shop_mask TEXT, sort INTEGER);
CREATE TABLE setting (type INTEGER, name TEXT, sort INTEGER, code_area TEXT, area_show TEXT, area_block TEXT,
    device_show TEXT, device_block TEXT, code_show TEXT, code_block TEXT);

INSERT INTO category (cid, name, sort, area_show) VALUES (-1, '全部频道', 100, ''), (-2, '省内频道', 90, ''),
    (1, '央视频道', 80, ''), (2, '卫视频道', 70, ''), (4, '购物频道', 60, ''), (8, '浙江专区', 50, '浙江');

INSERT INTO list (vid, cid, name, epg_code, area, url, ts_url, key, replay_url, area_show, code_show, type, epg_type, code_area, no, shop_mask, sort) VALUES
    ('1', 1, 'CCTV-1 综合', 'cntv-cctv1', '', '${self}/live/cctv1$高清#${self}/live/cctv1sd$标清#${self}/live/cctv1$', '${self}/ts/cctv1', 'cctv1', '${self}/replay/cctv1*live', '', '', 1, 1, '', 1, '', 100),
    ('2', 1, 'CCTV-2 财经', 'cntv-cctv2', '', '${self}/live/cctv2', '', 'cctv2', '', '', '', 1, 1, '0', 2, '', 99),
    ('5', 1, 'CCTV-5 体育', 'cntv-cctv5', '', '${self}/live/missing#${self}/live/cctv5', '', 'cctv5', '', '', '', 1, 1, '', 5, '', 98),
    ('21', 2, '浙江卫视', 'letv-zjws', '浙江', '${self}/live/zjws', '', 'zjws', '', '浙江', '', 1, 1, '', 21, '', 90),
    ('22', 2, '湖南卫视', 'tvming-hnws', '湖南', '${self}/live/hnws', '', 'hnws', '', '', '', 1, 1, '{"1001": {"areaShow": "湖南"}}', 22, '', 89),
    ('30', 2, '电影点播', '1', '', '${self}/vod/movie', '', 'dy', '', '', '', 2, 1, '', 30, '', 80),
    ('88', 4, '好物购物', '1', '', '${self}/live/shop', '', 'hw', '', '', '1000,1001', 3, 1, '', 88, '${self}/pic/banner1.png', 70);

INSERT INTO setting (type, name, sort) VALUES (2, '解码方式', 40), (3, '画面比例', 30), (4, '换源', 20), (5, '关于', 10);
