package com.belsanex.ganga.core;

/**
* callback标记 外部回调接口都需要继承此接口
*/
public interface SFCallback {

}
