package com.draderen.utils;

//等价 @Keep 注解, 用于标记不被 Proguard 混淆的类

public interface NotProguard {

}
