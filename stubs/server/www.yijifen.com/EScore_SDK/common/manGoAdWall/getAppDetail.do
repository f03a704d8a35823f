{"data": {"version": "1.0", "appDesc": "易积分墙上的应用。", "iconsDesc": "http://wall.primary.example/shot/1.png,http://wall.primary.example/shot/2.png"}}
