{"code": 0}
