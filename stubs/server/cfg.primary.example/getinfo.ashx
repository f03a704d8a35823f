{"extra": {"location_on": 0, "timestamp": "2024-05-01 12:00:00", "offerType": 1},
 "rations": [
  {"nid": "101", "type": 265, "key": "{\"appID\": \"standin-app\", \"secretKey\": \"standin-secret\", \"currencyID\": \"\"}", "nname": "Tapjoy", "weight": 8},
  {"nid": "102", "type": 258, "key": "standin-wanpu-app", "nname": "Wanpu", "weight": 8},
  {"nid": "103", "type": 222, "key": "{\"AppKey\": \"standin-app\", \"SecretKey\": \"standin-secret\"}", "nname": "WiYun", "weight": 8},
  {"nid": "104", "type": 263, "key": "standin-adwo-publisher", "nname": "Adwo", "weight": 8},
  {"nid": "105", "type": 264, "key": "", "nname": "AppDriver", "weight": 8},
  {"nid": "106", "type": 261, "key": "{\"AppId\": \"1001\", \"AppKey\": \"standin-key\"}", "nname": "DianJin", "weight": 8},
  {"nid": "107", "type": 262, "key": "standin-lmmob-unit", "nname": "Lmmob", "weight": 8},
  {"nid": "108", "type": 257, "key": "{\"ProductId\": \"1001\", \"PasswordId\": \"standin-password\"}", "nname": "MiDi", "weight": 8},
  {"nid": "109", "type": 266, "key": "{\"appKey\": \"standin-app\", \"devId\": \"standin-dev\"}", "nname": "Momark", "weight": 8},
  {"nid": "110", "type": 269, "key": "", "nname": "Yijifen SDK", "weight": 7},
  {"nid": "111", "type": 270, "key": "", "nname": "Mogo", "weight": 7},
  {"nid": "112", "type": 267, "key": "", "nname": "Aduu", "weight": 7},
  {"nid": "113", "type": -1, "key": "standin-yjf-platform", "nname": "Yijifen", "weight": 7}
 ]}
