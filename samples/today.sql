INSERT INTO waktusolatindonesia (kawasan, tarikh, imsak, subuh, syuruk, dhuha, zohor, asar, maghrib, isya, direction)
VALUES ('1', date('now', 'localtime'), '04:02', '04:12', '05:31', '05:58', '11:49', '15:14', '18:03', '19:18', '295.2');
INSERT INTO waktusolatindonesia (kawasan, tarikh, imsak, subuh, syuruk, dhuha, zohor, asar, maghrib, isya, direction)
VALUES ('1', date('now', 'localtime', '+1 day'), '04:02', '04:12', '05:32', '05:59', '11:50', '15:14', '18:04', '19:18', '295.2');
