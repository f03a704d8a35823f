{"data": {"adWallListData": [
  {"adId": "y1", "title": "随手记事", "packageName": "com.example.wall.notes", "iconUrl": "http://wall.primary.example/icon/notes.png", "resourceUrl": "http://wall.primary.example/apk/com.example.wall.notes.apk", "description": "随时记下想法", "price": 0.2, "resourceSize": 2048, "pointDesc_statu": 1, "pointDesc": ""},
  {"adId": "y2", "title": "天气预报", "packageName": "com.example.wall.weather", "iconUrl": "http://wall.primary.example/icon/weather.png", "resourceUrl": "http://wall.primary.example/apk/com.example.wall.weather.apk", "description": "一周天气早知道", "price": 0.4, "resourceSize": 1024, "pointDesc_statu": 2, "pointDesc": ""},
  {"adId": "y3", "title": "拼图游戏", "packageName": "com.example.wall.puzzle", "iconUrl": "http://wall.primary.example/icon/puzzle.png", "resourceUrl": "http://wall.primary.example/apk/com.example.wall.puzzle.apk", "description": "轻松拼一拼", "price": 0.6, "resourceSize": 3072, "pointDesc_statu": 3, "pointDesc": ""}
]}}
