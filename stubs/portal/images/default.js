var rootpath = "{#rootpath}";
